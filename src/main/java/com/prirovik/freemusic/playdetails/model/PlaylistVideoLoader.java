/*
 * Produces the video list for one Playlist. Play history, favourites and custom playlists are read
 * synchronously from AppRuntime; other playlists are paged in remotely through a PlaylistLoader.
 * Results go to one LoaderListener: onLoadStart or onLoadMoreStart first on the remote path, then
 * onLoaded, onEmpty or onLoadError. The trending playlist first resolves its id on an AsyncTask
 * from a home-page JSON fetch and then follows the same remote path. setListener must come before
 * load, or the synchronous local result is never reported.
 */
package com.prirovik.freemusic.playdetails.model;

import com.quateno.freemusicdownload.R;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.prirovik.freemusic.FreeMusicApplication;
import com.prirovik.freemusic.data.api.base.PlaylistLoader;
import com.prirovik.freemusic.data.api.base.PlaylistLoadListener;
import com.prirovik.freemusic.data.api.base.PlaylistLoaderFactory;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.data.youtube.url.YouTubeUrls;
import com.prirovik.freemusic.data.youtube.bean.MainPageLists;
import com.prirovik.freemusic.data.youtube.bean.YoutubeMainData;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.prirovik.freemusic.runtime.core.ConditionalNotifier;
import com.brilano.common.support.StreamUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PlaylistVideoLoader implements ConditionalNotifier.Listener {
    private Playlist playlist;
    /**
     * Replaced as a whole on each load or page, never appended to here.
     */
    private ArrayList<Video> videos;
    private PlaylistLoader request;
    private LoaderListener listener;
    /**
     * Only one runtime listener is held; a second registerObserver replaces it.
     */
    private ConditionalNotifier.Listener runtimeListener;

    public PlaylistVideoLoader(Playlist playlist) {
        this.playlist = playlist;
    }

    public void load() {
        // Starting empty keeps getVideos non-null and makes the first remote onLoadStart report a
        // full loading state.
        videos = new ArrayList<>();
        if (playlist.isPlayHistoryPlayList() || playlist.isMyFavoritePlayList() || playlist.isCustomPlayList()) {
            if(playlist.isPlayHistoryPlayList()){
                // These casts require each store to return an ArrayList.
                videos = (ArrayList<Video>) AppRuntime.getInstance().getDatabase().getHistory();
            }else if(playlist.isMyFavoritePlayList()){
                videos = (ArrayList<Video>) AppRuntime.getInstance().getStore().getVideos();
            }else{
                videos = (ArrayList<Video>) AppRuntime.getInstance().getDatabase().getPlaylistVideos(playlist);
            }
            // For local playlists the result is reported before load returns, on the calling
            // thread.
            if (videos.isEmpty()) {
                if (listener != null) listener.onEmpty();
            } else  {
                if (listener != null) listener.onLoaded();
            }
        } else {
            // Trending is recognised by comparing the title with a string resource, so any
            // playlist with that exact title takes this path.
            if (playlist.getTitle().equals(FreeMusicApplication.getAppContext().getString(R.string.trending_playlist_title))) {
                // The "" argument is ignored, because fetchMainPageLists builds its URL on its
                // own.
                new PlaylistIdFetchTask().execute("");
            } else {
                fetchVideos();
            }
        }
    }

    /**
     * doInBackground runs off the main thread; onPreExecute and onPostExecute run on the main
     * thread, so listener calls happen there.
     */
    private class PlaylistIdFetchTask extends AsyncTask<String, String, MainPageLists>{

        @Override
        protected MainPageLists doInBackground(String... params) {
            return fetchMainPageLists(params);
        }

        @Override
        protected void onPostExecute(MainPageLists mainPageLists) {
            resolvePlaylistId(mainPageLists);
        }

        @Override
        protected void onPreExecute() {
            if(listener != null) listener.onLoadStart();
        }

        protected MainPageLists fetchMainPageLists(String[] params) {
            try {
                URL url = new URL(YouTubeUrls.searchPlaylistHomeUrl());
                HttpURLConnection httpConn = (HttpURLConnection) url
                        .openConnection();
                // 15-second connect and read timeouts; a non-200 response, an exception or a parse
                // failure returns null.
                httpConn.setConnectTimeout(15000);
                httpConn.setReadTimeout(15000);
                if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String mainPageResponse = StreamUtils.readString(
                            httpConn.getInputStream(), "utf-8");
                    return new Gson().fromJson(
                            mainPageResponse, MainPageLists.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null result makes resolvePlaylistId report onLoadError.
            return null;
        }

        protected void resolvePlaylistId(MainPageLists mainPageList) {
            if (mainPageList == null) {
                if(listener != null) listener.onLoadError();
                return;
            }
            List<YoutubeMainData> youtubeMainList = mainPageList.getItems();
            // Uses the first entry of the first section, so both lists must be non-empty.
            String id = youtubeMainList.get(0).getList().get(0).getPlaylistItem().getId().getPlaylistId();
            // Writes the resolved id into the shared Playlist, so fetchVideos and later readers of
            // this object see it.
            playlist.setId(id);
            fetchVideos();
        }
    }

    private void fetchVideos() {
        // Each call makes a new request, and cancel and loadMore act only on the latest one.
        request = PlaylistLoaderFactory.playlistItemsLoader(playlist.getId());
        request.setListener(new PlaylistLoadListener() {
            @Override
            public void onLoadStart() {
                // If videos are already held, this is a refresh or next page, so onLoadMoreStart is
                // reported instead of a full loading state.
                if (videos.size() <= 0) {
                    if (listener != null) listener.onLoadStart();
                } else {
                    if (listener != null) listener.onLoadMoreStart();
                }
            }

            @Override
            public void onLoadSuccess() {
                // The loader's item list replaces videos rather than being appended, so getVideos
                // returns what request.getItems holds.
                videos = (ArrayList<Video>) request.getItems();

                // Exactly one of onEmpty or onLoaded fires: a null or empty list counts as empty.
                if (videos == null || videos.isEmpty()) {
                    if (listener != null) listener.onEmpty();
                }
                if (videos != null && !videos.isEmpty()) {
                    if (listener != null) listener.onLoaded();
                }
            }

            @Override
            public void onLoadError() {
                listener.onLoadError();
            }
        });
        request.load();
    }

    public void setListener(LoaderListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the next page of a remote playlist, if there is one and no load is running.
     */
    public void loadMore() {
        // hasMore and isLoading stop requests for a page that is missing or already in flight,
        // such as repeated scroll events.
        if (request != null && request.hasMore() && !request.isLoading()) {
            request.load();
        }
    }

    /**
     * Stops reporting the running request; its answer is dropped.
     */
    public void cancel() {
        if (request != null) {
            request.setListener(null);
        }
    }

    /**
     * Returns the live list, not a copy; after a remote load it can be null if getItems returned
     * null.
     */
    public ArrayList<Video> getVideos() {
        return videos;
    }

    public void registerObserver(ConditionalNotifier.Listener runtimelistener) {
        this.runtimeListener = runtimelistener;
        // This loader, not the given listener, is registered with the database, and onChanged
        // forwards each change to runtimeListener.
        AppRuntime.getInstance().getDatabase().addListener(this);
    }

    public void unregisterObserver(ConditionalNotifier.Listener runtimelistener) {
        // Only the database registration is removed; the runtimeListener field stays set.
        AppRuntime.getInstance().getDatabase().removeListener(this);
    }

    @Override
    public void onChanged() {
        // Requires registerObserver to have set runtimeListener before any change arrives.
        runtimeListener.onChanged();
    }

    public interface LoaderListener {
        void onLoadStart();
        void onLoadError();
        void onEmpty();
        void onLoaded();
        void onLoadMoreStart();//loading started while videos are already shown
    }

}
