/*
 * Loads a playlist id the server does not know and checks that the loader reports exactly one
 * error, keeps no items and is no longer loading. loadAndWait reads the listener's end counter,
 * starts the load, and then pumps the main looper with short sleeps until the counter changes or
 * ten seconds pass. Success and error both move that counter, so the wait ends on either outcome,
 * and the failed count tells them apart.
 */
package com.prirovik.freemusic.data.api.base;

import com.prirovik.freemusic.data.api.bean.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The video API loaders against the stand-in server: an unknown playlist id (the server's 404)
 * reaches the error callback.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoApiLoadersTest {
    @Test
    public void anUnknownPlaylistReachesTheErrorCallback() {
        PlaylistLoader<Video> unknown = PlaylistLoaderFactory.playlistItemsLoader("PLnoSuchList");
        Events events = listen(unknown);
        loadAndWait(unknown, events);
        assertEquals(1, events.failed);
        assertTrue(unknown.getItems().isEmpty());
        assertFalse(unknown.isLoading());
    }

    private static Events listen(PlaylistLoader loader) {
        Events events = new Events();
        loader.setListener(events);
        return events;
    }

    private static void loadAndWait(PlaylistLoader loader, Events events) {
        // Read before load() so that a callback fired during load itself still counts as a change.
        int before = events.ended[0];
        loader.load();
        waitUntil(events.ended, before);
    }

    /** Runs the main looper until the counter moves away from the given value. */
    private static void waitUntil(int[] counter, int value) {
        // A ten-second bound; past it, the loop stops and the assertion below fails with "no
        // answer in time" instead of hanging.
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
        /**
         * Held in a one-element array so waitUntil can reread the live value after each looper
         * pass; both callbacks below increment it, while failed counts only errors.
         */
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
