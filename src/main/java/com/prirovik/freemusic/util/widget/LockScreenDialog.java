/*
 * Asks with a modal dialog whether the lock-screen player may be turned on while music plays, and
 * does so only while a stored boolean preference is still false. Confirming stores true, so later
 * calls skip the dialog, and then passes control to OverlayPermission to check the
 * draw-over-other-apps permission; the other button ends the process.
 */
package com.prirovik.freemusic.util.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.persistence.AppPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;

public class LockScreenDialog {
    public static void show(final Context context) {
        // The preference field is final so the click listener below can still write it after show
        // has returned.
        final BooleanPrefField lockOnPlaying = new AppPreferences(context).getLockOnPlaying();
        //check LockScreen reminder dialog
        if (!lockOnPlaying.get()) {
            // The dialog is built only while the flag is false; once it is true, this method does
            // nothing.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.lock_screen_on_playing_title)
                    .setMessage(R.string.lock_screen_on_playing_message)
                    .setNegativeButton(R.string.lock_screen_on_playing_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is stored before the permission check, so the reminder does
                            // not reappear even if the permission is then refused.
                            lockOnPlaying.put(true);
                            OverlayPermission.ensureOverlayPermission(context);

                        }
                    }).setNeutralButton(R.string.lock_screen_on_playing_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining ends the whole process, not just the dialog.
                            System.exit(0);
                        }
                    });

            AlertDialog dialog = builder.create();
            // Both outside touches and the back key are blocked, so the two buttons are the only
            // ways out.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
