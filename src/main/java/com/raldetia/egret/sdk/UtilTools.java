/*
 * Shared helpers for the SDK code. A private key-value store lives in the "sdk_data" preferences,
 * reached through SDKManager's application, so SDKManager.init must have run first. Manifest and
 * package lookups fall back to "" or 0. A random device id is made once, only after the privacy
 * flag allows it, and is kept in that store. A GET runs on its own thread and reports through a
 * two-way callback posted to the activity's UI thread. The two static flags are plain shared
 * state, read by the other methods.
 */
package com.raldetia.egret.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.raldetia.egret.sdk.bjd.SDKManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

public class UtilTools {
    /** set by the privacy agreement */
    public static boolean isNoReqPermission = true;
    /** set by the privacy agreement: till then no device id is made */
    public static boolean isUseMacUUID = false;

    public interface HttpResponseCallback {
        void success(byte[] data);

        void failed(int code);
    }

    /**
     * Before SDKManager.init the manager holds no activity, so this call fails there.
     */
    private static SharedPreferences getPreferences() {
        return SDKManager.getInstance().getMainApplication().getSharedPreferences("sdk_data", Context.MODE_PRIVATE);
    }

    public static String loadKeyValueData(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void saveKeyValueData(String key, String value) {
        // apply() writes to disk in the background, but the in-memory value is seen by the next
        // load at once.
        getPreferences().edit().putString(key, value).apply();
    }

    public static String getChannelName(Context context) {
        try {
            // metaData is null when the manifest has no meta-data, and getString gives null when
            // CHANNEL is absent, so callers can get null as well as "".
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getIMEI(Context context) {
        if (!isUseMacUUID) {
            return "";
        }
        // The first call after consent makes a random UUID and stores it under DEVICE_UUID. Later
        // calls read that id back, so it lasts until the app's data is cleared.
        String id = loadKeyValueData("DEVICE_UUID", "");
        if (id.equals("")) {
            id = UUID.randomUUID().toString();
            saveKeyValueData("DEVICE_UUID", id);
        }
        return id;
    }

    public static int getVersionBuild(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Joins entries as key=value with '&' between them, in the map's iteration order. Only values
     * are URL-encoded, so keys must already be URL-safe: {a: "x y"} gives "a=x+y". An empty map
     * gives "", and a null value throws in encode.
     */
    public static String mapToUrlGetPar(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    /** A GET off the UI thread; its answer comes back on the UI thread (-1: no answer). */
    public static void sendHttpRequestBack(Activity activity, String url, HttpResponseCallback callback) {
        // A new thread for each call; nothing limits how many run at once.
        new Thread(() -> {
            // Stays -1 when opening or connecting throws before a status is read. Any status other
            // than 200 reaches failed() with that status, and its body is not read.
            int status = -1;
            byte[] body = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                status = conn.getResponseCode();
                if (status == 200) {
                    try (InputStream in = conn.getInputStream()) {
                        body = in.readAllBytes();
                    }
                }
                conn.disconnect();
            } catch (IOException e) {
                status = -1;
            }
            // Copied into final locals so the UI-thread lambda can capture them.
            final int code = status;
            final byte[] data = body;
            // Callers may touch views in the callback, since it runs on the main thread.
            activity.runOnUiThread(() -> {
                if (code == 200) {
                    callback.success(data);
                } else {
                    callback.failed(code);
                }
            });
        }).start();
    }
}
