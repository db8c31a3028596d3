/*
 * Robolectric tests of the persistence rules that the video UI's jobs rest on, exercised through
 * AppRuntime's PlaylistManager, its store and PersistenceProvider. The first test writes a custom
 * playlist and its videos, refuses a second playlist with the same title, and then rebuilds the
 * runtime from the database by closing it and clearing the singletons with
 * TestApplication.setStatic. The second test checks that favourites and history written while the
 * runtime is up and after its instance is cleared are both seen through the provider.
 */
package com.prirovik.freemusic.persistence;


import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.Beans;
import com.prirovik.freemusic.TestApplication;
import com.prirovik.freemusic.Ui;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.prirovik.freemusic.runtime.ApplicationRuntime;
import com.prirovik.freemusic.runtime.playlist.PlaylistManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The store rules the video UI's jobs rest on: custom playlists and their videos are found again when
 * the runtime is rebuilt from the database, a title is taken once, and favourites and history are
 * seen through PersistenceProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {

    @Test
    public void customPlaylistAndItsVideosAreFoundAfterTheRuntimeIsRebuilt() {
        PlaylistManager database = AppRuntime.getInstance().getDatabase();
        Playlist playlist = Beans.playlist("CUSTOM_NEW_PLAYLIST_ID1", "Road trip");
        database.addPlaylist(playlist);
        database.addVideo(playlist, video("vStub0001"));
        database.addVideo(playlist, video("vStub0002"));
        // The removal uses a new Video object with the same id and not the instance that was
        // added, and only vStub0002 is expected to remain after the reload.
        database.removeVideo(playlist, video("vStub0001"));

        int count = database.getPlaylists().size();
        // A different id but the same title is refused: the playlist count stays the same and the
        // same-playlist toast is shown.
        database.addPlaylist(Beans.playlist("CUSTOM_NEW_PLAYLIST_ID2", "Road trip"));
        assertEquals(count, database.getPlaylists().size());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.same_playlist_added), Ui.toast());

        // Closes the database and clears both singletons, so that the next getInstance builds
        // fresh objects and init has to read everything back from storage.
        PersistenceManager.getInstance().getDatabase().close();
        TestApplication.setStatic(SharedPersistenceManager.class, "instance", null);
        TestApplication.setStatic(ApplicationRuntime.class, "instance", null);
        AppRuntime.getInstance().init();

        database = AppRuntime.getInstance().getDatabase();
        assertEquals(count, database.getPlaylists().size());
        Playlist found = database.findPlaylist("CUSTOM_NEW_PLAYLIST_ID1");
        assertEquals("Road trip", found.getTitle());
        assertEquals(1, found.getItemCount());
        List<Video> videos = database.getPlaylistVideos(found);
        assertEquals(1, videos.size());
        assertEquals("vStub0002", videos.get(0).getId());
        // The built-in favourites and history playlists exist again in the rebuilt runtime as well
        // as the custom one.
        assertTrue(database.findPlaylist("MY_FAVORITE_PLAYLIST_ID") != null);
        assertTrue(database.findPlaylist("PLAY_HISTORY_PLAYLIST_ID") != null);

        // Toggling a stored custom playlist removes it, which is checked through
        // PlaylistRepository's map keyed by playlist id.
        database.togglePlaylist(found);
        assertFalse(PlaylistRepository.getAllPlaylists().containsKey("CUSTOM_NEW_PLAYLIST_ID1"));
    }

    @Test
    public void favouritesAndHistoryAreSeenThroughTheProvider() {
        Video video = video("vStub0005");
        assertFalse(PersistenceProvider.isFavorite(video));
        AppRuntime.getInstance().getStore().toggleVideo(video);
        assertTrue(PersistenceProvider.isFavorite(video));
        // The video is already a favourite here, so addFavorite removes it; the change is applied
        // only once the main looper has run.
        PersistenceProvider.addFavorite(video);
        ShadowLooper.idleMainLooper();
        assertFalse(AppRuntime.getInstance().getStore().containsVideo(video));
        assertFalse(PersistenceProvider.isFavorite(video));

        // Two different videos go into history, which is written through the runtime once the
        // looper is idled.
        PersistenceProvider.insertHistory(video("vStub0009"));
        PersistenceProvider.insertHistory(video("vStub0003"));
        ShadowLooper.idleMainLooper();
        assertEquals(2, AppRuntime.getInstance().getDatabase().getHistory().size());

        // Before the runtime is up (a new process), the provider writes to the database itself.
        TestApplication.setStatic(ApplicationRuntime.class, "instance", null);
        // With the runtime instance cleared, these writes take effect at once, with no looper idle
        // needed before they are read back.
        PersistenceProvider.insertHistory(video("vStub0001"));
        PersistenceProvider.addFavorite(video);
        assertTrue(PersistenceProvider.isFavorite(video));
        List<Video> history = PersistenceProvider.getHistory();
        // History reads back oldest first, and it includes the two entries written while the
        // runtime was up.
        assertEquals(Arrays.asList("vStub0009", "vStub0003", "vStub0001"),
                Arrays.asList(history.get(0).getId(), history.get(1).getId(), history.get(2).getId()));
        for (Video entry : history) {
            // Every history entry is stamped with the history playlist id, even though video()
            // gave each one a remote playlist id.
            assertEquals("PLAY_HISTORY_PLAYLIST_ID", entry.getPlayListId());
        }
    }

    /**
     * Builds a minimal Video with a remote playlist id, which lets the history test see that the
     * id is replaced.
     */
    private static Video video(String id) {
        Video video = new Video();
        video.setId(id);
        video.setTitle("Title of " + id);
        video.setPlayListId("PLstubTrending01");
        return video;
    }
}
