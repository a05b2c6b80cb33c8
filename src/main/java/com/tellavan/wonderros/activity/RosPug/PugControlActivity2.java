/*
 * Remote-control screen for a robot at a device IP: it shows the camera stream from port 8080 in a
 * WebView and sends JSON commands over a WebSocket on port 9090. Joystick directions are snapped
 * to 45° sectors and sent as x/y velocity. The two turn buttons add a yaw rate while keeping the
 * last x/y. Menu presses step roll and pitch within limits, and a vertical control held off-centre
 * makes a 50 ms timer step the height on every tick. controlAheadCmd stores the last x, y and
 * yaw_rate in fields so each input can resend the other inputs' values, and every pose message
 * carries curRoll, curPitch, curYaw and curHeight together. The timer runs from onCreate to
 * onDestroy but does nothing while paused, and the socket client is rebuilt on each onResume and
 * closed on each onPause.
 */
package com.tellavan.wonderros.activity.RosPug;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellavan.wonderros.R;
import com.tellavan.wonderros.activity.MainActivity;
import com.tellavan.wonderros.activity.SearchDeviceActivity;
import com.tellavan.wonderros.component.HandShakeL;
import com.tellavan.wonderros.component.RemoteControlView;
import com.tellavan.wonderros.component.VerticalController;
import com.tellavan.wonderros.connect.JWebSocketClient;
import com.tellavan.wonderros.dialog.ContactDialog;
import com.tellavan.wonderros.utils.DisplayUtils;
import com.tellavan.wonderros.utils.JSONutils;
import com.tellavan.wonderros.utils.WebSocketUtils;

import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Joystick, menu and vertical-controller callbacks all arrive here, since the activity registers
 * itself as the listener for each of them in onCreate.
 */
