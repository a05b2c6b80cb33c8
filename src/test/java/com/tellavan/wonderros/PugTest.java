/*
 * Runs the Pug screens under Robolectric against two robots that AppRun plays, and checks what
 * each robot records on each message path. Each test opens a robot's home page and taps a tile to
 * start a screen. It then works the screen's views with touches, clicks, switch flips and idle
 * time. The effects are read back as JSON messages: await and awaitNth wait for the first or nth
 * message on a path, while last and msg idle briefly and then read the newest one. Several checks
 * contrast the two robots, which get different paths, values and steps from the same controls.
 */
package com.tellavan.wonderros;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tellavan.wonderros.activity.RosPug.*;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Pug screens, reached from its home page; robot 1 is "ROSPUG_1.0", robot 2 "ROSPUG". */
@RunWith(RobolectricTestRunner.class)
public class PugTest {
    /**
     * Built anew in setUp for each test and closed in tearDown; the instance helpers read recorded
     * messages through it.
     */
    private AppRun app;

    @Before
    public void setUp() throws Exception {
        // The order of the deviceids matters: home(1) is shown below to carry ROSPUG_1.0, and
        // robot 1's control screen publishes on /app_control while robot 2's uses /puppy_control.
        app = new AppRun("ROSPUG_1.0", "ROSPUG");
    }

    @After
    public void tearDown() {
        app.close();
    }

    private Activity home(int robot) {
        // The first argument is the same 2 for either robot; the two calls differ only in the
        // address passed.
        return app.openRobot(2, AppRun.address(robot));
    }

    private Activity open(Activity home, int tile) {
        AppRun.tapTile(home, tile);
        // For robot 2's tile 0, the screen returned here is checked to be a PugControlActivity.
        return app.next(home);
    }

    /** The last message on path, after the robot has had a moment to receive it. */
    private JSONObject last(int robot, String path) {
        AppRun.idle(150);
        List<JSONObject> all = app.messages(robot, path);
        // With no message on the path yet, get(-1) throws IndexOutOfBoundsException, so a missing
        // message fails the test here.
        return all.get(all.size() - 1);
    }

    private double msg(int robot, String path, String key) throws Exception {
        // A key missing from the msg object makes getDouble throw JSONException.
        return last(robot, path).getJSONObject("msg").getDouble(key);
    }

    private static Object data(JSONObject call) throws Exception {
        // The value is returned as an Object, so a test can compare it with a string such as wave
        // or a boolean such as true.
        return call.getJSONObject("args").get("data");
    }

    /** A tap on a SwitchButton; it reports the change once its animation ends. */
    private static void flip(Activity screen) {
        AppRun.drag(screen.findViewById(R.id.switch_button), 10, 10);
        // The 1000 ms must outlast the switch animation, so that the reported change is there when
        // a test awaits set_running.
        AppRun.idle(1000);
    }

    /**
     * The press and release come at the same point. Tests hold 30 ms for a single step, and 120 ms
     * on the height slider to move it past -13.
     */
    private static void hold(View view, float x, float y, long ms) {
        AppRun.touch(view, ACTION_DOWN, x, y);
        AppRun.idle(ms);
        AppRun.touch(view, ACTION_UP, x, y);
    }

