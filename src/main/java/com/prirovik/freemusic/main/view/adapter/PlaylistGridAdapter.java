/*
 * Turns a list of playlists into grid cells, each with a cover image and a title. It holds the
 * caller's list by reference and never refreshes on its own. GenresAdapter sets the list and calls
 * getView for each child row, passing convertView for reuse.
 */
package com.prirovik.freemusic.main.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.FreeMusicApplication;
import com.prirovik.freemusic.data.api.bean.Playlist;

import java.util.List;

/**
 * Grid view adapter for the playlists on the music home page.
 */
class PlaylistGridAdapter extends BaseAdapter {

    private LayoutInflater inflater = LayoutInflater.from(FreeMusicApplication.getAppContext());
    /**
     * Shared with the caller rather than copied; null means an empty grid.
     */
    private List<Playlist> playlists;

    public PlaylistGridAdapter() {
    }

    @Override
    public int getCount() {
        return playlists == null ? 0 : playlists.size();
    }

    public Playlist getPlaylist(int position){
        return playlists.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getPlaylist(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Playlist playlist = getPlaylist(position);

        // A null entry leaves convertView as passed, without binding it.
        if (playlist != null){
            GridItemHolder holder;

            if (convertView == null){
                convertView = inflater.inflate(R.layout.main_genres_grid_view_item, parent, false);
                holder = new GridItemHolder(convertView);
                // The holder is stored under a keyed tag so it stays separate from the view's
                // plain tag.
                convertView.setTag(R.id.main_genres_child_adapter_view_holder_tag, holder);
            } else {
                holder = (GridItemHolder) convertView.getTag(R.id.main_genres_child_adapter_view_holder_tag);
            }

            // The default background shows until the remote preview has loaded.
            Glide.with(FreeMusicApplication.getAppContext())
                    .load(playlist.getPreview())
                    .placeholder(R.mipmap.main_genres_playlist_background_default)
                    .centerCrop()
                    .into(holder.preview);
            holder.name.setText(playlist.getTitle());
        }

        return convertView;
    }

    public void setPlaylists(List<Playlist> playlists) {
        // No notifyDataSetChanged is called here; the owner decides when views are redrawn.
        this.playlists = playlists;
    }

    private class GridItemHolder{
        ImageView preview;
        TextView name;

        GridItemHolder(View view){
            preview = (ImageView) view.findViewById(R.id.preview);
            name = (TextView) view.findViewById(R.id.name);
        }
    }
}
