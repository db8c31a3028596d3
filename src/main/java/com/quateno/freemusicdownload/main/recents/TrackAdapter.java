/*
 * Binds Track objects to rows of a SwipeListView for the recents screen and reuses row views
 * through a holder kept in each view's tag. Each row shows the title, user, formatted like and
 * play counts and a cover, and its back view offers remove, favorite and add-to-playlist actions.
 * Selection state is a list of track ids that getView reads to draw check marks and
 * toggleSelection edits. The owner sets the tracks, the SwipeListView and the selected ids, and a
 * non-null id list is needed whenever selection mode is on. Tracks whose id starts with "local_"
 * load artwork by numeric id and hide the detail view.
 */
package com.quateno.freemusicdownload.main.recents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.quateno.freemusicdownload.MainActivity;
import com.quateno.freemusicdownload.R;
import com.quateno.freemusicdownload.persistence.Track;
import com.brilano.common.support.Formats;

import java.util.ArrayList;
import java.util.List;

public class TrackAdapter extends BaseAdapter {

	private Context context;
	private List<Track> tracks;
	private boolean scrolling = false;
	private boolean selectionMode = false;
	private SwipeListView listView = null;
	/**
	 * Ids of checked tracks; getView and toggleSelection read it only while selection mode is on.
	 */
	private List<String> selectedIds = null;

