/*
 * Drives an expandable list of playlist groups. Each group row shows the group name, and each
 * child row is one playlist cell whose view is built by a PlaylistGridAdapter kept per group
 * position. setGroups supplies the data and refreshes the list, and until it is called the group
 * count is 0. Taps on group rows and playlist cells go to the registered listener, if one is set.
 * The grid view is only stored and returned here, and ids are plain positions declared unstable.
 */
package com.prirovik.freemusic.main.view.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.FreeMusicApplication;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.main.model.bean.PlayListGroup;
import com.prirovik.freemusic.util.widget.ExpandableGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenresAdapter extends BaseExpandableListAdapter {
    private List<PlayListGroup> groups;
    private ExpandableGridView gridView;
    private OnPlaylistSelectedListener listener;

    private LayoutInflater inflater = LayoutInflater.from(FreeMusicApplication.getAppContext());
    // One grid adapter per group, reused across child views
    private Map<Integer, PlaylistGridAdapter> childAdapters = new HashMap<>();

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getPlaylistAt(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getPlayListGroup(groupPosition);
    }

    /**
     * The lint suppression covers the Integer-keyed HashMap field, whose initializer runs as part
     * of this constructor.
     */
    @SuppressLint("UseSparseArrays")
    public GenresAdapter() {
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Expects setGroups to have been called first; a group whose playlist list is null counts
        // as having no children.
        List<Playlist> playlists = groups.get(groupPosition).getPlayLists();
        return playlists == null ? 0 : playlists.size();
    }


    public PlayListGroup getPlayListGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public Playlist getPlaylistAt(int groupPosition, int childPosition) {
        List<Playlist> playLists = getPlayListGroup(groupPosition).getPlayLists();
        return playLists.get(childPosition);
    }


    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final PlayListGroup playListGroup = getPlayListGroup(groupPosition);
        // When the group at this position is null, convertView is returned exactly as passed,
        // without binding.
        if (playListGroup != null) {
            final GroupHolder holder;
            // Group rows keep their holder in the view's plain tag, while child cells use a keyed
            // tag, so neither reads the other's holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.genres_expandable_group_layout, parent, false);
                holder = new GroupHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            holder.nameView.setText(playListGroup.getGroupName());
            // The click listener is replaced on every bind so that it always refers to the group
            // now bound to this row.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGroupSelected(playListGroup);
                    }
                }
            });
        }

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        PlaylistGridAdapter childAdapter;
        // Adapters are cached by position, not by group, so the list is set again on every call:
        // after setGroups, position 2 may hold a different group from the one the cached adapter
        // first received.
        if (!childAdapters.containsKey(groupPosition)) {
            childAdapter = new PlaylistGridAdapter();
            childAdapter.setPlaylists(getPlayListGroup(groupPosition).getPlayLists());
            childAdapters.put(groupPosition, childAdapter);
        } else {
            childAdapter = childAdapters.get(groupPosition);
            childAdapter.setPlaylists(getPlayListGroup(groupPosition).getPlayLists());
        }

        // The child position indexes straight into the group's list, so child 3 of group 1 is the
        // fourth playlist of the second group, drawn by that group's grid adapter.
        View itemView = childAdapter.getView(childPosition, convertView, parent);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The playlist is looked up when the cell is tapped, from the groups current
                    // at that moment, not captured at bind time.
                    listener.onPlaylistSelected(getPlaylistAt(groupPosition, childPosition));
                }
            }
        });

        return itemView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setGroups(List<PlayListGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setGridView(ExpandableGridView gridView) {
        this.gridView = gridView;
    }

    public ExpandableGridView getGridView() {
        return gridView;
    }

    private class GroupHolder {
        TextView nameView;

        GroupHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.genres_group_name);
        }
    }

    public void setListener(OnPlaylistSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnPlaylistSelectedListener {
        void onPlaylistSelected(Playlist playlist);
        void onGroupSelected(PlayListGroup playlistGroup);
    }
}
