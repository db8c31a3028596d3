/*
 * Hosts a two-page pager whose page 0 is the nested ListPage calling back into createListView. The
 * list view, tab bar and buttons therefore live in this fragment's fields, and the page keeps no
 * state of its own. Tapping a row stores selectedPlaylist and moves to page 1, and returning to
 * page 0 reloads from MainActivity.playlistStore. Edit mode is toggled by the edit button, and the
 * other code paths leave it through performClick. Play state arrives through onPlayStateChanged,
 * animates the player button, and is forwarded to the detail page.
 */
package com.quateno.freemusicdownload.main.playlists;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.quateno.freemusicdownload.MainActivity;
import com.quateno.freemusicdownload.R;
import com.quateno.freemusicdownload.persistence.Playlist;
import com.quateno.freemusicdownload.player.PlaybackService;
import com.brilano.common.customview.CustomViewPager;
import com.brilano.common.support.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 4 of MainFragment: a non-swipeable pager with page 0 the list of playlists (create, delete,
 * pick one) and page 1 the picked playlist in PlaylistDetailFragment.
 */
public class PlaylistsFragment extends Fragment implements PlaybackService.PlaybackListener {

    public CustomViewPager viewPager;
    public Playlist selectedPlaylist = null;
    /**
     * One instance, created with this fragment. The pager returns it for page 1, and
     * onPlayStateChanged forwards to it directly.
     */
    public PlaylistDetailFragment detailFragment = new PlaylistDetailFragment();

