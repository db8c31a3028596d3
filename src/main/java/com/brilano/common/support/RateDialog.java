/*
 * Builds two dialogs from layout resources: a rating prompt and a full-screen help screen. In the
 * rating prompt, both buttons write dont_show_again to the apprater preferences that AppRater
 * reads, so either choice ends future prompts. The rate button also logs a Flurry event and opens
 * the app's Play Store page. The help screen's checkbox shows and toggles the lock-screen playback
 * setting kept by AppSettings.
 */
package com.brilano.common.support;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.flurry.android.FlurryAgent;
import com.quateno.freemusicdownload.R;

public class RateDialog {
    public static void showRateDialog(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // One editor is created up front and shared by both click handlers.
        final SharedPreferences.Editor editor = prefs.edit();

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_rate);

        final View rateButton = dialog.findViewById(R.id.rate_button);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editor != null) {
                    editor.putBoolean("dont_show_again", true);
                    editor.commit();
                }

                // The opt-out is committed and the event logged before startActivity, so both
                // persist even if no app can open the store link.
                dialog.dismiss();

                FlurryAgent.logEvent("5 star Rating.");

                // Start Google Play
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="+context.getPackageName()+"");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        });

        View cancelButton = dialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                if(editor != null) {
                    editor.putBoolean("dont_show_again", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public static void showHelpDialog(final Context context) {

        // Both the back and close buttons only dismiss this dialog.
        final Dialog dialog = new Dialog(context, R.style.FullscreenDialog);
        dialog.setContentView(R.layout.custom_dialog_help);
        View backButton = dialog.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        View closeButton = dialog.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final CheckBox lockScreenCheckBox = (CheckBox) dialog.findViewById(R.id.lock_screen_playing);
        lockScreenCheckBox.setChecked(AppSettings.getInstance(context).isLockScreenPlayingEnabled());
        lockScreenCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state comes from the stored setting rather than the widget, so the box
                // and the setting both become the inverse of the previously stored value.
                boolean enabled = AppSettings.getInstance(context).isLockScreenPlayingEnabled();
                lockScreenCheckBox.setChecked(!enabled);
                AppSettings.getInstance(context).setLockScreenPlayingEnabled(!enabled);
            }
        });

        dialog.show();
    }
}
