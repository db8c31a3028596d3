/*
 * Publishes playback state and track metadata to the legacy RemoteControlClient, so media buttons
 * and lock-screen controls follow the player. registerRemoteControl must run first: it registers
 * MediaButtonReceiver, builds a client whose PendingIntent targets that receiver, and stores the
 * client in a static field. updateRemoteControl does nothing until then. Artwork is taken from
 * MainActivity's image loader cache when that activity exists and otherwise downloaded from the
 * track's URL; a download error falls back to the bundled cover.
 */
package com.quateno.freemusicdownload.player;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;

import com.quateno.freemusicdownload.MainActivity;
import com.quateno.freemusicdownload.R;
import com.quateno.freemusicdownload.persistence.Track;

import java.io.InputStream;
import java.net.URL;

public class RemoteControlHelper {

  private static RemoteControlClient remoteControl;

  public static void registerRemoteControl(Context context, AudioManager audioManager) {
    MediaButtonReceiver.registerMediaButton(context);

    Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
    mediaButtonIntent.setComponent(new ComponentName(context.getPackageName(),
        MediaButtonReceiver.class.getName()));

    // Request code 0 and no flags.
    PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(context, 0, mediaButtonIntent,
        0);
    RemoteControlClient client = new RemoteControlClient(mediaPendingIntent);

    // Media key presses for these transport keys arrive through the pending intent built above.
    int flags = RemoteControlClient.FLAG_KEY_MEDIA_PLAY
        | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
        | RemoteControlClient.FLAG_KEY_MEDIA_NEXT
        | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
        | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE;
    client.setTransportControlFlags(flags);
    audioManager.registerRemoteControlClient(client);
    remoteControl = client;
  }

  public static void updateRemoteControl(Context context, Track track, int status) {
    if (remoteControl != null) {
      // Only status 1 maps to playing; every other value is reported as paused.
      remoteControl.setPlaybackState(
          status == 1 ? RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED);

      // editMetadata(true) starts from cleared metadata, so with a null track the apply below
      // leaves the metadata empty.
      RemoteControlClient.MetadataEditor metadataEditor = remoteControl.editMetadata(true);
      if(track != null) {
        metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, track.username);
        metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, "");
        metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, track.title);

        // set the bitmap
        Bitmap bmp = null;
        if(track.artworkUrl != null) {
          if ( MainActivity.instance == null) {
            try {
              // The download runs on the calling thread. A stream that cannot be decoded leaves
              // bmp null instead of using the fallback cover.
              InputStream in = new URL(track.artworkUrl).openStream();
              bmp = BitmapFactory.decodeStream(in);
              in.close();
            } catch (Exception e) {
              bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_fallback_cover);
            }
          } else {
            // A cache miss falls through to the same download-and-fallback path as above.
            bmp = MainActivity.instance.imageLoader.getCachedBitmap(track.artworkUrl);
            if ( bmp == null)
              try {
                InputStream in = new URL(track.artworkUrl).openStream();
                bmp = BitmapFactory.decodeStream(in);
                in.close();
              } catch (Exception e) {
                bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_fallback_cover);
              }
          }
        }
        
        // A non-null bitmap is passed as an immutable RGB_565 copy. With no artwork URL, or an
        // undecodable image, null is passed.
        metadataEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, ( (bmp!=null)?(bmp.copy(Bitmap.Config.RGB_565, false)):bmp ));
      }
      // Commits the state and metadata edits together.
      metadataEditor.apply();
    }
  }

}
