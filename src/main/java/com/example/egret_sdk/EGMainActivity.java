/*
 * Shows the game as a full-screen WebView that loads the downloaded index.html from the launcher's
 * preload folder. A JavaScript bridge named AdApiCC lets the page ask for ads. Those requests move
 * to the UI thread and are placed into the same FrameLayout as the WebView. The screen registers
 * with DWActivityCon, so the back key's confirm dialog closes it together with the launcher.
 */
package com.example.egret_sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.JW99593311.JWQJGamePlaza03.comm.DWActivityCon;
import com.ad.AdApiCC;
import com.example.egret_sdk.util.EGComUtil;

public class EGMainActivity extends Activity {
    /**
     * Read once in onCreate; when true, showFps=1 is appended to the page URL.
     */
    public static boolean isShowFps = false;
    private FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DWActivityCon.getInstance().addActivity(this);
        AdApiCC.ins().init(this);

        frameLayout = new FrameLayout(this);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // Page scripts reach this object under the name AdApiCC.
        webView.addJavascriptInterface(new AdJsInterface(), "AdApiCC");
        frameLayout.addView(webView);
        setContentView(frameLayout);

        webView.loadUrl("file://" + EGLaunchActivity.PRELOAD_PATH + "index.html" + (isShowFps ? "?showFps=1" : ""));
    }

    // the page calls AdApiCC.playAd(time, adType)
    public class AdJsInterface {
        @JavascriptInterface
        public void playAd(final int time, final int adType) {
            // JavaScript calls arrive on a WebView background thread, so the view work is posted
            // to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdApiCC.ins().playAd(EGMainActivity.this, time, adType, frameLayout);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DWActivityCon.getInstance().onKeyDown(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        EGComUtil.NavigationBarStatusBar(this, true);
    }
}
