/*
 * Plain data holder for one playlist row; count is kept as text, and PlaylistDao.getPlaylists
 * fills all four fields.
 */
package com.quateno.freemusicdownload.persistence;

public class Playlist {

    public String id;
    public String title;
    public String count;
    public String artworkUrl;


    public Playlist() {

    }

    public Playlist(String id, String title, String count, String artworkUrl) {
        this.id = id;
        this.title = title;
        this.count = count;
        this.artworkUrl = artworkUrl;
    }
}
