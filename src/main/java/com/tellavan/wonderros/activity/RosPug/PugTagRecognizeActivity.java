/*
 * Shows a device's tag-detection camera stream in a WebView and talks to the device over a
 * WebSocket on port 9090, switching detection on or off and sending exit, heartbeat and velocity
 * messages as JSON. onResume loads the stream and opens a fresh client on a background thread,
 * which then sends the enter call and a first heartbeat. A Timer created in onCreate ticks every
 * 50 ms and posts messages to mHandler. MsgCallBack then hides the title bar, flips the task flag
 * and sends periodic heartbeats on the main thread. onPause disconnects the socket and sets
 * stopFlag, which makes the timer ticks do nothing until onResume clears it.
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
import android.webkit.WebViewClient;
import android.widget.ImageView;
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

import org.json.JSONObject;

public class PugTagRecognizeActivity extends Activity implements View.OnClickListener {
    private String url;

    private TextView actionCodeTv;
    private ImageView gifImageView;

    private WebView mVideoView;
    private RelativeLayout titleLayout;

    private SwitchButton switchButton;

    /**
     * Replaced by a new instance on every onResume and handed to WebSocketUtils in onPause, so any
     * code that sends checks it for null and isOpen first.
     */
    JWebSocketClient client;

    private String _deviceIp = "";
    private String _deviceId = "";

    private Handler mHandler;

    /**
     * Message codes for MsgCallBack: the timer posts 1, 2, 3 and 5, and the switch listener posts
     * 7.
     */
    public static final int MSG_HIDE_VIDEO_TITLE = 1;
    public static final int MSG_HIDE_HANDSHAKE = 2;
    public static final int MSG_SEND_TASK = 3;
    public static final int MSG_HIDE_ATTITUDE = 4;
    public static final int MSG_HALF_SECOND = 5;
    public static final int MSG_DISTANCE_UPDATA = 6;
    public static final int MSG_PLAYTYPE_SUCCESS = 7;
    public static final int MSG_PLAYTYPE_FAIL = 8;

    private LinearLayout videoLayout;

    private LinearLayout placeholder;

    /**
     * Counts MSG_HALF_SECOND messages; MsgCallBack sends a heartbeat once it passes 6 and then
     * resets it.
     */
    private int Heartbeat = 0;

    private int timerCnt = 0;

    private int selectMode = 0;
    private int selectModeBck = 0;
    /**
     * Counts 50 ms ticks while the title bar is visible; the touch listeners reset it to zero to
     * restart the auto-hide countdown.
     */
    private int cntTitle = 0;

    /**
     * The only timer; it is scheduled once in onCreate and cancelled in onDestroy, so it keeps its
     * thread through pause and resume, and only stopFlag silences it.
     */
    Timer timerShow = new Timer();
    private boolean m_TaskFlag;

    private ImageView tagImg;

    private FileOutputStream photofile;
    private Bitmap bmp;
    /**
     * Set in onPause and cleared in onResume so timer ticks do no work while the socket is down.
     */
    private boolean stopFlag = false;
    private boolean url_one = false;
    private int timerURL = 0;

    private LinearLayout ll_selectedTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pug_tag_recognition);

        // The Handler binds to the main thread's looper here, so MsgCallBack can touch views even
        // though the Timer thread posts the messages.
        mHandler = new Handler(new MsgCallBack());

        titleLayout = (RelativeLayout) findViewById(R.id.titleView);
        mVideoView = (WebView) findViewById(R.id.video);
        // scale the video stream to fit the screen
        int diff = 7;
        // The scale is the smaller of screenHigh*100/360 and screenWidth*7*100/5760. For example,
        // a 1080 by 2340 screen gives 300 and 284.375, so setInitialScale gets 284 after
        // truncation.
        double temp_height = MainActivity.screenHigh;
        double temp_width = MainActivity.screenWidth;
        temp_height *= 100;
        temp_width *= diff;
        temp_height /= 360;
        temp_width *= 100;
        temp_width /= 5760;
        double temp = Math.min(temp_height, temp_width);
        int videoScale = (int) temp;

        mVideoView.setInitialScale(videoScale);

        // keep all navigation inside this WebView
        mVideoView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this view and returning true keeps redirects from the stream
                // server inside this WebView instead of passing them to another app.
                view.loadUrl(url);
                return true;
            }
        });
        videoLayout = (LinearLayout) findViewById(R.id.video_layout);
        switchButton = (SwitchButton) findViewById(R.id.switch_button);
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Turning the switch on asks the device to start tag detection. Turning it off
                // asks it to stop and brings back the live video, the default panel background and
                // the default label that a tag button may have replaced.
                if (isChecked) {
                    Message msg = new Message();
                    msg.what = MSG_PLAYTYPE_SUCCESS;
                    mHandler.sendMessage(msg);
                    if (client != null && client.isOpen()) {
                        client.send(JSONutils.send_data("call_service", "apriltag_detect/set_running", "true"));
                    }
                    Toast.makeText(PugTagRecognizeActivity.this.getBaseContext(), R.string.start_recognition, Toast.LENGTH_SHORT).show();
                } else {
                    if (client != null && client.isOpen()) {
                        client.send(JSONutils.send_data("call_service", "apriltag_detect/set_running", "false"));
                    }
                    Toast.makeText(PugTagRecognizeActivity.this.getBaseContext(), R.string.stop_recognition, Toast.LENGTH_SHORT).show();
                    tagImg.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.VISIBLE);
                    ll_selectedTag.setBackground(getDrawable(R.drawable.vision_color_shape));
                    actionCodeTv.setText(R.string.tag_recognize);
                }
            }
        });
        tagImg = (ImageView) findViewById(R.id.tag_img);
        ll_selectedTag = (LinearLayout) findViewById(R.id.selected_tag_num);
        actionCodeTv = (TextView) findViewById(R.id.action_code_tv);

        Intent intent = getIntent();
        _deviceIp = intent.getStringExtra("deviceip");
        _deviceId = intent.getStringExtra("deviceid");
        // Both touch listeners need videoLayout and mVideoView, so this call must come after the
        // findViewById calls above.
        setVideoViewTouch();

        // Starts the 50 ms timer; stopFlag is still false here, so ticks run at once, before
        // onResume connects a client.
        SetTimerTaskShowHide();

    }

    @Override
    protected void onPause() {
        // Closing the socket here pairs with onResume opening a new one, so each visible session
        // has exactly one client.
        WebSocketUtils.disconnectAllSocket(client);
        stopFlag = true;

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Loading an empty page before destroy stops the live stream. Nulling the view and
        // clearing the handler's queue keeps any message posted by the last timer tick from
        // reaching a destroyed WebView.
        mVideoView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        //清除网页访问留下的缓存
        mVideoView.clearCache(true);
        mVideoView.destroy();
        mVideoView = null;
        timerShow.cancel();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void setVideoViewTouch() {
        videoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch shows the title bar again and restarts its hide countdown. Returning
                // true consumes the touch, so the WebView itself does not receive it.
                titleLayout.setVisibility(View.VISIBLE);
                cntTitle = 0;
                return true;
            }
        });
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                titleLayout.setVisibility(View.VISIBLE);
                cntTitle = 0;
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        // The stream URL and the WebSocket URI are rebuilt on each resume from the IP that arrived
        // in the launching intent.
        url = "http://";
        url += _deviceIp;
        url += ":8080/stream?topic=/apriltag_detect/image_result";
        mVideoView.loadUrl(url);

        stopFlag = false;

        URI uri = URI.create("ws://" + _deviceIp + ":9090");
        client = new JWebSocketClient(uri) {
            @Override
            public void onMessage(String message) {
                Log.e("JWebSClientService", message);
            }
        };
        // connectBlocking waits for the handshake, so it runs off the main thread. The enter call
        // and the first heartbeat are sent only if the connection actually opened, and any failure
        // is only printed.
        Thread sendThread = new Thread("sendThread") {
            @Override
            public void run() {
                try {
                    client.connectBlocking();
                    if (client != null && client.isOpen()) {
                        client.send(JSONutils.send("call_service", "apriltag_detect/enter"));
                        client.send(JSONutils.sendHeartBeat("apriltag_detect"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        sendThread.start();

        super.onResume();
    }

    private void disconnectAllSocket() {
        try {
            // The finally block sets client to null even when close throws.
            if (client != null) {
                client.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client = null;
        }
    }


    @Override
    public void onBackPressed() {
        if (client != null) {
            if (client.isOpen()) {
                // Tells the device to leave tag detection before the screen closes; unlike the
                // left button, no stop velocity is sent first.
                client.send(JSONutils.send("call_service", "apriltag_detect/exit"));
            }
        }
        finish();
    }

    /**
     * Publishes one velocity command
     * {"op":"publish","topic":".../autogait","msg":{"x","y","yaw_rate"}}. It is dropped quietly if
     * the client is missing or closed, and JSON errors are swallowed.
     */
    private void controlAheadCmd(double x, double y, double angle) {
        JSONObject object;

        Log.e("tellavan2", "发送控制指令");
        try {
            object = new JSONObject();
            object.put("op", "publish");
            object.put("topic", "/puppy_control/velocity/autogait");
            JSONObject data = new JSONObject();
            data.put("x", x);
            data.put("y", y);
            data.put("yaw_rate", angle);
            object.put("msg", data);
            System.out.println(object.toString());
            if (client != null) {
                if (client.isOpen()) {
                    client.send(object.toString());
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hide_view:
                // 点击画面时，隐藏title
                titleLayout.setVisibility(View.GONE);
                break;
            case R.id.contact_button:
                ContactDialog.createDialog(getFragmentManager());
                break;
            case R.id.tag_1:
                // The tag buttons act only while detection is switched on; they replace the video
                // with that tag's picture, colour and action label until the switch is turned off.
                if (switchButton.isChecked()) {
                    tagImg.setVisibility(View.VISIBLE);
                    mVideoView.setVisibility(View.GONE);
                    tagImg.setImageResource(R.drawable.tag_1);
                    ll_selectedTag.setBackground(getDrawable(R.drawable.color_shape_1));
                    actionCodeTv.setText(R.string.stand_still);
                } else {
                    Toast.makeText(getBaseContext(), R.string.start_tag_tip, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tag_2:
                if (switchButton.isChecked()) {
                    tagImg.setVisibility(View.VISIBLE);
                    mVideoView.setVisibility(View.GONE);
                    tagImg.setImageResource(R.drawable.tag_2);
                    ll_selectedTag.setBackground(getDrawable(R.drawable.color_shape_2));
                    actionCodeTv.setText(R.string.push_up);
                } else {
                    Toast.makeText(getBaseContext(), R.string.start_tag_tip, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tag_3:
                if (switchButton.isChecked()) {
                    tagImg.setVisibility(View.VISIBLE);
                    mVideoView.setVisibility(View.GONE);
                    tagImg.setImageResource(R.drawable.tag_3);
                    ll_selectedTag.setBackground(getDrawable(R.drawable.color_shape_3));
                    actionCodeTv.setText(R.string.multi_axial);
                } else {
                    Toast.makeText(getBaseContext(), R.string.start_tag_tip, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.video_take_photo:
                // The result toast shows the save path from SearchDeviceActivity.photofile_path
                // when DisplayUtils.getBitmap reports success.
                boolean getWeb = DisplayUtils.getBitmap(mVideoView);
                if (getWeb) {
                    Toast.makeText(getBaseContext(), getString(R.string.video_take_photo_text) + SearchDeviceActivity.photofile_path, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getBaseContext(), R.string.save_photo_fail, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.left_button:
                // 点击返回时，关闭当前页面
                if (client != null) {
                    if (client.isOpen()) {
                        // A device ID containing "1.0" skips the zero-velocity publish. Other
                        // devices are sent x, y and yaw_rate of 0 before the exit call.
                        if (!_deviceId.contains("1.0")) {
                            controlAheadCmd(0, 0, 0);
                        }
                        client.send(JSONutils.send("call_service", "apriltag_detect/exit"));
                    }
                }
                finish();
                break;
        }
    }

    private void SetTimerTaskShowHide() {
        timerShow.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so it only changes counters and posts messages; all
                // view changes go through mHandler.
                if (stopFlag) {
                    return;
                }
                if (titleLayout.getVisibility() == View.VISIBLE) {
                    cntTitle++;
                    // At 50 ms per tick, 501 ticks with the title visible and no touch make about
                    // 25 seconds before it is hidden.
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
                // Every 6 ticks, which is 300 ms, a MSG_HALF_SECOND is posted. MsgCallBack sends a
                // heartbeat on the 7th such message, so heartbeats go out about every 2.1 seconds.
                if (timerCnt >= 6) {
                    Message msg_Heart = new Message();
                    msg_Heart.what = MSG_HALF_SECOND;
                    mHandler.sendMessage(msg_Heart);
                    timerCnt = 0;
                }
                timerURL++;
                if (timerURL > 100) {
                    Message msg_URL = new Message();
                    msg_URL.what = MSG_HIDE_HANDSHAKE;
                    mHandler.sendMessage(msg_URL);
                    timerURL = 0;
                }
            }

        }, 0, 50);
    }

    class MsgCallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_VIDEO_TITLE:
                    titleLayout.setVisibility(View.GONE);
                    break;
                case MSG_PLAYTYPE_FAIL:
                    // Restores the mode that was saved before a play-type change.
                    selectMode = selectModeBck;
                    break;
                case MSG_PLAYTYPE_SUCCESS:
                    break;
                case MSG_SEND_TASK:
                    // Flips once per 50 ms tick.
                    m_TaskFlag = !m_TaskFlag;
                    break;
                case MSG_HALF_SECOND:
                    Heartbeat++;
                    if (Heartbeat > 6) {
                        if (client != null) {
                            if (client.isOpen()) {
                                // Sent only when the current client is open; during pause the
                                // timer posts nothing, so no heartbeat is attempted.
                                client.send(JSONutils.sendHeartBeat("apriltag_detect"));
                            }
                        }
                        Heartbeat = 0;
                    }
                    break;
                case MSG_DISTANCE_UPDATA:
                    break;
                default:
                    break;
            }
            // Returning true for every code marks the message handled, so the Handler does nothing
            // further with it.
            return true;
        }
    }
}
