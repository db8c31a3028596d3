/*
 * Shows only user-created playlists and the create-new entry from the shared playlist list. It
 * reuses the parent binding, then hides the more button and collapses every other row to zero
 * height.
 */
package com.prirovik.freemusic.main.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.prirovik.freemusic.util.DensityUtil;

/**
 * RecyclerView adapter for the user's own playlists on the music home page.
 */
public class CustomPlaylistsAdapter extends PlayListsAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PlaylistViewHolder) holder, position);
    }

    @Override
    public void bindHolder(PlaylistViewHolder holder, int position) {
        // The parent call must run first because it makes the more button visible for custom
        // playlists, and the next line overrides that.
        super.bindHolder(holder, position);
        holder.moreButton.setVisibility(View.GONE); // custom playlists hide the more action
        if (playlists.get(position).isCustomPlayList() || playlists.get(position).isCreateNewPlayList()) {
            // a playlist the user created
            holder.root.setVisibility(View.VISIBLE);
            // The height is set back explicitly because a recycled holder may arrive still
            // collapsed to 0 from an earlier hidden row.
            ViewGroup.LayoutParams lp = holder.root.getLayoutParams();
            lp.height = DensityUtil.dpToPx(62.0F);
            holder.root.setLayoutParams(lp);
        } else {
            holder.root.setVisibility(View.GONE);
            // Hidden rows still count as adapter items, so besides being marked gone their height
            // is also forced to 0.
            ViewGroup.LayoutParams lp = holder.root.getLayoutParams();
            lp.height = 0;
            holder.root.setLayoutParams(lp);
        }
    }

}
