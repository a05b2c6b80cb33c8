/*
 * Remote-control screen for a wheeled base carrying a six-servo arm: it shows the device's camera
 * stream in a WebView and sends JSON publish messages over a WebSocket on port 9090. Joystick
 * angles go through sendOrientionCmd into sendCarCmd as linear x and y, while the two turn buttons
 * set angular z; xPrev, yPrev and zPrev carry the last values so each source keeps the other's
 * part of the motion. Arm steps come from taps, long presses and six horizontal controllers,
 * clamped per joint and committed to sliderValues only when sendArmJoint reports success. A 100 ms
 * Timer polls long presses, held controllers and title hiding, posting messages that MsgCallBack
 * runs on the main thread. onResume connects and then zeroes every servo; onPause disconnects.
 */
package com.tellavan.wonderros.activity.NexArm;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tellavan.wonderros.R;
import com.tellavan.wonderros.activity.MainActivity;
import com.tellavan.wonderros.activity.SearchDeviceActivity;
import com.tellavan.wonderros.component.HandShakeX;
import com.tellavan.wonderros.component.HorizontalController;
import com.tellavan.wonderros.connect.JWebSocketClient;
import com.tellavan.wonderros.dialog.ContactDialog;
import com.tellavan.wonderros.utils.DisplayUtils;
import com.tellavan.wonderros.utils.WebSocketUtils;

