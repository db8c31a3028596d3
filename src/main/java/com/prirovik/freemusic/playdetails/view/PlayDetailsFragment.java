package com.prirovik.freemusic.playdetails.view;

import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.aidl.client.DaemonServiceManager;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.playdetails.adapter.VideoListAdapter;
import com.prirovik.freemusic.playdetails.presenter.PlayDetailsPresenter;
import com.prirovik.freemusic.playlistmanage.view.PlayListManageActivity;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.prirovik.freemusic.util.widget.PromptView;
import com.prirovik.freemusic.util.widget.ScrollStateListView;
import com.prirovik.freemusic.util.widget.toast.TextToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The videos of one playlist (trending, history, favorites, a custom or a remote list) with play
 * all, the row actions and, by playlist kind, save, share and manage.
 */
public class PlayDetailsFragment extends Fragment implements View.OnClickListener {
    /**
     * Read from the fragment arguments in onActivityCreated; everything below assumes it is not
     * null.
     */
    private Playlist playlist;
    /**
     * Replaced on reload; the old instance is destroyed first.
     */
    private PlayDetailsPresenter presenter;
    private VideoListAdapter adapter;

    private ScrollStateListView listView;
    private PromptView promptView;
    private View loadMoreLayout;
    private TextView countText;
    /**
     * Dimming layer shown while the add-to-playlist picker is open and hidden again when the
     * picker closes.
     */
    private View background;
    /**
     * Kept so dismissPopup() can close them when the view goes away.
     */
    private PlayDetailsPopup moreMenu;
    private PlaylistPopup playlistPopup;
    private PopupWindow videoListPopup;

