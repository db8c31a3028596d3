/*
 * ListView adapter for the floating window's video list. It draws each Video as a row with
 * preview, title, view count, rating and like/more buttons, and each AdVideo as a NativeAdView.
 * setVideos swaps the list in on the main thread. Clicks go to an OnVideoActionListener that is
 * read at click time, so it can be set or changed after rows are bound. The playing video gets a
 * loading indicator, a shade and selected icons.
 */
package com.prirovik.freemusic.floatwindow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quateno.freemusicdownload.R;
import com.wang.avi.AVLoadingIndicatorView;
import com.prirovik.ads.NativeAdView;
import com.prirovik.freemusic.FreeMusicApplication;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.runtime.bean.AdVideo;
import com.prirovik.freemusic.util.BackgroundThreadHelper;
import com.prirovik.freemusic.util.NumberUtil;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference as passed to setVideos; null counts as an empty list.
     */
    private List<Video> videos;
    private OnVideoActionListener listener;

    public VideoListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return videos != null ? videos.size() : 0;
    }

    public Video getVideo(int position) {
        // Positions past the end return null rather than throwing.
        return (videos != null && videos.size() > position ? videos.get(position) : null);
    }

    @Override
    public Object getItem(int position) {
        return getVideo(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        // Ad rows are NativeAdView instances without a ViewHolder tag. A recycled ad view is
        // therefore never reused for a video row, and a fresh layout is inflated instead.
        if (convertView != null && !(convertView instanceof NativeAdView)) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.float_window_video_list, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        final Video video = getVideo(position);
        // An ad replaces the inflated or recycled row with a new NativeAdView, so the holder
        // prepared above goes unused for that position.
        if (video instanceof AdVideo) {
            convertView = new NativeAdView(context, ((AdVideo) video).getAd());
        } else {
            // Both containers are set explicitly because a recycled row may have been left in
            // either state.
            convertView.findViewById(R.id.content).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.facebook_ad_view).setVisibility(View.GONE);

            Glide.with(FreeMusicApplication.getAppContext()).load(video.getPreview())
                    .centerCrop().placeholder(R.mipmap.playlist_detail_preview_default)
                    .into(viewHolder.preview);
            viewHolder.title.setText(video.getTitle());
            // A null count or rating shows an empty string, so no text from the row's previous
            // video remains.
            viewHolder.viewCount.setText(video.getViewCount() == null ? ""
                    : NumberUtil.addThousandSeparators(video.getViewCount()));
            viewHolder.degree.setText(video.getRating() == null ? "" :
                    NumberUtil.getRoundedRating(video) + "%");
            if (video.isMyFavorite()) {
                viewHolder.likeButton.setImageResource(R.mipmap.playlist_like_selected);
            } else {
                viewHolder.likeButton.setImageResource(R.mipmap.playlist_like_normal);
            }
            // Every attribute is set in both branches. Otherwise a recycled row would keep the
            // playing highlight of the video it showed before.
            if (video.isPlaying()) {
                viewHolder.loadingIndicator.setVisibility(View.VISIBLE);
                viewHolder.shade.setVisibility(View.VISIBLE);
                viewHolder.title.setTextColor(0xFFF27D82);
                viewHolder.moreButton.setImageResource(R.mipmap.playlist_more_selected);
                viewHolder.viewCountIcon.setImageResource(R.mipmap.playlist_view_count_selected);
                viewHolder.degreeIcon.setImageResource(R.mipmap.playlist_degree_selected);
            } else {
                viewHolder.loadingIndicator.setVisibility(View.GONE);
                viewHolder.shade.setVisibility(View.GONE);
                viewHolder.title.setTextColor(0xFF161616);
                viewHolder.moreButton.setImageResource(R.mipmap.playlist_more_normal);
                viewHolder.viewCountIcon.setImageResource(R.mipmap.playlist_view_count_normal);
                viewHolder.degreeIcon.setImageResource(R.mipmap.playlist_degree_normal);
            }

            // Listeners are reattached on every bind so they capture this row's video, not the
            // video a recycled view last showed.
            viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLikeClicked(video);
                    }
                }
            });
            viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMoreClicked(parent, video);
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClicked(video);
                    }
                }
            });
        }


        return convertView;
    }

    public void setVideos(final List<Video> videos) {
        // Posting to the main handler lets setVideos be called from any thread. The field change
        // and notifyDataSetChanged then run back to back on the UI thread.
        BackgroundThreadHelper.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                VideoListAdapter.this.videos = videos;
                notifyDataSetChanged();
            }
        });
    }

    public void setListener(OnVideoActionListener listener) {
        this.listener = listener;
    }

    /**
     * Caches a row's child views, looked up once at inflation and stored as the row's tag.
     */
    private class ViewHolder {
        ImageView preview;
        View shade;
        AVLoadingIndicatorView loadingIndicator;
        TextView title;
        ImageView viewCountIcon;
        TextView viewCount;
        ImageView degreeIcon;
        TextView degree;
        ImageView moreButton;
        ImageView likeButton;

        public ViewHolder(View view) {
            preview = (ImageView) view.findViewById(R.id.preview);
            shade = view.findViewById(R.id.shade);
            loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.aiv);
            title = (TextView) view.findViewById(R.id.title);
            viewCountIcon = (ImageView) view.findViewById(R.id.view_count_icon);
            viewCount = (TextView) view.findViewById(R.id.view_count);
            degreeIcon = (ImageView) view.findViewById(R.id.degree_icon);
            degree = (TextView) view.findViewById(R.id.degree);
            moreButton = (ImageView) view.findViewById(R.id.more);
            likeButton = (ImageView) view.findViewById(R.id.like);
        }
    }

    /**
     * Receives row actions; onMoreClicked also gets the parent ViewGroup that was passed to
     * getView.
     */
    public interface OnVideoActionListener {
        void onMoreClicked(ViewGroup parent, Video video);

        void onLikeClicked(Video video);

        void onItemClicked(Video video);
    }
}
