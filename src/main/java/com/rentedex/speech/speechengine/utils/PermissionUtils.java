/*
 * Shows a dialog explaining why a permission is needed, with a cancel button and a button that
 * opens this app's page in the system settings so the user can grant it there. The dialog is built
 * inside runOnUiThread, so the method can be called from a background thread.
 */
package com.rentedex.speech.speechengine.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 权限缺失时的提示：说明原因，并可转到本应用的系统设置页开启权限
 */
public class PermissionUtils {

    public static void accessRequest(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity can no longer show a dialog, so the request is dropped.
                if (activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage(message)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:" + activity.getPackageName()));
                                // The settings screen is started in a new task rather than on this
                                // activity's back stack.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            }
                        })
                        .show();
            }
        });
    }
}