    /** Holds a control down until the robot's last pose has key at limit, and a while longer. */
    private void holdToLimit(View view, float x, float y, int robot, String pose, String key, double limit)
            throws Exception {
        AppRun.touch(view, ACTION_DOWN, x, y);
        // Polls up to 50 times, 100 ms apart, so about 5 s in all, and stops as soon as the last
        // pose's key equals limit exactly.
        for (int i = 0; i < 50; i++) {
            List<JSONObject> all = app.messages(robot, pose);
            // The isEmpty check keeps get(-1) from throwing before the first pose arrives.
            if (!all.isEmpty() && all.get(all.size() - 1).getJSONObject("msg").getDouble(key) == limit) {
                break;
            }
            AppRun.idle(100);
        }
        // The 300 ms held past the limit lets the final assertion show that the value stays at
        // limit rather than passing it. If the loop ran out first, that assertion fails.
        AppRun.idle(300);
        AppRun.touch(view, ACTION_UP, x, y);
        assertEquals(limit, msg(robot, pose, key), 0);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String tip(Activity gesture) {
        gesture.findViewById(R.id.instruction_btn).performClick();
        AppRun.idle(0);
        // Missing tag: findFragmentByTag returns null and the next line throws
        // NullPointerException.
        DialogFragment tip = (DialogFragment) gesture.getFragmentManager().findFragmentByTag("GestureTipPromptDialog");
        return ((TextView) tip.getDialog().findViewById(R.id.gesture_tip_text)).getText().toString();
    }

    private static String toast() {
        // String.valueOf turns a missing toast, which is null, into the text null, so the check
        // fails as an ordinary mismatch.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homePageTilesOpenTheirScreens() throws Exception {
        // Index i is the tile number; later tests open tile 0 for control, 1 for show mode, 2 for
        // colour, 3 for tags and 6 for gestures.
        Class<?>[] screens = {PugControlActivity2.class, PugShowModeActivity.class,
                PugColorRecognizeActivity.class, PugTagRecognizeActivity.class, PugFaceDetectionActivity.class,
                PugLineTrackingActivity.class, PugGestureActivity.class, PugLidarActivity.class};
        Activity home = home(1);
        for (int i = 0; i < screens.length; i++) {
            AppRun.tapTile(home, i);
            // Robolectric removes each intent it returns here, so every tap's intent is checked
            // once and in order.
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals("ROSPUG_1.0", opened.getStringExtra("deviceid"));
            assertEquals(AppRun.address(1), opened.getStringExtra("deviceip"));
        }
        // Robot 1's tile 0 starts PugControlActivity2; for robot 2 the opened screen is checked to
        // be a PugControlActivity.
        assertTrue(open(home(2), 0) instanceof PugControlActivity);
    }

    @Test
    public void controlDrivesTurnsPosesAndGoesFullScreen() throws Exception {
        Activity control = open(home(2), 0);
        // go_home is awaited before any touch; ibtn_middle1 below sends a second one.
        app.await(2, "/puppy_control/go_home");
        String move = "/puppy_control/velocity_move";
        View stick = control.findViewById(R.id.hand_shake);
        AppRun.touch(stick, ACTION_DOWN, 70, 70);
        AppRun.touch(stick, ACTION_MOVE, 70, 0);
        AppRun.idle(300);
        // A 70 px move up from the press point gives x 15 here, while robot 1's screen gives 0.13
        // for a press alone at (70, 0).
        assertEquals(15, msg(2, move, "x"), 0);
        AppRun.touch(stick, ACTION_UP, 70, 0);
        assertEquals(0, msg(2, move, "x"), 0);
        View left = control.findViewById(R.id.ibtn_left1);
        AppRun.touch(left, ACTION_DOWN, 5, 5);
        // ibtn_left1 gives yaw_rate 0.6 while down and 0 on release; ibtn_right1 gives -0.6.
        assertEquals(0.6, msg(2, move, "yaw_rate"), 0);
        AppRun.touch(left, ACTION_UP, 5, 5);
        assertEquals(0, msg(2, move, "yaw_rate"), 0);
        AppRun.touch(control.findViewById(R.id.ibtn_right1), ACTION_DOWN, 5, 5);
        assertEquals(-0.6, msg(2, move, "yaw_rate"), 0);

        // The pad maps touches through the matrix its first draw records; the host's canvas keeps
        // none, so a touch is given in the pad's centre-based coordinates: (0, -30) is its top.
        hold(control.findViewById(R.id.rcv_remote), 0, -30, 30);
        // One 30 ms tap at the pad's top gives this first pose: pitch 0.02, with height still at
        // -13.
        JSONObject pose = app.await(2, "/puppy_control/pose").getJSONObject("msg");
        assertEquals(0.02, pose.getDouble("pitch"), 0);
        assertEquals(-13, pose.getDouble("height"), 0);
        hold(control.findViewById(R.id.vertical_controller), 18, 5, 120);
        assertTrue(msg(2, "/puppy_control/pose", "height") < -13);

        control.findViewById(R.id.ibtn_middle1).performClick();
        // The middle button sends go_home again, so the second go_home on the path is awaited.
        app.awaitNth(2, "/puppy_control/go_home", 2);
        control.findViewById(R.id.fullscreen).performClick();
        assertEquals(View.VISIBLE, control.findViewById(R.id.fullscreen_layout).getVisibility());
        assertEquals(View.GONE, control.findViewById(R.id.video_layout).getVisibility());
        control.findViewById(R.id.fullscreen_back_button).performClick();
        assertEquals(View.GONE, control.findViewById(R.id.fullscreen_layout).getVisibility());
        assertEquals(View.VISIBLE, control.findViewById(R.id.video_layout).getVisibility());
    }

    @Test
    public void attitudeAndHeightStopAtTheirLimits() throws Exception {
        Activity control = open(home(2), 0);
        app.await(2, "/puppy_control/go_home");
        String pose = "/puppy_control/pose";
        View pad = control.findViewById(R.id.rcv_remote);
        Vibrator vibrator = (Vibrator) control.getSystemService(Context.VIBRATOR_SERVICE);
        holdToLimit(pad, -30, 0, 2, pose, "roll", 0.17);     // left side: roll up to 10 degrees,
        assertEquals(30, shadowOf(vibrator).getMilliseconds()); // then it only vibrates
        holdToLimit(pad, 0, 30, 2, pose, "pitch", -0.35);    // bottom: pitch down to -20 degrees
        View slider = control.findViewById(R.id.vertical_controller);
        holdToLimit(slider, 18, 5, 2, pose, "height", -15);  // up: more negative, down to -15
        holdToLimit(slider, 18, 135, 2, pose, "height", -10);
        // Every pose sent must lie within roll 0.17, pitch -0.35 and height -15 to -10, not only
        // the last one.
        for (JSONObject sent : app.messages(2, pose)) {
            JSONObject m = sent.getJSONObject("msg");
            assertTrue(m.getDouble("roll") <= 0.17 && m.getDouble("pitch") >= -0.35);
            assertTrue(m.getDouble("height") >= -15 && m.getDouble("height") <= -10);
        }

        // Counting first means awaitNth(sent + 1) waits for the first pose after the reset, not an
        // older one.
        int sent = app.messages(2, pose).size();
        control.findViewById(R.id.ibtn_middle1).performClick();   // back to roll 0, height -13
        // This is the same 30 ms top tap as in the previous test. Matching its pitch 0.02 and
        // height -13 shows that the reset cleared roll, pitch and height.
        hold(pad, 0, -30, 30);
        JSONObject reset = app.awaitNth(2, pose, sent + 1).getJSONObject("msg");
        assertEquals(0, reset.getDouble("roll"), 0);
        assertEquals(0.02, reset.getDouble("pitch"), 0);
        assertEquals(-13, reset.getDouble("height"), 0);

        // laid out once larger, then back at its size: just outside its ring is no button any more
        int w = pad.getWidth(), h = pad.getHeight();
        // The pad is laid out at twice its size; requestLayout and the idle bring it back, as the
        // width check confirms.
        pad.layout(pad.getLeft(), pad.getTop(), pad.getLeft() + 2 * w, pad.getTop() + 2 * h);
        pad.requestLayout();
        AppRun.idle(100);
        assertEquals(w, pad.getWidth());
        sent = app.messages(2, pose).size();
        // x lies 10 px beyond the ring's radius, (min(w, h) - 50) / 2. For a 250 by 250 pad that
        // is (250 - 50) / 2 + 10 = 110, a touch at (-110, 0).
        hold(pad, -((Math.min(w, h) - 50) / 2 + 10), 0, 30);
        AppRun.idle(150);
        assertEquals(sent, app.messages(2, pose).size());
    }

    @Test
    public void oneZeroControlPublishesToAppControlInMetres() throws Exception {
        Activity control = open(home(1), 0);
        app.await(1, "/app_control/go_home");
        String move = "/app_control/velocity_move";
        View stick = control.findViewById(R.id.hand_shake);
        AppRun.touch(stick, ACTION_DOWN, 70, 0);
        // A press alone at (70, 0) gives x 0.13 at once, with no move.
        assertEquals(0.13, msg(1, move, "x"), 0);
        AppRun.touch(stick, ACTION_UP, 70, 0);
        assertEquals(0, msg(1, move, "x"), 0);
        hold(control.findViewById(R.id.ibtn_left1), 5, 5, 100);
        assertEquals(0, msg(1, move, "yaw_rate"), 0);
        // Index 2 is the third message on the path, after the stick's press and release, and it
        // carries the left turn's 0.5.
        assertEquals(0.5, app.messages(1, move).get(2).getJSONObject("msg").getDouble("yaw_rate"), 0);

        String pose = "/app_control/pose";
        View slider = control.findViewById(R.id.vertical_controller);
        // Robot 1's limit -0.15 and the -0.132 below are robot 2's heights of -15 and -13.2
        // divided by 100.
        holdToLimit(slider, 18, 5, 1, pose, "height", -0.15);
        // -13 to -15 in steps of 0.2 is ten poses; at the limit it vibrates and sends no more
        assertEquals(10, app.messages(1, pose).size());
        assertEquals("100", ((TextView) control.findViewById(R.id.height_value_text)).getText().toString());
        assertEquals(30, shadowOf((Vibrator) control.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // after each reset to -13, one step up is sent as -13.2, the second time too
        for (int n = 11; n <= 12; n++) {
            control.findViewById(R.id.ibtn_middle1).performClick();
            AppRun.drag(slider, 18, 5);
            // n continues from the ten poses of the climb, so the two passes await the 11th and
            // then the 12th pose.
            assertEquals(-0.132, app.awaitNth(1, pose, n).getJSONObject("msg").getDouble("height"), 0);
        }
    }

    @Test
    public void showModeButtonsSendTheirActions() throws Exception {
        Activity show = open(home(1), 1);
        app.await(1, "/performance/enter");
        app.await(1, "/performance/heartbeat");
        assertEquals("Stand up", text(show, R.id.action0));
        assertEquals("Lie\ndown", text(show, R.id.action1));
        assertEquals("Boxing", text(show, R.id.action10));
        show.findViewById(R.id.action4).performClick();
        assertEquals("wave", data(app.await(1, "/performance/set_target")));

        show.findViewById(R.id.action11).performClick();
        // action11 opens a dialog listing five custom actions. Clicking position 2 sends
        // march_in_place and closes the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.custom_action_list);
        assertEquals(5, list.getCount());
        assertEquals("Spin around", list.getItemAtPosition(0));
        list.performItemClick(null, 2, 2);
        assertEquals("march_in_place", data(app.awaitNth(1, "/performance/set_target", 2)));
        assertFalse(dialog.isShowing());

        flip(show);     // self-balancing on: the 1.0 robot gets set_running only
        assertEquals(true, data(app.await(1, "/self_balancing/set_running")));
        show.findViewById(R.id.action0).performClick();
        // With balancing on, action0 gives only this toast; the count of two set_target messages
        // below shows that it sent none.
        assertEquals("Switch off self-balance first", toast());
        flip(show);
        assertEquals(false, data(app.awaitNth(1, "/self_balancing/set_running", 2)));
        // Unlike robot 2 in otherRobotsEnterSelfBalancingAndStopBeforeLeaving, robot 1 gets no
        // self_balancing/enter.
        assertTrue(app.messages(1, "/self_balancing/enter").isEmpty());
        assertEquals(2, app.messages(1, "/performance/set_target").size());
    }

    @Test
    public void colourRecognitionEntersSwitchesAndExits() throws Exception {
        Activity colour = open(home(1), 2);
        app.await(1, "/color_detect/enter");
        flip(colour);
        assertEquals(true, data(app.await(1, "/color_detect/set_running")));
        assertEquals("Recognition started", toast());
        flip(colour);
        assertEquals(false, data(app.awaitNth(1, "/color_detect/set_running", 2)));
        app.awaitNth(1, "/color_detect/heartbeat", 2);    // one on entering, then every ~2 s
        colour.findViewById(R.id.left_button).performClick();
        app.await(1, "/color_detect/exit");
        assertTrue(colour.isFinishing());
    }

    @Test
    public void tagRecognitionShowsThePickedTagWhileOn() throws Exception {
        Activity tag = open(home(1), 3);
        app.await(1, "/apriltag_detect/enter");
        tag.findViewById(R.id.tag_1).performClick();
        // Picking a tag while recognition is off gives this toast and leaves tag_img hidden.
        assertEquals("Switch on recognition first", toast());
        assertEquals(View.GONE, tag.findViewById(R.id.tag_img).getVisibility());
        flip(tag);
        assertEquals(true, data(app.await(1, "/apriltag_detect/set_running")));
        tag.findViewById(R.id.tag_2).performClick();
        assertEquals(View.VISIBLE, tag.findViewById(R.id.tag_img).getVisibility());
        assertEquals(View.GONE, tag.findViewById(R.id.video).getVisibility());
        assertEquals("Push-up", text(tag, R.id.action_code_tv));
        flip(tag);      // off: the video and the label come back
        assertEquals(false, data(app.awaitNth(1, "/apriltag_detect/set_running", 2)));
        assertEquals(View.GONE, tag.findViewById(R.id.tag_img).getVisibility());
        assertEquals(View.VISIBLE, tag.findViewById(R.id.video).getVisibility());
        assertEquals("Tag recognition", text(tag, R.id.action_code_tv));
        tag.findViewById(R.id.left_button).performClick();
        app.await(1, "/apriltag_detect/exit");
        // Leaving records nothing on /autogait for robot 1; robot 2's stop is checked on
        // /puppy_control/velocity/autogait instead.
        assertTrue(app.messages(1, "/autogait").isEmpty());
    }

    @Test
    public void gestureEntersSwitchesAndExplainsItsGestures() throws Exception {
        Activity gesture = open(home(1), 6);
        app.await(1, "/hand_gesture/enter");
        app.await(1, "/hand_gesture/heartbeat");
        flip(gesture);
        assertEquals(true, data(app.await(1, "/hand_gesture/set_running")));
        assertEquals("Started", toast());
        flip(gesture);
        assertEquals(false, data(app.awaitNth(1, "/hand_gesture/set_running", 2)));
        // Robot 1's tip is gesture_tip_rospug1, while robot 2's, checked at the end of the next
        // test, is gesture_tip_rospug.
        assertEquals(gesture.getString(R.string.gesture_tip_rospug1), tip(gesture));
        gesture.findViewById(R.id.left_button).performClick();
        app.await(1, "/hand_gesture/exit");
    }

    @Test
    public void otherRobotsEnterSelfBalancingAndStopBeforeLeaving() throws Exception {
        Activity home = home(2);
        Activity show = open(home, 1);
        app.await(2, "/performance/enter");
        flip(show);
        app.await(2, "/self_balancing/enter");
        assertEquals(true, data(app.await(2, "/self_balancing/set_running")));
        flip(show);
        app.await(2, "/self_balancing/exit");
        // Switching off sends exit and no second set_running, so only one set_running is recorded.
        assertEquals(1, app.messages(2, "/self_balancing/set_running").size());
        // leaving stops the gait first (one socket, so it has arrived when exit has)
        show.findViewById(R.id.left_button).performClick();
        app.await(2, "/performance/exit");
        assertEquals(0, msg(2, "/puppy_control/velocity/autogait", "x"), 0);
        Activity tag = open(home, 3);
        app.await(2, "/apriltag_detect/enter");
        tag.findViewById(R.id.left_button).performClick();
        app.await(2, "/apriltag_detect/exit");
        // Leaving the tag screen adds a second autogait message.
        assertEquals(2, app.messages(2, "/puppy_control/velocity/autogait").size());
        assertEquals(home.getString(R.string.gesture_tip_rospug), tip(open(home, 6)));
    }

    @Test
    @Config(qualifiers = "+zh-rTW")
    public void showTitlesFollowTheLanguage() throws Exception {
        Activity show = open(home(1), 1);
        assertEquals("\u63ee\u624b", text(show, R.id.action4));
        show.findViewById(R.id.action11).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.custom_action_list);
        assertEquals("\u539f\u5730\u8f49\u5708", list.getItemAtPosition(0));
    }
}
