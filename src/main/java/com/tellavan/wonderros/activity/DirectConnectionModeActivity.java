/*
 * Joins the phone to a robot's Wi-Fi hotspot and can pass the robot the details of another
 * network. onCreate asks for location access, then lists the hotspots from the last scan. Tapping
 * one joins it with an empty password on a worker thread and starts ScanProcessTask. That task
 * posts progress messages to mHandler on the main thread, which redraws the BluetoothProgressView
 * and finishes the activity when the count runs out. onResume checks whether the phone is now on
 * an "HW-" network. If SearchDeviceActivity.model is 2, it sends a "setwifi" JSON command over TCP
 * port 9026 and then joins the network named in SearchDeviceActivity; otherwise it finishes.
 */
package com.tellavan.wonderros.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tellavan.wonderros.R;
import com.tellavan.wonderros.component.BluetoothProgressView;
import com.tellavan.wonderros.connect.WifiAdmin;

import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DirectConnectionModeActivity extends Activity {
    /**
     * SSID as given by getConnectionInfo, which wraps a UTF-8 name in double quotes; onResume
     * therefore compares from offset 1.
     */
    private String WIFI_Name_;
    private BluetoothProgressView bluetoothProgressView;
    private Button btn_WIFI;
    private TextView tvNo_wifi;

    private ListView wifiList;
    private String select_ssid;
    private WifiAdapter wifiAdapter;
    protected WifiAdmin mWifiAdmin;

    private String wifi_name;
    /**
     * Number of "HW-" rows added by the last scanWifi call; zero shows the tvNo_wifi message.
     */
    private int wifi_number = 0;
    private ScanProcessTask scanTask;
    //数据处理
    protected int value = 0;
    private List<ScanResult> mWifiList;
    private Handler mHandler;
    /**
     * Tells MsgCallBack to redraw the progress view with the current value.
     */
    public static final int MSG_UPDATA_VALUE = 0x0;
    /**
     * Sent once the countdown has run out; MsgCallBack then finishes the activity.
     */
    public static final int MSG_SCAN_OVER = 0x1;
    /**
     * Progress steps of 150 ms each: 101 steps (0 to 100) take about 15 s before MSG_SCAN_OVER is
     * sent.
     */
    private int TIMEOUT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_connection_mode);

        // Built on the main thread, so messages posted from the task's background thread are
        // handled on the UI thread. onResume replaces it with a new one.
        mHandler = new Handler(new MsgCallBack());

        btn_WIFI = (Button) findViewById(R.id.btn_WIFI);
        wifiList = (ListView) findViewById(R.id.wifi_list);
        tvNo_wifi = (TextView) findViewById(R.id.tvNo_wifi);

        bluetoothProgressView = (BluetoothProgressView) findViewById(R.id.bluetooth_progress);
        bluetoothProgressView.setText(getString(R.string.connecting));
        bluetoothProgressView.setColor(Color.parseColor("#25395C"));
        bluetoothProgressView.setTextColor(Color.parseColor("#25395C"));
        //wifi管理工具
        mWifiAdmin = new WifiAdmin(this);

        wifiAdapter = new WifiAdapter(this);
        wifiList.setAdapter(wifiAdapter);

        //获取当前连接的wifi名(用于判断是否连接到指定的wifi，连接到则可以运行程序)
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        WIFI_Name_ = wifiInfo.getSSID();
        //WIFI列表单击事件
        wifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // SSID of the tapped row, as stored by scanWifi.
                select_ssid = wifiAdapter.getItem(position).wifiName;
                wifiList.setVisibility(View.GONE);
                bluetoothProgressView.setVisibility(View.VISIBLE);
                bluetoothProgressView.setText(getString(R.string.connecting));
                // The countdown runs whether or not the join succeeds; when it ends, the activity
                // finishes.
                scanTask = new ScanProcessTask();
                scanTask.execute();
                // Joining the network runs off the main thread, so the click handler returns at
                // once.
                new Thread() {
                    public void run() {
                        mWifiAdmin.addNetwork(mWifiAdmin.CreateWifiInfo(select_ssid, "", 1));
                    }
                }.start();
            }
        });
        // Permission and location are dealt with before the first scan. If the user grants the
        // permission later, onRequestPermissionsResult scans again. If location is off, only a
        // toast is shown.
        mayRequestLocation();
        scanWifi();
    }

    /**
     * Lists the robots' hotspots (names starting with "HW-") of the last Wi-Fi scan, with their
     * signal level 0 to 4. Scan results need the location permission.
     */
    private void scanWifi() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // startScan only asks for a new scan; getScanResults returns what the last finished scan
        // found, so the list can lag behind.
        wifiManager.startScan();
        mWifiList = wifiManager.getScanResults();
        // Clearing the list and resetting the counter lets a second call, after a permission
        // grant, rebuild the list instead of adding to it.
        wifiAdapter.clear();
        wifi_number = 0;
        for (int i = 0; mWifiList != null && i < mWifiList.size(); i++) {
            ScanResult result = mWifiList.get(i);
            if (result.SSID != null && result.SSID.startsWith("HW-")) {
                // The level is scaled into five steps (0 to 4), matching the five icons chosen in
                // getView.
                wifiAdapter.add(result.SSID, WifiManager.calculateSignalLevel(result.level, 5));
                wifi_number++;
            }
        }
        tvNo_wifi.setVisibility(wifi_number == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is ever requested, so the first result decides.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            scanWifi();
        }
    }

    @Override
    protected void onResume() {
        //获取当前连接的wifi名(用于判断是否连接到指定的wifi，连接到则可以运行程序)
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        WIFI_Name_ = wifiInfo.getSSID();
        mHandler = new Handler(new MsgCallBack());
        // startsWith at offset 1 skips the opening quote of the SSID. On a non-"HW-" network
        // nothing happens here and the list stays on screen.
        if (WIFI_Name_.startsWith("HW-", 1)) {
            // Mode 2 sends the robot the network to join; in any other mode the activity just
            // closes.
            if (SearchDeviceActivity.model == 2) {
                btn_WIFI.setVisibility(View.GONE);
                wifiList.setVisibility(View.GONE);
                bluetoothProgressView.setVisibility(View.VISIBLE);
                bluetoothProgressView.setText(getString(R.string.connecting));
                scanTask = new ScanProcessTask();
                scanTask.execute();
                new Thread() {
                    public void run() {
                        try {
                            // The command is sent 3 seconds after onResume. model is read again
                            // afterwards, because it is a static field that can change in the
                            // meantime.
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                        }

                        if (SearchDeviceActivity.model == 2) {
                            // Copied into a field so that the inner thread uses the same name for
                            // the command and for the join below.
                            wifi_name = SearchDeviceActivity.WIFI_Name;
                            new Thread() {
                                public void run() {
                                    // Any failure here, including a refused connection, is
                                    // only logged. In that case the current network is neither
                                    // dropped nor replaced, and the socket is closed all the same.
                                    try (Socket client = new Socket(getSharedPreferences("settings", MODE_PRIVATE)
                                                .getString("robot_host", "192.168.149.1"), 9026)) {
                                        OutputStream dos = client.getOutputStream();
                                        JSONObject jsonCmd = new JSONObject();
                                        JSONObject jsonSetwifi = new JSONObject();
                                        // The command sent is
                                        // {"setwifi":{"ssid":name,"passwd":password}}.
                                        jsonSetwifi.put("ssid", wifi_name);
                                        jsonSetwifi.put("passwd", SearchDeviceActivity.Password);
                                        jsonCmd.put("setwifi", jsonSetwifi);
                                        // The network's name only: the password stays out of the log.
                                        Log.i("setwifi", wifi_name);

                                        // Sent as raw UTF-8 bytes, with no length prefix or
                                        // delimiter.
                                        dos.write(jsonCmd.toString().getBytes("utf-8"));
                                        dos.close();
                                        client.close();
                                        // The command goes out before the disconnect, while the
                                        // phone is still on the hotspot through which it reached
                                        // the robot host. Only then does it drop that network and
                                        // join the named one.
                                        mWifiAdmin.disconnectWifi(mWifiAdmin.getNetworkId());
                                        mWifiAdmin.addNetwork(mWifiAdmin.CreateWifiInfo(wifi_name, SearchDeviceActivity.Password, 3));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        }
                    }
                }.start();
            } else finish();
        }
        super.onResume();
    }

    /**
     * btn_WIFI opens the system Wi-Fi picker. When the user comes back, onResume checks which
     * network was joined.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_WIFI:
                wifiList.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                startActivity(intent);
                break;
            case R.id.left_button:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a toast and stops if location is switched off. Otherwise, on Android M and later, it
     * asks for coarse location with request code 0 when that permission is missing; both branches
     * make the same request.
     */
    private void mayRequestLocation() {
        if (!isLocationEnabled()) {
            Toast.makeText(this, R.string.gps_prompt, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (showRationale) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // cancel(true) makes isCancelled() true, which ends the loop early. AsyncTask then skips
        // onPostExecute, so no MSG_SCAN_OVER is sent after the activity is gone.
        super.onDestroy();
        if (scanTask != null) {
            scanTask.cancel(true);
        }
    }


    class MsgCallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_UPDATA_VALUE:
                    // value may already have moved on by the time this runs, because it is read
                    // live rather than carried in the message.
                    bluetoothProgressView.setValue(value);
                    bluetoothProgressView.postInvalidate();
                    break;
                case MSG_SCAN_OVER:
                    bluetoothProgressView.postInvalidate();
                    finish();
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Drives the connection progress bar: a 0 to TIMEOUT count on a background thread, then one
     * MSG_SCAN_OVER.
     */
    class ScanProcessTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            Message msg;
            // value is both the loop counter and the progress shown. It ends at TIMEOUT + 1 after
            // the loop, unless the task is cancelled (onDestroy) first.
            for (value = 0; value <= TIMEOUT && !isCancelled(); value++) {
                msg = new Message();
                msg.what = MSG_UPDATA_VALUE;
                mHandler.sendMessage(msg);
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Message msg = new Message();
            msg.what = MSG_SCAN_OVER;
            // onPostExecute already runs on the main thread; routing the message through mHandler
            // keeps all view updates in MsgCallBack.
            mHandler.sendMessage(msg);
        }
    }

    /**
     * A nested class with the same simple name as android.net.wifi.WifiInfo, so the platform class
     * is written out in full elsewhere in this activity.
     */
    class WifiInfo {
        String wifiName;
        /**
         * A signal level from 0 to 4, not a raw dBm value.
         */
        int Rssi;

        public WifiInfo(String name, int rssi) {
            wifiName = name;
            Rssi = rssi;
        }
    }

    class WifiAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<WifiInfo> wifiInfoList;

        public WifiAdapter(Context context) {
            this.context = context;
            wifiInfoList = new ArrayList<>();
        }

        public void add(String name, int rssi) {
            WifiInfo wifiInfo = new WifiInfo(name, rssi);
            wifiInfoList.add(wifiInfo);
            notifyDataSetChanged();
        }

        public void remove(int position) {
            wifiInfoList.remove(position);
            notifyDataSetChanged();
        }

        public void clear() {
            wifiInfoList.clear();
            notifyDataSetChanged();
        }

        public void notifydata() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return wifiInfoList.size();
        }

        @Override
        public WifiInfo getItem(int i) {
            return wifiInfoList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new holder is made on each call, but for a recycled view it is replaced by the one
            // stored in the view's tag.
            ViewHolder holder = new ViewHolder();
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.wifi_item, viewGroup, false);
                holder.wifiNameText = (TextView) view.findViewById(R.id.wifi_name);
                holder.rssiImag = (ImageView) view.findViewById(R.id.rssi_img);
                view.setTag(holder);
            } else holder = (ViewHolder) view.getTag();
            WifiInfo wifiInfo = wifiInfoList.get(i);
            holder.wifiNameText.setText(wifiInfo.wifiName);
            // Levels 0 to 4 pick their own icon; any other value shows the full-strength icon.
            switch (wifiInfo.Rssi) {
                case 0:
                    holder.rssiImag.setImageResource(R.drawable.wifi_0);
                    break;
                case 1:
                    holder.rssiImag.setImageResource(R.drawable.wifi_1);
                    break;
                case 2:
                    holder.rssiImag.setImageResource(R.drawable.wifi_2);
                    break;
                case 3:
                    holder.rssiImag.setImageResource(R.drawable.wifi_3);
                    break;
                case 4:
                    holder.rssiImag.setImageResource(R.drawable.wifi_4);
                    break;
                default:
                    holder.rssiImag.setImageResource(R.drawable.wifi_4);
                    break;
            }
            return view;
        }

        class ViewHolder {
            TextView wifiNameText;
            ImageView rssiImag;
        }
    }

    /**
     * Reads the system location mode; if the setting cannot be found, this returns false, so the
     * caller only shows the toast.
     */
    public boolean isLocationEnabled() {
        int locationMode;
        boolean isEnabled = false;
        try {
            locationMode = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return isEnabled;
        }
        isEnabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;
        return isEnabled;
    }

}
