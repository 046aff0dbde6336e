/*
 * Runs the whole launch under Robolectric against a StubServer that serves stubs/game, printing
 * what each stage shows rather than asserting. It grants storage and lets the launcher check for
 * updates and download. It then builds the game screen from the Intent the launcher started and
 * prints the URL the WebView loads.
 */
package com.example.egret_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.File;
import java.util.Arrays;

import stubserver.StubServer;

// Starts the app as a phone would, under Robolectric, against the stand-in server: mvn test -Dtest=EGStart
@RunWith(RobolectricTestRunner.class)
public class EGStart {

    @Test
    public void start() throws Exception {
        // The port comes from SERVER_IP's host:port form, so the launcher's requests reach this
        // server; for example, host:8080 gives 8080.
        StubServer server = new StubServer(Integer.parseInt(EGLaunchActivity.SERVER_IP.split(":")[1]), new File("stubs/game"));
        System.out.println("settings: game " + EGLaunchActivity.GAME_ID + ", app " + EGLaunchActivity.APP_ID + ", server " + EGLaunchActivity.SERVER_IP);
        EGLaunchActivity launcher = Robolectric.buildActivity(EGLaunchActivity.class).setup().get();
        PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        System.out.println("launcher asks for " + request.requestedPermissions[0] + "; the user grants it");
        // The permission is granted in the shadow application first, because a later
        // checkSelfPermission reads it. The result is then delivered by hand, since Robolectric
        // shows no dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 0 is PackageManager.PERMISSION_GRANTED.
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});

        String shown = "";
        Intent game = null;
        // Polls for up to 30 seconds, running queued UI-thread work every 20 ms, until the
        // launcher starts an Intent that names a class.
        for (long end = System.currentTimeMillis() + 30000; game == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            String now = (launcher.findViewById(R.id.check_update_rela).getVisibility() == View.VISIBLE ? "[checking for updates] " : "")
                    + (launcher.findViewById(R.id.updateRela).getVisibility() == View.VISIBLE ? "[update panel] " : "")
                    + ((TextView) launcher.findViewById(R.id.text_progress_size)).getText() + " "
                    + ((TextView) launcher.findViewById(R.id.text_progress_pro)).getText();
            // Prints only when the screen text changes, so the output reads as a sequence of
            // stages.
            if (!now.equals(shown)) System.out.println("launcher shows: " + (shown = now));
            game = shadowOf(launcher).getNextStartedActivity();
            // Intents without a component, such as the permission request, are skipped.
            game = game != null && game.getComponent() != null ? game : null;
        }
        File preload = new File(EGLaunchActivity.PRELOAD_PATH);
        System.out.println("files in " + preload + ": " + Arrays.toString(preload.list()) + " res/: " + Arrays.toString(new File(preload, "res").list()));

        // Starting the game with the launcher's own Intent gives the screen the same input a
        // device would.
        EGMainActivity main = Robolectric.buildActivity(EGMainActivity.class, game).setup().get();
        // The first child of content is EGMainActivity's FrameLayout, and the FrameLayout's first
        // child is the WebView.
        View webView = ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        System.out.println("game screen loads: " + shadowOf((android.webkit.WebView) webView).getLastLoadedUrl());
        server.stop();
    }
}
