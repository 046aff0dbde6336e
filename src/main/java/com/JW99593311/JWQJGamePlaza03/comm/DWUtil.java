/*
 * Holds the platform's settings in static fields for the whole process and offers small helpers.
 * The helpers are a toast posted to the UI thread and a blocking HTTP GET that returns the body as
 * UTF-8 text. DWApi writes the fields during init and login, and other code reads them, for
 * example through isShowAd.
 */
package com.JW99593311.JWQJGamePlaza03.comm;

import android.app.Activity;
import android.widget.Toast;

import com.JW99593311.JWQJGamePlaza03.activity.DWLoginCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DWUtil {
    public static String appId;
    public static String appKey;
    /**
     * Set by DWApi.init from the caller's arguments and used to build every platform URL.
     */
    public static String serverIp;

    // platform settings, filled by DWApi.init
    public static String resIp;
    public static String umKey;
    public static String gServerIp;
    public static String gserverPort;
    public static String setting;
    public static String gdtId;
    public static String gdtCpId;
    public static String gdtSpId;
    public static boolean showAd;

    /**
     * Starts as an empty Data, so its ids read null until a login succeeds.
     */
    public static DWLoginCallback.Data loginData = new DWLoginCallback.Data();

    public static boolean isShowAd() {
        return showAd;
    }

    public static void showToast(final Activity activity, final String msg, final int duration) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, duration).show();
            }
        });
    }

    /**
     * Blocks, so callers run it off the UI thread. Any status other than 200 becomes an
     * IOException that carries the status and the URL.
     */
    public static String httpGet(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1) {
                baos.write(buffer, 0, read);
            }
            return baos.toString("UTF-8");
        } finally {
            // Runs on every path, including the thrown non-200 case.
            conn.disconnect();
        }
    }
}
