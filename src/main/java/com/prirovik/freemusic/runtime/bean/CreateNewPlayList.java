/*
 * Builds a placeholder Playlist for the create-new action, with a fixed id, a localized title, a
 * mipmap resource id stored as the preview string, and zero items.
 */
package com.prirovik.freemusic.runtime.bean;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.FreeMusicApplication;
import com.prirovik.freemusic.data.api.bean.Playlist;

public class CreateNewPlayList extends Playlist {


  public CreateNewPlayList() {
    setId("CREATE_NEW_PLAYLIST_ID");
    setTitle(FreeMusicApplication.getAppContext().getString(R.string.main_playlists_create_title));
    setPreview(String.valueOf(R.mipmap.playlist_detail_create));
    setItemCount(0);
  }
}
