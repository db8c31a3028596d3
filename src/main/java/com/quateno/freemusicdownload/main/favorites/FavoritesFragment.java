/*
 * Shows one of two swipeable track lists: favorites read from MainActivity.localStore, or local
 * tracks from LocalTrackLoader. The static MainFragment.favoritesShown decides which one is
 * visible when the view is built and whenever the page becomes visible. The edit button toggles
 * selection mode on the visible adapter, and while it is on, a tab bar offers removing favorites
 * or adding the selection to a playlist. sortOrder is shared by the two sort buttons and
 * applySortOrder, which reloads favorites in that order. Scroll listeners turn swiping off and
 * mark the adapters as scrolling, and playback callbacks animate the player button and reload the
 * visible list.
 */
package com.quateno.freemusicdownload.main.favorites;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.quateno.freemusicdownload.MainActivity;
import com.quateno.freemusicdownload.R;
import com.quateno.freemusicdownload.media.LocalTrackLoader;
import com.quateno.freemusicdownload.main.MainFragment;
import com.quateno.freemusicdownload.persistence.Track;
import com.quateno.freemusicdownload.player.PlaybackService;
import com.brilano.common.support.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements PlaybackListener so play-state changes reach onPlayStateChanged.
 */
@SuppressLint("InflateParams")
public class FavoritesFragment extends Fragment implements PlaybackService.PlaybackListener {

    SwipeListView favoritesList = null;
    FavoritesAdapter favoritesAdapter = null;
    SwipeListView localList = null;
    LocalTracksAdapter localAdapter = null;
    LocalTrackLoader localTrackProvider = null;

