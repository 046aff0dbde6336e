/*
 * Keeps every registered activity in one list for the whole process, so a confirmed exit can
 * finish them all together. Screens register in onCreate. The back key calls onKeyDown, which
 * shows a confirm dialog and, on OK, finishes each listed activity and empties the list.
 */
package com.JW99593311.JWQJGamePlaza03.comm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public class DWActivityCon {
    private static DWActivityCon instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    public static DWActivityCon getInstance() {
        if (instance == null)
            instance = new DWActivityCon();

        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void onKeyDown(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (Activity a : activities) {
                            a.finish();
                        }
                        // Cleared after finishing, so a later dialog does not finish the same
                        // activities again.
                        activities.clear();
                    }
                })
                .show();
    }
}
