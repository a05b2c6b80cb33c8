/*
 * Shows the robot's camera stream in a WebView and drives an automatic kick mode over a websocket
 * to the same device on port 9090. The user picks a target color by dragging a circle over the
 * video; confirming sends the point as fractions of the video size, then polls until the device
 * reports the color, which is shown in a color circle. A switch starts or stops the run, and a
 * seek bar sends a color threshold that is kept in SharedPreferences. A 50 ms Timer and the socket
 * callback post codes to a Handler for title hiding, heartbeats and result toasts. onResume opens
 * the socket and enters mode 2; onPause sends mode 0 and disconnects.
 */
package com.tellavan.wonderros.activity.AiNex;

import android.app.Activity;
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

public class AiNexAutomaticKickActivity extends Activity implements View.OnClickListener{

    /**
     * Message codes read by MsgCallBack; the timer posts the title, half-second and handshake
     * codes, and handleRecvMsg posts the two get-color results.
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

    private Button getColorBtn;
    private ImageView circlePicker;

    private String _deviceIp = "";
    private TextView titleTv;
    private TextView countDownTv;
    private RelativeLayout titleLayout;

    /**
     * Counts 50 ms timer ticks toward the next half-second message; handleRecvMsg also zeroes it
     * after a color arrives, which pushes that message back.
     */
    private int timerCnt = 0;
    /**
     * Counts half-second messages so a heartbeat goes out on every fourth one.
     */
    private int Heartbeat = 0;
    private int selectMode = 0;
    /**
     * Backup of selectMode, copied forward on a play-type success and restored on a failure.
     */
    private int selectModeBck = 0;
    private int cntTitle = 0;
    Timer timerShow = new Timer();
    JWebSocketClient client;
    private Handler mHandler;
    private boolean m_TaskFlag;
    private boolean stopFlag = false;
    private int timerURL = 0;

    /**
     * Set just before onResume unchecks the switch, so the listener can tell that programmatic
     * uncheck from a user one and skip the stop command.
     */
    private boolean resumeSetCheck = false;
    private LinearLayout videoLayout, instructionLayout, countDownLayout;
    private WebView mVideoView;
    private SwitchButton switchButton;
    /**
     * True while the color picker circle is shown and video touches move it instead of showing the
     * title bar.
     */
    private boolean startGetColor = false;
    private int startGetColorCnt = 0;
    /**
     * Set by the socket callback on a parsed color and read by the polling thread in onClick to
     * stop retrying.
     */
    private boolean hasGetColor = false;
    /**
     * Set on any get_target_color reply, success or not, and used by the polling thread to know a
     * new request may be sent.
     */
    private boolean getColorStatus = false;

    private int red;
    private int green;
    private int blue;

