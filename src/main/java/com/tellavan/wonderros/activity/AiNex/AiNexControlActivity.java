/*
 * Drives a walking robot from a control screen that shows a camera stream in a WebView and sends
 * JSON commands over a WebSocket to the device address passed in the intent, opened in onResume
 * and closed in onPause. Touch listeners, the HandShake joystick, the VerticalController, the
 * slide bar, swipe gestures and dialog buttons change shared fields such as x, y, angle, height,
 * speed and the head positions. Small builder methods then publish those fields, dropping the
 * message when the socket is not open. A 50 ms Timer task counts ticks and posts codes to a
 * main-thread Handler, which turns held buttons into repeated head steps, adjusts height, sends a
 * heartbeat and hides the title bar after inactivity. stopFlag, set in onPause and cleared in
 * onResume, halts the tick work while the screen is not in front.
 */
package com.tellavan.wonderros.activity.AiNex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tellavan.wonderros.R;
import com.tellavan.wonderros.activity.MainActivity;
import com.tellavan.wonderros.activity.SearchDeviceActivity;
import com.tellavan.wonderros.component.HandShake;
import com.tellavan.wonderros.component.ServoAttitude;
import com.tellavan.wonderros.component.VerticalController;
import com.tellavan.wonderros.component.VerticalSeekBar;
import com.tellavan.wonderros.connect.JWebSocketClient;
import com.tellavan.wonderros.dialog.CustomActionDialog;
import com.tellavan.wonderros.utils.DisplayUtils;
import com.tellavan.wonderros.utils.JSONutils;
import com.tellavan.wonderros.utils.NumberConverter;
import com.tellavan.wonderros.utils.WebSocketUtils;

import java.io.FileOutputStream;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements three listeners so the HandShake joystick (onDirection), the VerticalController
 * (onVerticalChange) and view clicks (onClick) all call back into this activity and share its
 * movement fields.
 */
public class AiNexControlActivity extends Activity implements HandShake.DirectionListener , View.OnClickListener  ,  VerticalController.VerticalChangeListener
{

    /**
     * Thresholds for onFling: a swipe must travel more than 20 pixels along its dominant axis and
     * move faster than 200 pixels per second on that axis before a head step is made.
     */
    private static final int FLING_MIN_DISTANCE = 20;// 移动最小距离
    private static final int FLING_MIN_VELOCITY = 200;// 移动最小速度
    /**
     * Filled from the display metrics in onCreate; the video scaling in onCreate reads
     * MainActivity's screen fields instead.
     */
    public static int screenHight;
    public static int screenWidth;
    private String _deviceIp="";
    private Handler mHandler;
    /**
     * Counts 50 ms ticks; when it reaches 10 the timer posts MSG_HALF_SECOND and starts over,
     * giving one message per 500 ms.
     */
    private int timerCnt = 0;
    private int timerSendingCnt = 0;   //舵机重发机制
    /**
     * Message codes handled by MsgCallBack; the timer and onVerticalChange post them so the work
     * runs on the thread that created mHandler.
     */
    public static final int MSG_HIDE_VIDEO_TITLE = 1;
    public static final int MSG_HIDE_HANDSHAKE = 2;
    public static final int MSG_SEND_TASK = 3;
    public static final int MSG_HIDE_ATTITUDE = 4;
    public static final int MSG_HALF_SECOND = 5;
    public static final int MSG_DISTANCE_UPDATA = 6;
    public static final int MSG_PLAYTYPE_SUCCESS = 7;
    public static final int MSG_PLAYTYPE_FAIL = 8;
    public static final int MSG_SENDING_ACTION = 9;

    public static final int MSG_CONTROL_CAMERA = 10;
    public static final int MSG_TURN_LEFT = 11;
    public static final int MSG_TURN_RIGHT = 12;

    public static final int MSG_MOVE_UP = 13;
    public static final int MSG_MOVE_MID = 14;
    public static final int MSG_MOVE_DOWM = 15;

    /**
     * Bounds for the walking height; MSG_MOVE_UP steps height down toward height_min and
     * MSG_MOVE_DOWM steps it up toward height_max by height_step.
     */
    static final double height_max = 0.06;
    static final double height_min = 0.025;
    /**
     * Limits for the head pan (horizontalPos) and tilt (verticalPos) positions; each servoStep
     * change is clamped to them, and starting a step already at a limit makes the phone vibrate
     * instead of sending.
     */
    static final double maxPos_horizontal = 2.0;
    static final double maxPos_vertical = 1.5;
    static final double minPos_horizontal = -2.0;
    static final double minPos_vertical = -1.0;
    static final double servoStep = 0.1;

    private WebView mVideoView;
    private WebView mFullScreenVideoView;
    private RelativeLayout fullScreenLayout;
    private LinearLayout videoLayout;

    private RelativeLayout titleLayout;
    private boolean videoShow = true;

    private Bitmap bmp;
    private FileOutputStream photofile;

    private int selectMode = 0;
    private int selectModeBck = 0;


    /**
     * Counts 50 ms ticks while the title bar is visible; above 500, about 25 seconds, the bar is
     * hidden. Touches on the video reset it through onDown and onSingleTapUp.
     */
    private int cntTitle = 0;  //倒计时
    private boolean startCntFlag = false;
    private int timerCntButton = 0;   //倒计时
    /**
     * Counts MSG_HALF_SECOND messages; on the fourth one a heartbeat is sent, so roughly once
     * every 2 seconds while the socket is open.
     */
    private int Heartbeat = 0;
    /**
     * Single timer thread started from onCreate and cancelled in onDestroy; its task updates
     * counters and posts codes, leaving socket sends and view changes to mHandler.
     */
    Timer timerShow = new Timer();
    /**
     * Set true in onPause and false in onResume; while true each timer tick returns at once, so no
     * heartbeat, height or head messages are produced.
     */
    private  boolean stopFlag = false;

    private SharedPreferences sp;
    private int indexCustom = 0;
    private boolean m_TaskFlag;

