/*
 * Shows the robot's camera stream in a WebView, using the device address passed in the intent, and
 * lets the user switch line tracking on or off and pick red or black. The choice is kept in
 * Instruction_number and shown through three colour panels. A Timer task fires every 50 ms on its
 * own thread and posts messages to a Handler on the main thread. That Handler hides the title bar
 * after about 25 s without a touch and advances a heartbeat counter. onPause sets stopFlag so
 * ticks are skipped, and onResume clears it and reloads the stream.
 */
package com.tellavan.wonderros.activity.AiNex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tellavan.wonderros.R;
import com.tellavan.wonderros.activity.MainActivity;
import com.tellavan.wonderros.activity.SearchDeviceActivity;
import com.tellavan.wonderros.utils.DisplayUtils;
import com.suke.widget.SwitchButton;

import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * AiNex上下台阶
 */
public class AiNexDownUpStepsActivity extends Activity implements View.OnClickListener {

    /**
     * Codes in msg.what that MsgCallBack switches on; the Timer task posts 1, 3 and 5, and the
     * switch listener posts 7.
     */
    public static final int MSG_HIDE_VIDEO_TITLE = 1;
    public static final int MSG_HIDE_HANDSHAKE = 2;
    public static final int MSG_SEND_TASK = 3;
    public static final int MSG_HIDE_ATTITUDE = 4;
    public static final int MSG_HALF_SECOND = 5;
    public static final int MSG_DISTANCE_UPDATA = 6;
    public static final int MSG_PLAYTYPE_SUCCESS = 7;
    public static final int MSG_PLAYTYPE_FAIL = 8;

    /**
     * Read from the "deviceip" extra in onCreate, which always runs before the first onResume,
     * where it is concatenated into the stream URL.
     */
    private String _deviceIp = "";
    private Handler mHandler;
    private WebView mVideoView;
    /**
     * Heartbeat counts MSG_HALF_SECOND messages and wraps after 6; timerCnt counts 50 ms ticks up
     * to 6 so that MSG_HALF_SECOND is posted every 300 ms.
     */
    private int Heartbeat = 0;
    private int timerCnt = 0;

    private SwitchButton switchButton;
    /**
     * Mirrors the switch; bt_red and bt_black change the colour only while it is true.
     */
    private boolean BooleanSwitchButton = false;
    /**
     * Tracking state: 0 before the switch is first used, 4 after switching on, 5 after switching
     * off, 1 for red and 2 for black. The colour buttons reject 0 and 5, and MsgCallBack picks the
     * visible panel from this value.
     */
    private int Instruction_number = 0;

    /**
     * selectMode is copied into selectModeBck on MSG_PLAYTYPE_SUCCESS and copied back on
     * MSG_PLAYTYPE_FAIL, so a failure returns to the last confirmed mode.
     */
    private int selectMode = 0;
    private int selectModeBck = 0;
    private RelativeLayout titleLayout;

    private LinearLayout videoLayout;
    private LinearLayout ll_color;
    private LinearLayout ll_color_red;
    private LinearLayout ll_color_black;

    /**
     * Flipped once per MSG_SEND_TASK, that is once per 50 ms tick.
     */
    private boolean m_TaskFlag;
    /**
     * Counts ticks while the title bar is visible; any touch on the video resets it to 0.
     */
    private int cntTitle = 0;
    Timer timerShow = new Timer();
    /**
     * Set in onPause and cleared in onResume; the Timer keeps firing, but each tick returns at
     * once while this is true.
     */
    private boolean stopFlag = false;


