/*
 * Shows the result image stream of one robot service and lets the user switch that service on and
 * off over a WebSocket. On each resume it loads the stream, builds a new client and, on a
 * background thread, connects, enters the service and sends a first heartbeat. A Timer started
 * once in onCreate ticks on its own thread and posts messages to mHandler, which hides the title
 * and sends later heartbeats on the main thread. onPause hands the client to WebSocketUtils and
 * freezes the ticks through stopFlag; back and the left button send the exit message before
 * finishing.
 */
package com.tellavan.wonderros.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.suke.widget.SwitchButton;
import com.tellavan.wonderros.R;
import com.tellavan.wonderros.connect.JWebSocketClient;
import com.tellavan.wonderros.dialog.ContactDialog;
import com.tellavan.wonderros.utils.DisplayUtils;
import com.tellavan.wonderros.utils.JSONutils;
import com.tellavan.wonderros.utils.WebSocketUtils;

import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A function screen that only starts and stops one service of the robot: it enters the service,
 * keeps it alive with a heartbeat, switches it on and off with the switch and shows its result
 * image. Subclasses name the service and the title.
 */
public abstract class SwitchButtonShareActivity extends Activity {
    /**
     * Message codes the timer thread posts to mHandler, handled in MsgCallBack.
     */
    public static final int MSG_HIDE_VIDEO_TITLE = 1;
    public static final int MSG_HEARTBEAT = 2;

    private WebView mVideoView;
    private RelativeLayout titleLayout;
    private SwitchButton switchButton;
    private Handler mHandler;
    /**
     * Replaced by a new client on every onResume; it is null only until the first one, which every
     * send guards against.
     */
    JWebSocketClient client;
    private String _deviceIp = "";
    /**
     * Set just before onResume unchecks the switch, so the listener can tell that uncheck from the
     * user's; a later check also clears it.
     */
    private boolean resumeSetCheck = false;
    private boolean stopFlag = false;
    /**
     * Timer ticks since the last touch while the title shows; reset by a touch and when the hide
     * is posted.
     */
    private int cntTitle = 0;
    private int timerCnt = 0;
    /**
     * Cancelled in onDestroy; a cancelled Timer cannot be scheduled again.
     */
    Timer timerShow = new Timer();

    /** The robot's service, e.g. "lidar": its calls go to /lidar/enter, /lidar/set_running ... */
    protected abstract String getService();

    /**
     * String resource id for the title text.
     */
    protected abstract int getTitleId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switchbutton_share);
        mHandler = new Handler(new MsgCallBack());
        _deviceIp = getIntent().getStringExtra("deviceip");

        titleLayout = findViewById(R.id.titleView);
        mVideoView = findViewById(R.id.video);
        // Percent scale for the WebView, the smaller of two fits; e.g. a 1920×1080 screen gives
        // min((1080 - 250) * 100 / 360 = 230.5, 1920 * 100 * 7 / 5760 = 233.3), so 230.
        double initialScale = Math.min((MainActivity.screenHigh - 250) * 100.0 / 360,
                MainActivity.screenWidth * 100.0 * 7 / 5760);
        mVideoView.setInitialScale((int) initialScale);
        ((TextView) findViewById(R.id.title_text)).setText(getTitleId());
        ((TextView) findViewById(R.id.start_func)).setText(R.string.start);
        // Only the gesture screen has instructions.
        findViewById(R.id.instruction_btn).setVisibility(View.GONE);

        switchButton = findViewById(R.id.switch_button);
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (!isChecked && resumeSetCheck) {
                    // the uncheck done by onResume sends nothing
                    resumeSetCheck = false;
                    return;
                }
                resumeSetCheck = false;
                // With no open socket the switch still moves, but nothing is sent and no toast
                // shows.
                if (client != null && client.isOpen()) {
                    client.send(JSONutils.sendRunning(getService(), isChecked));
                    Toast.makeText(getBaseContext(), isChecked ? R.string.start_control : R.string.stop_control,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Returning true consumes the touch, so the WebView itself gets no touch events.
        View.OnTouchListener showTitle = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                titleLayout.setVisibility(View.VISIBLE);
                cntTitle = 0;
                return true;
            }
        };
        findViewById(R.id.video_layout).setOnTouchListener(showTitle);
        mVideoView.setOnTouchListener(showTitle);
        setTimerTask();
    }

    @Override
    protected void onResume() {
        mVideoView.loadUrl("http://" + _deviceIp + ":8080/stream?topic=/" + getService() + "/image_result");
        stopFlag = false;
        // Must be set before setChecked so the listener sees it during that call.
        resumeSetCheck = true;
        switchButton.setChecked(false);

        client = new JWebSocketClient(URI.create("ws://" + _deviceIp + ":9090")) {
            @Override
            public void onMessage(String message) {
                Log.e("JWebSClientService", message);
            }
        };
        // connectBlocking waits for the handshake, and Android forbids network work on the main
        // thread, so the connection runs here.
        new Thread("sendThread") {
            @Override
            public void run() {
                try {
                    client.connectBlocking();
                    // modeEnter goes before the first heartbeat; if the connection fails nothing
                    // is sent and the exception is only printed.
                    if (client.isOpen()) {
                        client.send(JSONutils.modeEnter(getService()));
                        client.send(JSONutils.sendHeartBeat(getService()));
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
        WebSocketUtils.disconnectAllSocket(client);
        stopFlag = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Loading an empty page ends the stream before the WebView is destroyed.
        mVideoView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        mVideoView.clearCache(true);
        mVideoView.destroy();
        timerShow.cancel();
        // Clears messages the timer already posted so none runs after destroy.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    private void exit() {
        // The exit message has to go out now, because onPause follows finish and gives the socket
        // to WebSocketUtils.
        if (client != null && client.isOpen()) {
            client.send(JSONutils.modeExit(getService()));
        }
        finish();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contact_button:
                ContactDialog.createDialog(getFragmentManager());
                break;
            case R.id.video_take_photo:
                if (DisplayUtils.getBitmap(mVideoView)) {
                    Toast.makeText(getBaseContext(), getString(R.string.video_take_photo_text)
                            + SearchDeviceActivity.photofile_path, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getBaseContext(), R.string.save_photo_fail, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.hide_view:
                titleLayout.setVisibility(View.GONE);
                break;
            case R.id.left_button:
                exit();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread, where mHandler was built in onCreate, so the view changes here stay
     * off the timer thread.
     */
    class MsgCallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_VIDEO_TITLE:
                    titleLayout.setVisibility(View.GONE);
                    break;
                case MSG_HEARTBEAT:
                    if (client != null && client.isOpen()) {
                        client.send(JSONutils.sendHeartBeat(getService()));
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Ticks every 50 ms on the timer thread: hides the title after about 25 s without a touch and
     * asks for a heartbeat about every 2 s.
     */
    private void setTimerTask() {
        timerShow.schedule(new TimerTask() {
            @Override
            public void run() {
                if (stopFlag) {
                    return;
                }
                // The && skips the count while the title is hidden; the 501st visible tick (about
                // 25 s) posts the hide.
                if (titleLayout.getVisibility() == View.VISIBLE && ++cntTitle > 500) {
                    mHandler.sendEmptyMessage(MSG_HIDE_VIDEO_TITLE);
                    cntTitle = 0;
                }
                // Every 40th tick, 40 × 50 ms = 2 s, asks for a heartbeat, sent only if the socket
                // is open.
                if (++timerCnt >= 40) {
                    mHandler.sendEmptyMessage(MSG_HEARTBEAT);
                    timerCnt = 0;
                }
            }
        }, 0, 50);
    }
}
