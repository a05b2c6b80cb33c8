/*
 * Runs the hand-gesture mode screen for a connected device: it shows the device's result video
 * stream in a WebView and drives the mode over a WebSocket on port 9090. Each onResume rebuilds
 * the stream URL and a fresh client, connects it on a background thread, then sends a mode-enter
 * and a first heartbeat; onPause disconnects and pauses the timer. A 50 ms Timer posts messages to
 * a main-thread Handler, which sends periodic heartbeats and hides the title bar after a spell of
 * no touches. The switch turns the gesture service on and off, and back or left exits the mode
 * before finishing.
 */
package com.tellavan.wonderros.activity.RosPug;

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
import com.tellavan.wonderros.dialog.GestureTipPromptDialog;
import com.tellavan.wonderros.utils.DisplayUtils;
import com.tellavan.wonderros.utils.JSONutils;
import com.tellavan.wonderros.utils.WebSocketUtils;
import com.suke.widget.SwitchButton;

import java.io.FileOutputStream;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Handler messages and the Timer tick share the counters below, with no locking between the timer
 * thread and the main thread.
 */
public class PugGestureActivity extends Activity implements View.OnClickListener {

    private WebView mVideoView;
    private Handler mHandler;
    private boolean m_TaskFlag;
    private String url;
    private Bitmap bmp;
    private FileOutputStream photofile;

    JWebSocketClient client;

    private String _deviceIp = "";
    private String _deviceId = "";

    private int timerCnt = 0;
    private int Heartbeat = 0;
    /**
     * selectMode and selectModeBck act as a committed/pending pair: success copies the current
     * value into the backup and failure restores it.
     */
    private int selectMode = 0;
    private int selectModeBck = 0;

    private int cntTitle = 0;
    Timer timerShow = new Timer();
    private boolean stopFlag = false;
    private int timerURL = 0;

