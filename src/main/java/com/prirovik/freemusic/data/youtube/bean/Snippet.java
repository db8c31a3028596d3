/*
 * A JSON mapping shape only. With no setters or constructors, the fields can only be set by
 * reflection, and the nested classes follow the paths thumbnails.medium.url and
 * resourceId.videoId. Any level missing from the input stays null, so callers must check each step
 * for null.
 */
package com.prirovik.freemusic.data.youtube.bean;

import java.io.Serializable;

/**
 * Title, thumbnails and (for playlist items) the id of the video the item points at.
 */
public class Snippet implements Serializable {

    private String title;
    private Thumbnails thumbnails;
    private ResourceId resourceId;

    public String getTitle() {
        return title;
    }

    public Thumbnails getThumbnails() {
        return thumbnails;
    }

    public ResourceId getResourceId() {
        return resourceId;
    }

    public static class Thumbnails implements Serializable {
        /**
         * Only the medium thumbnail is modelled.
         */
        private Thumbnail medium;

        public Thumbnail getMedium() {
            return medium;
        }
    }

    public static class Thumbnail implements Serializable {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class ResourceId implements Serializable {
        private String videoId;

        public String getVideoId() {
            return videoId;
        }
    }
}
