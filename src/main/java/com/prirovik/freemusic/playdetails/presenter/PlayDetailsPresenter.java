/*
 * Connects a play-details fragment, its VideoListAdapter and a PlaylistVideoLoader. The
 * constructor routes adapter clicks and loader states to fragment calls, starts the load and
 * registers for database changes. destroy sets isDestroyed so later loader callbacks are dropped,
 * and unregisters. Loaded videos are copied, mixed with native ads from AdManager and handed to
 * the adapter, while playing, saving and the popup read the ad-free loader list. Menu actions act
 * on AppRuntime's cache, store and database.
 */
package com.prirovik.freemusic.playdetails.presenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;
import com.quateno.freemusicdownload.R;
import com.prirovik.ads.AdManager;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.floatwindow.position.PopupPosition;
import com.prirovik.freemusic.playdetails.adapter.VideoListAdapter;
import com.prirovik.freemusic.playdetails.model.PlaylistVideoLoader;
import com.prirovik.freemusic.playdetails.view.PlayDetailsFragment;
import com.prirovik.freemusic.runtime.bean.AdVideo;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.prirovik.freemusic.runtime.core.ConditionalNotifier;
import com.prirovik.freemusic.util.ShareUtil;
import com.prirovik.freemusic.util.widget.toast.TextToast;

import java.util.ArrayList;
import java.util.List;

public class PlayDetailsPresenter implements ConditionalNotifier.Listener {
    private PlayDetailsFragment fragment;
    private VideoListAdapter adapter;
    private Playlist playlist;
    private PlaylistVideoLoader loader;
    /**
     * Starts true, the constructor sets it false, and only destroy sets it back to true.
     */
    private boolean isDestroyed=true;

    public PlayDetailsPresenter(PlayDetailsFragment fragment, Playlist playlist, VideoListAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.playlist = playlist;
        isDestroyed=false;
        adapter.setListener(new VideoListAdapter.OnVideoActionListener() {
            @Override
            public void onClick(final Video video, int position, View parent) {
                int[] location = new int[2];
                // The row's screen position is passed so the player opens from where the row was
                // tapped.
                parent.getLocationOnScreen(location);
                playVideo(video, location);
            }

            @Override
            public void onLikeClick(Video video) {
                // In favourites, the list is rebuilt from the store after the toggle so an unliked
                // video leaves the screen; elsewhere only the store changes.
                if (PlayDetailsPresenter.this.playlist.isMyFavoritePlayList()){
                        ArrayList<Video> videos = new ArrayList<Video>();
                        AppRuntime.getInstance().getStore().toggleVideo(video);
                        videos.addAll(AppRuntime.getInstance().getStore().getVideos());
                        fragment.refreshVideos(videos);
                }else{
                    AppRuntime.getInstance().getStore().toggleVideo(video);
                }
            }

            @Override
            public void onMoreClick(ViewGroup parent, Video video, View v) {
                fragment.showMoreMenu(parent, video, v);
            }
        });

        loader = new PlaylistVideoLoader(this.playlist);
        // Set before load so that the synchronous local results reach the fragment.
        loader.setListener(new PlaylistVideoLoader.LoaderListener() {
            @Override
            public void onLoadStart() {
                if (!isDestroyed){
                    fragment.showLoading();
                }
            }

            @Override
            public void onLoadError() {
                if (!isDestroyed){
                    fragment.showError();
                }
            }

            @Override
            public void onEmpty() {
                if (!isDestroyed){
                fragment.showEmpty();
                }
            }

            @Override
            public void onLoaded() {
                if (!isDestroyed){
                // Every successful load asks for ads.
                updateVideos(true);
                }
            }

            @Override
            public void onLoadMoreStart() {
                if (!isDestroyed){
                fragment.showLoadingMore();
                }
            }
        });
        loader.load();
        // Registered after the first load, so later database writes refresh local lists through
        // onChanged.
        loader.registerObserver(this);
    }

    //add ads to the playlist
    private void updateVideos(boolean hasAds) {
        // Ads go into a copy, so the loader's list (for local playlists the stored one) stays
        // free of them.
        if (isDestroyed || fragment.isDetached()) return;
        fragment.showContent();
        // A null loader list stays null and reaches the adapter, which then shows zero rows.
        List<Video> videos = loader.getVideos() == null ? null : new ArrayList<Video>(loader.getVideos());
        if (hasAds) {
            if (videos != null) {
                int originalSize = videos.size();
                final List<NativeAd> ads = AdManager.getInstance().takeAds(AdVideo.adCountBucket(originalSize));
                // Ads are inserted only if AdManager returns at least the bucket count for this
                // size; otherwise the list goes out without ads.
                if (ads.size() >= AdVideo.adCountBucket(originalSize)) {
                    // Short lists under 4 items get a single ad at the end.
                    if (4 > originalSize) {
                        // The ad is appended after the last video unless the last item is already
                        // an AdVideo. With 3 videos, it goes to index 3.
                        if (!(videos.get(videos.size() -1) instanceof AdVideo)) {
                            videos.add(originalSize, new AdVideo(ads.get(0)));
                        }
                    } else {
                        int inserted = 0;
                        // Insertion moves later items up, and the bound is checked against the
                        // growing size. With 10 videos, ads land at index 4 and then 9, and the
                        // loop ends at 14 with 12 items; ads are reused in turn through the
                        // modulo.
                        for (int i = 4; i < videos.size(); i += 5) {
                            if (!(videos.get(i) instanceof AdVideo)) {
                                videos.add(i, new AdVideo(ads.get(inserted++ % ads.size())));
                            }
                        }
                    }
                }
            }
        }
        // The adapter gets the copy with ads, so its positions do not match positions in the
        // loader's list.
        adapter.setVideos(videos);
    }

