/*
 * Implements SearchScreen for the search page: it binds the input box, delete button, result list,
 * prompt view and backdrop, creates a SearchPresenter, and forwards text edits, clicks, the search
 * key and reload taps to it. The presenter calls back through the SearchScreen methods to switch
 * between prompt states and the list, open the item menu and playlist picker, and request the
 * floating player window. Views are bound in onActivityCreated, and the presenter is built only
 * after them because its constructor reads the adapter.
 */
package com.prirovik.freemusic.search.view;

import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateno.freemusicdownload.R;
import com.prirovik.events.Bus;
import com.prirovik.freemusic.aidl.client.DaemonServiceManager;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.floatwindow.report.FloatWindowReporter;
import com.prirovik.freemusic.floatwindow.position.PopupPosition;
import com.prirovik.freemusic.playdetails.view.PlayDetailsPopup;
import com.prirovik.freemusic.playdetails.view.PlaylistPopup;
import com.prirovik.freemusic.search.adapter.SearchResultAdapter;
import com.prirovik.freemusic.search.presenter.SearchPresenter;
import com.prirovik.freemusic.util.BackgroundThreadHelper;
import com.prirovik.freemusic.util.KeyboardUtil;
import com.prirovik.freemusic.util.widget.PromptView;
import com.prirovik.freemusic.util.widget.ScrollStateListView;
import com.prirovik.freemusic.util.widget.toast.TextToast;

import java.util.Timer;
import java.util.TimerTask;

public class SearchFragment extends Fragment implements SearchScreen {

    private EditText searchInput;
    private ScrollStateListView resultList;
    private PromptView promptView;
    private SearchResultAdapter adapter;
    private ImageView deleteButton;
    /**
     * Rebuilt on each showItemMenu; kept so dismissItemMenu can close the latest one.
     */
    private PlayDetailsPopup itemMenu;
    /**
     * Latest playlist picker, paused and resumed with the fragment while it is showing.
     */
    private PlaylistPopup playlistPopup;
    /**
     * Backdrop shown with the playlist picker and hidden from its onDismiss.
     */
    private View background;

    private SearchPresenter presenter;
    private Timer timer;

