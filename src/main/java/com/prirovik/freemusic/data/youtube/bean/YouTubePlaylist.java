/*
 * Holds a playlist's id, snippet and content details, and turns them into the app's Playlist.
 * convertToPlayList first asks isAvailable whether every field it reads is present. That lets the
 * copying steps walk the snippet, thumbnail and content details chains without null checks of
 * their own.
 */
package com.prirovik.freemusic.data.youtube.bean;

import android.text.TextUtils;

import com.prirovik.freemusic.data.api.bean.Playlist;

import java.io.Serializable;

public class YouTubePlaylist implements Serializable {

    private String id;

    private Snippet snippet;
    private ContentDetails contentDetails;

    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    /**
     * Returns null instead of a partly filled Playlist when any required field is missing.
     */
    public Playlist convertToPlayList() {
        if (!isAvailable()) {
            return null;
        }

        Playlist playlist = new Playlist();
        playlist.setId(getId());
        playlist.setTitle(getSnippet().getTitle());
        playlist.setPreview(getSnippet().getThumbnails().getMedium().getUrl());
        playlist.setItemCount(getContentDetails().getItemCount());

        return playlist;
    }

    /**
     * Checks each link of the chains that convertToPlayList reads, in the order it reads them, so
     * short-circuiting stops before a null is dereferenced. Only the presence of contentDetails is
     * required here; the item count itself is not checked.
     */
    private boolean isAvailable() {
        return (!TextUtils.isEmpty(id)) &&
                (snippet != null && !TextUtils.isEmpty(snippet.getTitle())) &&
                (snippet.getThumbnails() != null && snippet.getThumbnails().getMedium() != null
                && !TextUtils.isEmpty(snippet.getThumbnails().getMedium().getUrl())) &&
                (contentDetails != null);
    }

}
