/*
 * Robolectric tests of the message builders in JSONutils, the rounding in NumberConverter,
 * WebSocketUtils.disconnectAllSocket against a robot served by AppRun, and four touch views driven
 * by AppRun.drag and AppRun.touch. JSON builders are checked either by parsed equality or by exact
 * text, depending on how they build their strings. The touch tests lay each view out at a fixed
 * size so the hit regions, ends and dead zones come out at the pixel values given in the comments.
 * Only the socket test starts an AppRun, and it closes it in a finally block.
 */
package com.tellavan.wonderros;

import android.content.Context;
import android.graphics.Region;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import androidx.tracing.Trace$$ExternalSyntheticApiModelOutline0;

import com.tellavan.wonderros.component.HandShake;
import com.tellavan.wonderros.component.RemoteControlView;
import com.tellavan.wonderros.component.ServoAttitude;
import com.tellavan.wonderros.component.VerticalController;
import com.tellavan.wonderros.connect.JWebSocketClient;
import com.tellavan.wonderros.utils.JSONutils;
import com.tellavan.wonderros.utils.NumberConverter;
import com.tellavan.wonderros.utils.WebSocketUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Rules of the message builders, number rounding, socket closing and two control views. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Same JSON (single quotes allowed in expected, keys in the builder's order). */
    private static void assertJson(String expected, String actual) throws Exception {
        // Parsing and re-serialising both sides makes spacing and quote style irrelevant. Key
        // order still counts, since Android's JSONObject keeps insertion order.
        assertEquals(new JSONObject(expected).toString(), new JSONObject(actual).toString());
    }

    @Test
    public void jsonBuiltServiceMessages() throws Exception {
        // The service path is "/" plus the given prefix plus the action, with empty args when the
        // call takes no data.
        assertJson("{'op':'call_service','service':'/face_detect/enter','args':{}}", JSONutils.modeEnter("face_detect"));
        assertJson("{'op':'call_service','service':'/app/enter','args':{'data':3}}", JSONutils.modeEnterData(3));
        assertJson("{'op':'call_service','service':'/lab/get_all_color_name','args':{}}", JSONutils.get_color_list_data("lab"));
        assertJson("{'op':'call_service','service':'/lab/get_range','args':{'color_name':'red'}}",
                JSONutils.get_color_threshold_data("lab", "red"));
        // A publish message carries no args key.
        assertJson("{'op':'publish','service':'/pug/stop'}", JSONutils.send("publish", "pug/stop"));
        assertJson("{'op':'call_service','service':'/lidar/heartbeat','args':{'data':true}}", JSONutils.sendHeartBeat("lidar"));
        assertJson("{'op':'call_service','service':'/app/heartbeat','args':{'data':true}}", JSONutils.sendShareHeartBeat());
        assertJson("{'op':'call_service','service':'/lidar/exit','args':{}}", JSONutils.modeExit("lidar"));
        assertJson("{'op':'call_service','service':'/ar/set_running','args':{'data':false}}", JSONutils.sendRunning("ar", false));
        assertJson("{'op':'call_service','service':'/ar/set_running','args':{'data':true}}", JSONutils.sendRunning("ar", true));
        assertJson("{'op':'call_service','service':'/ar/set_running','args':{'data':2}}", JSONutils.sendRunningMode("ar", 2));
        assertJson("{'op':'call_service','service':'/ct/set_target_color','args':{'data':{'x':0.25,'y':0.5}}}",
                JSONutils.sendTargetColor("ct", 0.25, 0.5));
        assertJson("{'op':'call_service','service':'/ct/get_target_color','args':{}}", JSONutils.getTargetColor("ct"));
        assertJson("{'op':'call_service','service':'/ct/set_threshold','args':{'data':0.3}}", JSONutils.sendColorThreshold("ct", 0.3));
    }

    @Test
    public void stringBuiltMessagesHaveTheirExactShape() throws Exception {
        // These builders concatenate strings, so they are compared character for character,
        // including the space after "service": in the last three.
        String[] built = {
                JSONutils.send_data("call_service", "pug/set_running", "true"),
                JSONutils.object_tracking_data("call_service", "object_tracking/set_color", "red"),
                JSONutils.change_color_value(10, 20, 30, 40, 50, 60),
                JSONutils.save1_color_threshold_data("blue"),
                JSONutils.save2_color_threshold_data()};
        String[] expected = {
                "{\"op\":\"call_service\",\"service\":\"/pug/set_running\",\"args\":{\"data\":true}}",
                "{\"op\":\"call_service\",\"service\":\"/object_tracking/set_color\",\"args\":{\"data\":\"red\"}}",
                "{\"op\":\"call_service\",\"service\": \"/lab_config_manager/change_range\",\"args\":{\"min\":[10,30,50],\"max\":[20,40,60]}}",
                "{\"op\":\"call_service\",\"service\": \"/lab_config_manager/stash_range\",\"args\":{\"color_name\":\"blue\"}}",
                "{\"op\":\"call_service\",\"service\": \"/lab_config_manager/save_to_disk\",\"args\":{}}"};
        assertArrayEquals(expected, built);
        // Besides matching exactly, each must still parse as JSON.
        for (String message : built) {
            new JSONObject(message);
        }
    }

    @Test
    public void notANumberGivesAnEmptyMessage() {
        // org.json rejects non-finite numbers, and the builders answer with an empty string
        // instead of throwing.
        assertEquals("", JSONutils.sendTargetColor("ct", Double.NaN, 0.5));
        assertEquals("", JSONutils.sendTargetColor("ct", 0.5, Double.POSITIVE_INFINITY));
        assertEquals("", JSONutils.sendColorThreshold("ct", Double.NaN));
    }

    @Test
    public void numbersRoundHalfUpOnTheirDecimalValue() {
        // 0.125 rounds to 0.13 and -0.125 to -0.13: halves go away from zero.
        assertEquals(0.13, NumberConverter.keepDoubleValue(0.125, 2), 0);
        assertEquals(-0.13, NumberConverter.keepDoubleValue(-0.125, 2), 0);
        // 2.675 is stored in binary just below 2.675, yet gives 2.68, so rounding works on the
        // decimal value rather than the binary one.
        assertEquals(2.68, NumberConverter.keepDoubleValue(2.675, 2), 0);
        assertEquals(3.142, NumberConverter.keepDoubleValue(Math.PI, 3), 0);
        // With 0 places, 11.5 becomes 12.0.
        assertEquals(12.0, NumberConverter.keepDoubleValue(11.5, 0), 0);
    }

    @Test
    public void disconnectClosesTheClientAndIgnoresNull() throws Exception {
        AppRun app = new AppRun("ROSPUG_1.0");
        try {
            // Connects to port 9090 of the first robot that AppRun serves.
            JWebSocketClient client = new JWebSocketClient(URI.create("ws://" + AppRun.address(1) + ":9090"));
            // Returns true only once the handshake has completed.
            assertTrue(client.connectBlocking());
            WebSocketUtils.disconnectAllSocket(client);
            assertFalse(client.isOpen());
            // A null client must be ignored without throwing.
            WebSocketUtils.disconnectAllSocket(null);
        } finally {
            app.close();
        }
    }

    @Test
    public void remoteControlPadHitsItsRegionsAndRepeatsWhileHeld() throws Exception {
        RemoteControlView pad = new RemoteControlView(context);
        // repeats come from the view's own thread, the release call from the touch (main) thread
        final List<String> repeats = Collections.synchronizedList(new ArrayList<String>());
        // Only the main thread adds here, so a plain list suffices. The repeat list above is
        // synchronized because a second thread fills it.
        final List<String> releases = new ArrayList<>();
        pad.setListener(new RemoteControlView.MenuListener() {
            @Override
            public void onMenuClicked(int touchArea, boolean isSelected) {
                (Looper.myLooper() == Looper.getMainLooper() ? releases : repeats).add(touchArea + " " + isSelected);
            }
        });
        // 450 x 500: segments between radius 80 and 200, centre circle 60. The view maps touches
        // to its centre through the inverse of its draw matrix, which Robolectric's legacy canvas
        // leaves at identity: so the points here are given relative to the centre.
        pad.layout(0, 0, 450, 500);
        // The corner point (215, 240) lies about 322 from the centre, beyond radius 200. (0, 70)
        // lies between the centre circle at 60 and the segments from 80.
        float[][] points = {{140, 0}, {0, 140}, {-140, 0}, {0, -140}, {0, 0}, {0, 70}, {215, 240}};
        for (float[] p : points) {
            AppRun.drag(pad, p[0], p[1]);
        }
        // right, bottom, left, top, centre; the ring between centre and segments and the corner hit nothing
        assertEquals(Arrays.asList("3 false", "4 false", "1 false", "2 false", "5 false", "0 false", "0 false"), releases);

        // Lets any repeats left over from the drags arrive before both lists are cleared.
        Thread.sleep(50);
        repeats.clear();
        releases.clear();
        AppRun.touch(pad, MotionEvent.ACTION_DOWN, 0, -140);
        // Holding the top segment for 200 ms must yield at least two repeats, each "2 true".
        Thread.sleep(200);
        AppRun.touch(pad, MotionEvent.ACTION_UP, 0, -140);
        Thread.sleep(50);
        int held = repeats.size();
        assertTrue(repeats.toString(), held >= 2 && Collections.frequency(repeats, "2 true") == held);
        assertEquals(Arrays.asList("2 false"), releases);
        // After another 120 ms the count is unchanged, so repeating stopped at the release.
        Thread.sleep(120);
        assertEquals(held, repeats.size());

        AppRun.touch(pad, MotionEvent.ACTION_DOWN, -140, 0);
        // The press on the left segment adds nothing to releases. Only the release reports, at x
        // 220, outside radius 200.
        AppRun.touch(pad, MotionEvent.ACTION_UP, 220, 0);
        // a release outside the pad reports area 0
        assertEquals(Arrays.asList("2 false", "0 false"), releases);
    }

    @Test
    public void servoSliderReportsTheEndsAndSnapsOnRelease() {
        ServoAttitude slider = new ServoAttitude(context);
        final List<Integer> got = new ArrayList<>();
        slider.setServoChangeListener(new ServoAttitude.ServoChangeListener() {
            @Override
            public void onAttitudeChange(int attitude) {
                got.add(attitude);
            }
        });
        // height 196: ball radius 75, ends at x 98 and 502
        slider.layout(0, 0, 600, 196);
        // Moving from 300 through 350, 0, 600 and back to 590 reports LEFT on reaching one end and
        // RIGHT on reaching the other, once each. The moves in between and the step back to 590
        // report nothing.
        AppRun.drag(slider, 300, 98, 350, 98, 0, 98, 600, 98, 590, 98);
        assertEquals(Arrays.asList(ServoAttitude.ATTITUDE_LEFT, ServoAttitude.ATTITUDE_RIGHT), got);
        got.clear();
        // The middle is (98 + 502) / 2 = 300, so a release at 295 snaps to the left end and
        // reports LEFT.
        AppRun.drag(slider, 500, 98, 295, 98);
        assertEquals(Arrays.asList(ServoAttitude.ATTITUDE_LEFT), got);
        // The list is not cleared, so the release at 305, right of 300, adds RIGHT after the
        // earlier LEFT.
        AppRun.drag(slider, 100, 98, 305, 98);
        assertEquals(Arrays.asList(ServoAttitude.ATTITUDE_LEFT, ServoAttitude.ATTITUDE_RIGHT), got);
    }

    @Test
    public void controlViewsDeadZoneAndSpringBack() {
        final List<Integer> got = new ArrayList<>();
        HandShake stick = new HandShake(context);
        stick.setDirectionListener(new HandShake.DirectionListener() {
            @Override
            public void onDirection(int dir) {
                got.add(dir);
            }
        });
        // knob travel 100: a fifth of it around the centre (150, 150) is the dead zone
        stick.layout(0, 0, 300, 300);
        // The offsets (10, -10) and (0, -15) stay within the 20 px dead zone, while (0, -50)
        // leaves it. The listener must see 0, -1, -1 in that order.
        AppRun.drag(stick, 150, 150, 160, 140, 150, 100, 150, 135, 150, 135);
        assertEquals(Arrays.asList(0, -1, -1), got);

        got.clear();
        VerticalController lever = new VerticalController(context);
        lever.setVerticalChangeListener(new VerticalController.VerticalChangeListener() {
            @Override
            public void onVerticalChange(int type) {
                got.add(type);
            }
        });
        lever.layout(0, 0, 60, 300);
        // Pressing and releasing at (30, 20) on the 60 x 300 lever reports 2, then 1.
        AppRun.drag(lever, 30, 20, 30, 20);
        assertEquals(Arrays.asList(2, 1), got);
    }

    @Test
    public void outlineHelpersCallTheFrameworkMethods() {
        // The RecyclerView, ViewPager2, AppBarLayout and SnackbarBaseLayout helpers need library
        // classes (their R classes, the real snackbar) that the test class path lacks.
        View view = new View(context);
        Map<Region, View> targets = new HashMap<>();
        targets.put(new Region(0, 0, 10, 10), view);
        // Builds touch-delegate info from the region map. The single region must come back and map
        // to the same view.
        AccessibilityNodeInfo.TouchDelegateInfo info = Trace$$ExternalSyntheticApiModelOutline0.m(targets);
        assertEquals(1, info.getRegionCount());
        assertSame(view, targets.get(info.getRegionAt(0)));

        EditorInfo editorInfo = new EditorInfo();
        String[] types = {"image/png"};
        // Sets the editor's content MIME types to the very array passed, not a copy.
        Trace$$ExternalSyntheticApiModelOutline0.m(editorInfo, types);
        assertSame(types, editorInfo.contentMimeTypes);
    }
}
