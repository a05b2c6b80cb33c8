/*
 * Runs the manual driving screen: a WebView shows the robot's camera stream while a WebSocket to
 * port 9090 carries velocity commands. The joystick and both turn buttons end in sendCarCmd, which
 * stores the last x, y and yaw so each input keeps the other's part. The socket and stream open in
 * onResume and close in onPause after a stop command, and a 50 ms timer started in onCreate hides
 * the title bar after a time without touches. Subclasses adjust it through getTitleId and
 * isMecanum.
 */
package com.tellavan.wonderros.activity.RosLander;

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

import com.tellavan.wonderros.R;
import com.tellavan.wonderros.activity.MainActivity;
import com.tellavan.wonderros.activity.SearchDeviceActivity;
import com.tellavan.wonderros.component.HandShakeX;
import com.tellavan.wonderros.connect.JWebSocketClient;
import com.tellavan.wonderros.dialog.ContactDialog;
import com.tellavan.wonderros.utils.DisplayUtils;
import com.tellavan.wonderros.utils.NumberConverter;
import com.tellavan.wonderros.utils.WebSocketUtils;

import org.json.JSONObject;

import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Drives a mecanum chassis: the joystick gives linear x and y, the two turn buttons angular z.
 * The tank and Ackermann screens extend it and send linear x only.
 */
public class RosLanderControlActivity extends Activity implements HandShakeX.DirectionListener {
    /**
     * Sent from the timer thread and handled by MsgCallBack on the main thread, where the title
     * bar can be hidden.
     */
    public static final int MSG_HIDE_VIDEO_TITLE = 1;

    private RelativeLayout titleLayout;
    private WebView mVideoView;
    private Handler mHandler;
    JWebSocketClient client;
    private String _deviceIp = "";
    /**
     * Counts 50 ms timer ticks since the last touch on the video; the title hides on tick 501,
     * about 25 s.
     */
    private int cntTitle = 0;
    Timer timerShow = new Timer();
    // same speed scale as the NexArm chassis
    private int speedValue = 50;
    /**
     * Last command sent, read back so a new joystick angle keeps the running turn and a turn press
     * keeps the running linear motion.
     */
    private double xPrev = 0, yPrev = 0, zPrev = 0;

    /** false on chassis that cannot move sideways. */
    protected boolean isMecanum() {
        return true;
    }

    protected int getTitleId() {
        return R.string.roslander_title1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_control);
        mHandler = new Handler(new MsgCallBack());
        _deviceIp = getIntent().getStringExtra("deviceip");
        ((TextView) findViewById(R.id.title_text)).setText(getTitleId());
        titleLayout = findViewById(R.id.titleView);
        mVideoView = findViewById(R.id.video);
        // Scales the page so a 1280x480 frame fits the screen, taking the smaller ratio in
        // percent: height 1080 and width 2340 give min(225, 182.8), cast to 182.
        mVideoView.setInitialScale((int) Math.min(MainActivity.screenHigh * 100.0 / 480,
                MainActivity.screenWidth * 100.0 / 1280));
        ((HandShakeX) findViewById(R.id.hand_shakex)).setDirectionListener(this);

        findViewById(R.id.ibtn_left1).setOnTouchListener(new TurnListener(speedValue));
        findViewById(R.id.ibtn_right1).setOnTouchListener(new TurnListener(-speedValue));

