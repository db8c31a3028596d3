/*
 * Reads screen measurements in pixels through the application context. Width and height come from
 * the size of the default display. Status bar height comes from the framework's internal dimension
 * resource and falls back to the app's own status_bar_height dimension.
 */
package com.prirovik.freemusic.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.FreeMusicApplication;

import java.lang.reflect.Field;

public class ScreenUtil {

    public static int getScreenWidth() {
        Point size = new Point();
        ((WindowManager) FreeMusicApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getSize(size);
        return size.x;
    }

    public static int getScreenHeight() {
        Point size = new Point();
        ((WindowManager) FreeMusicApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getSize(size);
        return size.y;
    }

    public static int getStatusBarHeight() {
        int statusBarHeightInPixel;
        try {
            // Reflection reads the resource id from the status_bar_height field of the framework's
            // internal dimen class. Any failure, such as the class or the field being absent,
            // drops to the catch below.
            Class<?> cl = Class.forName("com.android.internal.R$dimen");
            Object object = cl.newInstance();
            Field field = cl.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(object).toString());
            statusBarHeightInPixel = FreeMusicApplication.getAppContext().getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            // The fallback uses getDimensionPixelOffset, which truncates, while the primary path's
            // getDimensionPixelSize rounds.
            statusBarHeightInPixel = FreeMusicApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.status_bar_height);
        }
        return statusBarHeightInPixel;
    }
}
