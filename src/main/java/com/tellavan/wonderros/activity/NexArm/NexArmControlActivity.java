/*
 * Drives a six-joint arm from one screen. A WebView shows the device's HTTP image stream, and
 * joint angles are published as JSON over a WebSocket to port 9090 at the same IP. Each joint
 * keeps its last sent angle in sliderValues. Plus/minus taps, held buttons and horizontal
 * controllers pushed to one side all use the same clamp-and-send logic, which moves step degrees
 * and advances the stored angle only when the send succeeded. A 100 ms Timer runs off the UI
 * thread and turns held inputs and the title-bar timeout into Handler messages, which MsgCallBack
 * handles on the main thread. onResume opens the stream and connection and then resets every joint
 * to 0; onPause resets and disconnects.
 */
package com.tellavan.wonderros.activity.NexArm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellavan.wonderros.R;
import com.tellavan.wonderros.activity.MainActivity;
import com.tellavan.wonderros.activity.SearchDeviceActivity;
import com.tellavan.wonderros.component.HorizontalController;
import com.tellavan.wonderros.connect.JWebSocketClient;
import com.tellavan.wonderros.dialog.ContactDialog;
import com.tellavan.wonderros.utils.DisplayUtils;
import com.tellavan.wonderros.utils.WebSocketUtils;

