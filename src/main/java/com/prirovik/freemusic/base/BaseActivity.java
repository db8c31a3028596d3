/*
 * Common activity base that wraps the context with CalligraphyContextWrapper and sends the
 * hardware volume keys to the music stream. While resumed, it listens for system dialogs being
 * closed by the home or recent-apps key. The receiver is registered in onResume and unregistered
 * in onPause, so it is live only while the activity is in the foreground; both calls catch and
 * report any exception instead of crashing. When such a close arrives and the daemon service
 * reports a floating window showing, a broadcast goes to DialogReceiver.
 */
package com.prirovik.freemusic.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.prirovik.freemusic.ExceptionReporter;
import com.prirovik.freemusic.aidl.client.DaemonServiceManager;
import com.prirovik.freemusic.persistence.AppPreferences;
import com.prirovik.freemusic.policy.receiver.DialogReceiver;
import com.prirovik.freemusic.util.widget.OverlayPermission;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity {
    private AudioManager audioManager;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapping happens before super stores the context, so every context this activity
        // hands out goes through CalligraphyContextWrapper.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Key events reach onKeyDown only after onCreate, so audioManager is set by the time
        // onKeyDown uses it.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    // Home or recent-apps presses close the system dialogs; forward them to DialogReceiver.
    private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra("reason");
                // Any other reason, or a missing extra, is ignored; the literal comes first in
                // each equals call, so a null reason just fails the test.
                if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                    notifyDialogReceiver();
                }
            }
        }
    };

    @Override protected void onResume() {
        super.onResume();
        try{
            IntentFilter closeDialog = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            // Registered on every resume and paired with the unregister in onPause, so each
            // resume/pause cycle registers once and unregisters once.
            registerReceiver(closeDialogReceiver, closeDialog);
        }catch (Exception e){
            ExceptionReporter.report(e);
        }

        // The overlay permission is checked on each resume, but only while the lock-on-playing
        // preference is on.
        if(new AppPreferences(this).getLockOnPlaying().get()){
            OverlayPermission.ensureOverlayPermission(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the volume keys marks the event as handled, so the framework does not
        // also adjust a stream for it.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Always adjusts the music stream, whatever is playing; the flags show the volume
                // UI and play a feedback sound.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    @Override protected void onPause() {
        super.onPause();

        try{
            // Unregistering a receiver that is not registered, for example after registration
            // failed in onResume, throws; the exception is reported and swallowed.
            unregisterReceiver(closeDialogReceiver);
        }catch (Exception e){
            ExceptionReporter.report(e);
        }
    }

    protected void replaceFragment(int viewId, Fragment fragment, String tag){
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(tag);
        // Nothing happens if a fragment with this tag already exists, so calling this again, for
        // example after the activity is recreated, keeps the existing fragment.
        if(f == null){
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(viewId, fragment, tag);
            // Allowing state loss lets this commit run after onSaveInstanceState without throwing,
            // but the change may be lost if the activity state is restored.
            ft.commitAllowingStateLoss();
        }
    }

    protected void addFragment(int viewId, Fragment fragment, String tag){
        FragmentManager fm = getSupportFragmentManager();
        // Like replaceFragment, a fragment already there under this tag is kept.
        if(fm.findFragmentByTag(tag) == null){
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(viewId, fragment, tag);
            ft.commitAllowingStateLoss();
        }
    }

    public void notifyDialogReceiver() {
        try {
            // isFloatWindowShowing goes to the daemon service; on RemoteException the error is
            // reported and no broadcast is sent.
            if (DaemonServiceManager.getInstance().isFloatWindowShowing()) {
                sendBroadcast(new Intent(this, DialogReceiver.class));
            }
        } catch (RemoteException e) {
            ExceptionReporter.report(e);
        }
    }

}
