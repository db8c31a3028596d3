/*
 * Builds the built-in favorites Playlist whose fixed id PlaylistManager.load looks up; the preview
 * holds a mipmap resource id as a string and the count starts at zero.
 */
package com.prirovik.freemusic.runtime.bean;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.FreeMusicApplication;
import com.prirovik.freemusic.data.api.bean.Playlist;

public class MyFavoritePlayList extends Playlist {


  public MyFavoritePlayList() {
    setId("MY_FAVORITE_PLAYLIST_ID");
    setTitle(FreeMusicApplication.getAppContext().getString(R.string.main_playlists_my_favorite_title));
    setPreview(String.valueOf(R.mipmap.playlist_detail_favorite));
    setItemCount(0);
  }

}
