/*
 * Connects the app to the platform server with plain HTTP GET requests. init first stores the
 * app's ids and the server address in DWUtil's static fields. It then waits for the storage
 * permission, fetches settings on a worker thread and, on success, runs the registered
 * DwToEgCallback on the UI thread. login and setUserInfo build their URLs from those stored
 * fields, so init must be called before them. setUserInfo also reads the user id that a successful
 * login leaves in DWUtil.loginData.
 */
package com.JW99593311.JWQJGamePlaza03.activity;

import android.Manifest;
import android.app.Activity;
import android.util.Log;

import com.JW99593311.JWQJGamePlaza03.comm.DWPermissionsUtil;
import com.JW99593311.JWQJGamePlaza03.comm.DWUtil;

import org.json.JSONObject;

public class DWApi {
    private static final String TAG = "DWApi----";
    /**
     * Set by setDwToEgCallback. init runs it after a successful settings fetch, so it must be set
     * before that fetch finishes.
     */
    private static DwToEgCallback dwToEgCallback;

    public static void setDwToEgCallback(DwToEgCallback callback) {
        dwToEgCallback = callback;
    }

    public static void init(final Activity activity, String appId, String appKey, String serverIp, String isDebugResIp) {
        // These are stored before any request, so login and setUserInfo can build their URLs from
        // them even if the fetch below fails.
        DWUtil.appId = appId;
        DWUtil.appKey = appKey;
        DWUtil.serverIp = serverIp;
        final String url = "http://" + serverIp + "/dw/init?appId=" + appId + "&appKey=" + appKey + "&isDebugResIp=" + isDebugResIp;
        // The fetch runs only once WRITE_EXTERNAL_STORAGE is already held or is later granted; the
        // LauncherTest denial case expects resIp to stay null.
        DWPermissionsUtil.ins().requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(DWUtil.httpGet(url));
                            // getString throws when resIp is absent, which sends the whole init to
                            // the catch. The other keys use opt* calls, so a missing key becomes
                            // an empty string or false instead.
                            DWUtil.resIp = json.getString("resIp");
                            DWUtil.umKey = json.optString("umKey");
                            DWUtil.gServerIp = json.optString("gServerIp");
                            DWUtil.gserverPort = json.optString("gserverPort");
                            DWUtil.setting = json.optString("setting");
                            DWUtil.gdtId = json.optString("gdtId");
                            DWUtil.gdtCpId = json.optString("gdtCpId");
                            DWUtil.gdtSpId = json.optString("gdtSpId");
                            DWUtil.showAd = json.optBoolean("showAd");
                        } catch (Exception e) {
                            Log.e(TAG, "init failed " + url, e);
                            // On any failure the callback is never run, and the log is the only
                            // record.
                            return;
                        }
                        // The callback runs on the UI thread, and only after every DWUtil field
                        // above has been set.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dwToEgCallback.run();
                            }
                        });
                    }
                }).start();
            }
        });
    }

    public static void login(final Activity activity, final DWLoginCallback callback) {
        final String url = "http://" + DWUtil.serverIp + "/dw/login?appId=" + DWUtil.appId + "&appKey=" + DWUtil.appKey;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // code, msg and data each get one value on every path, so they can be copied into
                // the final locals that the UI-thread Runnable needs.
                int code;
                String msg;
                DWLoginCallback.Data data = new DWLoginCallback.Data();
                try {
                    JSONObject json = new JSONObject(DWUtil.httpGet(url));
                    code = json.getInt("code");
                    msg = json.optString("msg");
                    data.user_id = json.getString("user_id");
                    data.session_id = json.getString("session_id");
                    // loginData is replaced only after both ids have parsed, so a failure leaves
                    // the previous login in place.
                    DWUtil.loginData = data;
                } catch (Exception e) {
                    // Any failure, whether network or JSON, is reported as code -1 with the
                    // exception text.
                    code = -1;
                    msg = e.toString();
                    // A fresh Data replaces the one that may already hold user_id from a partial
                    // parse. The callback therefore never gets null, but its ids are null.
                    data = new DWLoginCallback.Data();
                }
                final int c = code;
                final String m = msg;
                final DWLoginCallback.Data d = data;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.run(c, m, d);
                    }
                });
            }
        }).start();
    }

    public static void setUserInfo(String p1, String p2, String p3, String p4) {
        // Built on the caller's thread from the current DWUtil fields; the user id comes from the
        // last successful login.
        final String url = "http://" + DWUtil.serverIp + "/dw/setUserInfo?appId=" + DWUtil.appId + "&uid=" + DWUtil.loginData.user_id
                + "&p1=" + p1 + "&p2=" + p2 + "&p3=" + p3 + "&p4=" + p4;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The response is only logged, and callers get no result or error back.
                    Log.d(TAG, "setUserInfo " + DWUtil.httpGet(url));
                } catch (Exception e) {
                    Log.e(TAG, "setUserInfo failed " + url, e);
                }
            }
        }).start();
    }
}