    View favoritesContainer = null;
    View localContainer = null;
    TextView topBarTitle = null;
    View favoritesTabBar = null;
    View localTabBar = null;
    ImageButton editButton = null;
    ImageButton playerButton = null;
    ImageButton removeButton = null;
    ImageButton sortDateButton = null;
    ImageButton sortNameButton = null;
    LinearLayout controlsLayout = null;
    /**
     * The date button switches 0 to 1 and any other value to 0; the name button switches 2 to 3
     * and any other value to 2. setUserVisibleHint resets the value to 0 when no playback service
     * exists.
     */
    int sortOrder = 0;      // 0: date descending, 1: date ascending, 2: name ascending, 3: name descending

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapters are made in onCreate, which runs before onCreateView, so they already exist
        // when the lists are wired to them and survive the view being rebuilt.
        localTrackProvider = new LocalTrackLoader(getActivity());
        localAdapter = new LocalTracksAdapter(getActivity());
        favoritesAdapter = new FavoritesAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_favorites, container, false);
        favoritesContainer = rootView.findViewById(R.id.favorites_container);
        localContainer = rootView.findViewById(R.id.local_container);

        topBarTitle = (TextView)rootView.findViewById(R.id.top_bar_title);
        // The same visibility choice is reapplied in setUserVisibleHint, because favoritesShown
        // can change while this view already exists.
        if(MainFragment.favoritesShown) {
            topBarTitle.setText(R.string.favorites_top_bar_title);
            favoritesContainer.setVisibility(View.VISIBLE);
            localContainer.setVisibility(View.GONE);
        } else {
            topBarTitle.setText(R.string.local_top_bar_title);
            favoritesContainer.setVisibility(View.GONE);
            localContainer.setVisibility(View.VISIBLE);
        }

        // Setting up the lists also gives each adapter its SwipeListView, which setSelectionMode
        // needs before the edit button can be used.
        setupFavoritesList(rootView);
        setupLocalList(rootView);

        favoritesTabBar = rootView.findViewById(R.id.favorites_tab_bar);
        localTabBar = rootView.findViewById(R.id.local_tab_bar);
        editButton = (ImageButton)rootView.findViewById(R.id.edit_button);
        // Toggles selection mode on whichever container is visible. Entering turns the mode on,
        // shows the tab bar and installs an empty ArrayList; leaving clears the ids to null first.
        // Other handlers call performClick on this button to leave selection mode.
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(localContainer.getVisibility() == View.VISIBLE){
                    if(localAdapter.isSelectionMode()) {
                        localAdapter.setSelectedTrackIds(null);
                        localAdapter.setSelectionMode(false);
                        localTabBar.setVisibility(View.GONE);
                    } else {
                        localAdapter.setSelectionMode(true);
                        localTabBar.setVisibility(View.VISIBLE);
                        localAdapter.setSelectedTrackIds(new ArrayList<String>());
                    }
                    // Invalidating makes every visible row rebind, so check marks appear or vanish
                    // and row offsets follow the new mode.
                    localAdapter.notifyDataSetInvalidated();
                } else {
                    if(favoritesAdapter.isSelectionMode()) {
                        favoritesAdapter.setSelectedTrackIds(null);
                        favoritesAdapter.setSelectionMode(false);
                        favoritesTabBar.setVisibility(View.GONE);
                    } else {
                        favoritesAdapter.setSelectionMode(true);
                        favoritesTabBar.setVisibility(View.VISIBLE);
                        favoritesAdapter.setSelectedTrackIds(new ArrayList<String>());
                    }
                    favoritesAdapter.notifyDataSetInvalidated();
                }
            }
        });
        playerButton = (ImageButton)rootView.findViewById(R.id.player_button);
        playerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).showPlayer();
            }
        });
        // Syncs the player button animation at build time: 1 when the service is playing or
        // loading, otherwise 0.
        if(PlaybackService.instance != null){
            onPlayStateChanged(PlaybackService.instance.isPlaying() || PlaybackService.instance.isLoading() ? 1 : 0);
        }
        removeButton = (ImageButton)rootView.findViewById(R.id.favorites_remove_button);
        // Acts only in selection mode; with no ids selected it shows a toast instead.
        removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (favoritesAdapter.isSelectionMode()) {
                    List<Track> tracks = favoritesAdapter.getTracks();
                    List<String> selectedIds = favoritesAdapter.getSelectedTrackIds();

                    if (selectedIds != null && !selectedIds.isEmpty()) {
                        // Removes through the iterator so the list being walked can shrink without
                        // a ConcurrentModificationException. For example, tracks [a, b, c] with
                        // selection [b] become [a, c] in the adapter's own list.
                        Iterator<Track> iterator = tracks.iterator();
                        while (iterator.hasNext()) {
                            Track track = iterator.next();
                            if (selectedIds.contains(track.id)) {
                                iterator.remove();
                            }
                        }
                        MainActivity.localStore.unmarkFavorite(selectedIds);
                        favoritesAdapter.notifyDataSetChanged();

                        // Selection mode is still on here, so this click turns it off, hides the
                        // tab bar and drops the selected ids.
                        editButton.performClick();
                    } else {
                        ToastUtil.showLongToast(getActivity(), getResources().getString(R.string.error_no_track_selected));
                    }
                }
            }
        });
        rootView.findViewById(R.id.favorites_playlist_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(favoritesAdapter.isSelectionMode()) {
                    // The cast holds because the edit button always installs an ArrayList; the
                    // local reference keeps the ids after the adapter's copy is cleared just
                    // below.
                    ArrayList<String> selectedTrackIDList = (ArrayList<String>) favoritesAdapter.getSelectedTrackIds();
                    if (selectedTrackIDList == null || selectedTrackIDList.isEmpty()) {
                        ToastUtil.showLongToast(getActivity(), getResources().getString(R.string.error_no_track_selected));
                    } else {
                        // Selection state is cleared before leaving selection mode and launching
                        // the playlist screen, so the list shows no check marks on return.
                        favoritesAdapter.setSelectedTrackIds(null);
                        favoritesAdapter.notifyDataSetChanged();
                        editButton.performClick();

                        Intent intent = new Intent("AddToPlaylistActivity.ADD_TO_PLAYLIST");
                        intent.putStringArrayListExtra("selectedTrackIdList", selectedTrackIDList);
                        startActivity(intent);
                    }
                }
            }
        });
        rootView.findViewById(R.id.local_playlist_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(localAdapter.isSelectionMode()) {
                    ArrayList<String> selectedTrackIDList = (ArrayList<String>)localAdapter.getSelectedTrackIds();
                    if(selectedTrackIDList == null || selectedTrackIDList.isEmpty()) {
                        ToastUtil.showLongToast(getActivity(), getActivity().getResources().getString(R.string.error_no_track_selected));
                    } else {
                        localAdapter.setSelectedTrackIds(null);
                        localAdapter.notifyDataSetChanged();
                        editButton.performClick();

                        // Local tracks are not stored yet, so they go as tracks, which the playlist
                        // screen stores; ids alone would link rows that never show.
                        ArrayList<Track> selectedTrackList = new ArrayList<Track>();
                        // Walks the adapter's list, so the tracks go in list order rather than in
                        // the order they were picked: list [x, y, z] with selection [z, x] sends
                        // [x, z].
                        for (Track track : localAdapter.getTracks()) {
                            if (selectedTrackIDList.contains(track.id)) {
                                selectedTrackList.add(track);
                            }
                        }
                        Intent intent = new Intent("AddToPlaylistActivity.ADD_TO_PLAYLIST");
                        intent.putParcelableArrayListExtra("selectedTrackList", selectedTrackList);
                        startActivity(intent);
                    }
                }
            }
        });

        // Both sort buttons first leave selection mode, then replace the adapter's list with a
        // fresh query and reset the other button's icon to its default.
        sortDateButton = (ImageButton)rootView.findViewById(R.id.favorites_sort_date_button);
        sortDateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(favoritesAdapter.isSelectionMode()) {
                    editButton.performClick();
                }
                // 0 becomes 1 (getFavorites(false), date-up icon), and any other value becomes 0
                // (getFavorites(true), date-down icon).
                if(sortOrder == 0) {
                    sortDateButton.setImageResource(R.mipmap.button_order_date_up);
                    sortOrder = 1;
                    favoritesAdapter.setTracks(MainActivity.localStore.getFavorites(false));
                }
                else {
                    sortDateButton.setImageResource(R.mipmap.button_order_date_down);
                    sortOrder = 0;
                    favoritesAdapter.setTracks(MainActivity.localStore.getFavorites(true));
                }
                favoritesAdapter.notifyDataSetChanged();
                sortNameButton.setImageResource(R.mipmap.button_order_name_default);
            }
        });
        sortNameButton = (ImageButton)rootView.findViewById(R.id.favorites_sort_name_button);
        sortNameButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(favoritesAdapter.isSelectionMode()) {
                    editButton.performClick();
                }
                // 2 becomes 3 (getFavoritesByTitle(true), name-down icon), and any other value
                // becomes 2 (getFavoritesByTitle(false), name-up icon).
                if(sortOrder == 2) {
                    sortNameButton.setImageResource(R.mipmap.button_order_name_down);
                    sortOrder = 3;
                    favoritesAdapter.setTracks(MainActivity.localStore.getFavoritesByTitle(true));
                }
                else {
                    sortNameButton.setImageResource(R.mipmap.button_order_name_up);
                    sortOrder = 2;
                    favoritesAdapter.setTracks(MainActivity.localStore.getFavoritesByTitle(false));
                }
                favoritesAdapter.notifyDataSetChanged();
                sortDateButton.setImageResource(R.mipmap.button_order_date_default);
            }
        });

        return rootView;
    }

    /**
     * Taps on either the front or the back of a row toggle selection while selection mode is on.
     * Otherwise a front tap plays the adapter's list from that position and animates from the row
     * to the player button.
     */
    private void setupFavoritesList(View rootView) {
        favoritesList = (SwipeListView)rootView.findViewById(R.id.favorites_list_view);
        favoritesList.setAdapter(favoritesAdapter);
        favoritesList.setOnScrollListener(favoritesScrollListener);
        favoritesList.setSwipeListViewListener(new com.fortysevendeg.swipelistview.BaseSwipeListViewListener() {
            @Override
            public void onClickBackView(int position) {
                super.onClickBackView(position);
                if (favoritesAdapter.isSelectionMode()) {
                    favoritesAdapter.toggleSelection(position);
                }
            }

            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                if (favoritesAdapter.isSelectionMode()) {
                    favoritesAdapter.toggleSelection(position);
                }
                else {
                    ((MainActivity)getActivity()).playTracks(favoritesAdapter.getTracks(), position);

                    // The row's screen position and size are the animation's start, and the player
                    // button's screen position and size are its end.
                    View view = ToastUtil.getListItemView(position, favoritesList);
                    int[] topLocation = new int[2];
                    view.getLocationOnScreen(topLocation);
                    int[] topBounds = {view.getWidth(), view.getHeight()};
                    int[] bottomLocation = new int[2];
                    playerButton.getLocationOnScreen(bottomLocation);
                    int[] bottomBounds = {playerButton.getWidth(), playerButton.getHeight()};
                    ((MainActivity)getActivity()).animateStartToPlayIcon(topLocation, topBounds, bottomLocation, bottomBounds);

                }
            }

            @Override
            public int onChangeSwipeMode(int position) {
                // No swiping in selection mode and left swipes otherwise, matching the modes
                // set in configureFavoritesList.
                return favoritesAdapter.isSelectionMode() ? SwipeListView.SWIPE_MODE_NONE : SwipeListView.SWIPE_MODE_LEFT;
            }

            // Reached after a row's remove button calls dismiss. The id is read and unmarked in
            // the store before the track leaves the list, because afterwards the position points
            // at the next track.
            @Override
            public void onDismiss(int position, boolean toRight) {
                super.onDismiss(position, toRight);
                List<String> selectedIds = new ArrayList<String>();
                selectedIds.add(favoritesAdapter.getTracks().get(position).id);
                MainActivity.localStore.unmarkFavorite(selectedIds);
                favoritesAdapter.getTracks().remove(position);
                favoritesAdapter.notifyDataSetChanged();
            }
        });
        // configureFavoritesList sets the full-width offset first; setSelectionMode later replaces
        // it with 20% or 70% of the screen width.
        configureFavoritesList();
        favoritesAdapter.setSwipeListView(favoritesList);
    }

    /**
     * Same wiring as the favorites list, but selection goes through toggleTrackSelection and
     * dismissed rows get no handler.
     */
    private void setupLocalList(View rootView) {
        localList = (SwipeListView)rootView.findViewById(R.id.local_list_view);
        localList.setAdapter(localAdapter);
        localList.setOnScrollListener(localScrollListener);
        localList.setSwipeListViewListener(new com.fortysevendeg.swipelistview.BaseSwipeListViewListener() {
            @Override
            public void onClickBackView(int position) {
                super.onClickBackView(position);
                if (localAdapter.isSelectionMode()) {
                    localAdapter.toggleTrackSelection(position);
                }
            }

            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                if (localAdapter.isSelectionMode()) {
                    localAdapter.toggleTrackSelection(position);
                }
                else {
                    ((MainActivity)getActivity()).playTracks(localAdapter.getTracks(), position);

                    View view = ToastUtil.getListItemView(position, localList);
                    int[] topLocation = new int[2];
                    view.getLocationOnScreen(topLocation);
                    int[] topBounds = {view.getWidth(), view.getHeight()};
                    int[] bottomLocation = new int[2];
                    playerButton.getLocationOnScreen(bottomLocation);
                    int[] bottomBounds = {playerButton.getWidth(), playerButton.getHeight()};
                    ((MainActivity)getActivity()).animateStartToPlayIcon(topLocation, topBounds, bottomLocation, bottomBounds);

                }
            }

            @Override
            public int onChangeSwipeMode(int position) {
                return localAdapter.isSelectionMode() ? SwipeListView.SWIPE_MODE_NONE : SwipeListView.SWIPE_MODE_LEFT;
            }

        });
        configureLocalList();
        localAdapter.setSwipeListView(localList);
    }

    /**
     * Touch scrolling and flinging turn swiping off and mark the adapter as scrolling, and idle
     * turns left swipes back on. Each state change rebinds the visible rows so their covers reload
     * with the new scrolling flag.
     */
    AbsListView.OnScrollListener favoritesScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            switch(scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    favoritesAdapter.setScrolling(false);
                    favoritesList.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    favoritesAdapter.setScrolling(true);
                    favoritesList.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    favoritesAdapter.setScrolling(true);
                    favoritesList.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
                    break;
            }
            favoritesAdapter.notifyDataSetChanged();
        }
        @Override
        public void onScroll(AbsListView absListView, int i, int i2, int i3) {
        }
    };
    AbsListView.OnScrollListener localScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            switch(scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    localAdapter.setScrolling(false);
                    localList.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    localAdapter.setScrolling(true);
                    localList.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    localAdapter.setScrolling(true);
                    localList.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
                    break;
            }
            localAdapter.notifyDataSetChanged();
        }
        @Override
        public void onScroll(AbsListView absListView, int i, int i2, int i3) {
        }
    };

    // Only left swipes, and they reveal the back view.
    private void configureFavoritesList() {
        favoritesList.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
        favoritesList.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
        favoritesList.setOverScrollMode(SwipeListView.OVER_SCROLL_NEVER);
        // The left offset starts at the full screen width.
        favoritesList.setOffsetLeft(MainActivity.screenWidth);
        // Animation time 0 makes rows open and close without a visible transition.
        favoritesList.setAnimationTime(0);
        favoritesList.setSwipeOpenOnLongPress(false);
    }
    /**
     * Uses the same settings as configureFavoritesList, applied to the local list.
     */
    private void configureLocalList() {
        localList.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
        localList.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
        localList.setOverScrollMode(SwipeListView.OVER_SCROLL_NEVER);
        localList.setOffsetLeft(MainActivity.screenWidth);
        localList.setAnimationTime(0);
        localList.setSwipeOpenOnLongPress(false);
    }

    /**
     * Reloads favorites from the store in the order sortOrder names and sets both sort icons to
     * match. The icons are skipped while the buttons do not exist yet, and a value outside 0 to 3
     * leaves the list unchanged but still notifies.
     */
    public void applySortOrder() {
        if(sortOrder == 0) {
            favoritesAdapter.setTracks(MainActivity.localStore.getFavorites(true));
            if(sortDateButton != null && sortNameButton != null) {
                sortDateButton.setImageResource(R.mipmap.button_order_date_down);
                sortNameButton.setImageResource(R.mipmap.button_order_name_default);
            }
        }
        else if(sortOrder == 1) {
            favoritesAdapter.setTracks(MainActivity.localStore.getFavorites(false));
            if(sortDateButton != null && sortNameButton != null) {
                sortDateButton.setImageResource(R.mipmap.button_order_date_up);
                sortNameButton.setImageResource(R.mipmap.button_order_name_default);
            }
        }
        else if(sortOrder == 2) {
            favoritesAdapter.setTracks(MainActivity.localStore.getFavoritesByTitle(false));
            if(sortDateButton != null && sortNameButton != null) {
                sortDateButton.setImageResource(R.mipmap.button_order_date_default);
                sortNameButton.setImageResource(R.mipmap.button_order_name_up);
            }
        }
        else if(sortOrder == 3) {
            favoritesAdapter.setTracks(MainActivity.localStore.getFavoritesByTitle(true));
            if(sortDateButton != null && sortNameButton != null) {
                sortDateButton.setImageResource(R.mipmap.button_order_date_default);
                sortNameButton.setImageResource(R.mipmap.button_order_name_down);
            }
        }
        favoritesAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the local adapter's list with a fresh load from the provider.
     */
    public void refreshLocalTracks(){
        localAdapter.setTracks(localTrackProvider.loadTracks(true));
        localAdapter.notifyDataSetChanged();
    }

    /**
     * Page index 3 of the parent's pager is the only case that syncs the player animation or
     * resets sortOrder. The containers are null before onCreateView, so the reload step is skipped
     * until the view exists. That step reapplies the sort for favorites, or refreshes local tracks
     * and forces local selection mode off.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        MainFragment parent = (MainFragment)getParentFragment();
        if(isVisibleToUser) {
            if (parent != null && parent.viewPager.getCurrentItem() == 3) {
                if(PlaybackService.instance != null){
                    onPlayStateChanged(PlaybackService.instance.isPlaying() || PlaybackService.instance.isLoading() ? 1 : 0);
                }
                else {
                    // With no playback service, the favorites fall back to date-descending order
                    // the next time applySortOrder runs.
                    sortOrder = 0;
                }
            }
            if(favoritesContainer != null && localContainer != null) {
                if (MainFragment.favoritesShown) {
                    applySortOrder();
                    topBarTitle.setText(R.string.favorites_top_bar_title);
                    favoritesContainer.setVisibility(View.VISIBLE);
                    localContainer.setVisibility(View.GONE);
                } else {
                    refreshLocalTracks();
                    topBarTitle.setText(R.string.local_top_bar_title);
                    favoritesContainer.setVisibility(View.GONE);
                    localContainer.setVisibility(View.VISIBLE);
                    localAdapter.setSelectionMode(false);
                    localTabBar.setVisibility(View.GONE);
                }
            }
        } else {
            // When the page is hidden while favorites selection mode is on, the edit button's
            // handler runs to toggle selection off.
            if(favoritesAdapter != null && favoritesAdapter.isSelectionMode()) {
                editButton.performClick();
            }
        }
    }

    // status 1 means playing or loading, 0 means stopped.
    @Override
    public void onPlayStateChanged(int status){
        if(playerButton != null) {
            if (status == 1) {
                // The button's background must be an AnimationDrawable, or this cast throws.
                AnimationDrawable animation = (AnimationDrawable) playerButton.getBackground();
                animation.start();
            }
            else {
                AnimationDrawable animation = (AnimationDrawable) playerButton.getBackground();
                animation.stop();
                // After stopping, the animation goes back to its first frame so the idle icon is
                // consistent.
                animation.selectDrawable(0);
            }
            // Every play-state change also reloads whichever list is shown: the favorites in the
            // current sort order, or the local tracks.
            if(MainFragment.favoritesShown) {
                applySortOrder();
            } else {
                refreshLocalTracks();
            }
        }
    }
}
