/*
 * Holds one playlist entry's snippet, statistics and content details, and converts them into the
 * app's Video. Statistics and content details come from a separately loaded video:
 * PlaylistItemsFetcher copies them onto the item. Until those setters have run, convertToVideo
 * returns null.
 */
package com.prirovik.freemusic.data.youtube.bean;

import android.text.TextUtils;

import com.prirovik.freemusic.data.api.bean.Video;

import java.io.Serializable;

public class YouTubePlaylistItem implements Serializable {

    private Snippet snippet;
    private Statistics statistics;
    private ContentDetails contentDetails;

    public Snippet getSnippet() {
        return snippet;
    }

    public void setSnippet(Snippet snippet) {
        this.snippet = snippet;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public void setStatistics(Statistics statistics) {
        this.statistics = statistics;
    }

    public ContentDetails getContentDetails() {
        return contentDetails;
    }

    public void setContentDetails(ContentDetails contentDetails) {
        this.contentDetails = contentDetails;
    }

    /**
     * Returns null when a required field is missing or when the like and dislike counts add up to
     * zero.
     */
    public Video convertToVideo() {
        if (!isAvailable()) {
            return null;
        }

        Video video = new Video();
        video.setId(snippet.getResourceId().getVideoId());
        video.setTitle(snippet.getTitle());
        video.setPreview(snippet.getThumbnails().getMedium().getUrl());
        video.setViewCount(statistics.getViewCount());

        // The counts arrive as strings; isAvailable has only checked that they are non-empty
        // before Float.valueOf parses them.
        float like = Float.valueOf(statistics.getLikeCount());
        float dislike = Float.valueOf(statistics.getDislikeCount());
        float total = like + dislike;

        // With no likes and no dislikes the rating would divide by zero, so the whole item is
        // dropped instead of being given a rating.
        if (total == 0) {
            return null;
        }

        // Rating is the like share as a percentage string. For example, 30 likes and 10 dislikes
        // give 30 / 40 * 100 = 75.0, stored as "75.0%".
        video.setRating(like / total * 100 + "%");

        video.setDuration(contentDetails.getDuration());

        return video;
    }

    /**
     * Requires a non-empty value for every field convertToVideo reads, including the duration, so
     * a missing piece yields null rather than an exception.
     */
    private boolean isAvailable() {
        return (snippet != null) &&
                (snippet.getResourceId() != null &&
                !TextUtils.isEmpty(snippet.getResourceId().getVideoId())) &&
                (!TextUtils.isEmpty(snippet.getTitle())) &&
                (snippet.getThumbnails() != null && snippet.getThumbnails().getMedium() != null
                && !TextUtils.isEmpty(snippet.getThumbnails().getMedium().getUrl())) &&
                statistics != null && !TextUtils.isEmpty(statistics.getViewCount()) &&
                        !TextUtils.isEmpty(statistics.getLikeCount()) &&
                        !TextUtils.isEmpty(statistics.getDislikeCount()) &&
                contentDetails != null && !TextUtils.isEmpty(contentDetails.getDuration());
    }

}
