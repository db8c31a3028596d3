/*
 * Holds one row of the video table: videoIndexId is the primary key, videoId and playListId sit in
 * their own columns for filtering, and videoDetails keeps the serialized video.
 * VideoLibrary.toEntity fills all four fields, and the DAO builds instances through the
 * four-argument constructor when reading rows.
 */
package com.prirovik.freemusic.persistence.entity;

public class VideoEntity {

    /**
     * Built as playlist id, underscore, video id, so one video in two playlists gives two distinct
     * keys.
     */
    private String videoIndexId;
    private String videoId;
    private String playListId;
    private String videoDetails;

    public VideoEntity(String videoIndexId, String videoId, String playListId, String videoDetails) {
        this.videoIndexId = videoIndexId;
        this.videoId = videoId;
        this.playListId = playListId;
        this.videoDetails = videoDetails;
    }

    public VideoEntity() {
        //Empty
    }


    public String getVideoIndexId() {
        return videoIndexId;
    }

    public void setVideoIndexId(String videoIndexId) {
        this.videoIndexId = videoIndexId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getPlayListId() {
        return playListId;
    }

    public void setPlayListId(String playListId) {
        this.playListId = playListId;
    }

    public String getVideoDetails() {
        return videoDetails;
    }

    public void setVideoDetails(String videoDetails) {
        this.videoDetails = videoDetails;
    }

}
