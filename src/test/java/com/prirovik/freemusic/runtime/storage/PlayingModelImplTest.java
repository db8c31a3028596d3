/*
 * Unit tests of PlayingModelImpl as a play queue, built in setUp from three videos and an AdVideo
 * that the model drops. They check stepping forward and back with wrap-around, the modes reached
 * through switchPlayMode and toggleShuffle, random picks in shuffle, an empty queue, and inserting
 * a new current video. The numbers 1 and 2 for play state, and 0, 1 and 2 for play mode, are the
 * values the model itself reports.
 */
package com.prirovik.freemusic.runtime.storage;

import com.prirovik.freemusic.Beans;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.runtime.bean.AdVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The play queue: next/previous over the list, the three play modes, and choosing the current
 * video.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayingModelImplTest {

    private PlayingModelImpl model;
    /**
     * JUnit makes a new instance for each test, so these videos and the model are fresh each time.
     */
    private Video a = Beans.video("vA");
    private Video b = Beans.video("vB");
    private Video c = Beans.video("vC");

    @Before
    public void setUp() {
        model = new PlayingModelImpl();
        // The ad row is dropped from the queue.
        model.setPlaylist(Arrays.asList(a, new AdVideo(), b, c));
    }

    @Test
    public void nextAndPreviousWalkTheQueueAndWrapAround() {
        // Three, not four: the AdVideo is left out of the queue.
        assertEquals(3, model.getPlaylistSize());
        model.setCurrentVideo(c);
        // Choosing a current video gives state 1, the same state resumePlayback returns to.
        assertEquals(1, model.getPlayState());
        // From the last video, next wraps to the first.
        model.playNext();
        assertEquals(a, model.getCurrentVideo());
        model.playPrevious();
        assertEquals(c, model.getCurrentVideo());
        // Previous steps back from c to b.
        model.playPrevious();
        assertEquals(b, model.getCurrentVideo());
    }

    @Test
    public void repeatOneRepeatsOnlyWhenAVideoEnds() {
        // Two switches from the starting mode 0 reach mode 2, repeat one.
        model.switchPlayMode();
        model.switchPlayMode();
        assertEquals(2, model.getPlayMode());
        model.setCurrentVideo(a);
        // In repeat one, a finished video plays again, while playNext still moves on to b.
        model.playNextOnFinish();
        assertEquals(a, model.getCurrentVideo());
        model.playNext();
        assertEquals(b, model.getCurrentVideo());
    }

    @Test
    public void shufflePicksFromTheQueueAndTogglesBack() {
        model.toggleShuffle();
        assertEquals(1, model.getPlayMode());
        model.setCurrentVideo(a);
        // Random picks: every video comes up, and (unlike the other modes) one can follow itself.
        Set<Video> picked = new HashSet<>();
        boolean repeated = false;
        // Fifty draws from three videos; if picks were uniform, missing one of them would have a
        // chance of about 5 in a billion.
        for (int i = 0; i < 50; i++) {
            Video before = model.getCurrentVideo();
            model.playNextOnFinish();
            picked.add(model.getCurrentVideo());
            repeated |= before == model.getCurrentVideo();
        }
        assertEquals(new HashSet<>(Arrays.asList(a, b, c)), picked);
        assertTrue(repeated);
        model.toggleShuffle();
        assertEquals(0, model.getPlayMode());
    }

    @Test
    public void playFirstWithNothingQueuedPlaysNothing() {
        // With only an ad, the queue is empty after dropping it, so playFirst leaves no current
        // video.
        model.setPlaylist(Arrays.<Video>asList(new AdVideo()));
        model.playFirst();
        assertNull(model.getCurrentVideo());
    }

    @Test
    public void aNewCurrentVideoIsQueuedAfterTheCurrentOne() {
        model.setCurrentVideo(a);
        Video d = Beans.video("vD");
        // A video not in the queue is inserted just after the current one (a at 0), so d lands at
        // index 1 and becomes current.
        model.setCurrentVideo(d);
        assertEquals(Arrays.asList(a, d, b, c), model.getPlaylist());
        assertEquals(1, model.getCurrentIndex());
        model.pause();
        // Pausing gives state 2.
        assertEquals(2, model.getPlayState());
        model.resumePlayback();
        assertEquals(1, model.getPlayState());
    }
}
