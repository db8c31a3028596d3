/*
 * Runs the search screen: the keyboard's search action or a pull-to-refresh starts a SearchTask,
 * and its results replace the contents of the SearchResultAdapter shown in the pull-to-refresh
 * list. The task takes no keyword argument; it reads the keyword field, which the UI thread sets
 * just before starting it, so each search uses the text present when it was triggered. The scroll
 * listener reveals further pages when the list comes to rest at its last row. The player button's
 * frame animation follows PlaybackService.player, both when the view is built and through the
 * playback listener callback.
 */
package com.quateno.freemusicdownload.main.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quateno.freemusicdownload.MainActivity;
import com.quateno.freemusicdownload.R;
import com.quateno.freemusicdownload.api.TrackRepository;
import com.quateno.freemusicdownload.persistence.Track;
import com.quateno.freemusicdownload.player.PlaybackService;
import com.brilano.common.support.NetworkUtils;
import com.brilano.common.support.ToastUtil;

import java.util.List;

@SuppressLint("ValidFragment")
public class SearchFragment extends Fragment implements PlaybackService.PlaybackListener {
    /**
     * The view fields below are assigned in onCreateView, so callbacks that can run before it
     * (setUserVisibleHint, onPlayStateChanged) check them for null first.
     */
    PullToRefreshListView refreshList = null;
    ListView listView = null;
    SearchResultAdapter adapter = null;
    View footerView = null;
    public boolean enabled = true;
    EditText searchEditText = null;
    InputMethodManager inputMethodManager = null;
    ImageButton playerButton = null;
    ImageButton clearButton = null;
    TrackRepository trackRepository = null;