public class PugControlActivity2 extends Activity
        implements HandShakeL.DirectionListener, RemoteControlView.MenuListener,
        VerticalController.VerticalChangeListener {

    /**
     * Codes for messages sent to mHandler. MsgCallBack acts on four of them: hide title, half
     * second, move up and move down. Any other code reaches its default branch.
     */
    public static final int MSG_HIDE_VIDEO_TITLE = 1;
    public static final int MSG_HIDE_HANDSHAKE = 2;
    public static final int MSG_SEND_TASK = 3;
    public static final int MSG_HIDE_ATTITUDE = 4;
    public static final int MSG_HALF_SECOND = 5;
    public static final int MSG_DISTANCE_UPDATA = 6;
    public static final int MSG_PLAYTYPE_SUCCESS = 7;
    public static final int MSG_PLAYTYPE_FAIL = 8;
    public static final int MSG_CONTROL_MOVE = 9;
    public static final int MSG_MOVE_ARM = 10;
    public static final int MSG_RESET_ARM = 11;
    public static final int MSG_MOVE_UP = 12;
    public static final int MSG_MOVE_MID = 13;
    public static final int MSG_MOVE_DOWM = 14;
    /**
     * Built again in every onResume and closed in onPause. Each send checks that it is non-null
     * and open, so commands issued while it is disconnected are not sent.
     */
    JWebSocketClient client;
    private WebView mVideoView;
    private Button leftBtn;
    private Button rightBtn;
    private RemoteControlView remoteControlView;
    private Bitmap bmp;
    private FileOutputStream photofile;

    /**
     * sendOrientionCmd sets this back to 5 on every joystick event, so the speed gauge always
     * shows the top level.
     */
    private int curLevel = 5;//速度等级

    private Handler mHandler;

    private VerticalController verticalController;
    private ImageView controlImag;
    private RelativeLayout titleLayout, fullScreenLayout;
    private LinearLayout videoLayout;
    /**
     * Starts at -1. The first onDirection call claims it for the joystick, and after that only
     * joystick events are accepted.
     */
    private int touchViewId = -1;
    private ImageView levelSpeed;
    private WebView mFullScreenVideoView;


    private int curGetOriention = -1;
    private Vibrator mVibrator;           //震动
    private int prevLevel = 0;
    private TextView heightTv;
    /**
     * Last snapped direction that was sent. A repeat event in the same 45° sector sends nothing,
     * and a stop resets this to -1 so the next direction is always sent.
     */
    int prevDirection = -1;
    String url;
    private String _deviceIp = "";

    /**
     * Set in onPause and cleared in onResume. The timer thread keeps running but returns at once
     * from each tick while this is true.
     */
    private boolean stopFlag = false;
    /**
     * A single Timer thread. Its task is scheduled once in onCreate and cancelled only in
     * onDestroy.
     */
    Timer timerShow = new Timer();
    /**
     * Counts 50 ms ticks while the title bar is visible. Any touch on the video sets it back to 0.
     */
    private int cntTitle = 0;
    /**
     * Cycles through 0..6, moving up one step every half second.
     */
    private int Heartbeat = 0;
    private int timerCnt = 0;
    private int controlCnt = 0;
    private int moveIndex = 0;
    /**
     * Mirrors the vertical controller: 0 holds height down, 2 holds it up, and 1 is the middle
     * where the timer sends nothing. It starts at 1, so no height steps occur until the control is
     * moved.
     */
    private int vControlOriention = 1;
    /**
     * Roll and pitch limits are in degrees. controlAttitudeCmd turns them into radians before
     * sending.
     */
    static final double PITCH_MAX = 20;
    static final double PITCH_MIN = -20;
    static final double ROLL_MAX = 10;
    static final double ROLL_MIN = -10;
    private double curRoll = 0;
    private double curPitch = 0;
    private double curYaw = 0;
    /**
     * Kept between HEIGHT_MIN (-15) and HEIGHT_MAX (-10) and sent divided by 100, so the default
     * -13 goes out as -0.13. Moving "up" makes this value more negative.
     */
    private double curHeight = -13;
    /**
     * Last height that was sent. Setting it to 0 makes the next height change always differ from
     * it, so that change is sent.
     */
    private double prevHeight = 0;
    /**
     * Roll and pitch change by 1 degree per menu press. Starting from 0, the values stay whole
     * numbers and land exactly on the ±10 and ±20 limits.
     */
    double step = 1;
    static final double HEIGHT_MAX = -10;
    static final double HEIGHT_MIN = -15;
    /**
     * Height step per timer tick. Holding up from -13 reaches -15 after 10 ticks, which is about
     * half a second.
     */
    double heightStep = 0.2;
    /**
     * Last velocity values passed to controlAheadCmd. The turn buttons resend x and y, and the
     * joystick resends yaw_rate, so one input does not cancel another.
     */
    double x = 0;
    double y = 0;
    double yaw_rate = 0;

    /**
     * Shared by both turn buttons. It becomes true only once a non-zero turn has been sent, so
     * releasing a button sends a stop only when there is a turn to stop.
     */
    boolean turnCmdSendFlag = false;
    /**
     * Volatile because the UI thread writes these flags on touch and the AsyncTask worker thread
     * reads them.
     */
    private volatile boolean turningLeft = false;
    private volatile boolean turningRight = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rospug_control);
        // Created on the main thread, so messages posted by the timer thread are handled on the UI
        // thread, where views may be changed.
        mHandler = new Handler(new MsgCallBack());
        _deviceIp = this.getIntent().getStringExtra("deviceip");
        mVideoView = (WebView) findViewById(R.id.video);
        // WebView initial scale is given in percent. scale1 fits a 360-pixel-high frame and scale2
        // fits a 1120-pixel-wide one (4480/4), and the smaller value fits the whole frame on
        // screen. For example, a 1080×2340 screen gives 300 and 208.9, so the scale is 208 after
        // the int cast.
        double scale1 = MainActivity.screenHigh * 100.0 / 360.0;
        double scale2 = MainActivity.screenWidth * 4 * 100.0 / 4480.0;
        mVideoView.setInitialScale((int) Math.min(scale1, scale2));
        heightTv = (TextView) findViewById(R.id.height_value_text);
        updateHeightLevel();

        levelSpeed = (ImageView) findViewById(R.id.level_speed);
        titleLayout = (RelativeLayout) findViewById(R.id.titleView);
        videoLayout = (LinearLayout) findViewById(R.id.video_layout);
        controlImag = (ImageView) findViewById(R.id.iv_remote);
        HandShakeL handShake = (HandShakeL) findViewById(R.id.hand_shake);
        handShake.setDirectionListener(this);
        remoteControlView = (RemoteControlView) findViewById(R.id.rcv_remote);
        remoteControlView.setListener(this);

        fullScreenLayout = (RelativeLayout) findViewById(R.id.fullscreen_layout);
        mFullScreenVideoView = (WebView) findViewById(R.id.fullscreen_video);
        // The full-screen view uses a 640-pixel-wide basis and takes the larger value, so the
        // frame fills the screen and the other axis is cropped. For example, 1080×2340 gives 300
        // and 365.6, so the scale is 365.
        double fullScale1 = MainActivity.screenHigh * 100.0 / 360.0;
        double fullScale2 = MainActivity.screenWidth * 100.0 / 640.0;
        mFullScreenVideoView.setInitialScale((int) Math.max(fullScale1, fullScale2));
        WebSettings fullSettings = mFullScreenVideoView.getSettings();
        fullSettings.setUseWideViewPort(true);
        fullSettings.setLoadWithOverviewMode(true);

        verticalController = (VerticalController) findViewById(R.id.vertical_controller);
        verticalController.setVerticalChangeListener(this);

        leftBtn = (Button) findViewById(R.id.ibtn_left1);
        rightBtn = (Button) findViewById(R.id.ibtn_right1);

        mVibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);


        // Press: after 10 ms on a worker thread, if the button is still held, a +0.5 yaw rate is
        // sent with the current x and y. Release: a 0 yaw rate is sent if a turn went out.
        // Returning false lets the Button handle the event too.
        leftBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    turningLeft = true;
                    // Cleared on each new press, so a release that comes before the worker runs
                    // finds nothing to stop.
                    turnCmdSendFlag = false;
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                // A tap shorter than 10 ms has already cleared turningLeft by the
                                // time this check runs, so no turn is sent.
                                Thread.sleep(10);
                                if (turningLeft) {
                                    turnCmdSendFlag = true;
                                    controlAheadCmd(x, y, 0.5);
                                    // Released meanwhile, maybe before the flag was set: stop here.
                                    if (!turningLeft) {
                                        controlAheadCmd(x, y, 0);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    }.execute();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    turningLeft = false;
                    Log.i("tellavan5", "left");
                    // If the worker has not sent yet, it will see turningLeft false and skip the
                    // turn, so no stop is needed here.
                    if (turnCmdSendFlag) {
                        controlAheadCmd(x, y, 0);
                    }
                    turnCmdSendFlag = false;
                }
                return false;
            }
        });

        // Same press and release logic as the left button, with a yaw rate of -0.5.
        rightBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    turningRight = true;
                    turnCmdSendFlag = false;
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                Thread.sleep(10);
                                if (turningRight) {
                                    turnCmdSendFlag = true;
                                    controlAheadCmd(x, y, -0.5);
                                    // The same recheck as the left button, covering a release that
                                    // comes while the turn command is being sent.
                                    if (!turningRight) {
                                        controlAheadCmd(x, y, 0);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    }.execute();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    turningRight = false;
                    Log.i("tellavan5", "right");
                    if (turnCmdSendFlag) {
                        controlAheadCmd(x, y, 0);
                    }
                    turnCmdSendFlag = false;
                }
                return false;
            }
        });

        // Called after every view and mHandler exist, because the timer task reads titleLayout and
        // posts to mHandler from its first tick.
        setVideoViewTouch();
        SetTimerTaskShowHide();

    }


    //设置视频区域的触摸事件
    public void setVideoViewTouch() {
        // Any touch on the video shows the title bar and restarts its hide countdown. Returning
        // true consumes the event, so the WebView does not pan or zoom under the finger.
        videoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                titleLayout.setVisibility(View.VISIBLE);
                cntTitle = 0;
                return true;
            }
        });
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                titleLayout.setVisibility(View.VISIBLE);
                cntTitle = 0;
                return true;
            }
        });

    }

    @Override
    protected void onResume() {
        // Stream URL is rebuilt on every resume, and the full-screen and back buttons reuse it.
        url = "http://";
        url += _deviceIp;
        url += ":8080/stream?topic=/csi_camera/image_rect_color";
        mVideoView.loadUrl(url);
        // 0 is a fully transparent colour, so the layout behind the WebView shows until frames
        // arrive.
        mVideoView.setBackgroundColor(0);

        stopFlag = false;

        // A fresh client for each resume. The one from the last session was disconnected in
        // onPause.
        URI uri = URI.create("ws://" + _deviceIp + ":9090");
        client = new JWebSocketClient(uri) {
            @Override
            public void onMessage(String message) {
                Log.e("JWebSClientService", message);
            }
        };

        // connectBlocking waits for the handshake, so it runs off the UI thread. Once the socket
        // is open, it calls the same go_home service that the centre button uses.
        new Thread("sendThread"){
            @Override
            public void run() {
                try {
                    client.connectBlocking();
                    if (client != null && client.isOpen()){
                        client.send(JSONutils.send("call_service", "app_control/go_home"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The stop must go out before the disconnect: once the socket is closed, the isOpen check
        // would drop it and the robot would keep its last velocity.
        controlAheadCmd(0, 0, 0);
        WebSocketUtils.disconnectAllSocket(client);
        // Pauses the timer work without cancelling the Timer, so onResume can clear the flag and
        // ticks take effect again.
        stopFlag = true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Loads an empty page so the stream stops loading, then destroys each WebView and clears
        // its field.
        mVideoView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        mVideoView.clearCache(true);
        mVideoView.destroy();
        mVideoView = null;
        mFullScreenVideoView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        mFullScreenVideoView.clearCache(true);
        mFullScreenVideoView.destroy();
        mFullScreenVideoView = null;
        // Stops further ticks first, then removes messages already queued, so no queued tick runs
        // against the destroyed views.
        timerShow.cancel();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void playVibrator() {
        if (mVibrator != null) {
            // A 30 ms pulse, used as feedback when a roll, pitch or height limit blocks a change.
            mVibrator.vibrate(30);
        }
    }

    /**
     * Every 50 ms on the Timer thread, each tick does four things. It counts down the title bar,
     * posts MSG_SEND_TASK, posts MSG_HALF_SECOND every 10th tick (500 ms), and posts a height step
     * while the vertical control is held off-centre.
     */
    private void SetTimerTaskShowHide() {
        timerShow.schedule(new TimerTask() {
            @Override
            public void run() {
                if (stopFlag) return;

                if (titleLayout.getVisibility() == View.VISIBLE) {
                    cntTitle++;
                    // 500 ticks of 50 ms, so the title bar hides after about 25 s
                    // without a touch on the video.
                    if (cntTitle > 500) {
                        Message msg = new Message();
                        msg.what = MSG_HIDE_VIDEO_TITLE;
                        mHandler.sendMessage(msg);
                        cntTitle = 0;
                    }
                } else {
                    cntTitle = 0;
                }
                Message sendTaskMsg = new Message();
                sendTaskMsg.what = MSG_SEND_TASK;

                mHandler.sendMessage(sendTaskMsg);
                timerCnt++;
                // 10 ticks of 50 ms give the half-second period.
                if (timerCnt >= 10) {
                    timerCnt = 0;
                    Message halfSecondMsg = new Message();
                    halfSecondMsg.what = MSG_HALF_SECOND;
                    mHandler.sendMessage(halfSecondMsg);
                }


                // Repeats the step on every tick while the control is held. At 0.2 per tick, that
                // is 4 height units per second until the limit stops it.
                if (vControlOriention != 1) {
                    Message msgControl = new Message();
                    if (vControlOriention == 0) {
                        msgControl.what = MSG_MOVE_DOWM;
                        mHandler.sendMessage(msgControl);
                    } else {
                        msgControl.what = MSG_MOVE_UP;
                        mHandler.sendMessage(msgControl);
                    }
                }

            }
        }, 0, 50);//每50ms执行一次，延迟0秒开始
    }

    /**
     * Runs on the main thread because mHandler was created there. Only this callback changes views
     * or height for timer messages.
     */
    class MsgCallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_VIDEO_TITLE:
                    titleLayout.setVisibility(View.GONE);
                    break;
                case MSG_HALF_SECOND:
                    Heartbeat++;
                    // Wraps after 6, so the value stays in 0..6.
                    if (Heartbeat > 6) Heartbeat = 0;
                    break;
                case MSG_MOVE_UP:
                    Log.d("tellavan2", "MSG_MOVE_UP");
                    controlHeight(true);
                    break;
                case MSG_MOVE_DOWM:
                    Log.d("tellavan2", "MSG_MOVE_DOWM");
                    controlHeight(false);
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Chooses the action by the clicked view's id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button://返回按钮
                // Stops motion before finish, because onPause runs after it and the robot should
                // not keep moving in between.
                controlAheadCmd(0, 0, 0);
                finish();
                break;
            case R.id.video_take_photo:
                // DisplayUtils.getBitmap reports success as a boolean, and the toast adds the save
                // path only when it succeeded.
                if (DisplayUtils.getBitmap(mVideoView))
                    Toast.makeText(getBaseContext(), getString(R.string.video_take_photo_text)
                            + SearchDeviceActivity.photofile_path, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getBaseContext(), R.string.save_photo_fail, Toast.LENGTH_LONG).show();
                break;
            case R.id.fullscreen://全屏
                // Hides the normal video, loads the same URL in the full-screen view and pauses
                // the small one, so only one view shows the stream.
                videoLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.GONE);
                fullScreenLayout.setVisibility(View.VISIBLE);
                mFullScreenVideoView.loadUrl(url);
                // Only the hidden view is paused; WebView.pauseTimers would pause every WebView.
                mFullScreenVideoView.onResume();
                mVideoView.onPause();
                break;
            case R.id.fullscreen_back_button:
                // The reverse of the full-screen switch. The small view reloads the URL because it
                // was paused while hidden.
                mFullScreenVideoView.onPause();
                mVideoView.loadUrl(url);
                mVideoView.onResume();
                videoLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
                fullScreenLayout.setVisibility(View.GONE);
                break;
            case R.id.ibtn_middle1:
                // Sets the pose back to its defaults. prevHeight 0 makes the next height step
                // send, and the label goes back to 80. The go_home service is asked to move the
                // robot itself.
                curRoll = 0;
                curPitch = 0;
                curHeight = -13;
                prevHeight = 0;
                updateHeightLevel();
                if( client != null && client.isOpen()){
                    client.send(JSONutils.send("call_service", "app_control/go_home"));
                }

                break;
            case R.id.hide_view:
                titleLayout.setVisibility(View.GONE);
                break;
            case R.id.contact_button:
                ContactDialog.createDialog(getFragmentManager());
                break;
        }
    }

    /**
     * For types 1..4, one step of roll or pitch is taken if it stays within limits, and the whole
     * pose is then sent. At a limit the phone vibrates and nothing is sent. Type 5 and a deselect
     * only reset the picture. For example, roll 9 goes to 10 and is sent, and the next press at 10
     * vibrates.
     */
    @Override
    public void onMenuClicked(int type, boolean isSelected) {
        Message msg = new Message();
        if (isSelected) {
            Log.w("tellavan", "type: =" + type + "     isSelected  : = " + isSelected);
            // Keeps the last selected menu type.
            moveIndex = type;
            switch (type) {
                case 1:
                    controlImag.setImageDrawable(getResources().getDrawable(R.drawable.remote_3));
                    if (curRoll < ROLL_MAX) {
                        curRoll += step;
                        controlAttitudeCmd(curRoll, curPitch, curYaw, curHeight);
                    } else {
                        playVibrator();
                    }
                    break;
                case 2:
                    controlImag.setImageDrawable(getResources().getDrawable(R.drawable.remote_1));
                    if (curPitch < PITCH_MAX) {
                        curPitch += step;
                        controlAttitudeCmd(curRoll, curPitch, curYaw, curHeight);
                    } else {
                        playVibrator();
                    }
                    break;
                case 3:
                    controlImag.setImageDrawable(getResources().getDrawable(R.drawable.remote_4));

                    if (curRoll > ROLL_MIN) {
                        curRoll -= step;
                        controlAttitudeCmd(curRoll, curPitch, curYaw, curHeight);
                    } else {
                        playVibrator();
                    }
                    break;
                case 4:
                    controlImag.setImageDrawable(getResources().getDrawable(R.drawable.remote_2));
                    if (curPitch > PITCH_MIN) {
                        curPitch -= step;
                        controlAttitudeCmd(curRoll, curPitch, curYaw, curHeight);
                    } else {
                        playVibrator();
                    }
                    break;
                case 5:
                    controlImag.setImageDrawable(getResources().getDrawable(R.drawable.remote_0));
                    break;
            }
        } else {
            controlImag.setImageDrawable(getResources().getDrawable(R.drawable.remote_0));
        }
    }

    /**
     * Synchronized, so concurrent joystick callbacks cannot interleave their changes to
     * touchViewId or the direction state.
     */
    @Override
    public synchronized void onDirection(int direction, int level) {
        if (touchViewId == R.id.hand_shake || touchViewId <= 0) {
            touchViewId = R.id.hand_shake;
            sendOrientionCmd(direction, level, true);
        }
    }

    /**
     * Directions -1 and -2 mean stop. Any other value is snapped to a 45° sector and sent only
     * when the sector changes. The level argument is not used for the speed, which is fixed at 5.
     */
    private void sendOrientionCmd(int direction, int level, boolean isController) {
        curLevel = 5;
        setSpeedLevelShow(curLevel);
        curGetOriention = direction;
        if (curGetOriention == -2
                || curGetOriention == -1) {
            Log.e("tellavan2", "停止");
            prevDirection = -1;
            // The stop keeps the current yaw_rate, so a turn button still held down keeps turning.
            controlAheadCmd(0, 0, yaw_rate);
        } else {
            curGetOriention = getFixDirection(curGetOriention);//把角度归到最近的45度方向
            Log.e("tellavan2", "修复后的direction:" + String.valueOf(curGetOriention));
            if (prevDirection != curGetOriention) {
                // Directions map to these commands: 90 gives x 13.0 and y ≈ 0; 0 gives x 0 and y
                // -8; 180 gives x 0 and y 8; 270 gives x -13 and y 0. controlAheadCmd sends them
                // divided by 100, for example 0.13 and -0.08.
                controlAheadCmd(getAheadValue(curGetOriention, curLevel), getAheadYValue(curGetOriention, curLevel), yaw_rate);
                prevDirection = curGetOriention;
            }
        }
    }

    /**
     * Only levels 0..5 have images. Any other value leaves the current image in place.
     */
    private void setSpeedLevelShow(int level) {
        switch (level) {
            case 0:
                levelSpeed.setImageResource(R.drawable.shake_scale_0);
                break;
            case 1:
                levelSpeed.setImageResource(R.drawable.shake_scale_1);
                break;
            case 2:
                levelSpeed.setImageResource(R.drawable.shake_scale_2);
                break;
            case 3:
                levelSpeed.setImageResource(R.drawable.shake_scale_3);
                break;
            case 4:
                levelSpeed.setImageResource(R.drawable.shake_scale_4);
                break;
            case 5:
                levelSpeed.setImageResource(R.drawable.shake_scale_5);
                break;

        }

    }

    /**
     * Each sector is 45° wide and centred on a multiple of 45. For example, 300 → 315, 23 → 45, 22
     * → 0 and 350 → 0. Negative input and input of 360 or more also give 0. The .5 bounds mean an
     * int input can never sit on a boundary.
     */
    private int getFixDirection(int startDirection) {
        int direction = 0;
        if (startDirection < 337.5 && startDirection >= 292.5) {
            direction = 315;
        } else if (startDirection < 292.5 && startDirection >= 247.5) {
            direction = 270;
        } else if (startDirection < 247.5 && startDirection >= 202.5) {
            direction = 225;
        } else if (startDirection < 202.5 && startDirection >= 157.5) {
            direction = 180;
        } else if (startDirection < 157.5 && startDirection >= 112.5) {
            direction = 135;
        } else if (startDirection < 112.5 && startDirection >= 67.5) {
            direction = 90;
        } else if (startDirection < 67.5 && startDirection >= 22.5) {
            direction = 45;
        } else if (startDirection < 22.5 || startDirection >= 337.5) {
            direction = 0;
        }
        return direction;
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, and HALF_UP rounds ties away from zero.
     * For example, 0.125 is exact in binary and becomes 0.13.
     */
    private double keep2DoubleValue(double d) {
        BigDecimal b = new BigDecimal(d);
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private double keep3DoubleValue(double d) {
        BigDecimal b = new BigDecimal(d);
        return b.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private double keep1DoubleValue(double d) {
        BigDecimal b = new BigDecimal(d);
        return b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    //通过角度，获取前进方向的数值
    private double getAheadValue(int direction, int level) {
        // The result is 13 times the sine of the angle's offset from the 0–180 axis. It is
        // positive from 0 to 180 and negative above 180. For example, 45 gives 9.19 and 225 gives
        // -9.19. The level argument does not affect the result.
        double aheadValue = 0;
        int maxNeck = 13;
        if (direction >= 0 && direction <= 90) {
            aheadValue = Math.sin(getRadians(direction));
            aheadValue = aheadValue * maxNeck;
        } else if (direction > 90 && direction <= 180) {
            aheadValue = Math.sin(getRadians(180 - direction));
            aheadValue = aheadValue * maxNeck;
        } else if (direction > 180 && direction <= 270) {
            aheadValue = Math.cos(getRadians(270 - direction));
            aheadValue = -aheadValue * maxNeck;
        } else if (direction > 270 && direction <= 360) {
            aheadValue = Math.sin(getRadians(360 - direction));
            aheadValue = -aheadValue * maxNeck;
        }

        BigDecimal b = new BigDecimal(aheadValue);
        aheadValue = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        return aheadValue;
    }

    //通过角度，获取y方向的数值
    private double getAheadYValue(int direction, int level) {
        // The magnitude is 8 and follows the cosine of the angle's offset from the 90–270 axis. It
        // is negative in 0..90 and 270..360 and positive in 90..270. For example, 45 gives -5.66
        // and 135 gives 5.66.
        double aheadValue = 0;
        int maxNeck = 8;
        if (direction >= 0 && direction <= 90) {
            aheadValue = Math.cos(getRadians(direction));
            aheadValue = -aheadValue * maxNeck;
        } else if (direction > 90 && direction <= 180) {
            aheadValue = Math.cos(getRadians(180 - direction));
            aheadValue = aheadValue * maxNeck;
        } else if (direction > 180 && direction <= 270) {
            aheadValue = Math.sin(getRadians(270 - direction));
            aheadValue = aheadValue * maxNeck;
        } else if (direction > 270 && direction <= 360) {
            aheadValue = Math.cos(getRadians(360 - direction));
            aheadValue = -aheadValue * maxNeck;
        }

        BigDecimal b = new BigDecimal(aheadValue);
        aheadValue = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        return aheadValue;
    }

    //通过角度，获取转向方向的数值
    private double getYawValue(int direction, int level) {
        double yawValue = 0;
        int maxNeck = 6 * level;
        if (direction >= 0 && direction <= 90) {
            yawValue = Math.cos(getRadians(direction));
            yawValue = -maxNeck * yawValue;
        } else if (direction > 90 && direction <= 180) {
            yawValue = Math.cos(getRadians(180 - direction));
            yawValue = maxNeck * yawValue;
        } else if (direction > 180 && direction <= 270) {
            yawValue = Math.sin(getRadians(270 - direction));
            yawValue = maxNeck * yawValue;
        } else if (direction > 270 && direction <= 360) {
            yawValue = Math.cos(getRadians(360 - direction));
            yawValue = -maxNeck * yawValue;
        }

        yawValue = yawValue / 57.3;
        BigDecimal b = new BigDecimal(yawValue);
        yawValue = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        return yawValue;
    }

    /**
     * The fields are stored first and the message is sent after, so other inputs can resend these
     * values. x goes out /100 at 2 decimals and y /100 at 3 decimals, while yaw_rate is sent as
     * given. For example, x 9.19 → 0.09 and y -5.66 → -0.057. JSON errors are swallowed, and
     * nothing is sent when the client is not open.
     */
    private void controlAheadCmd(double x, double y, double yaw_rate) {
        this.x = x;
        this.y = y;
        this.yaw_rate = yaw_rate;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("op", "publish");
            jsonObject.put("topic", "/app_control/velocity_move");

            JSONObject subJsonObj = new JSONObject();
            subJsonObj.put("x", keep2DoubleValue(x / 100));
            subJsonObj.put("y", keep3DoubleValue(y / 100));
            subJsonObj.put("yaw_rate", yaw_rate);
            subJsonObj.put("stop", true);
            jsonObject.put("msg", subJsonObj);
            Log.i("tellavan2", jsonObject.toString());
            if (client != null && client.isOpen()) {
                client.send(jsonObject.toString());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Degrees become radians through the division by 57.3. Roll and pitch keep 3 decimals and yaw
     * keeps 2, so roll 1 gives 0.017 and pitch 20 gives 0.349. Height goes out /100 (-13 → -0.13),
     * with fixed shift and stance values.
     */
    private void controlAttitudeCmd(double roll, double pitch, double yaw, double height) {
        double rollRad = keep3DoubleValue(getDoubleRadians(roll));
        double pitchRad = keep3DoubleValue(getDoubleRadians(pitch));
        double yawRad = keep2DoubleValue(getDoubleRadians(yaw));
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("op", "publish");
            jsonObject.put("topic", "/app_control/pose");

            JSONObject subJsonObj = new JSONObject();
            subJsonObj.put("roll", rollRad);
            subJsonObj.put("pitch", pitchRad);
            subJsonObj.put("yaw", yawRad);
            subJsonObj.put("height", keep3DoubleValue(height / 100));
            subJsonObj.put("x_shift", keep3DoubleValue(0.004));
            subJsonObj.put("stance_x", keep2DoubleValue(0.01));
            subJsonObj.put("stance_y", 0);
            subJsonObj.put("run_time", 0);
            jsonObject.put("msg", subJsonObj);

            Log.i("tellavan2", jsonObject.toString());
            if (client != null && client.isOpen()) {
                client.send(jsonObject.toString());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Moves the height one step toward the selected limit. At the limit, the value is held exactly
     * at the limit, the phone vibrates and nothing is sent. For example, up from -13 gives -13.2,
     * and after 10 steps it gives -15.0, where the next up is refused.
     */
    private void controlHeight(boolean isUp) {
        boolean send = true;
        if (isUp) {
            if (curHeight > HEIGHT_MIN) {
                curHeight -= heightStep;
            } else {
                curHeight = HEIGHT_MIN;
                playVibrator();
                send = false;
            }

        } else {
            if (curHeight < HEIGHT_MAX) {
                curHeight += heightStep;
            } else {
                curHeight = HEIGHT_MAX;
                playVibrator();
                send = false;
            }
        }
        // Rounding after each step stops the repeated 0.2 additions from drifting off the 0.2
        // grid, so the limits are met exactly.
        curHeight = keep3DoubleValue(curHeight);
        updateHeightLevel();
        if (send) {
            // Sends only when the 3-decimal value differs from the last one sent. For example,
            // -0.132 against -0.13 is sent. After a reset, prevHeight 0 always differs.
            if (keep3DoubleValue(curHeight / 100) != keep3DoubleValue(prevHeight / 100)) {
                controlAttitudeCmd(curRoll, curPitch, curYaw, curHeight);
                prevHeight = curHeight;
            }
        }
    }

    private void updateHeightLevel() {
        // Maps -10…-15 (×-10 gives 100…150) onto 50…100. For example, -10 shows 50, -13 shows 80
        // and -15 shows 100, so "up" raises the number.
        heightTv.setText(String.valueOf(map(curHeight * (-10), 100, 150, 50, 100)));
    }

    @Override
    public void onVerticalChange(int value) {
        // Stores the state for the timer's repeats, and posts one message now so the first step
        // does not wait for a tick. Middle posts MSG_MOVE_MID, which the handler ignores. Any
        // other value posts code 0, which goes to the default branch.
        vControlOriention = value;
        Message msg = new Message();
        switch (value) {
            case 0:
                msg.what = MSG_MOVE_DOWM;
                Log.d("tellavan", "low");
                break;
            case 1:
                msg.what = MSG_MOVE_MID;
                Log.d("tellavan", "mid");

                break;
            case 2:
                msg.what = MSG_MOVE_UP;
                Log.d("tellavan", "high");

                break;
            default:
                break;
        }

        mHandler.sendMessage(msg);
    }

    private double getRadians(int degrees) {
        // 57.3 approximates the number of degrees in one radian (180/π ≈ 57.296).
        return degrees / 57.3;
    }

    private double getDoubleRadians(double degrees) {
        return degrees / 57.3;
    }

    /**
     * Linear rescale. The result is truncated toward zero by the int cast, not rounded.
     */
    private int map(double org, double orgMin, double orgMax, double newMin, double newMax) {
        double orgRange = orgMax - orgMin;
        double newRange = newMax - newMin;
        // The result is not clamped, so input outside orgMin..orgMax maps outside newMin..newMax.
        // If orgMin equals orgMax, the double division gives Infinity or NaN, which the int cast
        // turns into an extreme value or 0.
        double newNum = (org - orgMin) * newRange / orgRange + newMin;

        return (int) newNum;
    }
}
