/*
 * Drives a request and answer exchange with the robot over a WebSocket on port 9090: onResume
 * connects and asks for the colour names, and handleRecvMsg fills the list from the answer.
 * Tapping a colour requests its range, and the range answer sets the six bars. Once a colour is
 * chosen, each bar move sends all six values, and the save button sends two save messages in
 * order.
 */
package com.tellavan.wonderros.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tellavan.wonderros.R;
import com.tellavan.wonderros.connect.JWebSocketClient;
import com.tellavan.wonderros.utils.JSONutils;
import com.tellavan.wonderros.utils.WebSocketUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;

/**
 * Colour threshold editor of the robot's lab_config_manager: lists the robot's colours, shows the
 * range of the chosen one on six seek bars (min and max of three channels, 0-255), sends every
 * change, and saves the range on the robot.
 */
public class SetThresholdActivity extends Activity {
    private static final String SERVICE = "lab_config_manager";
    // min and max of channel 1, 2 and 3, in the order change_color_value takes them
    private static final int[] SEEKBAR_IDS = {R.id.threshold_min1, R.id.threshold_max1,
            R.id.threshold_min2, R.id.threshold_max2, R.id.threshold_min3, R.id.threshold_max3};

    /**
     * Bar 2i holds the minimum and bar 2i+1 the maximum of channel i+1.
     */
    private final SeekBar[] seekBars = new SeekBar[6];
    private ArrayAdapter<String> colorAdapter;
    private TextView rangeText;
    /**
     * Null until a colour is tapped; bar moves and the save button send nothing before that.
     */
    private String colorName;
    // true while the seek bars are set to a range read from the robot, which is not sent back
    private boolean showingRange = false;
    JWebSocketClient client;
    private String _deviceIp = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_threshold);
        _deviceIp = getIntent().getStringExtra("deviceip");
        rangeText = findViewById(R.id.range_text);
        colorAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView colorList = findViewById(R.id.color_list);
        colorList.setAdapter(colorAdapter);
        colorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                colorName = colorAdapter.getItem(position);
                rangeText.setText(colorName);
                // The answer comes later through handleRecvMsg, which then replaces this plain
                // name with the range text.
                send(JSONutils.get_color_threshold_data(SERVICE, colorName));
            }
        });
        SeekBar.OnSeekBarChangeListener changeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also called by setProgress with fromUser false, so showingRange, not fromUser,
                // decides; each step of a drag sends all six values.
                if (!showingRange && colorName != null) {
                    send(JSONutils.change_color_value(seekBars[0].getProgress(), seekBars[1].getProgress(),
                            seekBars[2].getProgress(), seekBars[3].getProgress(),
                            seekBars[4].getProgress(), seekBars[5].getProgress()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        for (int i = 0; i < seekBars.length; i++) {
            seekBars[i] = findViewById(SEEKBAR_IDS[i]);
            // Minimum stays 0, so each bar covers 0-255.
            seekBars[i].setMax(255);
            seekBars[i].setOnSeekBarChangeListener(changeListener);
        }
    }

    @Override
    protected void onResume() {
        // A new client on every resume; each incoming message is logged and parsed.
        client = new JWebSocketClient(URI.create("ws://" + _deviceIp + ":9090")) {
            @Override
            public void onMessage(String message) {
                Log.e("JWebSClientService", message);
                handleRecvMsg(message);
            }
        };
        new Thread("sendThread") {
            @Override
            public void run() {
                try {
                    client.connectBlocking();
                    // The name request follows the connect call; if the connection failed, send
                    // sees it closed and the request is dropped.
                    send(JSONutils.get_color_list_data(SERVICE));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        super.onResume();
    }

    @Override
    protected void onPause() {
        WebSocketUtils.disconnectAllSocket(client);
        super.onPause();
    }

    private void send(String msg) {
        if (client != null && client.isOpen()) {
            client.send(msg);
        }
    }

    // Answers come on the socket's thread; the views are changed on the main thread.
    private void handleRecvMsg(String message) {
        try {
            JSONObject json = new JSONObject(message);
            // A missing service gives an empty string that matches neither branch; a missing
            // values object throws and ends in the log below.
            String service = json.optString("service");
            final JSONObject values = json.getJSONObject("values");
            if (service.endsWith("/get_all_color_name")) {
                // Names are split on commas without trimming: "red,green" gives two rows, and
                // "red, green" keeps the space in the second.
                final String[] names = values.getString("message").split(",");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        colorAdapter.clear();
                        colorAdapter.addAll(names);
                    }
                });
            } else if (service.endsWith("/get_range") && values.optBoolean("success")) {
                final JSONArray min = values.getJSONArray("min");
                final JSONArray max = values.getJSONArray("max");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setProgress calls the listener synchronously on this thread, so holding
                        // the flag around the loop covers all six updates.
                        showingRange = true;
                        for (int i = 0; i < 3; i++) {
                            // Example: min [0,120,130] and max [255,140,160] set bars 0 to 5 to 0,
                            // 255, 120, 140, 130, 160; a missing entry gives 0.
                            seekBars[2 * i].setProgress(min.optInt(i));
                            seekBars[2 * i + 1].setProgress(max.optInt(i));
                        }
                        showingRange = false;
                        // The arrays print in JSON form, e.g. red  min [0,120,130]  max
                        // [255,140,160].
                        rangeText.setText(colorName + "  min " + min + "  max " + max);
                    }
                });
            }
        } catch (Exception e) {
            Log.w("tellavan3", "not an answer: " + message);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                break;
            case R.id.save_btn:
                // Both save messages go out back to back, and the toast shows without waiting for
                // any answer.
                if (colorName != null && client != null && client.isOpen()) {
                    client.send(JSONutils.save1_color_threshold_data(colorName));
                    client.send(JSONutils.save2_color_threshold_data());
                    Toast.makeText(getBaseContext(), R.string.threshold_saved, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
