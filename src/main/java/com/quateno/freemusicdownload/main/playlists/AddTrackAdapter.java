/*
 * Binds a list of tracks to checkable rows. setTracks supplies the rows, setSelectedTrackIds
 * supplies the list whose ids decide each check mark, and toggleSelection edits that same list in
 * place and redraws. getView reuses rows through a ViewHolder and resets each cover to the
 * fallback before asking the image loader for artwork, so a reused row starts from the fallback
 * rather than the previous track's cover. Local tracks are drawn from numeric media and album ids,
 * remote ones from the artwork URL.
 */
package com.quateno.freemusicdownload.main.playlists;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateno.freemusicdownload.R;
import com.quateno.freemusicdownload.persistence.Track;
import com.brilano.common.util.cache.ImageLoader;

import java.util.List;

/**
 * Rows of one tab of PlaylistAddTrackActivity; a row is checked when its track id is in the
 * selection list, which the three tabs share.
 */
public class AddTrackAdapter extends BaseAdapter {

    private Context context;
    private List<Track> tracks = null;
    /**
     * Held by reference, not copied, so ids added by toggleSelection are visible to every other
     * holder of the list. When it is null, getView shows every row unchecked, but toggleSelection
     * needs it set.
     */
    private List<String> selectedTrackIds = null;
    private ImageLoader imageLoader;

    public AddTrackAdapter(Context context) {
        this.context = context;
        imageLoader = new ImageLoader(context);
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }

    public void setSelectedTrackIds(List<String> selectedTrackIds) {
        this.selectedTrackIds = selectedTrackIds;
    }

    @Override
    public int getCount() {
        // Zero rows until setTracks is given a list.
        return tracks == null ? 0 : tracks.size();
    }

    @Override
    public Object getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it follows position rather than the track.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, which the InflateParams suppression covers; the item
            // layout's own root layout params are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_track, null);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.track_title);
            holder.usernameText = (TextView) convertView.findViewById(R.id.track_username);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.track_image);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.checked_image_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Track track = tracks.get(position);
        holder.titleText.setText(track.title);
        holder.usernameText.setText(track.username);
        holder.coverImage.setImageResource(R.drawable.ic_fallback_cover);
        if (track.artworkUrl != null) {
            if (track.id.startsWith("local_")) {
                // For id "local_42" with artworkUrl "7", the loader gets the key "local_42", the
                // media id 42 and the album id 7. Both the stripped id and artworkUrl must parse
                // as longs, or Long.valueOf throws NumberFormatException.
                imageLoader.displayWithRange(track.id, Long.valueOf(track.id.replace("local_", "")), Long.valueOf(track.artworkUrl), holder.coverImage, false);
            } else {
                imageLoader.display(track.artworkUrl, holder.coverImage, false);
            }
        }
        // Ids are compared with equals, so two rows with the same id are checked together.
        if (selectedTrackIds != null && selectedTrackIds.contains(track.id)) {
            holder.checkImage.setImageResource(R.mipmap.button_check_on);
        } else {
            holder.checkImage.setImageResource(R.mipmap.button_check_off);
        }
        return convertView;
    }

    /**
     * Adds the row's track id to the shared selection, or removes it when already there.
     */
    public void toggleSelection(int position) {
        // contains and remove go by equals. A duplicate id toggles every row that shows it,
        // because every one of those rows reads the same entry.
        String id = tracks.get(position).id;
        if (selectedTrackIds.contains(id)) {
            selectedTrackIds.remove(id);
        } else {
            selectedTrackIds.add(id);
        }
        // Redraws all rows so the check marks follow the updated list.
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView titleText;
        TextView usernameText;
        ImageView coverImage;
        ImageView checkImage;
    }
}
