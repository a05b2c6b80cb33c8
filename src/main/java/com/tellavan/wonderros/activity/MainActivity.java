/*
 * Home screen that shows one image per robot model. Tapping an image sets the static deviceName
 * and opens SearchDeviceActivity. onCreate also starts a version check on a worker thread: it GETs
 * an update URL, stores the body in resultStr and posts READ_VERSION_OVER. The handler then parses
 * the JSON on the main thread and may offer a download. onCreate also sets the static languageType
 * from the first locale, and each change of window focus stores the screen size in static fields
 * for other classes.
 */
package com.tellavan.wonderros.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellavan.wonderros.R;
import com.tellavan.wonderros.connect.JWebSocketClient;
import com.tellavan.wonderros.dialog.AboutUsDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class MainActivity extends TitleActivity {
    //屏幕宽高
    public static int screenWidth;
    public static int screenHigh;
    //app版本信息，主要用来检查是否有新的版本。
    private String resultStr;
    private Handler mHandler;
    private String version;
    private String downloadUrl;
    /**
     * 0 for Simplified Chinese, 1 for Traditional Chinese, 2 for any other language.
     */
    public static int languageType;
    public static final int READ_VERSION_OVER = 0x01;

    private LinearLayout linearLayout;
    private LayoutInflater layoutInflater;
    //记录机型对应的图片
    private int[] movicetypes = new int[]{R.drawable.ai_nex,
            R.drawable.roslander_picture,
            R.drawable.rospug_picture,
            R.drawable.spider_picture,
            R.drawable.nexarm};
    //应用的机器名
    public static String deviceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setLeftBtn(false);
        showLeftBtn(true);
        // Created on the main thread so the version reply can show a dialog.
        mHandler = new Handler(new MsgCallBack());
        linearLayout = (LinearLayout) findViewById(R.id.id_hsll);
        layoutInflater = LayoutInflater.from(this);
        showProducts();
        checkVersion();
        LocaleList locales;
        String language;
        // From Android N onward, the first entry of the locale list decides the language.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locales = getResources().getConfiguration().getLocales();
            language = locales.get(0).toLanguageTag();
        } else {
            language = getResources().getConfiguration().locale.toLanguageTag();
        }

        // For example, "zh-CN" gives 0; "zh-Hant-MO" gives 1 through the contains check; "zh-SG"
        // and "en-US" both give 2.
        if (language.equals("zh-Hans-CN") || language.equals("zh-CN")) {
            languageType = 0;
        } else if (language.equals("zh-HK") || language.equals("zh-Hant-HK") || language.equals("zh-TW") || language.equals("zh-Hant-TW") || language.contains("zh-Hant")) {
            languageType = 1;
        } else {
            languageType = 2;
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        //宽高
        screenWidth = dm.widthPixels;
        screenHigh = dm.heightPixels;
    }

    class MsgCallBack implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case READ_VERSION_OVER:
                    // The answer is {"version":..., "downloadUrl":...}; another version than the
                    // installed one is offered for download.
                    try {
                        JSONObject json = new JSONObject(resultStr);
                        version = json.getString("version");
                        downloadUrl = json.getString("downloadUrl");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed or incomplete reply ends here without a dialog.
                        break;
                    }
                    // Any difference counts, not only a newer version: a server answer of "1.1.5"
                    // against an installed "1.1.6" also prompts.
                    if (!version.equals(getVersionName())) {
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle(R.string.update_title)
                                .setMessage(getString(R.string.update_message, version))
                                .setPositiveButton(R.string.update_download, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the download link with whatever app handles
                                        // ACTION_VIEW for that URI.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                                    }
                                })
                                .setNegativeButton(R.string.update_later, null)
                                .show();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

    }

    public void showProducts() {
        for (int i = 0; i < movicetypes.length; i++) {
            // Inflated without attaching, so that the row is added only once, by addView below.
            View view = layoutInflater.inflate(R.layout.item_in_movicetype, linearLayout, false
            );
            ImageView horizon_img = (ImageView) view.findViewById(R.id.horizon_img);
            horizon_img.setImageResource(movicetypes[i]);
            linearLayout.addView(view);
            // The image's index in movicetypes, read back by the click listener below.
            horizon_img.setTag(i);

            horizon_img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // The tag was stored as an Integer, so this cast unboxes it.
                    int tag = (int) view.getTag();
                    switch (tag) {
                        case 0:
                            intent.setClass(MainActivity.this.getBaseContext(), SearchDeviceActivity.class);
                            deviceName = "AINEX";
                            startActivity(intent);
                            break;
                        case 1:
                            intent.setClass(MainActivity.this.getBaseContext(), SearchDeviceActivity.class);
                            deviceName = "ROSLANDER";
                            startActivity(intent);
                            break;
                        case 2:
                            intent.setClass(MainActivity.this.getBaseContext(), SearchDeviceActivity.class);
                            deviceName = "ROSPUG";
                            startActivity(intent);
                            break;
                        case 3:
                            intent.setClass(MainActivity.this.getBaseContext(), SearchDeviceActivity.class);
                            deviceName = "ROSPIDER";
                            startActivity(intent);
                            break;
                        case 4:
                            intent.setClass(MainActivity.this.getBaseContext(), SearchDeviceActivity.class);
                            deviceName = "NEXARM";
                            startActivity(intent);
                            break;
                    }
                }

            });

        }
    }

    //发送websocket指令
    public void sendCmd(JWebSocketClient mClient, String cmd) {
        // A command is sent only when the client exists and is open; otherwise it is dropped
        // silently.
        if (mClient != null && mClient.isOpen()) {
            mClient.send(cmd);
        }
    }

    //////////////////////app更新///////////////////////
    public void checkVersion() {
        // Android does not allow network access on the main thread, so the request runs on a plain
        // thread.
        new Thread() {
            public void run() {
                networdRequest();
            }
        }.start();
    }

    //联网req
    private void networdRequest() {
        String result = null;
        URL url;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            // The update URL comes from the "update_url" setting, with a built-in default.
            url = new URL(getSharedPreferences("settings", MODE_PRIVATE)
                    .getString("update_url", "https://www.vendor.example/downloads-getNewVersion?soft_name=WonderRos"));
            conn = (HttpURLConnection) url.openConnection();
            // Connecting and reading are each given 3 seconds; a timeout ends up in the catch
            // below, which only logs it.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.connect();
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                result = getStringByStream(is);
                // A null body means reading failed, so no message is posted.
                if (result == null) {
                    Log.d("vendor4", "失败了");
                } else {
                    resultStr = result;
                    Message msg = new Message();
                    msg.what = READ_VERSION_OVER;
                    mHandler.sendMessage(msg);
                    Log.d("vendor4", "result:" + result);
                }

            } else {
                // A status other than 200 is thrown here only to reach the shared catch, which
                // logs it.
                throw new IOException("HTTP error code" + responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the connection and its stream, read or not.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }


    private String getStringByStream(InputStream is) {
        Reader reader = null;
        try {
            reader = new InputStreamReader(is, "UTF-8");
            // Reads in chunks of 512 characters until the end of the stream.
            char[] rawBuffer = new char[512];
            StringBuffer buffer = new StringBuffer();
            int readLength = 0;
            while ((readLength = reader.read(rawBuffer)) != -1) {
                buffer.append(rawBuffer, 0, readLength);
            }
            return buffer.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after an exception.
        return null;
    }

    //获取当前app版本名
    private String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名
        PackageInfo packInfo;
        // Returned if the package info cannot be found.
        String version = "1.0.0";
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //版本名
        return version;
    }

    //弹窗
    @Override
    protected void onBackward(View backwardView) {
        // The title bar's left button shows the About dialog with the installed version name.
        String version_name = getVersionName();
        AboutUsDialog.createDialog(getFragmentManager(), version_name);
    }

}
