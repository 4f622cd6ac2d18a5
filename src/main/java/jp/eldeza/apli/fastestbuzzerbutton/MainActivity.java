package jp.eldeza.apli.fastestbuzzerbutton;

import android.app.Activity;
import android.os.Bundle;

/**
 * Launcher activity. Shows MainView and hands the pause and resume of the app to its render
 * thread.
 */
public class MainActivity extends Activity {

    private MainView mainview = null;
    private MainThread thread = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainview = new MainView(this);
        setContentView(mainview);
    }

    protected void onResume() {
        super.onResume();
        // 描画スレッドの開始
        thread = mainview.startThread();
        thread.onResume();
    }

    protected void onPause() {
        super.onPause();
        thread.onPause();
        // 描画スレッドの停止
        mainview.stopThread();
    }
}