        // Any touch on the video shows the title bar and restarts the countdown; returning true
        // consumes the touch.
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
        timerShow.schedule(new TimerTask() {
            @Override
            public void run() {
                if (titleLayout.getVisibility() == View.VISIBLE && ++cntTitle > 500) {
                    mHandler.sendEmptyMessage(MSG_HIDE_VIDEO_TITLE);
                    cntTitle = 0;
                }
            }
        }, 0, 50);
    }

    /** Turns while the button is held, keeping the joystick's linear velocity. */
    private class TurnListener implements View.OnTouchListener {
        private final double angular;

        TurnListener(double angular) {
            this.angular = angular;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Press sends the turn with the stored linear values; release or cancel sends a zero
            // turn and keeps them, so straight driving continues.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    sendCarCmd(xPrev, yPrev, angular);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    sendCarCmd(xPrev, yPrev, 0.0);
                    break;
            }
            // Returning false lets the button's own touch handling still run.
            return false;
        }
    }

    @Override
    protected void onResume() {
        // The stream is reloaded on every resume from port 8080 of the same robot address.
        mVideoView.loadUrl("http://" + _deviceIp + ":8080/stream?topic=/depth_cam/rgb/image_raw");
        client = new JWebSocketClient(URI.create("ws://" + _deviceIp + ":9090")) {
            @Override
            public void onMessage(String message) {
                Log.e("JWebSClientService", message);
            }
        };
        // connectBlocking waits for the handshake, so it runs off the main thread; until the
        // socket opens, sendCarCmd skips the send.
        new Thread("sendThread") {
            @Override
            public void run() {
                try {
                    client.connectBlocking();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The stop goes out before the socket is closed, so a zero velocity is the last command
        // published.
        sendCarCmd(0, 0, 0);
        WebSocketUtils.disconnectAllSocket(client);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        timerShow.cancel();
        // Replaces the stream page with an empty one before the WebView is destroyed.
        mVideoView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        mVideoView.clearCache(true);
        mVideoView.destroy();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Angles within 15 degrees of an axis snap to it, as on the NexArm chassis; -1 stops the
     * linear motion and keeps the turn.
     */
    @Override
    public synchronized void onDirection(int direction) {
        if (direction < 0) {
            sendCarCmd(0, 0, zPrev);
            return;
        }
        // Bounds are strict: 14 snaps to 0 but 15 stays 15, and 80 becomes 90; other angles pass
        // unchanged, e.g. 45 gives x about 35.4 and y about -35.4.
        if (direction > 345 || direction < 15) {
            direction = 0;
        } else if (direction > 75 && direction < 105) {
            direction = 90;
        } else if (direction > 165 && direction < 195) {
            direction = 180;
        } else if (direction > 255 && direction < 285) {
            direction = 270;
        }
        // Without mecanum wheels y is always sent as 0, so the joystick drives only forward and
        // back.
        sendCarCmd(getAheadValue(direction), isMecanum() ? getSideValue(direction) : 0.0, zPrev);
    }

    /** Linear x: +speed at 90, -speed at 270, 0 at 0 and 180. */
    private double getAheadValue(int direction) {
        double value;
        if (direction <= 90) {
            // 57.3 approximates degrees per radian; each branch mirrors the angle into 0-90 and
            // the branch sets the sign, e.g. 225 gives -50 x cos(45/57.3), about -35.4.
            value = speedValue * Math.sin(direction / 57.3);
        } else if (direction <= 180) {
            value = speedValue * Math.sin((180 - direction) / 57.3);
        } else if (direction <= 270) {
            value = -speedValue * Math.cos((270 - direction) / 57.3);
        } else {
            value = -speedValue * Math.sin((360 - direction) / 57.3);
        }
        return NumberConverter.keepDoubleValue(value, 2);
    }

    /** Linear y: -speed at 0 (right), +speed at 180 (left), 0 at 90 and 270. */
    private double getSideValue(int direction) {
        double value;
        if (direction <= 90) {
            // Right is negative y: 0 gives -50, 180 gives +50, and 315 gives -50 x cos(45/57.3),
            // about -35.4.
            value = -speedValue * Math.cos(direction / 57.3);
        } else if (direction <= 180) {
            value = speedValue * Math.cos((180 - direction) / 57.3);
        } else if (direction <= 270) {
            value = speedValue * Math.sin((270 - direction) / 57.3);
        } else {
            value = -speedValue * Math.cos((360 - direction) / 57.3);
        }
        return NumberConverter.keepDoubleValue(value, 2);
    }

    /** Publishes to /ros_robot_controller/cmd_vel, as NexArmMecanumControlActivity.sendCarCmd does. */
    private void sendCarCmd(double x, double y, double yaw) {
        // Stored before sending, so the values are remembered even when the socket is closed and
        // nothing goes out.
        xPrev = x;
        yPrev = y;
        zPrev = yaw;
        try {
            JSONObject linear = new JSONObject();
            linear.put("x", x);
            linear.put("y", y);
            linear.put("z", 0.0);
            JSONObject angular = new JSONObject();
            angular.put("x", 0.0);
            angular.put("y", 0.0);
            angular.put("z", yaw);
            // Builds a publish request whose msg has Twist-shaped linear and angular parts; only
            // linear x, linear y and angular z carry values.
            JSONObject msg = new JSONObject();
            msg.put("linear", linear);
            msg.put("angular", angular);
            JSONObject send = new JSONObject();
            send.put("op", "publish");
            send.put("topic", "/ros_robot_controller/cmd_vel");
            send.put("msg", msg);
            Log.i("tellavan3", send.toString());
            if (client != null && client.isOpen()) {
                client.send(send.toString());
            }
        } catch (Exception e) {
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                break;
            case R.id.hide_view:
                titleLayout.setVisibility(View.GONE);
                break;
            case R.id.video_take_photo:
                // On true the toast names SearchDeviceActivity.photofile_path, set in that
                // screen's onCreate; on false it reports a failed save.
                if (DisplayUtils.getBitmap(mVideoView)) {
                    Toast.makeText(getBaseContext(), getString(R.string.video_take_photo_text)
                            + SearchDeviceActivity.photofile_path, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getBaseContext(), R.string.save_photo_fail, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.contact_button:
                ContactDialog.createDialog(getFragmentManager());
                break;
        }
    }

    /**
     * mHandler is built in onCreate without a Looper argument, so this callback runs on the main
     * thread and may change views.
     */
    class MsgCallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_HIDE_VIDEO_TITLE) {
                titleLayout.setVisibility(View.GONE);
            }
            return true;
        }
    }
}
