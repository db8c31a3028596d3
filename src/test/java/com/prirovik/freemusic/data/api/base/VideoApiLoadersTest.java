package com.prirovik.freemusic.data.api.base;

import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.data.api.bean.Video;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The video API loaders against the stand-in server: paging a playlist to its last page, the home
 * playlist groups, and failures (unknown id, server down) reaching the error callback.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoApiLoadersTest {
    private final String base = System.getProperty("freemusic.api.base");

    @After
    public void restoreServer() {
        System.setProperty("freemusic.api.base", base);
    }

    @Test
    public void loadsPlaylistVideosPageByPageUntilTheLast() {
        PlaylistLoader<Video> loader = PlaylistLoaderFactory.playlistItemsLoader("PLstubTrending01");
        Events events = listen(loader);
        List<Integer> sizes = new ArrayList<>();
        while (loader.hasMore()) {
            loadAndWait(loader, events);
            sizes.add(loader.getItems().size());
        }
        assertEquals(Arrays.asList(3, 6, 7), sizes);
        assertEquals(0, events.failed);
        Video first = loader.getItems().get(0);
        assertEquals("Slow River, Quick Heart", first.getTitle());
        assertEquals("84.0%", first.getRating());
        assertEquals("PLstubTrending01", first.getPlayListId());
        assertEquals("vStub0006", loader.getItems().get(6).getId());
    }

    @Test
    public void loadsGenresAndExploreGroups() {
        PlaylistLoader<Playlist> genres = PlaylistLoaderFactory.playlistSearchLoader("UC-9-kyTW8ZkZNDHQJ6FgpwQ", "genres");
        Events events = listen(genres);
        loadAndWait(genres, events);
        assertEquals(3, genres.getItems().size());
        loadAndWait(genres, events);
        assertFalse(genres.hasMore());
        List<String> ids = new ArrayList<>();
        for (Playlist playlist : genres.getItems()) {
            ids.add(playlist.getId());
        }
        assertEquals(Arrays.asList("PLstubGenreCalm", "PLstubGenreCity", "PLstubGenreFolk", "PLstubGenreDrum"), ids);
        assertEquals(3, genres.getItems().get(0).getItemCount());

        PlaylistLoader<Playlist> explore = PlaylistLoaderFactory.playlistSearchLoader("UC-9-kyTW8ZkZNDHQJ6FgpwQ", "explore");
        loadAndWait(explore, listen(explore));
        assertEquals("Fresh Finds", explore.getItems().get(0).getTitle());
        assertEquals(2, explore.getItems().size());
    }

    @Test
    public void failedRequestsReachTheErrorCallback() {
        PlaylistLoader<Video> unknown = PlaylistLoaderFactory.playlistItemsLoader("PLnoSuchList");
        Events events = listen(unknown);
        loadAndWait(unknown, events);
        assertEquals(1, events.failed);
        assertTrue(unknown.getItems().isEmpty());
        assertFalse(unknown.isLoading());

        System.setProperty("freemusic.api.base", "http://127.0.0.1:1/");
        PlaylistLoader<Video> down = PlaylistLoaderFactory.playlistItemsLoader("PLstubGenreCity");
        Events downEvents = listen(down);
        loadAndWait(down, downEvents);
        assertEquals(1, downEvents.failed);
    }

    private static Events listen(PlaylistLoader loader) {
        Events events = new Events();
        loader.setListener(events);
        return events;
    }

    private static void loadAndWait(PlaylistLoader loader, Events events) {
        int before = events.ended[0];
        loader.load();
        waitUntil(events.ended, before);
    }

    /** Runs the main looper until the counter moves away from the given value. */
    private static void waitUntil(int[] counter, int value) {
        long deadline = System.currentTimeMillis() + 10000;
        while (counter[0] == value && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("no answer in time", counter[0] != value);
    }

    private static class Events implements PlaylistLoadListener {
        final int[] ended = new int[1];
        int failed;

        @Override
        public void onLoadStart() {
        }

        @Override
        public void onLoadSuccess() {
            ended[0]++;
        }

        @Override
        public void onLoadError() {
            failed++;
            ended[0]++;
        }
    }
}
