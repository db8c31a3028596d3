/*
 * One video as the lists, the player and the database see it. Two videos are equal when their
 * video ids are, whatever playlist they are tagged with. toString() gives the JSON form that
 * toVideo reads back; favourite and playing state are asked of the runtime, not stored.
 */
package com.prirovik.freemusic.data.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.prirovik.freemusic.runtime.AppRuntime;
import com.prirovik.http.util.GsonHolder;

public class Video implements Parcelable, Cloneable {
    private String id;
    private String title;
    private String preview;
    private String viewCount;
    private String rating;
    private String duration;
    private String playListId;
    /**
     * Gson skips transient fields, so this selection flag is left out of the JSON. It is not
     * written to the Parcel either, so copies made either way start unchecked.
     */
    private transient boolean checked;

    public Video() {
    }

    /**
     * Reads the seven strings in the order writeToParcel writes them; both lists must change
     * together.
     */
    protected Video(Parcel in) {
        id = in.readString();
        title = in.readString();
        preview = in.readString();
        viewCount = in.readString();
        rating = in.readString();
        duration = in.readString();
        playListId = in.readString();
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    /**
     * Parses the JSON written by toString; checked is not in that JSON, so it comes back false.
     */
    public static Video toVideo(String json) {
        return GsonHolder.getGson().fromJson(json, Video.class);
    }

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

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    /**
     * duration has no getter here; it moves only through the Parcel and the JSON form.
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPlayListId() {
        return playListId;
    }

    public void setPlayListId(String playListId) {
        this.playListId = playListId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getUrl() {
        return "https://www.youtube.com/watch?v=" + id;
    }

    public boolean realVideo() {
        return true;
    }

    /**
     * Asks the runtime's store on each call instead of keeping the result, so it follows later
     * changes.
     */
    public boolean isMyFavorite() {
        return AppRuntime.getInstance().getStore().containsVideo(this);
    }

    /**
     * Since equals compares ids only, any Video with the current video's id counts as playing; if
     * there is no current video, the result is false.
     */
    public boolean isPlaying() {
        return equals(AppRuntime.getInstance().getCache().getCurrentVideo());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Video)) return false;
        Video other = (Video) o;
        // Two videos without an id are equal; one with a null id and one with a set id are not.
        return id != null ? id.equals(other.id) : other.id == null;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, so HashSet and HashMap look videos up by id alone.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        // The JSON keys come from the field names, and toVideo reads by those names, so renaming a
        // field changes both sides.
        return GsonHolder.getGson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The same order the Parcel constructor reads.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(preview);
        dest.writeString(viewCount);
        dest.writeString(rating);
        dest.writeString(duration);
        dest.writeString(playListId);
    }
}
