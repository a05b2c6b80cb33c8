/*
 * Robolectric tests that drive the app through AppRun: start the main screen or open a robot's
 * home page, tap views, and check dialogs, toasts, started intents, files and the shadowed
 * WifiManager. Each test builds its own AppRun, and tearDown closes it and resets a static Wi-Fi
 * shadow setting. Work that runs in the background is awaited by polling with AppRun.idle until a
 * condition holds or a deadline passes. The assertions after each loop then report whatever state
 * was reached.
 */
package com.tellavan.wonderros;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellavan.wonderros.activity.DirectConnectionModeActivity;
import com.tellavan.wonderros.activity.MainActivity;
import com.tellavan.wonderros.activity.SearchDeviceActivity;
import com.tellavan.wonderros.activity.RosPug.PugHomePageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's About and update check, the contact and photo buttons, and the two Wi-Fi set-ups. */
@RunWith(RobolectricTestRunner.class)
public class ConnectSetupTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadowed WifiManager. The Wi-Fi set-up tests feed it scan results and a connection, and
     * configured() reads back the networks the app added to it.
     */
    private final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    /**
     * Each test assigns this first, and tearDown closes it after every test.
     */
    private AppRun app;

    @After
    public void tearDown() {
        // The direct-connection test lowers this static shadow fraction to 0.25, so it is set back
        // to 1 here.
        ShadowWifiManager.setSignalLevelInPercent(1f);
        app.close();
    }

    /**
     * Reads the text of a view. The id must name a TextView, or the cast throws.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the dialog fragment shown with this tag, or null while none is attached.
     */
    private static DialogFragment fragment(Activity a, String tag) {
        return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Android stores WifiConfiguration.SSID with surrounding double quotes, so callers pass the
     * quoted form. The first match is returned, and null means not added yet, which the polling
     * loops rely on.
     */
    private WifiConfiguration configured(String quotedSsid) {
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            if (quotedSsid.equals(c.SSID)) {
                return c;
            }
        }
        return null;
    }

    private void locationMode(int mode) {
        // Written before the screen starts so the app reads this mode when it checks location.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
    }

    @Test
    public void aboutShowsTheManifestVersion() throws Exception {
        app = new AppRun();
        MainActivity main = app.start();
        main.findViewById(R.id.left_button).performClick();
        // Runs the queued work so the fragment transaction from the click has happened before the
        // tag lookup.
        AppRun.idle(0);
        DialogFragment about = fragment(main, "AboutUsDialog");
        assertTrue(about.getDialog().isShowing());
        assertEquals("Version 1.1.6", ((TextView) about.getView().findViewById(R.id.about_us_version)).getText().toString());
    }

    @Test
    public void aNewerVersionIsOfferedForDownload() throws Exception {
        app = new AppRun();
        app.start();
        AppRun.idle(1000);
        // The first start offers the installed version, so after a second of idling no dialog may
        // exist.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());   // the installed version: nothing to offer
        app.offerVersion("1.2.0");
        MainActivity main = app.start();
        // The update check finishes asynchronously, so this polls for up to 5 s and stops as soon
        // as a dialog appears.
        for (long end = System.currentTimeMillis() + 5000;
             ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end; ) {
            AppRun.idle(50);
        }
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 1.2.0 of the app is available.", shadowOf(update).getMessage().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(0);
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The port varies from run to run, so \d+ accepts any. Only the host, path and
        // version-bearing file name are fixed.
        assertTrue(download.getDataString(), download.getDataString().matches("http://127\\.0\\.0\\.1:\\d+/downloads/WonderRos-1\\.2\\.0\\.apk"));
    }

    @Test
    public void contactButtonOpensTheContactDialog() throws Exception {
        app = new AppRun("ROSPUG_1.0");
        PugHomePageActivity home = app.openRobot(2, AppRun.address(1));
        home.findViewById(R.id.contact_button).performClick();
        AppRun.idle(0);
        assertTrue(fragment(home, "ContactDialog").getDialog().isShowing());
    }

    @Test
    public void photoIsSavedOrItsFailureToasted() throws Exception {
        app = new AppRun("ROSPUG_1.0");
        PugHomePageActivity home = app.openRobot(2, AppRun.address(1));
        AppRun.tapTile(home, 4);
        Activity screen = app.next(home);
        File dir = new File(SearchDeviceActivity.photofile_path);
        screen.findViewById(R.id.video_take_photo).performClick();
        assertEquals("Photo saved to: " + dir, ShadowToast.getTextOfLatestToast());
        // Exactly one file must appear in the photo directory, and it must not be empty.
        assertEquals(1, dir.listFiles().length);
        assertTrue(dir.listFiles()[0].length() > 0);

        File plain = File.createTempFile("photo", ".txt");
        // Below a regular file no directory can be created, so the second click must fail and
        // toast save_photo_fail. The static path stays changed after this test.
        SearchDeviceActivity.photofile_path = new File(plain, "pictures").getPath();
        screen.findViewById(R.id.video_take_photo).performClick();
        assertEquals(context.getString(R.string.save_photo_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lanSetupTellsTheRobotTheHomeWifiAndJoinsIt() throws Exception {
        app = new AppRun("ROSPUG_1.0");
        // Location off makes the progress screen toast the GPS prompt checked below.
        locationMode(Settings.Secure.LOCATION_MODE_OFF);
        MainActivity main = app.start();
        AppRun.tapTile(main, 2);
        SearchDeviceActivity search = app.next(main);
        search.findViewById(R.id.lan_setup_btn).performClick();
        // An empty Wi-Fi name is rejected with a toast, and no screen is started.
        assertEquals(context.getString(R.string.wifi_name_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        ((EditText) search.findViewById(R.id.wifi_name_edit)).setText("Home Net");
        ((EditText) search.findViewById(R.id.wifi_password_edit)).setText("pa\"ss");
        search.findViewById(R.id.lan_setup_btn).performClick();
        // LAN set-up sets the static mode to 2, while direct connection sets it to 1.
        assertEquals(2, SearchDeviceActivity.model);
        // the phone is on the robot's hotspot when the progress screen resumes
        WifiInfo hotspot = ShadowWifiInfo.newInstance();
        shadowOf(hotspot).setSSID("HW-1234");
        shadowOf(wifi).setConnectionInfo(hotspot);
        // Start of the timing window for the send delay and the two polling deadlines.
        long start = System.currentTimeMillis();
        DirectConnectionModeActivity progress = app.next(search);
        assertEquals(context.getString(R.string.gps_prompt), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, progress.findViewById(R.id.bluetooth_progress).getVisibility());
        assertEquals(View.VISIBLE, progress.findViewById(R.id.tvNo_wifi).getVisibility());

        // Waits up to 6 s from the start for the robot to receive a setwifi message.
        while (app.robot(1).setwifiReceived().isEmpty() && System.currentTimeMillis() - start < 6000) {
            AppRun.idle(50);
        }
        List<String> got = app.robot(1).setwifiReceived();
        // The message must arrive no sooner than 3 s after the progress screen opened.
        assertTrue("waited " + (System.currentTimeMillis() - start), System.currentTimeMillis() - start >= 3000);
        JSONObject setwifi = new JSONObject(got.get(0)).getJSONObject("setwifi");
        assertEquals("Home Net", setwifi.getString("ssid"));
        assertEquals("pa\"ss", setwifi.getString("passwd"));
        // Polls until 8 s after the start for the phone to add the home network.
        while (configured("\"Home Net\"") == null && System.currentTimeMillis() - start < 8000) {
            AppRun.idle(50);
        }
        WifiConfiguration home = configured("\"Home Net\"");
        // The key is wrapped in quotes as given, with the inner quote left unescaped: pa"ss
        // becomes "pa"ss".
        assertEquals("\"pa\"ss\"", home.preSharedKey);
        assertTrue(home.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        // The network the phone enabled last must be the one just added.
        assertEquals(Integer.valueOf(home.networkId), shadowOf(wifi).getLastEnabledNetwork().first);
        for (ShadowLog.LogItem logged : ShadowLog.getLogs()) {   // the password stays out of the log
            // Backslashes are stripped first, so a JSON-escaped pa\"ss in a log line still counts
            // as a leak.
            assertFalse(logged.msg, String.valueOf(logged.msg).replace("\\", "").contains("pa\"ss"));
        }
    }

    @Test
    public void directConnectionListsTheHotspotsAndJoinsOne() throws Exception {
        app = new AppRun();
        // High accuracy avoids the GPS prompt, so only the permission request and the list are
        // checked.
        locationMode(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        List<ScanResult> scan = new ArrayList<>();
        String[] ssids = {"HW-A1", "Home", "HW-B2", "HW-C3"};
        // "Home" has the strongest signal and HW-C3 the weakest, yet the list below keeps the
        // three HW- names in scan order and drops "Home".
        int[] levels = {-50, -40, -80, -110};
        for (int i = 0; i < ssids.length; i++) {
            ScanResult r = new ScanResult();
            r.SSID = ssids[i];
            r.level = levels[i];
            scan.add(r);
        }
        shadowOf(wifi).setScanResults(scan);
        // Robolectric's calculateSignalLevel gives this share of the top level to every network
        ShadowWifiManager.setSignalLevelInPercent(0.25f);
        MainActivity main = app.start();
        AppRun.tapTile(main, 3);
        SearchDeviceActivity search = app.next(main);
        search.findViewById(R.id.direct_connect_btn).performClick();
        assertEquals(1, SearchDeviceActivity.model);
        DirectConnectionModeActivity screen = app.next(search);
        // Opening the direct-connection screen requests coarse location only.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);

        // The empty-list notice is hidden once hotspots are listed.
        assertEquals(View.GONE, screen.findViewById(R.id.tvNo_wifi).getVisibility());
        ListView list = screen.findViewById(R.id.wifi_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ImageView icon = row.findViewById(R.id.rssi_img);
            rows.add(((TextView) row.findViewById(R.id.wifi_name)).getText() + " "
                    + context.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()));
        }
        assertEquals(Arrays.asList("HW-A1 wifi_1", "HW-B2 wifi_1", "HW-C3 wifi_1"), rows);

        // The second row is HW-B2.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bluetooth_progress).getVisibility());
        // Joining can take long, so this waits up to 18 s for the screen to finish.
        long end = System.currentTimeMillis() + 18000;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            AppRun.idle(200);
        }
        assertTrue(screen.isFinishing());
        WifiConfiguration joined = configured("\"HW-B2\"");
        assertNotNull(joined);
        // The hotspot is joined as an open network, with key management NONE.
        assertTrue(joined.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertTrue(shadowOf(wifi).isNetworkEnabled(joined.networkId));
    }
}
