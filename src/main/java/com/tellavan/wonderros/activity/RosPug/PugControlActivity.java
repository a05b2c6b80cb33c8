/*
 * Remote-controls a legged robot from an Android screen: it shows a camera stream from the
 * device's address in two WebViews and sends JSON command messages over a websocket on port 9090.
 * Touch callbacks from the joystick, the turn buttons, the direction pad and the vertical slider
 * write shared fields such as curGetOriention, vControlOriention, x, y, yaw_rate and the roll,
 * pitch and height values. A Timer thread ticks every 50 ms and posts messages to a main-thread
 * Handler, which turns those fields into repeated velocity and pose commands and hides the title
 * bar after a while. onResume opens the socket and calls the go_home service, and onPause closes
 * it and sets stopFlag.
 */
package com.tellavan.wonderros.activity.RosPug;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tellavan.wonderros.R;
import com.tellavan.wonderros.activity.MainActivity;
import com.tellavan.wonderros.activity.SearchDeviceActivity;
import com.tellavan.wonderros.component.HandShakeL;
import com.tellavan.wonderros.component.RemoteControlView;
import com.tellavan.wonderros.component.VerticalController;
import com.tellavan.wonderros.connect.JWebSocketClient;
import com.tellavan.wonderros.dialog.ContactDialog;
import com.tellavan.wonderros.utils.DisplayUtils;
import com.tellavan.wonderros.utils.JSONutils;
import com.tellavan.wonderros.utils.WebSocketUtils;

