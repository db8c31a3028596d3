/*
 * Puts its window over the keyguard, fills in the title of the video held in the app cache, and
 * closes when the slider reports an unlock. Finishing only removes this screen, so the system
 * keyguard may still be there underneath.
 */
package com.prirovik.freemusic.lock;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.floatwindow.view.SlideLockView;
import com.prirovik.freemusic.runtime.AppRuntime;

/**
 * Shown over the keyguard while a video plays: the playing title and a slider that unlocks
 * (finishes) this screen.
 */
public class LockScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added before the content is set, so the window is allowed to draw on top of the lock
        // screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.lock_screen_activity);

        // With no current video cached, the title view keeps whatever text the layout gives it.
        Video video = AppRuntime.getInstance().getCache().getCurrentVideo();
        if (video != null) {
            ((TextView) findViewById(R.id.lock_title)).setText(video.getTitle());
        }
        ((SlideLockView) findViewById(R.id.btn_unlock)).setLockListener(new SlideLockView.SlideLockListener() {
            @Override
            public void onUnlock() {
                finish();
            }
        });
    }
}