import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class NexArmControlActivity extends Activity implements View.OnClickListener {

	private LinearLayout videoLayout;
	private RelativeLayout titleLayout;

	private WebView mVideoView;
	private Vibrator mVibrator;

	/**
	 * Shared by the stream URL and the WebSocket URI; read from the "deviceip" extra in onCreate
	 * and used in onResume.
	 */
	private String _deviceIp = "";
	/**
	 * Read from the "deviceid" extra; it must be non-null because onCreate calls contains on it to
	 * choose camWidth.
	 */
	private String _deviceId = "";
	private Bitmap bmp;
	private FileOutputStream photofile;

	private Handler mHandler;

	public final static int MSG_HIDE_VIDEO_TITLE = 1;
	public final static int MSG_HIDE_HANDSHAKE = 2;
	public final static int MSG_SEND_TASK = 3;
	public final static int MSG_HIDE_ATTITUDE = 4;
	public final static int MSG_HALF_SECOND = 5;
	public final static int MSG_DISTANCE_UPDATA = 6;
	public final static int MSG_PLAYTYPE_SUCCESS = 7;
	public final static int MSG_PLAYTYPE_FAIL = 8;
	public final static int MSG_SEND_MOVE_COMMAND = 9;
	public final static int MSG_HORIZONTAL_SLIDER_CHANGE = 10;
	public final static int MSG_SERVO_PLUS = 11;
	public final static int MSG_SERVO_MINUS = 12;
	public final static int MSG_SWITCH_CLOSE = 13;
	public final static int MSG_CONTROL_CAMERA = 14;
	public final static int MSG_RESET_ARM = 15;

	private String url;

	/**
	 * Counts timer ticks toward the next MSG_HALF_SECOND post; it is reset at 15 and also zeroed
	 * when a plus or minus button goes down.
	 */
	private int timerCnt = 0;
	/**
	 * Ticks the title bar has stayed visible; any touch on the video area zeroes it, and past 500
	 * ticks (about 50 s) the bar is hidden.
	 */
	private int cntTitle = 0;
	private int Heartbeat = 0;
	Timer timerShow = new Timer();
	private int speedValue = 80;

	/**
	 * Index i in each per-joint array is joint i, sent as wire id i+1; the views' String tags must
	 * parse to this same index for the listeners below.
	 */
	private HorizontalController[] hControllers = new HorizontalController[6];
	private TextView[] textViews = new TextView[6];

	/**
	 * Direction per joint from the horizontal controllers: 0 left, 1 centred (no motion), 2 right;
	 * the timer polls it every tick.
	 */
	private int[] hControlOriention = new int[6];
	/**
	 * Last angle in degrees sent successfully for each joint; it starts at 0, the same angle
	 * resetAllServo sends.
	 */
	private int[] sliderValues = {0,0,0,0,0,0};
	private int servos1Value = 0;

	private ImageButton[] servosPlusButton = new ImageButton[6];
	private ImageButton[] servosMinusButton = new ImageButton[6];
	/**
	 * Set by the timer once a button has been held for more than 8 ticks; while set, every tick
	 * posts one repeat step.
	 */
	boolean isPlusLongClick = false;
	boolean isMinusLongClick = false;
	boolean plusPress = false;
	boolean minusPress = false;
	private int plusId = 0;
	private int minusId = 0;
	private int plusLongClickCnt = 0;
	private int minusLongClickCnt = 0;

	/**
	 * Degrees per step. Every joint limit is a multiple of 5 and the angles start at 0, so
	 * stepping lands exactly on each limit, never past it.
	 */
	private int step = 5;

	private boolean reseting = false;

	private int camWidth = 480;
	JWebSocketClient client;

	private final static int JOINT1_MIN = -120;
	private final static int JOINT1_MAX = 120;
	private final static int JOINT2_MIN = -100;
	private final static int JOINT2_MAX = 60;
	private final static int JOINT3_MIN = -120;
	private final static int JOINT3_MAX = 20;
	private final static int JOINT4_MIN = -70;
	private final static int JOINT4_MAX = 60;
	private final static int JOINT5_MIN = -25;
	private final static int JOINT5_MAX = 25;
	private final static int SERVO_CLAW_MIN = -10;
	private final static int SERVO_CLAW_MAX = 30;
	private final static int JOINT6_MIN = 0;
	private final static int JOINT6_MAX = 1000;


	/**
	 * Duration sent with each single step; resets use 2.0 and 1.0 instead.
	 */
	private double timeInterval = 0.02;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_nex_arm_control);
		Log.e("VideoActivity", "onCreate");


		// Messages from the timer thread and the connect thread arrive here on the main thread,
		// where the labels and title bar can be changed.
		mHandler = new Handler(new MsgCallBack());

		Intent it = getIntent();
		_deviceIp = it.getStringExtra("deviceip");
		_deviceId = it.getStringExtra("deviceid");
		mVibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		titleLayout = (RelativeLayout) findViewById(R.id.titleView);
		// A deviceid containing "usb_cam" keeps the width at 480; any other id uses 400, which
		// makes the starting zoom larger.
		if (!_deviceId.contains("usb_cam")) {
			camWidth = 400;
		}

		mVideoView = (WebView) findViewById(R.id.video);
		// Initial zoom in percent: the smaller of a height fit and a width fit against 960.
		// Example: screenHigh 1080 with camWidth 480 gives 225, and screenWidth 1920 gives 200, so
		// the page opens at 200%.
		double zoomRate = Math.min(
				(MainActivity.screenHigh * 100.0) / camWidth,
				(MainActivity.screenWidth * 2 * 100.0) / 1920.0);
		mVideoView.setInitialScale((int) zoomRate);


		videoLayout = (LinearLayout) findViewById(R.id.video_layout);

		textViews[0] = (TextView) findViewById(R.id.slider1_value);
		textViews[1] = (TextView) findViewById(R.id.slider2_value);
		textViews[2] = (TextView) findViewById(R.id.slider3_value);
		textViews[3] = (TextView) findViewById(R.id.slider4_value);
		textViews[4] = (TextView) findViewById(R.id.slider5_value);
		textViews[5] = (TextView) findViewById(R.id.slider6_value);


		for ( int i=0; i< textViews.length; i++ ) {
			textViews[i].setText(String.valueOf(sliderValues[i]));
		}


		hControllers[0] = (HorizontalController) findViewById(R.id.horizontal_controller1);
		hControllers[1] = (HorizontalController) findViewById(R.id.horizontal_controller2);
		hControllers[2] = (HorizontalController) findViewById(R.id.horizontal_controller3);
		hControllers[3] = (HorizontalController) findViewById(R.id.horizontal_controller4);
		hControllers[4] = (HorizontalController) findViewById(R.id.horizontal_controller5);
		hControllers[5] = (HorizontalController) findViewById(R.id.horizontal_controller6);


		// All controllers start centred, so controlArm moves nothing until one is pushed.
		for (int i = 0; i < hControlOriention.length; i++) {
			hControlOriention[i] = 1;
		}

		for (int i = 0; i < hControllers.length; i++) {
			hControllers[i].setHorizontalChangeListener(new HorizontalController.HorizontalChangeListener() {
				@Override
				public void onHorizontalChange(View view, int orientation) {
					// The tag gives the joint index. The listener only records the direction; the
					// timer's next tick turns a non-centred entry into a step.
					int id = Integer.parseInt((String) view.getTag());
					Message msg = new Message();
					switch (orientation){
						case 0:
							Log.d("tellavan1","left");
							hControlOriention[id] = 0;
							break;
						case 1:
							Log.d("tellavan1","mid");
							hControlOriention[id] = 1;
							break;
						case 2:
							Log.d("tellavan1","right");
							hControlOriention[id] = 2;
							break;
					}
					// This message carries what 0, which MsgCallBack has no case for, so motion
					// comes only from the timer polling hControlOriention.
					mHandler.sendMessage(msg);
				}
			});
		}
			
			

		servosPlusButton[0] = (ImageButton) findViewById(R.id.right_1);
		servosPlusButton[1] = (ImageButton) findViewById(R.id.right_2);
		servosPlusButton[2] = (ImageButton) findViewById(R.id.right_3);
		servosPlusButton[3] = (ImageButton) findViewById(R.id.right_4);
		servosPlusButton[4] = (ImageButton) findViewById(R.id.right_5);
		servosPlusButton[5] = (ImageButton) findViewById(R.id.right_6);

		for(int i = 0;i<servosPlusButton.length;i++) {
			servosPlusButton[i].setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int id = Integer.parseInt((String) v.getTag());

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// A press only starts the long-press count; a short tap sends its
							// single step on release. A hold also gets timer-driven repeats before
							// that release step.
							isPlusLongClick = false;
							timerCnt = 0;
							plusId = id;
							plusPress = true;
							break;

						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							isPlusLongClick = false;

							// plusPress guards against an UP or CANCEL that had no DOWN. Clearing
							// it afterwards also stops repeat messages already queued, because
							// they check it.
							if (plusPress){
								servosPlus(id);
							}
							plusPress = false;
							break;
					}
					// Returning false leaves the event to the button's own handling, such as its
					// pressed state.
					return false;
				}
			});

		}
		

		servosMinusButton[0] = (ImageButton) findViewById(R.id.left_1);
		servosMinusButton[1] = (ImageButton) findViewById(R.id.left_2);
		servosMinusButton[2] = (ImageButton) findViewById(R.id.left_3);
		servosMinusButton[3] = (ImageButton) findViewById(R.id.left_4);
		servosMinusButton[4] = (ImageButton) findViewById(R.id.left_5);
		servosMinusButton[5] = (ImageButton) findViewById(R.id.left_6);


		for(int i = 0;i<servosMinusButton.length;i++) {
			// Mirror of the plus buttons, using minusPress, minusId and servosMinus.
			servosMinusButton[i].setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int id = Integer.parseInt((String) v.getTag());

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							isMinusLongClick = false;
							timerCnt = 0;
							minusPress = true;
							minusId = id;

							break;

						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							isMinusLongClick = false;

							if (minusPress){
								servosMinus(id);
							}
							minusPress = false;
							break;
					}
					return false;
				}
			});

		}




		setVideoViewTouch();
		SetTimerTaskShowHide();
	}

	public void setVideoViewTouch() {

		// A touch on the layout or on the WebView shows the title bar and restarts its hide
		// countdown. Returning true consumes the touch, so the WebView does not scroll or zoom
		// from it.
		videoLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("niubility","点点点");
				titleLayout.setVisibility(View.VISIBLE);

				cntTitle = 0;
				return true;
			}
		});

		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				titleLayout.setVisibility(View.VISIBLE);

				cntTitle = 0;
				return true;
			}
		});
	}

	// 对double类型数据保留两位小数（四舍五入）
	private double keep2DoubleValue(double value) {
		// The BigDecimal is built from the binary double, so values just below a half round down:
		// 1.005 is held as 1.00499…, which gives 1.0, not 1.01.
		BigDecimal bg = new BigDecimal(value);
		return bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	class MsgCallBack implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			// MSG_SEND_TASK and other codes without a case are dropped here.
			switch (msg.what) {
                case MSG_HIDE_VIDEO_TITLE:
                    titleLayout.setVisibility(View.GONE);
                    break;
				case MSG_HALF_SECOND:
					// Cycles through 1 to 6 and back to 0; one post arrives every 15 ticks, so a
					// full cycle spans 7 posts, about 10.5 s.
					Heartbeat++;
					if (Heartbeat > 6) {
						Heartbeat = 0;
					}
					break;

				case MSG_HORIZONTAL_SLIDER_CHANGE:
					controlArm();

					break;
				// Checked here, on the thread that handles the release, so a step posted as the
				// button is let go is dropped.
				case MSG_SERVO_PLUS:
					if (plusPress) servosPlus(plusId);
					break;
				case MSG_SERVO_MINUS:
					if (minusPress) servosMinus(minusId);
					break;
				// Posted by the connect thread after connectBlocking returns, so the zero angles
				// are sent once connecting has finished.
				case MSG_RESET_ARM:
					resetAllServo();


			}
			return true;
		}

	}

	/**
	 * A 30 ms buzz used as feedback when a step is refused at a joint limit.
	 */
	private void playVibrator() {
		if (mVibrator != null) {
			mVibrator.vibrate(30);
		}

	}



	/**
	 * Moves joint id one step in the minus direction: down for joints 0-3 but up for 4 and 5, the
	 * reverse of servosPlus. The angle advances only if sendArmJoint reports that the message went
	 * out, so a closed socket leaves the shown value unchanged.
	 */
	private void servosMinus(int id) {

		int maxValue;
		int minValue;
		switch (id) {
			case 0:
				maxValue = JOINT1_MAX;
				minValue = JOINT1_MIN;
				break;
			case 1:
				maxValue = JOINT2_MAX;
				minValue = JOINT2_MIN;
				break;
			case 2:
				maxValue = JOINT3_MAX;
				minValue = JOINT3_MIN;
				break;
			case 3:
				maxValue = JOINT4_MAX;
				minValue = JOINT4_MIN;
				break;
			case 4:
				maxValue = JOINT5_MAX;
				minValue = JOINT5_MIN;
				break;
			case 5:
				maxValue = SERVO_CLAW_MAX;
				minValue = SERVO_CLAW_MIN;
				break;
			default:
				maxValue = JOINT1_MAX;
				minValue = JOINT1_MIN;
				break;
		}

		if (id == 0 || id == 1 || id == 2 || id == 3) {

			if (sliderValues[id] > minValue) {
				if (sendArmJoint(id, sliderValues[id] - step, timeInterval)) {
					sliderValues[id] -= step;
				}

			}else {
				// At a limit nothing is sent; the angle is pinned to the limit and the phone
				// vibrates. Example: index 1 at -100 refuses a further minus step.
				sliderValues[id] = minValue;
				playVibrator();
			}
		}else {
			if (sliderValues[id] < maxValue) {
				if (sendArmJoint(id, sliderValues[id] + step, timeInterval)) {
					sliderValues[id] += step;
				}

			} else {
				sliderValues[id] = maxValue;
				playVibrator();
			}
		}




		textViews[id].setText(String.valueOf(sliderValues[id]));
	}

	/**
	 * Uses the same limit table as servosMinus but steps the other way. Example: index 2 at 15
	 * sends 20 with duration 0.02 and shows 20 on success; the next press is refused with a
	 * vibration, since 20 is JOINT3_MAX.
	 */
	private void servosPlus(int id) {
		int maxValue;
		int minValue;
		switch (id) {
			case 0:
				maxValue = JOINT1_MAX;
				minValue = JOINT1_MIN;
				break;
			case 1:
				maxValue = JOINT2_MAX;
				minValue = JOINT2_MIN;
				break;
			case 2:
				maxValue = JOINT3_MAX;
				minValue = JOINT3_MIN;
				break;
			case 3:
				maxValue = JOINT4_MAX;
				minValue = JOINT4_MIN;
				break;
			case 4:
				maxValue = JOINT5_MAX;
				minValue = JOINT5_MIN;
				break;
			case 5:
				maxValue = SERVO_CLAW_MAX;
				minValue = SERVO_CLAW_MIN;
				break;
			default:
				maxValue = JOINT1_MAX;
				minValue = JOINT1_MIN;
				break;
		}



		if (id == 0 || id == 1 || id == 2 || id == 3) {

			if (sliderValues[id] < maxValue) {
				if (sendArmJoint(id, sliderValues[id] + step, timeInterval)) {
					sliderValues[id] += step;
				}

			}else {
				sliderValues[id] = maxValue;
				playVibrator();

			}
		} else {
			if (sliderValues[id] > minValue) {
				if (sendArmJoint(id, sliderValues[id] - step, timeInterval)) {
					sliderValues[id] -= step;
				}

			} else {
				sliderValues[id] = minValue;
				playVibrator();

			}
		}

		textViews[id].setText(String.valueOf(sliderValues[id]));
	}

	

	@Override
	protected void onResume() {
		// The image stream comes over HTTP on port 8080; joint commands go to the WebSocket on
		// port 9090.
		url = "http://";
		url += _deviceIp;
		url += ":8080/stream?topic=/depth_cam/rgb/image_raw";
		mVideoView.loadUrl(url);
		mVideoView.setBackgroundColor(0x00000000);
		URI uri = URI.create("ws://" + _deviceIp + ":9090");

		// A new client is built on every resume because onPause disconnects the previous one;
		// incoming messages are only logged.
		client = new JWebSocketClient(uri) {
			@Override
			public void onMessage(String message) {
				Log.e("JWebSClientService", message);

			}
		};
		// connectBlocking would block the main thread, so it runs here. The reset is handed to
		// mHandler because it updates the joint TextViews.
		Thread thread = new Thread("sendThread") {
			@Override
			public void run() {
				try {
					client.connectBlocking();
					// Short pause after connecting before the reset is posted; if connecting
					// throws, no reset is posted.
					Thread.sleep(500);
					Message msg = new Message();
					msg.what = MSG_RESET_ARM;
					mHandler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		};
		thread.start();
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onPause() {
		// Zeroes the arm while the socket may still be open, then closes it. This order matters
		// because sendArmJoint sends nothing on a closed client.
		resetAllServo();
		WebSocketUtils.disconnectAllSocket(client);
		
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// Stops future timer ticks, then blanks and destroys the WebView. Queued handler messages
		// are dropped so none runs against the torn-down views.
		timerShow.cancel();
		mVideoView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		// 清空WebView缓存
		mVideoView.clearCache(true);
		mVideoView.destroy();

		mVideoView = null;
		mHandler.removeCallbacksAndMessages(
				null);
		
		super.onDestroy();

	}

	private void resetAllServo() {

		// Each joint is sent 0 in turn with duration 2.0. sliderValues and the labels become 0
		// whether or not each send succeeded, and a final message repeats all six zero targets
		// together with duration 1.0.
		int[] angles = {0, 0, 0, 0, 0, 0};
		reseting = true;
		for(int i = 0;i<6;i++) {
			sendArmJoint(i, angles[i], 2.0);
			sliderValues[i] = angles[i];
			textViews[i].setText(String.valueOf(sliderValues[i]));

		}

		// The array overload numbers its entries 1 to 6 from their positions in angles.
		sendArmJoint(6,angles,1.0);

		reseting = false;
	}

	/**
	 * Runs on every timer tick while any controller is off centre. Each off-centre joint moves one
	 * step per call, so a held controller moves it 5 degrees per 100 ms (about 50 degrees per
	 * second) until its limit.
	 */
	private void controlArm() {
		int maxValue;
		int minValue;
		for (int i = 0; i< hControlOriention.length; i++) {
			switch (i) {
				case 0:
					maxValue = JOINT1_MAX;
					minValue = JOINT1_MIN;
					break;
				case 1:
					maxValue = JOINT2_MAX;
					minValue = JOINT2_MIN;
					break;
				case 2:
					maxValue = JOINT3_MAX;
					minValue = JOINT3_MIN;
					break;
				case 3:
					maxValue = JOINT4_MAX;
					minValue = JOINT4_MIN;
					break;
				case 4:
					maxValue = JOINT5_MAX;
					minValue = JOINT5_MIN;
					break;
				case 5:
					maxValue = SERVO_CLAW_MAX;
					minValue = SERVO_CLAW_MIN;
					break;
				default:
					maxValue = JOINT1_MAX;
					minValue = JOINT1_MIN;
					break;
			}


			// Right moves joints 1-4 up and the last two down; left does the opposite
			if (hControlOriention[i] == 2) {
				if (i == 0 || i == 1 || i == 2 || i == 3) {
					if (sliderValues[i] < maxValue) {
						if (sendArmJoint(i, sliderValues[i] + step, timeInterval)) {
							sliderValues[i] += step;
						}

					}else {
						sliderValues[i] = maxValue;
						playVibrator();
					}
				}else {
					if (sliderValues[i] > minValue) {
						if (sendArmJoint(i, sliderValues[i] - step, timeInterval)) {
							sliderValues[i] -= step;
						}

					} else {
						sliderValues[i] = minValue;
						playVibrator();
					}
				}




				// Labels refresh only for joints whose controller was pushed this tick.
				textViews[i].setText(String.valueOf(sliderValues[i]));
			}else if (hControlOriention[i] == 0) {

				if (i == 0 || i == 1 || i == 2 || i == 3) {
					if (sliderValues[i] > minValue) {
						if (sendArmJoint(i, sliderValues[i] - step, timeInterval)) {
							sliderValues[i] -= step;
						}

					}else {
						sliderValues[i] = minValue;
						playVibrator();
					}
				} else {
					if (sliderValues[i] < maxValue) {
						if (sendArmJoint(i, sliderValues[i] + step, timeInterval)) {
							sliderValues[i] += step;
						}

					} else {
						sliderValues[i] = maxValue;
						playVibrator();
					}
				}


				textViews[i].setText(String.valueOf(sliderValues[i]));
			}

		}
	}

	/**
	 * Publishes a single joint position in degrees to /servo_controller. The wire ids are
	 * one-based (index 0 becomes id 1). Nothing is sent when the client is null or closed, and
	 * exceptions are swallowed. Returns true only when it was sent, so callers advance
	 * sliderValues only then.
	 */
	private boolean sendArmJoint(int id, int pos, double time) {

		// The message has op "publish" on /servo_controller; msg holds position_unit, a one-entry
		// position list of id and position, and duration.
		try {
			JSONObject inner = new JSONObject();
			JSONObject json = new JSONObject();
			json.put("op", "publish");
			json.put("topic", "/servo_controller");
			inner.put("position_unit", "deg");
			JSONArray array = new JSONArray();
			JSONObject obj = new JSONObject();
			obj.put("id", id + 1);
			obj.put("position", pos);

			array.put(obj);

			inner.put("position", array);
			inner.put("duration", time);
			json.put("msg", inner);
			Log.i("tellavan3", json.toString());

			// The JSON is built and logged even when nothing can be sent.
			if (client != null && client.isOpen()) {
				client.send(json.toString());
				return true;
			}

		} catch (Exception e) {

		}

		return false;
	}

	/**
	 * Builds the same message as the single-joint form, but with one position entry per array
	 * element, ids 1, 2, 3 and so on. It returns true even when the client is closed or building
	 * fails; resetAllServo ignores the result.
	 */
	private boolean sendArmJoint(int id, int[] pos, double time) {

		try {
			JSONObject inner = new JSONObject();
			JSONObject json = new JSONObject();
			json.put("op", "publish");
			json.put("topic", "/servo_controller");
			inner.put("position_unit", "deg");
			JSONArray array = new JSONArray();
			for (int i = 0; i < pos.length; i++) {
				JSONObject obj = new JSONObject();
				obj.put("id", i + 1);
				obj.put("position", pos[i]);
				array.put(obj);
			}
			inner.put("position", array);
			inner.put("duration", time);
			json.put("msg", inner);
			Log.i("tellavan3", json.toString());

			if (client != null && client.isOpen()) {
				client.send(json.toString());


			}

		} catch (Exception e) {

		}

		return true;
	}

	@Override
	public void onClick(View v) {
		// Dispatches taps by view id. The plus and minus buttons are not handled here; they act
		// through their touch listeners.
		switch (v.getId()) {
		
        case R.id.reset_arm:
            resetAllServo();
            break;

		case R.id.hide_view:
			titleLayout.setVisibility(View.GONE);

			break;

		case R.id.left_button:
			this.finish();
			break;



		case R.id.video_take_photo:
			// DisplayUtils.getBitmap captures the WebView and reports whether the image was saved;
			// the success toast names SearchDeviceActivity.photofile_path as the location.
			boolean isSaved = DisplayUtils.getBitmap(mVideoView);
			if (isSaved) {  
				Toast.makeText(getBaseContext(),
						getString(R.string.video_take_photo_text)
								+ SearchDeviceActivity.photofile_path,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getBaseContext(), R.string.save_photo_fail,
						Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.contact_button:
			ContactDialog.createDialog(getFragmentManager());
			break;

		}
	}

	private void SetTimerTaskShowHide() {

		// Runs at once and then every 100 ms on the Timer's own thread. Apart from reading the
		// title bar's visibility, it only updates counters and posts messages to mHandler.
		timerShow.schedule(new TimerTask() {

			@Override
			public void run() {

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

				// MSG_SEND_TASK is posted on every tick, though MsgCallBack has no case for it.
				Message msg = new Message();
				msg.what = MSG_SEND_TASK;
				mHandler.sendMessage(msg);

				// Every 15 ticks, or 1.5 s, MSG_HALF_SECOND advances Heartbeat.
				timerCnt++;
				if (timerCnt >= 15) {
					msg = new Message();
					msg.what = MSG_HALF_SECOND;
					mHandler.sendMessage(msg);
					timerCnt = 0;
				}

				// One message covers all controllers; controlArm then steps every joint whose
				// entry is 0 or 2.
				boolean isAlow = false;
				for (int i = 0; i < hControlOriention.length; i++) {
					if (hControlOriention[i] == 0 || hControlOriention[i] == 2) {
						isAlow = true;
					}
				}

				if (isAlow) {
					msg = new Message();
					msg.what = MSG_HORIZONTAL_SLIDER_CHANGE;
					mHandler.sendMessage(msg);
				}

				// The count rises each tick while a button is pressed and not yet long, and turns
				// long on the 9th tick, 0.8 to 0.9 s after the press. Releasing, or reaching long,
				// zeroes the count.
				if (plusPress && !isPlusLongClick){
					plusLongClickCnt++;
					if (plusLongClickCnt > 8) {
						isPlusLongClick = true;
						plusLongClickCnt = 0;
					}
				}else {
					plusLongClickCnt = 0;
				}

				if (minusPress && !isMinusLongClick){
					minusLongClickCnt++;
					if (minusLongClickCnt > 8) {
						isMinusLongClick = true;
						minusLongClickCnt = 0;
					}
				}else {
					minusLongClickCnt = 0;
				}

				// While long, each tick posts one repeat step, so a held button moves 5 degrees
				// every 100 ms until it is released or reaches a limit.
				if (isPlusLongClick) {
					msg = new Message();
					msg.what = MSG_SERVO_PLUS;
					mHandler.sendMessage(msg);
				}

				if (isMinusLongClick) {
					msg = new Message();
					msg.what = MSG_SERVO_MINUS;
					mHandler.sendMessage(msg);
				}

			}

		}, 0, 100);

	}

}
