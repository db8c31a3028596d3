/*
 * Feeds a list of search results: each row shows a video's thumbnail, title, view count, rating
 * and like state, and ad entries become NativeAdView rows built from the AdVideo's ad. setVideos
 * swaps the backing list and redraws, getView binds rows through a ViewHolder cached in the row
 * tag, and row, like and more taps go to the ItemActionListener set with setListener.
 */
package com.prirovik.freemusic.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quateno.freemusicdownload.R;
import com.prirovik.ads.NativeAdView;
import com.prirovik.freemusic.FreeMusicApplication;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.runtime.bean.AdVideo;
import com.prirovik.freemusic.util.NumberUtil;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    /**
     * Called directly by the click handlers without a null check, so it must be set before any row
     * can be tapped.
     */
    private ItemActionListener listener;


    /**
     * Held by reference, not copied, so later changes to the caller's list show up on the next
     * notifyDataSetChanged; null counts as zero rows.
     */
    private List<Video> videos;
    private LayoutInflater inflater;

    private Context context;

    public SearchResultAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list and asks the list view to rebind every visible row.
     */
    public void setVideos(List<Video> videos) {
        this.videos = videos;

        notifyDataSetChanged();
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return videos != null ? videos.size() : 0;
    }

    public Video getVideo(int position) {
        // Returns null for a null list or a position at or past the end, e.g. position 3 of a
        // 3-item list.
        return videos != null && videos.size() > position ? videos.get(position) : null;
    }

    @Override
    public Object getItem(int position) {
        return getVideo(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when ads are inserted into the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View row;

        ViewHolder viewHolder;
        // Ad rows are not reusable as regular rows, so a fresh row is inflated for them
        if (convertView == null || (convertView instanceof NativeAdView)) {
            row = inflater.inflate(R.layout.search_list_item, parent, false);
            viewHolder = new ViewHolder(row);
            row.setTag(viewHolder);
        } else {
            row = convertView;
            viewHolder = (ViewHolder) row.getTag();
        }

        // Only the first row shows the header; the others hide it, which also resets recycled rows
        // that had it shown.
        if (position == 0) {
            viewHolder.header.setVisibility(View.VISIBLE);
        } else {
            viewHolder.header.setVisibility(View.GONE);
        }

        final Video video = getVideo(position);
        // With no video at this position the row is returned with only its header state set.
        if (video == null) {
            return row;
        }

        if (video instanceof AdVideo) {
            // Ad entries get a new NativeAdView on each bind instead of the recycled row.
            row = new NativeAdView(context, ((AdVideo) video).getAd());
        } else {
            // Content is made visible and the ad placeholder inside the row layout hidden on every
            // bind of a regular video.
            View view = row.findViewById(R.id.content);
            view.setVisibility(View.VISIBLE);
            row.findViewById(R.id.facebook_ad_view).setVisibility(View.GONE);

            // Glide is given the application context, so the request follows the application's
            // lifecycle; the placeholder shows while the preview loads.
            Glide.with(FreeMusicApplication.getAppContext()).load(video.getPreview()).centerCrop()
                    .placeholder(R.mipmap.playlist_detail_preview_default).into(viewHolder.thumbnail);

            viewHolder.title.setText(video.getTitle());

            // Missing counts or ratings blank the text so a recycled row does not keep the
            // previous video's values.
            viewHolder.viewCount.setText(video.getViewCount() == null ? "" : NumberUtil.addThousandSeparators(video.getViewCount()));

            viewHolder.rating.setText(video.getRating() == null ? "" : NumberUtil.getRoundedRating(video) + "%");

            // The icon reflects isMyFavorite at bind time; after a toggle the adapter must be
            // re-notified to redraw it.
            if (video.isMyFavorite()) {
                viewHolder.likeButton.setImageResource(R.mipmap.playlist_like_selected);
            } else {
                viewHolder.likeButton.setImageResource(R.mipmap.playlist_like_normal);
            }

            // A final copy lets the click handlers capture the row for screen-position lookups.
            final View finalRow = row;
            // Listeners are reattached on every bind so a recycled row always reports the video
            // now at its position.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClicked(video, finalRow);
                }
            });

            viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLikeClicked(video);
                }
            });

            viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMoreClicked(video, parent, finalRow);
                }
            });
        }


        return row;
    }


    /**
     * User actions on a row; the row view is passed so the receiver can read its screen location,
     * and parent serves as the popup anchor.
     */
    public interface ItemActionListener {

        void onLikeClicked(Video video);

        void onItemClicked(Video video, View rowView);

        void onMoreClicked(Video video, ViewGroup parent, View rowView);
    }

    /**
     * Caches the row's child views, found once per inflated row, so rebinding skips repeated
     * findViewById calls.
     */
    class ViewHolder {
        TextView header;
        ImageView thumbnail;
        TextView title;
        ImageView likeButton;
        ImageView moreButton;
        TextView viewCount;
        TextView rating;

        public ViewHolder(View row) {
            this.header = (TextView) row.findViewById(R.id.header);
            this.thumbnail = (ImageView) row.findViewById(R.id.thumbnails);
            this.title = (TextView) row.findViewById(R.id.title);
            this.likeButton = (ImageView) row.findViewById(R.id.like);
            this.moreButton = (ImageView) row.findViewById(R.id.more);
            this.viewCount = (TextView) row.findViewById(R.id.viewcount);
            this.rating = (TextView) row.findViewById(R.id.degree);
        }
    }
}
