package com.prirovik.freemusic.data.api.base;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.FreeMusicApplication;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.data.api.impl.VideoSearchLoader;
import com.prirovik.freemusic.playdetails.model.PlaylistVideoLoader;
import com.prirovik.freemusic.stub.VideoApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The video API jobs against the stand-in server: paging a playlist, keyword search, the home
 * playlist groups, the trending id from the main page, and failures reaching the error callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VideoApiLoadersTest.App.class)
public class VideoApiLoadersTest {
    /** Gives FreeMusicApplication.getAppContext() its context, without the app's start-up work. */
    public static class App extends FreeMusicApplication {
        @Override
        public void onCreate() {
        }
    }

    private VideoApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new VideoApiServer();
        System.setProperty("freemusic.api.base", server.start());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("freemusic.api.base");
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
    public void searchesVideosByKeyword() {
        VideoSearchLoader loader = PlaylistLoaderFactory.videoSearchLoader("");
        Events events = listen(loader);

        loader.search("night tram");
        loadAndWait(loader, events);
        assertEquals(1, loader.getItems().size());
        assertEquals("vStub0003", loader.getItems().get(0).getId());

        loader.search("Harbour");
        loadAndWait(loader, events);
        assertEquals(2, loader.getItems().size());

        loader.search("no such tune");
        loadAndWait(loader, events);
        assertTrue(loader.getItems().isEmpty());
        assertEquals(0, events.failed);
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
    public void resolvesTrendingPlaylistFromMainPage() {
        Playlist trending = new Playlist();
        trending.setId("PLFgquLnL59alCl_2TQvOiD5Vgm1hCaGSI");
        trending.setTitle(RuntimeEnvironment.getApplication().getString(R.string.trending_playlist_title));
        PlaylistVideoLoader loader = new PlaylistVideoLoader(trending);
        final int[] loaded = new int[1];
        loader.setListener(new PlaylistVideoLoader.LoaderListener() {
            public void onLoadStart() {
            }

            public void onLoadError() {
                loaded[0] = -1;
            }

            public void onEmpty() {
                loaded[0] = -1;
            }

            public void onLoaded() {
                loaded[0] = 1;
            }

            public void onLoadEnd() {
            }
        });
        loader.load();
        waitUntil(loaded, 0);
        assertEquals(1, loaded[0]);
        assertEquals("PLstubTrending01", trending.getId());
        assertEquals(3, loader.getVideos().size());
    }

    @Test
    public void failedRequestsReachTheErrorCallback() {
        PlaylistLoader<Video> unknown = PlaylistLoaderFactory.playlistItemsLoader("PLnoSuchList");
        Events events = listen(unknown);
        loadAndWait(unknown, events);
        assertEquals(1, events.failed);
        assertTrue(unknown.getItems().isEmpty());
        assertFalse(unknown.isLoading());

        server.stop();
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
