// Stand-in for Tencent's GDT ad SDK (an ad service, not rebuilt): a reward video that loads unless ids are missing,
// and when shown plays through at once. It has no bidding, so no price.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;

public class RewardVideoAD {
    private final String posId;
    private final RewardVideoADListener listener;
    private long expireTimestamp;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Callbacks fire before loadAD returns, with no network fetch, unlike the real SDK.
     */
    public void loadAD() {
        AdError error = GDTAdSdk.loadError(posId);
        if (error != null) {
            listener.onError(error);
            return;
        }
        expireTimestamp = SystemClock.elapsedRealtime() + 30 * 60 * 1000;
        listener.onADLoad();
        listener.onVideoCached();
    }

    /**
     * No video plays; every callback fires at once.
     */
    public void showAD(Activity activity) {
        listener.onADShow();
        listener.onADExpose();
        listener.onReward(new HashMap<String, Object>());
        listener.onVideoComplete();
        listener.onADClose();
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public int getECPM() {
        return -1;
    }

    public String getECPMLevel() {
        return null;
    }
}