    public void closeActivity(Activity activity) {
        activity.finish();
    }

    public void playAll() {
        // An empty or null list does nothing.
        if (loader.getVideos() == null || loader.getVideos().size() == 0) return;
        AppRuntime.getInstance().getCache().setPlaylist(loader.getVideos());
        AppRuntime.getInstance().getCache().playFirst();
        // The location stays {0, 0}, since no row view is involved.
        int[] location = new int[2];
        fragment.openPlayer(location, PopupPosition.FROM_PLAY_ALL);
    }

    public void saveAsPlaylist(Playlist playlist) {
        if(!playlist.isMyPlaylist()) {//saving saved playlist as other name is not allowed
            Playlist newPlaylist=new Playlist();
            // The id is a fixed prefix plus the current milliseconds; the database supplies a
            // unique title, and the ad-free loader list is copied in.
            newPlaylist.setId("CUSTOM_NEW_PLAYLIST_ID_COLLECTION"+System.currentTimeMillis());
            newPlaylist.setTitle(AppRuntime.getInstance().getDatabase().uniqueTitle(playlist));
            newPlaylist.setItemCount(this.loader.getVideos().size());
            AppRuntime.getInstance().getDatabase().addPlaylist(newPlaylist);
            AppRuntime.getInstance().getDatabase().addVideos(newPlaylist,this.loader.getVideos());
            TextToast.showResId(R.string.collection_success);
        }
    }

    public void share(Playlist playlist) {
        String title = fragment.getContext().getResources().getString(R.string.preview_share_with);
        String content = fragment.getContext().getResources().getString(R.string.preview_share_video_title) + playlist.getUrl();
        Intent sendMsg = new Intent(Intent.ACTION_SEND); // the share action
        sendMsg.setType("text/plain"); // content type
        sendMsg.putExtra(Intent.EXTRA_TEXT, content); // the shared text
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
        sendMsg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            fragment.getContext().startActivity(Intent.createChooser(sendMsg, title));
        } catch (Exception e) {
            // If the chooser cannot start, the failure is only printed.
            e.printStackTrace();
        }
    }

    public void stopLoading() {
        // stopLoading and cancelLoading both just cancel the loader's current request.
        loader.cancel();
    }

    public void cancelLoading() {
        loader.cancel();
    }

    public void loadMore() {
        loader.loadMore();
    }

    public void playVideo(Video video, int[] location) {
        fragment.dismissPopup();
        // The popup is dismissed even when there is nothing to play.
        if (loader.getVideos() == null || loader.getVideos().size() == 0) {
            return;
        }
        // The cache gets the ad-free loader list, so the play queue holds only videos.
        AppRuntime.getInstance().getCache().setPlaylist(loader.getVideos());
        AppRuntime.getInstance().getCache().playVideo(video);
        TextToast.showText(fragment.getContext().getResources().getString(R.string.playlist_detail_popup_window_play_now));
        fragment.openPlayer(location, PopupPosition.FROM_VIDEO);
    }

    public void playNext(Video video) {
        fragment.dismissPopup();
        AppRuntime.getInstance().getCache().queueNext(video);
        TextToast.showText(fragment.getContext().getResources().getString(R.string.play_next));
    }

    public void addToPlaylist(Video video) {
        fragment.dismissPopup();
        fragment.showAddDialog(video);
    }

    public void shareVideo(Video video) {
        fragment.dismissPopup();
        ShareUtil.shareVideo(fragment.getContext(), video);
    }

    public void removeVideo(Video video) {
        fragment.dismissPopup();
        // Removes the video from this presenter's playlist, then lets the fragment react.
        AppRuntime.getInstance().getDatabase().removeVideo(playlist, video);
        fragment.onVideoRemoved();

    }

    public void addVideoToPlaylist(Playlist myPlaylist, Video video) {
        AppRuntime.getInstance().getDatabase().addVideo(myPlaylist, video);
    }

    public void showVideoPopup(View view) {
        // The popup gets the ad-free loader list.
        fragment.showVideoListPopup(loader.getVideos(), view);
    }

    /**
     * Called through the loader when the database changes. The adapter is always refreshed; the
     * content or empty state is switched for custom playlists, play history and favourites.
     */
    @Override
    public void onChanged() {
        // The loader list is not reloaded here and goes to the adapter without ads, so after a
        // database change the rows show no ads.
        adapter.setVideos(loader.getVideos());
        if (playlist.isCustomPlayList() || playlist.isPlayHistoryPlayList() || playlist.isMyFavoritePlayList()) {
            fragment.updatePlaylist(loader.getVideos());
            if (loader.getVideos().size() > 0) {
                fragment.showContent();
            } else if (loader.getVideos().size() == 0) {
                fragment.showEmpty();
            }
        }
    }

    public void destroy() {
        // Later loader callbacks skip the fragment; the adapter's click listener is left in place.
        isDestroyed=true;
        loader.unregisterObserver(this);
    }
}
