// Stand-in for Tencent's GDT ad SDK (an ad service, not rebuilt): an interstitial that loads unless ids are missing, and shows at once.
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final String posId;
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Here callbacks fire before loadAD returns, with no network fetch, unlike the real SDK.
     */
    public void loadAD() {
        AdError error = GDTAdSdk.loadError(posId);
        if (error != null) {
            listener.onNoAD(error);
            return;
        }
        listener.onADReceive();
        listener.onRenderSuccess();
    }

    public void show() {
        listener.onADOpened();
        listener.onADExposure();
    }
}