import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PugControlActivity extends Activity implements
		HandShakeL.DirectionListener, RemoteControlView.MenuListener,
		VerticalController.VerticalChangeListener {
	private Vibrator mVibrator; // 手机震动
	private VerticalController verticalController;
	private Button leftBtn, rightBtn;
	// 视频显示
	private WebView mVideoView;
	private WebView mFullScreenVideoView; // 全屏状态
	private RemoteControlView remoteControlView;
	private ImageView controlImag;
	private Bitmap bmp = null;
	private FileOutputStream photofile;

	private RelativeLayout fullScreenLayout, titleLayout;
	private LinearLayout videoLayout;
	private ImageView levelSpeed;

	private Handler mHandler;
	/**
	 * Speed level used for joystick moves; sendOrientionCmd always resets it to 5, so the bar
	 * always shows level 5.
	 */
	private int curLevel = 5;
	/**
	 * Holds -1 until the first joystick callback, then the hand_shake id; any other positive id
	 * would make onDirection ignore the joystick.
	 */
	private int touchViewId = -1;
	/**
	 * Last joystick angle in degrees, where -1 and -2 mean stop; the timer repeats moves whenever
	 * this is not -1.
	 */
	private int curGetOriention = -1;
	private int prevLevel = 0;

	public static final int MSG_HIDE_VIDEO_TITLE = 1; // 隐藏视频标头栏
	public static final int MSG_HIDE_HANDSHAKE = 2;
	public static final int MSG_SEND_TASK = 3;
	public static final int MSG_HIDE_ATTITUDE = 4;
	public static final int MSG_HALF_SECOND = 5; // 0.5S 心跳
	public static final int MSG_DISTANCE_UPDATA = 6;
	public static final int MSG_PLAYTYPE_SUCCESS = 7;
	public static final int MSG_PLAYTYPE_FAIL = 8;
	public static final int MSG_CONTROL_MOVE = 9;
	public static final int MSG_MOVE_ARM = 10;
	public static final int MSG_RESET_ARM = 11;
	public static final int MSG_MOVE_UP = 12;
	public static final int MSG_MOVE_MID = 13;
	public static final int MSG_MOVE_DOWM = 14;

	int prevDirection = 0;// 上一个方向
	private String _deviceIp = "";
	private boolean stopFlag = false; // 线程停止标志
	Timer timerShow = new Timer(); // 定时器

	private int cntTitle = 0; // 标头隐藏记录
	private int Heartbeat = 0;// 心跳次数

	private int timerCnt = 0; // 500MS 记录
	private int controlCnt = 0; // 100MS 记录
	private int moveIndex = 0;
	/**
	 * Slider position, where 0 is low, 1 is middle and 2 is high; on every 50 ms tick the timer
	 * steps the height while this is not 1.
	 */
	private int vControlOriention = 1;
	private boolean turningLeft = false;
	private boolean turningRight = false;

	private double curRoll = 0;
	private double curPitch = 0;
	private double curYaw = 0;
	/**
	 * Body height is negative and kept between HEIGHT_MIN -15 and HEIGHT_MAX -10; -13 is the value
	 * the middle button restores.
	 */
	private double curHeight = -13.0;

	/**
	 * Roll and pitch change by step degrees per pad press; height changes by heightStep on each 50
	 * ms tick while the slider is held.
	 */
	double step = 1;
	double heightStep = 0.2;
	static final double ROLL_MAX = 10.0;
	static final double ROLL_MIN = -10.0;
	static final double PITCH_MAX = 20.0;
	static final double PITCH_MIN = -20.0;
	static final double HEIGHT_MAX = -10.0;
	static final double HEIGHT_MIN = -15.0;
	/**
	 * Last velocity passed to controlAheadCmd; the turn buttons resend the current x and y with a
	 * new yaw_rate, and joystick moves reuse yaw_rate, so turning and driving combine.
	 */
	double x = 0;
	double y = 0;
	double yaw_rate = 0;
	String url;

	JWebSocketClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rospug_control);
		mHandler = new Handler(new MsgCallBack());
		// 初始化参数
		_deviceIp = getIntent().getStringExtra("deviceip");

		mVideoView = (WebView) findViewById(R.id.video);
		// Initial zoom is a percentage and is the smaller of two ratios; for example, a 1280x720
		// screen gives min(720*100/360=200, 1280*400/4480≈114.3), so the view is set to 114.
		double scale = Math.min(MainActivity.screenHigh * 100.0 / 360.0,
				MainActivity.screenWidth * 4 * 100.0 / 4480.0);
		mVideoView.setInitialScale((int) scale);
		levelSpeed = (ImageView) findViewById(R.id.level_speed);
		titleLayout = (RelativeLayout) findViewById(R.id.titleView);
		videoLayout = (LinearLayout) findViewById(R.id.video_layout);
		controlImag = (ImageView) findViewById(R.id.iv_remote);
		// 界面中间的俩个方向
		HandShakeL handShake = (HandShakeL) findViewById(R.id.hand_shake);
		handShake.setDirectionListener(this);

		remoteControlView = (RemoteControlView) findViewById(R.id.rcv_remote);
		remoteControlView.setListener(this);

		fullScreenLayout = (RelativeLayout) findViewById(R.id.fullscreen_layout);
		mFullScreenVideoView = (WebView) findViewById(R.id.fullscreen_video);
		// The full-screen view takes the larger ratio so the stream fills at least one screen
		// dimension; a 1280x720 screen gives max(200, 200)=200.
		double fullScale = Math.max(MainActivity.screenHigh * 100.0 / 360.0,
				MainActivity.screenWidth * 100.0 / 640.0);
		mFullScreenVideoView.setInitialScale((int) fullScale);
		WebSettings webSettings = mFullScreenVideoView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		verticalController = (VerticalController) findViewById(R.id.vertical_controller);
		verticalController.setVerticalChangeListener(PugControlActivity.this);
		
		leftBtn = (Button) findViewById(R.id.ibtn_left1);
		rightBtn = (Button) findViewById(R.id.ibtn_right1);
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Pressing sends yaw_rate 0.6 with the current x and y, and releasing or cancelling sends
		// 0; returning false leaves the event unconsumed, so the Button still handles its own
		// touch.
		leftBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					turningLeft = true;
					controlAheadCmd(x, y, 0.6);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					turningLeft = false;
					Log.i("tellavan5", "left");
					controlAheadCmd(x, y, 0);
				}
				return false;
			}
		});

		// This mirrors the left button with yaw_rate -0.6.
		rightBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					turningRight = true;
					controlAheadCmd(x, y, -0.6);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					turningRight = false;
					Log.i("tellavan5", "right");
					controlAheadCmd(x, y, 0);
				}
				return false;
			}
		});

		setVideoViewTouch(); // 视频区域触屏 隐藏按钮
		SetTimerTaskShowHide(); // 开始定时器

	}

	/**
	 * 设置触屏事件
	 */
	public void setVideoViewTouch() {
		// Touching either video area shows the title bar again and restarts its hide countdown;
		// returning true consumes the event.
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

	/**
	 * Activity 初始化
	 */
	@Override
	protected void onResume() {
		// 接入视频
		url = "http://";
		// The stream url is kept in a field because the full-screen toggles in onClick reload the
		// same address.
		url += _deviceIp;
		url += ":8080/stream?topic=/csi_camera/image_rect_color";
		mVideoView.loadUrl(url);
		mVideoView.setBackgroundColor(0); // 设置背景色
		stopFlag = false; // 开启定时器 发送

		URI myURI = URI.create("ws://" + _deviceIp + ":9090");
		// A new client is built on every resume because onPause disconnects the previous one;
		// incoming messages are only logged.
		client = new JWebSocketClient(myURI) {
			@Override
			public void onMessage(String message) {
				Log.e("JWebSClientService", message);
			}
		};

		// connectBlocking blocks, so it runs off the main thread; go_home is sent only once the
		// socket is open, and a failed connect just leaves the client closed, so later sends are
		// skipped.
		new Thread("sendThread") {
			public void run() {
				try {
					client.connectBlocking();
					if (client != null && client.isOpen()) {
						client.send(JSONutils.send("call_service",
								"puppy_control/go_home"));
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
		// 关闭websocket连接
		WebSocketUtils.disconnectAllSocket(client);
		// 停止发送指令
		stopFlag = true;
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// 释放资源
		mVideoView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		mVideoView.clearCache(true);
		mVideoView.destroy();
		mVideoView = null;

		mFullScreenVideoView.loadDataWithBaseURL(null, "", "text/html", "utf-8",
				null);
		mFullScreenVideoView.clearCache(true);
		mFullScreenVideoView.destroy();
		mFullScreenVideoView = null;

		// Cancelling the timer first stops new messages from being posted, so removing pending
		// ones next leaves the Handler empty before the views are gone.
		timerShow.cancel();

		mHandler.removeCallbacksAndMessages(null); // 清除Handler缓存
		super.onDestroy();
	}

	/**
	 * 处理定时器发出的消息
	 */
	class MsgCallBack implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDE_VIDEO_TITLE:
				titleLayout.setVisibility(View.GONE);
				break;
			case MSG_HALF_SECOND:
				Heartbeat++;
				if (Heartbeat > 6)
					Heartbeat = 0;
				break;
			case MSG_CONTROL_MOVE:
				sendOrientionCmd(curGetOriention, curLevel, true);
				break;
			case MSG_MOVE_UP:
				Log.d("tellavan2", "MSG_MOVE_UP");
				controlHeight(true);
				break;
			case MSG_MOVE_DOWM:
				Log.d("tellavan2", "MSG_MOVE_DOWM");
				controlHeight(false);
				break;
			}
			return true;
		}
	}

	/**
	 * 手机震动
	 */
	private void playVibrator() {
		if (mVibrator != null) {
			mVibrator.vibrate(30);
		}
	}

	/**
	 * 创建定时器 关于标头栏隐藏的定时器
	 */
	private void SetTimerTaskShowHide() {
		// Each tick starts with no delay and runs every 50 ms on the Timer thread, and only posts
		// messages, so all view and socket work happens in the Handler. The title hides once
		// cntTitle passes 500, which is about 501 ticks or 25 s of visibility. A heartbeat goes
		// out every 10 ticks (about 500 ms), a move every 2 ticks (about 100 ms) while
		// curGetOriention is not -1, and a height step on every tick while the slider is off the
		// middle.
		timerShow.schedule(new TimerTask() {
			@Override
			public void run() {
				if (stopFlag) // 线程停止 return
					return;
				if (titleLayout.getVisibility() == View.VISIBLE) // 当控件可见
				{
					cntTitle++;
					if (cntTitle > 500) {
						Message MsgNotify = new Message();
						MsgNotify.what = MSG_HIDE_VIDEO_TITLE;
						mHandler.sendMessage(MsgNotify);
						cntTitle = 0;
					}
				} else {
					cntTitle = 0;
				}
				// 发送指令 50 (毫秒)/次
				Message MsgSend = new Message();
				MsgSend.what = MSG_SEND_TASK;
				mHandler.sendMessage(MsgSend);
				// 计时 500毫秒
				timerCnt++;
				if (timerCnt >= 10) // 10次 * 50毫秒(左右) = 500毫秒 ,发送心跳命令
				{
					Message Msg = new Message();
					Msg.what = MSG_HALF_SECOND;
					mHandler.sendMessage(Msg);
					timerCnt = 0;
				}
				// Orientation -2 also passes this test, so the stop command with zero x and y is
				// resent every 100 ms until the value becomes -1.
				if (curGetOriention != -1) {
					controlCnt++;
					if (controlCnt >= 2) {// 2次 * 50毫秒(左右)
											// = 100毫秒，每100毫秒发送一次运动指令。
						controlCnt = 0;
						Message Msg = new Message();
						Msg.what = MSG_CONTROL_MOVE;
						mHandler.sendMessage(Msg);
					}
				}
				if (vControlOriention != 1) {
					Message Msg = new Message();
					if (vControlOriention == 0) {
						Msg.what = MSG_MOVE_DOWM;
						mHandler.sendMessage(Msg);
					} else {
						Msg.what = MSG_MOVE_UP;
						mHandler.sendMessage(Msg);
					}
				}
			}
		}, 0, 50); // 计时器线程 50ms 循环
	}

	/**
	 * Closes the socket and swallows any error, and the finally block always clears the field, so
	 * later sends see null and are skipped.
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

	@Override
	public void onBackPressed() {
		// Zero velocity is sent before finishing so the robot is not left moving after the screen
		// closes.
		controlAheadCmd(0, 0, 0);
		finish();
	}

	/**
	 * 按钮点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hide_view: // 视频标题隐藏
			titleLayout.setVisibility(View.GONE);
			break;
		case R.id.fullscreen: // 全屏按钮触发
			videoLayout.setVisibility(View.GONE); // 隐藏小视频
			titleLayout.setVisibility(View.GONE); // 隐藏标头
			fullScreenLayout.setVisibility(View.VISIBLE); // 显示 全屏页面
			// Full screen reloads the same stream url in the second view instead of moving the
			// first view.
			mFullScreenVideoView.loadUrl(url); // 开启全屏视频
			// Only the hidden view is paused; WebView.pauseTimers would pause every WebView.
			mFullScreenVideoView.onResume();
			mVideoView.onPause();
			break;
		case R.id.fullscreen_back_button: // 退出全屏按钮
			mFullScreenVideoView.onPause(); // 暂停全屏视频
			// The small view reloads the stream on return because it was paused while full screen
			// was showing.
			mVideoView.loadUrl(url); // 开启小视频
			mVideoView.onResume();
			videoLayout.setVisibility(View.VISIBLE); // 显示小视频
			titleLayout.setVisibility(View.VISIBLE); // 显示标头
			fullScreenLayout.setVisibility(View.GONE); // 隐藏全屏
			break;
		case R.id.contact_button: // 跳转到联系界面
			ContactDialog.createDialog(getFragmentManager());
			break;
		case R.id.left_button: // 退出
			finish();
			break;
		case R.id.video_take_photo:// 截图
			if (DisplayUtils.getBitmap(mVideoView)) {
				Toast.makeText(getBaseContext(),
						getString(R.string.video_take_photo_text) + SearchDeviceActivity.photofile_path,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getBaseContext(), R.string.save_photo_fail,
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.ibtn_middle1:
			// Resets the local attitude so the next pad press steps from roll 0, pitch 0 and
			// height -13, then calls go_home; no pose is published here.
			curRoll = 0;
			curPitch = 0;
			curHeight = -13.0;
			if (client != null && client.isOpen()) {
				client.send(JSONutils.send("call_service",
						"puppy_control/go_home"));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onMenuClicked(int type, boolean isSelected) {
		Message msg = new Message();
		if (isSelected) {
			Log.w("tellavan", "type: =" + type + "     isSelected  : = "
					+ isSelected);
			moveIndex = type;
			switch (type) {

			case 1: // 右侧按钮
				controlImag.setImageDrawable(getResources().getDrawable(
						R.drawable.remote_3));
				if (curRoll < ROLL_MAX) {
					curRoll += step;
					controlAttitudeCmd(curRoll, curPitch, curYaw, curHeight);

				} else {
					playVibrator();
				}
				break;

			case 2: // 上侧按钮
				controlImag.setImageDrawable(getResources().getDrawable(
						R.drawable.remote_1));
				if (curPitch < PITCH_MAX) {
					curPitch += step;
					controlAttitudeCmd(curRoll, curPitch, curYaw, curHeight);
				} else {
					playVibrator();
				}
				break;

			case 3: // 左侧按钮
				controlImag.setImageDrawable(getResources().getDrawable(
						R.drawable.remote_4));
				if (curRoll > ROLL_MIN) {
					curRoll -= step;
					controlAttitudeCmd(curRoll, curPitch, curYaw, curHeight);
				} else {
					playVibrator();
				}
				break;

			case 4: // 下侧按钮
				controlImag.setImageDrawable(getResources().getDrawable(
						R.drawable.remote_2));
				if (curPitch > PITCH_MIN) {
					curPitch -= step;
					controlAttitudeCmd(curRoll, curPitch, curYaw, curHeight);
				} else {
					playVibrator();
				}
				break;
			case 5: {
				controlImag.setImageDrawable(getResources().getDrawable(
						R.drawable.remote_0));
				break;
			}
			default:
				break;
			}
		} else {
			controlImag.setImageDrawable(getResources().getDrawable(
					R.drawable.remote_0));
		}
	}

	@Override
	public synchronized void onDirection(int orientation, int level) {
		if (touchViewId != R.id.hand_shake) { // 创建标识序号
			if (touchViewId > 0) { // 如果已设置 标识序号 则不执行第二次
				return;
			} else {
				touchViewId = R.id.hand_shake;
			}
		}
		sendOrientionCmd(orientation, level, false);
	}

	private void sendOrientionCmd(int orientation, int level, boolean cmd) {

		// Forcing the level to 5 means getAheadValue scales to 15 and getAheadYValue to 10.
		curLevel = 5;
		setSpeedLevelShow(curLevel);
		curGetOriention = orientation;
		if (curGetOriention != -2 && curGetOriention != -1) {
			Log.e("tellavan2", String.valueOf(curGetOriention));
			int fixedDirection = getFixDirection(curGetOriention);
			Log.e("tellavan2", "修复后的direction:" + String.valueOf(fixedDirection));
			Log.e("tellavan2", "level:" + curLevel);
			Log.e("tellavan2",
					"x:" + String.valueOf(getAheadValue(fixedDirection, curLevel)));
			Log.e("tellavan2",
					"yaw:" + String.valueOf(getYawValue(fixedDirection, curLevel)));
			if (cmd) {
				controlAheadCmd(getAheadValue(fixedDirection, curLevel),
						getAheadYValue(fixedDirection, curLevel), yaw_rate);
			}
		} else {
			Log.e("tellavan2", "停止");
			prevDirection = 0;
			controlAheadCmd(0, 0, yaw_rate);
		}
	}

	/**
	 * 设定固定方向
	 * 
	 * @param orientation
	 * @return 返回固定方向所对应的角度
	 */

	private int getFixDirection(int orientation) {
		// Snaps an angle to the nearest multiple of 45, with each boundary going to the upper
		// sector; for example, 337 gives 315 and 338 gives 0. Any value below 22.5 or at least
		// 337.5, including negatives and 360 and above, gives 0.
		int direction = 0;
		if (orientation < 22.5 || orientation >= 337.5) {
			direction = 0;
		} else if (orientation < 67.5 && orientation >= 22.5) {
			direction = 45;
		} else if (orientation < 112.5 && orientation >= 67.5) {
			direction = 90;
		} else if (orientation < 157.5 && orientation >= 112.5) {
			direction = 135;
		} else if (orientation < 202.5 && orientation >= 157.5) {
			direction = 180;
		} else if (orientation < 247.5 && orientation >= 202.5) {
			direction = 225;
		} else if (orientation < 292.5 && orientation >= 247.5) {
			direction = 270;
		} else if (orientation < 337.5 && orientation >= 292.5) {
			direction = 315;
		}
		return direction;
	}

	private void setSpeedLevelShow(int level) {
		switch (level) {
		case 0:
			levelSpeed.setImageResource(R.drawable.shake_scale_0);
			break;
		case 1:
			levelSpeed.setImageResource(R.drawable.shake_scale_1);
			break;
		case 2:
			levelSpeed.setImageResource(R.drawable.shake_scale_2);
			break;
		case 3:
			levelSpeed.setImageResource(R.drawable.shake_scale_3);
			break;
		case 4:
			levelSpeed.setImageResource(R.drawable.shake_scale_4);
			break;
		case 5:
			levelSpeed.setImageResource(R.drawable.shake_scale_5);
			break;
		}
	}

	/**
	 * BigDecimal starts from the exact binary value of the double and rounds half up to two
	 * places, for example 10.6059 becomes 10.61.
	 */
	private double keep2DoubleValue(double input) {
		BigDecimal b = new BigDecimal(input);
		return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	private double keep1DoubleValue(double input) {
		BigDecimal b = new BigDecimal(input);
		return b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 获取前进的数值
	 * 
	 * @param direction
	 *            手势所在角度
	 * @param level
	 *            手势对应的速度值
	 * @return value x方向上的速度值
	 */
	private double getAheadValue(int direction, int level) {
		// Each branch reduces to 3*level*sin(direction), so with level 5, 0 degrees gives 0, 90
		// gives 15 and 270 gives -15; 45 gives 15*0.70707≈10.606, which rounds to 10.61.
		double value = 0;
		level = level * 3;
		if (direction >= 0 && direction <= 90) {
			value = level * Math.sin(getRadians(direction));
		} else if (direction > 90 && direction <= 180) {
			value = level * Math.sin(getRadians(180 - direction));
		} else if (direction > 180 && direction <= 270) {
			value = -level * Math.cos(getRadians(270 - direction));
		} else if (direction > 270 && direction <= 360) {
			value = -level * Math.sin(getRadians(360 - direction));
		}
		return this.keep2DoubleValue(value);
	}

	/**
	 * 获取左右平移的数值
	 * 
	 * @param direction
	 *            旋转角度
	 * @param level
	 *            速度等级
	 * @return value y方向上的速度值
	 * 
	 */
	private double getAheadYValue(int direction, int level) {
		// Each branch reduces to -2*level*cos(direction), so with level 5, 0 degrees gives -10,
		// 180 gives 10 and 45 gives -7.07.
		double value = 0;
		level = level * 2;
		if (direction >= 0 && direction <= 90) {
			value = -level * Math.cos(getRadians(direction));
		} else if (direction > 90 && direction <= 180) {
			value = level * Math.cos(getRadians(180 - direction));
		} else if (direction > 180 && direction <= 270) {
			value = level * Math.sin(getRadians(270 - direction));
		} else if (direction > 270 && direction <= 360) {
			value = -level * Math.cos(getRadians(360 - direction));
		}
		return this.keep2DoubleValue(value);
	}

	/**
	 * This has the same shape as getAheadYValue with level*6, and the result is turned into
	 * radians; level 5 at 0 degrees gives -30/57.3≈-0.5236, which rounds to -0.52.
	 */
	private double getYawValue(int direction, int level) {
		double value = 0;
		level = level * 6;
		if (direction >= 0 && direction <= 90) {
			value = -level * Math.cos(getRadians(direction));
		} else if (direction > 90 && direction <= 180) {
			value = level * Math.cos(getRadians(180 - direction));
		} else if (direction > 180 && direction <= 270) {
			value = level * Math.sin(getRadians(270 - direction));
		} else if (direction > 270 && direction <= 360) {
			value = -level * Math.cos(getRadians(360 - direction));
		}
		return this.keep2DoubleValue(value / 57.3);
	}

	/**
	 * 获取弧度
	 * 
	 * @param direction
	 *            旋转角度
	 * @return 弧度
	 * 
	 */

	private double getRadians(int direction) {
		// 57.3 approximates 180/π (57.2958...), so 90 gives 1.5707 instead of π/2.
		return direction / 57.3;
	}

	private double getDoubleRadians(double direction) {
		return direction / 57.3;
	}

	/**
	 * true moves curHeight toward HEIGHT_MIN (more negative) and false toward HEIGHT_MAX, by 0.2
	 * per call. Rounding to two places stops float drift, so -13.0 minus 0.2 stays exactly -13.2
	 * and the limit -15.0 is reached exactly. The pose is published even when the height is
	 * already at its limit.
	 */
	private void controlHeight(boolean addOrRedue) {
		if (addOrRedue) {
			// height up
			if (curHeight > HEIGHT_MIN) {
				curHeight -= heightStep;

	
			}
		} else {
			// height down
			if (curHeight < HEIGHT_MAX) {
				curHeight += heightStep;

			}
		}
		curHeight = keep2DoubleValue(curHeight);
		controlAttitudeCmd(curRoll, curPitch, curYaw, curHeight);
	}

	/**
	 * Stores the values in the fields so that later turn-button and stop commands reuse them. It
	 * builds a publish message on /puppy_control/velocity_move and sends it only when the socket
	 * is open; otherwise the command is silently dropped, and JSON errors are swallowed.
	 */
	private void controlAheadCmd(double x, double y, double yaw_rate) {
		this.x = x;
		this.y = y;
		this.yaw_rate = yaw_rate;
		try {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("op", "publish");
			jsonObject.put("topic", "/puppy_control/velocity_move");

			JSONObject jsonObject1 = new JSONObject();
			jsonObject1.put("x", this.x);
			jsonObject1.put("y", this.y);
			jsonObject1.put("yaw_rate", this.yaw_rate);

			jsonObject.put("msg", jsonObject1);
			Log.i("tellavan2", jsonObject.toString());
			if (client != null && client.isOpen()) {
				client.send(jsonObject.toString());
			}
		} catch (Exception e) {
		}
	}

	private void controlAttitudeCmd(double roll, double pitch, double yaw,
			double height) {
		// 角度转换为弧度
		roll = keep2DoubleValue(getDoubleRadians(roll));
		pitch = keep2DoubleValue(getDoubleRadians(pitch));
		yaw = keep2DoubleValue(getDoubleRadians(yaw));

		try {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("op", "publish");
			jsonObject.put("topic", "/puppy_control/pose");

			JSONObject jsonObject1 = new JSONObject();
			jsonObject1.put("roll", roll);
			jsonObject1.put("pitch", pitch);
			jsonObject1.put("yaw", yaw);
			jsonObject1.put("height", height);
			jsonObject1.put("x_shift", 0.4);
			jsonObject1.put("stance_x", 1);
			jsonObject1.put("stance_y", 0);
			jsonObject1.put("run_time", 0);

			jsonObject.put("msg", jsonObject1);
			Log.i("tellavan2", jsonObject.toString());
			if (client != null && client.isOpen()) {
				client.send(jsonObject.toString());
			}

		} catch (Exception e) {
		}
	}

	@Override
	public void onVerticalChange(final int type) {
		vControlOriention = type;
		Message msg = new Message();
		switch (type) {
		case 2:
			msg.what = MSG_MOVE_UP;
			Log.d("tellavan", "high");
			break;
		case 1:
			msg.what = MSG_MOVE_MID;
			Log.d("tellavan", "mid");
			break;
		case 0:
			msg.what = MSG_MOVE_DOWM;
			Log.d("tellavan", "low");
			break;

		}
		mHandler.sendMessage(msg);
	}
}
