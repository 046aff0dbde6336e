/*
 * Shows an ad of the requested type. The AdHfCC type is shown at once into the given container.
 * The AdCpCC and AdSpCC types start loading immediately, and a background thread shows them on the
 * UI thread after the given delay. A single lazily created instance holds the latest delay thread.
 * init must run first so the ad SDK starts with the id from DWUtil. Nothing happens at all when
 * DWUtil.isShowAd() returns false.
 */
package com.ad;

import android.app.Activity;
import android.widget.FrameLayout;

import com.JW99593311.JWQJGamePlaza03.comm.DWUtil;
import com.qq.e.comm.managers.GDTAdSdk;

public class AdApiCC {

    public static AdApiCC instance;

    public static void setAdToDspCallBack(AdToDspCallBack adToDspCallBack) {
        AdApiCC.adToDspCallBack = adToDspCallBack;
    }
    public static AdToDspCallBack adToDspCallBack;


    private final String TAG ="AdGlobalCC----";
    /**
     * Lazy singleton without synchronisation, so it is meant to be reached from one thread only,
     * such as the UI thread.
     */
    public static AdApiCC ins() {
        if (AdApiCC.instance == null)
            AdApiCC.instance = new AdApiCC();

        return AdApiCC.instance;
    }

    public void init(Activity activity){
        GDTAdSdk.init(activity, DWUtil.gdtId);
    }

    public Thread thread;
    public static final int adTypeCp = 1;//插屏
    public static final int adTypeSp = 2;//视频
    public static final int adTypeHf = 3;//互推

    /**
     * time is a delay in milliseconds handed to Thread.sleep; it gives the load started here time
     * to finish, because AdCpCC and AdSpCC silently skip show until their load has completed.
     */
    public void playAd(final Activity activity,final int time,final int adType,final FrameLayout adContainer){
        if(!DWUtil.isShowAd()) return;

        thread = null;
        if(adType==adTypeCp){
            AdCpCC.ins().load(activity);
        }
        else if(adType==adTypeSp){
            AdSpCC.ins().load(activity);

        }
        else if(adType==adTypeHf){
            // This type needs no load step or delay, so it returns before any thread is created;
            // adContainer is used only on this path.
            AdHfCC.ins().show(activity,adContainer);
            return;
        }

        thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // An interrupt ends the thread without showing anything.
                    Thread.sleep(time);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // Showing is posted back to the activity so the ad call runs on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if(adType==adTypeCp){
                            AdCpCC.ins().show(activity);
                        }
                        else if(adType==adTypeSp){
                            AdSpCC.ins().show(activity);
                        }
                    }
                });
            }
        });
        thread.start();

    }

}
