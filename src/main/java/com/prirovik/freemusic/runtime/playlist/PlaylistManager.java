/*
 * Keeps all playlists and their videos in memory, keyed by playlist id, and mirrors changes to
 * PlaylistRepository and VideoLibrary. load must run first: until then the fields are null, and it
 * finds the built-in history and favorites playlists by the fixed ids the bean classes set. Video
 * adds and removes update the owning playlist's item count, and each change notifies listeners
 * before persisting. The favorites playlist backs the VideoStore methods.
 */
package com.prirovik.freemusic.runtime.playlist;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.persistence.PlaylistRepository;
import com.prirovik.freemusic.persistence.VideoLibrary;
import com.prirovik.freemusic.runtime.core.ConditionalNotifier;
import com.prirovik.freemusic.runtime.core.VideoStore;
import com.prirovik.freemusic.util.widget.toast.TextToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlaylistManager extends ConditionalNotifier implements VideoStore {
  private List<Playlist> playlists;
  /**
   * Maps playlist id to its videos; an id missing here reads as an empty playlist in the getters.
   */
  private Map<String, List<Video>> playlistVideos;
  private Playlist historyPlaylist;
  private Playlist favoritesPlaylist;

  public boolean containsPlaylist(Playlist p) { return playlists.contains(p); }

  public boolean playlistContainsVideo(Playlist p, Video v) {
    return playlistVideos.containsKey(p.getId()) && playlistVideos.get(p.getId()).contains(v);
  }

  /**
   * Exact, case-sensitive title match against every playlist; addPlaylist uses it to refuse
   * duplicates.
   */
  public boolean hasSameTitle(Playlist p) {
    boolean contains = false;
    for (int i = 0; i < playlists.size(); i++) {
      if (playlists.get(i).getTitle().equals(p.getTitle())) {
        contains = true;
        break;
      }
    }
    return contains;
  }

  /**
   * Appends the smallest free numeric suffix from 1 upward, e.g. with Mix and Mix1 taken, Mix
   * becomes Mix2; titles without a clash come back unchanged.
   */
  public String uniqueTitle(Playlist p) {
    if (getPlaylistTitles().contains(p.getTitle())) {
      for (int i = 1; i < 10000; i++) {
        if (!getPlaylistTitles().contains(p.getTitle() + i)) {
          return p.getTitle() + i;
        }
      }
      return "";
    }
    return p.getTitle();
  }

  /**
   * Returns the stored list itself, so callers' changes reach it; unknown ids get a fresh empty
   * list that is not stored.
   */
  public List<Video> getPlaylistVideos(Playlist p) {
    List<Video> result = playlistVideos.get(p.getId());
    return result == null ? new ArrayList<Video>() : result;
  }

  /**
   * Uses the first entry whose realVideo is true, skipping ad rows, and falls back to the
   * playlist's own preview when none exists.
   */
  public String getPlaylistPreview(Playlist p) {
    List<Video> playList = playlistVideos.get(p.getId());
    if (playList == null || playList.isEmpty()) return p.getPreview();

    for (Video video : playList) {
      if (video.realVideo()) {
        return video.getPreview();
      }
    }
    return p.getPreview();
  }

  /**
   * A title clash only shows a toast; nothing is stored or notified.
   */
  public void addPlaylist(Playlist p) {
    if (hasSameTitle(p)) {
      TextToast.showResId(R.string.same_playlist_added);
      return;
    }
    playlists.add(p);
    playlistVideos.put(p.getId(), new ArrayList<Video>());

    notifyListeners();
    // Save the playlist data
    PlaylistRepository.savePlaylist(p);
  }

  /**
   * Removes in memory, notifies, then deletes the playlist's videos and the playlist from storage.
   */
  public void removePlaylist(Playlist p) {
    playlists.remove(p);
    List<Video> vid = playlistVideos.remove(p.getId());

    notifyListeners();
    VideoLibrary.removeVideos(vid);
    PlaylistRepository.deletePlaylist(p);
  }

  public void togglePlaylist(Playlist p) {
    if (containsPlaylist(p)) {
      removePlaylist(p);
    } else {
      addPlaylist(p);
    }
  }

  public void addVideos(Playlist p, ArrayList<Video> videos) {
    for (int i = 0; i < videos.size(); i++) {
      addVideo(p, videos.get(i));
    }
  }

  public void addVideo(Playlist p, Video v) {
    // Ad rows are list entries, not videos, and are never stored.
    if (!v.realVideo()) {
      return;
    }
    if (playlistContainsVideo(p, v)) {
      TextToast.showResId(R.string.songs_already_exist);
      return;
    }
    // The clone, not the caller's object, is tagged with this playlist's id and stored, so one
    // Video can sit in several playlists.
    try {
      v  = (Video) v.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
      return;
    }

    v.setPlayListId(p.getId());

    // If the id has no entry in the map, the video is dropped without notice.
    if (playlistVideos.containsKey(p.getId())) {
      List<Video> pvids = playlistVideos.get(p.getId());
      pvids.add(v);

      // Update the count
      Playlist playlist = findPlaylist(p.getId());
      playlist.setItemCount(pvids.size());
      notifyListeners();

      VideoLibrary.saveVideo(v);
      // Save the playlist
      PlaylistRepository.updatePlaylist(playlist);
      // Only custom playlists that are not collection playlists confirm the add with a toast.
      if(p.isCustomPlayList() && !p.isCustomCollectionPlayList()){
        TextToast.showResId(R.string.playlist_detail_popup_window_add_to_playlist);
      }
    }
  }

  public void removeVideo(Playlist p, Video v) {
    if (playlistVideos.containsKey(p.getId())) {
      List<Video> pvids = playlistVideos.get(p.getId());

      // v gets the same playlist id the stored copies received in addVideo before the list is
      // searched.
      v.setPlayListId(p.getId());
      if (pvids.remove(v)) {
        Playlist playlist = findPlaylist(p.getId());
        playlist.setItemCount(pvids.size());
        notifyListeners();
        VideoLibrary.removeVideo(v);
        PlaylistRepository.updatePlaylist(playlist);
      }
    }
  }

  /**
   * Unlike removeVideo, this notifies and saves even if none of the videos were present.
   */
  public void removeVideos(Playlist p, List<Video> videos) {
    if (playlistVideos.containsKey(p.getId())) {
      List<Video> vids = playlistVideos.get(p.getId());
      vids.removeAll(videos);

      Playlist playlist = findPlaylist(p.getId());
      playlist.setItemCount(vids.size());
      notifyListeners();
      VideoLibrary.removeVideos(videos);
      PlaylistRepository.updatePlaylist(playlist);
    }
  }

  public int countCustomPlaylists() {
    int counter = 0;
    for (Playlist p : playlists) {
      if (p.isCustomPlayList()) {
        counter++;
      }
    }
    return counter;
  }

  /**
   * Matches ids ignoring case and returns null when none matches; the video add and remove methods
   * expect the playlist to be registered.
   */
  public Playlist findPlaylist(String id) {
    for (Playlist p : playlists) {
      if (p.getId().equalsIgnoreCase(id)) {
        return p;
      }
    }
    return null;
  }

  public List<Playlist> getPlaylists() {
    return playlists;
  }

  public List<String> getPlaylistTitles() {
    ArrayList<String> result = new ArrayList<>();

    for (int i = 0; i < playlists.size(); i++) {
      result.add(playlists.get(i).getTitle());
    }

    return result;
  }

  /**
   * Skips videos already in history, so history keeps first-play order without repeats.
   */
  public void addToHistory(Video v) {
    if (!isInHistory(v)) {
      addVideo(historyPlaylist, v);
    }
  }

  public List<Video> getHistory() {
    return getPlaylistVideos(historyPlaylist);
  }

  public boolean isInHistory(Video v) {
    return playlistContainsVideo(historyPlaylist, v);
  }

  @Override
  public List<Video> getVideos() {
    return getPlaylistVideos(favoritesPlaylist);
  }

  @Override
  public boolean containsVideo(Video v) {
    return playlistContainsVideo(favoritesPlaylist, v);
  }

  public void addToFavorites(Video v) {
    if (!containsVideo(v)) {
      addVideo(favoritesPlaylist, v);
    }
  }

  public void removeFromFavorites(Video v) {
    removeVideo(favoritesPlaylist, v);
  }

  @Override
  public void toggleVideo(Video v) {
    if (containsVideo(v)) {
      removeFromFavorites(v);
    } else {
      addToFavorites(v);
    }
  }

  /**
   * Both arguments are kept by reference, not copied; history and favorites become null if their
   * fixed ids are absent.
   */
  public void load(List<Playlist> playlists, Map<String, List<Video>> videos) {
    this.playlists = playlists;
    playlistVideos = videos;

    historyPlaylist = findPlaylist("PLAY_HISTORY_PLAYLIST_ID");
    favoritesPlaylist = findPlaylist("MY_FAVORITE_PLAYLIST_ID");
    notifyListeners();
  }

  /**
   * Once any playlist is loaded, each newly added listener gets onChanged right away.
   */
  @Override
  protected boolean shouldNotify() {
    return playlists.size() > 0;
  }
}
