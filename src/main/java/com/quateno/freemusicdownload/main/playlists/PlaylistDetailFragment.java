/*
 * Shows one playlist's tracks in a swipe list inside a parent PlaylistsFragment and lets the user
 * play, shuffle, add and remove them. When the fragment becomes visible, showPlaylist loads the
 * parent's selectedPlaylist from MainActivity.localStore into the adapter. Edit mode turns the
 * adapter into a multi-select list, shows the tab bar with the remove button and turns swiping
 * off. Removals are written to MainActivity.playlistStore and applied to the adapter's list.
 * Additions go through an activity started from the grandparent fragment, after which
 * onTracksAdded reloads the tracks from the store. As a PlaybackListener it runs or stops the
 * player button's frame animation.
 */
package com.quateno.freemusicdownload.main.playlists;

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

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.quateno.freemusicdownload.MainActivity;
import com.quateno.freemusicdownload.R;
import com.quateno.freemusicdownload.persistence.Playlist;
import com.quateno.freemusicdownload.persistence.Track;
import com.quateno.freemusicdownload.player.PlaybackService;
import com.brilano.common.support.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ValidFragment")
public class PlaylistDetailFragment extends Fragment implements PlaybackService.PlaybackListener {
    SwipeListView trackListView = null;
    PlaylistTrackAdapter trackAdapter = null;
    TextView titleView = null;
    View tabBar = null;
    ImageButton editButton = null;
    ImageButton addButton = null;
    ImageButton shuffleButton = null;
    ImageButton removeButton = null;
    ImageButton playerButton = null;
    ImageButton backButton = null;

