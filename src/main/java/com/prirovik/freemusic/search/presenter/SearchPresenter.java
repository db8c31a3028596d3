/*
 * Drives the search screen: typed text is debounced on the main thread, passed to a
 * VideoSearchLoader, and the loader's result list, with native ads spliced in, is pushed into the
 * screen's adapter. The loader reports through dataCallback, which switches the screen between
 * loading, empty, error and list states, while itemListener and the menu actions store the chosen
 * video and list in AppRuntime's cache for playback. The loader's item list is shared: ads are
 * inserted into it in place, and that same list goes to the adapter and to the playback cache.
 */
package com.prirovik.freemusic.search.presenter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;
import com.quateno.freemusicdownload.R;
import com.prirovik.ads.AdManager;
import com.prirovik.freemusic.data.api.base.PlaylistLoadListener;
import com.prirovik.freemusic.data.api.base.PlaylistLoaderFactory;
import com.prirovik.freemusic.data.api.impl.VideoSearchLoader;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.floatwindow.position.PopupPosition;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.prirovik.freemusic.runtime.bean.AdVideo;
import com.prirovik.freemusic.search.adapter.SearchResultAdapter;
import com.prirovik.freemusic.search.view.SearchScreen;
import com.prirovik.freemusic.util.BackgroundThreadHelper;
import com.prirovik.freemusic.util.KeyboardUtil;
import com.prirovik.freemusic.util.ShareUtil;
import com.prirovik.freemusic.util.widget.toast.TextToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchPresenter {

    /**
     * One loader is reused for every query; search sets the keyword before each load.
     */
    private VideoSearchLoader dataSource;
    private SearchScreen view;

    private PlaylistLoadListener dataCallback = new PlaylistLoadListener() {
        @Override
        public void onLoadStart() {
            view.showLoading();
        }

        @Override
        public void onLoadSuccess() {
            // Results are dropped once the screen is no longer active, so a late load does not
            // touch a detached fragment.
            if (!view.isActive()) {
                return;
            }

            if (dataSource.getItems() != null && dataSource.getItems().size() > 0) {
                refreshResults(true);
            } else {
                view.showEmpty();
            }
        }

        @Override
        public void onLoadError() {
            view.showError();
        }
    };

    private SearchResultAdapter.ItemActionListener itemListener = new SearchResultAdapter.ItemActionListener() {

        // Each action hides the keyboard first.
        @Override
        public void onLikeClicked(Video video) {
            KeyboardUtil.hideKeyboard(view.getSearchInput());
            // Toggling changes the favorite flag the adapter reads, so the list is re-notified to
            // redraw the like icon.
            AppRuntime.getInstance().getStore().toggleVideo(video);
            view.getAdapter().notifyDataSetChanged();
        }

        @Override
        public void onMoreClicked(Video video, ViewGroup parent, View rowView) {
            KeyboardUtil.hideKeyboard(view.getSearchInput());
            view.showItemMenu(parent, video, rowView);
        }

        @Override
        public void onItemClicked(Video video, View rowView) {
            KeyboardUtil.hideKeyboard(view.getSearchInput());
            if (dataSource.getItems() == null || dataSource.getItems().size() <= 0) {
                return;
            }

            // The whole result list, ads included, becomes the playlist, with the tapped video as
            // current.
            AppRuntime.getInstance().getCache().setPlaylist(dataSource.getItems());
            AppRuntime.getInstance().getCache().setCurrentVideo(video);

            // Filled with the row's top-left corner as [x, y] in screen pixels, which positions
            // the floating window.
            int[] position = new int[2];
            rowView.getLocationOnScreen(position);

            view.showFloatWindow(position, PopupPosition.ITEM);
        }

    };

    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread; an empty box hides the prompt and clears the list instead
            // of searching.
            String keyword = String.valueOf(view.getSearchInput().getText());

            if (TextUtils.isEmpty(keyword)) {
                view.setPromptVisibility(View.GONE);
                view.getAdapter().setVideos(Collections.<Video>emptyList());
                return;
            }

            dataSource.search(keyword);
            dataSource.load();
        }
    };

    public SearchPresenter(SearchScreen view) {
        this.view = view;
        // Starts with an empty keyword; real keywords are set by searchRunnable.
        dataSource = PlaylistLoaderFactory.videoSearchLoader("");
        dataSource.setListener(dataCallback);

        // Reads the adapter from the view, so the view must create it before this presenter is
        // built.
        view.getAdapter().setListener(itemListener);
    }

    /**
     * Debounce: each call cancels the pending search and reposts it 1000 ms later, so typing "abc"
     * quickly runs one search for "abc" a second after the last key. Clearing the box hides the
     * delete button and empties the list at once.
     */
    public void scheduleSearch() {
        String keyword = String.valueOf(view.getSearchInput().getText());

        if (TextUtils.isEmpty(keyword)) {
            view.setDeleteVisibility(View.GONE);
            view.setPromptVisibility(View.GONE);
            view.getAdapter().setVideos(Collections.<Video>emptyList());
        } else {
            view.setDeleteVisibility(View.VISIBLE);
        }

        BackgroundThreadHelper.getMainHandler().removeCallbacks(searchRunnable);
        BackgroundThreadHelper.getMainHandler().postDelayed(searchRunnable, 1000);
    }

    public void onViewClicked(int id) {
        switch(id) {
            case R.id.delete_view:
                // Clearing the text fires the fragment's text watcher, which calls scheduleSearch.
                view.getSearchInput().setText("");
                break;
            default:
        }
    }

    /**
     * Posts with no delay and does not cancel a pending delayed search, so that one can still run
     * afterwards.
     */
    public void searchNow() {
        BackgroundThreadHelper.getMainHandler().post(searchRunnable);
    }

    /**
     * fromSearch true means fresh results and allows ad insertion; nothing happens once the screen
     * is gone.
     */
    private void refreshResults(boolean fromSearch) {
        if (!view.isActive()) {
            return;
        }

        view.setPromptVisibility(View.GONE);

        // Ads are inserted straight into the loader's own list, so later reads of getItems see
        // them too.
        if (fromSearch) {
            List<Video> videos = dataSource.getItems();
            if (videos != null) {
                int count = videos.size();

                // adCountBucket gives the number of ads wanted for this many results; ads are
                // inserted only if AdManager returns at least that many.
                ArrayList<NativeAd> ads = AdManager.getInstance().takeAds(AdVideo.adCountBucket(count));

                if (ads.size() >= AdVideo.adCountBucket(count)) {
                    // Ads go at position 4 and then every fifth row; short lists get one ad at the end
                    int startPosition = 4;
                    int step = 5;
                    int adIndex = 0;

                    // Example with count 10: the loop inserts at 4 (size 11), then at 9 (size 12),
                    // then 14 is past the end, so two ads. With count 3, 4 exceeds it and one ad
                    // is appended unless the last item is already an ad.
                    if (startPosition > count) {
                        if (!(videos.get(videos.size() - 1) instanceof AdVideo)) {
                            videos.add(count, new AdVideo(ads.get(0)));
                        }
                    } else {
                        // The bound is re-read each pass because every insert grows the list;
                        // slots already holding an AdVideo are left alone, and adIndex wraps so
                        // ads repeat when there are fewer ads than slots.
                        for (int position = startPosition; position < videos.size(); position += step) {
                            if (!(videos.get(position) instanceof AdVideo)) {
                                videos.add(position, new AdVideo(ads.get(adIndex % ads.size())));
                                adIndex ++;
                            }
                        }
                    }
                }

            }
        }

        // The adapter gets the loader's list itself, ads included.
        view.getAdapter().setVideos(dataSource.getItems());

        view.showList();
    }


    /**
     * Dismisses the menu, then makes the result list the playlist with this video current; the
     * fragment opens the floating window after this returns.
     */
    public void playVideo(Video video) {
        this.view.dismissItemMenu();

        List<Video> videos = dataSource.getItems();
        if (videos == null || videos.size() <= 0) {
            return;
        }

        AppRuntime.getInstance().getCache().setPlaylist(videos);
        AppRuntime.getInstance().getCache().setCurrentVideo(video);

        TextToast.showText(view.getContext().getResources().getString(R.string.playlist_detail_popup_window_play_now));

    }

    public void playNext(Video video) {
        this.view.dismissItemMenu();

        // Hands the video to the cache's play-next queue and confirms with a toast.
        AppRuntime.getInstance().getCache().queueNext(video);
        TextToast.showText(view.getContext().getResources().getString(R.string.play_next));
    }

    public void showPlaylistDialog(Video video) {
        this.view.dismissItemMenu();
        this.view.showPlaylistPicker(video);
    }

    public void shareVideo(Video video) {
        this.view.dismissItemMenu();
        ShareUtil.shareVideo(view.getContext(), video);
    }

    /**
     * Called from the playlist picker after showPlaylistDialog has already closed the menu.
     */
    public void addVideoToPlaylist(Playlist playlist, Video video) {
        AppRuntime.getInstance().getDatabase().addVideo(playlist, video);
    }
}
