/*
 * Loads and shows one interstitial ad through a shared instance that is also the SDK listener for
 * it. load builds a fresh ad object and clears isLoad, the onADReceive callback sets isLoad, and
 * show displays the ad only after that has happened. Calling show earlier, or after onNoAD, simply
 * returns without effect. The other callbacks only write log lines.
 */
package com.ad;

import android.app.Activity;
import android.util.Log;
import android.widget.CompoundButton;

import com.JW99593311.JWQJGamePlaza03.comm.DWUtil;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.Locale;

public class AdCpCC implements UnifiedInterstitialADListener, CompoundButton.OnCheckedChangeListener {

    public static AdCpCC instance;
    private Activity activity;
    private UnifiedInterstitialAD iad;
    private final String TAG = "AdCpCC----";
    /**
     * True from onADReceive until the next load call; it is public, so callers can check readiness
     * before asking for show.
     */
    public boolean isLoad;
    public static AdCpCC ins() {
        if (AdCpCC.instance == null)
            AdCpCC.instance = new AdCpCC();

        return AdCpCC.instance;
    }

    public AdCpCC() {

        isLoad = false;
    }

    /**
     * Each call replaces the previous ad object and stores the activity it is bound to.
     */
    public void load(Activity activity) {
        this.activity = activity;
        iad = new UnifiedInterstitialAD(this.activity, DWUtil.gdtCpId, this);

        // Cleared before loadAD so that a previous ad cannot be shown while the new request is
        // still pending.
        isLoad = false;
        iad.loadAD();
    }

    /**
     * The activity argument is not used; the ad object stays bound to the activity given to load.
     */
    public void show(Activity activity) {

        if (!isLoad) return;
        iad.show();
    }

    @Override
    public void onADReceive() {
        Log.d(TAG, " ------ 加载广告成功 onADReceive");
        // This is the only place isLoad becomes true, so it is what allows show to display the ad.
        isLoad = true;
    }


    @Override
    public void onVideoCached() {
        Log.d(TAG, " ------ onVideoCached");
    }

    @Override
    public void onNoAD(AdError error) {
        // Builds a readable line from the SDK error code and message; Locale.getDefault() decides
        // how the %d number is formatted.
        String noAd = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s", error.getErrorCode(), error.getErrorMsg());
        Log.d(TAG, "-----onNoAD-----" + noAd);
    }

    // 广告成功展示时调用
    @Override
    public void onADExposure() {
        Log.d(TAG, " ------ onADExposure");
    }

    // 广告被点击时调用，不代表用户的有效点击
    @Override
    public void onADClicked() {
        Log.d(TAG, " ------ onADClicked");
    }

    // 广告被关闭时调用
    @Override
    public void onADClosed() {
        Log.d(TAG, " ------ onADClosed");
    }

    // 当广告点击以后即将离开应用时调用
    @Override
    public void onADLeftApplication() {
        Log.d(TAG, " ------ onADLeftApplication");
    }

    // 广告曝光后调用，打开了一个广告浮层页面
    @Override
    public void onADOpened() {
        Log.d(TAG, " ------ onADOpened");
    }

    @Override
    public void onRenderSuccess() {
        // 渲染成功
    }

    @Override
    public void onRenderFail() {
        // 渲染失败
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d(TAG, " ------ onCheckedChanged");
    }

}