    private Bitmap bmp;
    private FileOutputStream photofile;
    private ColorCircle colorCircle;
    private RelativeLayout videoRl;
    private SharedPreferences sp;
    private String url;
    private SeekBar colorSeek;
    private TextView colorThresholdValueTv;
    /**
     * Color threshold, kept in the range the seek bar maps to ((progress + 5) / 100) and stored
     * under "ainex_kick_color".
     */
    private double colorValue = 0.5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roslander_driving);
        // The Handler is built on the UI thread, so work posted from the timer and socket threads
        // runs there and may touch views.
        mHandler = new Handler(new MsgCallBack());   //处理程序有关的Handler

        _deviceIp = getIntent().getStringExtra("deviceip");

        titleTv = (TextView)findViewById(R.id.title_text);
        titleTv.setText(R.string.automatic_kick);

        titleLayout = (RelativeLayout)findViewById(R.id.titleView);

        mVideoView = (WebView) findViewById(R.id.video);
        // Takes the smaller of two scale percentages so the stream fits both height and width; for
        // example, a screenHigh of 580 gives (480 * 100 / 480) = 100 from the height term.
        double videoScale = Math.min((MainActivity.screenHigh-100)*100.0/480.0,MainActivity.screenWidth*3*100.0/2688.0);
        mVideoView.setInitialScale((int)videoScale);

        colorCircle = (ColorCircle) findViewById(R.id.color_circle);

        videoLayout = (LinearLayout)findViewById(R.id.video_layout);

        getColorBtn = (Button) findViewById(R.id.choose_color_btn);

        countDownLayout = (LinearLayout)findViewById(R.id.count_down_layout);

        countDownTv = (TextView)findViewById(R.id.count_down_tv);

        circlePicker = (ImageView)findViewById(R.id.circle_picker);

        instructionLayout = (LinearLayout)findViewById(R.id.instruction_layout);

        videoRl = (RelativeLayout)findViewById(R.id.video_relativelayout);

        switchButton = (SwitchButton)findViewById(R.id.switch_button);

        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Checking the switch sends the start command only when the socket is open; the
                // toast reminds the user to pick a color if none was ever confirmed.
                if (isChecked){
                    if (client != null && client.isOpen()) {
                        client.send(JSONutils.sendRunning(service, true));
                        if (neverGetColor){
                            Toast.makeText(getBaseContext(), R.string.start_kick_select_color, Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(getBaseContext(), R.string.start_kick, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Clearing the flag here means a stale true left by onResume, when
                    // setChecked(false) did not fire, cannot later swallow a real uncheck.
                    resumeSetCheck = false;
                }else{
                    // This uncheck came from onResume resetting the switch, so no stop command or
                    // toast is sent.
                    if (resumeSetCheck){
                        resumeSetCheck = false;
                        return;
                    }

                    if (client != null && client.isOpen()) {
                        client.send(JSONutils.sendRunning(service, false));
                        Toast.makeText(getBaseContext(), R.string.end_kick, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        sp = getSharedPreferences("ainex", MODE_PRIVATE);
        // The stored float is rounded to two places because float-to-double widening adds noise
        // (0.05f becomes 0.0500000007...), which would show in the label.
        colorValue = sp.getFloat("ainex_kick_color", 0.5f);
        colorValue = keep2DoubleValue(colorValue);
        colorThresholdValueTv = (TextView) findViewById(R.id.color_threshold_tv);
        colorSeek = (SeekBar) findViewById(R.id.color_seekbar);
        colorThresholdValueTv.setText(String.valueOf(colorValue));
        // Inverse of the listener's mapping: a stored 0.5 gives progress 50 - 5 = 45.
        colorSeek.setProgress((int) Math.round(100*colorValue) - 5);
        colorSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 maps to 0.05, so the threshold never reaches zero; progress 45 maps
                // back to 0.5.
                double value = (progress + 5) / 100.0;
                sendColorThreshold(value);
                colorThresholdValueTv.setText(String.valueOf(keep2DoubleValue(value)));
                colorValue = value;
                // commit() writes the value synchronously on every progress step, including the
                // setProgress call made during onCreate.
                sp.edit().putFloat("ainex_kick_color", (float) colorValue).commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        setVideoViewTouch();

        SetTimerTaskShowHide();
    }

    @Override
    protected void onResume() {
        // Builds the HTTP stream address on port 8080 of the device for the processed image topic
        // and reloads it each time the activity resumes.
        url = "http://";
        url = url + _deviceIp;
        url = url + ":8080/stream?topic=/app/image_result";
        mVideoView.loadUrl (url);
        stopFlag = false;
        String drivingurl = "ws://" + _deviceIp + ":9090";
        URI uri = URI.create(drivingurl);

        // The switch is reset to off on every resume, so the run is never shown as on after
        // returning to the screen.
        resumeSetCheck = true;
        switchButton.setChecked(false);

        // A new client is made on each resume because onPause disconnects the previous one; every
        // received text goes to handleRecvMsg on the socket thread.
        client = new JWebSocketClient(uri) {
            @Override
            public void onMessage(String message) {
                Log.e("JWebSClientService", message);
                handleRecvMsg(message);
            }
        };

        // Connecting blocks, so it runs off the UI thread after a fixed delay; the mode 2 entry is
        // sent only if the connection actually opened.
        new Thread("sendThread") {
            @Override
            public void run() {
                try {
                    Thread.sleep(WebSocketUtils.sleepMs);
                    client.connectBlocking();

                    if (client != null && client.isOpen()) {
                        client.send(JSONutils.modeEnterData(2));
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
        // Makes the timer task return early, freezing the title, heartbeat and handshake counters
        // while paused.
        stopFlag = true;

        // The mode 0 message is sent before disconnecting so the device leaves this mode; if the
        // socket is already closed, only the disconnect runs.
        if (client != null && client.isOpen()) {
            client.send(JSONutils.modeEnterData(0));
        }
        // 断开所有的socket
        WebSocketUtils.disconnectAllSocket(client);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The WebView is emptied and its cache cleared before destroy, and the field is nulled so
        // it is not reused after destroy.
        mVideoView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        mVideoView.clearCache(true);
        mVideoView.destroy();
        mVideoView = null;
        // The timer is cancelled before pending handler messages are removed, so no new message
        // targets views after the activity is gone.
        timerShow.cancel();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    /*
     * 处理回调的数据
     */
    private void handleRecvMsg(String message){
        Log.d("tellavan4", message);
        try {
            // A message without a "service" string, or one that is not JSON, throws and is only
            // printed; only get_target_color replies are acted on.
            JSONObject jMessage = new JSONObject(message);
            String getService = jMessage.getString("service");
            if(getService.contains("get_target_color")){
                JSONObject values = jMessage.getJSONObject("values");
                Boolean isSuccess = values.getBoolean("success");
                String colorRGB = values.getString("message");
                // Marks that a reply came back even on failure, so the polling thread may resend
                // the request.
                getColorStatus = true;
                if (isSuccess){
                    String[] rgb = colorRGB.split(",");
                    if (rgb.length == 3){
                        // Packs "R,G,B" into an ARGB int with full alpha; "255,128,0" gives
                        // 0xFFFF8000 after three shift-and-or steps.
                        int color = 255;
                        color = color << 8;// R
                        color = color | Integer.parseInt(rgb[0]);
                        color = color << 8;// G
                        color = color | Integer.parseInt(rgb[1]);
                        color = color << 8;// B
                        color = color | Integer.parseInt(rgb[2]);

                        onColorChanged(color);
                        hasGetColor = true;
                        Message msg = new Message();
                        msg.what = MSG_GET_COLOR_SUCCESS;
                        mHandler.sendMessage(msg);

                        // Restarts the half-second count from now after a successful color.
                        timerCnt = 0;

                    }else {
                        Message msg = new Message();
                        msg.what = MSG_GET_COLOR_FAIL;
                        mHandler.sendMessage(msg);
                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Stays true until the user first confirms a picked point, and controls which toast the start
     * switch shows.
     */
    private boolean neverGetColor = true;

    /**
     * Last point sent by sendColorXY, so confirming the same point twice sends it once.
     */
    private float preX = 0, preY = 0;
    private float colorX = 0, colorY = 0;

    private int offsetX = 0;
    /**
     * Vertical offset between the finger and the picked point, so the point is not hidden under
     * the finger.
     */
    private int offsetY = 100;

    private int videoWidth = 0, videoHeight = 0;

    /**
     * Cleared the first time the picker is shown and not read elsewhere here.
     */
    private boolean firstShowCircle = true;
    public void setVideoViewTouch(){

        // Touches on the outer layout bring back the title bar and restart its hide countdown, and
        // consume the event.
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
                // Outside pick mode, a touch on the video shows the title bar; inside pick mode,
                // drags move the picker.
                if (startGetColor == false){
                    titleLayout.setVisibility(View.VISIBLE);
                    cntTitle = 0;

                } else {
                    Log.i("tellavan5","w:"+v.getWidth() + "----h:" + v.getHeight());
                    Log.i("tellavan5","x:"+event.getX() + "----y:" + event.getY());
                    Log.i("tellavan5", "videoLeft:" + mVideoView.getLeft() + "----videoTop:" + mVideoView.getTop() + "---videoRight:" + mVideoView.getRight() + "---videoBottom:" + mVideoView.getBottom());
                    Log.i("tellavan5", "width:" + MainActivity.screenWidth  + "----height:" + MainActivity.screenHigh);
                    videoHeight = mVideoView.getBottom() - mVideoView.getTop();
                    // The width is taken as 1.33 times the on-screen height, so a 480 px tall view
                    // is treated as 638 px wide.
                    videoWidth = (int) ((mVideoView.getBottom() - mVideoView.getTop()) * 1.33);

                    Log.i("tellavan5","video_width:"+videoWidth + "----video_height:" + videoHeight);
                    if (event.getAction() == MotionEvent.ACTION_MOVE ) {
                        // Bounds allow the finger up to offsetY below the video so the offset
                        // point can still reach the bottom edge.
                        if (pointInRect(event.getX(),event.getY() ,0 ,0, videoWidth-25, videoHeight + offsetY - 25)){
                            // The pick point moves with the picker, only here.
                            colorX = event.getX();
                            // y 坐标为 event.getY() - offsetY > 25 时，取原来坐标值。小于25时，将该值取25。 防止y轴坐标减 offsetY后为负数
                            colorY = event.getY() - offsetY > 25 ? event.getY() - offsetY : 25f;
                            //在这里处理移动时的操作
                            float x = event.getX() + mVideoView.getLeft()  - 25f;
                            float y;
                            // Near the top, the circle is pinned to the video's top; for example,
                            // with offsetY 100 a touch at y 300 puts the circle at top + 175 and
                            // the point at y 200.
                            if (event.getY() < offsetY + 25) {
                                y = mVideoView.getTop();
                            } else {
                                y = event.getY() + mVideoView.getTop() - 25f - offsetY;
                            }

                            // Negative screen positions are clamped back to the video's left or
                            // top edge.
                            x = x > 0 ? x : mVideoView.getLeft();
                            y = y > 0 ? y : mVideoView.getTop();
                            circlePicker.setX(x);
                            circlePicker.setY(y);
                            Log.i("tellavan5","区域里");
                        } else {
                            Log.i("tellavan5","区域外 ");
                        }
                    }
                }
                // Returning false leaves the event to the WebView's own handling.
                return false;
            }
        });
    }

    /**
     * Sends the picked point to the device as fractions of the video size, rounded to two places.
     */
    private void sendColorXY(float x, float y){
        if (x == preX && y == preY){
            return;
        }
        preX = x;
        preY = y;
        // The video's size is measured here as the touch handler measures it, so a point confirmed
        // without any move in pick mode is still a fraction of the video.
        videoHeight = mVideoView.getBottom() - mVideoView.getTop();
        videoWidth = (int) (videoHeight * 1.33);
        // For a 480 px tall view (638 px wide), the point (319, 240) gives ratios 0.5 and 0.5.
        double ratioX = keep2DoubleValue(x / videoWidth);
        double ratioY = keep2DoubleValue(y / videoHeight);
        if (client != null && client.isOpen()) {
            client.send(JSONutils.sendTargetColor(service, ratioX, ratioY));
        }
    }

    /**
     * Builds a call_service message on a fixed service path with x and y of -1 and z of 0; JSON
     * errors are ignored.
     */
    private void sendClearColor(){
        try{
            JSONObject jo=new JSONObject();
            jo.put("op", "call_service");
            jo.put("service","/line_following/set_target_color");

            JSONObject args=new JSONObject();
            JSONObject data=new JSONObject();
            data.put("x",-1);
            data.put("y",-1);
            data.put("z",0);

            args.put("data",data);

            jo.put("args",args);

            System.out.println(jo.toString());
            if (client != null && client.isOpen()) {
                client.send(jo.toString());
            }
        }catch (Exception e){
        }
    }

    private void sendGetColorCmd(){
        if (client != null && client.isOpen()) {
            client.send(JSONutils.getTargetColor(service));
        }
    }

    private void sendColorThreshold(double value){
        if (client != null && client.isOpen()) {
            client.send(JSONutils.sendColorThreshold(service, value));
        }
    }

    /**
     * BigDecimal holds the exact double, then HALF_UP keeps two places; NaN or infinity makes the
     * constructor throw, and then the value is returned as is.
     */
    private double keep2DoubleValue(double value){
        try {
            BigDecimal bd = new BigDecimal(value);
            return  bd.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        }catch (Exception e) {
            e.printStackTrace();
            return value;
        }
    }
    private void disconnectAllSocket() {
        try {
            if(client != null)
                client.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client = null;
        }
    }

    /**
     * Runs on the UI thread and handles every code with a no-op default, so unknown codes are
     * dropped.
     */
    class MsgCallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_VIDEO_TITLE:
                    titleLayout.setVisibility(View.GONE);
                    break;
                case MSG_SEND_TASK:
                    m_TaskFlag = !m_TaskFlag;
                    break;

                case MSG_HALF_SECOND:

                    // With a half-second message every 10 ticks, Heartbeat > 3 sends a heartbeat
                    // about every 2 seconds while the socket is open.
                    Heartbeat ++;
                    if(Heartbeat > 3)
                    {
                        if (client != null && client.isOpen()) {
                            client.send(JSONutils.sendHeartBeat(service));
                        }
                        Heartbeat = 0;
                    }
                    break;

                case MSG_PLAYTYPE_SUCCESS:
                    selectModeBck = selectMode;
                    break;

                case MSG_PLAYTYPE_FAIL:
                    selectMode = selectModeBck;
                    break;

                case MSG_COUNT_CHANGE:
                    break;

                // Swaps the count-down view for the instruction view.
                case MSG_HIDE_COUNT:
                    countDownLayout.setVisibility(View.GONE);
                    instructionLayout.setVisibility(View.VISIBLE);
                    break;
                case MSG_GET_COLOR_SUCCESS:
                    Toast.makeText(getBaseContext(), R.string.getting_color_success, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_GET_COLOR_FAIL:
                    Toast.makeText(getBaseContext(), R.string.getting_color_failed, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly; onPause then sends mode 0 and disconnects.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.contact_button:
                ContactDialog.createDialog(getFragmentManager());
                break;

            case R.id.choose_color_btn:
                // First press enters pick mode: the button turns into a confirm button and the
                // picker is centred, offset 25 px left and up.
                if (startGetColor == false){
                    startGetColor = true;
                    getColorBtn.setText(R.string.confirm_color);
                    getColorBtn.setBackground(getDrawable(R.drawable.rec_deeper_button_pressed));
                    circlePicker.setVisibility(View.VISIBLE);
                    // These are view-relative coordinates, while touch moves later add the video's
                    // left and top when placing the circle.
                    colorX = mVideoView.getWidth() / 2 - 25;
                    colorY = mVideoView.getHeight() / 2 - 25;
                    circlePicker.setX(colorX);
                    circlePicker.setY(colorY);

                    if (firstShowCircle){
                        firstShowCircle = false;
                    }

                }else {
                    // Second press confirms: it leaves pick mode, clears both reply flags before
                    // sending, then sends the point and starts polling for the color.
                    neverGetColor = false;
                    circlePicker.setVisibility(View.INVISIBLE);
                    startGetColor = false;
                    hasGetColor = false;
                    getColorBtn.setBackground(getDrawable(R.drawable.rec_button_unpress_orange));
                    getColorBtn.setText(R.string.get_color);
                    getColorStatus = false;
                    sendColorXY(colorX, colorY);
                    // Waits 500 ms after the point is sent, then asks for the color; the loop
                    // retries for about 2 seconds in 200 ms steps.
                    new Thread("sendThread") {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                                sendGetColorCmd();
                                for (int i = 0; i < 10; i++){
                                    // A parsed color ends polling; a reply without a color clears
                                    // the status and sends the request again.
                                    if (hasGetColor){
                                        hasGetColor = false;
                                        break;
                                    }
                                    if (getColorStatus){
                                        getColorStatus = false;
                                        sendGetColorCmd();
                                    }
                                    Thread.sleep(200);
                                }
                            } catch (Exception e) {

                            }
                        }
                    }.start();
                }
                break;

            case R.id.video_take_photo:
                takePhoto();
                break;

            case R.id.left_button:
                finish();

                break;
            case R.id.hide_view:
                titleLayout.setVisibility(View.GONE);
                break;
        }
    }

    private void takePhoto(){
        // DisplayUtils.getBitmap reports whether the frame was saved, and the toast shows the
        // folder path from SearchDeviceActivity on success.
        boolean success = DisplayUtils.getBitmap(mVideoView);
        if (success){
            String showText = getString(R.string.video_take_photo_text);
            Toast.makeText(getBaseContext(), showText + SearchDeviceActivity.photofile_path, Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(getBaseContext(),R.string.save_photo_fail ,Toast.LENGTH_LONG).show();
        }
    }
    public void onColorChanged(int newColor) {
        // Masks and shifts the ARGB int back into channels; 0xFFFF8000 gives red 255, green 128
        // and blue 0.
        red = (0xFF0000 & newColor) >> 16; // R
        green = (0xFF00 & newColor) >> 8;  // G
        blue = (0xFF & newColor);
        Log.d("tellavan2", "R : = " + red);
        Log.d("tellavan2", "G : = " + green);
        Log.d("tellavan2", "B : = " + blue);
        colorCircle.setCircleColor(newColor);
    }

    /**
     * Service name passed to every JSONutils message builder in this activity.
     */
    private String service = "app";
    private void SetTimerTaskShowHide() {

        // Runs every 50 ms on the timer's own thread, starting at once; each task posts to
        // mHandler instead of changing views.
        timerShow.schedule(new TimerTask() {
            @Override
            public void run() {
                if (stopFlag){
                    return;
                }
                if (titleLayout.getVisibility() == View.VISIBLE){
                    cntTitle += 1;
                    // More than 500 ticks, about 25 seconds of no touches while the title is
                    // visible, hides the title bar.
                    if (cntTitle > 500){
                        Message message = new Message();
                        message.what = MSG_HIDE_VIDEO_TITLE;
                        mHandler.sendMessage(message);
                        cntTitle = 0;
                    }
                }else {
                    cntTitle = 0;
                }

                //0.5秒任务
                timerCnt = timerCnt + 1;
                // Ten 50 ms ticks make the half-second message.
                if (timerCnt >= 10) {
                    Message message = new Message();
                    message.what = MSG_HALF_SECOND;
                    mHandler.sendMessage(message);
                    timerCnt = 0;
                }

                timerURL = timerURL + 1;
                // Posts a handshake message every 101 ticks, about 5 seconds; MsgCallBack's
                // default branch receives it.
                if (timerURL > 100) {
                    Message message = new Message();
                    message.what = MSG_HIDE_HANDSHAKE;
                    mHandler.sendMessage(message);
                    timerURL = 0;
                }
            }
        }, 0, 50);
    }
    /**
     * Bounds are inclusive, so a point exactly on an edge counts as inside.
     */
    private boolean pointInRect(float px,float py,float x0,float y0,float x1,float y1){
        if (px < x0){
            return false;
        }
        if (px > x1){
            return false;
        }
        if (py < y0){
            return false;

        }
        if (py > y1){
            return false;
        }
        return true;
    }
}
