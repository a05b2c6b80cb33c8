package com.tellavan.wonderros;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.tellavan.wonderros.activity.MainActivity;
import com.tellavan.wonderros.activity.SearchDeviceActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.RobotStandIn;
import stubs.UpdateServerStandIn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way a user does, against robots played by the stand-in: the settings point the
 * search at the loopback broadcast and the hotspot address at the first robot, then screens are
 * opened by tapping through the app from MainActivity. Robots live on 127.0.0.x unless the system
 * property robot.net names another 127.a.b net (so runs in parallel do not share ports).
 */
public class AppRun {
    public static final String NET = System.getProperty("robot.net", "127.0.0");

    private final List<RobotStandIn> robots = new ArrayList<>();
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private UpdateServerStandIn updates;

    /** Address of robot n (1, 2, ...). */
    public static String address(int n) {
        return NET + "." + n;
    }

    /**
     * Starts robot n+1 for each deviceid and the update server, which offers the installed version,
     * and writes the settings that point the app at them.
     */
    public AppRun(String... deviceids) throws Exception {
        for (int i = 0; i < deviceids.length; i++) {
            robots.add(RobotStandIn.start(deviceids[i], address(i + 1)));
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("search_host", "127.255.255.255")
                .putString("robot_host", address(1))
                .commit();
        offerVersion(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName);
    }

    /** Restarts the update server so that it answers with this newest version of the app. */
    public void offerVersion(String version) throws Exception {
        if (updates != null) {
            updates.stop();
        }
        updates = UpdateServerStandIn.start(0, "WonderRos=" + version);
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("update_url", updates.url("WonderRos"))
                .commit();
    }

    public RobotStandIn robot(int n) {
        return robots.get(n - 1);
    }

    /** Ends the screens that were opened (their timers and sockets), the robots and the update server. */
    public void close() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished by the app
            }
        }
        for (RobotStandIn robot : robots) {
            robot.stop();
        }
        updates.stop();
    }

    public <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle(0);
        return controller.get();
    }

    public MainActivity start() {
        return open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /** Opens the screen that the given one has just started, with the intent it started it with. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        try {
            return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Main screen, product tile, search, then the list entry of the robot at the given address. */
    public <T extends Activity> T openRobot(int product, String deviceAddress) {
        MainActivity main = start();
        tapTile(main, product);
        SearchDeviceActivity search = next(main);
        ListView list = search.findViewById(R.id.device_list);
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle(100);
            for (int i = 0; i < list.getCount(); i++) {
                if (String.valueOf(list.getItemAtPosition(i)).endsWith(" " + deviceAddress)) {
                    list.performItemClick(null, i, i);
                    return next(search);
                }
            }
        }
        throw new AssertionError("the search did not list " + deviceAddress);
    }

    /** Taps tile n of a home page or of the main screen. */
    public static void tapTile(Activity home, int n) {
        android.view.ViewGroup tiles = home.findViewById(R.id.id_hsll);
        tiles.getChildAt(n).findViewById(R.id.horizon_img).performClick();
    }

    /**
     * Lets the main thread run what the app's timers and sockets posted, for ms real milliseconds,
     * with the main looper's clock moving along.
     */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        shadowOf(Looper.getMainLooper()).idle();
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Waits (up to 5 s) for a robot to receive a message whose "service" or "topic" ends with path. */
    public JSONObject await(int robot, String path) {
        return awaitNth(robot, path, 1);
    }

    /** Waits for the n-th such message. */
    public JSONObject awaitNth(int robot, String path, int n) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            List<JSONObject> found = messages(robot, path);
            if (found.size() >= n) {
                return found.get(n - 1);
            }
            idle(20);
        }
        fail("robot " + robot + " received no " + path + " (" + n + "), only " + robot(robot).received());
        return null;
    }

    /** The messages so far whose "service" or "topic" ends with path. */
    public List<JSONObject> messages(int robot, String path) {
        List<JSONObject> found = new ArrayList<>();
        for (String text : robot(robot).received()) {
            try {
                JSONObject json = new JSONObject(text);
                if (json.optString("service", json.optString("topic")).endsWith(path)) {
                    found.add(json);
                }
            } catch (Exception e) {
                // not JSON: not one of these
            }
        }
        return found;
    }

    /** Touch events in view coordinates, 20 ms apart: down at the first point, a move to each next one, up at the last. */
    public static void drag(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        int last = xy.length - 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * xy.length, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
    }

    /** A single touch event, e.g. to hold a button down (ACTION_DOWN) and let go later (ACTION_UP). */
    public static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }
}
