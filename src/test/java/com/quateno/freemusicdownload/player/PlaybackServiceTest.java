/*
 * Robolectric tests that drive PlaybackService directly through a ServiceController, with no
 * activity. queue builds tracks and registers a 60 s media source for each: a content URI for ids
 * starting with local_ and an HTTP stream URL for the rest. act runs one PlayerAction and idles
 * the main looper so its posted work finishes. The tests check what the shadow player was given
 * and the play history kept by TrackDao. They also check the queue and cycle mode a new service
 * instance restores, how next, previous and completion move in each cycle mode, and the lock
 * screen on screen off.
 */
package com.quateno.freemusicdownload.player;

import static com.quateno.freemusicdownload.main.recents.RecentsFragmentTest.nextSecond;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;

import com.brilano.common.support.AppSettings;
import com.prirovik.freemusic.Beans;
import com.prirovik.freemusic.TestApplication;
import com.quateno.freemusicdownload.LockScreenPlayingActivity;
import com.quateno.freemusicdownload.persistence.Track;
import com.quateno.freemusicdownload.persistence.TrackDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.OldInstall.class)
public class PlaybackServiceTest {

    private Application app;
    private ServiceController<PlaybackService> controller;
    private PlaybackService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // No screen here: none of an earlier test's screens may listen.
        PlaybackService.mainFragment = null;
        PlaybackService.playerFragment = null;
        controller = Robolectric.buildService(PlaybackService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        if (PlaybackService.instance != null) {
            controller.destroy();
        }
    }

    private List<Track> queue(String... ids) {
        List<Track> tracks = new ArrayList<Track>();
        for (String id : ids) {
            Track track = Beans.track(id, "Song " + id);
            DataSource source;
            // "local_7" drops its six-character prefix to the media id 7 and maps to that row of
            // the external audio content URI.
            if (id.startsWith("local_")) {
                source = DataSource.toDataSource(app, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.valueOf(id.substring(6))));
            } else {
                // Remote ids get a stream URL of their own; for example, "11" gives
                // .../tracks/11/stream?client_id=x.
                track.streamUrl = "http://127.0.0.1:1/tracks/" + id + "/stream?client_id=x";
                source = DataSource.toDataSource(track.streamUrl);
            }
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(60000, 0));
            tracks.add(track);
        }
        return tracks;
    }

    private void act(PlayerAction action) throws InterruptedException {
        service.handleAction(action);
        ShadowLooper.idleMainLooper();
    }

    private DataSource playing() {
        // Returns the data source the shared static player was last given.
        return shadowOf(PlaybackService.player).getDataSource();
    }

    @Test
    public void playsTheQueueFillsRecentsNewestFirstAndRestoresIt() throws Exception {
        List<Track> tracks = queue("11", "local_7", "13");
        service.setPlaylist(tracks, 0);
        act(PlayerAction.PlayList);
        assertTrue(service.isPlaying());
        assertEquals(DataSource.toDataSource(tracks.get(0).streamUrl), playing());

        // Waiting for the next second gives each play its own time stamp, so recents can order
        // them.
        nextSecond();
        act(PlayerAction.NextTrack);
        // The local track plays from its content URI rather than a stream URL.
        assertEquals(DataSource.toDataSource(app, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 7)), playing());
        assertTrue(service.isPlaying());
        nextSecond();
        act(PlayerAction.NextTrack);
        assertEquals("13", service.getCurrentTrack().id);

        List<Track> recents = new TrackDao(app).getRecentlyPlayed();
        assertEquals(3, recents.size());
        // Newest first, the history reads 13, local_7, 11.
        assertEquals("13", recents.get(0).id);
        assertEquals("local_7", recents.get(1).id);
        assertEquals("11", recents.get(2).id);

        // Cycle mode goes from 0 to 1 before the service is destroyed, so the restore below can
        // show it.
        act(PlayerAction.SwitchCycleMode);
        controller.destroy();
        // A fresh service created after destroy comes back with the same three tracks, index 2 and
        // cycle mode 1.
        controller = Robolectric.buildService(PlaybackService.class).create();
        PlaybackService restored = controller.get();
        assertEquals(3, restored.trackList.size());
        assertEquals(2, restored.currentTrackIndex);
        assertEquals("13", restored.getCurrentTrack().id);
        assertEquals(1, restored.cycleMode);
    }

    @Test
    public void nextPreviousAndCycleModes() throws Exception {
        // Starting at index 2 puts playback on the last track.
        service.setPlaylist(queue("21", "22", "23"), 2);
        act(PlayerAction.PlayList);

        // Normal: the queue stops after its last track.
        shadowOf(PlaybackService.player).invokeCompletionListener();
        // In mode 0, completing the last track neither wraps nor plays.
        assertEquals(2, service.currentTrackIndex);
        assertFalse(service.isPlaying() || service.isLoading());

        // Next wraps from 2 to 0, and previous wraps from 0 back to 2.
        act(PlayerAction.NextTrack);
        assertEquals(0, service.currentTrackIndex);
        act(PlayerAction.PreviousTrack);
        assertEquals(2, service.currentTrackIndex);
        act(PlayerAction.PreviousTrack);
        assertEquals(1, service.currentTrackIndex);
        // Completing track 1 moves on to track 2 and keeps playing.
        shadowOf(PlaybackService.player).invokeCompletionListener();
        ShadowLooper.idleMainLooper();
        assertEquals(2, service.currentTrackIndex);
        assertTrue(service.isPlaying());

        // Repeat: the finished track plays again.
        act(PlayerAction.SwitchCycleMode);
        assertEquals(1, service.cycleMode);
        shadowOf(PlaybackService.player).invokeCompletionListener();
        ShadowLooper.idleMainLooper();
        assertEquals(2, service.currentTrackIndex);
        assertTrue(service.isPlaying());

        // Shuffle: next and previous pick at random (every track comes up, one can follow itself), then back to normal.
        act(PlayerAction.SwitchCycleMode);
        Set<Integer> picked = new HashSet<Integer>();
        boolean repeated = false;
        // Thirty picks alternate next and previous. With three tracks, the asserts need every
        // index to show up and at least one pick to repeat the index before it.
        for (int i = 0; i < 30; i++) {
            int before = service.currentTrackIndex;
            act(i % 2 == 0 ? PlayerAction.NextTrack : PlayerAction.PreviousTrack);
            picked.add(service.currentTrackIndex);
            repeated |= before == service.currentTrackIndex;
        }
        assertEquals(new HashSet<Integer>(Arrays.asList(0, 1, 2)), picked);
        assertTrue(repeated);
        // A third switch, after repeat and shuffle, brings cycleMode back to 0.
        act(PlayerAction.SwitchCycleMode);
        assertEquals(0, service.cycleMode);
    }

    /** Media buttons and the widget reach the service in MediaButtonReceiverTest; here the screen goes off. */
    @Test
    public void screenOffWhilePlayingShowsTheLockScreen() throws Exception {
        service.setPlaylist(queue("31", "32"), 0);
        act(PlayerAction.PlayList);

        AppSettings.getInstance(app).setLockScreenPlayingEnabled(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // With the setting on and a track playing, the screen-off broadcast starts
        // LockScreenPlayingActivity.
        assertEquals(LockScreenPlayingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        AppSettings.getInstance(app).setLockScreenPlayingEnabled(false);
    }
}
