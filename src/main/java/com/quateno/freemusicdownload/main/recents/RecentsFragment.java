/*
 * Shows the recently played tracks from MainActivity.localStore in a SwipeListView driven by a
 * TrackAdapter, which is created in onCreate and wired to the list in onCreateView. The edit
 * button switches the adapter in and out of selection mode and shows or hides the tab bar. The tab
 * bar's remove, favorite and playlist buttons act on the selected track ids and then leave
 * selection mode by clicking the edit button again. Tapping a row outside selection mode plays the
 * list from that track, and dismissing a swiped row deletes it from recents. onPlayStateChanged
 * and setUserVisibleHint keep the player button animation and the track list current.
 */
package com.quateno.freemusicdownload.main.recents;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.quateno.freemusicdownload.MainActivity;
import com.quateno.freemusicdownload.R;
import com.quateno.freemusicdownload.main.MainFragment;
import com.quateno.freemusicdownload.persistence.Track;
import com.quateno.freemusicdownload.player.PlaybackService;
import com.brilano.common.support.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ValidFragment")
public class RecentsFragment extends Fragment implements PlaybackService.PlaybackListener {

	SwipeListView listView = null;
	TrackAdapter adapter = null;
	TextView titleText = null;
	View tabBar = null;
	ImageButton editButton = null;
	ImageButton playerButton = null;
	ImageButton removeButton = null;
	ImageButton favoritesButton = null;
	ImageButton playlistButton = null;

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Swipes are blocked and the adapter told to scroll while the list moves, then left
			// swipes are restored once it stops.
			switch (scrollState) {
			case SCROLL_STATE_IDLE:
				adapter.setScrolling(false);
				listView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				adapter.setScrolling(true);
				listView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
				break;
			case SCROLL_STATE_FLING:
				adapter.setScrolling(true);
				listView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
				break;
			}

