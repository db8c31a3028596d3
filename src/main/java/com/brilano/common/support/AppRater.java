/*
 * Shows the rating dialog once a launch counter kept in the apprater preferences reaches four,
 * unless the user opted out through RateDialog.
 */
package com.brilano.common.support;

import android.content.Context;
import android.content.SharedPreferences;

public class AppRater {

    public static void promptRate(Context context){
        // shouldPrompt runs first, so the counter is incremented even when shownRecently then
        // blocks the dialog.
        if(shouldPrompt(context)&&!AdManager.shownRecently) {
            RateDialog.showRateDialog(context);
        }
    }

    private static boolean shouldPrompt(Context context){
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dont_show_again", false)) {
            return false;
        }

        // Increment launch counter
        long launch_count = prefs.getLong("running_count", 0) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("running_count", launch_count);
        editor.commit();

        if (launch_count >= 4)return true;
        return false;
    }
}
