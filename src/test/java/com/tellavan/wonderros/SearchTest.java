/*
 * Checks the main screen's product picker and the device search it opens, under Robolectric, with
 * robots played by AppRun. A product tile sets MainActivity.deviceName and starts
 * SearchDeviceActivity. Each robot found is listed with its address and opens the page that fits
 * its deviceid, passing deviceid and deviceip. Each test builds its own AppRun, with robot
 * deviceids or with none, and tearDown closes it.
 */
package com.tellavan.wonderros;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.tellavan.wonderros.activity.AiNex.AiNexHomePageActivity;
import com.tellavan.wonderros.activity.MainActivity;
import com.tellavan.wonderros.activity.NexArm.NexArmControlActivity;
import com.tellavan.wonderros.activity.NexArm.NexArmMecanumControlActivity;
import com.tellavan.wonderros.activity.ROSOrin.ROSOrinHomePageActivity;
import com.tellavan.wonderros.activity.RosLander.RosLanderHomePageActivity;
import com.tellavan.wonderros.activity.RosPug.PugHomePageActivity;
import com.tellavan.wonderros.activity.SearchDeviceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Each test assigns this itself, because each needs different robots; tearDown closes
     * whichever one was built.
     */
    private AppRun app;

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void tappingAProductSearchesForIt() throws Exception {
        app = new AppRun();
        MainActivity main = app.start();
        assertEquals(5, ((android.view.ViewGroup) main.findViewById(R.id.id_hsll)).getChildCount());
        AppRun.tapTile(main, 2);
        // Tile 2 is ROSPUG; it is stored in the static deviceName, and the search screen then
        // shows it as its title.
        assertEquals("ROSPUG", MainActivity.deviceName);
        SearchDeviceActivity search = app.next(main);
        assertEquals("ROSPUG", ((TextView) search.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void eachRobotFoundOpensItsOwnPage() throws Exception {
        // ids[n - 1] is played by robot n at AppRun.address(n). The two NEXARM ids lead to two
        // different control pages.
        String[] ids = {"ROSPUG_1.0", "ROSLANDER_MECANUM", "ROSORIN_ACKER", "AINEX", "NEXARM_MECANUM", "NEXARM_usb_cam"};
        Class<?>[] pages = {PugHomePageActivity.class, RosLanderHomePageActivity.class, ROSOrinHomePageActivity.class,
                AiNexHomePageActivity.class, NexArmMecanumControlActivity.class, NexArmControlActivity.class};
        app = new AppRun(ids);
        MainActivity main = app.start();
        AppRun.tapTile(main, 0);
        SearchDeviceActivity search = app.next(main);
        // The 2500 ms lets the search answers arrive before the rows are counted; the empty-list
        // test waits the same time.
        AppRun.idle(2500);
        ListView list = search.findViewById(R.id.device_list);
        assertEquals(6, list.getCount());
        for (int n = 1; n <= ids.length; n++) {
            // Each row is found by the address at the end of its label, so the test does not
            // depend on the order in which robots answered. row stays -1 when no label matches.
            int row = -1;
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getItemAtPosition(i).toString().endsWith(" " + AppRun.address(n))) {
                    row = i;
                }
            }
            list.performItemClick(null, row, row);
            Intent opened = shadowOf(search).getNextStartedActivity();
            assertEquals(pages[n - 1].getName(), opened.getComponent().getClassName());
            assertEquals(ids[n - 1], opened.getStringExtra("deviceid"));
            assertEquals(AppRun.address(n), opened.getStringExtra("deviceip"));
        }
    }

    @Test
    public void withNoRobotTheListStaysEmpty() throws Exception {
        app = new AppRun();
        MainActivity main = app.start();
        AppRun.tapTile(main, 4);
        SearchDeviceActivity search = app.next(main);
        AppRun.idle(2500);
        assertEquals(0, ((ListView) search.findViewById(R.id.device_list)).getCount());
    }
}
