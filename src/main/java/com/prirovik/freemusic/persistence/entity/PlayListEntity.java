/*
 * Holds one row of the playlist table: playListId is the primary key and playListDetails a free
 * text column.
 */
package com.prirovik.freemusic.persistence.entity;

public class PlayListEntity {

    private String playListId;
    private String playListDetails;

    public PlayListEntity(String playListId, String playListDetails) {
        this.playListId = playListId;
        this.playListDetails = playListDetails;
    }

    /**
     * Leaves both fields null until the setters fill them.
     */
    public PlayListEntity() {
        //Empty
    }

    public String getPlayListId() {
        return playListId;
    }

    public void setPlayListId(String playListId) {
        this.playListId = playListId;
    }

    public String getPlayListDetails() {
        return playListDetails;
    }

    public void setPlayListDetails(String playListDetails) {
        this.playListDetails = playListDetails;
    }



}