    /**
     * Stays null until showPlaylist runs; the add, remove and swipe-dismiss handlers all read
     * playlist.id.
     */
    Playlist playlist = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views do not exist yet, so trackListView is still null here; onCreateView attaches the
        // real list with setListView after inflating.
        trackAdapter = new PlaylistTrackAdapter(getActivity(), null, null, trackListView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View myView = inflater.inflate(R.layout.fragment_playlist_detail, container, false);

        titleView = (TextView) myView.findViewById(R.id.top_bar_title);
        tabBar = myView.findViewById(R.id.playlist_detail_tab_bar);

        //Track list view
        trackListView = (SwipeListView) myView.findViewById(R.id.track_list_view);
        trackListView.setAdapter(trackAdapter);
        trackListView.setOnScrollListener(scrollListener);
        trackListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickBackView(int pos) {
                super.onClickBackView(pos);
                // A tap on a revealed back view only counts as a selection while editing.
                if (trackAdapter.isEditing()) {
                    trackAdapter.toggleSelection(pos);
                }
            }

            @Override
            public void onClickFrontView(int pos) {
                super.onClickFrontView(pos);
                // While editing, front taps select rows instead of starting playback.
                if (trackAdapter.isEditing()) {
                    trackAdapter.toggleSelection(pos);
                    return;
                }

                ((MainActivity) getActivity()).playTracks(trackAdapter.getTracks(), pos);

                //Animate from the tapped item to the player button
                View v = ToastUtil.getListItemView(pos, trackListView);
                // Screen coordinates and sizes of the tapped row and the player button are handed
                // to MainActivity to animate from one to the other.
                int[] orgLocation = new int[2];
                v.getLocationOnScreen(orgLocation);
                int[] orgSize = {v.getWidth(), v.getHeight()};
                int[] location = new int[2];
                playerButton.getLocationOnScreen(location);
                int[] size = {playerButton.getWidth(), playerButton.getHeight()};
                ((MainActivity) getActivity()).animateStartToPlayIcon(orgLocation, orgSize, location, size);
            }

            @Override
            public int onChangeSwipeMode(int pos) {
                // Swiping is turned off while editing, so taps only select rows.
                return trackAdapter.isEditing() ? SwipeListView.SWIPE_MODE_NONE : SwipeListView.SWIPE_MODE_LEFT;
            }

            @Override
            public void onDismiss(int position, boolean topBottom) {
                super.onDismiss(position, topBottom);

                // The id is read before the row is removed from the adapter's list, because
                // removing first would shift the position onto the next track.
                List<String> trackIds = new ArrayList<String>();
                trackIds.add(trackAdapter.getTracks().get(position).id);
                MainActivity.playlistStore.removeTracksFromPlaylist(trackIds, playlist.id);

                trackAdapter.getTracks().remove(position);
                trackAdapter.notifyDataSetChanged();
            }
        });
        // Sets the default left-reveal swipe and row offset before the adapter receives its list
        // view.
        configureTrackList();
        trackAdapter.setListView(trackListView);

        //Player button
        playerButton = (ImageButton) myView.findViewById(R.id.player_button);
        playerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((MainActivity) getActivity()).showPlayer();
            }
        });
        // The state is 0 when nothing is playing or loading and 1 otherwise, the same encoding
        // onPlayStateChanged expects.
        if (PlaybackService.instance != null) {
            int state = (!PlaybackService.instance.isPlaying() && !PlaybackService.instance.isLoading()) ? 0
                    : 1;
            onPlayStateChanged(state);
        }

        //Back button
        backButton = (ImageButton) myView.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // With no back stack entry, the parent's pager is sent back to page 0.
                if (getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStack();
                } else {
                    ((PlaylistsFragment) getParentFragment()).viewPager.setCurrentItem(0);
                }
            }
        });

        //Edit button
        editButton = (ImageButton) myView.findViewById(R.id.playlist_detail_edit_button);
        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leaving edit mode drops the selection (null); entering it starts with a fresh
                // empty list. Invalidating makes the list rebuild its rows for the new mode.
                if (trackAdapter.isEditing()) {
                    trackAdapter.setSelectedTrackIds(null);
                    trackAdapter.setEditing(false);
                    tabBar.setVisibility(View.GONE);
                } else {
                    trackAdapter.setEditing(true);
                    tabBar.setVisibility(View.VISIBLE);
                    trackAdapter.setSelectedTrackIds(new ArrayList<String>());
                }
                trackAdapter.notifyDataSetInvalidated();
            }
        });

        //Add button
        addButton = (ImageButton) myView.findViewById(R.id.playlist_detail_add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Started from the grandparent fragment with request code 2, so the result goes to
                // that fragment rather than to this one.
                Intent intent = new Intent("PlaylistAddTrackActivity.ADD_TRACK");
                intent.putExtra("playlistId", playlist.id);
                intent.putExtra("playlistTitle", playlist.title);
                getParentFragment().getParentFragment().startActivityForResult(intent, 2);
            }
        });

        //Shuffle button
        shuffleButton = (ImageButton) myView.findViewById(R.id.playlist_detail_shuffle_button);
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MainActivity) getActivity()).playTracks(trackAdapter.getTracks(), -1);
            }
        });

        //Remove button
        removeButton = (ImageButton) myView.findViewById(R.id.playlist_detail_remove_button);
        removeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (trackAdapter.isEditing()) {
                    List<Track> tracks = trackAdapter.getTracks();
                    List<String> trackIds = trackAdapter.getSelectedTrackIds();
                    // With nothing selected a toast is shown and the fragment stays in edit mode.
                    if ((trackIds == null) || (trackIds.isEmpty())) {
                        ToastUtil.showLongToast(getActivity(), getActivity().getResources().getString(R.string.error_no_track_selected));
                        return;
                    }
                    // Removing through the iterator avoids the ConcurrentModificationException a
                    // for-each loop would raise. For example, tracks [a, b, c] with selection [b]
                    // leaves [a, c].
                    Iterator<Track> iter = tracks.iterator();
                    while (iter.hasNext()) {
                        String trackId = iter.next().id;
                        if (trackIds.contains(trackId)) {
                            iter.remove();
                        }
                    }

                    MainActivity.playlistStore.removeTracksFromPlaylist(trackIds, playlist.id);
                    trackAdapter.setSelectedTrackIds(null);
                    trackAdapter.notifyDataSetChanged();
                    // isEditing is still true here, so the click takes the leave-edit branch,
                    // which hides the tab bar and invalidates the list.
                    editButton.performClick();
                }
            }
        });

        return myView;
    }

    private void configureTrackList() {
        trackListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
        trackListView.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);

        trackListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Integer arithmetic with the multiply first: a 1080-pixel-wide screen gives 1080 * 7 / 10
        // = 756.
        trackListView.setOffsetLeft(MainActivity.screenWidth * 7 / 10);
        trackListView.setAnimationTime(0L);
        trackListView.setSwipeOpenOnLongPress(false);
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView absListView, int i, int i2, int i3) {
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Swiping is off during scrolling so it does not take over the scroll gesture.
            switch (scrollState) {
                // When the list settles, left swiping is turned back on and the adapter is told
                // scrolling stopped.
                case SCROLL_STATE_IDLE:
                    trackAdapter.setScrolling(false);
                    trackListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                case SCROLL_STATE_FLING:
                    trackAdapter.setScrolling(true);
                    trackListView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
                    break;
                default:
                    break;
            }
            // Runs on every scroll state change so rows redraw with the adapter's new scrolling
            // flag.
            trackAdapter.notifyDataSetChanged();
        }
    };

    /**
     * The arguments are not used; it rereads the playlist from the store and resets edit mode as
     * showPlaylist does, without touching the title. It needs playlist to be set already.
     */
    public void onTracksAdded(int requestCode, int resultCode, Intent data) {
        //reload the playlist's tracks in the adapter
        trackAdapter.setTracks(MainActivity.localStore.getPlaylistTracks(playlist.id));
        trackAdapter.setPlaylistId(playlist.id);
        trackAdapter.setSelectedTrackIds(null);
        trackAdapter.setEditing(false);
        tabBar.setVisibility(View.GONE);
        trackAdapter.notifyDataSetChanged();
        trackAdapter.notifyDataSetInvalidated();
    }

    /**
     * Uses titleView and tabBar, so it can only run after onCreateView has built the views.
     */
    public void showPlaylist(Playlist playlist) {
        this.playlist = playlist;
        titleView.setText(playlist.title);
        trackAdapter.setTracks(MainActivity.localStore.getPlaylistTracks(playlist.id));
        trackAdapter.setPlaylistId(playlist.id);
        trackAdapter.setSelectedTrackIds(null);
        trackAdapter.setEditing(false);
        tabBar.setVisibility(View.GONE);
        trackAdapter.notifyDataSetChanged();
        trackAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // This fragment must be nested inside a PlaylistsFragment, or this cast fails.
            PlaylistsFragment parent = (PlaylistsFragment) getParentFragment();

            // Nothing is reloaded when the parent has no selected playlist.
            if (isVisibleToUser && (parent.selectedPlaylist != null)) {
                showPlaylist(parent.selectedPlaylist);
            }

            if (PlaybackService.instance != null) {
                int state = (!PlaybackService.instance.isPlaying() && !PlaybackService.instance.isLoading()) ? 0
                        : 1;
                onPlayStateChanged(state);
            }
        } else {
            // Leaving the page while editing exits edit mode by simulating an edit button click.
            if ((trackAdapter == null) || (!trackAdapter.isEditing())) {
                return;
            }
            editButton.performClick();
        }
    }

    @Override
    public void onPlayStateChanged(int state) {
        // playerButton is null until onCreateView runs. Its background must be an
        // AnimationDrawable; state 1 starts it, and any other state stops it and resets it to the
        // first frame.
        if (playerButton != null) {
            if (state == 1) {
                AnimationDrawable frameAnimation = (AnimationDrawable) playerButton.getBackground();
                frameAnimation.start();
            } else {
                AnimationDrawable frameAnimation = (AnimationDrawable) playerButton.getBackground();
                frameAnimation.stop();
                frameAnimation.selectDrawable(0);
            }
        }
    }
}
