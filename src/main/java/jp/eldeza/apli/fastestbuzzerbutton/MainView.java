/*
 * Hosts the drawing surface and owns the MainThread that paints it, passing touches straight to
 * that thread; the surface callbacks are registered but empty.
 */
package jp.eldeza.apli.fastestbuzzerbutton;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MainView extends SurfaceView implements SurfaceHolder.Callback {

    private MainThread thread;
    private Activity context;
    private SurfaceHolder holder;

    public MainView(Activity context) {
        super(context);
        this.context = context;
        holder = getHolder();
        holder.addCallback(this);
    }

    /**
     * Needs startThread to have run, since thread is null until then.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return thread.onTouchEvent(event);
    }

    public MainThread startThread() {
        // A finished Java thread cannot be started again, so a new MainThread is built, which
        // reloads its resources and starts on the button screen.
        if (thread == null || thread.getState() == Thread.State.TERMINATED) {
            thread = new MainThread(this.holder, context, new Handler());
            thread.setMainView(this);
            thread.start();
        }
        return this.thread;
    }

    /**
     * Clearing the flag lets run() end after the current frame, and join waits for that.
     */
    public void stopThread() {
        try {
            thread.setThreadLoop(false);
            // 実行中のスレッド処理の完了待ち
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // Surfaceが作成されると呼び出される
    public void surfaceCreated(SurfaceHolder holder) {
    }

    // Surfaceが解放されると呼び出される
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    // Surfaceのwidthとheightが変更された場合に呼び出される
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void onWindowFocusChanged(boolean hasWindowFocus) {
    }
}
