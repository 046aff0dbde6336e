/*
 * Routes each server answer to the launcher by the script named at the end of the URL's path. A
 * version list goes to preloadWithVersion, a download size to m_update_total_size, and a login
 * answer to loginVerifyBack. EGLaunchActivity.instance must be set by the time the answer arrives.
 */
package com.example.egret_sdk.util;

import com.JW99593311.JWQJGamePlaza03.comm.DWUtil;
import com.example.egret_sdk.EGLaunchActivity;

public class EGNetUtil {

    // GETs url on a background thread and hands the answer to the launcher on the UI thread, by the script the url names
    public static void httpGet(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String response;
                try {
                    response = DWUtil.httpGet(url);
                } catch (Exception e) {
                    EGComUtil.log("httpGet failed " + url + " " + e);
                    // A failed request is only logged, and the launcher gets no call.
                    return;
                }
                // Everything before '?' is the script path. The url must contain '?', because
                // indexOf otherwise returns -1 and substring throws.
                final String script = url.substring(0, url.indexOf('?'));
                EGLaunchActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (script.endsWith("/GetVersion.php")) {
                            EGLaunchActivity.instance.preloadWithVersion(response);
                        } else if (script.endsWith("/GetDownSize.php")) {
                            EGLaunchActivity.m_update_total_size = Float.parseFloat(response.trim());
                        } else if (script.endsWith("/LoginVerify.php")) {
                            EGLaunchActivity.instance.loginVerifyBack(response);
                        }
                    }
                });
            }
        }).start();
    }
}
