/*
 * Shows a privacy-policy reminder unless the user has chosen not to see it again. The dialog is
 * built on the application context and shown as a TYPE_SYSTEM_ALERT window. It appears only when
 * OverlayPermission reports the overlay permission. Otherwise the call does nothing, and the
 * reminder waits for a later call.
 */
package com.prirovik.freemusic.util.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.FreeMusicApplication;
import com.prirovik.freemusic.persistence.AppPreferences;

public class PolicyDialog {
    public static void show() {
        //check Privacy Policy reminder dialog
        if (!new AppPreferences(FreeMusicApplication.getAppContext()).getNotShowPolicyAgain().get()) {
            // The dialog is built on the application context rather than an activity, which is why
            // its window type must be changed before it is shown.
            AlertDialog.Builder builder = new AlertDialog.Builder(FreeMusicApplication.getAppContext());
            builder.setTitle(R.string.policy_reminder_dialog_title)
                    .setMessage(R.string.policy_reminder_dialog_desc)
                    .setNegativeButton(R.string.policy_reminder_dialog_button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setNeutralButton(R.string.policy_reminder_dialog_button_dontshow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only this button stores the opt-out; the other button just closes
                            // the dialog, so the reminder comes back on a later call.
                            new AppPreferences(FreeMusicApplication.getAppContext()).getNotShowPolicyAgain().put(true);
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            // The window type must be set before show(); it lets a dialog that has no activity
            // token be added as a system alert.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            if (OverlayPermission.hasOverlayPermission(FreeMusicApplication.getAppContext())) {
                dialog.show();
            }
        }
    }
}
