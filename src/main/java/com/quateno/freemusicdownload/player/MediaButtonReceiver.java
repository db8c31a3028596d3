/*
 * Turns hardware media-button presses into player commands. onReceive takes the KeyEvent from an
 * ACTION_MEDIA_BUTTON broadcast and passes it to handleMediaKey. handleMediaKey acts only on
 * key-down events: it maps the key code to an action string and starts PlaybackService with it. A
 * quick second press of the headset or play/pause key becomes NEXT_TRACK; the static lastKeyTime,
 * shared across calls, tracks those presses. registerMediaButton and unregisterMediaButton build
 * the same ComponentName, so an unregister matches the earlier register.
 */
package com.quateno.freemusicdownload.player;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver {

    /**
     * Time of the last headset or play/pause key-down, in SystemClock.uptimeMillis. It is updated
     * on every such press, including one that produced NEXT_TRACK. So presses at 10,000, 10,400
     * and 10,900 ms send TOGGLE_PLAYBACK, then NEXT_TRACK, then NEXT_TRACK again.
     */
    private static long lastKeyTime = 0;

    /**
     * Returns false for a null event or an unlisted key code, and true for any listed key code.
     * Key-up events of listed keys also return true, though they send nothing. The first press of
     * a double press has already sent TOGGLE_PLAYBACK when the second one sends NEXT_TRACK.
     */
    public static boolean handleMediaKey(Context context, KeyEvent key) {
        boolean handled = false;
        if (key != null) {
            int keyAction = key.getAction();
            String action = null;
            switch (key.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                    if (keyAction == KeyEvent.ACTION_DOWN) {
                        long keyTime = SystemClock.uptimeMillis();
                        // a second press within 600 ms skips to the next track
                        if ((keyTime - lastKeyTime) < 600) {
                            action = "com.quateno.freemusicdownload.player.action.NEXT_TRACK";
                        } else {
                            action = "com.quateno.freemusicdownload.player.action.TOGGLE_PLAYBACK";
                        }
                        lastKeyTime = keyTime;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_NEXT: {
                    if (keyAction == KeyEvent.ACTION_DOWN) {
                        action = "com.quateno.freemusicdownload.player.action.NEXT_TRACK";
                    }
                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                    if (keyAction == KeyEvent.ACTION_DOWN) {
                        action = "com.quateno.freemusicdownload.player.action.PREVIOUS_TRACK";
                    }
                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_PLAY: {
                    if (keyAction == KeyEvent.ACTION_DOWN) {
                        action = "com.quateno.freemusicdownload.player.action.TOGGLE_PLAYBACK";
                    }
                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_PAUSE: {
                    if (keyAction == KeyEvent.ACTION_DOWN) {
                        action = "com.quateno.freemusicdownload.player.action.TOGGLE_PLAYBACK";
                    }
                    break;
                }
                default:
                    // An unlisted key returns false, so onReceive leaves the broadcast for other
                    // receivers.
                    return handled;
            }

            // Key-up events leave action null: no service start, but the event still counts as
            // handled.
            if (action != null) {
                Intent i = new Intent(context, PlaybackService.class);
                i.setAction(action);
                i.setPackage(context.getPackageName());
                context.getApplicationContext().startService(i);
            }

            handled = true;
        }
        return handled;
    }

    public static void registerMediaButton(final Context context) {

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.registerMediaButtonEventReceiver(new
                ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName()));
    }

    public static void unregisterMediaButton(final Context context) {

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.unregisterMediaButtonEventReceiver(new
                ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName()));
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            final KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (handleMediaKey(context, key)) {
                // abortBroadcast applies only to ordered broadcasts. Aborting one stops
                // lower-priority receivers from getting a key this class handled.
                if (isOrderedBroadcast()) {
                    abortBroadcast();
                }
            }
        }
    }
}
