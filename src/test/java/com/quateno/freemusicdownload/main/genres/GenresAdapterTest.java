/*
 * Checks that GenresAdapter's ad rows never hide a track. For track counts of 4, 9, 12 and 30 it
 * turns ad rows on and checks that the non-ad rows map, in order and once each, to track indexes 0
 * up to the shown count.
 */
package com.quateno.freemusicdownload.main.genres;

import static org.junit.Assert.assertEquals;

import com.prirovik.ads.NativeAdView;
import com.prirovik.freemusic.TestApplication;
import com.quateno.freemusicdownload.persistence.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.OldInstall.class)
public class GenresAdapterTest {

    /** With ads every fifth row is an ad; the other rows must show every track of the loaded pages once. */
    @Test
    public void adRowsHideNoTrack() throws Exception {
        for (int n : new int[]{4, 9, 12, 30}) {
            List<Track> tracks = new ArrayList<Track>();
            for (int i = 0; i < n; i++) {
                tracks.add(new Track());
            }
            GenresAdapter adapter = new GenresAdapter(RuntimeEnvironment.getApplication(), tracks);
            // Reflection sets the private adViews field to a one-element list holding null, which
            // turns ad rows on without loading any real ad.
            Field adViews = GenresAdapter.class.getDeclaredField("adViews");
            adViews.setAccessible(true);
            adViews.set(adapter, Collections.<NativeAdView>singletonList(null));

            List<Integer> shown = new ArrayList<Integer>();
            for (int row = 0; row < adapter.getCount(); row++) {
                // Rows 4, 9, 14 and so on are the ad rows; every other row is passed to
                // getTrackIndex.
                if ((row + 1) % 5 != 0) {
                    shown.add(adapter.getTrackIndex(row));
                }
            }
            List<Integer> expected = new ArrayList<Integer>();
            // At most 12 tracks are expected, one page, so for 30 tracks the indexes run from 0 to
            // 11 and for 4 tracks from 0 to 3.
            for (int i = 0; i < Math.min(n, 12); i++) {
                expected.add(i);
            }
            assertEquals("tracks shown for " + n + " tracks", expected, shown);
        }
    }
}
