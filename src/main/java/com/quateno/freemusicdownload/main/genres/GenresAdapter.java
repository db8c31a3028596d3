/*
 * Shows tracks in pages of 12, with a native ad row at every fifth list position when at least one
 * ad is available. setTracks resets to page 1 and reloads ads; nextPage widens the visible range.
 * getTrack, getTrackIndex and getView map a list position to a track index by subtracting position
 * / 5. Each track row shows the title, user, formatted counts and artwork, plus buttons that add
 * the track to favorites or start the add-to-playlist screen.
 */
package com.quateno.freemusicdownload.main.genres;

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

public class GenresAdapter extends BaseAdapter
{
	private Context context;
	private List<Track> tracks;
	private boolean scrolling = false;
	/**
	 * This is a 1-based count of loaded pages; getCount covers pages 1 through page, not only the
	 * current one.
	 */
	private int page = 1;
	private int pageSize = 12;
	/**
	 * Replaced as a whole by loadAds; a null or empty list turns ad rows off through
	 * getAdInterval.
	 */
	private List<NativeAdView> adViews = new ArrayList<NativeAdView>();
	
	public GenresAdapter(Context context, List<Track> tracks)
	{
		super();
		this.context = context;
		this.tracks = tracks;
	}

	public void setScrolling(boolean scrolling)
	{
		this.scrolling = scrolling;
	}

	public List<Track> getTracks()
	{
		return tracks;
	}

	public void setTracks(List<Track> tracks)
	{
		this.page = 1;
		this.tracks = tracks;
		loadAds();
	}

	public void loadAds()
	{
		adViews = FacebookNativeAdManager.getInstance().getNativeAds();
		// Notifies so that getCount is recomputed with the new ad interval.
		notifyDataSetChanged();
	}

	public List<Track> getPageTracks()
	{
		List<Track> pageTracks = null;
		if(tracks == null || tracks.isEmpty())
			return pageTracks;

		// The result is a subList view of tracks, not a copy. For example, 30 tracks on page 3
		// give indices 24 to 30, the last 6 tracks; null is returned when there are no tracks.
		int startIndex = (page - 1) * pageSize;
		int toIndex = page * pageSize;
		//load last page
		if(tracks.size() <= toIndex)
			pageTracks = tracks.subList(startIndex, tracks.size());
			
		else
			pageTracks = tracks.subList(startIndex, toIndex);
		return pageTracks;
	}

	public boolean hasNextPage()
	{
		// True while tracks remain past this page: with 30 tracks, page 3 is allowed (24 < 30) and
		// shows the last 6.
		return tracks != null && page * pageSize < tracks.size();
	}
	
	public void nextPage()
	{
		if(hasNextPage())
			page++;
	}
	
	private int getAdInterval()
	{
		// The value 0 stands for "no ads" in every caller, so each formula skips the ad adjustment
		// instead of dividing by zero.
		return adViews != null && adViews.size() >= 1 ? 5 : 0;
	}
	
	@Override
	public int getCount()
	{
		int count = 0;
		
		if (tracks == null || tracks.isEmpty())
			return count;
		
		// rows of the loaded pages plus one ad row after every ad interval - 1 tracks (getView puts
		// an ad on every fifth row)
		count = tracks.size() > page * pageSize
				? page * pageSize + (getAdInterval() > 0 ? (page * pageSize) / (getAdInterval() - 1) : 0)
				: tracks.size() + (getAdInterval() > 0 ? tracks.size() / (getAdInterval() - 1) : 0);

		// Example: 30 tracks on page 1 with ads gives 12 + 12/4 = 15 rows.
		return count;
	}

	@Override
	public Object getItem(int position) {
		return getTrack(position);
	}

