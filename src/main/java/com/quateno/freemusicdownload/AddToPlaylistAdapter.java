/*
 * Shows playlists as rows with a title, an "N audio" track count, a cover and a check mark on one
 * chosen playlist. Rows are recycled through a ViewHolder kept in each row's tag. The choice is
 * stored as a playlist id, so it still applies after setPlaylists swaps the list.
 * setSelectedPosition records the id and redraws on the UI thread through the hosting activity, so
 * the context must be an AddToPlaylistActivity.
 */
package com.quateno.freemusicdownload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateno.freemusicdownload.persistence.Playlist;
import com.brilano.common.util.cache.ImageLoader;

import java.util.List;

public class AddToPlaylistAdapter extends BaseAdapter {
    /**
     * When true, getView passes true as the last argument to imageLoader.display; otherwise it
     * passes false.
     */
    private boolean scrolling = false;
    private List<Playlist> playlists = null;
    /**
     * The selected playlist is stored by id rather than by position, so the check mark stays with
     * that playlist; null means no row is checked.
     */
    private String selectedId = null;
    private Context context;
    private ImageLoader imageLoader;

    public AddToPlaylistAdapter(Context context, List<Playlist> playlists) {
        this.context = context;
        this.playlists = playlists;
        imageLoader = new ImageLoader(context);
    }

    public void setPlaylists(List<Playlist> playlists) {
        this.playlists = playlists;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows zero rows instead of throwing.
        if (playlists == null || playlists.isEmpty()) {
            return 0;
        } else
            return playlists.size();
    }

    @Override
    public Object getItem(int i) {
        // An index out of range, or a null list, is logged and gives null rather than an
        // exception.
        Object object = null;
        try {
            object = playlists.get(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids are not stable when the list changes.
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        ViewHolder viewHolder;

        if (view == null) {
            // The row is inflated with no parent, which the lint suppression covers, so layout
            // params on the XML root are not applied.
            view = layoutInflater.inflate(R.layout.item_add_to_playlist, null);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) view.findViewById(R.id.playlist_title);
            viewHolder.trackCountView = (TextView) view.findViewById(R.id.playlist_track_count);
            viewHolder.coverView = (ImageView) view.findViewById(R.id.playlist_image);
            viewHolder.checkView = (ImageView) view.findViewById(R.id.checked_image_view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Playlist playlist = playlists.get(i);
        viewHolder.titleView.setText(playlist.title);
        viewHolder.trackCountView.setText(playlist.count + " audio");
        // Resetting to the fallback first keeps a recycled row from showing the previous
        // playlist's cover; with no artworkUrl the fallback stays.
        viewHolder.coverView.setImageResource(R.drawable.ic_fallback_cover);
        if (playlist.artworkUrl != null) {
            if (!scrolling) {
                imageLoader.display(playlist.artworkUrl, viewHolder.coverView, false);
            } else {
                imageLoader.display(playlist.artworkUrl, viewHolder.coverView, true);
            }
        }
        // equals is called on playlist.id, so every playlist needs a non-null id; a null
        // selectedId matches no row.
        if (playlist.id.equals(selectedId)) {
            viewHolder.checkView.setImageResource(R.mipmap.button_check_on);
        } else {
            viewHolder.checkView.setImageResource(R.mipmap.button_check_off);
        }
        return view;
    }

    public void setSelectedPosition(int i) {
        // i must be a valid index, and the context must be an AddToPlaylistActivity or the cast
        // fails.
        this.selectedId = playlists.get(i).id;
        ((AddToPlaylistActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    static class ViewHolder {
        TextView titleView;
        TextView trackCountView;
        ImageView coverView;
        ImageView checkView;
    }
}
