/*
 * Binds favorite tracks to the rows of a SwipeListView. Each row shows a title, a user, formatted
 * like and play counts and a cover, and ids starting with "local_" get their detail area hidden.
 * FavoritesFragment supplies the list, the scrolling flag and the selection state, and
 * setSwipeListView must be called before setSelectionMode or getView, because both call into the
 * list view. In selection mode a check mark shows whether the row's id is in selectedTrackIds, and
 * toggleSelection flips that membership. The row buttons either swipe a track out or open the
 * add-to-playlist screen for it.
 */
package com.quateno.freemusicdownload.main.favorites;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.brilano.common.support.Formats;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for Favorites List view.
 */
public class FavoritesAdapter extends BaseAdapter {

    /**
     * Used to inflate rows and, through casts, as MainActivity for the image loader and
     * runOnUiThread, so it must be a MainActivity.
     */
    private Context context;
    /**
     * True while the list is touch-scrolling or flinging, as set by the fragment's scroll
     * listener; getView passes it as the last argument to the image loader.
     */
    private boolean scrolling = false;
    private SwipeListView swipeListView = null;

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public void setSwipeListView(SwipeListView swipeListView) {
        this.swipeListView = swipeListView;
    }

    public FavoritesAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is stored by reference, so the fragment's in-place removals through getTracks()
     * change what this adapter shows.
     */
    private List<Track> tracks = null;      // List of displayed tracks, in the order supplied by the caller.

    public List<Track> getTracks() {
        return tracks;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }

    public List<String> getSelectedTrackIds() {
        return selectedTrackIds;
    }

    public void setSelectedTrackIds(List<String> selectedTrackIds) {
        this.selectedTrackIds = selectedTrackIds;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Changes the left offset of the swipe list. With screenWidth 1080, selection mode passes
     * 1080*2/10 = 216 and normal mode passes 1080*7/10 = 756; multiplying before dividing keeps
     * integer division from truncating the fraction to zero.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if(selectionMode) {
            swipeListView.setOffsetLeft(MainActivity.screenWidth * 2 / 10);
        } else {
            swipeListView.setOffsetLeft(MainActivity.screenWidth * 7 / 10);
        }
    }

    /**
     * Null outside selection mode. The fragment installs a fresh ArrayList on entering selection
     * mode, and getView and toggleSelection call contains on it without a null check.
     */
    private List<String> selectedTrackIds = null;
    private boolean selectionMode = false;

    @Override
    public int getCount() {
        // A null list and an empty list both give 0, so no rows show before setTracks is called.
        return this.tracks == null || this.tracks.isEmpty() ? 0 : this.tracks.size();
    }

    @Override
    public Object getItem(int position) {
        return getTrack(position);
    }