import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class NexArmMecanumControlActivity extends Activity implements HandShakeX.DirectionListener,View.OnClickListener{
	/**
	 * Carries messages from the timer and connect threads onto the main thread, where MsgCallBack
	 * handles them and touches views.
	 */
	private Handler mHandler;
	/**
	 * Codes for messages posted to mHandler; MsgCallBack decides which of them do anything.
	 */
	public static final int MSG_HIDE_VIDEO_TITLE = 1;
	public static final int MSG_HIDE_HANDSHAKE = 2;
	public static final int MSG_SEND_TASK = 3;
	public static final int MSG_HIDE_ATTITUDE = 4;
	public static final int MSG_HALF_SECOND = 5;
	public static final int MSG_DISTANCE_UPDATA = 6;
	public static final int MSG_PLAYTYPE_SUCCESS = 7;
	public static final int MSG_PLAYTYPE_FAIL = 8;
	public static final int MSG_SEND_MOVE_COMMAND = 9;
	public static final int MSG_HORIZONTAL_SLIDER_CHANGE = 10;
	public static final int MSG_SERVO_PLUS = 11;
	public static final int MSG_SERVO_MINUS = 12;
	public static final int MSG_SWITCH_CLOSE = 13;
	public static final int MSG_CONTROL_CAMERA = 14;
	public static final int MSG_RESET_ARM = 15;
	private RelativeLayout titleLayout;
	private HandShakeX handShake;
	private WebView mVideoView;
	private String url;
	private String _deviceIp = "";
	private String _deviceId = "";
	/**
	 * Timer ticks since the last MSG_HALF_SECOND post, wrapping at 15; pressing a servo button
	 * also zeroes it.
	 */
	private int timerCnt = 0;
	/**
	 * Ticks the title bar has stayed visible without a touch; over 500 ticks (about 50 s at 100
	 * ms) hides it.
	 */
	private int cntTitle = 0;
	private int Heartbeat = 0;
	Timer timerShow = new Timer();
	private Vibrator mVibrator;
	private Bitmap bmp;
	private FileOutputStream photofile;
	/**
	 * Overwritten in onCreate with the saved preference (default 50), so 80 only holds before
	 * that. The seek bar keeps it at progress + 10.
	 */
	private int speedValue = 80;
	private SeekBar seekbar;
	private TextView tv_size1;
	private SharedPreferences sp;
	private HorizontalController[] hControllers = new HorizontalController[6];
	private TextView[] textViews = new TextView[6];
	/**
	 * Per-controller state from HorizontalController: 0 left, 1 centre, 2 right. The timer keeps
	 * stepping a joint while its entry is 0 or 2.
	 */
	private int[] hControlOriention = new int[6];
	/**
	 * Last angle committed for each servo; index 0-5 is sent as servo id 1-6, and the labels show
	 * these values. Starting at 0 matches the reset sent after connecting.
	 */
	private int[] sliderValues = {0, 0, 0, 0, 0, 0};
	private int servos1Value = 0;
	private ImageButton[] servosPlusButton = new ImageButton[6];
	private ImageButton[] servosMinusButton = new ImageButton[6];
	private Button ibtn_left1, ibtn_right1;
	/**
	 * Set by the timer once a button has been held past 8 ticks; while set, each tick posts one
	 * repeat step.
	 */
	boolean isPlusLongClick = false;
	boolean isMinusLongClick = false;
	/**
	 * True from ACTION_DOWN until release on a plus or minus button; plusId and minusId record
	 * which one.
	 */
	boolean plusPress = false;
	boolean minusPress = false;
	private int plusId = 0;
	private int minusId = 0;
	private int plusLongClickCnt = 0;
	private int minusLongClickCnt = 0;
	/**
	 * Every joint limit below is a multiple of 5 and values start at 0, so stepping lands exactly
	 * on each limit.
	 */
	private int step = 5;//机械臂关节点角度变化灵敏度
	/**
	 * While true, the single-joint sendArmJoint reports success without sending anything.
	 */
	private boolean reseting = false;
	/**
	 * Duration value sent with every single-joint step.
	 */
	private double timeInterval = 0.02;
	private int curOriention = -2;
	/**
	 * Last joystick angle; -2 until the first input. Both -1 and -2 mean stopped, so the seek bar
	 * only resends a real angle.
	 */
	private int curDirection = -2;
	/**
	 * Last values given to sendCarCmd: linear x and y, with zPrev holding angular z. Joystick
	 * sends reuse zPrev and turn buttons reuse xPrev and yPrev.
	 */
	private double xPrev = 0, yPrev = 0, zPrev = 0;
	/**
	 * True while a turn button is held, so a speed change can resend the turn at the new speed.
	 */
	private boolean leftTurnning = false;
	private boolean rightTurnning = false;
	private static final int JOINT1_MIN = -120;//机械臂轴1角度最小值
	private static final int JOINT1_MAX = 120;//机械臂轴1角度最大值
	private static final int JOINT2_MIN = -100;
	private static final int JOINT2_MAX = 60;
	private static final int JOINT3_MIN = -120;
	private static final int JOINT3_MAX = 20;
	private static final int JOINT4_MIN = -70;
	private static final int JOINT4_MAX = 60;
	private static final int JOINT5_MIN = -25;
	private static final int JOINT5_MAX = 25;
	private static final int JOINT6_MIN = 0;
	/**
	 * Limits for servo index 5, the claw, used by every stepping path.
	 */
	private static final int SERVO_CLAW_MAX = 30;
	private static final int SERVO_CLAW_MIN = -10;
	private static final int JOINT6_MAX = 1000;
	
	/**
	 * Video width used to fit the WebView: 480, or 400 when the device id lacks usb_cam.
	 */
	private int camWidth = 480;
	private ArrayList<TextView> texts = new ArrayList<TextView>();
	private LinearLayout videoLayout;
	/**
	 * Wires every control; nothing reaches the device until onResume creates the socket client,
	 * since both send methods check client first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nex_arm_mecanum_control);
		Log.e("VideoActivity","onCreate");
		mHandler = new Handler(new MsgCallBack());
		Intent intent = getIntent();
		// Both extras are required: the ip builds the stream and socket addresses in onResume, and
		// contains() is called on the id below.
		_deviceIp = intent.getStringExtra("deviceip");
		_deviceId = intent.getStringExtra("deviceid");
		// 振动
		mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

		titleLayout = (RelativeLayout)findViewById(R.id.titleView);
		handShake = (HandShakeX)findViewById(R.id.hand_shakex);
		handShake.setDirectionListener(this);

		if(!_deviceId.contains("usb_cam")) {
			camWidth = 400;
		}
		mVideoView =  (WebView) findViewById(R.id.video);

		// setInitialScale takes a percentage: fit the video height to the screen height or a
		// 1280-wide page to the screen width, whichever is smaller. E.g. a 2340x1080 screen with
		// camWidth 480 gives s1 = 225, s2 ≈ 182.8, scale 182.
		double s1 = MainActivity.screenHigh*100.0/camWidth;
		double s2 = MainActivity.screenWidth*1*100.0/1280;	//定宽加宽
		int scale = (int)Math.min(s1, s2);
		mVideoView.setInitialScale(scale);

		videoLayout = (LinearLayout)findViewById(R.id.video_layout);

		texts.add((TextView) findViewById(R.id.text1));
		texts.add((TextView) findViewById(R.id.text2));
		texts.add((TextView) findViewById(R.id.text3));
		texts.add((TextView) findViewById(R.id.text4));
		texts.add((TextView) findViewById(R.id.text5));
		texts.add((TextView) findViewById(R.id.text6));
		texts.add((TextView) findViewById(R.id.text7));
		texts.add((TextView) findViewById(R.id.text8));
		texts.add((TextView) findViewById(R.id.text9));
		texts.add((TextView) findViewById(R.id.text10));
		texts.add((TextView) findViewById(R.id.text11));
		texts.add((TextView) findViewById(R.id.text12));

		for (TextView item:texts){
			// Labels shrink to size 12 only when MainActivity.languageType is below 2.
			if (MainActivity.languageType <2){
				item.setTextSize(12);
			}
		}

		textViews[0] = (TextView) findViewById(R.id.slider1_value);
		textViews[1] = (TextView) findViewById(R.id.slider2_value);
		textViews[2] = (TextView) findViewById(R.id.slider3_value);
		textViews[3] = (TextView) findViewById(R.id.slider4_value);
		textViews[4] = (TextView) findViewById(R.id.slider5_value);
		textViews[5] = (TextView) findViewById(R.id.slider6_value);
		for (int i = 0; i < textViews.length; i++) {
			textViews[i].setText(String.valueOf(sliderValues[i]));
		}

		hControllers[0] = (HorizontalController) findViewById(R.id.horizontal_controller1);
		hControllers[1] = (HorizontalController) findViewById(R.id.horizontal_controller2);
		hControllers[2] = (HorizontalController) findViewById(R.id.horizontal_controller3);
		hControllers[3] = (HorizontalController) findViewById(R.id.horizontal_controller4);
		hControllers[4] = (HorizontalController) findViewById(R.id.horizontal_controller5);
		hControllers[5] = (HorizontalController) findViewById(R.id.horizontal_controller6);

		for(int i = 0; i < hControlOriention.length; i++) {
			hControlOriention[i] = 1;
		}

		// Each controller's tag holds its index 0-5 as a string, which selects its
		// hControlOriention entry.
		for(int i = 0; i < hControllers.length; i++) {
				hControllers[i].setHorizontalChangeListener(new HorizontalController.HorizontalChangeListener() {
					@Override
					public void onHorizontalChange(View view, int curOrientation) {
						int id = Integer.parseInt((String) view.getTag());
						Message msg = new Message();
						switch (curOrientation) {
							case 0:
								Log.d("tellavan1", "left");
								hControlOriention[id] = 0;
								break;
							case 1:
								Log.d("tellavan1", "mid");
								hControlOriention[id] = 1;
								break;
							case 2:
								Log.d("tellavan1", "right");
								hControlOriention[id] = 2;
								break;
						}

						// This message has what 0, which MsgCallBack's default case ignores; the
						// joint moves only through the timer polling hControlOriention.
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

		// ACTION_DOWN only records the button; the timer turns a long hold into repeated
		// MSG_SERVO_PLUS steps, and release adds one final step. A quick tap therefore moves one
		// step, on release.
		for(int i = 0; i < servosPlusButton.length; i++) {
			servosPlusButton[i].setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int id = Integer.parseInt((String) v.getTag());
					switch(event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							isPlusLongClick = false;
							timerCnt = 0;
							plusId = id;
							plusPress = true;
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							// Clearing isPlusLongClick first stops the timer from posting further
							// repeat steps.
							isPlusLongClick = false;
							if(plusPress) {
								servosPlus(id);
							}
							plusPress = false;

							break;
					}
					// Returning false leaves the button's own press handling in place.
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

		// Mirror of the plus buttons, stepping through servosMinus.
		for(int i = 0; i < servosMinusButton.length; i++) {
			servosMinusButton[i].setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int id = Integer.parseInt((String) v.getTag());
					switch(event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							isMinusLongClick = false;
							timerCnt = 0;
							minusId = id;
							minusPress = true;
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							isMinusLongClick = false;
							if(minusPress) {
								servosMinus(id);
							}
							minusPress = false;
							break;
					}
					return false;
				}
			});
		}

		ibtn_left1 = (Button) findViewById(R.id.ibtn_left1);
		// Holding left sets angular z to +speedValue while keeping the last linear x and y;
		// release sends z 0 with the same x and y, so a joystick move in progress continues.
		ibtn_left1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("tellavan333",event.getAction()+"");
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						leftTurnning = true;
						sendCarCmd(xPrev, yPrev, 0.0, speedValue);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						leftTurnning = false;
						sendCarCmd(xPrev, yPrev, 0.0, 0.0);
						break;
				}
				return false;
			}
		});

		ibtn_right1 = (Button) findViewById(R.id.ibtn_right1);
		// Same as the left button but with -speedValue.
		ibtn_right1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						rightTurnning = true;
						sendCarCmd(xPrev, yPrev, 0.0, -speedValue);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						rightTurnning = false;
						sendCarCmd(xPrev, yPrev, 0.0, 0.0);
						break;
				}
				return false;
			}
		});

		sp = getSharedPreferences("nexarm", Context.MODE_PRIVATE);
		// Saved speed, default 50; the bar's progress is speed minus 10, so progress 0 means speed
		// 10.
		speedValue = sp.getInt("nexarm_speed", 50);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		tv_size1 = (TextView) findViewById(R.id.tv_size1);
		tv_size1.setText(String.valueOf(speedValue));
		seekbar.setProgress(speedValue - 10);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				speedValue = progress + 10;
				tv_size1.setText(String.valueOf(speedValue));
				// commit() writes synchronously on every change while dragging.
				sp.edit().putInt("nexarm_speed", speedValue).commit();

				// Resends the active motion at the new speed: the joystick's angle under the same
				// rules (snapping, _TRACK), and any turn button being held.
				if(curDirection != -1 && curDirection != -2) {
					sendOrientionCmd(curDirection);
				}
				if(leftTurnning) {
					sendCarCmd(xPrev, yPrev, 0.0, speedValue);
				} else if(rightTurnning) {
					sendCarCmd(xPrev, yPrev, 0.0, -speedValue);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		// The timer starts here and runs until onDestroy cancels it.
		setVideoViewTouch();
		SetTimerTaskShowHide();
	}

	/**
	 * Both listeners return true and so consume the touch, which keeps the WebView from handling
	 * it; each touch shows the title bar and restarts its hide countdown.
	 */
	public void setVideoViewTouch(){
		videoLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("niubility","点点点");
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
	 * Called by HandShakeX with the joystick angle, or -1/-2 for none; synchronized so two calls
	 * here do not interleave.
	 */
	@Override
	public synchronized void onDirection(int direction) {

		sendOrientionCmd(direction);
	}

	/**
	 * Snaps angles within 15° of an axis onto it, e.g. 80 becomes 90 and 350 becomes 0; 15 itself
	 * and angles outside the bands pass through.
	 */
	private void sendOrientionCmd(int direction) {

		curDirection = direction;
		if(direction != -2 && direction != -1) {
			if(direction > 345 || direction < 15) {
				direction = 0;
			} else if(direction > 75 && direction < 105) {
				direction = 90;
			} else if(direction > 165 && direction < 195) {
				direction = 180;
			} else if(direction > 255 && direction < 285) {
				direction = 270;
			}
			// _TRACK devices only drive straight: linear x is +speedValue at 90, -speedValue at
			// 270 and 0 for every other angle, with no sideways part.
			if(_deviceId.contains("_TRACK")) {
				int linearX = 0;
				if(direction == 90) {
					linearX = speedValue;
				} else if(direction == 270) {
					linearX = -speedValue;
				}
				sendCarCmd(linearX, 0.0, 0.0, zPrev);

			} else {
				Log.e("tellavan2", "修复后的direction:" + String.valueOf(direction));
				Log.e("tellavan2", "x:" + String.valueOf(getAheadValue(direction)));
				Log.e("tellavan2", "yaw:" + String.valueOf(getYawValue(direction)));
				// Other bases also get a sideways part: at speed 50 and 45°, x = 35.35 and y =
				// -35.36. Passing zPrev keeps a held turn going.
				sendCarCmd(getAheadValue(direction), getYawValue(direction), 0.0, zPrev);
			}
		} else {
			Log.e("tellavan2", "停止");
			// Stop clears linear x and y but keeps zPrev, so a turn button still held keeps
			// turning.
			sendCarCmd(0, 0, 0.0, zPrev);
		}
	}

	/**
	 * Rounds half away from zero to two decimals through BigDecimal, e.g. 22.772 becomes 22.77.
	 */
	private double keep2DoubleValue(double value) {

		BigDecimal b = new BigDecimal(value);
		return b.setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * The four quadrant branches reduce to speedValue × sin(angle): 90 gives +speedValue, 270
	 * gives -speedValue, 0 and 180 give 0. Angles outside 0-360 give 0.
	 */
	private double getAheadValue(int orientation) {

		double value = 0.0;
		if(orientation >= 0 && orientation <= 90) {
			value = speedValue * Math.sin(getRadians(orientation));
		} else if(orientation > 90 && orientation <= 180) {
			value = speedValue * Math.sin(getRadians(180 - orientation));
		} else if(orientation > 180 && orientation <= 270) {
			value = -speedValue * Math.cos(getRadians(270 - orientation));
		} else if(orientation > 270 && orientation <= 360) {
			value = -speedValue *  Math.sin(getRadians(360 - orientation));
		}
		BigDecimal b = new BigDecimal(value);
		return b.setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * The branches reduce to -speedValue × cos(angle): 0 gives -speedValue, 180 gives +speedValue,
	 * 270 gives 0, and 90 at speed 50 yields -0.01 after rounding. The result is sent as linear y.
	 */
	private double getYawValue(int orientation) {

		double value = 0.0;
		if(orientation >= 0 && orientation <= 90) {
			value = -speedValue * Math.cos(getRadians(orientation));
		} else if(orientation > 90 && orientation <= 180) {
			value = speedValue * Math.cos(getRadians(180 - orientation));
		} else if(orientation > 180 && orientation <= 270) {
			value = speedValue * Math.sin(getRadians(270 - orientation));
		} else if(orientation > 270 && orientation <= 360) {
			value = -speedValue * Math.cos(getRadians(360 - orientation));
		}
		BigDecimal b = new BigDecimal(value);
		return b.setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * Linear map then rounding: 50 gives 22.22 + 0.55 = 22.772, returned as 22.77.
	 */
	private double convertSpeed(int speed) {

		return keep2DoubleValue(speed * 0.4444444444444444 + 0.55);
	}

	/**
	 * Records the values first, even when the socket is closed, so the other motion source still
	 * combines with them. Sends only on an open client; a JSON error sends nothing.
	 */
	public void sendCarCmd(double x, double y, double z, double yaw) {

		xPrev = x;
		yPrev = y;
		zPrev = yaw;
		try {
			JSONObject send = new JSONObject();
			send.put("op", "publish");
			send.put("topic", "/ros_robot_controller/cmd_vel");
			JSONObject msg = new JSONObject();
			JSONObject linear = new JSONObject();
			JSONObject angular = new JSONObject();
			linear.put("x", x);
			linear.put("y", y);
			linear.put("z", z);
			angular.put("x", 0.0);
			angular.put("y", 0.0);
			angular.put("z", yaw);

			msg.put("linear", linear);
			msg.put("angular", angular);
			send.put("msg", msg);

			Log.i("tellavan3", send.toString());
			if(client != null && client.isOpen()) {
				client.send(send.toString());
			}
		} catch(Exception e) {

		}
	}

	/**
	 * A 30 ms buzz for a joint that is already at its limit.
	 */
	private void playVibrator() {
		if (mVibrator != null) {
			mVibrator.vibrate(30);
		}
	}

	/**
	 * One step in the minus button's direction: joints 0-3 go down, while index 4 and the claw go
	 * up. A move is sent only while the value is strictly inside the limit; at the limit the value
	 * is pinned there and the phone vibrates. E.g. index 1 at -95 sends -100, and at -100 it only
	 * vibrates.
	 */
	private void servosMinus(int servoId) {
		int minValue = JOINT1_MIN;
		int maxValue = JOINT1_MAX;
		if(servoId == 1) {
			minValue = JOINT2_MIN;
			maxValue = JOINT2_MAX;
		} else if(servoId == 2) {
			minValue = JOINT3_MIN;
			maxValue = JOINT3_MAX;
		} else if(servoId == 3) {
			minValue = JOINT4_MIN;
			maxValue = JOINT4_MAX;
		} else if(servoId == 4) {
			minValue = JOINT5_MIN;
			maxValue = JOINT5_MAX;
		} else if(servoId == 5) {
			minValue = SERVO_CLAW_MIN;
			maxValue = SERVO_CLAW_MAX;
		}

		if(servoId == 0 || servoId == 1 || servoId == 2 || servoId == 3) {  // 关节1-4 减
			if(sliderValues[servoId] > minValue) {
				if(sendArmJoint(servoId, sliderValues[servoId] - step, timeInterval)) {
					sliderValues[servoId] = sliderValues[servoId] - step;
				}
			} else {
				sliderValues[servoId] = minValue;
				playVibrator();
			}
		} else {  // 关节5 和 claw 加
			if(sliderValues[servoId] < maxValue) {
				if(sendArmJoint(servoId, sliderValues[servoId] + step, timeInterval)) {
					sliderValues[servoId] = sliderValues[servoId] + step;
				}
			} else {
				sliderValues[servoId] = maxValue;
				playVibrator();
			}
		}

		textViews[servoId].setText(String.valueOf(sliderValues[servoId]));
	}

	/**
	 * Opposite of servosMinus: joints 0-3 go up, index 4 and the claw go down. E.g. the claw at
	 * -10 equals SERVO_CLAW_MIN, so the plus button only vibrates.
	 */
	private void servosPlus(int servoId) {
		int minValue = JOINT1_MIN;
		int maxValue = JOINT1_MAX;
		if(servoId == 1) {
			minValue = JOINT2_MIN;
			maxValue = JOINT2_MAX;
		} else if(servoId == 2) {
			minValue = JOINT3_MIN;
			maxValue = JOINT3_MAX;
		} else if(servoId == 3) {
			minValue = JOINT4_MIN;
			maxValue = JOINT4_MAX;
		} else if(servoId == 4) {
			minValue = JOINT5_MIN;
			maxValue = JOINT5_MAX;
		} else if(servoId == 5) {
			minValue = SERVO_CLAW_MIN;
			maxValue = SERVO_CLAW_MAX;
		}

		if(servoId == 0 || servoId == 1 || servoId == 2 || servoId == 3) {  // 关节1-4 加
			if(sliderValues[servoId] < maxValue) {
				if(sendArmJoint(servoId, sliderValues[servoId] + step, timeInterval)) {
					sliderValues[servoId] = sliderValues[servoId] + step;
				}
			} else {
				sliderValues[servoId] = maxValue;
				playVibrator();
			}
		} else {  // 关节5 和 claw 减
			if(sliderValues[servoId] > minValue) {
				if(sendArmJoint(servoId, sliderValues[servoId] - step, timeInterval)) {
					sliderValues[servoId] = sliderValues[servoId] - step;
				}
			} else {
				sliderValues[servoId] = minValue;
				playVibrator();
			}
		}

		textViews[servoId].setText(String.valueOf(sliderValues[servoId]));
	}

	/**
	 * Replaced on every onResume and disconnected in onPause; both send methods check isOpen, so
	 * commands issued while disconnected are dropped.
	 */
	JWebSocketClient client;
	@Override
	protected void onResume() {
		// The stream and the socket both use the deviceip extra: port 8080 for video, 9090 for
		// commands.
		url = "http://";
		url += _deviceIp;
		url += ":8080/stream?topic=/depth_cam/rgb/image_raw";
		mVideoView.loadUrl(url);
		mVideoView.setBackgroundColor(0); // 设置背景色

		URI uri = URI.create("ws://" + _deviceIp + ":9090");
		client = new JWebSocketClient(uri) {
			@Override
			public void onMessage(String s) {
				Log.e("JWebSClientService", s);
			}
		};
		// 连接
		new Thread("sendThread") {
			@Override
			public void run() {
				// connectBlocking runs off the main thread; after it returns and a 500 ms pause,
				// MSG_RESET_ARM zeroes every servo so the device matches sliderValues. An
				// exception skips the reset.
				try {
					client.connectBlocking();
					Thread.sleep(500);
					Message msg = new Message();
					msg.what = MSG_RESET_ARM;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		super.onResume();
	}

	@Override
	protected void onStop(){
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Hands the client to WebSocketUtils.disconnectAllSocket; onResume builds a new one.
		WebSocketUtils.disconnectAllSocket(client);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled first so it posts no more ticks; the final
		// removeCallbacksAndMessages drops anything already queued, such as a pending
		// MSG_RESET_ARM.
		timerShow.cancel();
		//清空webview
		mVideoView.loadDataWithBaseURL(null,"","text/html","utf-8",null);
		mVideoView.clearCache(true);
		mVideoView.destroy();
		mVideoView=null;
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Zeroes all six values and labels, then sends one message placing servos 1-6 at 0 with
	 * duration 1. The 5 - i indexing writes in reverse, which changes nothing while every entry is
	 * 0.
	 */
	private void resetAllServo() {
		int[] data = {0, 0, 0, 0, 0, 0};
		reseting = true;
		for(int i = 0; i< 6; i++) {
			sliderValues[5 - i] = data[i];
			textViews[5 - i].setText(String.valueOf(data[i]));
		}
		sendArmJoint(6, data, 1);
		reseting = false;
	}

	/**
	 * Runs once per timer tick while any controller is off centre, so a held controller steps its
	 * joint by 5 every 100 ms. Right (2) moves like the minus button, left (0) like the plus
	 * button, and centre (1) does nothing.
	 */
	private void controlArm() {
		int minServoVelue = JOINT1_MIN;
		int maxServoVelue = JOINT1_MAX;
		for(int i = 0; i < hControlOriention.length; i++) {
			if(i == 1) {
				minServoVelue = JOINT2_MIN;
				maxServoVelue = JOINT2_MAX;
			} else if(i == 2) {
				minServoVelue = JOINT3_MIN;
				maxServoVelue = JOINT3_MAX;
			} else if(i == 3) {
				minServoVelue = JOINT4_MIN;
				maxServoVelue = JOINT4_MAX;
			} else if(i == 4) {
				minServoVelue = JOINT5_MIN;
				maxServoVelue = JOINT5_MAX;
			} else if(i == 5) {
				minServoVelue = SERVO_CLAW_MIN;
				maxServoVelue = SERVO_CLAW_MAX;
			} else {
				minServoVelue = JOINT1_MIN;
				maxServoVelue = JOINT1_MAX;
			}

			if(hControlOriention[i] == 2) {
				if(i == 0 || i == 2 || i == 1 || i == 3) {  // 关节1-4 减
					if(sliderValues[i] > minServoVelue) {
						if(sendArmJoint(i, sliderValues[i] - step, timeInterval)) {
							sliderValues[i] = sliderValues[i] - step;
						}
					} else {
						sliderValues[i] = minServoVelue;
						playVibrator();
					}
				} else {  // 关节5 和 claw 加
					if(sliderValues[i] < maxServoVelue) {
						if(sendArmJoint(i, sliderValues[i] + step, timeInterval)) {
							sliderValues[i] = sliderValues[i] + step;
						}
					} else {
						sliderValues[i] = maxServoVelue;
						playVibrator();
					}
				}

				textViews[i].setText(String.valueOf(sliderValues[i]));
			} else if(hControlOriention[i] == 0) {
				if(i == 0 || i == 2 || i == 1 || i == 3) {  // 关节1-4 加
					if(sliderValues[i] < maxServoVelue) {
						if(sendArmJoint(i, sliderValues[i] + step, timeInterval)) {
							sliderValues[i] = sliderValues[i] + step;
						}
					} else {
						sliderValues[i] = maxServoVelue;
						playVibrator();
					}
				} else {  // 关节5 和 claw 减
					if(sliderValues[i] > minServoVelue) {
						if(sendArmJoint(i, sliderValues[i] - step, timeInterval)) {
							sliderValues[i] = sliderValues[i] - step;
						}
					} else {
						sliderValues[i] = minServoVelue;
						playVibrator();
					}
				}

				textViews[i].setText(String.valueOf(sliderValues[i]));
			}
		}
	}

	/**
	 * The servo id sent is servoId + 1, since servo ids start at 1. Returns true when it was sent
	 * (or while reseting), so callers commit the new angle only then.
	 */
	private boolean sendArmJoint(int servoId, int endPose, double timeInterval) {
		if(reseting) {
			return true;
		}
		// E.g. servoId 1 stepping to -15 publishes id 2, position -15 in degrees, duration 0.02 on
		// /servo_controller.
		int id = servoId + 1;
		try {
			JSONObject send = new JSONObject();
			send.put("op", "publish");
			send.put("topic", "/servo_controller");
			JSONObject msg = new JSONObject();

			JSONArray arr = new JSONArray();
			JSONObject pos = new JSONObject();
			pos.put("id", id);
			pos.put("position", endPose);
			arr.put(pos);

			msg.put("position_unit", "deg");
			msg.put("position", arr);
			msg.put("duration", timeInterval);
			send.put("msg", msg);

			Log.i("tellavan3", send.toString());
			if(client != null && client.isOpen()) {
				client.send(send.toString());
				return true;
			}
		} catch(Exception e) {

		}

		// Reached when the client is closed or building the JSON throws, so the caller keeps the
		// old angle.
		return false;
	}

	/**
	 * Publishes one message moving servo i+1 to endPose[i] for each entry; servoId is not read.
	 * Returns true whether or not the socket was open.
	 */
	private boolean sendArmJoint(int servoId, int[] endPose, double timeInterval) {
		try {
			JSONObject send = new JSONObject();
			send.put("op", "publish");
			send.put("topic", "/servo_controller");
			JSONObject msg = new JSONObject();

			JSONArray arr = new JSONArray();

			for(int i = 0; i < endPose.length; i++) {
				JSONObject pos = new JSONObject();
				pos.put("id", i + 1);
				pos.put("position", endPose[i]);
				arr.put(pos);
			}

			msg.put("position_unit", "deg");
			msg.put("position", arr);
			msg.put("duration", timeInterval);
			send.put("msg", msg);

			Log.i("tellavan3", send.toString());
			if(client != null && client.isOpen()) {
				client.send(send.toString());
			}
		} catch(Exception e) {

		}

		return true;
	}

	/**
	 * Handles the screen's buttons by id; reset_arm zeroes all servos the same way as after
	 * connecting.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.left_button:
				finish();
				break;
			case R.id.hide_view:
				titleLayout.setVisibility(View.GONE);
				break;
			case R.id.video_take_photo:
				// The toast shows SearchDeviceActivity.photofile_path when DisplayUtils.getBitmap
				// reports success.
				boolean flag = DisplayUtils.getBitmap(mVideoView);
					if (flag){
						Toast.makeText(getBaseContext(),getString(R.string.video_take_photo_text) +SearchDeviceActivity.photofile_path, Toast.LENGTH_LONG).show();
					}
					else{
						Toast.makeText(getBaseContext(),R.string.save_photo_fail, Toast.LENGTH_LONG).show();
					}
				break;
			case R.id.reset_arm:
				resetAllServo();
				break;
			case R.id.contact_button:
				ContactDialog.createDialog(getFragmentManager());
				break;

		}
	}

	/**
	 * Runs on the main thread; every code returns true, and codes without a case are ignored.
	 */
	class MsgCallBack implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what){
				case MSG_HIDE_VIDEO_TITLE:
					titleLayout.setVisibility(View.GONE);
					break;
				case MSG_HALF_SECOND:
					// Heartbeat cycles 1 to 6 then 0, advancing on each MSG_HALF_SECOND.
					Heartbeat += 1;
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
					if(plusPress) servosPlus(plusId);
					break;
				case MSG_SERVO_MINUS:
					if(minusPress) servosMinus(minusId);
					break;

				case MSG_RESET_ARM:
					resetAllServo();
					break;

				default:
					break;
			}
			return true;
		}
	}
	/**
	 * Schedules a TimerTask every 100 ms, starting at once; it runs on the Timer's thread and
	 * reaches views only by posting to mHandler.
	 */
	private void SetTimerTaskShowHide(){
		timerShow.schedule(new TimerTask() {
			@Override
			public void run() {

				// After more than 500 visible ticks without a touch, posts MSG_HIDE_VIDEO_TITLE
				// and restarts the count.
				if (titleLayout.getVisibility() == View.VISIBLE) {
					cntTitle += 1;
					if (cntTitle > 500) {	//长时间不点击时隐藏title
						Message msg = new Message();
						msg.what = MSG_HIDE_VIDEO_TITLE;
						mHandler.sendMessage(msg);
						cntTitle = 0;
					}
				} else {
					cntTitle = 0;
				}

				Message sendTaskMsg = new Message();
				sendTaskMsg.what = MSG_SEND_TASK;
				mHandler.sendMessage(sendTaskMsg);

				timerCnt += 1;
				// Every 15 ticks posts MSG_HALF_SECOND.
				if(timerCnt >= 15) {
					Message halfSecondMsg = new Message();
					halfSecondMsg.what = MSG_HALF_SECOND;
					mHandler.sendMessage(halfSecondMsg);
					timerCnt = 0;
				}

				boolean needSend = false;
				// Any controller at 0 or 2 triggers one controlArm pass over all six.
				for(int i = 0; i < hControlOriention.length; i++) {
					if(hControlOriention[i] == 0 || hControlOriention[i] == 2) {
						needSend = true;
					}
				}

				if(needSend) {
					Message sliderChangeMsg = new Message();
					sliderChangeMsg.what = MSG_HORIZONTAL_SLIDER_CHANGE;
					mHandler.sendMessage(sliderChangeMsg);
				}

				// A press becomes a long click on the 9th tick held, about 0.9 s; the count
				// restarts whenever the button is up or already long-clicking.
				if(plusPress && (!isPlusLongClick)) {
					plusLongClickCnt += 1;
					if(plusLongClickCnt > 8) {
						isPlusLongClick = true;
						plusLongClickCnt = 0;
					}
				} else {
					plusLongClickCnt = 0;
				}

				if(minusPress && (!isMinusLongClick)) {
					minusLongClickCnt += 1;
					if(minusLongClickCnt > 8) {
						isMinusLongClick = true;
						minusLongClickCnt  = 0;
					}
				} else {
					minusLongClickCnt = 0;
				}

				// Once long-clicking, each tick posts one repeat step.
				if(isPlusLongClick) {
					Message servoPlusMsg = new Message();
					servoPlusMsg.what = MSG_SERVO_PLUS;
					mHandler.sendMessage(servoPlusMsg);
				}

				if(isMinusLongClick) {
					Message servoMinusMsg = new Message();
					servoMinusMsg.what = MSG_SERVO_MINUS;
					mHandler.sendMessage(servoMinusMsg);
				}
			}

		},0,100);
	}

	/**
	 * Degrees to radians by dividing by 57.3: 90 gives about 1.5707.
	 */
	private double getRadians(int num) {

		return num / 57.3;
	}
}