	public TrackAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}

	public void setListView(SwipeListView listView) {
		this.listView = listView;
	}

	public List<Track> getTracks() {
		return tracks;
	}

	public void setTracks(List<Track> tracks) {
		this.tracks = tracks;
	}

	public List<String> getSelectedIds() {
		return selectedIds;
	}

	public void setSelectedIds(List<String> selectedIds) {
		this.selectedIds = selectedIds;
	}

	public boolean isSelectionMode() {
		return selectionMode;
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
		// Offsets are fractions of screen width with integer division: a width of 1080 gives 216
		// when selecting and 756 otherwise.
		if (selectionMode)
			listView.setOffsetLeft(MainActivity.screenWidth * 2 / 10);
		else
			listView.setOffsetLeft(MainActivity.screenWidth * 7 / 10);
	}

	@Override
	public int getCount() {
		// A null list and an empty list both report 0 rows.
		return (tracks != null && !tracks.isEmpty()) ? tracks.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getTrack(position);
	}

	public Track getTrack(int position) {
		Track track = null;

		try {
			// A null list or a bad position ends in the catch: the stack trace is printed and null
			// is returned.
			track = tracks.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return track;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		TrackViewHolder holder;

		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_recents,
					null);
			holder = new TrackViewHolder();
			holder.titleText = (TextView) view.findViewById(R.id.track_title);
			holder.usernameText = (TextView) view
					.findViewById(R.id.track_username);
			holder.coverImage = (ImageView) view.findViewById(R.id.track_image);
			holder.likesText = (TextView) view
					.findViewById(R.id.track_likes_count);
			holder.playbackText = (TextView) view
					.findViewById(R.id.track_playback_count);
			holder.frontLayout = (RelativeLayout) view.findViewById(R.id.front);
			holder.checkImage = (ImageView) view
					.findViewById(R.id.checked_image_view);
			holder.removeButton = (Button) view
					.findViewById(R.id.item_remove_button);
			holder.favoriteButton = (ImageView) view
					.findViewById(R.id.favorite_add_button);
			holder.playlistButton = (ImageView) view
					.findViewById(R.id.playlist_add_button);
			holder.detailView = view.findViewById(R.id.track_detail);
			view.setTag(holder);
		} else {
			holder = (TrackViewHolder) view.getTag();
		}

		final Track track = tracks.get(position);
		// The fallback cover is set first so a recycled row does not keep the last track's
		// artwork.
		holder.coverImage.setImageResource(R.drawable.ic_fallback_cover);
		holder.titleText.setText(track.title);
		holder.usernameText.setText(track.username);
		holder.likesText.setText(Formats.numberFormat.format(track.likesCount));
		holder.playbackText.setText(Formats.numberFormat
				.format(track.playbackCount));

		// Clears any swipe left on the recycled front view for this position.
		listView.recycle(holder.frontLayout, position);
		if (selectionMode) {
			listView.recycle(holder.frontLayout, position, false);

			if (selectedIds.contains(track.id))
				holder.checkImage.setImageResource(R.mipmap.button_check_on);
			else
				holder.checkImage.setImageResource(R.mipmap.button_check_off);

			holder.checkImage.setVisibility(View.VISIBLE);
		} else
			holder.checkImage.setVisibility(View.INVISIBLE);

		final MainActivity mainActivity = (MainActivity) context;
		holder.removeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The dismissal goes to the list's swipe listener; in RecentsFragment that
				// listener removes the track from recents and from the store.
				listView.dismiss(position);
			}
		});

		holder.favoriteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Animation
				int[] startingLocation = new int[2];
				// The favorite animation starts from the button's screen position, then this one
				// track is marked in the store.
				view.getLocationOnScreen(startingLocation);
				mainActivity.animateFavoriteIcon(startingLocation);

				List<String> listTrackId = new ArrayList<String>();
				listTrackId.add(track.id);
				MainActivity.localStore.markFavorite(listTrackId);
			}
		});

		holder.playlistButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// listView.closeAnimate(position) is called on the row before the add-to-playlist
				// screen opens.
				listView.closeAnimate(position);
				Intent intent = new Intent(
						"AddToPlaylistActivity.ADD_TO_PLAYLIST");
				// A one-element ArrayList, so the cast below holds; the id and title also go in as
				// separate extras.
				List<String> listTrackId = new ArrayList<String>(1);
				listTrackId.add(tracks.get(position).id);
				intent.putExtra("trackId", tracks.get(position).id);
				intent.putExtra("trackTitle", tracks.get(position).title);
				intent.putStringArrayListExtra("selectedTrackIdList",
						(ArrayList<String>) listTrackId);
				context.startActivity(intent);
			}
		});

		if (track.artworkUrl != null) {
			holder.coverImage.setImageResource(R.drawable.ic_fallback_cover);
			// Local tracks keep a numeric id after the "local_" prefix and a
			// numeric artwork reference.
			if (!scrolling) {
				// With an id of "local_42" and an artworkUrl of "7", the loader gets 42 and 7.
				// Both strings must parse as longs, or Long.valueOf throws NumberFormatException.
				if (track.id.startsWith("local_")) {
					mainActivity.getImageLoader().displayWithRange(track.id,
							Long.valueOf(track.id.replace("local_", "")),
							Long.valueOf(track.artworkUrl), holder.coverImage,
							false);
				} else {
					// Remote artwork loads from its URL; the last argument is true while the list
					// scrolls.
					mainActivity.getImageLoader().display(track.artworkUrl,
							holder.coverImage, false);
				}
			} else {
				if (track.id.startsWith("local_")) {
					mainActivity.getImageLoader().displayWithRange(track.id,
							Long.valueOf(track.id.replace("local_", "")),
							Long.valueOf(track.artworkUrl), holder.coverImage,
							true);
				} else {
					mainActivity.getImageLoader().display(track.artworkUrl,
							holder.coverImage, true);
				}
			}
		} else {
			holder.coverImage.setImageResource(R.drawable.ic_fallback_cover);
		}

		// Local tracks hide the detail view and all others show it again, since the row may have
		// been reused from a local track.
		if (track.id.startsWith("local_")) {
			holder.detailView.setVisibility(View.GONE);
		} else {
			holder.detailView.setVisibility(View.VISIBLE);
		}

		return view;
	}

	public void toggleSelection(int position) {
		// Flips the id's membership and posts a redraw on the UI thread; the context must be a
		// MainActivity.
		Track track = tracks.get(position);
		if (selectedIds.contains(track.id))
			selectedIds.remove(track.id);
		else
			selectedIds.add(track.id);

		((MainActivity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	static class TrackViewHolder {
		TextView titleText;
		TextView usernameText;
		TextView likesText;
		TextView playbackText;
		ImageView coverImage;
		ImageView checkImage;
		Button removeButton;
		ImageView favoriteButton;
		ImageView playlistButton;
		RelativeLayout frontLayout;
		View detailView;
	}
}
