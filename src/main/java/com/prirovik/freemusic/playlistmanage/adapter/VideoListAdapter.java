/*
 * Feeds a ListView with playlist videos. Each item is drawn either as a selectable row with
 * preview, title, view count and rating, or as a native ad view when the item is an AdVideo.
 * setVideos swaps in the list and triggers a redraw. Row taps go to a single listener with the
 * video and its position. The checkbox image follows each video's own checked flag, so selection
 * state lives in the Video objects rather than in the adapter.
 */
package com.prirovik.freemusic.playlistmanage.adapter;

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
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.runtime.bean.AdVideo;
import com.prirovik.freemusic.util.NumberUtil;

import java.util.List;

/**
 * Adapter of the video list on the manage page.
 */
public class VideoListAdapter extends BaseAdapter {

    /**
     * Null until setVideos is called; held by reference, so changes made elsewhere to the same
     * list show up on the next redraw.
     */
    private List<Video> videos;
    private OnVideoClickListener onVideoClickListener;
    private LayoutInflater inflater;
    private Context context;

    public VideoListAdapter(Context context) {

        inflater = LayoutInflater.from(context);
        this.context = context;

    }


    public void setOnVideoClickListener(OnVideoClickListener listener) {
        onVideoClickListener = listener;
    }

    @Override
    public int getCount() {
        // Returning zero before setVideos keeps the list empty, so getItem is never reached with a
        // null list.
        return videos == null ? 0 : videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A recycled ad view carries no ViewHolder tag, so it is handled like a missing view and a
        // fresh row layout is inflated.
        if (convertView == null || convertView instanceof NativeAdView) {

            convertView = inflater.inflate(R.layout.manage_video_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        final Video video = (Video) getItem(position);

        if (video instanceof AdVideo) {

            // Ad items replace the row entirely: the inflated row and its holder are dropped, and
            // no click listener is attached.
            convertView = new NativeAdView(context, ((AdVideo) video).getAd());
        } else {

            // Rows are reused, so the content and ad container visibilities are reset on every
            // bind instead of relying on the inflated defaults.
            convertView.findViewById(R.id.content).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.facebook_ad_view).setVisibility(View.GONE);

            // A missing count or rating shows as empty text, so a recycled row never keeps the
            // previous item's value.
            holder.viewCount.setText(video.getViewCount() == null ? "" : NumberUtil.addThousandSeparators(video.getViewCount()));
            holder.degree.setText(video.getRating() == null ? "" : String.valueOf(NumberUtil.getRoundedRating(video)) + "%");

            Glide.with(context).load(video.getPreview()).placeholder(R.mipmap.playlist_detail_preview_default).into(holder.preview);

            holder.title.setText(video.getTitle());

            if (video.isChecked()) {
                holder.checkbox.setImageResource(R.mipmap.ic_manage_checkbox_selected);
            } else {
                holder.checkbox.setImageResource(R.mipmap.ic_manage_checkbox_normal);
            }

            // A new listener is attached on each bind so that the captured video and position
            // match the row now shown.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (onVideoClickListener != null)
                        onVideoClickListener.onClick(video, position);
                }
            });

        }

        return convertView;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }


    public interface OnVideoClickListener {

        void onClick(Video video, int position);
    }

    /**
     * Caches a row's child views once per inflated layout to avoid repeated lookups; getView never
     * writes to playIcon or likeDegree.
     */
    public class ViewHolder {

        ImageView preview;
        ImageView playIcon;
        TextView title;
        ImageView checkbox;
        TextView viewCount;
        TextView degree;
        ImageView likeDegree;

        ViewHolder(View view) {
            preview = (ImageView) view.findViewById(R.id.preview);
            playIcon = (ImageView) view.findViewById(R.id.ic_view_play);
            title = (TextView) view.findViewById(R.id.title);
            checkbox = (ImageView) view.findViewById(R.id.manage_checkbox);
            viewCount = (TextView) view.findViewById(R.id.viewcount);
            degree = (TextView) view.findViewById(R.id.degree);
            likeDegree = (ImageView) view.findViewById(R.id.likedegree);
        }

    }

}
