/*
 * Stores videos in the VIDEOS_ENTITY table as Gson JSON and reads them back grouped by playlist.
 * Every write goes through toEntity, which keys the row by playlist id plus video id, so one video
 * can sit in several playlists as separate rows. Every read goes through toVideo and is filtered
 * by isValidVideo. Favorites are ordinary rows whose playlist id is the MY_FAVORITE_PLAYLIST_ID
 * constant, so toggleFavorite reuses the normal save, lookup and delete paths through the
 * PersistenceManager singleton's DAO.
 */
package com.prirovik.freemusic.persistence;

import com.prirovik.freemusic.ExceptionReporter;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.persistence.entity.VideoEntity;
import com.prirovik.freemusic.persistence.entity.VideosEntityDao;
import com.prirovik.http.util.GsonHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VideoLibrary {

    /**
     * Loads every row, deserializes it and buckets it by playlist id. The LinkedHashMap keeps
     * playlists in the order their first row comes back from loadAll, and each list keeps row
     * order. Rows failing isValidVideo are dropped silently, and an empty table yields an empty
     * map.
     */
    public static Map<String, List<Video>> getPlaylistVideos() {
        List<VideoEntity> videosEntityList = PersistenceManager.getInstance().getVideosDao().loadAll();
        Map<String, List<Video>> playListVideos = new LinkedHashMap<>();
        for (VideoEntity videoEntity : videosEntityList) {
            Video video = toVideo(videoEntity);
            if (isValidVideo(video)) {
                List<Video> videos;
                if (playListVideos.containsKey(video.getPlayListId())) {
                    videos = playListVideos.get(video.getPlayListId());
                } else {
                    videos = new ArrayList<>();
                    playListVideos.put(video.getPlayListId(), videos);
                }

                videos.add(video);
            }
        }
        return playListVideos;
    }

    /**
     * Gate for reading, saving, removing and toggling: both ids must be non-empty because
     * makeIndexId builds the primary key from them.
     */
    private static boolean isValidVideo(Video video) {
        return video != null
                && video.realVideo()
                && video.getId() != null
                && !video.getId().isEmpty()
                && (video.getPlayListId() != null
                && !video.getPlayListId().isEmpty());//PlayList ID is needed for primary key
    }

    /**
     * Returns true when insertOrReplace reports a positive row id, and false for an invalid video
     * without touching the database. An existing row with the same playlist and video id is
     * overwritten.
     */
    public static boolean saveVideo(Video video) {
        if (isValidVideo(video)) {
            final VideoEntity videoEntity = toEntity(video);
            return PersistenceManager.getInstance().getVideosDao().insertOrReplace(videoEntity) > 0;
        }
        return false;
    }

    /**
     * Null or empty lists do nothing; each element goes through removeVideo, so a missing row is
     * reported without stopping the loop.
     */
    public static void removeVideos(List<Video> videos) {
        if (videos != null && !videos.isEmpty()) {
            for (Video video : videos) {
                removeVideo(video);
            }
        }
    }

    /**
     * Looks up the single row with this video id under the favorites playlist id; unique() gives
     * null when none matches, which yields false.
     */
    public static boolean isFavorite(final Video item) {
        final VideoEntity videoEntity =
                PersistenceManager.getInstance().getVideosDao()
                        .queryBuilder()
                        .where(VideosEntityDao.Properties.videoId.eq(item.getId()),
                                VideosEntityDao.Properties.playListId.eq("MY_FAVORITE_PLAYLIST_ID")).build().unique();
        return videoEntity != null;
    }

    /**
     * Validity is checked before the playlist id is overwritten, so the video must already carry a
     * non-empty playlist id; the caller's object keeps the favorites id after the call.
     */
    public static void toggleFavorite(Video video) {
        if (!isValidVideo(video)) {
            return;
        }

        video.setPlayListId("MY_FAVORITE_PLAYLIST_ID");
        // For example, an already favorited video with id abc is found and deleted; otherwise it
        // is saved as row MY_FAVORITE_PLAYLIST_ID_abc.
        if (isFavorite(video)) {
            removeVideo(video);
        } else {
            saveVideo(video);
        }
    }

    public static void removeVideo(Video video) {
        if (isValidVideo(video)) {

            VideoEntity videoEntity = PersistenceManager.getInstance().getVideosDao()
                    .queryBuilder()
                    .where(VideosEntityDao.Properties.videoId.eq(video.getId()),
                            VideosEntityDao.Properties.playListId.eq(video.getPlayListId())).build().unique();
            // A missing row is not thrown to the caller but passed to ExceptionReporter, and
            // nothing is deleted.
            if (videoEntity == null) {
                ExceptionReporter.report(new RuntimeException("Video not found in database"));
            } else {
                PersistenceManager.getInstance().getVideosDao().delete(videoEntity);
            }
        }
    }

    /**
     * The whole Video is rebuilt from the JSON in the details column; the separate id columns are
     * not read back.
     */
    public static Video toVideo(VideoEntity videoEntity) {
        final String videoDetails = videoEntity.getVideoDetails();
        return GsonHolder.getGson().fromJson(videoDetails, Video.class);
    }

    /**
     * Copies both ids into their own columns so queries can filter on them, and stores the full
     * object as JSON for toVideo.
     */
    public static VideoEntity toEntity(Video video) {
        final VideoEntity videoEntity = new VideoEntity();
        videoEntity.setVideoIndexId(makeIndexId(video));
        videoEntity.setVideoId(video.getId());
        videoEntity.setPlayListId(video.getPlayListId());
        videoEntity.setVideoDetails(GsonHolder.getGson().toJson(video));

        return videoEntity;
    }

    private static String makeIndexId(Video video) {
        // For example, playlist PL1 and video abc give the key PL1_abc.
        return video.getPlayListId() + "_" + video.getId();
    }
}
