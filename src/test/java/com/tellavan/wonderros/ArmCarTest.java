package com.tellavan.wonderros;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tellavan.wonderros.activity.MainActivity;
import com.tellavan.wonderros.activity.NexArm.NexArmControlActivity;
import com.tellavan.wonderros.activity.NexArm.NexArmMecanumControlActivity;
import com.tellavan.wonderros.activity.ROSOrin.ROSOrinAckerControlActivity;
import com.tellavan.wonderros.activity.ROSOrin.ROSOrinControlActivity;
import com.tellavan.wonderros.activity.ROSOrin.ROSOrinDriverlessActibity;
import com.tellavan.wonderros.activity.ROSOrin.ROSOrinLineFollowActivity;
import com.tellavan.wonderros.activity.ROSOrin.ROSOrinObjectTrackingActivity;
import com.tellavan.wonderros.activity.ROSOrin.ROSOrinRadarActivity;
import com.tellavan.wonderros.activity.RosLander.RosLanderArActivity;
import com.tellavan.wonderros.activity.RosLander.RosLanderControlActivity;
import com.tellavan.wonderros.activity.RosLander.RosLanderDriveActivity;
import com.tellavan.wonderros.activity.RosLander.RosLanderObjectTrackingActivity;
import com.tellavan.wonderros.activity.RosLander.RosLanderRadarActivity;
import com.tellavan.wonderros.activity.RosLander.RosLanderTankControlActivity;
import com.tellavan.wonderros.activity.RosPug.PugFaceDetectionActivity;
import com.tellavan.wonderros.activity.RosPug.PugLidarActivity;
import com.tellavan.wonderros.activity.RosPug.PugLineTrackingActivity;
import com.tellavan.wonderros.activity.SearchDeviceActivity;
import com.tellavan.wonderros.activity.SetThresholdActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NexArm arm and chassis, RosLander and ROSOrin drive screens, function screens, colour thresholds. */
@RunWith(RobolectricTestRunner.class)
public class ArmCarTest {
    /**
     * Holds the current test's AppRun. Each test assigns it before opening any screen so that
     * tearDown can end its screens, robots and update server.
     */
    private AppRun app;

    @After
    public void tearDown() {
        app.close();
    }

    /** One search from a product tile, then the page of each robot, in robot order. */
    private Activity[] pages(int product, int count) {
        // A single search screen serves every robot, unlike AppRun.openRobot, which searches once
        // per robot. Slot n-1 receives the page of the robot at address(n). A slot stays null if
        // that address never appears among the entries present once waitFor returns.
        MainActivity main = app.start();
        AppRun.tapTile(main, product);
        SearchDeviceActivity search = app.next(main);
        ListView list = search.findViewById(R.id.device_list);
        // Search results arrive asynchronously from the broadcast, so the list may briefly hold
        // fewer than count entries.
        waitFor(() -> list.getCount() >= count);
        Activity[] pages = new Activity[count];
        for (int i = 0; i < list.getCount(); i++) {
            for (int n = 1; n <= count; n++) {
                if (String.valueOf(list.getItemAtPosition(i)).endsWith(" " + AppRun.address(n))) {
                    list.performItemClick(null, i, i);
                    // next is called straight after each click, so every started intent is used
                    // before the next click starts another.
                    pages[n - 1] = app.next(search);
                }
            }
        }
        return pages;
    }

