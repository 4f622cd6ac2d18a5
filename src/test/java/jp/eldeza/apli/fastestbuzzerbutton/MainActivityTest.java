/*
 * Robolectric tests that start MainActivity through its whole lifecycle and check the app through
 * pixels of rendered frames, the music stream volume, shared preferences and the MediaPlayer it
 * creates. A shadow SurfaceView hands the render thread a canvas backed by a new bitmap for each
 * frame. It publishes each finished frame in static fields, which the test thread polls through
 * frame(). Touches go straight to the view, at coordinates computed from the display size with the
 * first screen's layout formulas.
 */
package jp.eldeza.apli.fastestbuzzerbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Starts the app as Android does and checks each job through what the user sees, hears and sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.FrameSurfaceView.class)
public class MainActivityTest {

    /** Corner colours of btn1..btn6 and dsp1..dsp6, index 1..6. */
    private static final int[] PLAYER = {0, 0xFFC62828, 0xFF1565C0, 0xFF2E7D32, 0xFFE65100, 0xFF6A1B9A, 0xFF00695C};

    private ActivityController<MainActivity> controller;
    private MainView view;
    private AudioManager am;
    private MediaPlayer player;
    /**
     * cx is the display's horizontal centre; w and h are one buzzer button's width and height, set
     * in setUp.
     */
    private int cx, w, h;

