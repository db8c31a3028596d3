/*
 * Makes sure the app may draw over other apps on Android 6.0 (API 23) and later, where the user
 * must grant this in system settings. ensureOverlayPermission shows a prompt that cannot be
 * cancelled: its positive button opens the settings screen through openOverlaySettings, and its
 * negative button ends the process. The static overlayDialog field tracks the prompt, so repeated
 * calls replace it rather than stack new copies. hasOverlayPermission is the read-only check and
 * is true on every older release.
 */
package com.prirovik.freemusic.util.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.quateno.freemusicdownload.R;

public class OverlayPermission {
    /**
     * Shared by all calls; null when no prompt is being tracked.
     */
    private static AlertDialog overlayDialog;
    public static void ensureOverlayPermission(final Context context) {
        // Below API 23 the permission is granted at install time, so nothing is checked or shown.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                // A previous prompt still on screen is closed first, so only one copy is ever
                // visible.
                if (overlayDialog != null && overlayDialog.isShowing()) {
                    overlayDialog.dismiss();
                    overlayDialog = null;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.draw_over_permission)
                        .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only opens the settings page; whether the permission was granted
                                // is seen on the next call to ensureOverlayPermission.
                                OverlayPermission.openOverlaySettings(context);
                            }
                        })
                        .setNegativeButton(R.string.cancle_draw_over_permission, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        });

                overlayDialog = builder.create();
                // The back key and outside touches cannot dismiss it, leaving the two buttons as
                // the only exits.
                overlayDialog.setCancelable(false);
                overlayDialog.show();
            } else {
                // Once permission is granted, any leftover prompt is closed and dropped, so the
                // field keeps no screen alive.
                if (overlayDialog != null) {
                    overlayDialog.dismiss();
                    overlayDialog = null;
                }
            }
        }
    }

    //send app to setting
    public static void openOverlaySettings(Context context) {
        // The package: URI narrows the settings screen to this app's own entry, built from its
        // package name.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        // A new task is required when starting an activity from a context that may not be an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean hasOverlayPermission(Context context) {
        // Before API 23 this returns true without calling Settings.canDrawOverlays, which exists
        // only from that level.
        return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
