/*
 * Small shared helpers: debug logging under one tag, rounding to two decimals, and hiding the
 * system bars.
 */
package com.example.egret_sdk.util;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class EGComUtil {
    private static final String TAG = "EGComUtil----";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static double formatDouble(double d) {
        // Rounds to two decimals; for example 1.006 becomes 100.6, rounds to 101, and ends as
        // 1.01.
        return Math.round(d * 100) / 100.0;
    }

    public static void NavigationBarStatusBar(Activity activity, boolean isFull) {
        if (isFull) {
            // Sticky immersive mode: the bars stay hidden and show only briefly after a swipe,
            // while the layout flags size the content as if the bars were absent.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