    /**
     * Normally true; a fling that starts at a limit clears it so that fling vibrates instead of
     * sending, and the flag is set back right away.
     */
    private boolean msgNeedSend = true;
    /**
     * Current head pan and tilt targets, starting at 0 and kept inside the min and max bounds;
     * swipes, held camera buttons and double taps change them.
     */
    private double horizontalPos = 0;
    private double verticalPos = 0;
    private GestureDetector mGestureDetector = null;
    /**
     * Which control owns the joystick input; -1 means none. onDirection claims it for the joystick
     * and ignores calls while another positive id holds it.
     */
    private int touchViewId = -1;
    private int HandShakeMsgType;
    private int cntHandShake = 0;
    private Vibrator  mVibrator;

    private SeekBar speedSeek;
    private TextView speedTv;
    private TextView minTV;
    private TextView  maxTv;
    /**
     * Created anew in each onResume and connected on a background thread, so it can be null or not
     * yet open; every sender here checks isOpen before sending.
     */
    JWebSocketClient client;
    private String url;

    /**
     * True while a turn button is held; the timer turns a hold of four ticks into isLongClick.
     */
    boolean Press = false;
    /**
     * Shared by the turn buttons and the four camera buttons: each of their down, up and cancel
     * events clears it, and the timer sets it after about 200 ms of holding. While it is true each
     * tick posts MSG_CONTROL_CAMERA, which steps the head only if a camera flag is set.
     */
    boolean isLongClick;
    long timeDown;
    long timeMove;
    private boolean runActionSending = false;
    private String[] currentAction = {"0", "1"};

    private Button cameraLeft;
    private Button cameraRight;
    private Button cameraUp;
    private Button cameraDown;

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL of the matching camera button;
     * MSG_CONTROL_CAMERA checks them in the order left, right, up, down and acts on the first one
     * set.
     */
    private boolean cameraLeftMove = false;
    private boolean cameraRightMove = false;
    private boolean  cameraUpMove= false;
    private boolean cameraDownMove= false;

    private Button  ibtn_right1;
    private Button  ibtn_left1;

    boolean isCameraLongClick = false;

    /**
     * Per-button hold counters for the camera buttons; a counter reaching 4 ticks sets
     * isLongClick, and each resets whenever its button is up or a long press is already active.
     */
    private int leftLongClickCnt = 0;
    private int rightLongClickCnt = 0;
    private int upLongClickCnt = 0;
    private int downLongClickCnt = 0;
    /**
     * True while no walking start has been requested since the last stop; the start service is
     * called only when this is true, so direction changes during a walk send parameters without
     * restarting it.
     */
    private boolean stopCmdFlag = true;
    private int  PressCnt = 0;

    /**
     * Mark which turn button is held; the timer uses them to choose between MSG_TURN_LEFT and
     * MSG_TURN_RIGHT once the hold becomes long.
     */
    private boolean turnLeft = false;
    private boolean turnRight = false;

    /**
     * Walking speed sent with each parameter update; the attitude control sets it to 3 for its
     * left position and 4 for its right.
     */
    private  int speed = 4;

    /**
     * Height restored by sendAttention, the greet and custom action buttons and mode 7; it equals
     * height_min, so after a reset MSG_MOVE_UP leaves the value unchanged and only MSG_MOVE_DOWM
     * raises it.
     */
    private double defaultHeight = 0.025;

    private double height = 0.025;

    /**
     * Change per height message; with 50 ms ticks a held control crosses the 0.025 to 0.06 range
     * in seven steps, about 350 ms.
     */
    private double height_step = 0.005;

    /**
     * Step values sent as x and y in the walking parameters; the joystick sets x to ±0.02 or y to
     * ±0.015, and both at 0 means the joystick is idle.
     */
    private double x = 0;
    private double y= 0;

    /**
     * Sent as angle in the walking parameters: 5 while the left turn button is held, -5 for the
     * right, 0 otherwise.
     */
    private int angle = 0;

    private VerticalController verticalController;
    /**
     * The timer posts MSG_MOVE_DOWM for 0 and MSG_MOVE_UP for 2 on every tick until the controller
     * reports 1 again.
     */
    private int vControlOriention = 1;  //0 lower ; 1 : mid; 2 : up
    private VerticalSeekBar verticalSeekBar;

