/*
 * Turns a track list into list rows that show one growing page at a time, with native ad views
 * placed between tracks whenever the ad manager has any. getCount, getTrack, getTrackIndex and
 * getView all use the same position mapping: with ads, rows 4, 9, 14 and so on are ads, and any
 * other row shows track position - position / 5. setTracks resets paging to page 1 and reloads the
 * ads, and nextPage raises how many tracks getCount exposes.
 */
package com.quateno.freemusicdownload.main.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateno.freemusicdownload.MainActivity;
import com.quateno.freemusicdownload.R;
import com.quateno.freemusicdownload.persistence.Track;
import com.prirovik.ads.FacebookNativeAdManager;
import com.prirovik.ads.NativeAdView;
import com.brilano.common.support.Formats;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
    private Context context = null;
    private List<Track> tracks = null;
    /**
     * Set by the fragment's scroll listener and passed to the image loader in getView.
     */
    private boolean scrolling = false;

    /**
     * Page numbers start at 1, and page n exposes the first n * pageSize tracks.
     */
    private int page = 1;
    private int pageSize = 12;

    private List<NativeAdView> adViews = new ArrayList<>();

    public SearchResultAdapter(Context context, List<Track> data) {
        this.context = context;
        tracks = data;
    }

    static class ViewHolder {
        ImageView image;
        TextView title;
        TextView username;
        TextView likesCount;
        TextView playbackCount;
        ImageView favoriteButton;
        ImageView playlistButton;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public void setTracks(List<Track> tracks) {
        this.page = 1;
        this.tracks = tracks;
        this.refreshAds();
    }

    public void refreshAds() {
        // If the manager returns no ads, getAdInterval becomes 0 and every row is a track.
        adViews = FacebookNativeAdManager.getInstance().getNativeAds();
        notifyDataSetChanged();
    }

    /**
     * Returns only the tracks of the current page, or null when there are none. With 20 tracks on
     * page 2, from is 12 and to is 24; since 20 <= 24 the slice is tracks 12 to 19.
     */
    public List<Track> getPageTracks() {
        List<Track> subTracks = null;

        if (tracks != null && !tracks.isEmpty()) {

            int from = (page - 1) * pageSize;
            int to = page * pageSize;

            if (tracks.size() <= to) {
                subTracks = tracks.subList(from, tracks.size());
            } else {
                subTracks = tracks.subList(from, to);
            }
        }

        return subTracks;
    }

    public boolean hasNextPage() {
        // True while tracks remain past this page: with 30 tracks, page 3 is allowed (24 < 30) and
        // shows the last 6.
        return tracks != null && page * pageSize < tracks.size();
    }

    public void nextPage() {
        // Does nothing once the last page is reached, so extra calls never push the page past the
        // list.
        if (hasNextPage()) {
            page++;
        }
    }

    // Every fifth row is a native ad when ads are available
    private int getAdInterval() {
        return adViews != null && adViews.size() >= 1 ? 5 : 0;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (tracks != null && !tracks.isEmpty()) {
            if (tracks.size() > page * pageSize) {
                // Rows are the tracks shown plus one ad after every 4; with 12 tracks that gives 12
                // + 12/4 = 15 rows.
                count = getAdInterval() > 0 ? page * pageSize + page * pageSize / (getAdInterval() - 1) : page * pageSize;
            } else if (tracks.size() <= page * pageSize) {
                // On the last page only the remaining tracks count: 7 tracks with ads give 7 + 7/4
                // = 8 rows, one of them the ad at row 4.
                count = getAdInterval() > 0 ? tracks.size() + tracks.size() / (getAdInterval() - 1) : tracks.size();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return getTrack(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Track getTrack(int position) {
        Track track = null;
        try {
            // Any failure, such as a null list or an index past the end, is printed and yields
            // null.
            track = tracks.get(position - (getAdInterval() == 0 ? 0 : position / getAdInterval()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return track;
    }

    public int getTrackIndex(int position) {
        // Uses the same mapping as getView but without bounds or null checks; the fragment passes
        // this index to playTracks.
        return position - (getAdInterval() == 0 ? 0 : position / getAdInterval());
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getAdInterval() > 0 && position + 1 >= 5 && ((position + 1) % 5) == 0) {
            // Ads are reused in turn: with 2 ads, row 4 gets ad 0, row 9 ad 1 and row 14 ad 0
            // again.
            return adViews.get((position / 5) % adViews.size());
        }

        ViewHolder holder = null;

        // A recycled ad view has no ViewHolder tag, so it cannot be reused as a track row and a
        // new row is inflated.
        if (convertView == null || convertView instanceof NativeAdView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_genres_track_list, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.track_title);
            holder.username = (TextView) convertView.findViewById(R.id.track_username);
            holder.image = (ImageView) convertView.findViewById(R.id.track_image);
            holder.likesCount = (TextView) convertView.findViewById(R.id.track_likes_count);
            holder.playbackCount = (TextView) convertView.findViewById(R.id.track_playback_count);
            holder.favoriteButton = (ImageView) convertView.findViewById(R.id.favorite_add_button);
            holder.playlistButton = (ImageView) convertView.findViewById(R.id.playlist_add_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Clears the recycled row's old artwork so it does not show while the new image loads.
        holder.image.setImageBitmap(null);
        holder.image.setImageDrawable(null);

        final Track track = tracks.get(position - (getAdInterval() == 0 ? 0 : position / getAdInterval()));
        holder.title.setText(track.title);
        holder.username.setText(track.username);
        holder.likesCount.setText(Formats.numberFormat.format(track.likesCount));
        holder.playbackCount.setText(Formats.numberFormat.format(track.playbackCount));
        // The adapter's context must be a MainActivity, or this cast throws.
        final MainActivity mainActivity = (MainActivity) context;

        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] viewLocation = new int[2];
                v.getLocationOnScreen(viewLocation);
                mainActivity.animateFavoriteIcon(viewLocation);

                List<Track> tracks = new ArrayList<>();
                tracks.add(track);
                MainActivity.localStore.addFavorites(tracks);
            }
        });

        holder.playlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add-to-playlist screen through an implicit intent named by its action
                // string, passing the id and title plus a one-item id list.
                Intent intent = new Intent("AddToPlaylistActivity.ADD_TO_PLAYLIST");
                ArrayList<String> trackIds = new ArrayList<String>(1);
                trackIds.add(track.id);
                intent.putExtra("trackId", track.id);
                intent.putExtra("trackTitle", track.title);
                intent.putStringArrayListExtra("selectedTrackIdList", trackIds);
                context.startActivity(intent);
            }
        });

        if (track.artworkUrl != null) {
            if (!scrolling) {
                mainActivity.getImageLoader().display(track.artworkUrl, holder.image, false);
            } else {
                mainActivity.getImageLoader().display(track.artworkUrl, holder.image, true);
            }
        } else {
            // Tracks without artwork get the fallback cover instead of a blank image.
            holder.image.setImageResource(R.drawable.ic_fallback_cover);
        }

        return convertView;
    }

}
