/*
 * Runs the drawing loop and touch handling for a two-screen buzzer app on a SurfaceView. The
 * constructor measures the screen and loads paints, a sound and the button and result bitmaps;
 * run() then repeatedly locks the canvas and, holding the holder lock, draws the current screen
 * through mainProc. Each scrnGameNNN method serves both drawing and input: mainProc passes a
 * canvas with a null event, onTouchEvent passes a null canvas with the event, and both recompute
 * the same layout so hit areas match what was drawn. Screen state lives in scrn, sel and reset,
 * and onResume must run before a slider touch or onPause because it sets am.
 */
package jp.eldeza.apli.fastestbuzzerbutton;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainThread extends Thread {

    private MainView mainview = null;
    /**
     * Screen size in pixels from the default display, read once in the constructor; every layout
     * below is derived from the centre point, so these stay fixed for the life of the thread.
     */
    private int SCREEN_WIDTH = 0;
    private int SCREEN_HEIGHT = 0;
    private int CENTER_X = 0;
    private int CENTER_Y = 0;
    /**
     * Cleared through setThreadLoop to end run(); the loop checks it once per frame, so the thread
     * exits after the frame in progress.
     */
    private boolean loopFlg = true;
    // 永続化データ
    private SharedPreferences preferences = null;
    private SharedPreferences.Editor editor = null;
    // ユーザ定義
    private SurfaceHolder holder;
    private Activity     context;
    private static final int SCRN_GAME_NONE = -1;
    private static final int SCRN_GAME_001  = 1;
    private static final int SCRN_GAME_002  = 2;
    private static final int SCRN_GAME_003  = 3;
    private static final int SCRN_GAME_004  = 4;
    /**
     * Current screen; mainProc and onTouchEvent both switch on it, and values 3 and 4 reach empty
     * methods, so only the black background is drawn for them.
     */
    private int scrn = SCRN_GAME_001;
    /**
     * Index 0 to 5 of the button pressed on screen 1, choosing which dsp bitmap screen 2 shows; -1
     * while none is chosen.
     */
    private int sel = -1;
    /**
     * Progress of the swipe that leaves screen 2: 0 idle, 1 after a press on the left box, 2 after
     * moving into the right box; lifting there at 2 calls reset().
     */
    private int reset = 0;
    private Paint pBLACK = null;
    private Paint pWHITE = null;
    private Paint pYELLOW = null;
    private Paint pWHITE2 = null;
    private Paint pBLUE = null;
    private Paint pRED = null;
    /**
     * Music stream volume as a float on the 0..volMax scale; onPause saves it under the "vol" key.
     */
    private float vol = 0;
    /**
     * Slider position in pixels from the slider's left tip, 0 to 200, where 100 is the middle.
     */
    private float volPos = 100;
    private float volMax = 0;
    private AudioManager am = null;
    /**
     * Music volume found in onResume and put back in onPause, so the app's own setting applies
     * only between those two calls.
     */
    private int originalVolume = 0;
    private MediaPlayer mp = null;
    private Bitmap btn1i = null,btn2i = null,btn3i = null,btn4i = null,btn5i = null,btn6i = null;
    private Bitmap dsp1 = null,dsp2 = null,dsp3 = null,dsp4 = null,dsp5 = null,dsp6 = null,dsp = null;
    private Bitmap yazirushi = null;

    /**
     * Indices into the four-int button arrays used below: left, top, width, height.
     */
    private static final int BTN_X = 0;
    private static final int BTN_Y = 1;
    private static final int BTN_W = 2;
    private static final int BTN_H = 3;

    public MainThread(SurfaceHolder holder, Activity context, Handler handler) {
        this.holder = holder;//SurfaceHolder取得
        this.context = context;//Activity取得
        //スクリーンサイズ取得
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        SCREEN_WIDTH = disp.getWidth();
        SCREEN_HEIGHT = disp.getHeight();
        CENTER_X = SCREEN_WIDTH/2;
        CENTER_Y = SCREEN_HEIGHT/2;
        // 永続化処理
        preferences = context.getSharedPreferences("fastestbuzzerbutton", Context.MODE_PRIVATE);
        editor = preferences.edit();
        //リソースの設定
        pBLACK = new Paint();
        pBLACK.setColor(Color.BLACK);
        pWHITE = new Paint();
        pWHITE.setColor(Color.WHITE);
        pWHITE.setTextSize(20);
        pWHITE2 = new Paint();
        pWHITE2.setColor(Color.WHITE);
        pWHITE2.setStrokeWidth(2);
        pWHITE2.setStyle(Paint.Style.STROKE);
        pYELLOW = new Paint();
        pYELLOW.setColor(Color.YELLOW);
        pYELLOW.setTextSize(20);
        pBLUE = new Paint();
        pBLUE.setColor(Color.BLUE);
        pBLUE.setTextSize(20);
        pRED = new Paint();
        pRED.setColor(Color.RED);
        // MediaPlayer.create returns an already prepared player, so a button press can call
        // mp.start() directly.
        mp = MediaPlayer.create(context.getApplicationContext(), R.raw.snd);
        // 画像読み込み
        final Resources resources = context.getResources();
        btn1i = BitmapFactory.decodeResource(resources,R.drawable.btn1);
        btn2i = BitmapFactory.decodeResource(resources,R.drawable.btn2);
        btn3i = BitmapFactory.decodeResource(resources,R.drawable.btn3);
        btn4i = BitmapFactory.decodeResource(resources,R.drawable.btn4);
        btn5i = BitmapFactory.decodeResource(resources,R.drawable.btn5);
        btn6i = BitmapFactory.decodeResource(resources,R.drawable.btn6);
        dsp1 = BitmapFactory.decodeResource(resources,R.drawable.dsp1);
        dsp2 = BitmapFactory.decodeResource(resources,R.drawable.dsp2);
        dsp3 = BitmapFactory.decodeResource(resources,R.drawable.dsp3);
        dsp4 = BitmapFactory.decodeResource(resources,R.drawable.dsp4);
        dsp5 = BitmapFactory.decodeResource(resources,R.drawable.dsp5);
        dsp6 = BitmapFactory.decodeResource(resources,R.drawable.dsp6);
        yazirushi = BitmapFactory.decodeResource(resources,R.drawable.yazirushi);
    }

    //スレッドのメイン処理
    public void run() {
        init();
        Canvas c = null;//キャンバス初期宣言
        while (this.loopFlg) {//ループ開始
            try {
                //Surfaceのlock
                c = holder.lockCanvas();
                if (c != null) {
                    // Holding the holder lock for the whole frame means setThreadLoop and
                    // onTouchEvent wait for the current frame to finish drawing.
                    synchronized(holder) {
                        mainProc(c);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    holder.unlockCanvasAndPost(c);//描画をSurfaceに送る
                }
            }
        }//ループ終了
    }

    //ループフラグの切り替え
    public void setThreadLoop(boolean loop) {
        synchronized(this.holder) {
            this.loopFlg = loop;
        }
    }

    public void init() {
    }

    //リセットされた時の処理
    public void reset() {
        // Returns to the button screen and clears the selection and swipe state; it is reached
        // from scrnGame002 inside onTouchEvent, which already holds the holder lock.
        scrn = SCRN_GAME_001;
        sel  = -1;
        reset = 0;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // 画面がタッチされた際の処理
        // Takes the frame lock, so a frame never sees scrn and sel changed halfway.
        synchronized(holder) {
            switch (scrn) {
                case SCRN_GAME_001:
                    scrnGame001(null,event);
                    break;
                case SCRN_GAME_002:
                    scrnGame002(null,event);
                    break;
                case SCRN_GAME_003:
                    scrnGame003(null,event);
                    break;
                case SCRN_GAME_004:
                    scrnGame004(null,event);
                    break;
            }
        }
        // Consuming every event keeps the following move and up events of the same gesture
        // arriving, which the swipe on screen 2 depends on.
        return true;
    }

    private void mainProc(Canvas c) {
        c.drawRect(0,0,SCREEN_WIDTH,SCREEN_HEIGHT,pBLACK); // 画面を黒にリセット
        // メインの処理
        switch (scrn) {
            case SCRN_GAME_001:
                scrnGame001(c,null);
                break;
            case SCRN_GAME_002:
                scrnGame002(c,null);
                break;
            case SCRN_GAME_003:
                scrnGame003(c,null);
                break;
            case SCRN_GAME_004:
                scrnGame004(c,null);
                break;
        }
    }

    private void scrnGame001(Canvas c,MotionEvent event) {
        int btn1Rect[] = new int[4];
        int btn2Rect[] = new int[4];
        int btn3Rect[] = new int[4];
        int btn4Rect[] = new int[4];
        int btn5Rect[] = new int[4];
        int btn6Rect[] = new int[4];
        // Layout of a 2x3 grid, e.g. on a 1080x1920 screen: CENTER_X 540, w 460, h =
        // (1920-270)/3.5 = 471; the left column starts at x 50 and the right at 570, leaving a
        // 60-pixel gap, and the rows start at y 50, 531 and 1012 with 10 pixels between them.
        int w = CENTER_X - 80;
        int h = (int)((CENTER_Y*2-270)/3.5);
        btn1Rect[BTN_X] = CENTER_X - w - 30; btn1Rect[BTN_Y] =   50; btn1Rect[BTN_W] = w; btn1Rect[BTN_H] = h;
        btn2Rect[BTN_X] = CENTER_X + 30;     btn2Rect[BTN_Y] =   50; btn2Rect[BTN_W] = w; btn2Rect[BTN_H] = h;
        btn3Rect[BTN_X] = CENTER_X - w - 30; btn3Rect[BTN_Y] =   60 + h*1; btn3Rect[BTN_W] = w; btn3Rect[BTN_H] = h;
        btn4Rect[BTN_X] = CENTER_X + 30;     btn4Rect[BTN_Y] =   60 + h*1; btn4Rect[BTN_W] = w; btn4Rect[BTN_H] = h;
        btn5Rect[BTN_X] = CENTER_X - w - 30; btn5Rect[BTN_Y] =   50 + h*2+10*2; btn5Rect[BTN_W] = w; btn5Rect[BTN_H] = h;
        btn6Rect[BTN_X] = CENTER_X + 30;     btn6Rect[BTN_Y] =   50 + h*2+10*2; btn6Rect[BTN_W] = w; btn6Rect[BTN_H] = h;
        // 音量スライダーの基準位置
        int sliderY = (h+10)*3;
        if (c != null) {
            // Centring estimates the text width as character count times text size.
            c.drawText("早押しボタン",CENTER_X - "早押しボタン".length()*pWHITE.getTextSize()/2,30,pWHITE); // 中央揃え
            dspImg(c,btn1i,btn1Rect[BTN_X], btn1Rect[BTN_Y], btn1Rect[BTN_W], btn1Rect[BTN_H]);
            dspImg(c,btn2i,btn2Rect[BTN_X], btn2Rect[BTN_Y], btn2Rect[BTN_W], btn2Rect[BTN_H]);
            dspImg(c,btn3i,btn3Rect[BTN_X], btn3Rect[BTN_Y], btn3Rect[BTN_W], btn3Rect[BTN_H]);
            dspImg(c,btn4i,btn4Rect[BTN_X], btn4Rect[BTN_Y], btn4Rect[BTN_W], btn4Rect[BTN_H]);
            dspImg(c,btn5i,btn5Rect[BTN_X], btn5Rect[BTN_Y], btn5Rect[BTN_W], btn5Rect[BTN_H]);
            dspImg(c,btn6i,btn6Rect[BTN_X], btn6Rect[BTN_Y], btn6Rect[BTN_W], btn6Rect[BTN_H]);
            // Filled part of the volume slider: a triangle from the left tip whose half-height is
            // 3/20 of volPos, so at volPos 200 it reaches 30 and fills the 60-high outline drawn
            // next.
            Path tri = new Path();
            tri.moveTo(CENTER_X-100,sliderY+80);
            tri.lineTo(CENTER_X-100+volPos,sliderY+80 - volPos*3/20);
            tri.lineTo(CENTER_X-100+volPos,sliderY+80 + volPos*3/20);
            tri.lineTo(CENTER_X-100,sliderY+80);
            c.drawPath(tri,pYELLOW);
            tri.reset();
            // スライダ―バーの設置
            tri.moveTo    (CENTER_X-100,sliderY+80);
            tri.lineTo    (CENTER_X+100,sliderY+50);
            tri.lineTo    (CENTER_X+100,sliderY+110);
            tri.lineTo    (CENTER_X-100,sliderY+80);
            c.drawPath    (tri,pWHITE2);
        } else {
            // 画面入力処理
            if (event != null) {
                // The slider is tested before the buttons and for any action, so dragging keeps
                // adjusting the volume; touches up to 20 pixels beyond either end still count and
                // are clamped, keeping volPos in 0..200, e.g. x = CENTER_X+50 gives volPos 150.
                if (event.getX() >= CENTER_X-120 && event.getX() <= CENTER_X + 120 &&
                    event.getY() >= sliderY+50  && event.getY() <= sliderY+110){
                    if        (event.getX() > CENTER_X+100) {
                        volPos = CENTER_X + 100 - (CENTER_X - 100);
                    } else {
                        if (event.getX() < CENTER_X-100) volPos = CENTER_X - 100 - (CENTER_X - 100);
                        else                             volPos = event.getX() - (CENTER_X - 100);
                    }
                    if (volPos <= 200 && volPos >= 0) {
                        // Maps the slider position back to the stream scale, e.g. volPos 150 with
                        // volMax 15 gives 11.25, applied as 11 because setStreamVolume takes an
                        // int.
                        vol = volPos*volMax/200;
                        am.setStreamVolume(AudioManager.STREAM_MUSIC,(int)vol,0);
                    }
                } else {
                    // Only ACTION_DOWN inside a button selects it; the first match sets sel to its
                    // index, moves to the result screen and plays the sound.
                    if (touchBtnRect(event, btn1Rect, MotionEvent.ACTION_DOWN)) {
                        scrn = SCRN_GAME_002;
                        sel = 0;
                        mp.start();
                    } else {
                        if (touchBtnRect(event, btn2Rect, MotionEvent.ACTION_DOWN)) {
                            scrn = SCRN_GAME_002;
                            sel = 1;
                            mp.start();
                        } else {
                            if (touchBtnRect(event, btn3Rect, MotionEvent.ACTION_DOWN)) {
                                scrn = SCRN_GAME_002;
                                sel = 2;
                                mp.start();
                            } else {
                                if (touchBtnRect(event, btn4Rect, MotionEvent.ACTION_DOWN)) {
                                    scrn = SCRN_GAME_002;
                                    sel = 3;
                                    mp.start();
                                } else {
                                    if (touchBtnRect(event, btn5Rect, MotionEvent.ACTION_DOWN)) {
                                        scrn = SCRN_GAME_002;
                                        sel = 4;
                                        mp.start();
                                    } else {
                                        if (touchBtnRect(event, btn6Rect, MotionEvent.ACTION_DOWN)) {
                                            scrn = SCRN_GAME_002;
                                            sel = 5;
                                            mp.start();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void scrnGame002(Canvas c,MotionEvent event) {
        int btnReset[] = new int[4];
        int btnReload[] = new int[4];
        // Uses the same h as screen 1, so on a 1920-high screen the swipe boxes sit at y 1473: the
        // left box spans CENTER_X-100 to CENTER_X and the right box CENTER_X to CENTER_X+100, each
        // 50 high.
        int h = (int)((CENTER_Y*2-270)/3.5);
        btnReset[BTN_X] = CENTER_X - 100; btnReset[BTN_Y] = 30+(h+10)*3; btnReset[BTN_W] = 100; btnReset[BTN_H] = 50;
        btnReload[BTN_X] = CENTER_X;      btnReload[BTN_Y] = 30+(h+10)*3; btnReload[BTN_W] = 100; btnReload[BTN_H] = 50;
        if (c != null) {
            c.drawText("早押し結果", CENTER_X - "早押し結果".length() * pWHITE.getTextSize() / 2.0f, 30, pWHITE); // 中央揃え
            // Picks the result image for sel; only values 0 to 5 have a case, and dspImg reads the
            // bitmap's size, so this screen needs sel set by a press on screen 1.
            dsp = null;
            switch (sel) {
                case 0:
                    dsp = dsp1;
                    break;
                case 1:
                    dsp = dsp2;
                    break;
                case 2:
                    dsp = dsp3;
                    break;
                case 3:
                    dsp = dsp4;
                    break;
                case 4:
                    dsp = dsp5;
                    break;
                case 5:
                    dsp = dsp6;
                    break;
            }
            dspImg(c,dsp,CENTER_X - 100,100,200,200);
            // The arrow image is stretched over both boxes, its width doubled to 200, to mark the
            // swipe.
            dspImg(c,yazirushi,btnReset[BTN_X],btnReset[BTN_Y],btnReset[BTN_W]*2,btnReset[BTN_H]);
        } else {
            // 画面入力処理
            if (event != null) {
                // The chain tests the actions in turn: DOWN in the left box arms the swipe, MOVE
                // inside the right box advances it only when armed, and UP inside the right box
                // returns to screen 1 only after such a move; a press that starts elsewhere, or a
                // lift outside the right box, leaves screen 2 showing.
                if      (touchBtnRect(event, btnReset, MotionEvent.ACTION_DOWN)) reset = 1;
                else if (touchBtnRect(event, btnReload, MotionEvent.ACTION_MOVE)) {
                    if (reset == 1) reset = 2;
                } else if (touchBtnRect(event, btnReload, MotionEvent.ACTION_UP) ) {
                    if (reset == 2) reset();
                }
            }
        }
    }

    private void scrnGame003(Canvas c,MotionEvent event) {

    }

    private void scrnGame004(Canvas c,MotionEvent event) {

    }

    /**
     * Returns a value from 0 to en-1 using a new Random each call; Random.nextInt throws
     * IllegalArgumentException when en is not positive.
     */
    public int rand(int en) {
        Random rnd = new Random();
        return rnd.nextInt(en);
    }

    /**
     * Draws the padded box from the overload below, then centres s horizontally with the
     * character-count estimate and sets the baseline one third of the font's line spacing (what
     * getFontMetrics(null) returns) below the box middle.
     */
    public void drawBtnRect(Canvas c,String s,Paint p,int[] btnRect,Paint btnPaint) {
        drawBtnRect(c,p,btnRect,btnPaint);
        c.drawText(s,btnRect[BTN_X]+btnRect[BTN_W]/2-s.length()*p.getTextSize()/2,btnRect[BTN_Y]+btnRect[BTN_H]/2+p.getFontMetrics(null)/3,p);
    }

    /**
     * Wraps s into lines of x characters when its estimated width reaches the box width, then
     * centres the lines vertically. Example: 10 characters at size 20 in a 90-wide box give x = 4
     * and y = 3 lines of 4, 4 and 2 characters, with width 80.
     */
    public void drawBtnRectAutoS(Canvas c,String s,Paint p,int[] btnRect,Paint btnPaint) {
        float length = p.getTextSize();
        float height = p.getFontMetrics(null);
        float width = s.length()*length;
        int x = 0,tmp = 0,y = 0;
        List<String> strList = new ArrayList<String>();
        if                    (btnRect[BTN_W] <= width) {
            // If the box is narrower than one character, x is 0, the loop bound x*y works out to 0
            // and no text lines are drawn.
            x = (int)(btnRect[BTN_W]/length );
            y = (int)(s.length()/(double)x);
            // Rounds y up so that a partial last line is counted.
            if                (s.length()/(double)x != y) y++;
            for (int i = 0; i < x*y; i+=x,tmp++) {
                // The last line takes the rest of the string and can be shorter than x; every
                // earlier line takes exactly x characters.
                if            (tmp == y-1 && x < s.length()) strList.add(s.substring(i,s.length()));
                else                                         strList.add(s.substring(i,i+x));
            }
            width = x*length;
        } else {
            strList.add(s);
        }
        c.drawRect(btnRect[BTN_X], btnRect[BTN_Y],
                   btnRect[BTN_X]+btnRect[BTN_W],btnRect[BTN_Y]+btnRect[BTN_H], btnPaint);
        // y is reused here as the top offset that centres the lines within the box height.
        y = (btnRect[BTN_H]-(int)height*strList.size())/2;
        for (int i = 0; i < strList.size(); i++)
            c.drawText(strList.get(i),btnRect[BTN_X]+btnRect[BTN_W]/2-width/2,btnRect[BTN_Y]+y+(i+1)*height,p);
    }

    /**
     * Wraps s exactly as drawBtnRectAutoS does, but the text starts at the box top and the
     * background grows with the lines: one rectangle per line, each one line spacing taller and
     * padded by the text size on both sides, so the last covers all lines plus 5 pixels.
     */
    public void drawBtnRectAutoS2(Canvas c,String s,Paint p,int[] btnRect,Paint btnPaint) {
        float length = p.getTextSize();
        float height = p.getFontMetrics(null);
        float width = s.length()*length;
        int x = 0,tmp = 0,y = 0;
        List<String> strList = new ArrayList<String>();
        if                    (btnRect[BTN_W] <= width) {
            x = (int)(btnRect[BTN_W]/length );
            y = (int)(s.length()/(double)x);
            if                (s.length()/(double)x != y) y++;
            for (int i = 0; i < x*y; i+=x,tmp++) {
                if            (tmp == y-1 && x < s.length()) strList.add(s.substring(i,s.length()));
                else                                         strList.add(s.substring(i,i+x));
            }
            width = x*length;
        } else {
            strList.add(s);
        }
        for (int i = 0; i < strList.size(); i++)
            c.drawRect(btnRect[BTN_X]-p.getTextSize(), btnRect[BTN_Y],
                       btnRect[BTN_X]+btnRect[BTN_W]+p.getTextSize(),btnRect[BTN_Y]+(i+1)*height+5, btnPaint);
        for (int i = 0; i < strList.size(); i++)
            c.drawText(strList.get(i),btnRect[BTN_X]+btnRect[BTN_W]/2-width/2,btnRect[BTN_Y]+(i+1)*height,p);
    }

    /**
     * Sizes the background to the text rather than to the box: the estimated text width plus one
     * text size on each side, one line spacing high. The text's x works out to btnRect[BTN_X], so
     * only BTN_X and BTN_Y are read.
     */
    public void drawBtnRectAutoR(Canvas c,String s,Paint p,int[] btnRect,Paint btnPaint) {
        float width = s.length()*p.getTextSize();
        float height = p.getFontMetrics(null);
        c.drawRect(btnRect[BTN_X]-p.getTextSize(), btnRect[BTN_Y],
                   btnRect[BTN_X]+width+p.getTextSize(),btnRect[BTN_Y]+height, btnPaint);
        c.drawText(s,btnRect[BTN_X]+width/2.0f-s.length()*p.getTextSize()/2.0f,btnRect[BTN_Y]+height/2.0f+p.getFontMetrics(null)/3.0f,p);
    }

    /**
     * Box padded by the text size on both sides, leaving room around text drawn inside it.
     */
    public void drawBtnRect(Canvas c,Paint p,int[] btnRect,Paint btnPaint) {
        c.drawRect(btnRect[BTN_X]-p.getTextSize(), btnRect[BTN_Y],
                   btnRect[BTN_X]+btnRect[BTN_W]+p.getTextSize(),btnRect[BTN_Y]+btnRect[BTN_H], btnPaint);
    }

    /**
     * Exact box from the array, with no padding.
     */
    public void drawBtnRect(Canvas c,int[] btnRect,Paint btnPaint) {
        c.drawRect(btnRect[BTN_X], btnRect[BTN_Y],
                   btnRect[BTN_X]+btnRect[BTN_W],btnRect[BTN_Y]+btnRect[BTN_H], btnPaint);
    }

    /**
     * The event's action must equal the given one exactly, and the box edges do not count because
     * every comparison is strict.
     */
    public boolean touchBtnRect(MotionEvent event,int[] btnRect,int action) {
        return event.getAction() == action &&
               event.getX() > btnRect[BTN_X] && event.getX() < btnRect[BTN_X]+btnRect[BTN_W] &&
               event.getY() > btnRect[BTN_Y] && event.getY() < btnRect[BTN_Y]+btnRect[BTN_H];
    }

    public void setMainView(MainView mainview) {
        this.mainview = mainview;
    }

    /**
     * Sets up am and volMax for the slider, remembers the current music volume and applies the
     * saved one; -1 means nothing was saved, so the first run starts at half of volMax. volPos is
     * then derived back from vol, e.g. 7.5 with volMax 15 gives 100.
     */
    public void onResume() {
        am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        originalVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        volMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        vol = preferences.getFloat("vol",-1.0f);
        if (vol == -1.0f) {
            vol = volMax/2;
            volPos = 100;
        }
        // setStreamVolume takes an int, so 7.5 applies as 7 while vol keeps the fraction for
        // saving.
        am.setStreamVolume(AudioManager.STREAM_MUSIC,(int)vol,0);
        volPos = (vol*200)/volMax;
    }

    /**
     * Needs onResume to have run first, since am is set there; commit writes synchronously, so the
     * volume is stored before this returns.
     */
    public void onPause() {
        am.setStreamVolume(AudioManager.STREAM_MUSIC,originalVolume,0);
        editor.putFloat("vol",vol);
        editor.commit();
    }

    /**
     * Stretches the whole bitmap into the w by h rectangle at x,y without keeping its aspect
     * ratio; a null paint draws with the default settings.
     */
    public void dspImg(Canvas c,Bitmap bmp,int x,int y,int w,int h) {
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();

        // 描画元の領域
        Rect src = new Rect(0, 0, bmpWidth, bmpHeight);
        // 描画先の領域
        Rect dst = new Rect(x, y, x+w, y+h);
        c.drawBitmap(bmp, src, dst, null);
    }
}
