/*
 * Binds a playlist's tracks to SwipeListView rows, each with a front layout, a check mark and a
 * remove button. getView passes each front layout to the list view's recycle with the row's
 * position, shows the check mark only while editing, and wires the remove button to the list
 * view's dismiss for that position. Cover art comes from the hosting MainActivity's image loader,
 * which also receives the flag set by setScrolling. The tracks and selection lists are held by
 * reference, so toggleSelection changes the caller's list.
 */
package com.quateno.freemusicdownload.main.playlists;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.quateno.freemusicdownload.MainActivity;
import com.quateno.freemusicdownload.R;
import com.quateno.freemusicdownload.persistence.Track;

import java.util.List;

/**
 * Tracks of one playlist on a SwipeListView; in edit mode rows carry a check mark for the ids in
 * selectedTrackIds. setListView must be called before getView or setEditing.
 */
public class PlaylistTrackAdapter extends BaseAdapter {

    private Context context;
    private List<Track> tracks;
    private List<String> selectedTrackIds;
    private SwipeListView listView;
    private String playlistId = null;
    private boolean editing = false;
    /**
     * Passed unchanged to the image loader with every cover request made in getView.
     */
    private boolean scrolling = false;

    public PlaylistTrackAdapter(Context context, List<Track> tracks, List<String> selectedTrackIds, SwipeListView listView) {
        this.context = context;
        this.tracks = tracks;
        this.selectedTrackIds = selectedTrackIds;
        this.listView = listView;
    }

    public void setListView(SwipeListView listView) {
        this.listView = listView;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public List<String> getSelectedTrackIds() {
        return selectedTrackIds;
    }

    public void setSelectedTrackIds(List<String> selectedTrackIds) {
        this.selectedTrackIds = selectedTrackIds;
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Rows swipe open to 20% of the screen width while editing and to 70% otherwise.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
        if (editing) {
            // With a 1080 pixel wide screen the offset is 216 while editing and 756 otherwise.
            // Integer division truncates, so a width of 1079 gives 215 and 755.
            listView.setOffsetLeft(MainActivity.screenWidth * 2 / 10);
        } else {
            listView.setOffsetLeft(MainActivity.screenWidth * 7 / 10);
        }
    }

    @Override
    public int getCount() {
        // Zero rows while tracks is null.
        return tracks == null ? 0 : tracks.size();
    }

    @Override
    public Object getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, which the InflateParams suppression covers.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_playlist_track, null);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.track_title);
            holder.usernameText = (TextView) convertView.findViewById(R.id.track_username);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.track_image);
            holder.frontLayout = (RelativeLayout) convertView.findViewById(R.id.front);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.checked_image_view);
            holder.removeButton = (Button) convertView.findViewById(R.id.item_remove_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Track track = tracks.get(position);
        holder.titleText.setText(track.title);
        holder.usernameText.setText(track.username);
        holder.coverImage.setImageResource(R.drawable.ic_fallback_cover);

        // recycle runs for every bound row before the edit branch, so a reused front layout is
        // tied to its new position in both modes. Editing adds a second call with false.
        listView.recycle(holder.frontLayout, position);
        if (editing) {
            listView.recycle(holder.frontLayout, position, false);
            // selectedTrackIds must be non-null while editing. Outside edit mode it is not read
            // here.
            holder.checkImage.setImageResource(selectedTrackIds.contains(track.id) ? R.mipmap.button_check_on : R.mipmap.button_check_off);
            holder.checkImage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the check image keeps its space and the row layout
            // does not shift when edit mode toggles.
            holder.checkImage.setVisibility(View.INVISIBLE);
        }

        // A new listener is set on every bind and captures this call's position, so the button of
        // a recycled row dismisses the row it now shows.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.dismiss(position);
            }
        });

        if (track.artworkUrl != null) {
            // The context must be a MainActivity, or this cast throws ClassCastException. The cast
            // is reached only for tracks that have artwork.
            MainActivity activity = (MainActivity) context;
            if (track.id.startsWith("local_")) {
                // The id with "local_" removed and artworkUrl must both parse as longs, or
                // Long.valueOf throws.
                activity.getImageLoader().displayWithRange(track.id, Long.valueOf(track.id.replace("local_", "")), Long.valueOf(track.artworkUrl), holder.coverImage, scrolling);
            } else {
                activity.getImageLoader().display(track.artworkUrl, holder.coverImage, scrolling);
            }
        }
        return convertView;
    }

    /**
     * Adds the row's track id to the selection, or removes it when already there.
     */
    public void toggleSelection(int position) {
        // Matching goes by equals, so rows that share an id toggle together.
        String id = tracks.get(position).id;
        if (selectedTrackIds.contains(id)) {
            selectedTrackIds.remove(id);
        } else {
            selectedTrackIds.add(id);
        }
        // Redraws every row so the check marks follow the list.
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView titleText;
        TextView usernameText;
        ImageView coverImage;
        RelativeLayout frontLayout;
        ImageView checkImage;
        Button removeButton;
    }
}
