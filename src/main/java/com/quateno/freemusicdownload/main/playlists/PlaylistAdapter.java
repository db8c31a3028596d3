/*
 * Binds a list of Playlist objects to rows of a SwipeListView and reuses each row's views through
 * a holder kept in the view's tag. The owner must supply the list and the SwipeListView, because
 * getView and setSelectionMode call into it. Before selection mode is turned on, the owner must
 * also supply a selected-id list. In selection mode each row shows a check mark for whether its
 * playlist id is selected, and toggleSelection flips one id and redraws. The context must be a
 * MainActivity, which supplies the image loader and the UI thread.
 */
package com.quateno.freemusicdownload.main.playlists;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.quateno.freemusicdownload.persistence.Playlist;

import java.util.List;

public class PlaylistAdapter extends BaseAdapter {

	private Context context;
	private boolean scrolling = false;
	private boolean selectionMode = false;
	private SwipeListView listView = null;
	private List<Playlist> playlists = null;
	/**
	 * Ids of checked playlists. getView and toggleSelection read it while selectionMode is true,
	 * so it has to be non-null then.
	 */
	private List<String> selectedIds = null;

	public PlaylistAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}

	public void setListView(SwipeListView listView) {
		this.listView = listView;
	}

	public List<Playlist> getPlaylists() {
		return playlists;
	}

	public void setPlaylists(List<Playlist> playlists) {
		this.playlists = playlists;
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
		// Sets the list's left swipe offset as a share of screen width, using integer division: a
		// screenWidth of 1080 gives 1080*2/10 = 216 in selection mode and 1080*7/10 = 756
		// otherwise.
		if (selectionMode)
			listView.setOffsetLeft(MainActivity.screenWidth * 2 / 10);
		else
			listView.setOffsetLeft(MainActivity.screenWidth * 7 / 10);
	}

	@Override
	public int getCount() {
		// A null list and an empty list both report 0 rows, so the list can lay out before
		// setPlaylists is called.
		return (playlists != null && !playlists.isEmpty()) ? playlists.size()
				: 0;
	}

	@Override
	public Object getItem(int position) {
		return getPlaylist(position);
	}

	public Playlist getPlaylist(int position) {
		Playlist playlist = null;

		// A null list or an out-of-range position ends in the catch: the stack trace is printed
		// and null is returned.
		try {
			playlist = playlists.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return playlist;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever rows before it are
		// added or removed.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final PlaylistViewHolder holder;

		if (view == null) {
			view = LayoutInflater.from(context)
					.inflate(R.layout.item_playlist_list, null);
			holder = new PlaylistViewHolder();
			holder.frontLayout = (RelativeLayout) view
					.findViewById(R.id.front);
			holder.titleText = (TextView) view
					.findViewById(R.id.playlist_title);
			holder.trackCountText = (TextView) view
					.findViewById(R.id.playlist_track_count);
			holder.coverImage = (ImageView) view
					.findViewById(R.id.playlist_item_image);
			holder.checkImage = (ImageView) view
					.findViewById(R.id.checked_image_view);
			holder.removeButton = (Button) view
					.findViewById(R.id.item_remove_button);
			view.setTag(holder);

		} else {
			holder = (PlaylistViewHolder) view.getTag();
		}

		final Playlist playlist = playlists.get(position);
		holder.titleText.setText(playlist.title);
		holder.trackCountText.setText(playlist.count + " audio");
		// The fallback cover is set first so a reused row does not keep the previous playlist's
		// artwork when this one has none.
		holder.coverImage.setImageResource(R.drawable.ic_fallback_cover);

		// Resets the swipe state of the reused front view for this position, since a recycled row
		// may have been left swiped open.
		listView.recycle(holder.frontLayout, position);
		if (selectionMode) {
			listView.recycle(holder.frontLayout, position, false);

			if (selectedIds.contains(playlist.id))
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
				// Asks the SwipeListView to dismiss this row; what then happens to the playlist is
				// up to the list's swipe listener.
				listView.dismiss(position);
			}
		});

		if (playlist.artworkUrl != null) {
			// The loader gets true while the list is scrolling and false once it is idle, using
			// the flag kept by setScrolling.
			if (!scrolling)
				mainActivity.getImageLoader().display(playlist.artworkUrl,
						holder.coverImage, false);
			else
				mainActivity.getImageLoader().display(playlist.artworkUrl,
						holder.coverImage, true);
		}

		return view;
	}

	public void toggleSelection(int position) {
		// Adding or removing the id flips that row's check mark, and the redraw is posted through
		// runOnUiThread so the adapter is notified on the UI thread.
		Playlist playlist = playlists.get(position);
		if (selectedIds.contains(playlist.id))
			selectedIds.remove(playlist.id);
		else
			selectedIds.add(playlist.id);

		((MainActivity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	static class PlaylistViewHolder {
		TextView titleText;
		TextView trackCountText;
		ImageView coverImage;
		ImageView checkImage;
		Button removeButton;
		RelativeLayout frontLayout;
	}
}