			// Rebinds the rows so the adapter's new scrolling flag reaches the image loader for
			// each visible row.
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before any view exists, so setUserVisibleHint can reach it; it gets its list
		// view only in onCreateView.
		adapter = new TrackAdapter(getActivity());
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_recents, container,
				false);
		titleText = (TextView) view.findViewById(R.id.top_bar_title);
		titleText.setText(R.string.main_recents_button_title);

		listView = (SwipeListView) view.findViewById(R.id.recents_list_view);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);
		listView.setSwipeListViewListener(new com.fortysevendeg.swipelistview.BaseSwipeListViewListener() {

			@Override
			public void onClickBackView(int position) {
				super.onClickBackView(position);
				if (adapter.isSelectionMode())
					adapter.toggleSelection(position);
			}

			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				// In selection mode a tap only flips the row's check mark; otherwise the whole
				// recents list plays from this position and an icon animates from the row to the
				// player button.
				if (adapter.isSelectionMode()) {
					adapter.toggleSelection(position);
				} else {
					((MainActivity) getActivity()).playTracks(
							adapter.getTracks(), position);

					// The animation to show when tracks start playing.
					View itemView = ToastUtil.getListItemView(position,
							listView);
					// The screen position and size of the tapped row and of the player button give
					// the start and end of the animation.
					int[] startingLocation = new int[2];
					itemView.getLocationOnScreen(startingLocation);
					int[] startingDimensions = new int[2];
					startingDimensions[0] = itemView.getWidth();
					startingDimensions[1] = itemView.getHeight();
					int[] endingLocation = new int[2];
					playerButton.getLocationOnScreen(endingLocation);
					int[] endingDimensions = new int[2];
					endingDimensions[0] = playerButton.getWidth();
					endingDimensions[1] = playerButton.getHeight();
					((MainActivity) getActivity()).animateStartToPlayIcon(
							startingLocation, startingDimensions,
							endingLocation, endingDimensions);
				}
			}

			@Override
			public int onChangeSwipeMode(int position) {
				// Turns swiping off per row while selecting, so rows can only be checked.
				return adapter.isSelectionMode() ? SwipeListView.SWIPE_MODE_NONE : SwipeListView.SWIPE_MODE_LEFT;
			}

			@Override
			public void onDismiss(int position, boolean toRight) {
				super.onDismiss(position, toRight);
				// The id is read before the track is removed from the adapter's list, and the
				// store is cleared with a one-element list.
				List<String> listTrackId = new ArrayList<String>();
				listTrackId.add(adapter.getTracks().get(position).id);
				MainActivity.localStore.clearLastPlayed(listTrackId);
				adapter.getTracks().remove(position);
				adapter.notifyDataSetChanged();
			}
		});

		// setListView has to be in place before any row is drawn, because getView calls
		// listView.recycle.
		configureListView();
		adapter.setListView(listView);

		tabBar = view.findViewById(R.id.recents_tab_bar);
		editButton = (ImageButton) view.findViewById(R.id.edit_button);
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Leaving selection mode drops the selected ids and hides the tab bar. Entering it
				// sets an empty id list before the invalidate below, since getView reads
				// selectedIds in selection mode.
				if (adapter.isSelectionMode()) {
					adapter.setSelectedIds(null);
					adapter.setSelectionMode(false);
					tabBar.setVisibility(View.GONE);
				} else {
					adapter.setSelectionMode(true);
					tabBar.setVisibility(View.VISIBLE);
					adapter.setSelectedIds(new ArrayList<String>());
				}

				// Invalidating rebinds every row so check marks appear or vanish under the new
				// mode.
				adapter.notifyDataSetInvalidated();
			}
		});

		playerButton = (ImageButton) view.findViewById(R.id.player_button);
		playerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				((MainActivity) getActivity()).showPlayer();
			}
		});

		// State 1 means playing or loading and starts the button animation; onPlayStateChanged
		// also loads the track list.
		if (PlaybackService.instance != null)
			onPlayStateChanged(PlaybackService.instance.isPlaying()
					|| PlaybackService.instance.isLoading() ? 1 : 0);

		removeButton = (ImageButton) view
				.findViewById(R.id.recents_remove_button);
		removeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (adapter.isSelectionMode()) {
					List<Track> tracks = adapter.getTracks();
					List<String> selectedIds = adapter.getSelectedIds();

					if (selectedIds == null || selectedIds.isEmpty()) {
						ToastUtil.showLongToast(
								getActivity(),
								getActivity().getResources().getString(
										R.string.error_no_track_selected));
					} else {
						// Removing through the iterator edits the list in place while walking it:
						// tracks a, b, c with b selected leave a, c.
						Iterator<Track> iter = tracks.iterator();
						while (iter.hasNext())
							if (selectedIds.contains(iter.next().id))
								iter.remove();
						// The store and then the adapter are updated, and the edit click at the
						// end leaves selection mode, which also drops the ids.
						MainActivity.localStore.clearLastPlayed(selectedIds);
						adapter.notifyDataSetChanged();
						editButton.performClick();
					}
				}
			}
		});

		favoritesButton = (ImageButton) view
				.findViewById(R.id.recents_favorites_button);
		favoritesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (adapter.isSelectionMode()) {
					List<String> selectedIds = adapter.getSelectedIds();

					if (selectedIds == null || selectedIds.isEmpty()) {
						ToastUtil.showLongToast(
								getActivity(),
								getActivity().getResources().getString(
										R.string.error_no_track_selected));
					} else {
						// Marks every selected track in one call, then leaves selection mode.
						MainActivity.localStore.markFavorite(selectedIds);
						editButton.performClick();
					}
				}
			}
		});

		playlistButton = (ImageButton) view
				.findViewById(R.id.recents_playlist_button);
		playlistButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (adapter.isSelectionMode()) {
					// The cast holds because the edit button stores an ArrayList. The reference is
					// kept here before the adapter's field is cleared below.
					ArrayList<String> selectedIds = (ArrayList<String>) adapter
							.getSelectedIds();

					if (selectedIds == null || selectedIds.isEmpty()) {
						ToastUtil.showLongToast(
								getActivity(),
								getActivity().getResources().getString(
										R.string.error_no_track_selected));
					} else {
						adapter.setSelectedIds(null);
						adapter.notifyDataSetChanged();
						editButton.performClick();
						// The action string opens the add-to-playlist screen, which receives the
						// ids saved above.
						Intent intent = new Intent(
								"AddToPlaylistActivity.ADD_TO_PLAYLIST");
						intent.putStringArrayListExtra("selectedTrackIdList",
								selectedIds);
						startActivity(intent);
					}
				}
			};
		});

		return view;
	}

	private void configureListView() {
		// Rows start with left swipes revealing the back view, no animation and no long-press
		// opening. The offset starts at the full screen width until setSelectionMode changes it.
		listView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		listView.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setOffsetLeft(MainActivity.screenWidth);
		listView.setAnimationTime(0);
		listView.setSwipeOpenOnLongPress(false);
	}

	public void refreshTracks() {
		// Replaces the adapter's list with a fresh one from the store, so in-place removals are
		// replaced by whatever the store now returns.
		adapter.setTracks(MainActivity.localStore.getRecentlyPlayed());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// The refresh runs only when the parent pager's current item is 2. It goes through
		// onPlayStateChanged when a playback service exists and straight to refreshTracks
		// otherwise.
		MainFragment parentFragment = (MainFragment) getParentFragment();
		if (isVisibleToUser) {
			if (parentFragment != null
					&& parentFragment.viewPager.getCurrentItem() == 2) {
				if (PlaybackService.instance != null)
					onPlayStateChanged(PlaybackService.instance.isPlaying()
							|| PlaybackService.instance.isLoading() ? 1 : 0);
				else
					refreshTracks();
			}
		} else {
			// Leaving the page with rows selected ends selection mode through the edit button;
			// adapter is null if onCreate has not run yet.
			if (adapter != null && adapter.isSelectionMode())
				editButton.performClick();
		}
	}

	@Override
	public void onPlayStateChanged(int state) {
		// Does nothing until onCreateView has set the button; its background must be an
		// AnimationDrawable.
		if (playerButton != null) {
			if (state == 1)
				((AnimationDrawable) playerButton.getBackground()).start();
			else {
				// Any state other than 1 stops the animation and shows its first frame.
				AnimationDrawable animation = (AnimationDrawable) playerButton
						.getBackground();
				animation.stop();
				animation.selectDrawable(0);
			}

			// The list reloads on every state change while the view exists.
			refreshTracks();
		}
	}
}