    /**
     * Written on the UI thread right before each SearchTask starts and read by that task on its
     * worker thread.
     */
    private String keyword = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The repository, adapter and keyboard manager are made once per fragment instance here,
        // so they outlive a rebuilt view and the adapter keeps its list when onCreateView runs
        // again.
        trackRepository = new TrackRepository(getActivity());
        adapter = new SearchResultAdapter(getActivity(), null);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);

        playerButton = (ImageButton) rootView.findViewById(R.id.player_button);
        playerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                activity.showPlayer();
            }
        });

        clearButton = (ImageButton) rootView.findViewById(R.id.search_clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });

        // Syncs the button with a player that may already be running: state 1 means playing or
        // preparing, 0 anything else. This must come after playerButton is assigned above, or
        // onPlayStateChanged would skip the update.
        if (PlaybackService.player != null) {
            int state = PlaybackService.player.isPlaying() || PlaybackService.player.isPreparing() ? 1 : 0;
            onPlayStateChanged(state);
        }

        searchEditText = (EditText) rootView.findViewById(R.id.search_edit_text);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    // The keyword is captured before the checks so the task started below searches
                    // exactly what was typed.
                    keyword = searchEditText.getText().toString();
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        ToastUtil.showShortToast(getActivity(), "Network error! Please check your network.");
                    } else if (TextUtils.isEmpty(keyword)) {
                        ToastUtil.showShortToast(getActivity(), "Please enter a keyword first(e.g., singer, song, album).");
                    } else {
                        // The library's setRefreshing() only shows the spinner and does not
                        // raise onRefresh, so the search starts here after the checks above.
                        refreshList.setRefreshing();
                        // loadTracks ignores the array passed here and searches with the keyword
                        // field. The thread pool executor lets a new search run without waiting
                        // behind earlier tasks.
                        new SearchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // of the key still runs.
                return false;
            }
        });

        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_load_more, null, true);

        refreshList = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);

        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull header with the current date and time in abbreviated form before
                // deciding whether a search can run.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The keyword is read again on each pull, so pulling after editing the box
                // searches the new text.
                keyword = searchEditText.getText().toString();

                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtil.showShortToast(getActivity(), "Network error! Please check your network and pull to refresh.");
                    // refreshList.onRefreshComplete() ends the pull state; without it the refresh
                    // spinner would stay on screen when no task is started.
                    refreshList.onRefreshComplete();
                } else if (TextUtils.isEmpty(keyword)) {
                    ToastUtil.showShortToast(getActivity(), "Please enter a keyword first(e.g., singer, song, album).");
                    refreshList.onRefreshComplete();
                } else {
                    new SearchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
                }
            }
        });

        // Shows the toast every time the list's last item comes into view, separately from the
        // paging done by the scroll listener.
        refreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                Toast.makeText(getActivity(), "End of List!", Toast.LENGTH_SHORT).show();
            }
        });

        listView = refreshList.getRefreshableView();
        listView.setSelector(R.color.list_trans);

        // Registers the results list for context menus; long-pressing a row goes through the
        // fragment's context-menu callbacks.
        registerForContextMenu(listView);

        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
        // When a row is recycled while it holds focus, focus is cleared and, for an EditText, the
        // keyboard is hidden, so a reused row carries neither into its next position.
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view.hasFocus()) {
                    view.clearFocus();
                    if (view instanceof EditText) {
                        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        });
        // Starts playback of the whole result list at the tapped track, then animates from the
        // tapped row toward the player button. Position is lowered by one before being turned into
        // a track index; with ads on, list position 6 becomes 5 and getTrackIndex(5) = 5 - 5/5 =
        // 4.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MainActivity) getActivity()).playTracks(adapter.getTracks(), adapter.getTrackIndex(position - 1));

                // Screen position and size of the tapped row and of the player button are the
                // start and end points passed to the activity's animation.
                int[] viewLocation = new int[2];
                view.getLocationOnScreen(viewLocation);
                int[] viewSize = new int[]{view.getWidth(), view.getHeight()};

                int[] playButtonLocation = new int[2];
                playerButton.getLocationOnScreen(playButtonLocation);
                int[] playButtonSize = new int[]{playerButton.getWidth(), playerButton.getHeight()};

                ((MainActivity) getActivity()).animateStartToPlayIcon(viewLocation, viewSize, playButtonLocation, playButtonSize);
            }
        });

        // The load-more footer is added only when the list reports exactly one footer already; at
        // any other count it is not added.
        if (listView.getFooterViewsCount() == 1) {
            listView.addFooterView(footerView, null, false);
        }

        return rootView;
    }

    /**
     * Shows one more page when the user reaches the bottom; the footer is hidden once the page
     * just shown is the last page.
     */
    private void refreshFooter() {
        // Example with 30 tracks on page 2: nextPage moves to page 3, then 3 * 12 = 36 is not
        // below 30, so the footer is hidden.
        if (adapter != null) {
            if (adapter.hasNextPage()) {
                adapter.nextPage();

                if (!adapter.hasNextPage()) {
                    footerView.setVisibility(View.GONE);
                } else {
                    footerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (PlaybackService.player != null) {
                int state = PlaybackService.player.isPlaying() || PlaybackService.player.isPreparing() ? 1 : 0;
                onPlayStateChanged(state);
            }
        } else {
            if (searchEditText != null) {
                inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null) {

        }
    }

    /**
     * Every scroll state change ends in notifyDataSetChanged, so visible rows are rebound and
     * getView passes the current scrolling flag to the image loader.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                // Only a fling marks the adapter as scrolling; touch scrolling and rest both clear
                // it.
                case SCROLL_STATE_FLING:
                    adapter.setScrolling(true);
                    break;
                case SCROLL_STATE_IDLE:
                    adapter.setScrolling(false);
                    // Paging happens only once scrolling stops with the list's last row visible,
                    // not on every scroll step.
                    if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
                        refreshFooter();
                    }
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    adapter.setScrolling(false);
                    // Dragging the list drops focus from whatever view holds it in the activity.
                    View currentFocus = getActivity().getCurrentFocus();
                    if (currentFocus != null) {
                        currentFocus.clearFocus();
                    }
                    break;
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {

        }
    };

    /**
     * Raw AsyncTask: doInBackground runs loadTracks on a worker thread, and onPostExecute hands
     * its result to showResults on the UI thread.
     */
    private class SearchTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadTracks((String[]) params);
        }

        @Override
        protected void onPostExecute(Object tracks) {
            showResults((List<Track>) tracks);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        protected List<Track> loadTracks(String... keywords) {
            List<Track> tracks = null;

            try {
                // An empty keyword skips the request and returns null, which showResults treats as
                // no results.
                if (!TextUtils.isEmpty(keyword)) {
                    tracks = trackRepository.searchTracks(keyword, 0, 100, false);
                }
            } catch (Exception e) {
                Log.e("Load track", e.getMessage() + "\n" + e.getStackTrace());
                tracks = null;
            }

            return tracks;
        }

        protected void showResults(List<Track> tracks) {
            // A non-empty list replaces the adapter's tracks and resets it to page 1, so the
            // artwork preload covers only the first page.
            if (tracks != null && !tracks.isEmpty()) {
                adapter.setTracks(tracks);
                adapter.notifyDataSetChanged();
                ((MainActivity) getActivity()).getImageLoader().preloadTracks(adapter.getPageTracks());
            } else {
                // Null or empty results clear the list instead of leaving the previous search's
                // rows.
                adapter.setTracks(null);
                adapter.notifyDataSetChanged();
                ToastUtil.showShortToast(getActivity(), "Ops, no results found. Please try another keyword!");
            }
            // Ends the refresh spinner in both branches, whether it was started by a pull or by
            // setRefreshing in the editor action.
            refreshList.onRefreshComplete();
            super.onPostExecute(tracks);
        }
    }

    @Override
    public void onPlayStateChanged(int state) {
        if (playerButton != null) {
            if (state == 1) {
                AnimationDrawable animationDrawable = (AnimationDrawable) playerButton.getBackground();
                animationDrawable.start();
            } else {
                AnimationDrawable animationDrawable = (AnimationDrawable) playerButton.getBackground();
                animationDrawable.stop();
                animationDrawable.selectDrawable(0);
            }
        }
    }
}
