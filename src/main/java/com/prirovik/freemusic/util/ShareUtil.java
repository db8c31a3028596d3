/*
 * Opens the system share chooser with a plain-text message. The message is a title prefix string,
 * the video's title, a comma, a space string and the video's URL.
 */
package com.prirovik.freemusic.util;

import android.content.Context;
import android.content.Intent;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.data.api.bean.Video;

public class ShareUtil {

    public static void shareVideo(Context context, Video video) {
        String shareWith = context.getResources().getString(
                R.string.preview_share_with);
        String text = context.getResources().getString(R.string.preview_share_video_title)
                + video.getTitle()
                + ","
                + context.getResources().getString(R.string.space)
                + video.getUrl();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        Intent intent = Intent.createChooser(shareIntent, shareWith);
        // NEW_TASK lets the chooser start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If the chooser can't be started, the exception is swallowed and the call returns
        // quietly.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }

    }
}
