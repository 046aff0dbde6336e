/*
 * Copies the game and platform settings from string resources into EGLaunchActivity's static
 * fields when the process starts, before any activity is created.
 */
package com.example.egret_sdk;

import android.app.Application;

public class EGApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        EGLaunchActivity.GAME_ID = getString(R.string.game_id);
        EGLaunchActivity.APP_ID = getString(R.string.app_id);
        EGLaunchActivity.APP_KEY = getString(R.string.app_key);
        EGLaunchActivity.SERVER_IP = getString(R.string.server_ip);
        EGLaunchActivity.IS_DEBUG_RES_IP = getString(R.string.is_debug_res_ip);
    }
}
