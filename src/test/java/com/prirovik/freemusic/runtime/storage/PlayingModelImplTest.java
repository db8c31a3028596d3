package com.prirovik.freemusic.runtime.storage;

import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.runtime.bean.AdVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The play queue: next/previous over the list, the three play modes, and choosing the current
 * video.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayingModelImplTest {

    private PlayingModelImpl model;
    private Video a = video("vA");
    private Video b = video("vB");
    private Video c = video("vC");

    @Before
    public void setUp() {
        model = new PlayingModelImpl();
        // The ad row is dropped from the queue.
        model.setPlaylist(Arrays.asList(a, new AdVideo(), b, c));
    }

    @Test
    public void nextAndPreviousWalkTheQueueAndWrapAround() {
        assertEquals(3, model.getPlaylistSize());
        model.setCurrentVideo(c);
        assertEquals(1, model.getPlayState());
        model.playNext();
        assertEquals(a, model.getCurrentVideo());
        model.playPrevious();
        assertEquals(c, model.getCurrentVideo());
        model.playPrevious();
        assertEquals(b, model.getCurrentVideo());
    }

    @Test
    public void repeatOneRepeatsOnlyWhenAVideoEnds() {
        model.switchPlayMode();
        model.switchPlayMode();
        assertEquals(2, model.getPlayMode());
        model.setCurrentVideo(a);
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
        for (int i = 0; i < 10; i++) {
            model.playNextOnFinish();
            assertTrue(model.getPlaylist().contains(model.getCurrentVideo()));
        }
        model.toggleShuffle();
        assertEquals(0, model.getPlayMode());
    }

    @Test
    public void aNewCurrentVideoIsQueuedAfterTheCurrentOne() {
        model.setCurrentVideo(a);
        Video d = video("vD");
        model.setCurrentVideo(d);
        assertEquals(Arrays.asList(a, d, b, c), model.getPlaylist());
        assertEquals(1, model.getCurrentIndex());
        model.pause();
        assertEquals(2, model.getPlayState());
        model.resumePlayback();
        assertEquals(1, model.getPlayState());
    }

    @Test
    public void seekingMovesTheStoredPositionWithinTheVideo() {
        model.setCurrentVideo(b);
        model.setProgress(25, 200);
        model.seekForward();
        assertEquals(35, model.getPausePosition());
        assertEquals(200, model.getDuration());
        model.setProgress(4, 200);
        model.seekBack();
        assertEquals(0, model.getPausePosition());
        assertEquals(b, model.getCurrentVideo());
    }

    private static Video video(String id) {
        Video v = new Video();
        v.setId(id);
        v.setTitle("Title " + id);
        return v;
    }
}
