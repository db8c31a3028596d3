/*
 * Home-screen widget that shows the current track and sends play/pause, next and previous commands
 * to PlaybackService. The static widgetEnabled flag records whether instances exist, and
 * updateWidget does nothing while it is false. onEnabled, onDisabled, onUpdate and
 * refreshEnabledState keep the flag current. onUpdate draws from the running service's state, or
 * starts the service with an INIT action when there is no instance.
 */
package com.quateno.freemusicdownload.player;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.quateno.freemusicdownload.MainActivity;
import com.quateno.freemusicdownload.R;
import com.quateno.freemusicdownload.persistence.Track;
import com.brilano.common.util.cache.ImageLoader;

public class PlayerWidget4x1 extends AppWidgetProvider {

    /**
     * Created lazily by the first updateWidget call and then shared by all later calls.
     */
    public static ImageLoader imageLoader;

    public static boolean widgetEnabled;

    @Override
    public void onEnabled(Context context) {
        widgetEnabled = true;
    }

    @Override
    public void onDisabled(Context context) {
        widgetEnabled = false;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        widgetEnabled = true;
        if (PlaybackService.instance != null) {
            updateWidget(context, appWidgetManager, PlaybackService.instance.getCurrentTrack(),
                    PlaybackService.instance.isLoading(), PlaybackService.instance.isPlaying());
        } else {
            Intent i = new Intent("com.quateno.freemusicdownload.player.action.INIT");
            i.setPackage(context.getPackageName());
            context.getApplicationContext().startService(i);
        }
    }

    /**
     * Sets the flag from the number of placed instances. If the query throws, the flag keeps its
     * previous value.
     */
    public static void refreshEnabledState(Context context, AppWidgetManager widgetManager) {
        try {
            widgetEnabled = widgetManager.getAppWidgetIds(
                    new ComponentName(context, PlayerWidget4x1.class)).length != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Artwork comes from MainActivity.getTrackBitmap, then from the image cache, then the fallback
     * cover. A null track leaves the title and username as the layout provides them. The
     * play/pause icon uses the same order as the player screen: playing, then loading, then play.
     */
    public static void updateWidget(Context context, AppWidgetManager manager, Track currentTrack, boolean isLoading, boolean isPlaying) {
        if (widgetEnabled) {
            if (imageLoader == null) {
                imageLoader = new ImageLoader(context);
            }
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.player_widget_4x1);
            Bitmap bitmap = MainActivity.getTrackBitmap(currentTrack);
            if (bitmap == null && currentTrack != null) {
                bitmap = imageLoader.getCachedBitmap(currentTrack.artworkUrl);
            }
            if (bitmap == null) {
                views.setImageViewResource(R.id.track_image, R.drawable.ic_fallback_cover);
            } else {
                views.setImageViewBitmap(R.id.track_image, bitmap);
            }
            if (currentTrack != null) {
                views.setTextViewText(R.id.track_title, currentTrack.title);
                views.setTextViewText(R.id.track_username, currentTrack.username);
            }
            if (isPlaying) {
                views.setImageViewResource(R.id.play_pause_image_view, R.mipmap.player_button_pause);
            } else if(isLoading) {
                views.setImageViewResource(R.id.play_pause_image_view, R.mipmap.player_button_hightlight);
            } else {
                views.setImageViewResource(R.id.play_pause_image_view, R.mipmap.player_button_play);
            }

            final ComponentName serviceName = new ComponentName(context, PlaybackService.class);

            // Play/pause button
            Intent intent = new Intent("com.quateno.freemusicdownload.player.action.TOGGLE_PLAYBACK").setComponent(serviceName);
            // All three service PendingIntents use request code 0 but different actions. Intents
            // that differ in action do not match, so each button keeps its own PendingIntent.
            views.setOnClickPendingIntent(R.id.play_pause, PendingIntent.getService(context, 0, intent, 0));

            // Skip button
            intent = new Intent("com.quateno.freemusicdownload.player.action.NEXT_TRACK").setComponent(serviceName);
            views.setOnClickPendingIntent(R.id.next, PendingIntent.getService(context, 0, intent, 0));

            // Previous button
            intent = new Intent("com.quateno.freemusicdownload.player.action.PREVIOUS_TRACK").setComponent(serviceName);
            views.setOnClickPendingIntent(R.id.previous, PendingIntent.getService(context, 0, intent, 0));

            // Tapping the widget opens the app
            intent = new Intent(context.getApplicationContext(), MainActivity.class);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            views.setOnClickPendingIntent(R.id.rootLayout, PendingIntent.getActivity(context, 0, intent, 0));

            // Updating by ComponentName redraws every placed instance of this widget with the same
            // views.
            manager.updateAppWidget(new ComponentName(context, PlayerWidget4x1.class), views);
        }
    }

}
