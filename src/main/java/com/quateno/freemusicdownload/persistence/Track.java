/*
 * Carries a track's fields across a Parcel. writeToParcel writes eleven values: six strings, three
 * longs, then two strings. CREATOR reads them back in exactly that order. Both sides must change
 * together, because an extra or missing value on one side shifts every later read into the wrong
 * field.
 */
package com.quateno.freemusicdownload.persistence;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A track as stored in t_track and t_player_track. For local tracks the id is "local_" followed by
 * the media id and artworkUrl holds the album id; addFavoritesTime is null unless the track is a
 * favorite.
 */
public class Track implements Parcelable {

    public String id;
    public String title;
    public String username;
    public String artworkUrl;
    public String streamUrl;
    public String permalinkUrl;
    public long playbackCount;
    public long likesCount;
    public long duration;
    public String lastPlayTime;
    public String addFavoritesTime;

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.id);
        parcel.writeString(this.title);
        parcel.writeString(this.username);
        parcel.writeString(this.artworkUrl);
        parcel.writeString(this.streamUrl);
        parcel.writeString(this.permalinkUrl);
        parcel.writeLong(this.playbackCount);
        parcel.writeLong(this.likesCount);
        parcel.writeLong(this.duration);
        parcel.writeString(this.lastPlayTime);
        parcel.writeString(this.addFavoritesTime);
    }

    public static final Creator<Track> CREATOR = new Creator<Track>() {

        @Override
        public Track createFromParcel(Parcel parcel) {
            // Reads must match the write order one for one: id first, addFavoritesTime last.
            Track track = new Track();
            track.id = parcel.readString();
            track.title = parcel.readString();
            track.username = parcel.readString();
            track.artworkUrl = parcel.readString();
            track.streamUrl = parcel.readString();
            track.permalinkUrl = parcel.readString();
            track.playbackCount = parcel.readLong();
            track.likesCount = parcel.readLong();
            track.duration = parcel.readLong();
            track.lastPlayTime = parcel.readString();
            track.addFavoritesTime = parcel.readString();
            return track;
        }

        @Override
        public Track[] newArray(int size) {
            // Every element of the new array starts null.
            return new Track[size];
        }
    };
}
