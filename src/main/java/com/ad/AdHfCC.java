/*
 * Adds a fixed image to a given container as a cross-promotion icon. ins returns one shared
 * instance, created on first use.
 */
package com.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.example.egret_sdk.R;

public class AdHfCC {

    public static AdHfCC instance;

    public static AdHfCC ins() {
        if (AdHfCC.instance == null)
            AdHfCC.instance = new AdHfCC();

        return AdHfCC.instance;
    }

    // 互推: a cross-promotion icon over the game
    public void show(Activity activity, FrameLayout adContainer) {
        ImageView view = new ImageView(activity);
        view.setImageResource(R.drawable.eg_ad_hf);
        // Pinned to the top end corner at its natural size, and drawn above views added earlier,
        // such as the game's WebView.
        adContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
    }
}
