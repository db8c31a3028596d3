/*
 * Shows a short toast built from a view the caller supplies. On the main thread it is shown at
 * once. From any other thread the display is wrapped in a Runnable and handed to
 * BackgroundThreadHelper.post, so show can return before the toast appears.
 */
package com.prirovik.freemusic.util.widget.toast;

import android.view.View;
import android.widget.Toast;

import com.prirovik.freemusic.FreeMusicApplication;
import com.prirovik.freemusic.util.BackgroundThreadHelper;

public class BaseToast {

    protected static void show(final View view) {
        if (BackgroundThreadHelper.isMainThread()) {
            showNow(view);
            return;
        }

        BackgroundThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                showNow(view);
            }
        });
    }

    private static void showNow(View view) {
        // The application context is used, so the toast does not depend on any activity.
        Toast toast = new Toast(FreeMusicApplication.getAppContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
