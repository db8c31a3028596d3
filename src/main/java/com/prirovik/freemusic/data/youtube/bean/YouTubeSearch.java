/*
 * Holds one search result and converts it into either a Video or a Playlist, depending on which id
 * it carries. Each converter is paired with a private check that every field it reads is present,
 * and it returns null when that check fails. Statistics and content details are set afterwards by
 * the search fetchers from a separately loaded video, so the video conversions depend on that
 * step.
 */
package com.prirovik.freemusic.data.youtube.bean;

import android.text.TextUtils;

import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.data.api.bean.Video;

import java.io.Serializable;

public class YouTubeSearch implements Serializable {

    /**
     * Carries a video id or a playlist id; which of the two is non-empty decides which converter
     * can succeed.
     */
    private SearchId id;
    private Snippet snippet;
    private ContentDetails contentDetails;
    private Statistics statistics;

    public SearchId getId() {
        return id;
    }

    public void setId(SearchId id) {
        this.id = id;
    }

    public Snippet getSnippet() {
        return snippet;
    }

    public void setSnippet(Snippet snippet) {
        this.snippet = snippet;
    }

    public ContentDetails getContentDetails() {
        return contentDetails;
    }

    public void setContentDetails(ContentDetails contentDetails) {
        this.contentDetails = contentDetails;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public void setStatistics(Statistics statistics) {
        this.statistics = statistics;
    }

    /**
     * Performs a full video conversion that includes the duration. Returns null when a field is
     * missing or when the like and dislike counts sum to zero.
     */
    public Video convertToVideo() {
        if (isVideoAvailable()) {
            Video video = new Video();
            video.setId(id.getVideoId());
            video.setTitle(snippet.getTitle());
            video.setPreview(snippet.getThumbnails().getMedium().getUrl());
            video.setViewCount(statistics.getViewCount());

            float like = Float.valueOf(statistics.getLikeCount());
            float dislike = Float.valueOf(statistics.getDislikeCount());
            float total = like + dislike;

            // A zero total leaves the Video unreturned, which avoids a division by zero. For
            // example, 9 likes and 1 dislike give 9 / 10 * 100, producing "90.0%".
            if (total != 0) {
                video.setRating(like / total * 100 + "%");
                video.setDuration(contentDetails.getDuration());
                return video;
            }
        }

        return null;
    }

    /**
     * Requires a non-empty id, title, medium thumbnail URL, view count, like count, dislike count
     * and duration, the same set of fields the playlist-item check demands.
     */
    private boolean isVideoAvailable() {
        return (id != null && !TextUtils.isEmpty(id.getVideoId())) &&
                (snippet != null && !TextUtils.isEmpty(snippet.getTitle())) &&
                (snippet.getThumbnails() != null && snippet.getThumbnails().getMedium() != null
                        && !TextUtils.isEmpty(snippet.getThumbnails().getMedium().getUrl())) &&
                statistics != null && !TextUtils.isEmpty(statistics.getViewCount()) &&
                !TextUtils.isEmpty(statistics.getLikeCount()) &&
                !TextUtils.isEmpty(statistics.getDislikeCount()) &&
                contentDetails != null && !TextUtils.isEmpty(contentDetails.getDuration());
    }

    /**
     * Needs only the playlist id, title, thumbnail and content details; statistics are never read.
     */
    public Playlist convertToPlaylist() {
        if (!isPlaylistAvailable()) {
            return null;
        }

        Playlist playlist = new Playlist();
        playlist.setId(id.getPlaylistId());
        playlist.setTitle(snippet.getTitle());
        playlist.setPreview(snippet.getThumbnails().getMedium().getUrl());
        // Reads the item count from the same contentDetails object that isPlaylistAvailable
        // checked for null.
        playlist.setItemCount(getContentDetails().getItemCount());

        return playlist;
    }

    private boolean isPlaylistAvailable() {
        return (id != null && !TextUtils.isEmpty(id.getPlaylistId())) &&
                (snippet != null && !TextUtils.isEmpty(snippet.getTitle())) &&
                (snippet.getThumbnails() != null && snippet.getThumbnails().getMedium() != null
                        && !TextUtils.isEmpty(snippet.getThumbnails().getMedium().getUrl())) &&
                (contentDetails != null);
    }

    /**
     * Works like convertToVideo but never sets the duration, so it succeeds even when content
     * details were never filled in. The rating is computed the same way, and a zero
     * like-plus-dislike total still yields null.
     */
    public Video convertToSearchVideo() {
        if (!isSearchVideoAvailable()) {
            return null;
        }

        Video video = new Video();
        video.setId(id.getVideoId());
        video.setTitle(snippet.getTitle());
        video.setPreview(snippet.getThumbnails().getMedium().getUrl());
        video.setViewCount(statistics.getViewCount());

        float like = Float.valueOf(statistics.getLikeCount());
        float dislike = Float.valueOf(statistics.getDislikeCount());
        float total = like + dislike;

        if (total == 0) {
            return null;
        }

        video.setRating(like / total * 100 + "%");

        return video;
    }

    /**
     * Matches isVideoAvailable except that contentDetails and its duration are not required.
     */
    private boolean isSearchVideoAvailable() {
        return (id != null && !TextUtils.isEmpty(id.getVideoId())) &&
                (snippet != null && !TextUtils.isEmpty(snippet.getTitle())) &&
                (snippet.getThumbnails() != null && snippet.getThumbnails().getMedium() != null
                        && !TextUtils.isEmpty(snippet.getThumbnails().getMedium().getUrl())) &&
                (statistics != null && !TextUtils.isEmpty(statistics.getViewCount())) &&
                !TextUtils.isEmpty(statistics.getLikeCount()) &&
                !TextUtils.isEmpty(statistics.getDislikeCount());
    }

}
