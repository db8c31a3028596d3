/*
 * Checks TrackRepository against the tracks server whose base URL the freemusic.tracks.base system
 * property holds. It covers chart fetching with its field mapping, filtering and caching, search
 * paging and storage, and the IOException raised on a server error. Each test builds a fresh
 * repository on the Robolectric application context. The one test that repoints the property
 * relies on tearDown to restore the captured base.
 */
package com.quateno.freemusicdownload.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.brilano.common.support.AppSettings;
import com.quateno.freemusicdownload.persistence.Track;
import com.quateno.freemusicdownload.persistence.TrackDao;
import com.prirovik.freemusic.TestApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.OldInstall.class)
public class TrackRepositoryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    // The stand-in the app's start set up.
    private final String base = System.getProperty("freemusic.tracks.base");

    @After
    public void tearDown() {
        // Puts back the value captured when the instance was built, because serverErrorIsThrown
        // points the property at a bad path and later tests would otherwise read that changed
        // value.
        System.setProperty("freemusic.tracks.base", base);
    }

    @Test
    public void chartsComeInChartOrderWithoutUnstreamableAndAreCachedForGenres() throws Exception {
        List<Track> tracks = new TrackRepository(context).fetchTracks(0, 100, false);

        // Thirty chart entries survive, and the loop below checks that the entry with id 208 is
        // filtered out.
        assertEquals(30, tracks.size());
        Track first = tracks.get(0);
        assertEquals("205", first.id);
        assertEquals("Lanterns on the River", first.title);
        assertEquals("Ada Finch", first.username);
        // Artwork and stream URLs are both built on the property's base, so they follow whatever
        // server it names.
        assertEquals(base + "/tracks/205/artwork.png", first.artworkUrl);
        assertEquals(base + "/tracks/205/stream?client_id=YOUR_CLIENT_ID", first.streamUrl);
        assertEquals(230110, first.playbackCount);
        assertEquals(2104, first.likesCount);
        assertEquals(199000, first.duration);
        for (Track track : tracks) {
            assertTrue(!"208".equals(track.id));
        }
        // The raw chart JSON is kept in AppSettings for the genres tab to show first; finding the
        // collection key shows that the response body was stored.
        assertTrue(AppSettings.getInstance(context).getCachedData().contains("\"collection\""));
    }

    @Test
    public void searchPagesByOffsetAndLimitAndStoresTheResults() throws Exception {
        TrackRepository repository = new TrackRepository(context);

        List<Track> all = repository.searchTracks("ada finch", 0, 100, false);
        assertEquals(3, all.size());
        // The same query in upper case with offset 1 and limit 1 must return exactly the second
        // item of the full result, which shows both case-blind matching and offset paging.
        List<Track> second = repository.searchTracks("ADA FINCH", 1, 1, false);
        assertEquals(1, second.size());
        assertEquals(all.get(1).id, second.get(0).id);
        assertEquals(0, repository.searchTracks("no such song", 0, 100, false).size());

        // Stored, so a result added to a playlist by id has a row to show.
        assertEquals(1, new TrackDao(context).queryTracks("SELECT * FROM t_track WHERE id = ?", new String[]{all.get(2).id}).size());
    }

    @Test
    public void serverErrorIsThrown() throws Exception {
        // Appending a path the server does not serve makes the request fail, and the repository
        // must surface that as IOException rather than as an empty list.
        System.setProperty("freemusic.tracks.base", base + "/gone");
        try {
            new TrackRepository(context).searchTracks("harbour", 0, 100, false);
            fail();
        } catch (IOException expected) {
        }
    }
}
