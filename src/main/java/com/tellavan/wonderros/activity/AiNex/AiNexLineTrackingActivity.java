/*
 * Shows a robot's processed camera view and lets the user run line following and set its target
 * color over a websocket. onResume loads the HTTP stream into the WebView, then a background
 * thread connects the websocket on port 9090 and sends mode 4. onPause and onDestroy send mode 0
 * before disconnecting. Picking a color takes two presses of the pick button, with a drag over the
 * video in between: this sends normalized coordinates, then polls for the color. Replies arrive on
 * the websocket thread in handleRecvMsg and reach the UI through mHandler, while a 50 ms Timer
 * drives title hiding and the heartbeat.
 */
package com.tellavan.wonderros.activity.AiNex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tellavan.wonder_ai.weight.ColorCircle;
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
import java.math.BigDecimal;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AiNexLineTrackingActivity extends Activity implements View.OnClickListener {
    /**
     * Codes for mHandler. Within this class only MSG_HIDE_VIDEO_TITLE, MSG_HALF_SECOND,
     * MSG_HIDE_HANDSHAKE, MSG_GET_COLOR_SUCCESS and MSG_GET_COLOR_FAIL are ever sent.
     */
    public static final int MSG_HIDE_VIDEO_TITLE = 1;
    public static final int MSG_HIDE_HANDSHAKE = 2;
    public static final int MSG_SEND_TASK = 3;
    public static final int MSG_HIDE_ATTITUDE = 4;
    public static final int MSG_HALF_SECOND = 5;
    public static final int MSG_DISTANCE_UPDATA = 6;
    public static final int MSG_PLAYTYPE_SUCCESS = 7;
    public static final int MSG_PLAYTYPE_FAIL = 8;
    public static final int MSG_COUNT_CHANGE = 9;
    public static final int MSG_HIDE_COUNT = 10;
    public static final int MSG_GET_COLOR_SUCCESS = 11;
    public static final int MSG_GET_COLOR_FAIL = 12;


    /**
     * Created on the main thread in onCreate, so MsgCallBack runs on the UI thread; the timer and
     * websocket threads post to it rather than touching views.
     */
    private Handler mHandler;
    private String _deviceIp = "";
    private WebView mVideoView;
    /**
     * Counts 50 ms timer ticks and is reset at 10, so MSG_HALF_SECOND goes out every 500 ms; a
     * received color also resets it.
     */
    private int timerCnt = 0;
    /**
     * Counts half-second messages; at 4 a heartbeat is sent, so about once every 2 s.
     */
    private int Heartbeat = 0;
    private int selectMode = 0;
    private int selectModeBck = 0;
    /**
     * Ticks while the title bar is visible; touches reset it, and after 501 ticks (about 25 s) the
     * bar is hidden.
     */
    private int cntTitle = 0;
    private boolean m_TaskFlag;

    private LinearLayout videoLayout;

    /**
     * One Timer for the whole activity life, cancelled only in onDestroy; between onPause and
     * onResume stopFlag makes each tick return at once.
     */
    Timer timerShow = new Timer();
    private boolean stopFlag = false;


    /**
     * After 101 ticks (about 5 s) MSG_HIDE_HANDSHAKE is posted and the count restarts.
     */
    private int timerURL = 0;

    JWebSocketClient client;


    /**
     * Set in onResume just before setChecked(false), so that the unchecked callback returns
     * without sending a stop command; a checked callback clears it too.
     */
    private boolean resumeSetCheck = false;
    private FileOutputStream photofile;
    private RelativeLayout titleLayout;
    private String url;
    private TextView titleTv;
    private Button getColorBtn;
    private LinearLayout countDownLayout;
    private TextView countDownTv;
    private ImageView circlePicker;
    private RelativeLayout videoRl;
    private Bitmap bmp;
    private LinearLayout instructionLayout;
    private ColorCircle colorCircle;
    private int red;
    private int green;
    private int blue;
    /**
     * Service name passed to every JSONutils message builder.
     */
    private String service = "app";
    /**
     * Last coordinates given to sendColorXY; a call with the same pair sends nothing.
     */
    private float preX = 0;
    private float preY = 0;
    /**
     * True while the picker is shown; it switches the WebView touch handling and what the pick
     * button does.
     */
    private boolean startGetColor = false;
    private int startGetColorCnt = 0;
    /**
     * Set by handleRecvMsg on the websocket thread and polled and cleared by the retry thread
     * started in onClick.
     */
    private boolean hasGetColor = false;
    /**
     * Set by any get_target_color reply, successful or not, so the retry thread knows it may ask
     * again.
     */
    private boolean getColorStatus = false;
    private SeekBar colorSeek;
    private TextView colorThresholdValueTv;
    /**
     * Color threshold as a fraction, mapped to the slider as progress = value * 100 - 5.
     */
    private double colorValue = 0.5;
    /**
     * Pick point in WebView pixels, sent on confirm.
     */
    private float colorX = 0;
    private float colorY = 0;
    private int offsetX = 0;
    /**
     * Vertical gap in pixels between the finger and the pick point.
     */
    private int offsetY = 100;
    private boolean firstShowCircle = true;
    private boolean neverGetColor = true;
    /**
     * Estimated video size: the height is the WebView's height and the width is 1.33 times that.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    private SharedPreferences sp;
    private SwitchButton  switchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roslander_driving);

        // Handler built on the main thread, so MsgCallBack handles every posted message there.
        mHandler = new Handler(new MsgCallBack());

        // Device address from the launching intent; onResume builds both the stream and websocket
        // URLs from it.
        _deviceIp = this.getIntent().getStringExtra("deviceip");

        titleTv = findViewById(R.id.title_text);
        titleTv.setText(R.string.get_color_line_follow);
        titleLayout = findViewById(R.id.titleView);
        mVideoView = findViewById(R.id.video);
        // setInitialScale takes a percentage, and the smaller of the two ratios wins. For example,
        // with screenHigh 1080 and screenWidth 2400, scaleByHeight is 100*980/480 ≈ 204.2 and
        // scaleByWidth is 100*2400*3/2688 ≈ 267.9, so the page opens at 204%.
        double scaleByHeight = 100.0 * (MainActivity.screenHigh - 100) / 480;
        double scaleByWidth = 100.0 * MainActivity.screenWidth * 3 / 2688;
        double scale = Math.min(scaleByHeight, scaleByWidth);
        mVideoView.setInitialScale((int) scale);

        colorCircle =  findViewById(R.id.color_circle);
        videoLayout = findViewById(R.id.video_layout);
        getColorBtn = findViewById(R.id.choose_color_btn);
        countDownLayout = findViewById(R.id.count_down_layout);
        countDownTv = findViewById(R.id.count_down_tv);
        circlePicker = findViewById(R.id.circle_picker);
        instructionLayout = findViewById(R.id.instruction_layout);
        videoRl = findViewById(R.id.video_relativelayout);
        switchButton = findViewById(R.id.switch_button);
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Start is only sent if the socket is open, and the toast differs by whether a
                // color was ever confirmed. Stop is sent on an unchecked change unless onResume
                // caused it.
                if (isChecked == true) {
                    if (client != null && client.isOpen()) {
                        client.send(JSONutils.sendRunning(service, true));
                        if (neverGetColor) {
                            Toast.makeText(getBaseContext(), R.string.start_line_following, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getBaseContext(), R.string.start_line_follow, Toast.LENGTH_SHORT).show();
                        }
                    }
                    resumeSetCheck = false;
                } else {
                    if (resumeSetCheck == true) {
                        resumeSetCheck = false;
                        return;
                    }
                    if (client != null && client.isOpen()) {
                        client.send(JSONutils.sendRunning(service, false));
                        Toast.makeText(getBaseContext(), R.string.stop_line_following, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        sp = getSharedPreferences("ainex", Context.MODE_PRIVATE);
        // Threshold saved by the slider, or 0.5 on first run.
        colorValue = sp.getFloat("ainex_line_color", 0.5f);
        // The preference is stored as a float, and 0.35f reads back as 0.3499999940…, so it is
        // rounded to two places; the slider step below is rounded too, as 0.57 * 100 is 56.99….
        colorValue = keep2DoubleValue(colorValue);
        colorThresholdValueTv = findViewById(R.id.color_threshold_tv);
        colorSeek = findViewById(R.id.color_seekbar);
        colorThresholdValueTv.setText(String.valueOf(colorValue));
        // Inverse of the mapping in onProgressChanged, e.g. 0.57 gives progress 52, and (52 + 5) /
        // 100 gives back 0.57; the listener is set afterwards, so this sends nothing.
        colorSeek.setProgress((int) Math.round(colorValue * 100) - 5);
        colorSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every step is sent to the robot right away, shown to two places and saved;
                // commit writes synchronously on the UI thread.
                double value = (progress + 5) / 100.0;
                sendColorThreshold(value);
                colorThresholdValueTv.setText(String.valueOf(keep2DoubleValue(value)));
                colorValue = value;
                sp.edit().putFloat("ainex_line_color", (float) colorValue).commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The timer starts at once with no delay and keeps running across pauses, held back only
        // by stopFlag.
        setVideoViewTouch();
        SetTimerTaskShowHide();
    }

    @Override
    protected void onResume() {
        // The stream is reloaded on every resume because onPause leaves the WebView showing the
        // old page.
        url = "http://";
        url += _deviceIp;
        url += ":8080/stream?topic=/app/image_result";
        mVideoView.loadUrl(url);

        // Lets the timer ticks do their work again after onPause stopped them.
        stopFlag = false;

        URI uri_ws_command = URI.create("ws://" + _deviceIp + ":9090");
        resumeSetCheck = true;
        // Resets the switch so line following starts off after each resume; resumeSetCheck keeps
        // this from sending a stop.
        switchButton.setChecked(false);

        // A new client is made on each resume; onMessage runs on the client's own thread, not the
        // UI thread.
        client = new JWebSocketClient(uri_ws_command) {
            @Override
            public void onMessage(String message) {
                Log.e("JWebSClientService", message);
                handleRecvMsg(message);
            }
        };

        // The connect runs off the UI thread because connectBlocking waits for the handshake;
        // after the WebSocketUtils.sleepMs delay it sends mode 4 only if the socket opened.
        Thread sendThread = new Thread("sendThread") {
            public void run() {
                try {
                    Thread.sleep(WebSocketUtils.sleepMs);
                    client.connectBlocking();
                    if (client != null && client.isOpen()) {
                        client.send(JSONutils.modeEnterData(4));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        sendThread.start();

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stops the timer ticks from posting, then tells the robot to leave the mode (0) before
        // the socket is dropped.
        stopFlag = true;
        if (client != null && client.isOpen()) {
            client.send(JSONutils.modeEnterData(0));
        }
        WebSocketUtils.disconnectAllSocket(client);
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        if (client != null && client.isOpen()) {
            client.send(JSONutils.modeEnterData(0));
        }
        WebSocketUtils.disconnectAllSocket(client);
        // A blank page is loaded before the cache is cleared and the WebView destroyed. Cancelling
        // the timer and removing pending messages keeps later callbacks off the released views.
        mVideoView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        mVideoView.clearCache(true);
        mVideoView.destroy();
        mVideoView = null;
        timerShow.cancel();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Only replies whose service name contains get_target_color are handled; parse errors,
     * including a non-numeric channel, are logged and produce no toast.
     */
    private void handleRecvMsg(String message) {
        Log.d("tellavan4", message);
        try {
            JSONObject message_info = new JSONObject(message);
            String service = message_info.getString("service");
            if (service.contains("get_target_color")) {
                JSONObject values = message_info.getJSONObject("values");
                Boolean success = values.getBoolean("success");
                String colorText = values.getString("message");
                getColorStatus = true;
                // A reply with success false only sets getColorStatus, which makes the retry
                // thread request again.
                if (success) {
                    // The message holds decimal "r,g,b", e.g. "255,0,0" builds 0xffff0000; a count
                    // other than three shows the failure toast.
                    String[] RGB = colorText.split(",");
                    if (RGB.length == 3) {
                        int r = Integer.parseInt(RGB[0]);
                        int g = Integer.parseInt(RGB[1]);
                        int b = Integer.parseInt(RGB[2]);
                        int color = 0xff000000 | r << 16 | g << 8 | b;
                        onColorChanged(color);
                        hasGetColor = true;
                        Message msg = new Message();
                        msg.what = MSG_GET_COLOR_SUCCESS;
                        mHandler.sendMessage(msg);
                        // Restarts the half-second tick count after a color arrives.
                        timerCnt = 0;
                    } else {
                        Message msg = new Message();
                        msg.what = MSG_GET_COLOR_FAIL;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setVideoViewTouch() {
        // Touches on the outer layout are consumed and only show the title bar again.
        videoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                titleLayout.setVisibility(View.VISIBLE);
                cntTitle = 0;
                return true;
            }
        });
        // Returns false so the WebView still receives the touch after this listener.
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Outside pick mode a touch only shows the title bar; in pick mode only
                // ACTION_MOVE moves the picker.
                if (!startGetColor) {
                    titleLayout.setVisibility(View.VISIBLE);
                    cntTitle = 0;
                } else {
                    Log.i("tellavan5", "w:" + v.getWidth() + "----h:" + v.getHeight());
                    Log.i("tellavan5", "x:" + event.getX() + "----y:" + event.getY());
                    Log.i("tellavan5", "videoLeft:" + mVideoView.getLeft() + "----videoTop:" + mVideoView.getTop() + "---videoRight:" + mVideoView.getRight() + "---videoBottom:" + mVideoView.getBottom());
                    Log.i("tellavan5", "width:" + MainActivity.screenWidth + "----height:" + MainActivity.screenHigh);
                    videoHeight = mVideoView.getBottom() - mVideoView.getTop();
                    // the stream is shown at roughly 4:3
                    videoWidth = (int) ((mVideoView.getBottom() - mVideoView.getTop()) * 1.33);
                    Log.i("tellavan5", "video_width:" + videoWidth + "----video_height:" + videoHeight);
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // Allowed area for the finger, e.g. videoHeight 900 gives videoWidth 1197,
                        // so x must be 0..1172 and y 0..975; moves outside are ignored.
                        if (pointInRect(event.getX(), event.getY(), 0, 0, videoWidth - 25, videoHeight + offsetY - 25)) {
                            // The pick point moves with the picker, only here. It sits offsetY
                            // (100 px) above the finger so the finger does not hide it, and it is
                            // never less than 25.
                            colorX = event.getX();
                            if (event.getY() - offsetY > 25) {
                                colorY = event.getY() - offsetY;
                            } else {
                                colorY = 25;
                            }
                            // Picker position in parent coordinates, shifted 25 px left and up,
                            // e.g. finger y 300 with view top 0 gives pickY 175 and colorY 200.
                            float pickX = event.getX() + mVideoView.getLeft() - 25;
                            float pickY;
                            // Within 125 px of the top the picker is pinned to the view's top
                            // edge.
                            if (event.getY() < offsetY + 25) {
                                pickY = mVideoView.getTop();
                            } else {
                                pickY = event.getY() + mVideoView.getTop() - 25 - offsetY;
                            }
                            // Non-positive positions fall back to the view's left or top edge.
                            pickX = pickX > 0 ? pickX : mVideoView.getLeft();
                            pickY = pickY > 0 ? pickY : mVideoView.getTop();
                            circlePicker.setX(pickX);
                            circlePicker.setY(pickY);
                            Log.i("tellavan5", "区域里");
                        } else {
                            Log.i("tellavan5", "区域外 ");
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Coordinates go out as fractions of the estimated video size, e.g. height 900 gives width
     * 1197, so (598.5, 450) is sent as (0.5, 0.5).
     */
    private void sendColorXY(float x, float y) {
        if (x == preX && y == preY) {
            return;
        }
        preX = x;
        preY = y;
        videoHeight = mVideoView.getBottom() - mVideoView.getTop();
        videoWidth = (int) (videoHeight * 1.33);
        double keepX = keep2DoubleValue(x / videoWidth);
        double keepY = keep2DoubleValue(y / videoHeight);
        if (client != null && client.isOpen()) {
            client.send(JSONutils.sendTargetColor(this.service, keepX, keepY));
        }
    }

    /**
     * Builds a rosbridge-style call_service request to /line_following/set_target_color with x and
     * y of -1; JSON errors are ignored.
     */
    private void sendClearColor() {
        try {
            JSONObject command = new JSONObject();
            command.put("op", "call_service");
            command.put("service", "/line_following/set_target_color");
            JSONObject args = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("x", -1);
            data.put("y", -1);
            data.put("z", 0);
            args.put("data", data);
            command.put("args", args);
            System.out.println(command.toString());
            if (client != null && client.isOpen()) {
                client.send(command.toString());
            }
        } catch (Exception e) {

        }
    }

    private void sendGetColorCmd() {
        if (client != null && client.isOpen()) {
            client.send(JSONutils.getTargetColor(service));
        }
    }


    private void sendColorThreshold(double value) {
        if (client != null && client.isOpen()) {
            client.send(JSONutils.sendColorThreshold(service, value));
        }
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, so 0.575, stored as 0.57499999…, rounds
     * half-up to 0.57. A NaN or infinite value throws, is logged, and is returned unchanged.
     */
    private double keep2DoubleValue(double value) {
        try {
            BigDecimal b = new BigDecimal(value);
            value = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Close errors are only logged; the finally block nulls client either way.
     */
    private void disconnectAllSocket() {
        try {
            if (client != null) {
                client.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client = null;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_button:
                finish();
                break;
            case R.id.hide_view:
                titleLayout.setVisibility(View.GONE);
                break;
            case R.id.contact_button:
                ContactDialog.createDialog(getFragmentManager());
                break;
            // DisplayUtils.getBitmap reports success as a boolean, and on success the toast shows
            // SearchDeviceActivity.photofile_path.
            case R.id.video_take_photo:
                if (DisplayUtils.getBitmap(mVideoView)) {
                    Toast.makeText(getBaseContext(), getString(R.string.video_take_photo_text) + SearchDeviceActivity.photofile_path, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getBaseContext(), R.string.save_photo_fail, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.choose_color_btn:
                // First press enters pick mode and places the picker 25 px up and left of the
                // WebView's center, which also becomes the default pick point.
                if (!startGetColor) {
                    startGetColor = true;
                    getColorBtn.setText(R.string.confirm_color);
                    getColorBtn.setBackground(getDrawable(R.drawable.rec_deeper_button_pressed));
                    circlePicker.setVisibility(View.VISIBLE);
                    colorX = mVideoView.getWidth() / 2 - 25;
                    colorY = mVideoView.getHeight() / 2 - 25;
                    circlePicker.setX(colorX);
                    circlePicker.setY(colorY);
                    if (firstShowCircle) {
                        firstShowCircle = false;
                    }
                } else {
                    // Second press confirms. Both flags are cleared first so an old reply cannot
                    // end the new polling early, then the coordinates are sent.
                    neverGetColor = false;
                    circlePicker.setVisibility(View.INVISIBLE);
                    startGetColor = false;
                    hasGetColor = false;
                    getColorBtn.setBackground(getDrawable(R.drawable.rec_button_unpress_orange));
                    getColorBtn.setText(R.string.get_color);
                    getColorStatus = false;
                    sendColorXY(colorX, colorY);
                    // ask for the picked color, retrying while replies come back without one
                    Thread sendThread = new Thread("sendThread") {
                        public void run() {
                            try {
                                Thread.sleep(500);
                                sendGetColorCmd();
                                for (int i = 0; i < 10; i++) {
                                    if (hasGetColor) {
                                        hasGetColor = false;
                                        return;
                                    }
                                    if (getColorStatus) {
                                        getColorStatus = false;
                                        sendGetColorCmd();
                                    }
                                    Thread.sleep(200);
                                }
                            } catch (Exception e) {

                            }
                        }
                    };
                    sendThread.start();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Splits the packed ARGB int into channels, e.g. 0xff00ff00 gives 0, 255, 0, and passes the
     * whole color to the ColorCircle view.
     */
    public void onColorChanged(int color) {
        red = (color & 0x00ff0000) >> 16;
        green = (color & 0x0000ff00) >> 8;
        blue = (color & 0x000000ff);
        Log.d("tellavan2", "R : = " + red);
        Log.d("tellavan2", "G : = " + green);
        Log.d("tellavan2", "B : = " + blue);
        colorCircle.setCircleColor(color);
    }

    /**
     * Runs on the Timer's thread every 50 ms and only changes counters and posts messages; views
     * change on the UI thread in MsgCallBack.
     */
    private void SetTimerTaskShowHide() {
        timerShow.schedule(new TimerTask() {
            public void run() {
                if (stopFlag) {
                    return;
                }
                if (titleLayout.getVisibility() == View.VISIBLE) {
                    cntTitle++;
                    if (cntTitle > 500) {
                        Message msg = new Message();
                        msg.what = MSG_HIDE_VIDEO_TITLE;
                        mHandler.sendMessage(msg);
                        cntTitle = 0;
                    }
                } else {
                    cntTitle = 0;
                }

                timerCnt++;
                if (timerCnt >= 10) {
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

    /**
     * Edges count as inside; any coordinate outside the bounds returns false.
     */
    private boolean pointInRect(float x, float y, float left, float top, float right, float bottom) {
        if (x < left) {
            return false;
        }
        if (x > right) {
            return false;
        }
        if (y < top) {
            return false;
        }
        if (y > bottom) {
            return false;
        }
        return true;
    }

    /**
     * Runs on the main thread for all codes and always reports the message as handled, even for
     * codes with no case.
     */
    class MsgCallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_HIDE_VIDEO_TITLE: {
                    titleLayout.setVisibility(View.GONE);
                    break;
                }
                case MSG_HIDE_COUNT:
                    countDownLayout.setVisibility(View.GONE);
                    instructionLayout.setVisibility(View.VISIBLE);
                    break;
                case MSG_SEND_TASK: {
                    m_TaskFlag = !m_TaskFlag;
                    break;
                }
                // On failure the mode goes back to the last confirmed one, and on success that
                // backup is updated.
                case MSG_PLAYTYPE_FAIL: {
                    selectMode = selectModeBck;
                    break;
                }
                case MSG_PLAYTYPE_SUCCESS: {
                    selectModeBck = selectMode;
                    break;
                }
                // Each fourth half-second message, about every 2 s, sends a heartbeat if the
                // socket is open; the count resets whether or not it was sent.
                case MSG_HALF_SECOND: {
                    Heartbeat++;
                    if (Heartbeat >= 4) {
                        if (client != null && client.isOpen()) {
                            client.send(JSONutils.sendHeartBeat(service));
                        }
                        Heartbeat = 0;
                    }

                    break;
                }
                case MSG_GET_COLOR_SUCCESS:
                    Toast.makeText(getBaseContext(), R.string.getting_color_success, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_GET_COLOR_FAIL:
                    Toast.makeText(getBaseContext(), R.string.getting_color_failed, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    }
}
