/*
 * Runs as a sticky started service. It publishes itself through the static instance once onCreate
 * has restored its state, and it drives the static Player through reset, asynchronous prepare and
 * start. Control comes from intent actions in onStartCommand and from direct handleAction calls,
 * and every change of state goes through notifyPlayState. The Player's preparing and prepared
 * flags are set here rather than by MediaPlayer, so playTrack, onPrepared and onError must keep
 * them consistent. On completion the next index is chosen by cycle mode.
 */
package com.quateno.freemusicdownload.player;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.IBinder;
import android.provider.MediaStore;

import com.brilano.common.support.AppSettings;
import com.quateno.freemusicdownload.LockScreenPlayingActivity;
import com.quateno.freemusicdownload.main.MainFragment;
import com.quateno.freemusicdownload.persistence.PlayerTrackDao;
import com.quateno.freemusicdownload.persistence.Track;
import com.quateno.freemusicdownload.persistence.TrackDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays the queue with one MediaPlayer: remote tracks from streamUrl, "local_" tracks from the
 * MediaStore. The queue is kept in t_player_track, the index and cycle mode in the "playerService"
 * preferences, so both come back when the service is created again.
 */
public class PlaybackService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * ACTION_INIT matches no branch in onStartCommand, so starting with it only runs onCreate when
     * the service is not yet running.
     */
    public static final String ACTION_INIT = "com.quateno.freemusicdownload.player.action.INIT";
    public static final String ACTION_TOGGLE_PLAYBACK = "com.quateno.freemusicdownload.player.action.TOGGLE_PLAYBACK";
    public static final String ACTION_NEXT_TRACK = "com.quateno.freemusicdownload.player.action.NEXT_TRACK";
    public static final String ACTION_PREVIOUS_TRACK = "com.quateno.freemusicdownload.player.action.PREVIOUS_TRACK";

    /**
     * State 1 means playing or loading, 0 anything else.
     */
    public interface PlaybackListener {
        void onPlayStateChanged(int state);
    }

    /**
     * A MediaPlayer that knows whether it is still preparing.
     */
    public static class Player extends MediaPlayer {
        /**
         * preparing is true from playTrack until onPrepared or onError. prepared is true from
         * onPrepared until the next reset or error. Position and seek check prepared because
         * MediaPlayer rejects those calls before preparation.
         */
        boolean preparing = false;
        boolean prepared = false;

        public boolean isPreparing() {
            return preparing;
        }
    }

    /**
     * Set at the end of onCreate and cleared in onDestroy. Other code checks it for null to learn
     * whether the service is running.
     */
    public static PlaybackService instance = null;
    public static MainFragment mainFragment = null;
    public static PlayerFragment playerFragment = null;
    /**
     * Null after onDestroy, which isPlaying, isLoading and the position methods all check.
     */
    public static Player player = null;

    public Track currentTrack = null;
    public List<Track> trackList = new ArrayList<Track>();
    /**
     * -1 means there is no current track.
     */
    public int currentTrackIndex = -1;
    /**
     * 0 normal, 1 repeat the current track, 2 shuffle.
     */
    public int cycleMode = 0;

    private TrackDao trackStore;
    private PlayerTrackDao queueStore;
    private SharedPreferences preferences;
    private final Random random = new Random();

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isPlaying() && AppSettings.getInstance(context).isLockScreenPlayingEnabled()) {
                Intent lockIntent = new Intent(context, LockScreenPlayingActivity.class);
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(lockIntent);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        trackStore = new TrackDao(this);
        queueStore = new PlayerTrackDao(this);
        preferences = getSharedPreferences("playerService", Context.MODE_PRIVATE);
        // Rows left from listings of an earlier run that were never played, favorited or queued.
        trackStore.deleteOrphanTracks();

        player = new Player();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);

        trackList = queueStore.query(null, null);
        cycleMode = preferences.getInt("cycleMode", 0);
        int index = preferences.getInt("currentTrackIndex", -1);
        // A saved index outside the restored queue, for example 5 with only 3 tracks, is ignored,
        // leaving -1 and no current track.
        if (index >= 0 && index < trackList.size()) {
            currentTrackIndex = index;
            currentTrack = trackList.get(index);
        }

        RemoteControlHelper.registerRemoteControl(this, (AudioManager) getSystemService(Context.AUDIO_SERVICE));
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        PlayerWidget4x1.refreshEnabledState(this, AppWidgetManager.getInstance(this));
        // Published only after the player and the queue are ready, so code that finds it non-null
        // can query the player at once.
        instance = this;
        notifyPlayState();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts this sticky service without one.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_TOGGLE_PLAYBACK.equals(action)) {
            handleAction(PlayerAction.PlayPause);
        } else if (ACTION_NEXT_TRACK.equals(action)) {
            handleAction(PlayerAction.NextTrack);
        } else if (ACTION_PREVIOUS_TRACK.equals(action)) {
            handleAction(PlayerAction.PreviousTrack);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        MediaButtonReceiver.unregisterMediaButton(this);
        player.release();
        player = null;
        instance = null;
        // The widget is told that nothing is loading or playing, but it keeps showing the last
        // track.
        PlayerWidget4x1.updateWidget(this, AppWidgetManager.getInstance(this), currentTrack, false, false);
        super.onDestroy();
    }

    public Track getCurrentTrack() {
        return currentTrack;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isLoading() {
        return player != null && player.isPreparing();
    }

    /**
     * In milliseconds; 0 until the track is prepared.
     */
    public long getPlaybackPosition() {
        return player != null && player.prepared ? player.getCurrentPosition() : 0;
    }

    public void seekToPermille(int permille) {
        if (player != null && player.prepared) {
            // The duration is widened to long before multiplying. A 40 minute track is 2,400,000
            // ms, and times 1000 that is 2.4 billion, past the int range. Permille 500 of that
            // track seeks to 1,200,000.
            player.seekTo((int) ((long) player.getDuration() * permille / 1000));
        }
    }

    public void selectTrack(int position) {
        // Only moves the index. currentTrack and the saved index stay unchanged until PlayList or
        // ShiftToTrack plays it.
        currentTrackIndex = position;
    }

    public void setPlaylist(List<Track> tracks, int position) {
        // Copied, so later edits to the caller's list leave the queue alone. The queue is stored
        // and the index saved without starting playback.
        trackList = new ArrayList<Track>(tracks);
        currentTrackIndex = position;
        queueStore.replacePlayerTracks(trackList);
        preferences.edit().putInt("currentTrackIndex", currentTrackIndex).apply();
        if (playerFragment != null) {
            playerFragment.updateTrackList();
        }
    }

    public void handleAction(PlayerAction action) {
        switch (action) {
            case PlayList:
            case ShiftToTrack:
                playTrack(currentTrackIndex);
                break;
            case PlayPause:
                // Pauses when playing and resumes when prepared. Otherwise it starts loading the
                // current track, unless a load is already under way.
                if (player.isPlaying()) {
                    player.pause();
                    notifyPlayState();
                } else if (player.prepared) {
                    player.start();
                    notifyPlayState();
                } else if (!player.preparing) {
                    playTrack(currentTrackIndex);
                }
                break;
            case NextTrack:
                playTrack(nextIndex());
                break;
            case PreviousTrack:
                // In shuffle, previous is simply another random pick; no history is kept.
                if (cycleMode == 2) {
                    playTrack(nextIndex());
                } else if (!trackList.isEmpty()) {
                    // Adding size before the modulo wraps backwards: with 5 tracks, index 0 gives
                    // (0-1+5)%5 = 4.
                    playTrack((currentTrackIndex - 1 + trackList.size()) % trackList.size());
                }
                break;
            case SwitchCycleMode:
                // Steps through 0, 1, 2 and back to 0.
                cycleMode = (cycleMode + 1) % 3;
                preferences.edit().putInt("cycleMode", cycleMode).apply();
                if (playerFragment != null) {
                    playerFragment.updateCycleModeIcon();
                }
                break;
        }
    }

    private int nextIndex() {
        if (trackList.isEmpty()) {
            // -1 makes playTrack return without doing anything.
            return -1;
        }
        if (cycleMode == 2) {
            // The pick can be the current track again.
            return random.nextInt(trackList.size());
        }
        // From -1 this gives 0, and from the last index it wraps to 0.
        return (currentTrackIndex + 1) % trackList.size();
    }

    /**
     * Starts loading the track at the index; an index outside the queue changes nothing. The
     * track is stamped as played, which is what puts it in the recents.
     */
    private void playTrack(int index) {
        if (index < 0 || index >= trackList.size()) {
            return;
        }
        currentTrackIndex = index;
        currentTrack = trackList.get(index);
        preferences.edit().putInt("currentTrackIndex", currentTrackIndex).apply();

        // reset returns the player to idle so setDataSource is accepted. The flags are set before
        // prepareAsync so isLoading reports true at once.
        player.reset();
        player.prepared = false;
        player.preparing = true;
        try {
            if (currentTrack.id.startsWith("local_")) {
                player.setDataSource(this, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        Long.valueOf(currentTrack.id.replace("local_", ""))));
            } else {
                player.setDataSource(currentTrack.streamUrl);
            }
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // When setting the source fails, preparing is cleared but the method carries on, so
            // the track is still stamped and shown.
            player.preparing = false;
        }

        trackStore.markPlayed(currentTrack);
        trackStore.trimOldTracks();

        if (playerFragment != null) {
            playerFragment.showTrack(currentTrack);
            playerFragment.updateTrackInfo();
            playerFragment.refreshArtwork();
            playerFragment.updateFavoriteIcon();
        }
        notifyPlayState();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        player.preparing = false;
        player.prepared = true;
        // Playback starts as soon as preparation finishes.
        player.start();
        notifyPlayState();
    }

    /**
     * Repeat plays the track again; normal mode stops after the last track of the queue.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (cycleMode == 1) {
            playTrack(currentTrackIndex);
        } else if (cycleMode == 0 && currentTrackIndex == trackList.size() - 1) {
            notifyPlayState();
        } else {
            playTrack(nextIndex());
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        player.preparing = false;
        player.prepared = false;
        player.reset();
        notifyPlayState();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /**
     * Tells the screens, the widget and the lock-screen controls about the play state. The
     * remote-control update may fetch artwork, so it runs off the main thread.
     */
    private void notifyPlayState() {
        // Loading counts as 1, so listeners treat a buffering stream as playing.
        final int state = isPlaying() || isLoading() ? 1 : 0;
        if (mainFragment != null) {
            mainFragment.onPlayStateChanged(state);
        }
        if (playerFragment != null) {
            playerFragment.updatePlayPauseButton();
            playerFragment.updateProgress();
        }
        PlayerWidget4x1.updateWidget(this, AppWidgetManager.getInstance(this), currentTrack, isLoading(), isPlaying());
        final Context context = getApplicationContext();
        // The track and status are captured in finals so the background update uses this call's
        // values even if currentTrack changes in the meantime.
        final Track track = currentTrack;
        final int status = isPlaying() ? 1 : 0;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                RemoteControlHelper.updateRemoteControl(context, track, status);
            }
        });
    }
}