	public Track getTrack(int position)
	{
		Track track = null;
		try
		{
			// Track rows map as list positions 0–3 to tracks 0–3, 5–8 to tracks 4–7, and 10–13 to
			// tracks 8–11; for example, position 6 becomes 6 - 1 = 5.
			int index = position - (getAdInterval() == 0 ? 0 : position / getAdInterval());
			track = tracks.get(index);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return track;
	}
	
	public int getTrackIndex(int position)
	{
		// Same mapping as getTrack without the lookup; the fragment uses it to turn a clicked row
		// into a playback index.
		return position - (getAdInterval() == 0 ? 0 : position / getAdInterval());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		// every fifth row shows a native ad
		if (getAdInterval() > 0 && (position + 1) >= 5 && (position + 1) % 5 == 0)
		{
			// Ads are cycled by row: position 4 takes ad 0 and position 9 takes ad 1, and with 2
			// ads position 14 wraps back to ad 0.
			view = adViews.get((position / 5) % adViews.size());
		}
		else
		{
			holder = null;
			// An ad view carries no ViewHolder tag, so it can't be reused as a track row and a
			// fresh row is inflated instead.
			if (convertView == null || convertView instanceof NativeAdView)
			{
		        view = LayoutInflater.from(context).inflate(R.layout.item_genres_track_list, null);
				holder = new ViewHolder();
				holder.trackTitle = (TextView) view.findViewById(R.id.track_title);
				holder.trackUsername = (TextView) view.findViewById(R.id.track_username);
				holder.trackImage = (ImageView) view.findViewById(R.id.track_image);
				holder.likesCount = (TextView) view.findViewById(R.id.track_likes_count);
				holder.playbackCount = (TextView) view.findViewById(R.id.track_playback_count);
				holder.favoriteAddButton = (ImageView) view.findViewById(R.id.favorite_add_button);
				holder.playlistAddButton = (ImageView) view.findViewById(R.id.playlist_add_button);
				
				view.setTag(holder);
			}
			else
			{
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			
			// From here on, position holds the track index, not the list position.
			position = position - (getAdInterval() == 0 ? 0 : position / getAdInterval());
			final Track track = tracks.get(position);
	        holder.trackImage.setImageBitmap(null);
	        holder.trackImage.setImageDrawable(null);
	        holder.trackTitle.setText(track.title);
	        holder.trackUsername.setText(track.username);
	        holder.likesCount.setText(Formats.numberFormat.format(track.likesCount));
	        holder.playbackCount.setText(Formats.numberFormat.format(track.playbackCount));
	        final MainActivity activity = (MainActivity)context;
	        // Listeners are attached again on every bind and capture this row's track, so a
	        // recycled row always acts on the track it currently shows.
	        holder.favoriteAddButton.setOnClickListener(new View.OnClickListener()
	        {
				@Override
				public void onClick(View v) {
			        int[] location = new int[2];
			        v.getLocationOnScreen(location);
			        activity.animateFavoriteIcon(location);

			        List<Track> tracks = new ArrayList<Track>();
			        tracks.add(track);
			        // addFavorites takes a list, so the single track is wrapped in a one-element
			        // list.
			        MainActivity.localStore.addFavorites(tracks);
				}
	        });

	        holder.playlistAddButton.setOnClickListener(new View.OnClickListener()
	        {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent("AddToPlaylistActivity.ADD_TO_PLAYLIST");
					List<Track> selectedTrackList = new ArrayList<Track>(1);
					selectedTrackList.add(track);
					
					intent.putExtra("trackId", track.id);
					intent.putExtra("trackTitle", track.title);
					intent.putParcelableArrayListExtra("selectedTrackList", (ArrayList<Track>)selectedTrackList);
					context.startActivity(intent);
				}
	        });

	        // The scrolling flag is passed as the last argument; the two branches differ only in
	        // that value.
	        if (track.artworkUrl != null)
	        {
	            if (!scrolling)
	    		{
	    			activity.getImageLoader().display(track.artworkUrl, holder.trackImage, false);
	    		}
	    		else
	    		{
	    			activity.getImageLoader().display(track.artworkUrl, holder.trackImage, true);
	    		}
	        }
	        else
	        {
	            holder.trackImage.setImageResource(R.drawable.ic_fallback_cover);
	        }
		}
		return view;
	}

	static class ViewHolder
	{
		ImageView trackImage;
		TextView trackTitle;
		TextView trackUsername;
		TextView likesCount;
		TextView playbackCount;
        ImageView favoriteAddButton;
        ImageView playlistAddButton;
	}
}
