/*
 * Runs a robot's show mode by sending JSON messages over a WebSocket on port 9090 of the device
 * address passed in the launching intent. onCreate binds twelve buttons, labels the first eleven
 * from the command database and starts a 50 ms timer. onResume opens a fresh connection and enters
 * the performance mode, and onPause closes it again. Preset buttons send their stored action
 * string through a set_target service call, and the last button opens a dialog whose chosen action
 * goes the same way. The timer posts its messages to a handler made on the main thread, which
 * keeps a long-press counter and resends the performance heartbeat.
 */
package com.tellavan.wonderros.activity.RosPug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tellavan.wonderros.R;
import com.tellavan.wonderros.activity.MainActivity;
import com.tellavan.wonderros.connect.JWebSocketClient;
import com.tellavan.wonderros.db.CommandDAO;
import com.tellavan.wonderros.db.CommandModel;
import com.tellavan.wonderros.dialog.ContactDialog;
import com.tellavan.wonderros.dialog.CustomActionDialog;
import com.tellavan.wonderros.utils.JSONutils;
import com.tellavan.wonderros.utils.WebSocketUtils;
import com.suke.widget.SwitchButton;

import java.net.URI;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/*
 Show Mode Interface
 */

public class PugShowModeActivity extends Activity implements View.OnClickListener,View.OnTouchListener {
	private SwitchButton switchButton;
	/**
	 * Static and filled by updateButtonText; onClick and the long-press handler index it by a
	 * button's tag.
	 */
	public static List<CommandModel> buttonList;
	public static Button[] customButton;
	/**
	 * Message codes posted by the timer task and switched on in MsgCallBack.
	 */
	public static final int MSG_50ms_MSG = 1;
	public static final int MSG_HALF_SECOND = 2;
	/**
	 * Set from the touched view's tag in onTouch and read by the handler once a long press
	 * completes.
	 */
	private int listIndex;
	private String url;
	JWebSocketClient client;
	/**
	 * Counts MSG_HALF_SECOND messages; a heartbeat goes out when it passes 6, and it then resets
	 * to 0.
	 */
	private int Heartbeat = 0;
	private String _deviceIp = "";
	private String _deviceId = "";
	public int timerCnt = 0;
	public boolean startCntFlag;
	private Handler mHandler;
	private int halfSecondCnt = 0;
	/**
	 * Runs the task from SetTimerTask50ms on its own thread and is cancelled in onDestroy.
	 */
	Timer timer = new Timer();
	/**
	 * Mode name used to enter the mode after connecting and to exit it when leaving.
	 */
	private String service = "performance";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rospug_show_mode_layout);
		// Created before the timer starts, because the task posts to this handler on its first run
		// with no delay.
		mHandler = new Handler(new MsgCallBack());

		customButton = new Button[12];
		// Action buttons; the last one opens the custom action dialog.
		customButton[0] = (Button) findViewById(R.id.action0);
		customButton[1] = (Button) findViewById(R.id.action1);
		customButton[2] = (Button) findViewById(R.id.action2);
		customButton[3] = (Button) findViewById(R.id.action3);
		customButton[4] = (Button) findViewById(R.id.action4);
		customButton[5] = (Button) findViewById(R.id.action5);
		customButton[6] = (Button) findViewById(R.id.action6);
		customButton[7] = (Button) findViewById(R.id.action7);
		customButton[8] = (Button) findViewById(R.id.action8);
		customButton[9] = (Button) findViewById(R.id.action9);
		customButton[10] = (Button) findViewById(R.id.action10);
		customButton[11] = (Button) findViewById(R.id.action11);

		for (int i = 0; i < customButton.length; i++) {
			customButton[i].setOnClickListener(this);
		}

		Intent intent = getIntent();
		_deviceIp = intent.getStringExtra("deviceip");
		_deviceId = intent.getStringExtra("deviceid");

		SetTimerTask50ms();
		// Needs customButton filled first, since it sets text on those buttons.
		updateButtonText();

		// Switch toggling the self-balancing mode.
		switchButton = (SwitchButton) findViewById(R.id.switch_button);
		switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SwitchButton view, boolean isChecked) {
				// Devices whose id contains "1.0" only get the running flag. Other devices first
				// enter the self_balancing mode, and on switch-off they get a mode exit instead of
				// running false.
				if (isChecked) {
					if (client != null && client.isOpen()) {
						if (!_deviceId.contains("1.0")){
							client.send(JSONutils.modeEnter("self_balancing"));
						}
						client.send(JSONutils.sendRunning("self_balancing", true));
					}
				} else {
					if (client != null && client.isOpen()) {
						if (!_deviceId.contains("1.0")){
							client.send(JSONutils.modeExit("self_balancing"));
						}else{
							client.send(JSONutils.sendRunning("self_balancing", false));
						}
					}
				}
			}
		});
	}
	// Get the set button name, if you need to set dynamically change the name of the button, add it to the oncreate method
	public void updateButtonText() {
		// Loads commands from the ROSpug table with query key 0. languageType 0, 1 and 2 pick the
		// default, Tw and En titles, and any other value leaves that name null.
		CommandDAO db = new CommandDAO(getBaseContext(),"ROSpug");
		buttonList = db.query(0);
		String[] nameList = new String[buttonList.size()];
		for (int i = 0; i < buttonList.size(); i++) {
			if (MainActivity.languageType == 0) {
				nameList[i] = buttonList.get(i).getTitle();
			} else if (MainActivity.languageType == 1) {
				nameList[i] = buttonList.get(i).getTitleTw();
			} else if (MainActivity.languageType == 2) {
				nameList[i] = buttonList.get(i).getTitleEn();
			}
		}
		// Stops one short of the array, so action11, the add button, keeps its layout text. A
		// literal backslash-n in a stored title becomes a real line break.
		for (int i=0; i < customButton.length-1; i++) {
			customButton[i].setText(nameList[i].replace("\\n", "\n"));
		}
	}

	@Override
	protected void onResume() {
		// The camera stream address is built from the device IP, while the WebSocket itself goes
		// to port 9090.
		url = "http://";
		url += _deviceIp;
		url += ":8080/stream?topic=/usb_cam/image_raw";

		URI uri = URI.create("ws://" + _deviceIp + ":9090");
		// A new client is made on each resume because onPause disconnects the previous one;
		// incoming messages are only logged.
		client = new JWebSocketClient(uri) {
			@Override
			public void onMessage(String message) {
				Log.e("JWebSClientService", message);
			}
		};

		Thread sendThread = new Thread("sendThread") {
			public void run() {
				try {
					// Blocks until the handshake ends, which is why this runs off the main thread;
					// the mode entry and first heartbeat are sent only after that.
					client.connectBlocking();
					if (client != null && client.isOpen()) {
						client.send(JSONutils.modeEnter(service));
						client.send(JSONutils.sendHeartBeat("performance"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		sendThread.start();
		super.onResume();
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.contact_button:
				ContactDialog.createDialog(getFragmentManager());
				break;

			// Tap Add button: add new action.
			case R.id.action11:
				CustomActionDialog.createDialog(this, "ROSpug",1, MainActivity.screenWidth * 2 / 5,
						MainActivity.screenHigh * 5 / 7, new CustomActionDialog.OnCustomDialogtClickListener() {
							public void onCustomDialogClick(String action) {
								sendShowActions(action);
							}
						}).showDialog();
				break;

			case R.id.action0:
			case R.id.action1:
			case R.id.action2:
			case R.id.action3:
			case R.id.action4:
			case R.id.action5:
			case R.id.action6:
			case R.id.action7:
			case R.id.action8:
			case R.id.action9:
			case R.id.action10:
				// A missing or non-numeric tag is logged, and the lookup falls back to index 0 of
				// buttonList.
				int tag = 0;
				try {
					tag = Integer.parseInt((String) v.getTag());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// if switchbutton is (on), show prompt information display; otherwise continue executing the action
				if (switchButton.isChecked()) {
					Toast.makeText(getBaseContext(), R.string.close_self_balance, Toast.LENGTH_SHORT).show();
				} else {
					// The tag, not the view id, selects the command, so each action button's tag
					// must match its position in buttonList.
					String data = buttonList.get(tag).getAction();
					Log.e("tellavan2", "button tag:"+tag);
					Log.e("tellavan2", "action:"+data);
					sendShowActions(data);
				}
				break;

			case R.id.left_button:
				if (client != null && client.isOpen()) {
					Log.d("tellavan2", "performance/exit");
					// For devices without "1.0" in the id, a zero-velocity gait message is
					// published before the mode exit. The activity finishes whether or not the
					// socket is open.
					if (!_deviceId.contains("1.0")){
						controlAheadCmd(0.0,0.0,0.0);
					}
					client.send(JSONutils.modeExit(service));
				}
				finish();
				break;
		}
	}

	@Override
	protected void onPause() {
		// Paired with onResume, which builds a new client each time the activity returns.
		WebSocketUtils.disconnectAllSocket(client);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops the ticks, then drops messages already queued so that the callback does not run
		// after the activity is gone.
		timer.cancel();
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Wraps data as
	 * {"op":"call_service","service":"/performance/set_target","args":{"data":data}}. Nothing is
	 * sent while the socket is closed, and JSON errors are swallowed.
	 */
	private void sendShowActions(String data) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("op", "call_service");
			jsonObject.put("service", "/performance/set_target");
			JSONObject arg = new JSONObject();
			arg.put("data", data);
			jsonObject.put("args", arg);
			System.out.println(jsonObject.toString());
			Log.d("tellavan3", jsonObject.toString());
			if(client != null&&client.isOpen()){
				client.send(jsonObject.toString());
			}
		} catch (Exception e) {}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The tag must parse as an int or this throws. DOWN starts the long-press count from 0 and
		// UP cancels it, and returning false lets the click listener still receive the event.
		String tag = (String) v.getTag();
		listIndex = Integer.parseInt(tag);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startCntFlag = true;
			timerCnt = 0;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			startCntFlag = false;
			timerCnt = 0;
		}
		return false;
	}

	// 50 ms timer driving the long-press counter and the heartbeat
	private void SetTimerTask50ms() {
		// Runs every 50 ms with no initial delay, and every 6th run also posts MSG_HALF_SECOND, so
		// that message arrives about every 300 ms.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = MSG_50ms_MSG;
				mHandler.sendMessage(message);

				// 50ms * 6
				halfSecondCnt++;
				if (halfSecondCnt >= 6) {
					Message halfSecondMsg = new Message();
					halfSecondMsg.what = MSG_HALF_SECOND;
					mHandler.sendMessage(halfSecondMsg);
					halfSecondCnt = 0;
				}
			}
		}, 0, 50);
	}

	class MsgCallBack implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_50ms_MSG:
					if (startCntFlag) {
						// The post-increment compares the old count, so the branch fires on the
						// 22nd tick after ACTION_DOWN (about 1.1 s) and then stops the count.
						if (timerCnt++ > 20) {
							if (customButton[listIndex] != null) {
								CommandModel model = buttonList.get(listIndex);
								String buttonName = "";
								if (MainActivity.languageType == 0) {
									buttonName = model.getTitle();
								} else if (MainActivity.languageType == 1) {
									buttonName = model.getTitleTw();
								} else {
									buttonName = model.getTitleEn();
								}
							}
							timerCnt = 0;
							startCntFlag = false;
						}
					}
					break;

				case MSG_HALF_SECOND:
					Heartbeat++;
					// Passes on the 7th MSG_HALF_SECOND, so a heartbeat goes out about every 7 ×
					// 300 ms = 2.1 s while connected.
					if (Heartbeat > 6) {
						if (client != null && client.isOpen()) {
							Log.d("tellavan2", "performance/heartbeat");
							client.send(JSONutils.sendHeartBeat("performance"));
						}
						Heartbeat = 0;
					}
					break;
			}
			// Every message is reported as handled.
			return true;
		}
	}

	/**
	 * Publishes x, y and yaw_rate to the autogait velocity topic as
	 * {"op":"publish","topic":...,"msg":{...}}. onClick calls it with zeros to stop the gait when
	 * leaving.
	 */
	private void controlAheadCmd(double x, double y, double w) {
		Log.e("tellavan2", "发送控制指令");
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("op", "publish");
			jsonObject.put("topic", "/puppy_control/velocity/autogait");
			JSONObject arg = new JSONObject();
			arg.put("x", x);
			arg.put("y", y);
			arg.put("yaw_rate", w);
			jsonObject.put("msg", arg);
			System.out.println(jsonObject.toString());
			if(client != null&&client.isOpen()){
				client.send(jsonObject.toString());
			}
		} catch (Exception e) {}
	}
}
