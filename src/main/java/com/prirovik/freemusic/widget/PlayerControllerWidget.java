/*
 * Home-screen widget provider for the player controls. onUpdate and onEnabled draw nothing
 * themselves; both send UPDATE_WIDGET_ACTION to DaemonService. performUpdates redraws every placed
 * instance using the current video from the AppRuntime cache. With no video, each instance gets
 * the idle layout from updateWidget, where every control just opens the main screen. Otherwise
 * updateWidgetWithVideo fills in the title, the play or pause icon and the preview image, and
 * connects the buttons to the service.
 */
package com.prirovik.freemusic.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.AppWidgetTarget;
import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.aidl.server.service.DaemonService;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.main.view.MainActivity;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.prirovik.freemusic.util.LogUtil;

public class PlayerControllerWidget extends AppWidgetProvider{

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        LogUtil.log("PlayerControllerWidget: onUpdate");
        // Drawing is requested from DaemonService by action name instead of being done here.
        DaemonService.sendAction("UPDATE_WIDGET_ACTION");
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        LogUtil.log("PlayerControllerWidget: onEnabled");
        // Sends the same request as onUpdate when the provider becomes enabled.
        DaemonService.sendAction("UPDATE_WIDGET_ACTION");
    }

    public static void updateWidget(Context context,int appWidgetId){
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.player_controller_widget_layout);
        remoteViews.setImageViewResource(R.id.player_controller_widget_preview,R.mipmap.pic_album_default);
        remoteViews.setTextViewText(R.id.songs_title, context.getString(R.string.app_name));
        remoteViews.setImageViewResource(R.id.player_controller_widget_play,R.mipmap.ic_play);
        // All four controls share this one PendingIntent to the main screen, so in the idle state
        // play, previous and next do not control playback.
        PendingIntent pendingIntent=PendingIntent.getActivity(context,0, MainActivity.createWidgetIntent(context),0);
        remoteViews.setOnClickPendingIntent(R.id.player_controller_open_main,pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.player_controller_widget_play,pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.player_controller_widget_pre,pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.player_controller_widget_next,pendingIntent);
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId,remoteViews);
    }

    public static void performUpdates(Context context){
        LogUtil.log("PlayerControllerWidget: performUpdates start");
        Video video = AppRuntime.getInstance().getCache().getCurrentVideo();
        AppWidgetManager appWidgetManager=AppWidgetManager.getInstance(context);
        // Looks up every instance of this provider, so each copy on the home screen is redrawn; if
        // none are placed, the loop does nothing.
        int[] appWidgetIds=appWidgetManager.getAppWidgetIds(new ComponentName(context,PlayerControllerWidget.class));
        for(int appWidgetId:appWidgetIds){
            // The same cached video decides the layout for every instance in this pass.
            if(video == null){
                updateWidget(context,appWidgetId);
            }else{
                updateWidgetWithVideo(context, video,appWidgetId);
            }
            
        }
        LogUtil.log("PlayerControllerWidget: performUpdates finish");
    }

    private static void updateWidgetWithVideo(Context context, Video video, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.player_controller_widget_layout);
        // A null title leaves the layout's own text in place.
        if (video.getTitle() != null) {
            views.setTextViewText(R.id.songs_title, video.getTitle());
        }
        // Play state 1 shows the pause icon; any other value shows the play icon.
        if(AppRuntime.getInstance().getCache().getPlayState() == 1){
            views.setImageViewResource(R.id.player_controller_widget_play, R.mipmap.ic_pause);
        }else{
            views.setImageViewResource(R.id.player_controller_widget_play,R.mipmap.ic_play);
        }

        // The preview loads asynchronously; AppWidgetTarget pushes the bitmap into this instance
        // itself once it is ready.
        AppWidgetTarget target = new AppWidgetTarget(context, views, R.id.player_controller_widget_preview, appWidgetId);
        Glide.with(context.getApplicationContext())
                .load(video.getPreview())
                .asBitmap()
                .into(target);

        // Each button sends a different action to DaemonService by explicit component; because the
        // actions differ, the PendingIntents stay separate even though all use request code 0.
        ComponentName daemon = new ComponentName(context, DaemonService.class);

        views.setOnClickPendingIntent(R.id.player_controller_widget_play, PendingIntent.getService(
                context,0,
                new Intent("PLAYER_CONTROLLER_ACTION_PLAY").setComponent(daemon),0));
        views.setOnClickPendingIntent(R.id.player_controller_widget_pre, PendingIntent.getService(
                context,0,
                new Intent("PLAYER_CONTROLLER_ACTION_PREV").setComponent(daemon),0));
        views.setOnClickPendingIntent(R.id.player_controller_widget_next,PendingIntent.getService(
                context,0,
                new Intent("PLAYER_CONTROLLER_ACTION_NEXT").setComponent(daemon),0));
        views.setOnClickPendingIntent(R.id.player_controller_open_main,PendingIntent.getActivity(
                context,0,
                MainActivity.createWidgetIntent(context),0));

        // This pushes the text, icon and click targets; the image arrives later through the Glide
        // target.
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId,views);
    }

}
