/*
 * Turns a list of Track objects into rows of R.layout.item_player_track_list showing title,
 * username, formatted like and playback counts, and artwork. Rows are recycled, and each row keeps
 * a ViewHolder in its tag so child lookups happen only once per inflated view. Artwork comes from
 * the hosting MainActivity's image loader, so the context must be a MainActivity. Tracks whose id
 * starts with "local_" go through displayWithRange with numbers parsed from the id and the artwork
 * field, and their detail view is hidden.
 */
package com.quateno.freemusicdownload.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateno.freemusicdownload.MainActivity;
import com.quateno.freemusicdownload.R;
import com.quateno.freemusicdownload.persistence.Track;
import com.brilano.common.support.Formats;

import java.util.List;

public class TrackListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference, not copied; setTracks replaces it.
     */
    private List<Track> tracks;

    private boolean scrolling = false;

    @Override
    public Object getItem(int i) {
        return getTrack(i);
    }

    static class ViewHolder {
        TextView titleView;
        TextView usernameView;
        TextView likesCountView;
        TextView playbackCountView;

        ImageView artwork;

        View detailView;
    }

    public TrackListAdapter(Context context, List<Track> tracks) {
        this.context = context;
        this.tracks = tracks;
    }


    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as zero rows.
        return tracks == null || tracks.isEmpty() ? 0 : tracks.size();
    }

    /**
     * Returns null instead of throwing for a null list or an out-of-range position; the exception
     * is only printed.
     */
    public Track getTrack(int position) {
        Track track = null;
        try {
            track = tracks.get(position);
        }catch(Exception e) {
            e.printStackTrace();
        }
        return track;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow row order rather than track identity.
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        // Only a fresh inflation builds a holder; recycled rows reuse the one in their tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_player_track_list, null);
            holder = new ViewHolder();

            holder.titleView = (TextView) view.findViewById(R.id.track_title);
            holder.artwork = (ImageView) view.findViewById(R.id.track_image);
            holder.usernameView = (TextView) view.findViewById(R.id.track_username);
            holder.likesCountView = (TextView) view.findViewById(R.id.track_likes_count);
            holder.playbackCountView = (TextView) view.findViewById(R.id.track_playback_count);
            holder.detailView = view.findViewById(R.id.track_detail);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Track track = tracks.get(position);
        // Clearing the recycled image first keeps a row from showing the previous track's artwork
        // while the new one loads.
        holder.artwork.setImageBitmap(null);
        holder.artwork.setImageDrawable(null);

        holder.titleView.setText(track.title);
        holder.usernameView.setText(track.username);
        holder.likesCountView.setText(Formats.numberFormat.format(track.likesCount));
        holder.playbackCountView.setText(Formats.numberFormat.format(track.playbackCount));

        // Throws ClassCastException if the adapter was built with any other kind of Context.
        MainActivity activity = (MainActivity) context;
        if (track.artworkUrl != null) {
            // The two branches differ only in the final argument given to the image loader, which
            // matches scrolling.
            if (!scrolling) {
                if ( track.id.startsWith("local_") ) {
                	// Example: id "local_42" with artworkUrl "7" passes 42 and 7. A non-numeric
                	// value in either field makes Long.valueOf throw NumberFormatException.
                	activity.getImageLoader().displayWithRange( track.id, Long.valueOf(track.id.replace("local_", "")), Long.valueOf(track.artworkUrl), holder.artwork, false);
                } else {
                	activity.getImageLoader().display(track.artworkUrl, holder.artwork, false);
                }
            } else {
                if ( track.id.startsWith("local_") ) {
                	activity.getImageLoader().displayWithRange( track.id, Long.valueOf(track.id.replace("local_", "")), Long.valueOf(track.artworkUrl), holder.artwork, true);
                } else {
                	activity.getImageLoader().display(track.artworkUrl, holder.artwork, true);
                }
            }
        } else {
            // Tracks with no artwork URL show the bundled fallback cover.
            holder.artwork.setImageResource(R.drawable.ic_fallback_cover);
        }

        // Local tracks hide the detail view; every other track shows it, which resets recycled
        // rows.
        holder.detailView.setVisibility(track.id.startsWith("local_")?View.GONE:View.VISIBLE);

        return view;
    }

}
