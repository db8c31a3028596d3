/*
 * Decides when to ask for a store rating and shows the dialog. showIfDue acts only once the
 * getIsShowedFloat preference is true. It then also requires that the user has not rated yet, that
 * fewer than three reminders have been shown, and that more than two days have passed since the
 * last one. Each time it shows the dialog it records the current time and increases the counter.
 * The rating button opens the store through ApiConfig.rateApp and sets the already-rated flag,
 * which blocks every later reminder.
 */
package com.prirovik.freemusic.util.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.FreeMusicApplication;
import com.prirovik.freemusic.persistence.AppPreferences;
import com.prirovik.freemusic.util.ApiConfig;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefField;

public class RatingDialog {

    public static void showIfDue(final Context context) {

        // The context argument is used only for the dialog; all preferences are read through the
        // application context.
        if (new AppPreferences(FreeMusicApplication.getAppContext()).getIsShowedFloat().get()) {
            final IntPrefField ratingCount = new AppPreferences(FreeMusicApplication.getAppContext()).getRatingCount();
            final BooleanPrefField alreadyRating = new AppPreferences(FreeMusicApplication.getAppContext()).getAlreadyRating();
            LongPrefField ratingTime = new AppPreferences(FreeMusicApplication.getAppContext()).getCurrentRatingTime();
            //check show rating dialog condition
            if (!alreadyRating.get() && ratingCount.get() < 3 && isReminderDue(ratingTime)) {
                // The counter test lets counts 0, 1 and 2 through, so the dialog appears at most
                // three times in total.
                showRatingDialog(context, alreadyRating);

                //update ratingTime and ratingCount
                ratingTime.put(System.currentTimeMillis());
                // Time and count are written as soon as the dialog is shown, not on a button
                // press, so merely closing it still uses up one reminder.
                ratingCount.put(ratingCount.get() + 1);
            }
        }
    }

    public static void showRatingDialog(Context context, final BooleanPrefField alreadyRating) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.rating_dialog_title)
                .setMessage(R.string.rating_dialog_desc)
                .setNegativeButton(R.string.rating_dialog_button_dontshow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The store link is built from the application context and its package
                        // name, not from the dialog's context.
                        ApiConfig.rateApp(FreeMusicApplication.getAppContext(), FreeMusicApplication.getAppContext().getPackageName());
                        alreadyRating.put(true);
                    }
                }).setNeutralButton(R.string.rating_dialog_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // true when more than two days have passed since the last reminder
    public static boolean isReminderDue(LongPrefField ratingTime) {
        // 172800000 ms is 2 × 24 × 60 × 60 × 1000; for example, a reminder stored 47 hours ago
        // gives 169200000, which is not greater, so no reminder is due yet.
        return System.currentTimeMillis() - ratingTime.get() > 172800000;
    }

}
