/*
 * Shows a face-detection camera stream in a WebView and drives the robot over a WebSocket. Each
 * onResume reloads the stream, creates a new client to port 9090, and connects it on a background
 * thread, sending modeEnterData(6) once the connection is open. onPause and onDestroy send
 * modeEnterData(0) and disconnect. The switch sends a running command with true or false while the
 * socket is open, and resumeSetCheck keeps onResume's own reset of the switch from sending a stop.
 * A 50 ms Timer posts messages to a main-thread Handler, which hides the idle title bar and
 * periodically sends heartbeats.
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
import android.widget.TextView;
import android.widget.Toast;

import com.tellavan.wonderros.R;
import com.tellavan.wonderros.activity.MainActivity;
import com.tellavan.wonderros.activity.SearchDeviceActivity;
import com.tellavan.wonderros.connect.JWebSocketClient;
import com.tellavan.wonderros.dialog.ContactDialog;
import com.tellavan.wonderros.utils.DisplayUtils;
import com.tellavan.wonderros.utils.JSONutils;
import com.tellavan.wonderros.utils.WebSocketUtils;
import com.suke.widget.SwitchButton;

import java.io.FileOutputStream;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

/**
  *AiNex人脸识别
 * */
public class AiNexFaceDetectActivity extends Activity implements View.OnTouchListener ,View.OnClickListener{

    /**
     * Codes in msg.what; the Timer posts 1, 2, 3 and 5, and MsgCallBack has cases for 1, 3, 5, 7
     * and 8.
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
     * Read from the "deviceip" extra in onCreate; onResume uses it for both the HTTP stream URL
     * and the WebSocket URI.
     */
    private String _deviceIp = "";
    private Handler mHandler;
    private WebView mVideoView;
    private TextView titleTv;
    private int Heartbeat = 0;
    private int timerCnt = 0;

    private SwitchButton switchButton;
    /**
     * Counts ticks toward posting MSG_HIDE_HANDSHAKE once every 101 ticks.
     */
    private int timerURL = 0;
    private int halfTimerCnt = 0;
    private int selectMode = 0;
    private int selectModeBck = 0;
    private RelativeLayout titleLayout;

    private LinearLayout videoLayout;
    private TextView tipTv;

    /**
     * Flipped once per MSG_SEND_TASK, that is once per 50 ms tick.
     */
    private boolean m_TaskFlag;
    private int cntTitle = 0;
    Timer timerShow = new Timer();
    private boolean stopFlag = false;

