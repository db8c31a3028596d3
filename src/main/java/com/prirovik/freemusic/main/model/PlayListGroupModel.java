/*
 * Builds a list of named playlist groups by running two paged searches in sequence, and reports
 * progress to a PlayListGroupCallback. load() starts the genres search. Each non-empty genres page
 * is filed under the genres group and then starts the explore search, whose results are filtered
 * against playlists already in any group. Both searches share the single loader field, so
 * loadMore() pages whichever search was started last. Groups are matched by name through
 * PlayListGroup.equals, so repeated pages append to an existing group instead of adding a new one.
 */
package com.prirovik.freemusic.main.model;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.FreeMusicApplication;
import com.prirovik.freemusic.data.api.base.PlaylistLoadListener;
import com.prirovik.freemusic.data.api.base.PlaylistLoader;
import com.prirovik.freemusic.data.api.base.PlaylistLoaderFactory;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.main.model.bean.PlayListGroup;

import java.util.ArrayList;
import java.util.List;

public class PlayListGroupModel implements PlayListGroupProvider{

    /**
     * Mutable list handed out by getGroups(); both listeners add groups to it and append to those
     * groups' playlists.
     */
    private List<PlayListGroup> groups;
    /**
     * Holds the genres loader until a genres success replaces it with the explore loader. It is
     * null until load() runs, so load() must come before loadMore().
     */
    private PlaylistLoader<Playlist> loader;

    private PlayListGroupCallback callback;

    public PlayListGroupModel(PlayListGroupCallback callback){
        this.callback = callback;
        groups = new ArrayList<>();
    }

    /**
     * onLoadStart and onLoadError are forwarded from the loader. onGroupAdded fires only for a
     * group not yet in the list, and onGroupsChanged and onDataLoaded follow each non-empty page.
     */
    public interface PlayListGroupCallback{

        void onGroupAdded();

        void onGroupsChanged();

        void onLoadError();

        void onDataLoaded();

        void onLoadStart();
    }

    @Override
    public List<PlayListGroup> getGroups() {
        return groups;
    }

    @Override
    public void loadMore() {
        // Skips the request while a page is in flight or when the loader reports no further pages,
        // so repeated scroll events do not stack loads.
        if(loader.hasMore() && !loader.isLoading())
            loader.load();
    }

    @Override
    public void load() {
        // Only the genres search starts here; the explore search follows from its success.
        loadGenres();
    }

    private void loadGenres(){

        // Replaces any previous loader, so calling load() again restarts from the genres search
        // with a fresh listener while groups keeps its earlier contents.
        loader = PlaylistLoaderFactory.playlistSearchLoader("UC-9-kyTW8ZkZNDHQJ6FgpwQ", "genres");
        loader.setListener(new PlaylistLoadListener() {
            @Override
            public void onLoadError() {
                callback.onLoadError();
            }

            @Override
            public void onLoadSuccess() {
                // A null or empty page returns without any callback, so the explore search is not
                // started either.
                if(loader.getItems() == null || loader.getItems().isEmpty())
                    return;

                List<Playlist> fetchData = loader.getItems();
                String groupName = FreeMusicApplication.getAppContext().getString(R.string.main_genres_category_name);

                PlayListGroup group = new PlayListGroup();
                group.setGroupName(groupName);
                // indexOf relies on PlayListGroup.equals, which compares only names ignoring case,
                // so this throwaway group finds the stored genres group.
                int index = groups.indexOf(group);
                if(index == -1){
                    group.setPlayLists(fetchData);
                    groups.add(group);
                    // A first insert reports onGroupAdded before onGroupsChanged; callers see both
                    // for a new group.
                    callback.onGroupAdded();
                    callback.onGroupsChanged();

                }else{
                    // Later pages append to the stored group's list, and the newly built group
                    // object is discarded.
                    groups.get(groups.indexOf(group)).getPlayLists().addAll(fetchData);
                    callback.onGroupsChanged();
                }

                callback.onDataLoaded();

                // Chaining here starts the explore search only after the genres data is in groups,
                // which filterNewPlaylists needs for its duplicate check. It also swaps the loader
                // that loadMore() pages.
                loadExplore();
            }

            @Override
            public void onLoadStart() {
                callback.onLoadStart();
            }
        });
        loader.load();
    }

    private void loadExplore(){

        loader = PlaylistLoaderFactory.playlistSearchLoader("UC-9-kyTW8ZkZNDHQJ6FgpwQ", "explore");
        loader.setListener(new PlaylistLoadListener() {
            @Override
            public void onLoadError() {
                callback.onLoadError();
            }

            @Override
            public void onLoadSuccess() {
                if(loader.getItems() == null || loader.getItems().isEmpty())
                    return;

                // Example: the genres group holds A and B and the explore page returns B and C, so
                // only C is kept.
                List<Playlist> fetchData = filterNewPlaylists(loader.getItems());
                String groupName = FreeMusicApplication.getAppContext().getString(R.string.main_explore_category_name);

                PlayListGroup group = new PlayListGroup();
                group.setGroupName(groupName);
                // The explore group is found by its resource name the same way, so later explore
                // pages from loadMore() append to it.
                int index = groups.indexOf(group);
                if(index == -1){
                    group.setPlayLists(fetchData);
                    groups.add(group);
                    callback.onGroupAdded();
                    callback.onGroupsChanged();

                }else{
                    groups.get(groups.indexOf(group)).getPlayLists().addAll(fetchData);
                    callback.onGroupsChanged();
                }

                callback.onDataLoaded();
            }

            @Override
            public void onLoadStart() {
                callback.onLoadStart();
            }
        });

        loader.load();
    }

    // Keeps only the playlists that no existing group contains yet.
    private List<Playlist> filterNewPlaylists(List<Playlist> playlists){
        List<Playlist> filters = new ArrayList<>();
        // contains uses Playlist.equals. Each item is also checked against the explore group
        // itself, which drops repeats from earlier explore pages; the cost grows with page size
        // times all stored playlists.
        for(Playlist p : playlists){

            boolean exist = false;
            for(PlayListGroup group : groups){
                if(group.getPlayLists().contains(p)){
                    exist = true;
                    break;
                }
            }

            if(!exist)
                filters.add(p);
        }
        return filters;
    }
}
