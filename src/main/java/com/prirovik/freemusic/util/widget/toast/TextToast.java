/*
 * Builds a styled TextView for a toast message and passes it to BaseToast.show, which handles
 * threading and display. The text is white and 16sp, on the toast background, with padding taken
 * from dimension resources. showResId looks up a string resource first and then follows the same
 * path.
 */
package com.prirovik.freemusic.util.widget.toast;

import android.content.res.Resources;
import android.graphics.Color;
import android.widget.TextView;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.FreeMusicApplication;

public class TextToast extends BaseToast {
    public static void showResId(int resId) {
        String text = FreeMusicApplication.getAppContext().getString(resId);

        showText(text);
    }

    public static void showText(String text) {
        Resources res = FreeMusicApplication.getAppContext().getResources();
        // getDimensionPixelOffset turns the dimension into whole pixels by truncating, which is
        // the form setPadding needs.
        int marginLeftRight = res.getDimensionPixelOffset(R.dimen.widget_toast_margin_left_right);
        int marginTopBottom = res.getDimensionPixelOffset(R.dimen.widget_toast_margin_top_bottom);

        TextView view = new TextView(FreeMusicApplication.getAppContext());

        view.setBackgroundResource(R.drawable.widget_toast_bg);
        view.setPadding(marginLeftRight, marginTopBottom, marginLeftRight, marginTopBottom);
        view.setTextColor(Color.WHITE);
        // The single-argument setTextSize uses sp units.
        view.setTextSize(16);
        view.setText(text);

        show(view);
    }
}