    /**
     * The playlist travels in the arguments, so it is still there when the system recreates the
     * fragment.
     */
    public static PlayDetailsFragment newInstance(Playlist playlist) {
        PlayDetailsFragment fragment = new PlayDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("PLAYLIST", playlist);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.play_details_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        playlist = getArguments().getParcelable("PLAYLIST");
        View view = getView();

        ((TextView) view.findViewById(R.id.title)).setText(playlist.getTitle());
        countText = (TextView) view.findViewById(R.id.playlist_count);
        // Only custom lists show a video count; updatePlaylist fills it.
        countText.setVisibility(playlist.isCustomPlayList() ? View.VISIBLE : View.GONE);
        background = view.findViewById(R.id.background);

        View backButton = view.findViewById(R.id.back);
        // The back button appears only when the host is PlayDetailsActivity; in any other host it
        // is hidden.
        backButton.setVisibility(getActivity() instanceof PlayDetailsActivity ? View.VISIBLE : View.GONE);
        backButton.setOnClickListener(this);
        view.findViewById(R.id.play_all).setOnClickListener(this);
        view.findViewById(R.id.video_list_button).setOnClickListener(this);
        // Remote lists can be saved and shared; only the user's own lists can be managed.
        View saveButton = view.findViewById(R.id.save_playlist);
        saveButton.setVisibility(playlist.isMyPlaylist() ? View.GONE : View.VISIBLE);
        saveButton.setOnClickListener(this);
        View shareButton = view.findViewById(R.id.share_playlist);
        shareButton.setVisibility(playlist.isMyPlaylist() ? View.GONE : View.VISIBLE);
        shareButton.setOnClickListener(this);
        View manageButton = view.findViewById(R.id.manage_playlist);
        manageButton.setVisibility(playlist.isCustomPlayList() ? View.VISIBLE : View.GONE);
        manageButton.setOnClickListener(this);

        listView = (ScrollStateListView) view.findViewById(R.id.video_list);
        // Inflated against the list for its layout params, but not attached; addFooterView
        // attaches it.
        View more = LayoutInflater.from(getContext()).inflate(R.layout.prompt_load_more, listView, false);
        loadMoreLayout = more.findViewById(R.id.load_more_layout);
        // Stays hidden until the presenter calls showLoadingMore, and showContent hides it again.
        loadMoreLayout.setVisibility(View.GONE);
        // Added before setAdapter, which older platform ListView versions require for footers.
        listView.addFooterView(more);
        adapter = new VideoListAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnScrollToBottomListener(new ScrollStateListView.ScrollToBottomListener() {
            @Override
            public void onScrollToBottom() {
                // Asks the loader for the next page, if there is one.
                presenter.loadMore();
            }
        });

        promptView = (PromptView) view.findViewById(R.id.prompt_view);
        promptView.setOnReloadClickListener(new PromptView.ReloadClickListener() {
            @Override
            public void onClick() {
                // Destroying the old presenter first keeps it from driving the views alongside the
                // new one.
                presenter.destroy();
                presenter = new PlayDetailsPresenter(PlayDetailsFragment.this, playlist, adapter);
            }
        });

        presenter = new PlayDetailsPresenter(this, playlist, adapter);
        // The count starts from the locally stored videos of this playlist, not from the loaded
        // page.
        updatePlaylist(AppRuntime.getInstance().getDatabase().getPlaylistVideos(playlist));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissPopup();
        // Runs after the popups are closed; the presenter is not used again once the view is gone.
        presenter.destroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                presenter.closeActivity(getActivity());
                break;
            case R.id.play_all:
                presenter.playAll();
                break;
            case R.id.video_list_button:
                presenter.showVideoPopup(v);
                break;
            case R.id.save_playlist:
                presenter.saveAsPlaylist(playlist);
                break;
            case R.id.share_playlist:
                presenter.share(playlist);
                break;
            case R.id.manage_playlist:
                PlayListManageActivity.start(getContext(), playlist);
                break;
            default:
                break;
        }
    }

    public void showLoading() {
        promptView.setVisibility(View.VISIBLE);
        promptView.showProgress();
        // INVISIBLE rather than GONE keeps the list's space in the layout while the prompt covers
        // it.
        listView.setVisibility(View.INVISIBLE);
    }

    public void showError() {
        promptView.setVisibility(View.VISIBLE);
        promptView.showNetworkError();
        listView.setVisibility(View.INVISIBLE);
    }

    public void showEmpty() {
        promptView.setVisibility(View.VISIBLE);
        promptView.setEmptyText(getString(R.string.play_details_empty_text));
        promptView.showEmpty();
        listView.setVisibility(View.INVISIBLE);
    }

    public void showLoadingMore() {
        loadMoreLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Also hides the load-more footer, so a finished page load clears the spinner at the bottom.
     */
    public void showContent() {
        promptView.setVisibility(View.GONE);
        loadMoreLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    public void refreshVideos(ArrayList<Video> videos) {
        adapter.setVideos(videos);
    }

    public void updatePlaylist(List<Video> videos) {
        if (playlist.isCustomPlayList()) {
            // E.g. 12 videos fill the count placeholder of the description string with 12; other
            // list kinds leave the hidden text unchanged.
            countText.setText(getString(R.string.main_playlists_item_desc, videos.size()));
        }
    }

    /**
     * Called after the presenter has changed the adapter's data; once the last row is gone the
     * empty prompt replaces the list.
     */
    public void onVideoRemoved() {
        adapter.notifyDataSetChanged();
        if (adapter.getCount() == 0) {
            showEmpty();
        }
    }

    public void showMoreMenu(ViewGroup parent, final Video video, final View row) {
        // Builds a new menu on each call; only the latest is kept for dismissPopup. Delete is
        // offered only for the user's own lists.
        moreMenu = new PlayDetailsPopup(getContext());
        moreMenu.setDeleteVisibility(playlist.isMyPlaylist() ? View.VISIBLE : View.GONE);
        moreMenu.setListener(new PlayDetailsPopup.PlayDetailsListener() {
            @Override
            public void onPlayClicked() {
                // The row's screen position goes to the presenter with the video, for the player
                // to open from there.
                int[] location = new int[2];
                row.getLocationOnScreen(location);
                presenter.playVideo(video, location);
            }

            @Override
            public void onPlayNextClicked() {
                presenter.playNext(video);
            }

            @Override
            public void onAddToPlaylistClicked() {
                presenter.addToPlaylist(video);
            }

            @Override
            public void onLikeClicked() {
                // Like closes the menu itself and toggles the video straight in the store, without
                // going through the presenter.
                dismissPopup();
                AppRuntime.getInstance().getStore().toggleVideo(video);
            }

            @Override
            public void onShareClicked() {
                presenter.shareVideo(video);
            }

            @Override
            public void onDelete() {
                presenter.removeVideo(video);
            }
        });
        moreMenu.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Closes the action menu and the title list if either is showing; the add-to-playlist picker
     * is left alone.
     */
    public void dismissPopup() {
        if (moreMenu != null && moreMenu.isShowing()) {
            moreMenu.dismiss();
        }
        if (videoListPopup != null && videoListPopup.isShowing()) {
            videoListPopup.dismiss();
        }
    }

    public void showAddDialog(final Video video) {
        // Anchored to the list at the bottom of the screen; the background dim is turned on after
        // showing and off in the picker's onDismiss.
        playlistPopup = new PlaylistPopup(getContext(), "playDetails");
        playlistPopup.setListener(new PlaylistPopup.PlaylistListener() {
            @Override
            public void onPlaylistSelected(Playlist myPlaylist) {
                presenter.addVideoToPlaylist(myPlaylist, video);
            }

            @Override
            public void onDismiss() {
                background.setVisibility(View.GONE);
            }
        });
        playlistPopup.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
        background.setVisibility(View.VISIBLE);
    }

    /**
     * A plain list of the loaded titles; tapping one plays it like a tap on its row.
     */
    public void showVideoListPopup(ArrayList<Video> videos, View anchor) {
        // Null or empty input shows nothing.
        if (videos == null || videos.isEmpty()) {
            return;
        }
        final List<Video> items = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (Video video : videos) {
            // Only entries for which realVideo() is true are listed. items and titles grow
            // together, so a title's position indexes items; e.g. [A, x, B] with x skipped gives
            // titles [A, B], and position 1 plays B.
            if (video.realVideo()) {
                items.add(video);
                titles.add(video.getTitle());
            }
        }
        ListView titleList = new ListView(getContext());
        titleList.setBackgroundResource(R.color.play_details_popup_background);
        titleList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
        titleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                presenter.playVideo(items.get(position), location);
            }
        });
        // Focusable and touchable outside, so a tap outside or back closes it; the height comes
        // from a dimension resource.
        videoListPopup = new PopupWindow(titleList, ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.play_details_video_list_height), true);
        videoListPopup.setOutsideTouchable(true);
        videoListPopup.showAsDropDown(anchor);
    }

    public void openPlayer(int[] location, int popupPosition) {
        try {
            // The float window is opened through the daemon service's remote interface; if that
            // call fails, a toast reports it.
            DaemonServiceManager.getInstance().showFloatWindow(location, popupPosition);
        } catch (RemoteException e) {
            e.printStackTrace();
            TextToast.showResId(R.string.open_float_window_failed);
        }
    }
}