    private static void waitFor(BooleanSupplier condition) {
        // The condition is checked before the first idle, so one that already holds returns
        // without running the looper. Otherwise the loop idles 20 ms per round and fails "timed
        // out" after 5 s of real time.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppRun.idle(20);
        }
    }

    private static void press(View view, int action) {
        // (1, 1) sits just inside the top-left corner, so the event lands within any view that has
        // been laid out.
        AppRun.touch(view, action, 1, 1);
    }

    private static void tap(View view) {
        // Down and up are sent with no idle between them, so the app sees a press and release at
        // the same uptime.
        press(view, MotionEvent.ACTION_DOWN);
        press(view, MotionEvent.ACTION_UP);
    }

    /** Holds the stick at its edge at the given angle (90 forward). */
    private static void hold(View stick, double degrees) {
        // The target point lies on the ellipse inscribed in the view. For a 200x100 view, cx=100
        // and cy=50. At 90 degrees cos=0 and sin=1, giving (100, 0), the middle of the top edge.
        // At 180 degrees it gives (0, 50). The y term is subtracted because screen y grows
        // downward.
        float cx = stick.getWidth() / 2f, cy = stick.getHeight() / 2f;
        double r = Math.toRadians(degrees);
        AppRun.touch(stick, MotionEvent.ACTION_DOWN, cx, cy);
        AppRun.touch(stick, MotionEvent.ACTION_MOVE, (float) (cx + cx * Math.cos(r)), (float) (cy - cy * Math.sin(r)));
    }

    private static void stick(View stick, double degrees) {
        // The release event is sent at (1, 1), not at the held point.
        hold(stick, degrees);
        press(stick, MotionEvent.ACTION_UP);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static long vibrated(Activity screen) {
        // Reads the duration that Robolectric's shadow vibrator recorded for this screen's
        // vibrator.
        return shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    /** Positions the robot was sent for joint id (1-6) in steps (one joint, short duration). */
    private List<Integer> joint(int robot, int id) {
        List<Integer> found = new ArrayList<>();
        for (JSONObject m : app.messages(robot, "/servo_controller")) {
            JSONArray position = m.optJSONObject("msg").optJSONArray("position");
            // The length-1 check leaves out the six-joint reset messages. A missing duration makes
            // optDouble return NaN, and NaN < 1 is false, so such messages are skipped as well.
            if (position.length() == 1 && position.optJSONObject(0).optInt("id") == id
                    && m.optJSONObject("msg").optDouble("duration") < 1) {
                found.add(position.optJSONObject(0).optInt("position"));
            }
        }
        return found;
    }

    /** How many times all six joints were sent to 0 in one message. */
    private int resets(int robot) {
        int n = 0;
        for (JSONObject m : app.messages(robot, "/servo_controller")) {
            JSONArray position = m.optJSONObject("msg").optJSONArray("position");
            // A message without six entries starts false and stays false through the &= loop. A
            // six-entry message must list ids 1 to 6 in order, each at position 0.
            boolean zero = position.length() == 6;
            for (int i = 0; i < position.length(); i++) {
                zero &= position.optJSONObject(i).optInt("id") == i + 1 && position.optJSONObject(i).optInt("position") == 0;
            }
            n += zero ? 1 : 0;
        }
        return n;
    }

    /** {linear x, linear y, angular z} of each cmd_vel the robot received. */
    private List<double[]> vel(int robot) {
        List<double[]> found = new ArrayList<>();
        for (JSONObject m : app.messages(robot, "/ros_robot_controller/cmd_vel")) {
            JSONObject msg = m.optJSONObject("msg");
            // Each triple holds linear x (forward), linear y (sideways) and angular z (turn), as
            // the assertions below read them.
            found.add(new double[]{msg.optJSONObject("linear").optDouble("x"),
                    msg.optJSONObject("linear").optDouble("y"), msg.optJSONObject("angular").optDouble("z")});
        }
        return found;
    }

    private List<double[]> lastVel(int robot, int n) {
        List<double[]> all = vel(robot);
        // Returns the last n entries as a subList view. It throws if fewer than n messages have
        // arrived.
        return all.subList(all.size() - n, all.size());
    }

    @Test
    public void armScreenStepsJointsByButtonsAndControllers() throws Exception {
        app = new AppRun("NEXARM_usb_cam");
        NexArmControlActivity arm = app.openRobot(4, AppRun.address(1));
        assertEquals("0", text(arm, R.id.slider1_value));
        // Opening the arm screen sends one all-zero reset before any step.
        waitFor(() -> resets(1) == 1);
        tap(arm.findViewById(R.id.right_1));
        waitFor(() -> joint(1, 1).equals(List.of(5)));
        assertEquals("5", text(arm, R.id.slider1_value));

        // held, the minus button of joint 5 repeats up to the joint's limit, then vibrates
        View minus5 = arm.findViewById(R.id.left_5);
        press(minus5, MotionEvent.ACTION_DOWN);
        waitFor(() -> text(arm, R.id.slider5_value).equals("25"));
        // These 200 ms give the held button time to send more repeats. The exact list below then
        // shows that stepping stopped at 25.
        AppRun.idle(200);
        press(minus5, MotionEvent.ACTION_UP);
        assertEquals(List.of(5, 10, 15, 20, 25), joint(1, 5));
        // 30 ms is the vibration the screen recorded once the limit was reached.
        assertEquals(30, vibrated(arm));

        // a controller pushed right steps its joint until it is let go
        View controller = arm.findViewById(R.id.horizontal_controller2);
        // Touching down at the right edge with no move events is enough: stepping continues for as
        // long as the touch is held.
        AppRun.touch(controller, MotionEvent.ACTION_DOWN, controller.getWidth() - 1, 1);
        waitFor(() -> joint(1, 2).size() >= 2);
        AppRun.touch(controller, MotionEvent.ACTION_UP, controller.getWidth() - 1, 1);
        // The list is read after 300 ms and read again after another 300 ms. If the two reads are
        // equal, stepping stopped when the touch was released.
        AppRun.idle(300);
        List<Integer> steps = joint(1, 2);
        for (int i = 0; i < steps.size(); i++) {
            assertEquals(5 * (i + 1), (int) steps.get(i));
        }
        AppRun.idle(300);
        assertEquals(steps, joint(1, 2));
        assertEquals(String.valueOf(5 * steps.size()), text(arm, R.id.slider2_value));

        arm.findViewById(R.id.reset_arm).performClick();
        // The reset button sends a second all-zero message and puts the label back to 0.
        waitFor(() -> resets(1) == 2);
        assertEquals("0", text(arm, R.id.slider2_value));
    }

    @Test
    public void mecanumArmDrivesItsChassisAtTheSavedSpeed() throws Exception {
        app = new AppRun("NEXARM_MECANUM");
        NexArmMecanumControlActivity arm = app.openRobot(4, AppRun.address(1));
        waitFor(() -> resets(1) == 1);
        tap(arm.findViewById(R.id.right_1));
        waitFor(() -> joint(1, 1).equals(List.of(5)));

        View stick = arm.findViewById(R.id.hand_shakex);
        stick(stick, 90);
        // A stick gesture yields two messages: the drive command while held, then an all-zero stop
        // on release.
        waitFor(() -> vel(1).size() == 2);
        // straight ahead gives a sideways 0.01: the app turns degrees to radians by 57.3
        assertArrayEquals(new double[]{50, 0, 0}, vel(1).get(0), 0.011);
        assertArrayEquals(new double[]{0, 0, 0}, vel(1).get(1), 0);

        // speed = progress + 10, kept for the next visit
        ((SeekBar) arm.findViewById(R.id.seekbar)).setProgress(70);
        assertEquals("80", text(arm, R.id.tv_size1));
        // At 180 degrees the stick sends {0, 80, 0}: a positive sideways y at the new speed. The
        // tapped left button turns at +80 and the held right button at -80. With a stop after the
        // stick and after the tap, that makes 5 messages after the first two, 7 in all.
        stick(stick, 180);
        View left = arm.findViewById(R.id.ibtn_left1);
        tap(left);
        press(arm.findViewById(R.id.ibtn_right1), MotionEvent.ACTION_DOWN);
        waitFor(() -> vel(1).size() == 7);
        List<double[]> sent = lastVel(1, 5);
        assertArrayEquals(new double[]{0, 80, 0}, sent.get(0), 0);
        assertArrayEquals(new double[]{0, 0, 0}, sent.get(1), 0);
        assertArrayEquals(new double[]{0, 0, 80}, sent.get(2), 0);
        assertArrayEquals(new double[]{0, 0, 0}, sent.get(3), 0);
        assertArrayEquals(new double[]{0, 0, -80}, sent.get(4), 0);

        // The same intent reopens the screen, which shows that the speed was kept rather than
        // reset to its default.
        Activity again = app.open(NexArmMecanumControlActivity.class, arm.getIntent());
        assertEquals("80", text(again, R.id.tv_size1));
        assertEquals(70, ((SeekBar) again.findViewById(R.id.seekbar)).getProgress());
    }

    @Test
    public void stickAnglesSnapToAxesAndTrackChassisGoStraightOnly() throws Exception {
        app = new AppRun("NEXARM_MECANUM", "NEXARM_MECANUM_TRACK");
        Activity[] arms = pages(4, 2);
        waitFor(() -> resets(1) == 1 && resets(2) == 1);
        // within 15 degrees of an axis the stick counts as on it; 15 itself does not
        double[] angles = {80, 14, 15, 100, 270, 45};
        // Worked values at speed 50. 14 degrees snaps to the 0 axis, giving {0, -50}. At 15 the
        // value is x=50·sin15=12.94 and y=-50·cos15=-48.3. At 45 it is {35.35, -35.36}, where the
        // two differ because of the 57.3 divisor. The tracked chassis sends 0 unless the angle
        // snaps to 90 or 270.
        double[][] mecanum = {{50, 0}, {0, -50}, {12.94, -48.3}, {50, 0}, {-50, 0}, {35.35, -35.36}};
        double[][] track = {{50, 0}, {0, 0}, {0, 0}, {50, 0}, {-50, 0}, {0, 0}};
        for (int r = 1; r <= 2; r++) {
            View stick = arms[r - 1].findViewById(R.id.hand_shakex);
            for (double angle : angles) {
                stick(stick, angle);
            }
            // a new speed while the stick is held resends its angle under the same rules
            hold(stick, 80);
            ((SeekBar) arms[r - 1].findViewById(R.id.seekbar)).setProgress(20);
            press(stick, MotionEvent.ACTION_UP);
            // Copied into an effectively final local for the lambda.
            int robot = r;
            // Each of the six sticks sends 2 messages, 12 in all. Hold, resend and release add 3
            // more. Index 12 is the hold at speed 50, index 13 the resend checked below, and index
            // 14 the stop.
            waitFor(() -> vel(robot).size() == 2 * angles.length + 3);
            List<double[]> sent = vel(r);
            for (int i = 0; i < angles.length; i++) {
                double[] expected = (r == 1 ? mecanum : track)[i];
                assertArrayEquals("angle " + angles[i], new double[]{expected[0], expected[1], 0}, sent.get(2 * i), 0.011);
                assertArrayEquals(new double[]{0, 0, 0}, sent.get(2 * i + 1), 0);
            }
            assertArrayEquals(new double[]{30, 0, 0}, sent.get(2 * angles.length + 1), 0.011);
        }
    }

    @Test
    public void jointsStopAtTheirLimitsAndVibrate() throws Exception {
        app = new AppRun("NEXARM_usb_cam", "NEXARM_MECANUM");
        Activity[] arms = pages(4, 2);
        waitFor(() -> resets(1) == 1 && resets(2) == 1);
        int[] controllers = {R.id.horizontal_controller1, R.id.horizontal_controller2, R.id.horizontal_controller3,
                R.id.horizontal_controller4, R.id.horizontal_controller5, R.id.horizontal_controller6};
        int[] labels = {R.id.slider1_value, R.id.slider2_value, R.id.slider3_value, R.id.slider4_value,
                R.id.slider5_value, R.id.slider6_value};
        // right moves joints 1-4 up and 5-6 down on the arm screen, the other way on the mecanum one
        int[][] limits = {{120, 60, 20, 60, -25, -10}, {-120, -100, -120, -70, 25, 30}};
        for (Activity arm : arms) {
            for (int id : controllers) {
                View c = arm.findViewById(id);
                // All twelve controllers, six on each screen, are held right at once and never
                // released.
                AppRun.touch(c, MotionEvent.ACTION_DOWN, c.getWidth() - 1, 1);
            }
        }
        // joint 1 takes 24 steps of 100 ms
        waitFor(() -> text(arms[0], labels[0]).equals("120") && text(arms[1], labels[0]).equals("-120"));
        // Joint 1 has the largest limit, so the other joints have already stopped. The 300 ms show
        // that no further steps follow.
        AppRun.idle(300);
        for (int r = 0; r < 2; r++) {
            for (int j = 0; j < 6; j++) {
                List<Integer> steps = joint(r + 1, j + 1);
                assertEquals("joint " + (j + 1), limits[r][j], (int) steps.get(steps.size() - 1));
                // Steps are 5 apart and start from 0, so the count is |limit|/5. For example,
                // joint 2 on the arm screen sends 60/5 = 12 steps.
                assertEquals(Math.abs(limits[r][j]) / 5, steps.size());
                assertEquals(String.valueOf(limits[r][j]), text(arms[r], labels[j]));
            }
            assertEquals(30, vibrated(arms[r]));
        }
    }

    @Test
    public void landerAndOrinDriveScreensDriveTheirChassis() throws Exception {
        String[] ids = {"ROSLANDER_MECANUM", "ROSLANDER_TANK", "ROSORIN_MECANUM", "ROSORIN_ACKER"};
        Class<?>[] screens = {RosLanderControlActivity.class, RosLanderTankControlActivity.class,
                ROSOrinControlActivity.class, ROSOrinAckerControlActivity.class};
        app = new AppRun(ids);
        // Product tile 1 lists all four chassis. Tile 0 of each robot's home page opens that
        // robot's drive screen.
        Activity[] homes = pages(1, 4);
        for (int r = 1; r <= 4; r++) {
            AppRun.tapTile(homes[r - 1], 0);
            Activity car = app.next(homes[r - 1]);
            assertEquals(screens[r - 1], car.getClass());
            View stick = car.findViewById(R.id.hand_shakex);
            // the screen connects in the background: drive until the robot hears it
            int robot = r;
            // The condition itself moves the stick, so each poll sends another drive command until
            // the background connection delivers one.
            waitFor(() -> {
                stick(stick, 90);
                return !vel(robot).isEmpty();
            });
            // At 135 degrees and speed 50, x is 35.35. Only the mecanum chassis also gets sideways
            // y 35.36; the tank and Ackermann chassis get 0.
            stick(stick, 135);
            tap(car.findViewById(R.id.ibtn_left1));
            press(car.findViewById(R.id.ibtn_right1), MotionEvent.ACTION_DOWN);
            // The held right button's -50 turn is the last message expected, so its arrival means
            // all five checked below are in.
            waitFor(() -> lastVel(robot, 1).get(0)[2] == -50);
            List<double[]> sent = lastVel(r, 5);
            boolean mecanum = ids[r - 1].contains("MECANUM");
            assertArrayEquals(ids[r - 1], new double[]{35.35, mecanum ? 35.36 : 0, 0}, sent.get(0), 0);
            assertArrayEquals(new double[]{0, 0, 0}, sent.get(1), 0);
            assertArrayEquals(new double[]{0, 0, 50}, sent.get(2), 0);
            assertArrayEquals(new double[]{0, 0, 0}, sent.get(3), 0);
            assertArrayEquals(new double[]{0, 0, -50}, sent.get(4), 0);
        }
    }

    @Test
    public void eachFunctionScreenRunsItsService() throws Exception {
        app = new AppRun("ROSPUG", "ROSLANDER_MECANUM", "ROSORIN_ACKER");
        Activity[] homes = pages(2, 3);
        // Tile indexes on each robot's function page, matched by position with the expected screen
        // classes and service names below.
        int[][] tiles = {{4, 5, 7}, {1, 2, 3, 4}, {1, 2, 3, 4}};
        Class<?>[][] screens = {{PugFaceDetectionActivity.class, PugLineTrackingActivity.class, PugLidarActivity.class},
                {RosLanderRadarActivity.class, RosLanderObjectTrackingActivity.class, RosLanderDriveActivity.class,
                        RosLanderArActivity.class},
                {ROSOrinRadarActivity.class, ROSOrinObjectTrackingActivity.class, ROSOrinLineFollowActivity.class,
                        ROSOrinDriverlessActibity.class}};
        String[][] services = {{"face_detect", "line_following", "lidar"},
                {"lidar", "object_tracking", "self_driving", "ar"},
                {"lidar", "object_tracking", "line_following", "self_driving"}};
        for (int r = 1; r <= 3; r++) {
            for (int t = 0; t < tiles[r - 1].length; t++) {
                String service = "/" + services[r - 1][t];
                AppRun.tapTile(homes[r - 1], tiles[r - 1][t]);
                Activity screen = app.next(homes[r - 1]);
                assertEquals(screens[r - 1][t], screen.getClass());
                // Entering a screen calls <service>/enter. Leaving it calls <service>/exit, which
                // is awaited below.
                app.await(r, service + "/enter");
                // the first heartbeat comes with the enter, the next from the timer (waited for once)
                app.awaitNth(r, service + "/heartbeat", r == 1 && t == 0 ? 2 : 1);
                // The video view streams the service's image_result topic from port 8080 of the
                // robot's own address.
                assertEquals("http://" + AppRun.address(r) + ":8080/stream?topic=" + service + "/image_result",
                        shadowOf((WebView) screen.findViewById(R.id.video)).getLastLoadedUrl());
                View on = screen.findViewById(R.id.switch_button);
                tap(on);
                // The switch toggles: the first tap sends set_running true and the second sends
                // false.
                assertTrue(app.await(r, service + "/set_running").getJSONObject("args").getBoolean("data"));
                tap(on);
                assertFalse(app.awaitNth(r, service + "/set_running", 2).getJSONObject("args").getBoolean("data"));
                // Back ends the screen, so the next tile is tapped on the same home page.
                screen.onBackPressed();
                app.await(r, service + "/exit");
                assertTrue(screen.isFinishing());
            }
        }
    }

    @Test
    public void thresholdScreenEditsAndSavesAColourRange() throws Exception {
        app = new AppRun("ROSPUG");
        // The screen is opened directly, with the extras it reads, instead of through the search.
        Intent intent = new Intent().putExtra("deviceid", "ROSPUG").putExtra("deviceip", AppRun.address(1));
        SetThresholdActivity screen = app.open(SetThresholdActivity.class, intent);
        ListView colours = screen.findViewById(R.id.color_list);
        waitFor(() -> colours.getCount() == 4);
        assertEquals("green", colours.getItemAtPosition(1));
        colours.performItemClick(null, 1, 1);
        int[] bars = {R.id.threshold_min1, R.id.threshold_max1, R.id.threshold_min2, R.id.threshold_max2,
                R.id.threshold_min3, R.id.threshold_max3};
        // Values follow the bar order min1, max1, min2, max2, min3, max3. The change message
        // regroups them per bound: min [47, 0, 135] and max with max1 now 200, [200, 110, 255].
        int[] green = {47, 255, 0, 110, 135, 255};
        waitFor(() -> ((SeekBar) screen.findViewById(bars[0])).getProgress() == 47);
        for (int i = 0; i < 6; i++) {
            assertEquals(green[i], ((SeekBar) screen.findViewById(bars[i])).getProgress());
        }
        // showing the range sends nothing back; a change sends the whole range
        ((SeekBar) screen.findViewById(R.id.threshold_max1)).setProgress(200);
        JSONObject change = app.await(1, "/lab_config_manager/change_range").getJSONObject("args");
        assertEquals("[47,0,135]", change.getJSONArray("min").toString());
        assertEquals("[200,110,255]", change.getJSONArray("max").toString());
        screen.findViewById(R.id.save_btn).performClick();
        app.await(1, "/lab_config_manager/save_to_disk");
        List<String> calls = new ArrayList<>();
        for (String text : app.robot(1).received()) {
            // getString throws unless every message received carries a service, so this loop also
            // checks that nothing but service calls reached the robot.
            String service = new JSONObject(text).getString("service");
            calls.add(service.substring(service.lastIndexOf('/') + 1));
        }
        // stash_range comes between change_range and save_to_disk even though the test only
        // clicked save.
        assertEquals(List.of("get_all_color_name", "get_range", "change_range", "stash_range", "save_to_disk"), calls);
        assertEquals("green", app.await(1, "/stash_range").getJSONObject("args").getString("color_name"));
    }
}
