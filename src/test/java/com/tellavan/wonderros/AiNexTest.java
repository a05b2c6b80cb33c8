/*
 * Robolectric tests that drive the AiNex screens through an AppRun session and check the JSON
 * messages received at robot address 1, reading a topic's payload from "msg" and a service call's
 * from "args". Each test creates its own session, either in screen, which opens the home page
 * through the search, taps a tile and waits for the /app/enter call with that screen's mode, or
 * directly; tearDown closes it after each test. Helpers turn the recorded messages into bodies or
 * numeric values, and some tests build touch events with their own timestamps where gesture timing
 * matters.
 */
package com.tellavan.wonderros;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tellavan.wonderros.activity.AiNex.AiNexAutomaticKickActivity;
import com.tellavan.wonderros.activity.AiNex.AiNexColorReconizeActivity;
import com.tellavan.wonderros.activity.AiNex.AiNexColorTrackingActivity;
import com.tellavan.wonderros.activity.AiNex.AiNexControlActivity;
import com.tellavan.wonderros.activity.AiNex.AiNexDownUpStepsActivity;
import com.tellavan.wonderros.activity.AiNex.AiNexFaceDetectActivity;
import com.tellavan.wonderros.activity.AiNex.AiNexHomePageActivity;
import com.tellavan.wonderros.activity.AiNex.AiNexLineTrackingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The AiNex robot: its home page and the seven screens it opens, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AiNexTest {
    /**
     * Assigned by each test, directly or through screen, and closed in tearDown, so each test has
     * exactly one session.
     */
    private AppRun app;

    @After
    public void tearDown() {
        // Runs after every test, failing ones included; closing also pauses the open screen, which
        // is why a screen can still send messages at this point.
        app.close();
    }

    /** Opens the robot's home page through the search, taps tile n and waits for /app/enter (unless mode < 0). */
    private <T extends Activity> T screen(int tile, int mode) throws Exception {
        // Address 1 is where every later await, awaitNth, messages and robot call looks for
        // messages.
        app = new AppRun("AINEX");
        AiNexHomePageActivity home = app.openRobot(0, AppRun.address(1));
        AppRun.tapTile(home, tile);
        T screen = app.next(home);
        // The mode is the "data" of the args of the first /app/enter call, for example 1 for the
        // control tile and 3 for colour recognition.
        if (mode >= 0) {
            assertEquals(mode, app.await(1, "/app/enter").getJSONObject("args").getInt("data"));
        }
        return screen;
    }

    private static void tap(View v) {
        // A press and a release at the centre with no move between them, so the view sees a tap
        // rather than a drag.
        AppRun.touch(v, ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
        AppRun.touch(v, ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    /** A 20 ms swipe on the video from its centre by (dx, dy), n times (AppRun.drag is too fast to fling). */
    private static void swipe(View video, float dx, float dy, int n) {
        // Three events 10 ms apart that share one down time: down at the centre, move to half of
        // (dx, dy), up at the full offset; for dy = -60 the y values are y, y - 30 and y - 60.
        float x = video.getWidth() / 2f, y = video.getHeight() / 2f;
        for (int i = 0; i < n; i++) {
            long t = SystemClock.uptimeMillis();
            for (int k = 0; k < 3; k++) {
                video.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, k == 0 ? ACTION_DOWN : k == 1 ? ACTION_MOVE : ACTION_UP,
                        x + dx * k / 2, y + dy * k / 2, 0));
            }
        }
    }

    /** Where a view draws its bitmaps, in its own coordinates, in drawing order. */
    private static List<Rect> bitmapsDrawn(View view) {
        List<Rect> drawn = new ArrayList<>();
        // A Canvas that records instead of drawing: only the drawBitmap(Bitmap, Rect, Rect, Paint)
        // overload is captured, so bitmaps drawn through other overloads are not listed.
        view.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                // Copied so that a Rect the view reuses between calls cannot change entries
                // already recorded.
                drawn.add(new Rect(dst));
            }
        });
        return drawn;
    }

    /** The "msg" (publish) or "args" (call) of each message received so far on path. */
    private List<JSONObject> bodies(String path) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : app.messages(1, path)) {
            // A message with neither key gives null here, since optJSONObject returns null for a
            // missing key.
            out.add(m.has("msg") ? m.optJSONObject("msg") : m.optJSONObject("args"));
        }
        return out;
    }

    private List<Double> values(String path, String key) {
        List<Double> out = new ArrayList<>();
        for (JSONObject b : bodies(path)) {
            // optDouble gives NaN for a missing key, so such a body still adds an entry.
            out.add(b.optDouble(key));
        }
        return out;
    }

    @Test
    public void homeTilesOpenTheirScreensWithTheDevice() throws Exception {
        app = new AppRun("AINEX");
        AiNexHomePageActivity home = app.openRobot(0, AppRun.address(1));
        Class<?>[] screens = {AiNexControlActivity.class, AiNexColorReconizeActivity.class,
                AiNexFaceDetectActivity.class, AiNexAutomaticKickActivity.class, AiNexColorTrackingActivity.class,
                AiNexLineTrackingActivity.class, AiNexDownUpStepsActivity.class};
        // Tile i has to open screens[i]: 0 control, 1 colour recognition, 2 face detection, 3
        // automatic kick, 4 colour tracking, 5 line tracking, 6 up and down steps; the other tests
        // pick tiles by the same numbers.
        for (int i = 0; i < screens.length; i++) {
            AppRun.tapTile(home, i);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity started by its own tap.
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals("AINEX", opened.getStringExtra("deviceid"));
            assertEquals(AppRun.address(1), opened.getStringExtra("deviceip"));
        }
    }

    /** Stick, turn buttons and speed switch: the walking parameters and start/stop, in order. */
    @Test
    public void controlWalksTurnsAndSetsSpeed() throws Exception {
        AiNexControlActivity c = screen(0, 1);
        View stick = c.findViewById(R.id.hand_shake);
        View left = c.findViewById(R.id.ibtn_left1);
        View right = c.findViewById(R.id.ibtn_right1);
        View speed = c.findViewById(R.id.speed_adjust_view);
        // (m, m) is used as the stick's centre and (m, 0) as its top edge, a full push forward
        // that the first parameter message shows as x 0.02 and angle 0.
        float m = stick.getWidth() / 2f;
        AppRun.touch(stick, ACTION_DOWN, m, m);
        AppRun.touch(stick, ACTION_MOVE, m, 0);           // forward
        // Moves from the middle of the speed switch to its left edge and then to its right edge;
        // while walking, each change resends the parameters with speed 3 or 4.
        AppRun.drag(speed, speed.getWidth() / 2f, 10, 0, 10);  // slow
        AppRun.drag(speed, speed.getWidth() / 2f, 10, speed.getWidth(), 10);  // fast
        tap(left);                                        // a turn while walking goes on walking
        // Releasing the stick sends stop; after this, each turn tap is its own start and stop with
        // x 0.0 and angle 5 for left or -5 for right.
        AppRun.touch(stick, ACTION_UP, m, 0);
        tap(left);
        tap(right);
        AppRun.drag(speed, speed.getWidth() / 2f, 10, 0, 10);  // slow while standing: sent with the next move
        speed.requestLayout();
        AppRun.idle(100);       // laid out again, below the turn buttons: the track fills the view, the ball stays slow
        List<Rect> drawn = bitmapsDrawn(speed);
        assertEquals(new Rect(0, 0, speed.getWidth(), speed.getHeight()), drawn.get(0));
        assertTrue(drawn.get(1).toString(), drawn.get(1).right < speed.getWidth() / 2);
        tap(left);
        // The eighth command is the stop of the last tap, so every message checked below has
        // arrived by then.
        app.awaitNth(1, "/walking/command", 8);
        StringBuilder seen = new StringBuilder();
        // Walks the raw log in arrival order so parameters and commands stay interleaved as sent;
        // x prints as a double, angle and speed as ints.
        for (String text : app.robot(1).received()) {
            JSONObject json = new JSONObject(text);
            JSONObject p = json.optJSONObject("msg");
            if (json.optString("topic").endsWith("/set_walking_param")) {
                seen.append(" p").append(p.getDouble("x")).append(',').append(p.getInt("angle"))
                        .append(',').append(p.getInt("speed"));
            } else if (json.optString("service").endsWith("/walking/command")) {
                seen.append(' ').append(json.getJSONObject("args").getString("command"));
            }
        }
        // In order: forward at speed 4, slow 3, fast 4, a left turn while walking (angle 5) and
        // back to 0, stop on release, then left and right turns in place, and finally a left turn
        // carrying the speed 3 chosen while standing.
        assertEquals(" p0.02,0,4 start p0.02,0,3 p0.02,0,4 p0.02,5,4 p0.02,0,4 stop"
                + " p0.0,5,4 start stop p0.0,-5,4 start stop p0.0,5,3 start stop", seen.toString());
        // y is 0 because the stick was pushed straight forward.
        assertEquals(0.0, bodies("/set_walking_param").get(0).getDouble("y"), 0);
    }

    /** Holding the controller low, then the seek bar high: height in 0.005 steps within 0.025..0.06. */
    @Test
    public void controlHeightMovesInStepsWithinItsLimits() throws Exception {
        AiNexControlActivity c = screen(0, 1);
        View controller = c.findViewById(R.id.vertical_controller);
        View seek = c.findViewById(R.id.verticalSeekBar);
        // Holding the bottom of the vertical controller for 700 ms raises the height in 0.005
        // steps up to 0.06, where it is held.
        AppRun.touch(controller, ACTION_DOWN, 5, controller.getHeight() - 1);
        AppRun.idle(700);
        AppRun.touch(controller, ACTION_UP, 5, controller.getHeight() - 1);
        // Holding the top of the seek bar then lowers it step by step down to 0.025.
        AppRun.touch(seek, ACTION_DOWN, 5, 0);
        AppRun.idle(700);
        AppRun.touch(seek, ACTION_UP, 5, 0);
        AppRun.idle(200);
        // Counted 200 ms after release and again 300 ms later; equal counts show that the repeats
        // stop once released.
        int sent = values("/set_walking_param", "height").size();
        AppRun.idle(300);   // released: no more steps
        List<Double> heights = values("/set_walking_param", "height");
        assertEquals(sent, heights.size());
        // Collapses runs of equal values, so 0.06, 0.06, 0.055 becomes 0.06, 0.055 and each step
        // appears once.
        List<Double> distinct = new ArrayList<>();
        for (double h : heights) {
            if (distinct.isEmpty() || distinct.get(distinct.size() - 1) != h) {
                distinct.add(h);
            }
        }
        // Fourteen distinct values: seven rising to the 0.06 limit and seven falling to 0.025,
        // none beyond either limit.
        assertEquals("[0.03, 0.035, 0.04, 0.045, 0.05, 0.055, 0.06, 0.055, 0.05, 0.045, 0.04, 0.035, 0.03, 0.025]",
                distinct.toString());
        assertTrue(heights.size() > distinct.size() + 2);   // held at each limit, resent there
    }

    /** Swipes, the camera buttons and a double tap move the head. */
    @Test
    public void controlMovesTheHead() throws Exception {
        AiNexControlActivity c = screen(0, 1);
        View video = c.findViewById(R.id.video);
        // A 60 px upward swipe moves tilt one 0.1 step and a 60 px rightward one moves pan by
        // -0.1, as checked below.
        swipe(video, 0, -60, 1);   // up
        swipe(video, 60, 0, 1);    // right
        View headLeft = c.findViewById(R.id.camera_left_btn);
        tap(headLeft);              // too short to move
        AppRun.idle(300);
        // Holding the left button for 500 ms moves pan from -0.1 through 0.0 to 0.1.
        AppRun.touch(headLeft, ACTION_DOWN, 5, 5);
        AppRun.idle(500);
        AppRun.touch(headLeft, ACTION_UP, 5, 5);
        // Waits for the third pan command, so all three pan positions are present before they are
        // read.
        app.awaitNth(1, "/head_pan_controller/command", 3);
        assertEquals("[0.1]", values("/head_tilt_controller/command", "position").toString());
        List<Double> pan = values("/head_pan_controller/command", "position");
        assertEquals(-0.1, pan.get(0), 0);
        assertEquals(0.0, pan.get(1), 0);
        assertEquals(0.1, pan.get(2), 0);
        // A swipe step sends a duration of 0.05.
        assertEquals(0.05, bodies("/head_pan_controller/command").get(0).getDouble("duration"), 0);

        // A double tap: two down and up pairs at the centre, each 10 ms long and 100 ms apart;
        // times[i & 2] gives each pair's down time, t or t + 100.
        long t = SystemClock.uptimeMillis();
        float x = video.getWidth() / 2f, y = video.getHeight() / 2f;
        int[] times = {0, 10, 100, 110};
        for (int i = 0; i < 4; i++) {
            video.dispatchTouchEvent(MotionEvent.obtain(t + times[i & 2], t + times[i],
                    i % 2 == 0 ? ACTION_DOWN : ACTION_UP, x, y, 0));
        }
        // Afterwards both axes end at position 0.0 with a duration of 1.0, not the 0.05 of a swipe
        // step.
        AppRun.idle(300);
        List<JSONObject> lastPan = bodies("/head_pan_controller/command");
        List<JSONObject> lastTilt = bodies("/head_tilt_controller/command");
        for (JSONObject last : new JSONObject[]{lastPan.get(lastPan.size() - 1), lastTilt.get(lastTilt.size() - 1)}) {
            assertEquals(0.0, last.getDouble("position"), 0);
            assertEquals(1.0, last.getDouble("duration"), 0);
        }
    }

    /** Swiping past the head's limits sends nothing more and vibrates; positions are rounded. */
    @Test
    public void headStopsAtItsLimitsAndVibrates() throws Exception {
        AiNexControlActivity c = screen(0, 1);
        View video = c.findViewById(R.id.video);
        Vibrator vibrator = (Vibrator) c.getSystemService(Activity.VIBRATOR_SERVICE);
        // Fifteen upward swipes take tilt from 0 to 1.5 in 0.1 steps without vibrating; the next
        // one would pass 1.5, sends nothing and vibrates for 30 ms.
        swipe(video, 0, -60, 15);
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        swipe(video, 0, -60, 1);   // at 1.5
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
        swipe(video, 0, 60, 26);   // to -1.0, then once more
        swipe(video, 60, 0, 21);   // to -2.0
        swipe(video, -60, 0, 41);  // to 2.0
        AppRun.idle(300);
        List<Double> tilt = values("/head_tilt_controller/command", "position");
        List<Double> pan = values("/head_pan_controller/command", "position");
        // Tilt: 15 up and 25 down gives 40 messages; pan: 20 right and 40 left gives 60; the swipe
        // past each limit adds none. Index 14 is the fifteenth tilt, 1.5, and index 19 the
        // twentieth pan, -2.0.
        assertEquals(40, tilt.size());
        assertEquals(60, pan.size());
        assertEquals(1.5, tilt.get(14), 0);
        assertEquals(-1.0, tilt.get(39), 0);
        assertEquals(-2.0, pan.get(19), 0);
        assertEquals(2.0, pan.get(59), 0);
        // Each position has to equal itself rounded to one decimal, so repeated 0.1 steps must not
        // leave drift such as 0.30000000000000004.
        for (List<Double> list : List.of(tilt, pan)) {
            for (double p : list) {
                assertEquals(Math.round(p * 10) / 10.0, p, 0);
            }
        }
    }

    /** Attention, the action list (greet, a custom action), mode 7, and mode 0 on leaving. */
    @Test
    public void controlActionsModesAndLeaving() throws Exception {
        AiNexControlActivity c = screen(0, 1);
        // The middle button calls /walking/init_pose.
        c.findViewById(R.id.ibtn_middle1).performClick();
        app.await(1, "/walking/init_pose");
        // bt_1 opens the action dialog: its bt1 publishes greet on /app/set_action, and its bt3
        // opens the list of custom actions.
        c.findViewById(R.id.bt_1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt1).performClick();
        assertEquals("greet", app.await(1, "/app/set_action").getJSONObject("msg").getString("data"));
        c.findViewById(R.id.bt_1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt3).performClick();
        Dialog custom = ShadowDialog.getLatestDialog();
        ListView list = custom.findViewById(R.id.custom_action_list);
        // Row 1 of the AiNex list of type 1 is bow, the second AiNex row in the action table.
        list.performItemClick(null, 1, 1);
        assertEquals("bow", app.awaitNth(1, "/app/set_action", 2).getJSONObject("msg").getString("data"));
        // bt_3 enters mode 7, which is the second /app/enter after the one sent on opening.
        c.findViewById(R.id.bt_3).performClick();
        assertEquals(7, app.awaitNth(1, "/app/enter", 2).getJSONObject("args").getInt("data"));
        app.close();   // pauses the screen
        // The third /app/enter carries 0 and is sent as the screen pauses.
        assertEquals(0, app.awaitNth(1, "/app/enter", 3).getJSONObject("args").getInt("data"));
    }

    /** Switches a function screen on and off: /app/set_running true, then false. */
    private void switchOnAndOff(Activity screen) throws Exception {
        View switchButton = screen.findViewById(R.id.switch_button);
        // The switch gets real touch events; set_running calls are matched by order, the first
        // carrying true and the second false.
        tap(switchButton);
        AppRun.idle(500);
        assertTrue(app.await(1, "/app/set_running").getJSONObject("args").getBoolean("data"));
        tap(switchButton);
        AppRun.idle(500);
        assertEquals(false, app.awaitNth(1, "/app/set_running", 2).getJSONObject("args").getBoolean("data"));
    }

    @Test
    public void colourRecognitionRunsAndBeats() throws Exception {
        AiNexColorReconizeActivity screen = screen(1, 3);
        switchOnAndOff(screen);
        assertEquals(screen.getString(R.string.stop_recognition), ShadowToast.getTextOfLatestToast());
        // The screen also sends /app/heartbeat while it is open.
        app.await(1, "/app/heartbeat");
    }

    @Test
    public void faceDetectionRunsWithItsTip() throws Exception {
        // Tile 2 enters mode 6; the tip and title texts come from the screen itself, with nothing
        // sent for them.
        AiNexFaceDetectActivity screen = screen(2, 6);
        assertEquals(screen.getString(R.string.ainex_face_tip),
                ((TextView) screen.findViewById(R.id.tips_text)).getText().toString());
        assertEquals(screen.getString(R.string.face_detect),
                ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
        switchOnAndOff(screen);
        assertEquals(screen.getString(R.string.stop_detect), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Picks the colour at a point of the video, sets the threshold and runs the screen: the robot
     * gets the point as fractions of the video, and the colour it answers shows in the circle.
     */
    private void pickColourSetThresholdAndRun(int tile, int mode) throws Exception {
        Activity screen = screen(tile, mode);
        View video = screen.findViewById(R.id.video);
        View choose = screen.findViewById(R.id.choose_color_btn);
        int h = video.getHeight();
        choose.performClick();
        choose.performClick();   // confirmed where the picker starts: the middle of the video, less 25
        JSONObject point = app.await(1, "/app/set_target_color").getJSONObject("args").getJSONObject("data");
        // Sent as fractions rounded to two places: x over a width taken as (int)(h * 1.33), y over
        // h; with h = 300 the divisor for x is 399.
        assertEquals(Math.round((video.getWidth() / 2 - 25) * 100.0 / (int) (h * 1.33)) / 100.0, point.getDouble("x"), 0);
        assertEquals(Math.round((h / 2 - 25) * 100.0 / h) / 100.0, point.getDouble("y"), 0);
        app.await(1, "/app/get_target_color");
        choose.performClick();
        // After this drag the expected point is 120 and 50 px in those fractions; with h = 300
        // that gives x 0.30 and y 0.17.
        AppRun.drag(video, 150, 160, 120, 150);
        AppRun.drag(video, 60, 60);   // a tap elsewhere moves neither the picker nor the point
        choose.performClick();
        point = app.awaitNth(1, "/app/set_target_color", 2).getJSONObject("args").getJSONObject("data");
        assertEquals(Math.round(120.0 * 100 / (int) (h * 1.33)) / 100.0, point.getDouble("x"), 0);
        assertEquals(Math.round(50.0 * 100 / h) / 100.0, point.getDouble("y"), 0);
        app.await(1, "/app/get_target_color");
        // The expected circle colour is built from the point: red x * 255, green y * 255, blue 255
        // minus red; x 0.30 and y 0.17 give 77, 43 and 178.
        int r = (int) Math.round(point.getDouble("x") * 255);
        int g = (int) Math.round(point.getDouble("y") * 255);
        GradientDrawable circle = (GradientDrawable) screen.findViewById(R.id.color_circle).getBackground();
        // Polls for up to 3 s of wall-clock time, calling AppRun.idle(50) between checks until the
        // circle shows the colour.
        long end = System.currentTimeMillis() + 3000;
        while (circle.getColor().getDefaultColor() != (0xff000000 | r << 16 | g << 8 | (255 - r))
                && System.currentTimeMillis() < end) {
            AppRun.idle(50);
        }
        assertEquals(0xff000000 | r << 16 | g << 8 | (255 - r), circle.getColor().getDefaultColor());

        SeekBar seek = screen.findViewById(R.id.color_seekbar);
        AppRun.drag(seek, seek.getWidth() / 2f, 5, seek.getWidth() / 4f, 5);
        // The threshold is the progress plus 5, over 100: progress 20 gives 0.25, and the label
        // shows the same text.
        double last = (seek.getProgress() + 5) / 100.0;
        List<Double> sent = values("/app/set_threshold", "data");
        // Reloads the sent values after each idle until the last one equals the expected threshold
        // or 3 s pass.
        for (end = System.currentTimeMillis() + 3000; (sent.isEmpty() || sent.get(sent.size() - 1) != last)
                && System.currentTimeMillis() < end; sent = values("/app/set_threshold", "data")) {
            AppRun.idle(50);
        }
        assertEquals(last, sent.get(sent.size() - 1), 0);
        assertEquals(String.valueOf(last),
                ((TextView) screen.findViewById(R.id.color_threshold_tv)).getText().toString());
        switchOnAndOff(screen);
    }

    @Test
    public void automaticKickPicksAColour() throws Exception {
        pickColourSetThresholdAndRun(3, 2);
    }

    @Test
    public void colourTrackingPicksAColour() throws Exception {
        pickColourSetThresholdAndRun(4, 5);
    }

    @Test
    public void lineTrackingPicksAColour() throws Exception {
        pickColourSetThresholdAndRun(5, 4);
    }

    /** The colour buttons need the switch on; they change the screen and send nothing. */
    @Test
    public void upDownStepsChoosesAColourLocally() throws Exception {
        // Mode -1 skips the /app/enter wait, because the last check expects robot 1 to have
        // received no message at all.
        AiNexDownUpStepsActivity screen = screen(6, -1);
        View red = screen.findViewById(R.id.bt_red);
        View black = screen.findViewById(R.id.bt_black);
        View choice = screen.findViewById(R.id.ll_color);
        View redShown = screen.findViewById(R.id.ll_color_red);
        View blackShown = screen.findViewById(R.id.ll_color_black);
        // With the switch off, a colour tap only shows the please_open_line_tracking toast and
        // leaves the choice row visible.
        red.performClick();
        assertEquals(screen.getString(R.string.please_open_line_tracking), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, choice.getVisibility());
        tap(screen.findViewById(R.id.switch_button));
        AppRun.idle(500);
        // With the switch on, red hides the choice row and shows the red indicator; black then
        // replaces red with black.
        red.performClick();
        assertEquals(View.GONE, choice.getVisibility());
        assertEquals(View.VISIBLE, redShown.getVisibility());
        black.performClick();
        assertEquals(View.GONE, redShown.getVisibility());
        assertEquals(View.VISIBLE, blackShown.getVisibility());
        // Switching off brings the choice row back and hides the chosen colour, and a colour tap
        // is refused again.
        tap(screen.findViewById(R.id.switch_button));
        AppRun.idle(500);
        assertEquals(View.VISIBLE, choice.getVisibility());
        assertEquals(View.GONE, blackShown.getVisibility());
        black.performClick();
        assertEquals(screen.getString(R.string.please_open_line_tracking), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, blackShown.getVisibility());
        assertEquals(0, app.robot(1).received().size());
    }
}
