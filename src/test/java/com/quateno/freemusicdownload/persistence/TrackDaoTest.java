/*
 * Saves 305 tracks, stamps their last play times one second apart, trims the history and checks
 * that the newest 299 remain, newest first.
 */
package com.quateno.freemusicdownload.persistence;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.prirovik.freemusic.Beans;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackDaoTest {

    @Test
    public void trimOldTracksDropsTheOldestHistoryEntries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TrackDao dao = new TrackDao(app);
        List<Track> tracks = new ArrayList<Track>();
        for (int i = 0; i < 305; i++) {
            tracks.add(Beans.track("h" + i, "Song " + i));
        }
        dao.saveTracks(tracks);
        SQLiteDatabase db = DatabaseHelper.getInstance(app).getWritableDatabase();
        for (int i = 0; i < 305; i++) {
            db.execSQL("UPDATE t_track SET lastPlayTime = ? WHERE id = ?",
                    new Object[]{String.format("2017-05-01 10:%02d:%02d.000", i / 60, i % 60), "h" + i});
        }

        dao.trimOldTracks();

        List<Track> history = dao.getHistoryTracks();
        assertEquals(299, history.size());
        assertEquals("h304", history.get(0).id);
        // The six oldest, h0 to h5, were dropped.
        assertEquals("h6", history.get(298).id);
    }
}