    /**
     * Returns null instead of throwing for a null list or an out-of-range position, and prints the
     * stack trace; getView indexes the list directly rather than going through this.
     */
    public Track getTrack(int position) {
        Track track = null;
        try {
            track = this.tracks.get(position);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return track;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so a row's id shifts when earlier rows are removed.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // Views are looked up only for a newly inflated row; recycled rows reuse the ViewHolder
        // kept in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_favorites, null);

            holder = new ViewHolder();
            holder.titleText = (TextView)convertView.findViewById(R.id.track_title);
            holder.usernameText = (TextView)convertView.findViewById(R.id.track_username);
            holder.coverImage = (ImageView)convertView.findViewById(R.id.track_image);
            holder.likesCountText = (TextView)convertView.findViewById(R.id.track_likes_count);
            holder.playbackCountText = (TextView)convertView.findViewById(R.id.track_playback_count);
            holder.frontLayer = (RelativeLayout)convertView.findViewById(R.id.front);
            holder.checkedImageView = (ImageView)convertView.findViewById(R.id.checked_image_view);
            holder.removeButton = (Button)convertView.findViewById(R.id.item_remove_button);
            holder.playlistAddButton = (ImageView)convertView.findViewById(R.id.playlist_add_button);
            holder.detailLayout = convertView.findViewById(R.id.track_detail);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Track track = tracks.get(position);

        // Resets the cover first so a recycled row does not keep the previous track's image while
        // the new one loads or when no artwork exists.
        holder.coverImage.setImageResource(R.drawable.ic_fallback_cover);

        holder.titleText.setText(track.title);
        holder.usernameText.setText(track.username);
        holder.likesCountText.setText(Formats.numberFormat.format(track.likesCount));
        holder.playbackCountText.setText(Formats.numberFormat.format(track.playbackCount));

        swipeListView.recycle(holder.frontLayer, position);
        if(selectionMode) {
            swipeListView.recycle(holder.frontLayer, position, false);
            // The check state comes from id membership rather than position, so it follows the
            // track when the list is re-sorted.
            if(this.selectedTrackIds.contains(track.id)) {
                holder.checkedImageView.setImageResource(R.mipmap.button_check_on);
            } else {
                holder.checkedImageView.setImageResource(R.mipmap.button_check_off);
            }
            holder.checkedImageView.setVisibility(View.VISIBLE);
        } else {
            holder.checkedImageView.setVisibility(View.INVISIBLE);
        }
        final MainActivity activity = (MainActivity)this.context;

        // These listeners capture this bind's position, so they are replaced on every bind.
        // dismiss leads to the onDismiss callback set in FavoritesFragment, which unmarks the
        // favorite and removes the track.
        holder.removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoritesAdapter.this.swipeListView.dismiss(position);
            }
        });
        holder.playlistAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the open row, then sends the track as a one-element selectedTrackIdList
                // together with its id and title.
                FavoritesAdapter.this.swipeListView.closeAnimate(position);

                Intent intent = new Intent("AddToPlaylistActivity.ADD_TO_PLAYLIST");
                ArrayList<String> selectedTrackIDList = new ArrayList<String>(1);
                selectedTrackIDList.add(tracks.get(position).id);
                intent.putExtra("trackId", tracks.get(position).id);
                intent.putExtra("trackTitle", tracks.get(position).title);
                intent.putStringArrayListExtra("selectedTrackIdList", selectedTrackIDList);

                FavoritesAdapter.this.context.startActivity(intent);
            }
        });

        if(track.artworkUrl != null) {
            if(!scrolling)
            {
                // Local ids look like "local_42": the digits after the prefix and the artworkUrl
                // are both parsed as longs, and a non-numeric value throws NumberFormatException.
                // The two branches differ only in the scrolling flag passed last.
                if(track.id.startsWith("local_")) {
                    activity.getImageLoader().displayWithRange(track.id, Long.valueOf(track.id.replace("local_", "")), Long.valueOf(track.artworkUrl), holder.coverImage, false);
                }
                else {
                    activity.getImageLoader().display(track.artworkUrl, holder.coverImage, false);
                }
            } else {
                if(track.id.startsWith("local_")) {
                    activity.getImageLoader().displayWithRange(track.id, Long.valueOf(track.id.replace("local_", "")), Long.valueOf(track.artworkUrl), holder.coverImage, true);
                }
                else {
                    activity.getImageLoader().display(track.artworkUrl, holder.coverImage, true);
                }
            }
        } else {
            holder.coverImage.setImageResource(R.drawable.ic_fallback_cover);
        }
        // GONE rather than INVISIBLE, so the detail view takes no space in local rows.
        if(track.id.startsWith("local_")) {
            holder.detailLayout.setVisibility(View.GONE);
        } else {
            holder.detailLayout.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Needs selection mode, because selectedTrackIds must be non-null. For example, with ids [a],
     * toggling a row with id b gives [a, b] and toggling it again gives [a]. The refresh is posted
     * through runOnUiThread so the list is notified on the UI thread.
     */
    public void toggleSelection(final int position) {
        Track track = tracks.get(position);
        if(selectedTrackIds.contains(track.id)) {
            selectedTrackIds.remove(track.id);
        } else {
            selectedTrackIds.add(track.id);
        }
        ((MainActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FavoritesAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Keeps each row's child views so findViewById runs only once per inflated row.
     */
    static class ViewHolder {
        TextView titleText;
        TextView usernameText;
        ImageView coverImage;
        TextView likesCountText;
        TextView playbackCountText;
        RelativeLayout frontLayer;
        Button removeButton;
        ImageView playlistAddButton;
        ImageView checkedImageView;
        View detailLayout;
    }
}
