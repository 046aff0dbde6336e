/*
 * Drives EGLaunchActivity under Robolectric against a StubServer serving a game folder on the port
 * in SERVER_IP. The tests cover the storage-permission gate, a first full download, an update that
 * fetches only changed files and deletes removed ones, login verification, DWApi.login with no
 * server, and contrastVersion. @Before resets the launcher's and DWUtil's static state, and @After
 * stops the server so the next test can bind the same port. launcher and idleUntil are shared with
 * GameScreenTest.
 */
package com.example.egret_sdk;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.JW99593311.JWQJGamePlaza03.activity.DWApi;
import com.JW99593311.JWQJGamePlaza03.activity.DWLoginCallback;
import com.JW99593311.JWQJGamePlaza03.comm.DWUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private StubServer server;
    private String preloadPath;

    @Before
    public void freshProcess() {
        // Static download state would otherwise carry a previous test's list and byte counts into
        // this one.
        EGLaunchActivity.download_res_list.clear();
        EGLaunchActivity.m_update_total_size = 0;
        EGLaunchActivity.m_update_cur_size = 0;
        DWUtil.resIp = null;
        DWUtil.loginData = new DWLoginCallback.Data();
        // The launcher is expected to keep its files under external storage in aaegretgamexx
        // followed by GAME_ID.
        preloadPath = Environment.getExternalStorageDirectory() + "/aaegretgamexx" + EGLaunchActivity.GAME_ID + "/";
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void launchWaitsForStoragePermissionThenChecksForUpdates() throws Exception {
        startServer(Files.createTempDirectory("nogame").toFile()); // no version to answer: the flow stops at the check
        EGLaunchActivity launcher = launcher();
        View checkUpdate = launcher.findViewById(R.id.check_update_rela);
        assertEquals(View.GONE, checkUpdate.getVisibility());
        assertEquals(View.GONE, launcher.findViewById(R.id.updateRela).getVisibility());
        assertEquals(preloadPath, EGLaunchActivity.PRELOAD_PATH);

        PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // On denial, the launcher still shows its game image but must not fetch platform settings;
        // after 300 ms and a looper pass, resIp is still null.
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNotNull(launcher.findViewById(R.id.imgGameInfo).getBackground());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DWUtil.resIp);

        // Granted in the shadow application before the result arrives, so the launcher's later
        // permission check passes.
        grantStorage();
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idleUntil(() -> checkUpdate.getVisibility() == View.VISIBLE);
        // The server's settings are expected to name SERVER_IP itself as resIp.
        assertEquals(EGLaunchActivity.SERVER_IP, DWUtil.resIp);
    }

    @Test
    public void firstRunDownloadsTheWholeGameThenLogsInAndOpensIt() throws Exception {
        File game = new File("stubs/game");
        startServer(game);
        grantStorage();
        EGLaunchActivity launcher = launcher();

        // runToGame waits until the launcher starts a class-named Intent, and that class must be
        // EGMainActivity.
        assertEquals(EGMainActivity.class.getName(), runToGame(launcher).getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // Every listed file from stubs/game must arrive under the preload folder with the same
        // text, including files in subfolders.
        for (String name : new String[]{"index.html", "version.json", "manifest.json", "res/logo_1.txt", "res/map_1.txt"}) {
            assertEquals(name, read(new File(game, name)), read(new File(preloadPath, name)));
        }
        // Progress ends at exactly 100.0% once the download completes.
        assertEquals("100.0%", ((TextView) launcher.findViewById(R.id.text_progress_pro)).getText().toString());
    }

    @Test
    public void laterRunFetchesOnlyChangedFilesAndDeletesThoseThatLeft() throws Exception {
        // Builds the server's new version: logo unchanged, map moved to map_2, one entry pointing
        // outside the folder, and one whose file does not exist.
        File game = Files.createTempDirectory("game").toFile();
        for (String name : new String[]{"index.html", "manifest.json", "res/logo_1.txt"}) {
            write(new File(game, name), read(new File("stubs/game", name)));
        }
        write(new File(game, "res/map_2.txt"), "map v2");
        write(new File(game, "version.json"), "{\"logo\":\"res/logo_1.txt\",\"map\":\"res/map_2.txt\",\"x\":\"../x\",\"gone\":\"res/gone_1.txt\"}");
        // The installed version has logo and map_1, plus an entry y that points outside the
        // preload folder.
        String oldVersion = "{\"logo\":\"res/logo_1.txt\",\"map\":\"res/map_1.txt\",\"y\":\"../y\"}";
        write(new File(preloadPath, "version.json"), oldVersion);
        // The content differs from the server's copy, so the test can tell the logo was not
        // fetched again, since its path is the same in both versions.
        write(new File(preloadPath, "res/logo_1.txt"), "kept");
        write(new File(preloadPath, "res/map_1.txt"), "map v1");
        // ../y sits beside the preload folder, not inside it, and the launcher must leave it alone
        // when the new version drops y.
        File outsideY = new File(preloadPath, "../y");
        write(outsideY, "not the game's");
        startServer(game);
        grantStorage();

        runToGame(launcher());
        assertEquals("map v2", read(new File(preloadPath, "res/map_2.txt")));
        assertEquals("kept", read(new File(preloadPath, "res/logo_1.txt")));
        // map_1 is absent from the new version, so it is deleted.
        assertFalse(new File(preloadPath, "res/map_1.txt").exists());
        assertTrue(outsideY.exists());
        // Paths that climb out with .. are never queued for download.
        assertFalse(EGLaunchActivity.download_res_list.toString().contains("../x"));
        // gone_1 cannot be fetched, so the update is incomplete and version.json must keep the old
        // list.
        assertEquals("res/gone_1.txt failed: kept", oldVersion, read(new File(preloadPath, "version.json")));
    }

    @Test
    public void loginVerifyBackOpensTheGameOnlyForCodeZero() {
        EGLaunchActivity launcher = launcher();
        // A non-zero code shows a toast with the code and message, text that is not JSON shows a
        // different toast, and neither leaves the screen.
        launcher.loginVerifyBack("{\"code\":1,\"msg\":\"unknown session\"}");
        assertEquals("连接认证失败1 1  unknown session", ShadowToast.getTextOfLatestToast());
        launcher.loginVerifyBack("<html>busy</html>");
        assertEquals("连接认证失败2 ", ShadowToast.getTextOfLatestToast());
        assertFalse(launcher.isFinishing());

        // Only code 0 finishes the launcher and starts EGMainActivity.
        launcher.loginVerifyBack("{\"code\":0,\"msg\":\"ok\"}");
        assertTrue(launcher.isFinishing());
        assertEquals(EGMainActivity.class.getName(), nextStartedComponent(launcher).getComponent().getClassName());
    }

    @Test
    public void loginWithoutThePlatformCallsBackWithMinusOne() throws Exception {
        EGLaunchActivity launcher = launcher();
        // Filled by the callback on the UI thread; idleUntil runs the looper until that happens.
        Object[] result = new Object[2];
        DWApi.login(launcher, (code, msg, data) -> {
            result[0] = code;
            result[1] = data;
        });
        idleUntil(() -> result[0] != null);
        assertEquals(-1, result[0]);
        assertNotNull(result[1]);
    }

    @Test
    public void contrastVersionListsWhatTheOldVersionLacks() {
        EGLaunchActivity launcher = launcher();
        String v1 = "{\"a\":\"res/a_1.txt\",\"b\":\"res/b_1.txt\"}";
        // From an empty old list, every new path is listed in order; from v1, only the changed b
        // path is listed; an unreadable old list yields nothing.
        assertEquals(Arrays.asList("res/a_1.txt", "res/b_1.txt"), launcher.contrastVersion("{}", v1));
        assertEquals(Arrays.asList("res/b_2.txt"), launcher.contrastVersion(v1, "{\"a\":\"res/a_1.txt\",\"b\":\"res/b_2.txt\"}"));
        assertEquals(Collections.emptyList(), launcher.contrastVersion("broken", v1));
    }

    static EGLaunchActivity launcher() {
        // setup() runs create, start and resume, as a device would at launch.
        return Robolectric.buildActivity(EGLaunchActivity.class).setup().get();
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Alternates a 20 ms sleep, which lets worker threads progress, with draining the main
        // looper, which runs their runOnUiThread posts. It fails after 20 seconds.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent runToGame(EGLaunchActivity launcher) throws InterruptedException {
        Intent[] game = new Intent[1];
        // Assigning inside the condition keeps the Intent that ended the wait.
        idleUntil(() -> (game[0] = nextStartedComponent(launcher)) != null);
        return game[0];
    }

    // the next started activity named by class, passing over the permission request
    private static Intent nextStartedComponent(EGLaunchActivity launcher) {
        Intent next;
        while ((next = shadowOf(launcher).getNextStartedActivity()) != null && next.getComponent() == null) ;
        return next;
    }

    private void startServer(File gameDir) throws IOException {
        // Every test uses the same port, which is why @After must stop the server.
        server = new StubServer(Integer.parseInt(EGLaunchActivity.SERVER_IP.split(":")[1]), gameDir);
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static void write(File file, String text) throws IOException {
        // Parent folders are created first, so nested paths such as res/map_2.txt can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }
}