    private TextView startFuncTv;
    private RelativeLayout titleLayout;
    private LinearLayout videoLayout;
    private TextView titleText;
    private SwitchButton switchButton;
    /**
     * Set just before onResume unchecks the switch, so the unchecked callback that reset causes
     * sends no stop command.
     */
    private boolean resumeSetCheck = false;
    /**
     * Service name passed to every JSONutils helper, so all mode, running and heartbeat packets
     * name the same service.
     */
    private String service = "hand_gesture";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switchbutton_share);

        // The Handler takes the looper of the creating thread, here the main thread, so
        // timer-posted messages can touch views safely.
        mHandler = new Handler(new MsgCallBack());

        Intent in = getIntent();
        _deviceIp = in.getStringExtra("deviceip");
        _deviceId = in.getStringExtra("deviceid");
        titleLayout = findViewById(R.id.titleView);
        mVideoView = findViewById(R.id.video);

        int screenHigh = MainActivity.screenHigh;
        int screenWidth = MainActivity.screenWidth;
        // The WebView zoom is the smaller of a height-based and a width-based scale. For a 1080 x
        // 1920 screen: (1080-250)*100/360 ≈ 230.6 and 1920*700/5760 ≈ 233.3, so the scale is 230.
        double initialScale = Math.min((screenHigh - 250) * 100.0 / 360, screenWidth * 100.0 * 7 / 5760);
        mVideoView.setInitialScale((int) initialScale);

        startFuncTv = findViewById(R.id.start_func);
        startFuncTv.setText(R.string.start);
        titleText = findViewById(R.id.title_text);
        titleText.setText(R.string.spider_title4);
        videoLayout = findViewById(R.id.video_layout);
        switchButton = findViewById(R.id.switch_button);
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Checking sends running=true only if the socket is already open; otherwise
                // nothing is sent, but the flag is still cleared.
                if (isChecked) {
                    if (client != null && client.isOpen()) {
                        client.send(JSONutils.sendRunning(service, true));
                        Toast.makeText(getBaseContext(), R.string.start_control, Toast.LENGTH_SHORT).show();
                    }
                    resumeSetCheck = false;
                } else {
                    // Consumes the one reset-caused unchecked event and clears the flag, so a
                    // later user uncheck does send running=false.
                    if (resumeSetCheck) {
                        resumeSetCheck = false;
                        return;
                    }
                    if (client != null && client.isOpen()) {
                        client.send(JSONutils.sendRunning(service, false));
                        Toast.makeText(getBaseContext(), R.string.stop_control, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        setVideoViewTouch();
        SetTimerTaskShowHide();
    }

    @Override
    protected void onResume() {
        // Rebuilt on every resume so the stream and socket always use the IP from the launching
        // intent.
        url = "http://";
        url += _deviceIp;
        url += ":8080/stream?topic=/hand_gesture/image_result";
        mVideoView.loadUrl(url);
        stopFlag = false;

        URI uri = URI.create("ws://" + _deviceIp + ":9090");
        resumeSetCheck = true;
        // Resets the switch to off because the new connection starts with running not yet
        // requested.
        switchButton.setChecked(false);

        // A new client is created per resume because onPause closes the previous one; incoming
        // messages are only logged.
        client = new JWebSocketClient(uri) {
            @Override
            public void onMessage(String message) {
                Log.e("JWebSClientService", message);
            }
        };
        new Thread("sendThread") {
            @Override
            public void run() {
                try {
                    // connectBlocking waits for the handshake, so it must stay off the main
                    // thread; mode-enter is sent before the first heartbeat.
                    client.connectBlocking();
                    if (client != null && client.isOpen()) {
                        client.send(JSONutils.modeEnter(service));
                        client.send(JSONutils.sendHeartBeat(service));
                        sleep(100);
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
        // Closing here pairs with the new client in onResume; stopFlag makes timer ticks return
        // early until the next resume.
        WebSocketUtils.disconnectAllSocket(client);
        stopFlag = true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // Loading blank content before destroy stops the MJPEG stream from keeping the WebView
        // busy.
        mVideoView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        mVideoView.clearCache(true);
        mVideoView.destroy();
        mVideoView = null;

        // Cancelling the timer and clearing queued messages stops late ticks from reaching the
        // views after destroy.
        timerShow.cancel();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    class MsgCallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_VIDEO_TITLE:
                    titleLayout.setVisibility(View.GONE);
                    break;
                case MSG_HALF_SECOND:

                    Heartbeat++;
                    // MSG_HALF_SECOND arrives every 6 ticks (300 ms), so a heartbeat goes out on
                    // the 7th one, about every 2.1 s.
                    if (Heartbeat > 6)
                    {
                        // Send Heartbeat packet
                        if (null != client && client.isOpen()) {
                            client.send(JSONutils.sendHeartBeat(service));
                        }
                        Heartbeat = 0;
                    }

                    break;
                case MSG_SEND_TASK:
                    // Only toggles the flag on each 50 ms tick.
                    m_TaskFlag = !m_TaskFlag;
                    break;
                case MSG_PLAYTYPE_SUCCESS: {

                    selectModeBck = selectMode;
                }
                break;
                case MSG_PLAYTYPE_FAIL:
                    selectMode = selectModeBck;
                    break;

                default:
                    break;
            }
            return true;
        }

    }

    public void setVideoViewTouch() {
        videoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the video area shows the title bar and restarts its hide countdown;
                // returning true consumes the event.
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

    public static final int MSG_HIDE_VIDEO_TITLE = 1;
    public static final int MSG_HIDE_HANDSHAKE = 2;
    public static final int MSG_SEND_TASK = 3;
    public static final int MSG_HIDE_ATTITUDE = 4;
    public static final int MSG_HALF_SECOND = 5;
    public static final int MSG_DISTANCE_UPDATA = 6;
    public static final int MSG_PLAYTYPE_SUCCESS = 7;
    public static final int MSG_PLAYTYPE_FAIL = 8;

    /**
     * Nulls the client even if close throws, so later isOpen checks short-circuit instead of using
     * a closed client.
     */
    private void disconnectAllSocket() {
        try {
            if (null != client) {
                client.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client = null;
        }
    }

    /**
     * Builds a rosbridge call_service request by hand; it is sent only while the socket is open,
     * and JSON errors are swallowed.
     */
    public void sendRunningCmd(boolean enable){
        try {
            JSONObject json = new JSONObject();
            json.put("op", "call_service");
            json.put("service", "/hand_gesture/set_running");
            JSONObject args = new JSONObject();
            args.put("data", enable);
            json.put("args", args);
            System.out.println(json.toString());
            if (client!=null && client.isOpen()){
                client.send(json.toString());
            }
        }catch (Exception e){
        }
    }

    /**
     * Publishes an absolute head pose (y tilt 0.3, x and z zero) with a 0.5 s duration.
     */
    public void sendRestHeadCmd() {
        try {
            JSONObject json = new JSONObject();
            json.put("op", "publish");
            json.put("topic", "/rospider_controller/set_head_absolute");
            JSONObject msg = new JSONObject();
            JSONObject rotation = new JSONObject();
            rotation.put("x", 0.0);
            rotation.put("y", 0.3);
            rotation.put("z", 0.0);
            msg.put("rotation", rotation);
            msg.put("duration", 0.5);
            json.put("msg", msg);
            Log.i("tellavan3", json.toString());
            if (client!=null && client.isOpen()){
                client.send(json.toString());
            }
        } catch (Exception e) {
        }
    }

    //返回键退出返回控制界面
    @Override
    public void onBackPressed() {
        if (client != null && client.isOpen()) {
            // Exit is sent only if the socket is still open; finish happens either way.
            client.send(JSONutils.modeExit(service));
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contact_button:
                ContactDialog.createDialog(getFragmentManager());
                break;
            case R.id.video_take_photo:
                if (DisplayUtils.getBitmap(mVideoView)) {
                    Toast.makeText(getBaseContext(), getString(R.string.video_take_photo_text) + SearchDeviceActivity.photofile_path, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getBaseContext(), R.string.save_photo_fail, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.hide_view:
                titleLayout.setVisibility(View.GONE);
                break;
            case R.id.left_button:
                if (client != null && client.isOpen()) {
                    client.send(JSONutils.modeExit(service));
                }
                finish();
                break;
            case R.id.instruction_btn:
                String instruction;
                // Device IDs containing "1.0" get the first-generation instruction set.
                if (_deviceId.contains("1.0")) {
                    instruction = "ROSPUG1.0";
                } else {
                    instruction = "ROSPUG";
                }
                GestureTipPromptDialog.createDialog(getFragmentManager(), instruction);
            default:
                break;
        }
    }

    private void SetTimerTaskShowHide() {
        timerShow.schedule(new TimerTask() {
            @Override
            public void run() {
                if (stopFlag) {
                    return;
                }
                if (titleLayout.getVisibility() == View.VISIBLE) {
                    cntTitle++;
                    // 501 ticks of 50 ms while the title is visible is about 25 s before it is
                    // hidden; a hidden title keeps the counter at zero.
                    if (cntTitle > 500) {
                        Message msg = new Message();
                        msg.what = MSG_HIDE_VIDEO_TITLE;
                        mHandler.sendMessage(msg);
                        cntTitle = 0;
                    }
                } else {
                    cntTitle = 0;
                }

                Message msg = new Message();
                msg.what = MSG_SEND_TASK;
                mHandler.sendMessage(msg);

                timerCnt++;

                // Every sixth tick (300 ms) feeds the heartbeat counter in the Handler.
                if (timerCnt >= 6) {
                    timerCnt = 0;
                    Message halfSecondMsg = new Message();
                    halfSecondMsg.what = MSG_HALF_SECOND;
                    mHandler.sendMessage(halfSecondMsg);
                }

                timerURL++;
                // Every 101 ticks, about 5 s, posts MSG_HIDE_HANDSHAKE, which the Handler's switch
                // passes to its default branch.
                if (timerURL > 100) {
                    timerURL = 0;
                    Message hideHandshakeMsg = new Message();
                    hideHandshakeMsg.what = MSG_HIDE_HANDSHAKE;
                    mHandler.sendMessage(hideHandshakeMsg);
                }

            }
        }, 0, 50);
    }

}
