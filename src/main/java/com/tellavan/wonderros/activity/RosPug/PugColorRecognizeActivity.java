/*
 * Shows a robot's color-detection video in a WebView and switches detection on and off with JSON
 * messages over a WebSocket. Each onResume loads the device's image stream and opens a new socket
 * on a background thread, then sends an enter call and a first heartbeat. A 50 ms Timer posts
 * ticks to a main-thread Handler, which hides the title bar after long idle and resends the
 * heartbeat. Touch listeners show the title bar and reset the idle count. Leaving by back or the
 * left button sends a zero move and an exit call; onPause closes the socket.
 */
package com.tellavan.wonderros.activity.RosPug;

import android.app.Activity;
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
import com.suke.widget.SwitchButton;

import java.io.FileOutputStream;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PugColorRecognizeActivity extends Activity implements
        View.OnClickListener {

    private RelativeLayout titleLayout;
    private WebView mVideoView;

    /**
     * Rebuilt on every onResume and set to null in onPause, so each use checks both null and
     * isOpen.
     */
    JWebSocketClient client;
    private String _deviceIp = "";
    private int Heartbeat = 0;

    private int timerCnt = 0;
    private int Instruction_number = 0;
    private int selectMode = 0;
    private int selectModeBck = 0;
    private int cntTitle = 0;

    private String url;

    private Bitmap bmp;
    private FileOutputStream photofile;
    private LinearLayout videoLayout;

    private SwitchButton switchButton;

    private Handler mHandler;
    public static final int MSG_HIDE_VIDEO_TITLE    = 1;
    public static final int MSG_HIDE_HANDSHAKE      = 2;
    public static final int MSG_SEND_TASK           = 3;
    public static final int MSG_HIDE_ATTITUDE       = 4;
    public static final int MSG_HALF_SECOND         = 5;
    public static final int MSG_DISTANCE_UPDATA     = 6;
    public static final int MSG_PLAYTYPE_SUCCESS    = 7;
    public static final int MSG_PLAYTYPE_FAIL       = 8;

    private boolean m_TaskFlag;
    Timer timerShow = new Timer();
    private boolean stopFlag = false;
    private boolean url_one = false;
    private int timerURL = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pug_color_recognition);
        mHandler = new Handler(new MsgCallBack());

        titleLayout = (RelativeLayout) findViewById(R.id.titleView);

        mVideoView = (WebView) findViewById(R.id.video);
        // Takes the smaller of two scales, so the video fits both dimensions; for a 1080 by 1920
        // screen this gives min(300, 233.3), so the scale becomes 233.
        double video_scall = Math.min(MainActivity.screenHigh * 100.0 / 360.0,
                MainActivity.screenWidth * 7 * 100.0 / 5760.0);
        mVideoView.setInitialScale((int) video_scall);

        videoLayout = (LinearLayout) findViewById(R.id.video_layout);

        switchButton = (SwitchButton) findViewById(R.id.switch_button);
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {

                if (isChecked) {
                    Instruction_number=4;
                    Message msg = new Message();
                    msg.what = MSG_PLAYTYPE_SUCCESS;
                    mHandler.sendMessage(msg);

                    // The socket connects on a background thread, so it may not be open yet; the
                    // command is then skipped without any retry.
                    if (null != client && client.isOpen()) {
                        client.send(JSONutils.send_data("call_service","color_detect/set_running","true"));
                    }

                    Toast.makeText(getBaseContext(),R.string.start_recognition,Toast.LENGTH_SHORT).show();

                } else {

                    Instruction_number=5;

                    if (null != client && client.isOpen()) {
                        client.send(JSONutils.send_data("call_service","color_detect/set_running","false"));
                    }

                    Toast.makeText(getBaseContext(),R.string.stop_recognition,Toast.LENGTH_SHORT).show();
                }


            }
        });

        // Read once here, but the stream and socket URLs are built from it again on each resume.
        _deviceIp    = getIntent().getStringExtra("deviceip");
        setVideoViewTouch();

        // Started once per instance and cancelled only in onDestroy; while paused, stopFlag makes
        // each tick return early.
        SetTimerTaskShowHide();

    }

    @Override
    protected void onResume() {
        url = "http://";
        url += _deviceIp;
        url += ":8080/stream?topic=/color_detect/image_result";

        mVideoView.loadUrl(url);
        stopFlag = false;

        URI uri = URI.create("ws://" + _deviceIp + ":9090");
        client = new JWebSocketClient(uri) {
            @Override
            public void onMessage(String message) {
                //  message就是接收到的消息
                Log.e("JWebSClientService", message);

            }
        };

        // connectBlocking waits for the handshake, so it runs off the main thread; enter is sent
        // before the first heartbeat, and a failed connect is only logged.
        new Thread("sendThread") {
            @Override
            public void run() {
                try {
                    client.connectBlocking();

                    if (null != client && client.isOpen()) {
                        client.send(JSONutils.send("call_service","color_detect/enter"));
                        client.send(JSONutils.sendHeartBeat("color_detect"));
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
        // Closing the socket first means later sends from the switch, heartbeat or back press find
        // client null and are skipped.
        disconnectAllSocket();
        stopFlag = true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Loading an empty page stops the running stream before the WebView is destroyed.
        mVideoView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        mVideoView.clearCache(true);

        mVideoView.destroy();
        mVideoView = null;

        // Cancelling the timer and clearing queued messages keeps late ticks from reaching views
        // after destruction.
        timerShow.cancel();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void setVideoViewTouch() {

        videoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any touch shows the title bar again and restarts the idle count; returning true
                // consumes the event, so the WebView gets no scroll or zoom.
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

    /**
     * The finally block nulls client even when close throws, so no later code uses a half-closed
     * socket.
     */
    private void disconnectAllSocket() {

        try {
            if (null != client) {
                client.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            client = null;
        }

    }



    @Override
    public void onBackPressed() {

        if (null != client && client.isOpen()) {

            // A zero velocity with stop set is published before exit, so the robot is not left
            // moving.
            controlAheadCmd(0,0,0);
            client.send(JSONutils.send("call_service","color_detect/exit"));
        }

        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.left_button:
                if (null != client && client.isOpen()) {
                    controlAheadCmd(0,0,0);
                    client.send(JSONutils.send("call_service","color_detect/exit"));
                }
                finish();
                break;

            case R.id.hide_view:
                titleLayout.setVisibility(View.GONE);
                break;

            case R.id.video_take_photo:

                // getBitmap reports success as a boolean, and the toast shows the save folder only
                // on success.
                if(DisplayUtils.getBitmap(mVideoView))
                {
                    Toast.makeText(getBaseContext(),getString(R.string.video_take_photo_text)+SearchDeviceActivity.photofile_path,Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(getBaseContext(),R.string.save_photo_fail, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.contact_button:    //联系
                ContactDialog.createDialog(getFragmentManager());
                break;

        }
    }

    /**
     * Publishes to the velocity topic with x and y divided by 100 and yaw_rate unchanged; for
     * example x=50 becomes 0.5. JSON errors are ignored, and nothing is sent when the socket is
     * closed.
     */
    private void controlAheadCmd(double x,double y,double z){

        JSONObject obj = new JSONObject();

        try {
            obj.put("op","publish");
            obj.put("topic","/pug_control/velocity_move");

            JSONObject data = new JSONObject();

            data.put("x",x/100);
            data.put("y",y/100);
            data.put("yaw_rate",z);
            data.put("stop",true);

            obj.put("msg",data);

            Log.i("tellavan2", obj.toString());

            if(null != client && client.isOpen()) {
                client.send(obj.toString());
            }
        }catch (Exception e) {

        }
    }


    private void SetTimerTaskShowHide() {

        // Runs on the Timer's own thread every 50 ms, so all view changes go through mHandler to
        // the main thread.
        timerShow.schedule(new TimerTask() {
            @Override
            public void run() {

                if(stopFlag) return;

                if(titleLayout.getVisibility() == View.VISIBLE)
                {
                    cntTitle++;
                    // The count must pass 500 ticks, so about 25 s of a visible title bar with no
                    // touch passes before it hides.
                    if(cntTitle > 500)
                    {
                        Message msg = new Message();
                        msg.what = MSG_HIDE_VIDEO_TITLE;
                        mHandler.sendMessage(msg);
                        cntTitle = 0;
                    }
                }
                else
                {
                    cntTitle = 0;
                }

                Message msg = new Message();
                msg.what = MSG_SEND_TASK;
                mHandler.sendMessage(msg);

                timerCnt++;
                // Every sixth tick, about 300 ms, the handler advances the heartbeat count.
                if(timerCnt >= 6)
                {
                    msg = new Message();
                    msg.what = MSG_HALF_SECOND;
                    mHandler.sendMessage(msg);
                    timerCnt = 0;
                }

                timerURL++;
                // Posts MSG_HIDE_HANDSHAKE once every 101 ticks, about 5 s.
                if(timerURL > 100){

                    msg = new Message();
                    msg.what = MSG_HIDE_HANDSHAKE;
                    mHandler.sendMessage(msg);
                    timerURL = 0;
                }


            }
        }, 0, 50);

    }

    /**
     * Runs on the main thread, so it may change views and send on the socket that onPause closes
     * there.
     */
    class MsgCallBack implements Handler.Callback {

        public boolean handleMessage(Message inputMessage) {


            switch (inputMessage.what) {

                case MSG_HIDE_VIDEO_TITLE:

                    titleLayout.setVisibility(View.GONE);

                    break;

                case MSG_SEND_TASK:

                    // Flips on every 50 ms tick.
                    m_TaskFlag = !m_TaskFlag;


                    break;

                case MSG_HALF_SECOND:

                    Heartbeat++;
                    // Sends on the seventh MSG_HALF_SECOND, so a heartbeat goes out about every
                    // 2.1 s while the socket is open.
                    if(Heartbeat > 6) {

                        if (null != client && client.isOpen()) {
                            client.send(JSONutils.sendHeartBeat("color_detect"));
                        }

                        Heartbeat = 0;
                    }

                    break;


                case MSG_PLAYTYPE_FAIL:

                    // Restores the previous mode from the backup value; the toast appears only
                    // after the switch has set an instruction number.
                    selectMode = selectModeBck;

                    if(Instruction_number != 0) {

                        Toast.makeText(getBaseContext(), R.string.play_fail, Toast.LENGTH_SHORT).show();

                    }

                    break;

                case MSG_PLAYTYPE_SUCCESS:

                    break;

            }

            return true;

        }
    }

}
