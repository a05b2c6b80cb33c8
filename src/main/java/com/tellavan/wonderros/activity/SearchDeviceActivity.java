/*
 * Searches each time the screen resumes and on the refresh button: a background thread sends the
 * request and collects answers, and addDevice posts each new one to the main thread, where the id
 * list, the IP list and the adapter grow together. Tapping a row opens a screen chosen from
 * substrings of the id, passing id and IP as extras. The static fields serve other screens:
 * photofile_path appears in the driving screen's photo toast, and model, WIFI_Name and Password
 * are set before DirectConnectionModeActivity starts.
 */
package com.tellavan.wonderros.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tellavan.wonderros.R;
import com.tellavan.wonderros.activity.AiNex.AiNexHomePageActivity;
import com.tellavan.wonderros.activity.NexArm.NexArmControlActivity;
import com.tellavan.wonderros.activity.NexArm.NexArmMecanumControlActivity;
import com.tellavan.wonderros.activity.ROSOrin.ROSOrinHomePageActivity;
import com.tellavan.wonderros.activity.RosLander.RosLanderHomePageActivity;
import com.tellavan.wonderros.activity.RosPug.PugHomePageActivity;

import org.json.JSONObject;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the robots on the network: one UDP datagram "search" to port 9027 of the search host, and
 * every answer {"deviceid":...} for about two seconds is listed with the address it came from.
 */
public class SearchDeviceActivity extends Activity {
    //照片保存的文件夹
    public static String photofile_path;
    //1 直连机器人热点，2 局域网配网
    public static int model;
    /**
     * In this screen they are set only by the LAN button with a non-empty name; otherwise they
     * keep whatever they last held.
     */
    public static String WIFI_Name;
    public static String Password;

    private static final int SEARCH_PORT = 9027;
    private static final int SEARCH_TIME = 2000;

    /**
     * Index i of both lists and of deviceAdapter is the same device; all three are cleared and
     * appended only on the main thread.
     */
    private final List<String> deviceIds = new ArrayList<>();
    private final List<String> deviceIps = new ArrayList<>();
    private ArrayAdapter<String> deviceAdapter;
    private EditText wifiNameEdit;
    private EditText wifiPasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_device);
        ((TextView) findViewById(R.id.title_text)).setText(MainActivity.deviceName);

        File photoDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is unavailable, so pictures then go
        // to the internal files directory.
        photofile_path = (photoDir != null ? photoDir : getFilesDir()).getAbsolutePath();

        wifiNameEdit = findViewById(R.id.wifi_name_edit);
        wifiPasswordEdit = findViewById(R.id.wifi_password_edit);
        deviceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView deviceList = findViewById(R.id.device_list);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the parallel lists directly, which holds because rows
                // are only appended alongside them.
                openDevice(deviceIds.get(position), deviceIps.get(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        searchDevice();
    }

    public void onClick(View v) {
        // Built up front for both connect buttons; the other cases ignore it.
        Intent intent = new Intent(getBaseContext(), DirectConnectionModeActivity.class);
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                break;
            case R.id.refresh_button:
                searchDevice();
                break;
            case R.id.direct_connect_btn:
                model = 1;
                startActivity(intent);
                break;
            case R.id.lan_setup_btn:
                String name = wifiNameEdit.getText().toString().trim();
                // Only the name is trimmed and checked; an empty password is accepted as is.
                if (name.isEmpty()) {
                    Toast.makeText(getBaseContext(), R.string.wifi_name_empty, Toast.LENGTH_SHORT).show();
                    break;
                }
                WIFI_Name = name;
                Password = wifiPasswordEdit.getText().toString();
                model = 2;
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    // 按设备id打开对应机器人的页面
    private void openDevice(String deviceId, String deviceIp) {
        Intent intent = new Intent();
        // First match wins, so an id containing both AINEX and NEXARM opens the AiNex page;
        // NEXARM_MECANUM picks the mecanum screen, and an id matching nothing opens nothing.
        if (deviceId.contains("AINEX")) {
            intent.setClass(getBaseContext(), AiNexHomePageActivity.class);
        } else if (deviceId.contains("ROSORIN")) {
            intent.setClass(getBaseContext(), ROSOrinHomePageActivity.class);
        } else if (deviceId.contains("ROSLANDER")) {
            intent.setClass(getBaseContext(), RosLanderHomePageActivity.class);
        } else if (deviceId.contains("PUG") || deviceId.contains("SPIDER")) {
            intent.setClass(getBaseContext(), PugHomePageActivity.class);
        } else if (deviceId.contains("NEXARM")) {
            intent.setClass(getBaseContext(), deviceId.contains("MECANUM")
                    ? NexArmMecanumControlActivity.class : NexArmControlActivity.class);
        } else {
            return;
        }
        intent.putExtra("deviceid", deviceId);
        intent.putExtra("deviceip", deviceIp);
        startActivity(intent);
    }

    private void searchDevice() {
        deviceIds.clear();
        deviceIps.clear();
        deviceAdapter.clear();
        // A search_host preference can replace the limited broadcast address with a single host.
        final String host = getSharedPreferences("settings", MODE_PRIVATE)
                .getString("search_host", "255.255.255.255");
        new Thread("searchThread") {
            @Override
            public void run() {
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.setBroadcast(true);
                    // The short timeout lets the loop recheck the deadline; on a quiet network the
                    // search ends after at most about 2.2 s.
                    socket.setSoTimeout(200);
                    byte[] search = "search".getBytes("US-ASCII");
                    socket.send(new DatagramPacket(search, search.length, InetAddress.getByName(host), SEARCH_PORT));
                    long end = System.currentTimeMillis() + SEARCH_TIME;
                    // Answers longer than 512 bytes are cut, and a cut JSON text fails to parse
                    // below and is only logged.
                    byte[] buffer = new byte[512];
                    while (System.currentTimeMillis() < end) {
                        // A fresh packet per receive keeps its length at the full buffer, since
                        // receive shrinks a packet's length to the last datagram.
                        DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                        try {
                            socket.receive(answer);
                        } catch (SocketTimeoutException e) {
                            continue;
                        }
                        try {
                            String text = new String(answer.getData(), 0, answer.getLength(), "UTF-8");
                            // The listed IP is the datagram's sender, not a field of the answer.
                            addDevice(new JSONObject(text).getString("deviceid"), answer.getAddress().getHostAddress());
                        } catch (Exception e) {
                            Log.w("tellavan3", "not a search answer", e);
                        }
                    }
                } catch (Exception e) {
                    // If the socket or host lookup fails, the search ends with an empty list and
                    // only this log.
                    Log.e("tellavan3", "search failed", e);
                }
            }
        }.start();
    }

    private void addDevice(final String deviceId, final String deviceIp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Duplicates are judged by IP: the first answer from an address wins, and a later
                // one with a different id is dropped.
                if (deviceIps.contains(deviceIp)) {
                    return;
                }
                deviceIds.add(deviceId);
                deviceIps.add(deviceIp);
                deviceAdapter.add(deviceId + "    " + deviceIp);
            }
        });
    }
}
