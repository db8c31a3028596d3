/*
 * Binds playlists into RecyclerView rows of a single layout, each with a cover, a title, an
 * item-count line and a more button. setPlaylists copies the given entries into the adapter's own
 * list and refreshes it. bindHolder picks the cover source by playlist kind and forwards row and
 * more-button taps to the registered listener. inflateHolder and bindHolder are public and the
 * list is protected, so CustomPlaylistsAdapter can reuse the binding and adjust rows afterwards.
 */
package com.prirovik.freemusic.main.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.FreeMusicApplication;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.runtime.AppRuntime;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for the playlists on the music home page's playlists tab.
 */
public class PlayListsAdapter extends RecyclerView.Adapter {
    /**
     * Owned by this adapter: setPlaylists copies entries in, so later changes to the caller's list
     * do not show here.
     */
    protected List<Playlist> playlists;
    private LayoutInflater inflater = LayoutInflater.from(FreeMusicApplication.getAppContext());
    private OnPlaylistClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PlaylistViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public void setPlaylists(List<Playlist> playlists) {
        // The existing list object is reused, which keeps the same instance the subclass reads.
        // The argument must be non-null, since addAll throws NullPointerException on null.
        if (this.playlists != null){
            this.playlists.clear();
        } else {
            this.playlists = new ArrayList<>();
        }
        this.playlists.addAll(playlists);
        notifyDataSetChanged();
    }

    /**
     * viewType is ignored; every row uses the same layout.
     */
    public PlaylistViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.main_playlists_item, parent, false);
        return new PlaylistViewHolder(view);
    }

    public void bindHolder(PlaylistViewHolder holder, int position){
        final Playlist playlist = getPlaylist(position);

        // Create-new, favorite and history entries show bundled images and never get the more
        // button. All other playlists load a stored or remote preview and show the button.
        if (playlist.isCreateNewPlayList() || playlist.isMyFavoritePlayList() || playlist.isPlayHistoryPlayList()) {
            if (playlist.isCreateNewPlayList()) {
                Glide.with(FreeMusicApplication.getAppContext())
                        .load(R.mipmap.playlist_detail_create)
                        .centerCrop()
                        .into(holder.preview);
            } else if (playlist.isMyFavoritePlayList()){
                Glide.with(FreeMusicApplication.getAppContext())
                        .load(R.mipmap.playlist_detail_favorite)
                        .centerCrop()
                        .into(holder.preview);
            } else if (playlist.isPlayHistoryPlayList()) {
                Glide.with(FreeMusicApplication.getAppContext())
                        .load(R.mipmap.playlist_detail_recent)
                        .centerCrop()
                        .into(holder.preview);
            }
            // Visibility is set in both branches because holders are recycled and may still carry
            // the other state.
            holder.moreButton.setVisibility(View.GONE);
        }else {
            // Example: a custom playlist with no stored videos falls back to its own preview, and
            // the new-playlist cover shows until that load completes.
            if (playlist.isCustomPlayList()) {
                // Custom playlists use the first video's preview as cover when available
                Glide.with(FreeMusicApplication.getAppContext())
                        .load(AppRuntime.getInstance().getDatabase().getPlaylistVideos(playlist).size() > 0 ? AppRuntime.getInstance().getDatabase().getPlaylistVideos(playlist).get(0).getPreview() : playlist.getPreview())
                        .centerCrop()
                        .placeholder(R.mipmap.cover_new_playlist)
                        .into(holder.preview);
            } else {
                Glide.with(FreeMusicApplication.getAppContext())
                        .load(playlist.getPreview())
                        .centerCrop()
                        .into(holder.preview);
            }
            holder.moreButton.setVisibility(View.VISIBLE);
        }
        holder.title.setText(playlist.getTitle());

        // The description visibility is reset on every bind, and its count text is still set below
        // even when it is hidden.
        if (playlist.isCreateNewPlayList()) {
            holder.description.setVisibility(View.GONE);
        } else {
            holder.description.setVisibility(View.VISIBLE);
        }
        holder.description.setText(FreeMusicApplication.getAppContext().getString(R.string.main_playlists_item_desc, playlist.getItemCount()));

        // Both listeners are replaced on each bind and capture this row's playlist, so a tap
        // reports the playlist that was bound last.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onPlaylistMoreClick(v, playlist);
                }
            }
        });

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onPlaylistClick(playlist);
                }
            }
        });
    }

    public Playlist getPlaylist(int position){
        return playlists.get(position);
    }

    @Override
    public int getItemCount() {
        // Reads the list directly, so setPlaylists has to run before the RecyclerView asks for the
        // count.
        return playlists.size();
    }

    /**
     * Non-static, so each holder is tied to its adapter instance; its child views are looked up
     * once, when the row is inflated.
     */
    class PlaylistViewHolder extends RecyclerView.ViewHolder{

        View root;
        ImageView preview;
        TextView title;
        TextView description;
        ImageView moreButton;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            preview = (ImageView) itemView.findViewById(R.id.main_playlists_item_preview);
            title = (TextView) itemView.findViewById(R.id.main_playlists_item_name);
            description = (TextView) itemView.findViewById(R.id.main_playlists_item_description);
            moreButton = (ImageView) itemView.findViewById(R.id.main_playlists_item_more);
        }
    }

    public interface OnPlaylistClickListener{
        /**
         * Also receives the tapped more-button view alongside the playlist.
         */
        void onPlaylistMoreClick(View view, Playlist playlist);
        void onPlaylistClick(Playlist playlist);
    }

    public void setListener(OnPlaylistClickListener listener) {
        this.listener = listener;
    }
}
