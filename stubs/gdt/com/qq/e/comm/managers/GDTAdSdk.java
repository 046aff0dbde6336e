// Stand-in for Tencent's GDT ad SDK (an ad service, not rebuilt): keeps the app id that the ad loaders check.
package com.qq.e.comm.managers;

import android.content.Context;

import com.qq.e.comm.util.AdError;

public class GDTAdSdk {
    private static String appId;

    /**
     * Only stores the id; the real SDK also starts itself here.
     */
    public static void init(Context context, String appId) {
        GDTAdSdk.appId = appId;
    }

    // null when an ad with this placement id can load, else why not
    public static AdError loadError(String posId) {
        if (appId == null || appId.isEmpty()) return new AdError(2001, "GDTAdSdk not initialised with an app id");
        if (posId == null || posId.isEmpty()) return new AdError(4001, "empty placement id");
        return null;
    }
}