    /**
     * Host-side surface: Robolectric's holder gives no canvas, so this one draws into a bitmap the
     * size of the display and keeps a copy of each finished frame.
     */
    @Implements(SurfaceView.class)
    public static class FrameSurfaceView extends ShadowSurfaceView {
        static volatile Bitmap frame;
        /**
         * Static and volatile because the render thread writes these and the test thread reads
         * them, and a test cannot reach the shadow instance itself.
         */
        static volatile int frames;
        /** While set and open, the first frame that draws the result title waits there for it. */
        static volatile CountDownLatch hold;
        static volatile Bitmap held;
        private final FakeSurfaceHolder surface = new FakeSurfaceHolder() {
            private Bitmap bmp;

            public Canvas lockCanvas() {
                DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
                // A new bitmap for each frame means a bitmap kept in frame or held is never drawn
                // over by a later frame.
                final Bitmap b = bmp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
                return new Canvas(b) {
                    public void drawText(String s, float x, float y, Paint p) {
                        super.drawText(s, x, y, p);
                        CountDownLatch go = hold;
                        // held is set only once per latch: later title draws in the same run see
                        // held non-null and do not block.
                        if (go != null && held == null && s.equals("早押し結果")) {
                            held = b;
                            try {
                                go.await();
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                };
            }

            public void unlockCanvasAndPost(Canvas c) {
                // bmp is the bitmap from the most recent lockCanvas, so frame always gets the
                // image that was just posted.
                frame = bmp;
                frames++;
                try {
                    // Without this pause the render loop would spin, taking CPU from the test
                    // thread.
                    Thread.sleep(5); // stands in for the display's refresh
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return surface;
        }
    }

    @Before
    public void setUp() {
        // Registers the raw sound as 300 ms long with no preparation delay, so the app's player
        // can be prepared and started on the host.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                "android.resource://jp.eldeza.apli.fastestbuzzerbutton/" + R.raw.snd),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        // Keeps the app's MediaPlayer so tests can ask whether it is playing.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // scrnGame001 の配置
        cx = dm.widthPixels / 2;
        w = cx - 80;
        // The /2*2 rounds the height down to an even number before the 270 px margin is taken off,
        // as the app's layout does.
        h = (int) ((dm.heightPixels / 2 * 2 - 270) / 3.5);
        controller = Robolectric.buildActivity(MainActivity.class);
        am = (AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE);
        // Set before setup() so the pause test can check that the volume found at start, 3, is
        // restored.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        controller.setup();
        view = (MainView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    @After
    public void tearDown() {
        // Pausing stops the render thread, so it does not outlive the test and post into the next
        // one's static frame fields.
        controller.pause();
    }

    private void touch(int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A frame finished after everything done so far. */
    private Bitmap frame() throws InterruptedException {
        // Waiting for two more frames, not one, skips a frame that may already have been drawn
        // from the old state when this was called. After 10 seconds it gives up and returns the
        // latest frame anyway.
        int n = FrameSurfaceView.frames;
        long end = System.currentTimeMillis() + 10000;
        while (FrameSurfaceView.frames < n + 2 && System.currentTimeMillis() < end) {
            Thread.sleep(2);
        }
        return FrameSurfaceView.frame;
    }

    private int btnX(int k) {
        // Odd k is the left column and even k the right, leaving a 60 px gap centred on cx.
        return k % 2 == 1 ? cx - w - 30 : cx + 30;
    }

    private int btnY(int k) {
        // Rows are numbered by (k-1)/2, so for k=5 the top is 50 + 2*(h+10).
        return 50 + (h + 10) * ((k - 1) / 2);
    }

    private void tapButton(int k) {
        touch(MotionEvent.ACTION_DOWN, btnX(k) + w / 2, btnY(k) + h / 2);
    }

    private float sliderY() {
        // The slider's bar spans cx-100 to cx+100, so an x offset from cx-100 is a position from 0
        // to 200.
        return (h + 10) * 3 + 80;
    }

    private float arrowY() {
        // The result screen's arrow row; tests swipe along it from cx-50 to cx+50.
        return 30 + (h + 10) * 3 + 25;
    }

    private boolean showsPlayerResult(Bitmap f, int k) {
        // The result screen paints this point in the buzzing player's colour.
        return f.getPixel(cx - 95, 105) == PLAYER[k];
    }

    @Test
    public void startShowsButtonsAndVolumeSlider() throws Exception {
        Bitmap f = frame();
        for (int k = 1; k <= 6; k++) {
            // Pixels inset 2 and 3 px from opposite corners, so a one-pixel edge or outline does
            // not decide the check.
            assertEquals("btn" + k, PLAYER[k], f.getPixel(btnX(k) + 2, btnY(k) + 2));
            assertEquals("btn" + k, PLAYER[k], f.getPixel(btnX(k) + w - 3, btnY(k) + h - 3));
        }
        // Volume 7 of 15 is volPos 93: yellow up to there, the white outline's end at +200.
        int y = (int) sliderY();
        assertEquals(Color.YELLOW, f.getPixel(cx - 100 + 80, y));
        assertEquals(Color.BLACK, f.getPixel(cx - 100 + 110, y));
        assertEquals(Color.WHITE, f.getPixel(cx + 100, y));
    }

    @Test
    public void buzzShowsThatPlayersResultAndPlaysTheSound() throws Exception {
        tapButton(5);
        assertTrue(showsPlayerResult(frame(), 5));
        assertTrue(player.isPlaying());
    }

    @Test
    public void onlyDownInsideAButtonBuzzes() throws Exception {
        touch(MotionEvent.ACTION_UP, btnX(1) + w / 2, btnY(1) + h / 2);
        touch(MotionEvent.ACTION_DOWN, cx, btnY(1) + h / 2); // the gap between the columns
        assertEquals(PLAYER[1], frame().getPixel(btnX(1) + 2, btnY(1) + 2));
        assertFalse(player.isPlaying());
    }

    @Test
    public void sliderSetsMusicVolumeAndFill() throws Exception {
        touch(MotionEvent.ACTION_DOWN, cx - 100 + 160, sliderY());
        // Offset 160 of 200 maps to 160*15/200 = 12 of a maximum of 15.
        assertEquals(160 * 15 / 200, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(Color.YELLOW, frame().getPixel(cx - 100 + 150, (int) sliderY()));
    }

    @Test
    public void sliderClampsPastEitherEndOfTheBar() {
        // 15 px past the right end gives the maximum, and a MOVE to 15 px past the left end gives
        // 0.
        touch(MotionEvent.ACTION_DOWN, cx + 115, sliderY());
        assertEquals(15, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        touch(MotionEvent.ACTION_MOVE, cx - 115, sliderY());
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void swipeOverTheArrowReturnsToScreen001() throws Exception {
        tapButton(2);
        touch(MotionEvent.ACTION_DOWN, cx - 50, arrowY());
        touch(MotionEvent.ACTION_MOVE, cx + 50, arrowY());
        touch(MotionEvent.ACTION_UP, cx + 50, arrowY());
        // The button's own colour at its corner means the buttons screen is back in place of the
        // result.
        assertEquals(PLAYER[2], frame().getPixel(btnX(2) + 2, btnY(2) + 2));
    }

    @Test
    public void resetDuringAResultFrameLetsThatFrameFinish() throws Exception {
        tapButton(2);
        touch(MotionEvent.ACTION_DOWN, cx - 50, arrowY());
        touch(MotionEvent.ACTION_MOVE, cx + 50, arrowY());
        FrameSurfaceView.held = null;
        // From here the render thread blocks inside the next result frame, just after drawing the
        // title.
        CountDownLatch go = FrameSurfaceView.hold = new CountDownLatch(1);
        try {
            while (FrameSurfaceView.held == null) {
                Thread.sleep(2);
            }
            // The UP is dispatched on its own thread, since it may have to wait for the blocked
            // frame.
            Thread up = new Thread(() -> touch(MotionEvent.ACTION_UP, cx + 50, arrowY()));
            up.start();
            // Gives the reset up to 300 ms to take effect while the frame is held, then lets the
            // frame go and waits for the UP to finish.
            up.join(300);
            go.countDown();
            up.join();
        } finally {
            // Releases the render thread even if something above throws, so it cannot stay
            // blocked.
            go.countDown();
        }
        Bitmap after = frame();
        // The held frame must still be a complete result for player 2, and a later frame must show
        // the buttons again.
        assertTrue(showsPlayerResult(FrameSurfaceView.held, 2));
        assertEquals(PLAYER[2], after.getPixel(btnX(2) + 2, btnY(2) + 2));
    }

    @Test
    public void tapOnTheArrowDoesNotReset() throws Exception {
        tapButton(2);
        touch(MotionEvent.ACTION_DOWN, cx - 50, arrowY());
        // A DOWN and UP at one point, then another at a second point, with no MOVE between them,
        // must leave the result showing.
        touch(MotionEvent.ACTION_UP, cx - 50, arrowY());
        touch(MotionEvent.ACTION_DOWN, cx + 50, arrowY());
        touch(MotionEvent.ACTION_UP, cx + 50, arrowY());
        assertTrue(showsPlayerResult(frame(), 2));
    }

    @Test
    public void pauseRestoresVolumeSavesOwnAndStopsThread() throws Exception {
        assertEquals(7, am.getStreamVolume(AudioManager.STREAM_MUSIC)); // half of 15 at first
        touch(MotionEvent.ACTION_DOWN, cx - 100 + 160, sliderY());
        // Keeps the thread object from before the pause so its state can be checked afterwards.
        MainThread first = view.startThread();
        controller.pause();
        // Pause puts back the volume found at start and saves the app's own volume, 12, under the
        // key vol.
        assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(12.0f, controller.get().getSharedPreferences("fastestbuzzerbutton",
                Context.MODE_PRIVATE).getFloat("vol", -1), 0);
        assertEquals(Thread.State.TERMINATED, first.getState());

        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        controller.resume();
        // The outside change to 5 is replaced on resume by the saved 12.
        assertEquals(12, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        MainThread second = view.startThread();
        assertNotSame(first, second);
        assertTrue(second.isAlive());
    }

    @Test
    public void drawBtnRectAutoSWrapsTextToTheBoxWidth() {
        final List<String> lines = new ArrayList<String>();
        // Records each drawn string instead of drawing it, so the test sees how the text was
        // broken into lines.
        Canvas c = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            public void drawText(String s, float x, float y, Paint p) {
                lines.add(s);
            }
        };
        Paint p = new Paint();
        p.setTextSize(20);
        int[] box = {0, 0, 100, 100};
        MainThread thread = view.startThread();
        thread.drawBtnRectAutoS(c, "ABCDEFGHIJKL", p, box, new Paint());
        // At text size 20, five letters fit the 100 px box per line, so twelve letters become
        // lines of 5, 5 and 2.
        assertEquals(Arrays.asList("ABCDE", "FGHIJ", "KL"), lines);
        lines.clear();
        thread.drawBtnRectAutoS(c, "ABCD", p, box, new Paint()); // narrower than the box
        assertEquals(Arrays.asList("ABCD"), lines);
    }
}