    /**
     * Every text change, including a clear from the delete button, goes through the presenter's
     * one-second debounce.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            presenter.scheduleSearch();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            presenter.onViewClicked(v.getId());
        }

    };

    /**
     * Any scroll state change, such as starting a drag, hides the keyboard.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            KeyboardUtil.hideKeyboard(searchInput);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

    };

    /**
     * Retry from the error prompt searches at once instead of waiting for the debounce.
     */
    private PromptView.ReloadClickListener reloadListener = new PromptView.ReloadClickListener() {
        @Override
        public void onClick() {
            presenter.searchNow();
        }
    };

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_youtube, container, false);
    }

    /**
     * Views are found through getView, which is set once onCreateView has returned, so setup
     * happens here.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initialize();
    }

    /**
     * Order matters: bindViews creates the adapter that the SearchPresenter constructor wires its
     * listener into.
     */
    private void initialize() {
        bindViews();
        setupListeners();

    }

    private void bindViews() {

        searchInput = (EditText) getView().findViewById(R.id.content_view);
        searchInput.addTextChangedListener(textWatcher);

        deleteButton = (ImageView) getView().findViewById(R.id.delete_view);
        deleteButton.setOnClickListener(clickListener);

        resultList = (ScrollStateListView) getView().findViewById(R.id.search_list);
        resultList.setOnScrollListener(scrollListener);
        // The presenter reaches this adapter through getAdapter.
        adapter = new SearchResultAdapter(getContext());
        resultList.setAdapter(adapter);

        promptView = (PromptView) getView().findViewById(R.id.prompt_view);
        promptView.setOnReloadClickListener(reloadListener);

        background = getView().findViewById(R.id.background);
    }

    private void setupListeners() {
        presenter = new SearchPresenter(this);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search key also goes through the delayed scheduleSearch, so results
                // still come one second later.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    presenter.scheduleSearch();
                    KeyboardUtil.hideKeyboard(searchInput);
                    return true;
                }
                return false;
            }
        });

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        }, 200);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A picker is resumed here, and paused in onPause, only if it is still on screen.
        if (playlistPopup != null && playlistPopup.isShowing()) {
            playlistPopup.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtil.hideKeyboard(searchInput);

        if (playlistPopup != null && playlistPopup.isShowing()) {
            playlistPopup.pause();
        }
    }

    /**
     * Called through Bus while the fragment is registered, from onStart to onStop; any
     * FloatWindowReporter event hides the keyboard.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(FloatWindowReporter event) {
        KeyboardUtil.hideKeyboard(searchInput);
    }

    @Override
    public void onStart() {
        super.onStart();

        Bus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        Bus.unregister(this);
    }

    @Override
    public SearchResultAdapter getAdapter() {
        return adapter;
    }

    @Override
    public EditText getSearchInput() {
        return searchInput;
    }

    /**
     * Shows the spinner, hides the list without collapsing its space, and scrolls it to the top
     * for the new results.
     */
    @Override
    public void showLoading() {
        setPromptVisibility(View.VISIBLE);
        promptView.showProgress();
        resultList.setVisibility(View.INVISIBLE);
        resultList.setSelection(0);
    }

    @Override
    public void showEmpty() {
        setPromptVisibility(View.VISIBLE);
        promptView.setEmptyText(getResources().getString(R.string.search_empty_text));
        promptView.showEmpty();
        resultList.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showError() {
        setPromptVisibility(View.VISIBLE);
        promptView.showNetworkError();
        resultList.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setPromptVisibility(int visibility) {
        promptView.setVisibility(visibility);
    }

    @Override
    public void setDeleteVisibility(int visibility) {
        deleteButton.setVisibility(visibility);
    }

    /**
     * A new popup with the like entry hidden is built on each call and replaces itemMenu.
     */
    @Override
    public void showItemMenu(ViewGroup parent, final Video video, final View rowView) {
        KeyboardUtil.hideKeyboard(searchInput);

        itemMenu = new PlayDetailsPopup(getContext());

        itemMenu.setLikeVisibility(View.GONE);
        itemMenu.setListener(new PlayDetailsPopup.PlayDetailsListener() {

            @Override
            public void onPlayClicked() {
                // playVideo stores the playlist and current video first; then the floating window
                // opens at the row's screen position.
                presenter.playVideo(video);

                int[] position = new int[2];
                rowView.getLocationOnScreen(position);

                showFloatWindow(position, PopupPosition.ITEM);
            }

            @Override
            public void onPlayNextClicked() {
                presenter.playNext(video);
            }

            @Override
            public void onAddToPlaylistClicked() {
                presenter.showPlaylistDialog(video);
            }

            @Override
            public void onShareClicked() {
                presenter.shareVideo(video);
            }

            @Override
            public void onDismiss() {
                super.onDismiss();
            }
        });

        // Anchored to the list's parent, at the bottom of the window.
        itemMenu.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void dismissItemMenu() {
        if (itemMenu != null) {
            itemMenu.dismiss();
        }
    }

    @Override
    public void showList() {
        resultList.setVisibility(View.VISIBLE);
    }

    /**
     * A RemoteException from the service call is logged and shown as a failure toast instead of
     * being rethrown.
     */
    @Override
    public void showFloatWindow(int[] position, int resourceType) {
        try {
            DaemonServiceManager.getInstance().showFloatWindow(position, resourceType);
        } catch (RemoteException e) {
            e.printStackTrace();
            TextToast.showResId(R.string.open_float_window_failed);
        }
    }

    /**
     * True only while attached to an activity that is not finishing; the presenter checks it
     * before showing results.
     */
    @Override
    public boolean isActive() {
        return !isDetached() && isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * Choosing a playlist adds the video to it; the backdrop appears with the picker and is hidden
     * when it closes.
     */
    @Override
    public void showPlaylistPicker(final Video video) {

        playlistPopup = new PlaylistPopup(getContext(), "playSearch");
        playlistPopup.setListener(new PlaylistPopup.PlaylistListener(){

            @Override
            public void onPlaylistSelected(Playlist playlist) {
                presenter.addVideoToPlaylist(playlist, video);
            }

            @Override
            public void onDismiss() {
                background.setVisibility(View.GONE);
            }

        });

        playlistPopup.showAtLocation(resultList, Gravity.BOTTOM, 0, 0);
        background.setVisibility(View.VISIBLE);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (timer != null) {
            timer.cancel();
        }
    }
}
