/*
 * Binds a list of Video items to list rows and reuses each inflated row through a ViewHolder
 * stored as the view's tag. Items that are AdVideo get a new NativeAdView built from their ad,
 * which is returned in place of the inflated row. Other items get a title, a formatted view count,
 * a rating percentage, a Glide-loaded preview and a like icon. Row, like and more clicks go to the
 * single OnVideoActionListener from setListener and are ignored while none is set. Until setVideos
 * is called, getCount returns 0.
 */
package com.prirovik.freemusic.playdetails.adapter;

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

public class VideoListAdapter extends BaseAdapter {

    /**
     * Looks up the row's child views once per inflated row, so a recycled row skips those lookups;
     * the content and ad containers are still looked up on every bind.
     */
    public class ViewHolder {
        ImageView preview;
        ImageView playIcon;
        TextView title;
        ImageView moreButton, likeButton;
        TextView viewCount,degree;
        ImageView likeDegree;
        ViewHolder(View view) {
            preview = (ImageView) view.findViewById(R.id.preview);
            playIcon = (ImageView) view.findViewById(R.id.ic_view_play);
            title = (TextView) view.findViewById(R.id.title);
            moreButton = (ImageView) view.findViewById(R.id.more_detail);
            likeButton = (ImageView) view.findViewById(R.id.like);
            viewCount = (TextView) view.findViewById(R.id.viewcount);
            degree=(TextView) view.findViewById(R.id.degree);
            likeDegree=(ImageView) view.findViewById(R.id.likedegree);
        }
    }

    private Context context;
    private LayoutInflater inflater;
    private List<Video> videos;
    private OnVideoActionListener listener;

    public VideoListAdapter(Context context) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setListener(OnVideoActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so before setVideos no position is ever requested.
        return videos == null ? 0 : videos.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds or null check, so position must be below getCount.
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids belong to positions, not videos, and change when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // A recycled NativeAdView carries no ViewHolder tag, so it is never reused for a video
        // row; a fresh row is inflated instead.
        if (convertView == null || convertView instanceof NativeAdView) {
            convertView = inflater.inflate(R.layout.base_video_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Video video = (Video) getItem(position);
        // rowView keeps the inflated row even if convertView is replaced by an ad view below; the
        // click callbacks pass it on as the anchor view.
        final View rowView = convertView;

        if (video instanceof AdVideo) {
            // The returned NativeAdView has no tag, which is why the recycling check above rejects
            // it later.
            convertView = new NativeAdView(context, ((AdVideo) video).getAd());
        } else {
            // Rows are recycled, so both visibilities are set on every bind rather than relying on
            // the layout defaults.
            convertView.findViewById(R.id.content).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.facebook_ad_view).setVisibility(View.GONE);
            // A null count or rating writes empty text, so a recycled row never shows the previous
            // item's numbers; the rating gets a "%" suffix after NumberUtil rounds it.
            holder.viewCount.setText(video.getViewCount() == null ? "" : NumberUtil.addThousandSeparators(video.getViewCount()));
            holder.degree.setText(video.getRating()==null ? "" :NumberUtil.getRoundedRating(video)+"%");
            Glide.with(context).load(video.getPreview())
                    .placeholder(R.mipmap.playlist_detail_preview_default)
                    .into(holder.preview);
            holder.title.setText(video.getTitle());
            // Both branches set an icon, so a recycled row never keeps the previous item's like
            // state.
            if (video.isMyFavorite()) {
                holder.likeButton.setImageResource(R.mipmap.playlist_like_selected);
            } else {
                holder.likeButton.setImageResource(R.mipmap.playlist_like_normal);
            }
            // Listeners are set again on each bind so they capture this row's video and position;
            // the listener field is read at click time, so a later setListener still takes effect.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(video, position, rowView);
                    }
                }
            });
            holder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onLikeClick(video);
                    }
                }
            });
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMoreClick(parent, video, rowView);
                    }
                }
            });
        }
        return convertView;
    }

    public void setVideos(List<Video> videos) {
        // The reference is stored as given, so later changes to that list show on the next notify.
        this.videos = videos;
        notifyDataSetChanged();
    }

    public interface OnVideoActionListener {
        void onClick(Video video, int position, View parent);
        void onLikeClick(Video video);
        void onMoreClick(ViewGroup parent, Video video, View v);
    }
}
