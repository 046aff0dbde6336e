/*
 * Loads and plays a rewarded video ad through one shared instance that also listens to its own SDK
 * callbacks. load builds a new ad object and clears isLoad, onADLoad sets it, and show plays the
 * video only after that. Once a video is shown, onADShow immediately requests the next one on the
 * same object, so no further load call is needed for later plays. The remaining callbacks only
 * write log lines.
 */
package com.ad;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.JW99593311.JWQJGamePlaza03.comm.DWUtil;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class AdSpCC implements RewardVideoADListener, AdapterView.OnItemSelectedListener {

    public static AdSpCC instance;
    private Activity activity;
    private RewardVideoAD rewardVideoAD;
    /**
     * Set only by onADLoad and cleared only by load; unlike the flag in AdCpCC, it is private.
     */
    private boolean isLoad;
    private final String TAG = "adSpCC----";
    public static AdSpCC ins() {
        if (AdSpCC.instance == null)
            AdSpCC.instance = new AdSpCC();

        return AdSpCC.instance;
    }

    public void load(Activity activity) {
        this.activity = activity;
        rewardVideoAD = new RewardVideoAD(this.activity, DWUtil.gdtSpId, this);

        // Cleared before loadAD so show waits for the new video instead of using the previous
        // object.
        isLoad = false;
        rewardVideoAD.loadAD();
    }

    public void show(Activity activity) {

        if (!isLoad) return;
        // The activity parameter is ignored; the video is shown on the activity stored by the last
        // load call.
        rewardVideoAD.showAD(this.activity);
    }

    @Override
    public void onADLoad() {
        isLoad= true;
        String message = "load ad success ! ";
        // getExpireTimestamp is compared against SystemClock.elapsedRealtime, so their difference
        // is the time left before expiry; adding it to wall-clock time gives a printable date. For
        // example, an expiry 1,800,000 ms past the current elapsed time yields a date 30 minutes
        // from now.
        Date expireDate = new Date(System.currentTimeMillis() + (rewardVideoAD.getExpireTimestamp() - SystemClock.elapsedRealtime()));
        message += "expireTime = " + expireDate;
        Log.d(TAG,message+"-----eCPM = " + rewardVideoAD.getECPM() + " , eCPMLevel = " + rewardVideoAD.getECPMLevel());

    }

    @Override
    public void onVideoComplete() {
        Log.d(TAG,"onVideoComplete");

    }

    @Override
    public void onADShow() {

        Log.d(TAG,"onADShow");

        // Starts loading the next video right after this one is shown; isLoad is not cleared here,
        // so it stays true from the earlier load.
        rewardVideoAD.loadAD();
    }



    @Override
    public void onError(AdError adError) {

        // Formats the SDK error code and message the same way AdCpCC does for onNoAD; isLoad keeps
        // whatever value it had.
        String noAd = String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s", adError.getErrorCode(), adError.getErrorMsg());
        Log.i(TAG, "onError, adError=" + noAd);


        Log.d(TAG,"-----onError-----"+noAd);

    }

    @Override
    public void onReward(Map<String, Object> map) {
        Log.d(TAG,"onRewardxxxx");

    }



    @Override
    public void onADExpose() {
        Log.d(TAG,"onADExpose");

    }



    @Override
    public void onADClick() {
        Log.d(TAG,"onADClick-----");

    }



    @Override
    public void onADClose() {
        Log.d(TAG,"onADClose");

    }

    @Override
    public void onVideoCached() {
        Log.d(TAG,"onVideoCached");

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG,"onItemSelected");

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Log.d(TAG,"onNothingSelected");

    }



}
