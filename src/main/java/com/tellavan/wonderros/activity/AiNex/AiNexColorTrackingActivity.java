/*
 * Runs a robot's color-tracking mode over a WebSocket to the device IP on port 9090 and shows the
 * robot's processed image stream from port 8080 in a WebView. onResume loads the stream, opens a
 * fresh client and sends mode 5; onPause and onDestroy send mode 0 and disconnect. To pick a
 * target color, the user taps the choose-color button, drags the picker over the video and taps
 * again; the point is normalised and sent, and a background thread asks for the color until
 * handleRecvMsg reports one. A 50 ms Timer posts messages to MsgCallBack, which hides the title
 * bar and sends heartbeats. The switch starts and stops tracking, and the seek bar sends the
 * threshold and saves it in preferences.
 */
package com.tellavan.wonderros.activity.AiNex;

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

public class AiNexColorTrackingActivity extends Activity implements View.OnClickListener{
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
	 * Replaced by a new client on each onResume; every send checks that it is non-null and open
	 * first.
	 */
	JWebSocketClient client;
	private String _deviceIp="";
	private WebView mVideoView;
	private ColorCircle colorCircle;
	private LinearLayout videoLayout;
	private Button getColorBtn;
	private LinearLayout countDownLayout;
	private TextView countDownTv;
	private ImageView circlePicker;
	/**
	 * Counts 50 ms timer ticks up to one half-second message; handleRecvMsg zeroes it after a
	 * color arrives.
	 */
	private int timerCnt = 0;
	private int Heartbeat = 0;
	private int selectMode = 0;
	private int selectModeBck = 0;
	private RelativeLayout titleLayout;
	private int cntTitle = 0;
	Timer timerShow = new Timer();
	private boolean stopFlag = false;
	private int timerURL = 0;
	private boolean m_TaskFlag;
	/**
	 * Set just before onResume unchecks the switch, so the listener can tell that programmatic
	 * uncheck from a user's.
	 */
	private boolean resumeSetCheck= false;
	private String service = "app";
	private TextView titleTv;
	private Handler mHandler;
	private float preX = 0;
	private float preY = 0;
	/**
	 * True between the first and second tap of the choose-color button, while moving the video
	 * touch point moves the picker.
	 */
	private boolean startGetColor = false;
	private int startGetColorCnt = 0;
	private boolean neverGetColor = true;
	/**
	 * Written by handleRecvMsg when a color is parsed and read by the polling thread in onClick to
	 * stop early.
	 */
	private boolean hasGetColor = false;
	/**
	 * Set by handleRecvMsg on any get_target_color reply, successful or not, so the polling thread
	 * knows it may ask again.
	 */
	private boolean getColorStatus = false;
	private int red, green, blue;
	private LinearLayout instructionLayout;
	private SwitchButton switchButton;
	private SharedPreferences sp;
	private TextView colorThresholdValueTv;
	/**
	 * Color threshold from 0.05 upward, rounded to two places for display.
	 */
	private double colorValue = 0.5;
	private SeekBar colorSeek;
	private float colorX = 0, colorY = 0;
	private RelativeLayout videoRl;
	private int offsetX = 0;
	/**
	 * The pick point sits this many pixels above the finger, so the finger does not hide the
	 * picked spot.
	 */
	private int offsetY = 100;
	private boolean firstShowCircle = true;
	private int videoWidth = 0;
	private int videoHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_roslander_driving);
		mHandler = new Handler(new MsgCallBack());
		_deviceIp = getIntent().getStringExtra("deviceip");
		titleTv = (TextView) findViewById(R.id.title_text);
		titleTv.setText(R.string.spider_title5);
		titleLayout = (RelativeLayout) findViewById(R.id.titleView);
		mVideoView = (WebView) findViewById(R.id.video);
		// Fits a 480-high, 896-wide (2688 / 3) image into the screen less 100 px, as a percent
		// scale. For a 2400 x 1080 screen: 980 * 100 / 480 = 204.2 and 2400 * 300 / 2688 = 267.9,
		// so the scale is 204.
		int controlVideoHeight =  MainActivity.screenHigh - 100;
		int controlVideoWidth = MainActivity.screenWidth;
		double scaleHeight = controlVideoHeight * 100.0 / 480;
		double scaleWidth = controlVideoWidth * 100.0 * 3 / 2688;
		double scale = Math.min(scaleHeight, scaleWidth);
		mVideoView.setInitialScale((int)scale);
		colorCircle = (ColorCircle) findViewById(R.id.color_circle);
		videoLayout = (LinearLayout)findViewById(R.id.video_layout);
		getColorBtn = (Button) findViewById(R.id.choose_color_btn);
		countDownLayout = (LinearLayout) findViewById(R.id.count_down_layout);
		countDownTv = (TextView) findViewById(R.id.count_down_tv);
		circlePicker = (ImageView)findViewById(R.id.circle_picker);
		instructionLayout = (LinearLayout)findViewById(R.id.instruction_layout);
		videoRl = (RelativeLayout)findViewById(R.id.video_relativelayout);
		switchButton = (SwitchButton)findViewById(R.id.switch_button);
		switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SwitchButton view, boolean isChecked) {
				if (isChecked){
					if (client!=null && client.isOpen()){
					    client.send(JSONutils.sendRunning(service, true));
					    if (neverGetColor){
					        Toast.makeText(getBaseContext(),R.string.start_colors,Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(getBaseContext(),R.string.start_tracking,Toast.LENGTH_SHORT).show();
						}
					}
					// Clearing the flag here means a stale flag cannot swallow a later real
					// uncheck.
					resumeSetCheck= false;
				} else {
					// unchecking done by onResume itself sends nothing
					if (resumeSetCheck){
						resumeSetCheck = false;
						return;
					}
					if (client != null && client.isOpen()) {
						client.send(JSONutils.sendRunning(service, false));
						Toast.makeText(getBaseContext(),R.string.stop_tracking,Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// Progress is the threshold times 100 minus 5, so the saved 0.5 shows as progress 45, and
		// progress 0 means 0.05.
		sp = getSharedPreferences("ainex", Context.MODE_PRIVATE);
		colorValue = sp.getFloat("ainex_color_color", 0.5f);
		colorValue = keep2DoubleValue(colorValue);
		colorThresholdValueTv = (TextView) findViewById(R.id.color_threshold_tv);
		colorSeek = (SeekBar)findViewById(R.id.color_seekbar);
		colorThresholdValueTv.setText(String.valueOf(colorValue));
		colorSeek.setProgress((int)Math.round(colorValue*100)-5);
		// The listener is attached after the initial setProgress, so restoring the saved value
		// sends nothing. Each later change sends the threshold and commits the preference
		// synchronously.
		colorSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				double sliderValue = (i+5)/ 100.0;
				sendColorThreshold(sliderValue);
				colorThresholdValueTv.setText(String.valueOf(keep2DoubleValue(sliderValue)));
				colorValue = sliderValue;
 				sp.edit().putFloat("ainex_color_color", (float) colorValue).commit();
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
		// Reloading here restarts the stream after a pause.
		url = "http://";
		url += _deviceIp;
		url +=":8080/stream?topic=/app/image_result";
		mVideoView.loadUrl(url);
		stopFlag = false;
		URI uri = URI.create("ws://" + _deviceIp + ":9090");
		// Flag first, then uncheck: if the switch was on, its listener sees the flag and sends no
		// stop command, because tracking is reset anyway.
		resumeSetCheck= true;
		switchButton.setChecked(false);
		client = new JWebSocketClient(uri) {
			@Override
			public void onMessage(String message) {
				Log.e("JWebSClientService", message);
				handleRecvMsg(message);
			}
		};
		// Connecting blocks, so it runs off the main thread after the shared delay. Only then is
		// mode 5 sent, because the socket must be open first.
		new Thread("sendThread") {
			@Override
			public void run() {
				try {
					Thread.sleep(WebSocketUtils.sleepMs);
					client.connectBlocking();
					if (client != null && client.isOpen()){
						client.send(JSONutils.modeEnterData(5));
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
		// Makes the timer task skip its work until onResume clears the flag.
		stopFlag = true;
		if (client != null && client.isOpen()){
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
		if (client != null && client.isOpen()){
			client.send(JSONutils.modeEnterData(0));
		}
		WebSocketUtils.disconnectAllSocket(client);
		// Loading a blank page stops the stream before the WebView is destroyed and released.
		mVideoView.loadDataWithBaseURL(null,"","text/html","utf-8",null);
		mVideoView.clearCache(true);
		mVideoView.destroy();
		mVideoView = null;
		timerShow.cancel();
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Called from the client's onMessage. Only get_target_color replies are handled. A reply with
	 * success false posts nothing, while a successful one whose message does not split into three
	 * parts posts the fail toast. Parse errors are caught and logged.
	 */
	private void handleRecvMsg(String result) {
			Log.d("tellavan4", result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				String service = jsonObject.getString("service");
				if (service.contains("get_target_color")) {
					JSONObject jToken = jsonObject.getJSONObject("values");
					Boolean successColor = jToken.getBoolean("success");
					String messageColor = jToken.getString("message");
					getColorStatus = true;
					if (successColor){
						// message is "r,g,b"
						String[] strings = messageColor.split(",");
						if (strings.length==3){
							// Packs opaque ARGB, so "255,128,0" gives 0xFFFF8000.
							int rgb=0xff000000;
							rgb|=(Integer.parseInt(strings[0])<<16);
							rgb|=(Integer.parseInt(strings[1])<<8);
							rgb|=(Integer.parseInt(strings[2])<<0);
							onColorChanged(rgb);
							hasGetColor = true;
							Message msg = new Message();
							msg.what = MSG_GET_COLOR_SUCCESS;
							mHandler.sendMessage(msg);
							// Delays the next half-second message, and so the next heartbeat, by
							// up to half a second.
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
	 * Touches on the layout show the title bar and restart its hide countdown. Video touches do
	 * the same outside picking mode. While picking, only ACTION_MOVE moves the picker, and
	 * returning false leaves the event to the WebView.
	 */
	public void setVideoViewTouch(){
		videoLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				titleLayout.setVisibility(View.VISIBLE);
				cntTitle = 0;
				return true;
			}
		});
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!startGetColor){
					titleLayout.setVisibility(View.VISIBLE);
					cntTitle = 0;
				}else {
					Log.i("tellavan5","w:"+v.getWidth()+"----"+"h:"+v.getHeight());
					Log.i("tellavan5","x:"+event.getX()+"----"+"y:"+event.getY());
					Log.i("tellavan5","videoLeft:"+mVideoView.getLeft()+"----"+"videoTop:"+mVideoView.getTop()+"---"+"videoRight:"+mVideoView.getRight()+"---"+"videoBottom:"+mVideoView.getBottom());
					Log.i("tellavan5","width:"+MainActivity.screenWidth+"----"+"height:"+MainActivity.screenHigh);
					videoHeight = mVideoView.getBottom()-mVideoView.getTop();
					// stream is shown at roughly 4:3
					videoWidth = (int) ((mVideoView.getBottom()-mVideoView.getTop()) * 1.33);
					Log.i("tellavan5","video_width:"+videoWidth+"----"+"video_height:"+videoHeight);
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						// The drag area is 25 px short of the video's right edge and extends
						// offsetY below its bottom, because the pick point sits offsetY above the
						// finger.
						if (pointInRect(event.getX(), event.getY(),0,0,videoWidth-25,videoHeight+offsetY-25)){
							// The pick point follows the picker: it moves only here. It is the touch
							// shifted up by offsetY but never below 25.
							colorX = event.getX();
							colorY = event.getY()-offsetY>25?event.getY()-offsetY:25;
							// Places the picker 25 px left of and above the pick point. With
							// offsetY 100 and top 0, a touch at y 300 gives colorY 200 and picker
							// y 175. Touches within 125 px of the top pin the picker to the top.
							float x = event.getX()+mVideoView.getLeft()-25;
							float y = 0;
							if (event.getY()<offsetY+25){
								y = mVideoView.getTop();
							}else {
								y = event.getY()+mVideoView.getTop()-25-offsetY;
							}
							// Negative positions are replaced by the video's left or top edge.
							circlePicker.setX(x>0?x:mVideoView.getLeft());
							 circlePicker.setY(y>0?y:mVideoView.getTop());
							Log.i("tellavan5","区域里");
						}else{
							Log.i("tellavan5","区域外 ");
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * Sends only when the point differs from the last one. preX and preY are updated even when the
	 * socket is closed, so repeating the same point then sends nothing.
	 */
	private void sendColorXY(float x, float y){
	 	if (x!=preX || y!=preY){
	 	    preX = x;
	 	    preY = y;
	 	    // Normalised by the video's size, measured as the touch handler measures it. With height
	 	    // 600, width is 798, and x 400 gives 400/798, rounded to 0.50.
	 	    videoHeight = mVideoView.getBottom()-mVideoView.getTop();
	 	    videoWidth = (int) (videoHeight * 1.33);
	 	    double sendX = keep2DoubleValue(preX/videoWidth);
			double sendY = keep2DoubleValue(preY/videoHeight);
	 		if (client!=null && client.isOpen()) {
	 			client.send(JSONutils.sendTargetColor(service, sendX,sendY));
			}
		}
	}

	/**
	 * Builds a set_target_color service call with x and y of -1 and z of 0. JSON errors are
	 * silently ignored.
	 */
	private void sendClearColor(){
		try {
			JSONObject jsonParam = new JSONObject();
			JSONObject args = new JSONObject();
			JSONObject dataJos = new JSONObject();
			jsonParam.put("op", "call_service");
			jsonParam.put("service", "/line_following/set_target_color");
			dataJos.put("x", -1);
			dataJos.put("y", -1);
			dataJos.put("z", 0);
			args.put("data", dataJos);
			jsonParam.put("args", args);
			System.out.println(jsonParam.toString());
			if (client!=null && client.isOpen()) {
				client.send(jsonParam.toString());
			}
		}catch (Exception e){
		}
	}

	private void sendGetColorCmd(){
		if (client!=null && client.isOpen()) {
			client.send(JSONutils.getTargetColor(service));
		}}

	private void sendColorThreshold(double num){
		if (client!=null && client.isOpen()) {
			client.send(JSONutils.sendColorThreshold(service,num));
		}
	}

	/**
	 * Rounds half-up to two places. BigDecimal(double) uses the exact binary value, so 0.125
	 * becomes 0.13 and 1.0 / 3 becomes 0.33. If that fails, the input is returned unchanged.
	 */
	private double keep2DoubleValue(double num){
		double value = 0;
		try {
			BigDecimal b = new BigDecimal(num);
			value = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		} catch (Exception e) {
			e.printStackTrace();
			value = num;
		}
		return value;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.left_button:
				finish();
				break;
			case R.id.choose_color_btn:
				// The first tap centres the picker on the video. colorX and colorY hold that
				// corner position, so confirming without dragging sends it as the pick point.
				if (!startGetColor){
					startGetColor = true;
					getColorBtn.setText(R.string.confirm_color);
					getColorBtn.setBackground(this.getDrawable(R.drawable.rec_deeper_button_pressed));
					circlePicker.setVisibility(View.VISIBLE);
					colorX = mVideoView.getWidth()/2-25;
					colorY = mVideoView.getHeight()/2-25;
					circlePicker.setX(colorX);
					circlePicker.setY(colorY);
					if (firstShowCircle){
						firstShowCircle = false;
					}
				}else {
					// neverGetColor only changes which toast the switch shows.
					neverGetColor = false;
					circlePicker.setVisibility(View.INVISIBLE);
					startGetColor = false;
					hasGetColor = false;
					getColorBtn.setBackground(this.getDrawable(R.drawable.rec_button_unpress_orange));
					getColorBtn.setText(R.string.get_color);
					getColorStatus = false;
					sendColorXY(colorX, colorY);
					// Waits 500 ms for the point to reach the robot, then asks for the color. It
					// polls 10 times, 200 ms apart (about 2 s), stops once a color arrives and
					// asks again after each reply that carried no color.
					new Thread("sendThread") {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
								sendGetColorCmd();
								// poll for about two seconds, re-asking after each reply without a color
								for (int i=0;i<2000/200;i++){
									if (hasGetColor){
										hasGetColor = false;
										return;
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
			case R.id.contact_button:
				ContactDialog.createDialog(getFragmentManager());
				break;
			case R.id.hide_view:
				titleLayout.setVisibility(View.GONE);
				break;
			case R.id.video_take_photo:
				// The toast shows the saved path on success or a failure message otherwise.
				boolean ret = DisplayUtils.getBitmap(mVideoView);
				if(ret==true) {
					Toast.makeText(getBaseContext(), getString(R.string.video_take_photo_text) + SearchDeviceActivity.photofile_path, Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(getBaseContext(), R.string.save_photo_fail, Toast.LENGTH_LONG).show();
				}
				break;
		}
	}

	/**
	 * Splits a packed ARGB int into channels and ignores alpha; 0xFFFF8000 gives 255, 128, 0.
	 */
	public void onColorChanged(int color) {
		red = (color & 0xff0000) >> 16;
		green = (color & 0x00ff00) >> 8;
		blue = (color & 0x0000ff);
		Log.d("tellavan2", "R : = " + red);
		Log.d("tellavan2", "G : = " + green);
		Log.d("tellavan2", "B : = " + blue);

		colorCircle.setCircleColor(color);
	}

	private void SetTimerTaskShowHide()
	{
		// ticks every 50 ms
		timerShow.schedule(new TimerTask() {
			@Override
			public void run() {
				if(stopFlag)
					return;
				if(titleLayout.getVisibility() == View.VISIBLE) {
					cntTitle++;
					if (cntTitle > 500){
						Message message = new Message();
						message.what = MSG_HIDE_VIDEO_TITLE;
						mHandler.sendMessage(message);
						cntTitle = 0;
					}
				} else {
					cntTitle = 0;
				}

				timerCnt++;
				if (timerCnt >= 10) {
					Message message = new Message();
					message.what = MSG_HALF_SECOND;
					mHandler.sendMessage(message);
					timerCnt = 0;
				}


				timerURL++;
				if (timerURL > 100) {
					Message message = new Message();
					message.what = MSG_HIDE_HANDSHAKE;
					mHandler.sendMessage(message);
					timerURL = 0;
				}

			}
		}, 0,50);

	}


	/**
	 * Edges count as inside.
	 */
	private boolean pointInRect(float pX,float pY,float rL,float rT,float rR,float rB){
		if (pX < rL)
			return false;
		if (pX > rR)
			return false;
		if (pY < rT)
			return false;
		if (pY > rB)
			return false;
		return true;
	}

	private FileOutputStream photofile ;
	private Bitmap bmp = null;
	private String url;
	/**
	 * The handler was built in onCreate, so these cases run on the main thread, where views and
	 * toasts may be touched.
	 */
	class MsgCallBack implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what)
			{
				case MSG_HIDE_VIDEO_TITLE:
					titleLayout.setVisibility(View.GONE);
					break;
				case MSG_HALF_SECOND:
					// Every fourth half-second message, about every 2 s, sends a heartbeat if the
					// socket is open.
					Heartbeat++;
					if (Heartbeat >= 4) {
						if (client != null && client.isOpen()){
							client.send(JSONutils.sendHeartBeat(service));
						}
						Heartbeat = 0;
					}
					break;
				case MSG_HIDE_HANDSHAKE:
				  break;
				case MSG_SEND_TASK:
					m_TaskFlag=!m_TaskFlag;
						break;
				case MSG_PLAYTYPE_SUCCESS:
					selectModeBck = selectMode;
					break;
				case MSG_PLAYTYPE_FAIL:
					selectMode = selectModeBck;
					break;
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


}
