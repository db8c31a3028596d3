/*
 * One playlist: a remote one found by search, or a stored one. Stored playlists come back from
 * JSON as plain Playlist, so what kind a playlist is follows from its id. Equal when the ids are.
 */
package com.prirovik.freemusic.data.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Playlist implements Parcelable {
    private String id;
    private String title;
    private String preview;
    private int itemCount;

    public Playlist() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; if one order changes without
     * the other, the fields come back mixed up.
     */
    protected Playlist(Parcel in) {
        id = in.readString();
        title = in.readString();
        preview = in.readString();
        itemCount = in.readInt();
    }

    /**
     * Lets Android rebuild a Playlist from a Parcel, as when one is passed in an Intent or a
     * Bundle.
     */
    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    /**
     * Builds the web playlist page from the id; a null id puts the text "null" at the end.
     */
    public String getUrl() {
        return "https://www.youtube.com/playlist?list=" + id;
    }

    /**
     * The constant is the receiver of equals, so a null id gives false instead of throwing.
     */
    public boolean isCreateNewPlayList() {
        return "CREATE_NEW_PLAYLIST_ID".equals(id);
    }

    public boolean isMyFavoritePlayList() {
        return "MY_FAVORITE_PLAYLIST_ID".equals(id);
    }

    public boolean isPlayHistoryPlayList() {
        return "PLAY_HISTORY_PLAYLIST_ID".equals(id);
    }

    /**
     * A prefix match, so every id that starts with this marker counts, including the collection
     * ids below.
     */
    public boolean isCustomPlayList() {
        return id != null && id.startsWith("CUSTOM_NEW_PLAYLIST_ID");
    }

    /**
     * This prefix extends the one isCustomPlayList checks, so every id accepted here is accepted
     * there too.
     */
    public boolean isCustomCollectionPlayList() {
        return id != null && id.startsWith("CUSTOM_NEW_PLAYLIST_ID_COLLECTION");
    }

    /**
     * A playlist kept on this device: the fixed ones and the user's own.
     */
    public boolean isMyPlaylist() {
        // Collection playlists are included through isCustomPlayList's prefix match.
        return isCreateNewPlayList() || isMyFavoritePlayList() || isPlayHistoryPlayList() || isCustomPlayList();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Playlist)) return false;
        Playlist other = (Playlist) o;
        // Only the id is compared, and title, preview and item count are ignored; two playlists
        // with null ids are equal.
        return id != null ? id.equals(other.id) : other.id == null;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids give equal hashes, and a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(preview);
        dest.writeInt(itemCount);
    }
}
