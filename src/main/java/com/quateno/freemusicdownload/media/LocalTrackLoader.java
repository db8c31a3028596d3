package com.quateno.freemusicdownload.media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.quateno.freemusicdownload.R;
import com.quateno.freemusicdownload.persistence.Track;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's audio from the MediaStore. A track gets the id "local_" plus its media id and
 * the album id as artworkUrl; its artwork is the album art, else the picture embedded in the file.
 */
public class LocalTrackLoader {

    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    private Context context;

    public LocalTrackLoader(Context context) {
        this.context = context;
    }

    /**
     * Ordered by title. With musicOnly, ringtones, alarms and other non-music audio are left out.
     */
    public List<Track> loadTracks(boolean musicOnly) {
        List<Track> tracks = new ArrayList<Track>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION},
                musicOnly ? MediaStore.Audio.Media.IS_MUSIC + " != 0" : null, null, MediaStore.Audio.Media.TITLE);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Track track = new Track();
                track.id = "local_" + cursor.getLong(0);
                track.title = cursor.getString(1);
                track.username = cursor.getString(2);
                track.artworkUrl = String.valueOf(cursor.getLong(3));
                track.duration = cursor.getLong(4);
                tracks.add(track);
            }
            cursor.close();
        }
        return tracks;
    }

    /**
     * Full-size artwork for the player. With allowDefault a track without artwork gets the fallback
     * cover instead of null.
     */
    public Bitmap loadArtwork(long songId, long albumId, boolean allowDefault) {
        Bitmap bitmap = null;
        try {
            InputStream in = context.getContentResolver().openInputStream(ContentUris.withAppendedId(ALBUM_ART_URI, albumId));
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            // no album art
        }
        if (bitmap == null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId));
                byte[] picture = retriever.getEmbeddedPicture();
                if (picture != null) {
                    bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
                }
                retriever.release();
            } catch (Exception e) {
                // no embedded picture
            }
        }
        if (bitmap == null && allowDefault) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_fallback_cover);
        }
        return bitmap;
    }

    /**
     * The artwork scaled to a 100 pixel wide thumbnail for list rows.
     */
    public Bitmap decodeBitmap(long songId, long albumId, boolean allowDefault) {
        Bitmap bitmap = loadArtwork(songId, albumId, allowDefault);
        if (bitmap != null && bitmap.getWidth() > 100) {
            bitmap = Bitmap.createScaledBitmap(bitmap, 100, Math.max(1, bitmap.getHeight() * 100 / bitmap.getWidth()), true);
        }
        return bitmap;
    }
}