    private String url;
    private Bitmap bmp;
    private FileOutputStream photofile;
    /**
     * Replaced by a new client on every onResume and disconnected in onPause. The connection is
     * made on a separate thread, so every send first checks isOpen.
     */
    JWebSocketClient client;
    /**
     * Service name passed with both the running command and the heartbeat.
     */
    private String service="app";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_switchbutton_share2);
        Log.e("VideoActivity", "onCreate");

        mHandler = new Handler(new MsgCallBack());

        titleLayout = findViewById(R.id.titleView);
        tipTv =findViewById(R.id.tips_text);
        tipTv.setText(R.string.ainex_face_tip);
        titleTv = findViewById(R.id.title_text);
        titleTv.setText(R.string.face_detect);
        mVideoView = findViewById(R.id.video);
        // Same scale rule as the other screens: for example, a 1920x1080 screen gives min(225,
        // ≈214.3), so the scale becomes 214.
        double heightRatio = 100.0*MainActivity.screenHigh/480;
        double widthRatio = 100.0*3*MainActivity.screenWidth/2688;
        double ratio = Math.min(heightRatio,widthRatio);
        mVideoView.setInitialScale((int)ratio);
        videoLayout = findViewById(R.id.video_layout);

        //开关
        switchButton = (SwitchButton) findViewById(R.id.switch_button);

        // Commands are sent only while the socket is open; if it is not, toggling shows no toast
        // and sends nothing.
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {

                    if (client != null && client.isOpen()) {
                        client.send(JSONutils.sendRunning(service,true));

                        Toast.makeText(getBaseContext(), R.string.start_detect, Toast.LENGTH_SHORT).show();
                    }
                    // Checking clears resumeSetCheck, so a later switch-off by the user is sent
                    // rather than swallowed.
                    resumeSetCheck = false;

                  
                } else {

                  // The first unchecking while the flag is set comes from onResume's
                  // setChecked(false), so it is consumed without sending a stop command.
                  if(resumeSetCheck) {
                      resumeSetCheck = false;
                      return;
                  }

                    if (client != null && client.isOpen()) {
                        client.send(JSONutils.sendRunning(service,false));

                        Toast.makeText(getBaseContext(), R.string.stop_detect, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        Intent it = getIntent();
        _deviceIp = it.getStringExtra("deviceip");
        setVideoViewTouch();

        SetTimerTaskShowHide();
    }

    /**
     * Set in onResume; it stays true until the switch is next checked or unchecked through the
     * listener.
     */
    private boolean resumeSetCheck = false;

    @Override
    protected void onResume() {
        url = "http://";
        url += _deviceIp;
        // The stream for the /app/image_result topic is served on port 8080, while WebSocket
        // commands go to port 9090.
        url += ":8080/stream?topic=/app/image_result";
        mVideoView.loadUrl(url);
        stopFlag = false;
        // Set before setChecked(false), so that if that call fires the listener with false, the
        // listener already sees the flag.
        resumeSetCheck = true;
        switchButton.setChecked(false);
        URI uri = URI.create("ws://" + _deviceIp + ":9090");
        client = new JWebSocketClient(uri) {
            @Override
            public void onMessage(String message) {
                Log.e("JWebSClientService", message);
            }
        };

        // connectBlocking waits for the connection, so it runs here after a WebSocketUtils.sleepMs
        // delay instead of on the main thread. Any exception is only printed, which leaves the
        // client closed, so later isOpen checks skip every send.
        new Thread("sendThread") {
            @Override
            public void run() {
                try {
                    Thread.sleep(WebSocketUtils.sleepMs);
                    client.connectBlocking();
                    if (client != null && client.isOpen()) {
                        client.send(JSONutils.modeEnterData(6));
                    }
                } catch (Exception je) {
                    je.printStackTrace();
                }
            }
        }.start();

        super.onResume();
    }


    @Override
    protected void onPause() {
        stopFlag = true;

        // Send modeEnterData(0) while the socket is still open, then disconnect; the next onResume
        // builds a new client.
        if(client!=null && client.isOpen() ) {
            client.send(JSONutils.modeEnterData(0));

        }


        WebSocketUtils.disconnectAllSocket(client);
        super.onPause();
    }

    //不可见
    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        // Same mode 0 and disconnect as onPause, followed by the WebView, timer and Handler
        // teardown.
        if(client!=null && client.isOpen() ) {
            client.send(JSONutils.modeEnterData(0));

        }
        WebSocketUtils.disconnectAllSocket(client);
        mVideoView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        mVideoView.clearCache(true);
        mVideoView.destroy();
        mVideoView = null;
        timerShow.cancel();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }




    /**
     * Touching the video or its container shows the title bar and resets the hide countdown;
     * returning true keeps the WebView from handling the touch.
     */
    public void setVideoViewTouch() {
        videoLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("niubility", "点点点");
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
    public void onBackPressed() {
        finish();
    }


    /**
     * The activity's own OnTouchListener returns false, leaving the event unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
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

                    Heartbeat++;
                    // Sends a heartbeat on every seventh MSG_HALF_SECOND, about 7 × 300 ms = 2.1
                    // s, if the socket is open. Heartbeat resets whether or not the send happened.
                    if (Heartbeat > 6) {
                        if(client!=null && client.isOpen() ) {
                            client.send(JSONutils.sendHeartBeat(service));

                        }
                        Heartbeat = 0;
                    }
                }
                break;

                case MSG_PLAYTYPE_SUCCESS: {
                    // Record the current mode as confirmed so a later failure can return to it.
                    selectModeBck = selectMode;
                }
                break;

                case MSG_PLAYTYPE_FAIL: {
                    // Roll back to the mode saved at the last success and always show the failure
                    // toast.
                    selectMode = selectModeBck;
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
                if (DisplayUtils.getBitmap(mVideoView)) {
                    Toast.makeText(getBaseContext(), getString(R.string.video_take_photo_text) + SearchDeviceActivity.photofile_path, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getBaseContext(), R.string.save_photo_fail, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.contact_button:
                // Opens the contact dialog through the activity's fragment manager.
                ContactDialog.createDialog(getFragmentManager());
                break;

            default:
                break;
        }
    }

    private void SetTimerTaskShowHide() {

        // Runs every 50 ms on the Timer's thread, starting at once, and skips the whole tick while
        // stopFlag is set. It changes no views itself and posts messages for MsgCallBack instead.
        timerShow.schedule(new TimerTask() {
            @Override
            public void run() {
                if(stopFlag){
                    return;
                }

                if (titleLayout.getVisibility() == View.VISIBLE) {
                    cntTitle++;
                    // The 501st tick, about 25 s after the last touch, posts MSG_HIDE_VIDEO_TITLE.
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

                timerURL++;
                // Every 101st tick, about 5 s, posts code 2; MsgCallBack has no case for it, so it
                // reaches the default branch.
                if (timerURL > 100) {
                    Message hideHandshakeMsg = new Message();
                    hideHandshakeMsg.what = MSG_HIDE_HANDSHAKE;
                    mHandler.sendMessage(hideHandshakeMsg);
                    timerURL = 0;
                }
            }
        }, 0, 50);
    }


    private void controlAheadCmd(double angular_y,double linearand,double linearjs) {

    }

}