    /**
     * Null until createListView runs. loadPlaylists checks it, so calls made before page 0 exists
     * do nothing.
     */
    SwipeListView playlistListView = null;
    PlaylistAdapter playlistAdapter = null;
    View tabBar = null;
    ImageButton editButton = null;
    ImageButton playerButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, ahead of any view, so it survives later rebuilds of the list view and
        // is reattached to each new one.
        playlistAdapter = new PlaylistAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlists, container, false);
        viewPager = (CustomViewPager) view.findViewById(R.id.playlists_view_pager);
        viewPager.setSlipping(false);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Back on the list, the track counts and covers may have changed.
                if (position == 0) {
                    loadPlaylists();
                }
            }
        });
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                // A new ListPage is made whenever the adapter asks for page 0, while page 1 is
                // always the same object.
                return position == 0 ? new ListPage() : detailFragment;
            }
        });
        return view;
    }

    /**
     * The view of page 0, built by ListPage.
     */
    View createListView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_playlist_list, container, false);
        tabBar = view.findViewById(R.id.playlists_tab_bar);

        playlistListView = (SwipeListView) view.findViewById(R.id.playlists_list_view);
        // The adapter binds swipe state through the list view, so it gets it before any row.
        playlistAdapter.setListView(playlistListView);
        playlistListView.setAdapter(playlistAdapter);
        playlistListView.setOnScrollListener(scrollListener);
        playlistListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickBackView(int position) {
                super.onClickBackView(position);
                if (playlistAdapter.isSelectionMode()) {
                    // In selection mode a tap on either side of a row toggles it. Outside
                    // selection mode a back-view tap does nothing beyond the base behaviour.
                    playlistAdapter.toggleSelection(position);
                }
            }

            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                if (playlistAdapter.isSelectionMode()) {
                    playlistAdapter.toggleSelection(position);
                } else {
                    // The detail page shows the selected playlist when it becomes visible.
                    selectedPlaylist = playlistAdapter.getPlaylist(position);
                    viewPager.setCurrentItem(1);
                }
            }

            @Override
            public int onChangeSwipeMode(int position) {
                // SWIPE_MODE_NONE while selecting keeps rows from opening, so taps only toggle the
                // selection.
                return playlistAdapter.isSelectionMode() ? SwipeListView.SWIPE_MODE_NONE : SwipeListView.SWIPE_MODE_LEFT;
            }

            @Override
            public void onDismiss(int position, boolean toRight) {
                super.onDismiss(position, toRight);
                // The playlist is deleted from the store first and then removed from the adapter's
                // list at the same position. The position must therefore still index the swiped
                // playlist. The list is edited in place instead of being reloaded.
                List<String> ids = new ArrayList<String>();
                ids.add(playlistAdapter.getPlaylists().get(position).id);
                MainActivity.playlistStore.deletePlaylists(ids);
                playlistAdapter.getPlaylists().remove(position);
                playlistAdapter.notifyDataSetChanged();
            }
        });
        playlistListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
        playlistListView.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
        playlistListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // On a 720 pixel wide screen this is 504.
        playlistListView.setOffsetLeft(MainActivity.screenWidth * 7 / 10);
        // With zero milliseconds of animation, rows open and close at once.
        playlistListView.setAnimationTime(0L);
        playlistListView.setSwipeOpenOnLongPress(false);

        editButton = (ImageButton) view.findViewById(R.id.playlists_edit_button);
        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (playlistAdapter.isSelectionMode()) {
                    // Leaving edit mode drops the selection to null and hides the tab bar.
                    // Entering edit mode gives a fresh empty list, so earlier picks never carry
                    // over.
                    playlistAdapter.setSelectedIds(null);
                    playlistAdapter.setSelectionMode(false);
                    tabBar.setVisibility(View.GONE);
                } else {
                    playlistAdapter.setSelectedIds(new ArrayList<String>());
                    playlistAdapter.setSelectionMode(true);
                    tabBar.setVisibility(View.VISIBLE);
                }
                // Marks the data invalid so every row is drawn again in the new mode.
                playlistAdapter.notifyDataSetInvalidated();
            }
        });

        view.findViewById(R.id.playlists_remove_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                List<String> ids = playlistAdapter.getSelectedIds();
                // The list is null outside edit mode and empty when nothing is ticked. In both
                // cases the toast shows and nothing is deleted.
                if (ids == null || ids.isEmpty()) {
                    ToastUtil.showLongToast(getActivity(), getResources().getString(R.string.error_no_playlist_selected));
                    return;
                }
                // The deletion runs first. performClick then leaves edit mode, which nulls the
                // adapter's selection, though the local ids list was already used. loadPlaylists
                // then reads the remaining playlists back.
                MainActivity.playlistStore.deletePlaylists(ids);
                editButton.performClick();
                loadPlaylists();
            }
        });

        view.findViewById(R.id.playlists_add_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final EditText titleEditText = new EditText(getActivity());
                new AlertDialog.Builder(getActivity()).setTitle("New Playlist").setIcon(android.R.drawable.ic_dialog_info)
                        .setView(titleEditText)
                        .setNegativeButton("Cancel", null)
                        .setPositiveButton("Create", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String title = titleEditText.getText().toString();
                                // A title of only whitespace is ignored without feedback. Any
                                // other title is stored untrimmed, with a null id and a count of
                                // "0".
                                if (!"".equals(title.trim())) {
                                    List<Playlist> playlists = new ArrayList<Playlist>();
                                    playlists.add(new Playlist(null, title, "0", null));
                                    MainActivity.playlistStore.insertPlaylists(playlists);
                                    loadPlaylists();
                                }
                            }
                        }).show();
            }
        });

        playerButton = (ImageButton) view.findViewById(R.id.player_button);
        playerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MainActivity) getActivity()).showPlayer();
            }
        });
        if (PlaybackService.instance != null) {
            // Brings the button animation into line with a service that was already running before
            // this view was built. Loading counts as playing, which matches state 1.
            onPlayStateChanged(PlaybackService.instance.isPlaying() || PlaybackService.instance.isLoading() ? 1 : 0);
        }

        loadPlaylists();
        return view;
    }

    public void loadPlaylists() {
        // Has no effect until the list view exists and the store is set, so early calls from the
        // pager or from the visibility hint are skipped.
        if (playlistListView != null && MainActivity.playlistStore != null) {
            playlistAdapter.setPlaylists(MainActivity.playlistStore.getPlaylists());
            playlistAdapter.notifyDataSetChanged();
        }
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Swiping is off while the list scrolls.
            playlistAdapter.setScrolling(scrollState != SCROLL_STATE_IDLE);
            playlistListView.setSwipeMode(scrollState == SCROLL_STATE_IDLE ? SwipeListView.SWIPE_MODE_LEFT : SwipeListView.SWIPE_MODE_NONE);
            // Redraws rows so the adapter's new scrolling flag applies to the next binds.
            playlistAdapter.notifyDataSetChanged();
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i2, int i3) {
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onCreate, while playlistAdapter is still null, which is why
        // it is checked. editButton exists whenever selection mode is on, because only its click
        // turns that mode on.
        if (isVisibleToUser) {
            loadPlaylists();
        } else if (playlistAdapter != null && playlistAdapter.isSelectionMode()) {
            editButton.performClick();
        }
    }

    @Override
    public void onPlayStateChanged(int state) {
        if (playerButton != null) {
            // The button's background must be an AnimationDrawable, or this cast throws.
            AnimationDrawable animation = (AnimationDrawable) playerButton.getBackground();
            if (state == 1) {
                animation.start();
            } else {
                animation.stop();
                // stop leaves the animation on its current frame. Selecting frame 0 returns the
                // icon to its first image.
                animation.selectDrawable(0);
            }
        }
        // Forwarded even when playerButton is null.
        detailFragment.onPlayStateChanged(state);
    }

    /**
     * Page 0 of the pager; its view and logic belong to the parent PlaylistsFragment.
     */
    public static class ListPage extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Assumes the parent is a PlaylistsFragment, which holds because the pager uses that
            // fragment's child fragment manager.
            return ((PlaylistsFragment) getParentFragment()).createListView(inflater, container);
        }
    }
}
