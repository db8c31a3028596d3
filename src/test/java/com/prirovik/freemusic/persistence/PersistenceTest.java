package com.prirovik.freemusic.persistence;

import com.prirovik.freemusic.FreeMusicApplication;
import com.prirovik.freemusic.ProcessChecker;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.data.api.bean.Video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Stored playlists and videos survive reopening the database; favourites and history go through
 * PersistenceProvider while the runtime is not up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PersistenceTest.App.class)
public class PersistenceTest {

    /** The app's context holder without its start-up work, in the music process. */
    public static class App extends FreeMusicApplication {
        @Override
        public void onCreate() {
            setStatic(ProcessChecker.class, "initialized", true);
            setStatic(ProcessChecker.class, "inMusicProcess", true);
        }
    }

    @Before
    public void setUp() {
        setStatic(SharedPersistenceManager.class, "instance", null);
        Robolectric.setupContentProvider(PersistenceProvider.class, "com.quateno.freemusicdownload.persistence.PersistenceProvider");
    }

    @Test
    public void customPlaylistAndItsVideosAreFoundAfterReopening() {
        Playlist playlist = playlist("CUSTOM_NEW_PLAYLIST_ID1", "Road trip");
        assertTrue(PlaylistRepository.savePlaylist(playlist));
        Video first = video("vStub0001", playlist.getId());
        Video second = video("vStub0002", playlist.getId());
        assertTrue(VideoLibrary.isSaved(first));
        assertTrue(VideoLibrary.isSaved(second));
        VideoLibrary.removeVideo(first);
        playlist.setItemCount(1);
        PlaylistRepository.updatePlaylist(playlist);

        PersistenceManager.getInstance().getDatabase().close();
        setStatic(SharedPersistenceManager.class, "instance", null);

        Map<String, Playlist> playlists = PlaylistRepository.getAllPlaylists();
        assertTrue(playlists.containsKey("MY_FAVORITE_PLAYLIST_ID"));
        assertTrue(playlists.containsKey("PLAY_HISTORY_PLAYLIST_ID"));
        assertEquals("Road trip", playlists.get(playlist.getId()).getTitle());
        assertEquals(1, playlists.get(playlist.getId()).getItemCount());
        List<Video> videos = VideoLibrary.getPlaylistVideos().get(playlist.getId());
        assertEquals(1, videos.size());
        assertEquals("vStub0002", videos.get(0).getId());

        PlaylistRepository.deletePlaylist(playlist);
        assertFalse(PlaylistRepository.getAllPlaylists().containsKey(playlist.getId()));
    }

    @Test
    public void favouriteToggleAndHistoryGoThroughTheProvider() {
        Video video = video("vStub0005", "SOME_REMOTE_LIST");
        assertFalse(PersistenceProvider.isFavorite(video));
        PersistenceProvider.addFavorite(video);
        assertTrue(PersistenceProvider.isFavorite(video));
        PersistenceProvider.addFavorite(video);
        assertFalse(PersistenceProvider.isFavorite(video));

        PersistenceProvider.insertHistory(video("vStub0009", "SOME_REMOTE_LIST"));
        List<Video> history = PersistenceProvider.getHistory();
        assertEquals(1, history.size());
        assertEquals("vStub0009", history.get(0).getId());
        assertEquals("PLAY_HISTORY_PLAYLIST_ID", history.get(0).getPlayListId());
    }

    private static Playlist playlist(String id, String title) {
        Playlist playlist = new Playlist();
        playlist.setId(id);
        playlist.setTitle(title);
        return playlist;
    }

    private static Video video(String id, String playlistId) {
        Video video = new Video();
        video.setId(id);
        video.setTitle("Title of " + id);
        video.setPlayListId(playlistId);
        return video;
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
