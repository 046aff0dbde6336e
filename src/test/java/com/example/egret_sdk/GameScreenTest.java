/*
 * Checks the game screen under Robolectric: the page URL, full-screen mode, the back-key exit
 * dialog, and the three ad kinds requested through the page's JavaScript bridge. Each test builds
 * fresh activities. @Before resets the static settings those activities read, because they are
 * static and a test here turns showAd off. Ad outcomes are judged by log lines written under the
 * ad classes' tags.
 */
package com.example.egret_sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.JW99593311.JWQJGamePlaza03.comm.DWUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    @Before
    public void platformSettings() {
        EGMainActivity.isShowFps = false;
        // showAd true lets playAd go ahead, and the three ids are filled so that ad code reading
        // them finds values.
        DWUtil.showAd = true;
        DWUtil.gdtId = "gdt20001";
        DWUtil.gdtCpId = "cp1";
        DWUtil.gdtSpId = "sp1";
        // Cleared so the log checks see only this test's lines.
        ShadowLog.clear();
    }

    @Test
    public void gameScreenLoadsTheDownloadedIndexWithFpsWhenAsked() {
        // Building the launcher sets PRELOAD_PATH, which the expected URL below reads.
        EGLaunchActivity launcher = LauncherTest.launcher();
        String index = "file://" + EGLaunchActivity.PRELOAD_PATH + "index.html";
        WebView webView = webView(main());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(index, shadowOf(webView).getLastLoadedUrl());

        // The FPS button is expected to set isShowFps, so a game screen built afterwards adds
        // ?showFps=1.
        launcher.findViewById(R.id.btn_fps).performClick();
        assertEquals(index + "?showFps=1", shadowOf(webView(main())).getLastLoadedUrl());
    }

    @Test
    public void bothScreensGoFullScreenOnFocus() {
        // Masked so that only the three hiding flags are compared.
        int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        EGLaunchActivity launcher = LauncherTest.launcher();
        EGMainActivity main = main();
        launcher.onWindowFocusChanged(true);
        main.onWindowFocusChanged(true);
        assertEquals(immersive, launcher.getWindow().getDecorView().getSystemUiVisibility() & immersive);
        assertEquals(immersive, main.getWindow().getDecorView().getSystemUiVisibility() & immersive);
    }

    @Test
    public void backKeyAsksThenLeavesEveryScreenOnlyWhenConfirmed() {
        EGLaunchActivity launcher = LauncherTest.launcher();
        EGMainActivity main = main();
        // true means the key was consumed instead of passed on to the default back handling.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs any work queued on the main looper before the finishing state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());

        // Both screens are expected to be registered with DWActivityCon, so OK on the launcher's
        // dialog must finish the game screen too.
        launcher.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void interstitialLoadsThenShowsAfterItsTime() throws Exception {
        // Type 1 with time 300 is expected to load at once and show only after the delay, so
        // exposure is absent at the first check.
        adInterface(main()).playAd(300, 1);
        assertTrue(logged("AdCpCC----", "onADReceive"));
        assertFalse(logged("AdCpCC----", "onADExposure"));
        // idleUntil keeps running the main looper, which lets the delayed post fire.
        LauncherTest.idleUntil(() -> logged("AdCpCC----", "onADExposure"));
    }

    @Test
    public void rewardVideoLoadsThenShowsAndRewards() throws Exception {
        // Type 2 is expected to load, show, reward and close; the test waits for the close line
        // and then checks the reward line.
        adInterface(main()).playAd(0, 2);
        LauncherTest.idleUntil(() -> logged("adSpCC----", "onADClose"));
        assertTrue(logged("adSpCC----", "onRewardxxxx"));
    }

    @Test
    public void crossPromotionShowsAtOnceOverTheGame() {
        EGMainActivity main = main();
        // Type 3 goes straight into the frame: child 0 is the WebView and child 1 is the added
        // icon.
        adInterface(main).playAd(0, 3);
        View ad = frame(main).getChildAt(1);
        assertTrue(ad instanceof ImageView);
        assertEquals(View.VISIBLE, ad.getVisibility());
    }

    @Test
    public void nothingPlaysWhenThePlatformTurnsAdsOff() {
        DWUtil.showAd = false;
        EGMainActivity main = main();
        // All three types are tried; with showAd false, none may add a view or write a log line.
        for (int adType = 1; adType <= 3; adType++) {
            adInterface(main).playAd(0, adType);
        }
        // Only the WebView remains.
        assertEquals(1, frame(main).getChildCount());
        assertTrue(ShadowLog.getLogsForTag("AdCpCC----").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("adSpCC----").isEmpty());
    }

    private static EGMainActivity main() {
        return Robolectric.buildActivity(EGMainActivity.class).setup().get();
    }

    private static boolean logged(String tag, String text) {
        // True if any line under the tag contains the text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    private static ViewGroup frame(EGMainActivity main) {
        return (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static WebView webView(EGMainActivity main) {
        return (WebView) frame(main).getChildAt(0);
    }

    private static EGMainActivity.AdJsInterface adInterface(EGMainActivity main) {
        // Takes the very object the page would call, so calls go through the same move to the UI
        // thread.
        return (EGMainActivity.AdJsInterface) shadowOf(webView(main)).getJavascriptInterface("AdApiCC");
    }
}