    private ServoAttitude  servoAttitude;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ainex_control);
        Log.e("VideoActivity", "onCreate");
        // The handler binds to the thread running onCreate, so MsgCallBack and every timer-posted
        // code run on the main thread.
        mHandler = new Handler(new MsgCallBack());

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHight= dm.heightPixels;
        Log.e("tellavan2","屏幕高："+screenHight);
        mVibrator =  (Vibrator) getSystemService(VIBRATOR_SERVICE);

        titleLayout = (RelativeLayout)findViewById(R.id.titleView);
        mVideoView = (WebView)findViewById(R.id.video);

        // Inline video scale in percent for setInitialScale: the smaller of a height fit (screen
        // height minus 100 against 480) and a width fit (three times the width against 3200). For
        // a 2340 by 1080 screen, 980 * 100 / 480 ≈ 204 and 7020 * 100 / 3200 ≈ 219, so the scale
        // is 204.
        double videoHeight = MainActivity.screenHigh-100;
        double scaleByHeight = videoHeight * 100.00/480.00;
        double tripleWidth = MainActivity.screenWidth*3;
        double scaleByWidth = tripleWidth * 100.00/3200.00;
        int videoScale = (int)Math.min(scaleByHeight,scaleByWidth);
        mVideoView.setInitialScale(videoScale);

        fullScreenLayout = (RelativeLayout)findViewById(R.id.fullscreen_layout);
        mFullScreenVideoView = (WebView)findViewById(R.id.fullscreen_video);
        // Full-screen scale takes the larger fit where the inline view takes the smaller; with the
        // same screen, 1080 * 100 / 480 = 225 and 2340 * 100 / 640 ≈ 365, giving 365.
        double fullHeight = MainActivity.screenHigh;
        double fullScaleByHeight = fullHeight * 100.00/480.00;
        double fullWidth = MainActivity.screenWidth;
        double fullScaleByWidth = fullWidth * 100.00/640.00;
        int fullVideoScale = (int)Math.max(fullScaleByHeight,fullScaleByWidth);
        mFullScreenVideoView.setInitialScale(fullVideoScale);       //初始化缩放设置

        WebSettings settings = mFullScreenVideoView.getSettings();  //mFullScreenVideoView缩放比例
        settings.setUseWideViewPort(true);              // 此属性用于设置是否使用画面内容的宽度
        settings.setLoadWithOverviewMode(true);         //此属性用于设置是否使用概述模式加载页面
        // Returning true only for ACTION_MOVE swallows drags so the full-screen view does not pan,
        // while down and up events still reach the WebView.
        mFullScreenVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getAction()==MotionEvent.ACTION_MOVE);
            }
        });

        videoLayout = (LinearLayout)findViewById(R.id.video_layout);
        HandShake mHandShake = (HandShake)findViewById(R.id.hand_shake);
        // -2 matches the stop code of sendOrientionCmd.
        HandShakeMsgType = -2;   //初始状态
        mHandShake.setDirectionListener(this);
        // Address of the robot, used in onResume for both the stream URL and the WebSocket URI.
        _deviceIp = getIntent().getStringExtra("deviceip");
        // Gestures on the inline video drive head steps (fling) and a head reset (double tap);
        // setVideoViewTouch feeds the detector.
        mGestureDetector = new GestureDetector(this, mOnGestureListener);
        mGestureDetector.setOnDoubleTapListener(mDoubleTapListener);

        ibtn_left1 = (Button)findViewById(R.id.ibtn_left1);
        // Left turn button: on press angle becomes 5 and parameters are published, followed by the
        // start service only if the robot was stopped. On release the walk stops only when the
        // joystick is also idle; otherwise parameters are resent with angle 0 so joystick walking
        // continues.
        ibtn_left1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                    {
                        isLongClick = false;
                        Log.d("tellavan2", "短按");
                        angle = 5;
                        setRobotMoveArgs();
                        if (stopCmdFlag){
                            setRobotMove(true);

                        }
                        stopCmdFlag = false;
                        Press = true;
                        turnLeft = true;
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    {
                        turnLeft = false;
                        Press = false;
                        angle = 0;
                        if (x == 0 && y == 0) {
                            setRobotMove(false);
                            stopCmdFlag = true;
                        }else {
                            setRobotMoveArgs();
                        }

                        Log.d("tellavan2", "停止");
                        isLongClick = false;

                        break;
                    }
                }
                // Returning false lets the button keep its normal pressed state and click
                // handling.
                return false;
            }

        });

        ibtn_right1 = (Button)findViewById(R.id.ibtn_right1);
        // Mirror of the left button, using angle -5 and turnRight.
        ibtn_right1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    {
                        isLongClick = false;
                        Press = true;
                        turnRight = true;
                        angle = -5;
                        setRobotMoveArgs();
                        if (stopCmdFlag){
                            setRobotMove(true);

                        }
                        stopCmdFlag = false;
                        Log.d("tellavan2", "短按");
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    {
                        Press = false;
                        turnRight = false;
                        angle = 0;
                        if (x == 0 && y == 0) {
                            setRobotMove(false);
                            stopCmdFlag = true;
                        }else {
                            setRobotMoveArgs();
                        }
                        isLongClick = false;
                        Log.d("tellavan2", "停止");
                        break;
                    }
                }
                return false;
            }
        });



        cameraUp = findViewById(R.id.camera_up_btn);
        // Camera buttons only raise or lower their move flag; stepping happens through the timer
        // and MSG_CONTROL_CAMERA once the hold is long, so a tap shorter than four ticks moves
        // nothing.
        cameraUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    {
                        isLongClick = false;
                        cameraUpMove = true;
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    {
                        isLongClick = false;
                        cameraUpMove = false;
                        break;
                    }
                }
                return false;
            }
        });

        cameraDown = findViewById(R.id.camera_down_btn);
        cameraDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    {
                        isLongClick = false;
                        cameraDownMove = true;
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    {
                        isLongClick = false;
                        cameraDownMove = false;
                        break;
                    }
                }
                return false;
            }
        });

        cameraLeft = findViewById(R.id.camera_left_btn);
        cameraLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    {
                        isLongClick = false;
                        cameraLeftMove = true;
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    {
                        isLongClick = false;
                        cameraLeftMove = false;
                        break;
                    }
                }
                return false;
            }
        });

        cameraRight = findViewById(R.id.camera_right_btn);
        cameraRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    {
                        isLongClick = false;
                        cameraRightMove = true;
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    {
                        isLongClick = false;
                        cameraRightMove = false;
                        break;
                    }
                }
                return false;
            }
        });

        //立体控制器
        verticalController = (VerticalController)findViewById(R.id.vertical_controller);
        // onVerticalChange receives the controller's three positions.
        verticalController.setVerticalChangeListener(this);

        verticalSeekBar = (VerticalSeekBar)findViewById(R.id.verticalSeekBar);
        verticalSeekBar.setThumbSize(25, 25);
        verticalSeekBar.setmInnerProgressWidth(10);
        // The slide bar springs back to 50 on release; while it is off centre, each timer tick
        // posts MSG_MOVE_DOWM below 50 and MSG_MOVE_UP above 50.
        verticalSeekBar.setOnSlideChangeListener(new VerticalSeekBar.SlideChangeListener() {
            @Override
            public void onStart(VerticalSeekBar slideView, int progress) {

            }

            @Override
            public void onProgress(VerticalSeekBar slideView, int progress) {

            }

            @Override
            public void onStop(VerticalSeekBar slideView, int progress) {
                verticalSeekBar.setProgress(50);
            }
        });
        verticalSeekBar.setMaxProgress(100);
        verticalSeekBar.setProgress(50);

        servoAttitude = (ServoAttitude)findViewById(R.id.speed_adjust_view);
        // The attitude control switches speed between 3 and 4; parameters are resent only while
        // the robot is walking or turning, and the middle position leaves speed as it is.
        servoAttitude.setServoChangeListener(new ServoAttitude.ServoChangeListener() {
            @Override
            public void onAttitudeChange(int currentAttitude) {

                switch (currentAttitude){
                    case ServoAttitude.ATTITUDE_LEFT :{
                        speed = 3;
                        if (x != 0 || y != 0 || angle != 0) {
                            setRobotMoveArgs();
                        }
                        break;
                    }

                    case ServoAttitude.ATTITUDE_MID: {

                        break;
                    }case ServoAttitude.ATTITUDE_RIGHT:{
                        speed = 4;
                        if (x != 0 || y != 0 || angle != 0) {
                            setRobotMoveArgs();
                        }
                        break;
                    }
                }
            }
        });

        // setVideoViewTouch needs mGestureDetector and videoLayout set above, and the timer starts
        // last because its task reads titleLayout and verticalSeekBar, which would still be null
        // earlier.
        setVideoViewTouch();   //点击界面任意位置会隐藏界面前面
        SetTimerTaskShowHide();

    }

    /**
     * Short 30 ms buzz used as feedback when a head limit is reached.
     */
    private void playVibrator(){
        if (mVibrator != null){
            mVibrator.vibrate(30);
        }
    }

    /**
     * Joystick callback. synchronized keeps direction calls from interleaving; the first call
     * claims touchViewId, and a call is ignored only when another positive id holds it.
     */
    @Override
    public synchronized void onDirection(int dir) {
        if(touchViewId!=R.id.hand_shake) {
            if (touchViewId > 0){
                return;
            }
            touchViewId=R.id.hand_shake;
        }
        cntHandShake = 0;
        sendOrientionCmd(dir);

    }
    /**
     * Maps a joystick code to walking values: -2 and -1 clear x and y, 0 and 2 walk with x of 0.02
     * and -0.02, and 1 and 3 set y to -0.015 and 0.015. Moving codes publish parameters first and
     * call the start service only after a stop, then clear stopCmdFlag. Other codes change
     * nothing.
     */
    private void sendOrientionCmd(int dir)
    {
        switch(dir)
        {
            case -2:
                x = 0.0;
                y = 0.0;
                // A held turn button keeps the robot moving, so only the parameters are resent
                // with zero steps instead of stopping.
                if (angle != 0){
                    setRobotMoveArgs();
                }else {
                    setRobotMove(false);
                    stopCmdFlag = true;
                }

                HandShakeMsgType = -2;
                break;
            case -1:
                x = 0.0;
                y = 0.0;
                if (angle != 0){
                    setRobotMoveArgs();
                }else {
                    setRobotMove(false);
                    stopCmdFlag = true;
                }

                HandShakeMsgType = -1;
                break;
            case 2:
                Log.e("tellavan2", "方向向后");

                x = -0.02;
                y = 0.0;
                setRobotMoveArgs();
                if (stopCmdFlag){
                    setRobotMove(true);

                }
                stopCmdFlag = false;
                HandShakeMsgType = 2;

                break;
            case 0:

                Log.e("tellavan2", "方向前进");

                x = 0.02;
                y = 0.0;
                setRobotMoveArgs();
                if (stopCmdFlag){
                    setRobotMove(true);

                }
                stopCmdFlag = false;
                HandShakeMsgType = 0;
                break;

            case 1:
                Log.e("tellavan2", "方向右转");

                x = 0.0;
                y = -0.015;
                setRobotMoveArgs();
                if (stopCmdFlag){
                    setRobotMove(true);

                }
                stopCmdFlag = false;
                HandShakeMsgType = 1;
                break;

            case 3:
                Log.e("tellavan2", "方向左转");

                x = 0.0;
                y = 0.015;
                setRobotMoveArgs();
                if (stopCmdFlag){
                    setRobotMove(true);

                }
                stopCmdFlag = false;
                HandShakeMsgType = 3;
                break;


        }
    }
    /**
     * onDown and onSingleTapUp show the title bar and restart its hide countdown; onFling steps
     * the head.
     */
    private GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) { //手指放开屏幕的时候调用
            Log.i("VideoPlay", "onSingleTapUp: " + e.toString());
            titleLayout.setVisibility(View.VISIBLE);
            cntTitle = 0;
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Log.i("VideoPlay", "onShowPress: " + e.toString());
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.i("VideoPlay", "onScroll: " + e1.toString() + ", " + e2.toString());
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.i("VideoPlay", "onLongPress: " + e.toString());
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.i("VideoPlay", "onFling: " + e1.toString()+", "+e2.toString());

            // The dominant axis decides between a tilt step and a pan step; the chosen axis must
            // also pass the distance and speed thresholds, or the fling does nothing.
            if(absSeft(e1.getY(), e2.getY()) >  absSeft(e2.getX(), e1.getX())) {
                // Y轴上的得到滑动距离大于最小距离和最小速度
                if (absSeft(e2.getY(), e1.getY()) > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
                    // 向下滑动
                    if (e2.getY() > e1.getY()) {
                        // Starting already at the limit means this step cannot move the head, so
                        // the flag makes the fling vibrate instead of sending. The clamp below
                        // writes the exact bound, so this equality matches on the next fling.
                        if (verticalPos == minPos_vertical){
                            msgNeedSend = false;
                        }

                        verticalPos -= servoStep;
                        if (verticalPos < minPos_vertical){
                            verticalPos = minPos_vertical;
                        }

                    }
                    // 向上滑动
                    else {
                        if (verticalPos == maxPos_vertical){
                            msgNeedSend = false;
                        }
                        verticalPos += servoStep;
                        if (verticalPos > maxPos_vertical){
                            verticalPos = maxPos_vertical;
                        }
                    }

                    if (!msgNeedSend){
                        msgNeedSend = true;
                        playVibrator();
                    }else{
                        // Tilt commands use a 0.05 duration, like held camera buttons. Example: at
                        // 1.45 an upward fling gives 1.55, clamped to 1.5 and sent; the next
                        // upward fling finds 1.5 and only vibrates.
                        controlHeadUD(0.05, verticalPos);
                    }

                }
            }else {

                // x轴上的得到滑动距离大于最小距离和最小速度
                if (absSeft(e1.getX(), e2.getX()) > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                    // 向右滑动
                    if (e2.getX() > e1.getX()) {

                        // A swipe to the right lowers the pan position and a swipe to the left
                        // raises it; at 2.0 a left swipe vibrates instead of sending.
                        if (horizontalPos == minPos_horizontal){
                            msgNeedSend = false;
                        }
                        horizontalPos -= servoStep;
                        if (horizontalPos < minPos_horizontal){
                            horizontalPos = minPos_horizontal;
                        }

                    }
                    // 向左滑动
                    else {
                        if (horizontalPos == maxPos_horizontal){
                            msgNeedSend = false;
                        }
                        horizontalPos += servoStep;
                        if (horizontalPos > maxPos_horizontal){
                            horizontalPos = maxPos_horizontal;
                        }
                    }
                    if (!msgNeedSend){
                        msgNeedSend = true;
                        playVibrator();
                    }else{
                        controlHeadLF(0.05, horizontalPos);
                    }

                }
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            titleLayout.setVisibility(View.VISIBLE);
            cntTitle = 0;
            return false;
        }
    };

    /**
     * onDoubleTapEvent fires for each down, move and up event inside the double tap, so the head
     * reset can be sent several times per gesture.
     */
    private GestureDetector.OnDoubleTapListener mDoubleTapListener = new GestureDetector.OnDoubleTapListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.i("LOG_TAG", "onSingleTapConfirmed: " + e.toString());
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            Log.i("LOG_TAG", "onDoubleTapEvent: " + e.toString());
            resetAllServo();
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.i("LOG_TAG", "onDoubleTap: " + e.toString());
            return false;
        }
    };

    /**
     * Rebuilds the stream URL and a new WebSocket client each time the screen returns; the
     * previous client was disconnected in onPause.
     */
    @Override
    protected void onResume() {
        Log.e("VideoActivity", "onResume");
        url = "http://";
        url += _deviceIp;
        url += ":8080/stream?topic=/app/image_result";

        mVideoView.loadUrl(url);
        mVideoView.setBackgroundColor(0);
        stopFlag = false;

        // The anonymous subclass only logs incoming messages; replies are not parsed.
        URI uri = URI.create("ws://" + _deviceIp + ":9090");
        client = new JWebSocketClient(uri) {
            @Override
            public void onMessage(String message) {
                Log.e("JWebSClientService", message);
            }



        };
        // connectBlocking waits for the handshake, so it runs off the main thread after a delay of
        // WebSocketUtils.sleepMs; mode 1 is sent only if the connection opened, and any failure is
        // printed and dropped.
        Thread mThread =new Thread("sendThread"){

            @Override
            public void run() {
                try {
                    Thread.sleep(WebSocketUtils.sleepMs);
                    client.connectBlocking();
                    if(client!=null&&client.isOpen()){
                        client.send(JSONutils.modeEnterData(1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }



        };
        mThread.start();



        super.onResume();
    }

    /**
     * Stops the tick work first, then sends mode 0 while the socket is still open, and only then
     * disconnects, since nothing can be sent after that.
     */
    @Override
    protected void onPause() {

        stopFlag = true;

        if(client!=null&&client.isOpen()){
            client.send(JSONutils.modeEnterData(0));
        }
        WebSocketUtils.disconnectAllSocket(client);

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Loading an empty page stops the stream before each WebView is destroyed. The timer is
     * cancelled before pending handler messages are removed, so later ticks are not scheduled into
     * a destroyed screen.
     */
    @Override
    protected void onDestroy() {

        mVideoView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        mVideoView.clearCache(true);
        mVideoView.destroy();
        mVideoView = null;

        mFullScreenVideoView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        mFullScreenVideoView.clearCache(true);
        mFullScreenVideoView.destroy();
        mFullScreenVideoView = null;

        timerShow.cancel();
        mHandler.removeCallbacksAndMessages(null);

        super.onDestroy();

    }

    /**
     * Calls the walking command service with start or stop. JSON errors are swallowed and the
     * request is dropped when the socket is null or closed, so callers get no feedback.
     */
    private void setRobotMove(boolean value) {
        JSONObject json=null;
        try {
            json = new JSONObject();
            json.put("op", "call_service");
            json.put("service", "/walking/command");
            JSONObject args=new JSONObject();
            if(value){
                args.put("command", "start");
            }else{
                args.put("command", "stop");
            }
            json.put("args", args);
            Log.i("tellavan3",json.toString());
            if(client!=null&&client.isOpen()){
                client.send(json.toString());

            }
        }catch(Exception e){

        }



    }
    /**
     * Publishes the current speed, height, x, y and angle fields together, so callers change those
     * fields first and then call this. Example: a left turn while walking forward sends x 0.02, y
     * 0 and angle 5.
     */
    private void setRobotMoveArgs() {
        JSONObject json=null;
        try {
            json = new JSONObject();
            json.put("op", "publish");
            json.put("topic", "/app/set_walking_param");
            JSONObject args=new JSONObject();
            args.put("speed", speed);
            args.put("height", height);
            args.put("x", x);
            args.put("y", y);
            args.put("angle", angle);
            json.put("msg", args);
            Log.i("tellavan3",json.toString());
            if(client!=null&&client.isOpen()){
                client.send(json.toString());

            }
        }catch(Exception e){

        }



    }

    /**
     * Stores the position for the timer, which keeps posting height codes while it is not 1, and
     * posts one code now so the first step does not wait for a tick. Positions outside 0 to 2
     * leave what at 0, which MsgCallBack has no case for.
     */
    @Override
    public void onVerticalChange(int oriention) {
        vControlOriention = oriention;
        Message msg = new Message();
        switch (oriention){
            case 0:{
                msg.what = MSG_MOVE_DOWM;
                Log.d("tellavan","low");
                break;
            }
            case 1:{

                msg.what = MSG_MOVE_MID;
                Log.d("tellavan","mid");
                break;
            }
            case 2:{
                msg.what = MSG_MOVE_UP;
                Log.d("tellavan","high");
                break;
            }

        }
        mHandler.sendMessage(msg);
    }


    /**
     * Runs each posted code on the handler's thread; returning true marks every code as handled,
     * including codes without a case.
     */
    class MsgCallBack implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_VIDEO_TITLE: {
                    titleLayout.setVisibility(View.GONE);
                    break;
                }
                case MSG_HALF_SECOND: {
                    Heartbeat++;
                    if (Heartbeat > 3) {
                        if(client!=null&&client.isOpen()){
                            client.send(JSONutils.sendShareHeartBeat());

                        }
                        Heartbeat = 0;
                    }
                    // While startCntFlag is set, timerCntButton counts half seconds; the
                    // post-increment compares the old value, so the flag clears on the fifth
                    // message, about 2.5 seconds after it was set.
                    if (startCntFlag == true) {
                        if (timerCntButton++ > 3) {
                            timerCntButton = 0;
                            startCntFlag = false;
                        }
                    } else {
                        timerCntButton = 0;
                    }

                    break;
                }
                // Toggled on every 50 ms tick.
                case MSG_SEND_TASK: {
                    m_TaskFlag = !m_TaskFlag;
                    break;
                }


                // Success keeps the chosen mode as the new backup; failure restores the backup.
                case MSG_PLAYTYPE_SUCCESS: {
                    selectModeBck = selectMode;
                    break;
                }
                case MSG_PLAYTYPE_FAIL: {
                    selectMode = selectModeBck;
                    break;
                }

                // Posted each tick while isLongClick is true, so a held camera button moves the
                // head one servoStep of 0.1 every 50 ms until its limit. Only one direction is
                // taken per tick, left first.
                case  MSG_CONTROL_CAMERA:{

                    if (isLongClick) {
                        if (cameraLeftMove) {
                            servos23Plus();
                        }

                        else if (cameraRightMove) {
                            servos23Minus();
                        }
                        else if (cameraUpMove) {
                            servos24Plus();
                        }

                        else if (cameraDownMove) {
                            servos24Minus();
                        }
                    }

                    break;
                }

                // Example: from 0.035 this sends 0.03, then 0.025; at 0.025 the else branch keeps
                // height_min and still republishes it.
                case MSG_MOVE_UP:{
                    Log.d("tellavan","MSG_MOVE_UP");
                    if (height>height_min){
                        height -= height_step;
                        height = NumberConverter.keepDoubleValue(height,3);
                        setRobotMoveArgs();
                    }else{
                        height = height_min;
                        height = NumberConverter.keepDoubleValue(height,3);
                        setRobotMoveArgs();
                    }

                    break;
                }
                // Example: from 0.055 this sends 0.06; after that the else branch holds height_max
                // and republishes the same value each tick.
                case MSG_MOVE_DOWM:{
                    Log.d("tellavan","MSG_MOVE_DOWM");
                    if (height<height_max){
                        height += height_step;
                        height = NumberConverter.keepDoubleValue(height,3);
                        setRobotMoveArgs();
                    }else{
                        height = height_max;
                        height = NumberConverter.keepDoubleValue(height,3);
                        setRobotMoveArgs();
                    }

                    break;
                }
            }
            return true;
        }
    }

    /**
     * Every touch on the inline video goes to the gesture detector and is consumed, so the WebView
     * itself does not scroll; touches on the surrounding layout only show the title bar and pass
     * on.
     */
    public void setVideoViewTouch()
    {
        mVideoView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override

            public boolean onTouch(View v, MotionEvent event) {

                mGestureDetector.onTouchEvent(event);
                return true;
            }
        });

        videoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                titleLayout.setVisibility(View.VISIBLE);
                return false;
            }
        });
    }

    /**
     * Publishes a pan target on the head pan command topic with the given duration, the position
     * first passed through keepDoubleValue with 2 digits.
     */
    private void controlHeadLF(double duration,double position){
        JSONObject json=null;
        double pos = NumberConverter.keepDoubleValue(position,2);
        try {
            json = new JSONObject();
            json.put("op", "publish");
            json.put("topic", "/head_pan_controller/command");
            JSONObject args=new JSONObject();
            args.put("duration", duration);
            args.put("position", pos);
            json.put("msg", args);
            Log.i("tellavan3",json.toString());
            if(client!=null&&client.isOpen()){
                client.send(json.toString());

            }
        }catch(Exception e){

        }

    }

    /**
     * Same as controlHeadLF for the tilt topic, passing 3 digits to keepDoubleValue.
     */
    private void controlHeadUD(double duration,double position)
    {
        JSONObject json=null;
        double pos = NumberConverter.keepDoubleValue(position,3);
        try {
            json = new JSONObject();
            json.put("op", "publish");
            json.put("topic", "/head_tilt_controller/command");
            JSONObject args=new JSONObject();
            args.put("duration", duration);
            args.put("position", pos);
            json.put("msg", args);
            Log.i("tellavan3",json.toString());
            if(client!=null&&client.isOpen()){
                client.send(json.toString());

            }
        }catch(Exception e){

        }
    }


    /**
     * Steps the tilt down by servoStep and sends it; at the lower limit it vibrates instead.
     * Example: from -0.95 the value becomes -1.05, is clamped to -1.0 and sent; the next call
     * finds -1.0 and only vibrates.
     */
    private void servos24Minus()
    {
        if (verticalPos > minPos_vertical){
            verticalPos -= servoStep;
            if (verticalPos < minPos_vertical){
                verticalPos = minPos_vertical;
            }
            controlHeadUD(0.05, verticalPos);

        }else {
            verticalPos = minPos_vertical;
            playVibrator();
        }
    }



    /**
     * Tilt-up counterpart, bounded by 1.5.
     */
    private void servos24Plus()
    {
        if (verticalPos < maxPos_vertical){
            verticalPos += servoStep;
            if (verticalPos > maxPos_vertical){
                verticalPos = maxPos_vertical;
            }
            controlHeadUD(0.05, verticalPos);
        }else {
            verticalPos =maxPos_vertical;
            playVibrator();
        }

    }

    /**
     * Pan counterparts of the tilt steps, bounded by -2.0 and 2.0; MSG_CONTROL_CAMERA uses this
     * minus step for the right button and the plus step for the left.
     */
    private void servos23Minus()
    {
        if (horizontalPos > minPos_horizontal){
            horizontalPos -= servoStep;
            if (horizontalPos < minPos_horizontal){
                horizontalPos = minPos_horizontal;
            }
            controlHeadLF(0.05, horizontalPos);

        }else {
            horizontalPos = minPos_horizontal;
            playVibrator();
        }
    }

    /**
     * Raises the pan target with the same clamping and vibration as servos23Minus.
     */
    private void servos23Plus()
    {
        if (horizontalPos < maxPos_horizontal){
            horizontalPos += servoStep;
            if (horizontalPos > maxPos_horizontal){
                horizontalPos = maxPos_horizontal;
            }
            controlHeadLF(0.05, horizontalPos);
        }else {
            horizontalPos =maxPos_horizontal;
            playVibrator();
        }
    }

    /**
     * Publishes an action name to the action topic; used by the greet button and by the custom
     * action dialog.
     */
    private void runAction(String  name){


        JSONObject json=null;
        try {
            json = new JSONObject();
            json.put("op", "publish");
            json.put("topic", "/app/set_action");
            JSONObject args=new JSONObject();
            args.put("data", name);
            json.put("msg", args);
            Log.i("tellavan3",json.toString());
            if(client!=null&&client.isOpen()){
                client.send(json.toString());

            }
        }catch(Exception e){

        }

    }
    /**
     * Resets height to defaultHeight locally before calling the init pose service with empty args,
     * so later parameter updates start from the default height.
     */
    private void sendAttention(){
        height = defaultHeight;
        JSONObject json=null;
        try {
            json = new JSONObject();
            json.put("op", "call_service");
            json.put("service", "/walking/init_pose");
            JSONObject args=new JSONObject();
            json.put("args", args);
            Log.i("tellavan3",json.toString());
            if(client!=null&&client.isOpen()){
                client.send(json.toString());

            }
        }catch(Exception e){

        }
    }


    /**
     * Zeroes both head targets and sends them with a 1.0 duration instead of the 0.05 used for
     * steps; both calls send 0, since horizontalPos was just cleared.
     */
    private void resetAllServo(){
        verticalPos = 0;
        horizontalPos = 0;
                controlHeadLF(1.0,0);
                controlHeadUD(1.0,horizontalPos);

    }
    /**
     * Finishes the screen; onPause then sends mode 0 and closes the socket.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.left_button:   //返回键监听
                finish();
                break;
            case R.id.ibtn_middle1:{

                sendAttention();
                break;
            }
            // Opens the action list dialog: bt1 resets height and runs greet, bt2 only closes the
            // dialog, and bt3 closes it and opens the custom action dialog sized from
            // MainActivity's screen fields, whose selections go through runAction.
            case R.id.bt_1: {
                final View dialog1View = LayoutInflater.from(this).inflate(R.layout.dialog_action_control_list, null);
                final AlertDialog dialog1 = new AlertDialog.Builder(this)
                        .setView(dialog1View)
                        .create();
                Button mBt1 = (Button) dialog1View.findViewById(R.id.bt1);
                mBt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        height = defaultHeight;
                        runAction("greet");

                        dialog1.dismiss();
                    }
                });

                Button mBt2 = (Button) dialog1View.findViewById(R.id.bt2);
                mBt2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {



                        dialog1.dismiss();
                    }
                });

                Button mBt3 = (Button) dialog1View.findViewById(R.id.bt3);
                mBt3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                        height = defaultHeight;
                        CustomActionDialog mActionDialog = CustomActionDialog.createDialog(AiNexControlActivity.this, "AiNex", 1, MainActivity.screenWidth * 2 / 5, MainActivity.screenHigh * 5 / 7, new CustomActionDialog.OnCustomDialogtClickListener() {
                            @Override
                            public void onCustomDialogClick(String actionName) {
                                Log.i("tellavan3", "RunAction:" + actionName);
                                runAction(actionName);
                            }
                        });
                        mActionDialog.showDialog();
                    }
                });

                dialog1.show();
                // The window size is set after show(), replacing the layout size with 1100 by 800
                // pixels.
                WindowManager.LayoutParams lp = dialog1.getWindow().getAttributes();
                lp.width = 1100;
                lp.height = 800;
                dialog1.getWindow().setAttributes(lp);
                break;
            }
            // Mode 7 is sent, and height reset, only when the socket is open.
            case R.id.bt_3: {
                if(client!=null&&client.isOpen()){
                    height = defaultHeight;
                    client.send(JSONutils.modeEnterData(7));

                }
                break;
            }
            // Switching to full screen loads the same stream URL into the full-screen view and
            // pauses the inline one; the full-screen back button reverses this.
            case R.id.fullscreen:
                videoLayout.setVisibility(View.GONE);/* 隐藏视频场景*/
                titleLayout.setVisibility(View.GONE);/* 隐藏标题栏*/
                fullScreenLayout.setVisibility(View.VISIBLE);/* 显示全屏Layout*/
                /* 填充mFullScreenVideoView控件加载url */
                mFullScreenVideoView.loadUrl(url);
                // Only the hidden view is paused; WebView.pauseTimers would pause every WebView.
                mFullScreenVideoView.onResume();
                mVideoView.onPause();
                break;
            /* 点击全屏时返回按钮 */
            case R.id.fullscreen_back_button:
                mFullScreenVideoView.onPause();
                mVideoView.loadUrl(url);
                mVideoView.onResume();
                videoLayout.setVisibility(View.VISIBLE);/* 显示视频场景*/
                titleLayout.setVisibility(View.VISIBLE);/* 显示标题栏*/
                fullScreenLayout.setVisibility(View.GONE);/* 隐藏全屏Layout*/
                break;

            // getBitmap reports success as a boolean; on success the toast shows the save path
            // from SearchDeviceActivity.
            case R.id.video_take_photo:   //拍照
                boolean flag = DisplayUtils.getBitmap(mVideoView);
                if (flag){
                    String TAKE_PHOTO_Text = getString(R.string.video_take_photo_text)+ SearchDeviceActivity.photofile_path;
                    Toast.makeText(getBaseContext(), TAKE_PHOTO_Text, Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(getBaseContext(), R.string.save_photo_fail, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.hide_view:   //点击隐藏界面的前部
                titleLayout.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /*
     *设置未操作页面的定时隐藏
     */
    private void SetTimerTaskShowHide()
    {
        // Runs every 50 ms from the start on the Timer thread. Each tick posts MSG_SEND_TASK,
        // posts MSG_HALF_SECOND every tenth tick, advances the title and hold counters, and
        // repeats height and camera codes while their controls are held.
        timerShow.schedule(new TimerTask(){
                               public void run ()
                               {
                                   if (stopFlag == true) return;//停止显示
                                   if(titleLayout.getVisibility() ==View.VISIBLE){
                                       cntTitle++;
                                       // 501 ticks of 50 ms, about 25 seconds, without a reset
                                       // hide the title.
                                       if(cntTitle>500) {
                                           Message msg = new Message();
                                           msg.what = MSG_HIDE_VIDEO_TITLE;
                                           mHandler.sendMessage(msg);
                                           cntTitle = 0;
                                       }

                                   }
                                   else cntTitle = 0;

                                   Message msg = new Message();
                                   msg.what = MSG_SEND_TASK;
                                   mHandler.sendMessage(msg);

                                   timerCnt++;
                                   if(timerCnt>=10) { //0.5
                                       Message halfSecondMsg = new Message();
                                       halfSecondMsg.what = MSG_HALF_SECOND;
                                       mHandler.sendMessage(halfSecondMsg);
                                       timerCnt = 0;
                                   }

                                   //监控通信质量
                                   timerSendingCnt++;
                                   // While runActionSending is set, every tenth tick (500 ms)
                                   // posts MSG_SENDING_ACTION for the current action; otherwise
                                   // the counter stays at 0.
                                   if (runActionSending){

                                       if (timerSendingCnt>=10){
                                           timerSendingCnt = 0;
                                           Message msgTmp = new Message();
                                           msgTmp.what = MSG_SENDING_ACTION;
                                           mHandler.sendMessage(msgTmp);
                                           Log.d("tellavan2","未及时收到返回重发，命令："+currentAction[0]+"-"+currentAction[1]);
                                       }

                                   }else {
                                       timerSendingCnt = 0;
                                   }


                                   //touch down
                                   if (Press){

                                       // A turn button held for four ticks, about 200 ms, becomes
                                       // a long press and posts its turn code once; isLongClick
                                       // stays set until the button is released.
                                       if (!isLongClick){
                                           PressCnt++;
                                           if (PressCnt>3){
                                               PressCnt = 0;
                                               isLongClick = true;
                                               if (turnLeft){
                                                   Message msgTmp = new Message();
                                                   msgTmp.what = MSG_TURN_LEFT;
                                                   mHandler.sendMessage(msgTmp);
                                               }else if (turnRight){
                                                   Message msgTmp = new Message();
                                                   msgTmp.what = MSG_TURN_RIGHT;
                                                   mHandler.sendMessage(msgTmp);
                                               }

                                           }

                                       }

                                   }else {
                                       PressCnt = 0;
                                   }

                                   // A held vertical controller repeats one height step per tick.
                                   if (vControlOriention != 1){
                                       Message msgTmp = new Message();
                                       if (vControlOriention == 0){
                                           msgTmp.what = MSG_MOVE_DOWM;
                                           mHandler.sendMessage(msgTmp);
                                       }else {
                                           msgTmp.what = MSG_MOVE_UP;
                                           mHandler.sendMessage(msgTmp);
                                       }

                                   }

                                   // The slide bar is checked separately, so it and the controller
                                   // can each post a height step in the same tick and their steps
                                   // add.
                                   if (verticalSeekBar.getProgress() <50){
                                       Message msgTmp = new Message();
                                       msgTmp.what = MSG_MOVE_DOWM;
                                       mHandler.sendMessage(msgTmp);
                                   }else if (verticalSeekBar.getProgress() >50){
                                       Message msgTmp = new Message();
                                       msgTmp.what = MSG_MOVE_UP;
                                       mHandler.sendMessage(msgTmp);
                                   }

                                   //舵机位置控制

                                   if(cameraLeftMove && !isLongClick) {
                                       // Same four-tick rule as the turn buttons; checks run left,
                                       // right, up, down, and once one sets isLongClick the later
                                       // checks reset their counters.
                                       leftLongClickCnt ++;
                                       if (leftLongClickCnt >3){
                                           isLongClick = true;
                                           leftLongClickCnt = 0;
                                       }
                                   }else {
                                       leftLongClickCnt = 0;
                                   }

                                   if(cameraRightMove && !isLongClick) {
                                       rightLongClickCnt++;
                                       if (rightLongClickCnt >3){
                                           isLongClick = true;
                                           rightLongClickCnt = 0;
                                       }
                                   }else {
                                       rightLongClickCnt = 0;
                                   }


                                   if (cameraUpMove && !isLongClick){
                                       upLongClickCnt++;
                                       if (upLongClickCnt >3){
                                           isLongClick = true;
                                           upLongClickCnt = 0;
                                       }
                                   }else {
                                       upLongClickCnt = 0;
                                   }

                                   if (cameraDownMove && !isLongClick){
                                       downLongClickCnt++;
                                       if (downLongClickCnt >3){
                                           isLongClick = true;
                                           downLongClickCnt = 0;
                                       }
                                   }else {
                                       downLongClickCnt = 0;
                                   }

                                   // Once any hold is long, MSG_CONTROL_CAMERA is posted every
                                   // tick; for a held turn button the handler finds no camera flag
                                   // and does nothing.
                                   if (isLongClick){

                                   Message msgTmp = new Message();
                                   msgTmp.what = MSG_CONTROL_CAMERA;
                                   mHandler.sendMessage(msgTmp);
                               }
                               }
                           }
                , 0, 50);  // 50ms
    }




    /**
     * Absolute difference of two floats, used by onFling for swipe distances.
     */
    private float absSeft(float  a, float b){

        if(a>b){
            return a-b;
        }else {
            return b-a;
        }
    }

}