    private String url;
    private Bitmap bmp;
    private FileOutputStream photofile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ainex_up_down_steps);
        Log.e("VideoActivity", "onCreate");

        // Handler(Callback) binds to the looper of the thread running onCreate, the main thread,
        // so messages posted from the Timer thread are handled where views may be changed.
        mHandler = new Handler(new MsgCallBack());

        titleLayout = findViewById(R.id.titleView);
        mVideoView = findViewById(R.id.video);
        // setInitialScale takes a percentage, and the smaller of the two ratios is used. For
        // example, a 1920x1080 screen gives 100*1080/480 = 225 and 100*3*1920/2688 ≈ 214.3, so the
        // scale becomes 214.
        double heightRatio = 100.0 * MainActivity.screenHigh / 480;
        double widthRatio = 100.0 * 3 * MainActivity.screenWidth / 2688;
        double ratio = Math.min(heightRatio, widthRatio);
        mVideoView.setInitialScale((int) ratio);
        videoLayout = findViewById(R.id.video_layout);
        ll_color = findViewById(R.id.ll_color);
        ll_color_red = findViewById(R.id.ll_color_red);
        ll_color_black = findViewById(R.id.ll_color_black);

        //开关
        switchButton = (SwitchButton) findViewById(R.id.switch_button);

        // Switching on sets state 4 and posts MSG_PLAYTYPE_SUCCESS, whose case 4 shows the same
        // neutral panel this listener already shows. Switching off sets state 5, so the colour
        // buttons refuse presses until the switch is on again.
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                BooleanSwitchButton = isChecked;
                if (BooleanSwitchButton) {
                    Instruction_number = 4;
                    Message msg = new Message();
                    msg.what = MSG_PLAYTYPE_SUCCESS;
                    mHandler.sendMessage(msg);
                    Toast.makeText(getBaseContext(), R.string.start_tracking, Toast.LENGTH_SHORT).show();
                    ll_color.setVisibility(View.VISIBLE);
                    ll_color_red.setVisibility(View.GONE);
                    ll_color_black.setVisibility(View.GONE);
                } else {
                    Instruction_number = 5;
                    Toast.makeText(getBaseContext(), R.string.stop_tracking, Toast.LENGTH_SHORT).show();
                    ll_color.setVisibility(View.VISIBLE);
                    ll_color_red.setVisibility(View.GONE);
                    ll_color_black.setVisibility(View.GONE);
                }
            }
        });

        Intent it = getIntent();
        _deviceIp = it.getStringExtra("deviceip");
        // Both the touch listeners and the timer read titleLayout, so they are installed only
        // after the views are found.
        setVideoViewTouch();

        SetTimerTaskShowHide();
    }


    @Override
    protected void onPause() {
        stopFlag = true;
        super.onPause();
    }

    //不可见
    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {

        // Loading empty HTML replaces the stream page before the cache is cleared and the view
        // destroyed. mVideoView is null afterwards, so nothing may use it after onDestroy.
        mVideoView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        mVideoView.clearCache(true);
        mVideoView.destroy();
        mVideoView = null;
        // Cancelling the Timer stops new ticks, and removing all callbacks and messages drops
        // those already queued for MsgCallBack.
        timerShow.cancel();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Touching either the video or its container shows the title bar and restarts the hide
     * countdown. Returning true consumes the event, so the WebView's own touch handling does not
     * run.
     */
    public void setVideoViewTouch() {

        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                titleLayout.setVisibility(View.VISIBLE);
                cntTitle = 0;
                return true;
            }

        });

        videoLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Log.d("niubility", "点点点");
                titleLayout.setVisibility(View.VISIBLE);
                cntTitle = 0;
                return true;
            }
        });
    }


    @Override
    protected void onResume() {
        Log.e("VideoActivity", "onResume");
        // Rebuilt and reloaded on every resume, so the stream restarts after each pause.
        url = "http://";
        url += _deviceIp;
        url += ":8080/?action=stream";
        mVideoView.loadUrl(url);
        super.onResume();
        stopFlag = false;
    }


    @Override
    public void onBackPressed() {
        finish();
    }


    class MsgCallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND_TASK: {
                    m_TaskFlag = !m_TaskFlag;
                }
                break;
                case MSG_HIDE_VIDEO_TITLE: {
                    titleLayout.setVisibility(View.GONE);
                }
                break;
                case MSG_HALF_SECOND: {
                    // Heartbeat counts 1 to 7 and resets to 0 when it passes 6, so one cycle takes
                    // seven messages, about 7 × 300 ms = 2.1 s.
                    Heartbeat++;
                    if (Heartbeat > 6) {
                        Heartbeat = 0;
                    }
                }
                break;

                case MSG_PLAYTYPE_SUCCESS:
                    // Record the current mode as confirmed before updating the panels.
                    selectModeBck = selectMode;
                    // At most one of the three panels is visible. States 0, 4 and 5 show the
                    // neutral ll_color, 1 shows red, 2 shows black, and 3 hides all three.
                    switch (Instruction_number) {
                        case 0:
                            Toast.makeText(getBaseContext(), R.string.play_success, Toast.LENGTH_SHORT).show();
                            ll_color.setVisibility(View.VISIBLE);
                            ll_color_red.setVisibility(View.GONE);
                            ll_color_black.setVisibility(View.GONE);
                            break;
                        case 1:
                            Toast.makeText(getBaseContext(), R.string.start_tracking_colors, Toast.LENGTH_SHORT).show();
                            ll_color.setVisibility(View.GONE);
                            ll_color_red.setVisibility(View.VISIBLE);
                            ll_color_black.setVisibility(View.GONE);
                            break;

                        case 2:
                            Toast.makeText(getBaseContext(), R.string.start_tracking_colors, Toast.LENGTH_SHORT).show();
                            ll_color.setVisibility(View.GONE);
                            ll_color_red.setVisibility(View.GONE);
                            ll_color_black.setVisibility(View.VISIBLE);
                            break;

                        case 3:
                            Toast.makeText(getBaseContext(), R.string.start_tracking_colors, Toast.LENGTH_SHORT).show();
                            ll_color.setVisibility(View.GONE);
                            ll_color_red.setVisibility(View.GONE);
                            ll_color_black.setVisibility(View.GONE);
                            break;

                        case 4:
                        case 5:
                            ll_color.setVisibility(View.VISIBLE);
                            ll_color_red.setVisibility(View.GONE);
                            ll_color_black.setVisibility(View.GONE);
                            break;

                        default:
                            break;
                    }
                    break;

                case MSG_PLAYTYPE_FAIL:
                    // Roll back to the mode saved at the last success; the failure toast is
                    // suppressed in state 0.
                    selectMode = selectModeBck;
                    if (Instruction_number != 0) {
                        Toast.makeText(getBaseContext(), R.string.play_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hide_view:
                titleLayout.setVisibility(View.GONE);
                break;
            case R.id.left_button:
                finish();
                break;
            case R.id.video_take_photo:
                // getBitmap reports whether the WebView snapshot was saved; on success the toast
                // appends SearchDeviceActivity.photofile_path.
                if (DisplayUtils.getBitmap(mVideoView)) {
                    Toast.makeText(getBaseContext(), getString(R.string.video_take_photo_text) + SearchDeviceActivity.photofile_path, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getBaseContext(), R.string.save_photo_fail, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.bt_red:
                Log.d("niubility", "Instruction_number : =" + Instruction_number);
                // State 0 (switch never used) or 5 (switched off) means tracking is not running,
                // so the press only shows a hint and returns without changing anything.
                if (Instruction_number == 0 || Instruction_number == 5) {
                    Toast.makeText(getBaseContext(), R.string.please_open_line_tracking, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A previous colour choice is replaced; for example, red (1) followed by this
                // press gives 1 again, and a black press gives 2.
                if (BooleanSwitchButton) {
                    Instruction_number = 1;
                    Toast.makeText(getBaseContext(), R.string.start_tracking, Toast.LENGTH_SHORT).show();
                    ll_color.setVisibility(View.GONE);
                    ll_color_red.setVisibility(View.VISIBLE);
                    ll_color_black.setVisibility(View.GONE);
                }
                break;

            case R.id.bt_black:
                if (Instruction_number == 0 || Instruction_number == 5) {
                    Toast.makeText(getBaseContext(), R.string.please_open_line_tracking, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (BooleanSwitchButton) {
                    Instruction_number = 2;
                    Toast.makeText(getBaseContext(), R.string.start_tracking, Toast.LENGTH_SHORT).show();
                    ll_color.setVisibility(View.GONE);
                    ll_color_red.setVisibility(View.GONE);
                    ll_color_black.setVisibility(View.VISIBLE);
                }

                break;

            default:
                break;
        }
    }

    private void SetTimerTaskShowHide() {

        // Runs on the Timer's thread, starting at once with a 50 ms period. It reads the title
        // bar's visibility but leaves all view changes to MsgCallBack through posted messages.
        timerShow.schedule(new TimerTask() {
            @Override
            public void run() {
                if (stopFlag) {
                    return;
                }

                if (titleLayout.getVisibility() == View.VISIBLE) {
                    cntTitle++;
                    // More than 500 ticks are needed, so the 501st tick, about 25 s after the last
                    // touch, posts MSG_HIDE_VIDEO_TITLE.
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

                // Every sixth tick, 6 × 50 ms = 300 ms, posts MSG_HALF_SECOND and restarts the
                // count.
                if (timerCnt >= 6) {
                    Message halfSecondMsg = new Message();
                    halfSecondMsg.what = MSG_HALF_SECOND;
                    mHandler.sendMessage(halfSecondMsg);
                    timerCnt = 0;
                }
            }
        }, 0, 50);
    }


}
