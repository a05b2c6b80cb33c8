/*
 * Shows a robot's processed camera stream in a WebView and lets the user turn colour recognition
 * on or off over a websocket. onResume builds the stream URL on port 8080 and a websocket on port
 * 9090 from the "deviceip" extra, then connects on a background thread and sends mode 3. onPause
 * sends mode 0 and disconnects. A 50 ms Timer posts messages to the main-thread Handler, which
 * hides the title bar after a stretch with no touches and sends periodic heartbeats. Touching the
 * video shows the title bar again and restarts its hide countdown.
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

public class AiNexColorReconizeActivity extends Activity implements View.OnClickListener {
    private Handler mHandler;
    private WebView mVideoView;
    private LinearLayout videoLayout;
    private RelativeLayout titleLayout;


    JWebSocketClient client;

    private String _deviceIp = "";

    private int Heartbeat = 0;
    private boolean m_TaskFlag;
    private int timerCnt = 0;
    private int Instruction_number = 0;
    private int selectMode = 0;
    private int selectModeBck = 0;

    private Bitmap bmp;

    private FileOutputStream photofile;

    public static final int MSG_HIDE_VIDEO_TITLE = 1;
    public static final int MSG_HIDE_HANDSHAKE = 2;
    public static final int MSG_SEND_TASK = 3;
    public static final int MSG_HIDE_ATTITUDE = 4;
    public static final int MSG_HALF_SECOND = 5;
    public static final int MSG_DISTANCE_UPDATA = 6;
    public static final int MSG_PLAYTYPE_SUCCESS = 7;
    public static final int MSG_PLAYTYPE_FAIL = 8;

    private int cntTitle = 0;

    Timer timerShow = new Timer();
    private boolean stopFlag = false;

    private String url;

    private boolean url_one = false;
    private int timerURL = 0;

    private String service="app";

    // Set while onResume resets the switch, so that reset sends no stop command
    private boolean resumeSetCheck=false;
    private SwitchButton switchButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ainex_color_recognize);
        mHandler = new Handler(new MsgCallBack());
        titleLayout = findViewById(R.id.titleView);
        mVideoView=findViewById(R.id.video);
        // Takes the smaller of two percent scales so the page fits both ways; e.g. height 1080
        // gives 1080*100/480 = 225 and width 1920 gives 1920*700/5760 ≈ 233, so the WebView starts
        // at 225%.
        int webviewscale = (int) Math.min(MainActivity.screenHigh * 100.0 / 480.0, MainActivity.screenWidth * 7 * 100.0 / 5760.0);
        mVideoView.setInitialScale(webviewscale);
        videoLayout=findViewById(R.id.video_layout);


        switchButton=(SwitchButton) findViewById(R.id.switch_button);
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Commands are sent only while the socket is open; otherwise the switch changes
                // position without telling the robot.
                if (isChecked) {
                    if (client != null && client.isOpen()) {
                        client.send(JSONutils.sendRunning(service,true));
                        Toast.makeText(AiNexColorReconizeActivity.this.getBaseContext(), R.string.start_recognition,
                                Toast.LENGTH_SHORT).show();
                    }
                    // Clearing the flag here stops a leftover flag from swallowing the user's next
                    // switch-off, which would then send no stop command.
                    resumeSetCheck=false;
                } else {
                    // This is the reset made by onResume, so the robot gets no stop message from
                    // it.
                    if(resumeSetCheck){
                        resumeSetCheck=false;
                        return;
                    }
                    if (client != null && client.isOpen()) {
                        client.send(JSONutils.sendRunning(service,false));
                        Toast.makeText(AiNexColorReconizeActivity.this.getBaseContext(), R.string.stop_recognition,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });


        Intent intent = getIntent();
        _deviceIp = intent.getStringExtra("deviceip");




        setVideoViewTouch();


        SetTimerTaskShowHide();

    }

    @Override
    protected void onResume() {
        // The robot serves the result image topic as an HTTP stream, which the WebView shows
        // directly.
        url = "http://" + _deviceIp + ":8080/stream?topic=/app/image_result";
        mVideoView.loadUrl(url);
        stopFlag = false;
        resumeSetCheck=true;
        // Each resume starts with recognition off, because the robot gets a fresh mode command
        // below.
        switchButton.setChecked(false);
        URI uri = URI.create("ws://" + _deviceIp + ":9090");
        // A new client is made on every resume, because onPause disconnects the old one; incoming
        // messages are only logged.
        client = new JWebSocketClient(uri) {
            @Override
            public void onMessage(String message) {
                Log.e("JWebSClientService", message);
            }
        };

        // connectBlocking waits for the handshake, so it runs off the main thread after a pause of
        // WebSocketUtils.sleepMs; mode 3 is sent only once the socket reports open.
        new Thread("sendThread") {
            public void run() {
                try {
                    Thread.sleep(WebSocketUtils.sleepMs);
                    client.connectBlocking();
                    if (client != null && client.isOpen()) {
                        client.send(JSONutils.modeEnterData(3));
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
        // Makes the timer task skip its work while paused, though the Timer itself keeps running
        // until onDestroy.
        stopFlag = true;

        if (client != null && client.isOpen()) {
            // Mode 0 must go out before the socket is closed on the next line, or the robot would
            // not leave this mode.
            client.send(JSONutils.modeEnterData(0));
        }

        WebSocketUtils.disconnectAllSocket(client);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Loading an empty page ends the stream before the WebView is destroyed.
        mVideoView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        mVideoView.clearCache(true);
        mVideoView.destroy();
        mVideoView = null;
        // Cancelling the timer and then removing queued messages keeps stale hide or heartbeat
        // messages from reaching a destroyed activity.
        timerShow.cancel();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Runs on the main thread, so the timer's view changes and sends happen here rather than on
     * the Timer thread.
     */
    class MsgCallBack implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_SEND_TASK:
                    m_TaskFlag = !m_TaskFlag;
                    break;
                case MSG_HIDE_VIDEO_TITLE:
                    titleLayout.setVisibility(View.GONE);
                    break;
                case MSG_HALF_SECOND:

                    // MSG_HALF_SECOND arrives every 6 ticks (300 ms), and a heartbeat goes out on
                    // the sixth one, so about every 1.8 s.
                    Heartbeat++;
                    if (Heartbeat > 5) {
                        if (client != null && client.isOpen()) {
                            client.send(JSONutils.sendHeartBeat(service));
                        }
                        Heartbeat = 0;
                    }
                    break;

                case MSG_PLAYTYPE_FAIL:
                    selectMode = selectModeBck;
                    if(Instruction_number != 0){
                        Toast.makeText(AiNexColorReconizeActivity.this.getBaseContext(), R.string.play_fail,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
            return true;
        }
    }

    /**
     * Both listeners return true and so consume the touch; the WebView therefore never scrolls or
     * zooms, and any touch just reveals the title bar and restarts its 25 s countdown.
     */
    public void setVideoViewTouch() {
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
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_take_photo:
                // getBitmap reports success as a boolean, and the toast shows the shared save path
                // from SearchDeviceActivity.
                boolean status = DisplayUtils.getBitmap(mVideoView);


                if (status) {
                    Toast.makeText(AiNexColorReconizeActivity.this.getBaseContext(), getString(R.string.video_take_photo_text) + SearchDeviceActivity.photofile_path,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(AiNexColorReconizeActivity.this.getBaseContext(), R.string.save_photo_fail,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.hide_view:
                titleLayout.setVisibility(View.GONE);
                break;
            case R.id.left_button:
                finish();
                break;
            case R.id.contact_button:
                // Passing the fragment manager lets the contact dialog be shown over this
                // activity.
                ContactDialog.createDialog(getFragmentManager());
                break;
        }
    }

    /**
     * Runs every 50 ms on the Timer thread with no first delay; a separate counter keeps each job
     * on its own beat.
     */
    private void SetTimerTaskShowHide() {
        timerShow.schedule(new TimerTask() {
            @Override
            public void run() {
                // While paused, counters freeze rather than reset, so the countdowns resume where
                // they stopped.
                if (stopFlag == true) {
                    return;
                }


                if (titleLayout.getVisibility() == View.VISIBLE) {
                    cntTitle++;
                    // 501 ticks of 50 ms is about 25 s of the title staying visible before it is
                    // hidden.
                    if (cntTitle > 500) {
                        Message hideTitleMsg = new Message();
                        hideTitleMsg.what = MSG_HIDE_VIDEO_TITLE;
                        mHandler.sendMessage(hideTitleMsg);
                        cntTitle = 0;
                    }
                } else {
                    // Counting only while the title is visible means each showing gets a full
                    // countdown.
                    cntTitle = 0;
                }

                Message sendTaskMsg = new Message();
                sendTaskMsg.what = MSG_SEND_TASK;
                mHandler.sendMessage(sendTaskMsg);

                timerCnt++;
                // Six 50 ms ticks make a 300 ms beat, which the handler turns into heartbeats.
                if (timerCnt >= 6) {
                    Message msg = new Message();
                    msg.what = MSG_HALF_SECOND;
                    mHandler.sendMessage(msg);
                    timerCnt = 0;
                }

                timerURL++;
                if (timerURL > 100) {
                    Message msg = new Message();
                    msg.what = MSG_HIDE_HANDSHAKE;
                    mHandler.sendMessage(msg);
                    timerURL = 0;
                }
            }
        }, 0, 50);
    }

}
