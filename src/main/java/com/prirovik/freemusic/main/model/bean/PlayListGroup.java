/*
 * Bean pairing a group name with its playlists. Equality compares names only, ignoring case, which
 * lets PlayListGroupModel find an existing group.
 */
package com.prirovik.freemusic.main.model.bean;

import com.prirovik.freemusic.data.api.bean.Playlist;

import java.util.List;

public class PlayListGroup {

    private String groupName;
    private List<Playlist> playLists;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<Playlist> getPlayLists() {
        return playLists;
    }

    public void setPlayLists(List<Playlist> playLists) {
        this.playLists = playLists;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;

        if(obj == null || getClass() != obj.getClass())
            return false;

        PlayListGroup target = (PlayListGroup) obj;
        // Example: a group named "Genres" equals one named "genres" even when their playlists
        // differ.
        return getGroupName().equalsIgnoreCase(target.getGroupName());

    }
}
