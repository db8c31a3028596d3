/*
 * Builds and posts the ongoing player notification under id 1000. Its custom layout matches the
 * home-screen widget and adds a close button. showNotification builds and posts it for a non-null
 * video, and cancelNotification removes it. Each build disables the keyguard through
 * LockScreenHelper, and cancelling re-enables it. The public overlayGranted flag becomes true when
 * a build finds the overlay permission and is reset on cancel.
 */
package com.prirovik.freemusic.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.ExceptionReporter;
import com.prirovik.freemusic.FreeMusicApplication;
import com.prirovik.freemusic.aidl.server.service.DaemonService;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.lock.LockScreenHelper;
import com.prirovik.freemusic.main.view.MainActivity;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.prirovik.freemusic.util.widget.OverlayPermission;

public class PlayerNotification {
    /**
     * Reassigned on every show and cancel, so no earlier value is relied on.
     */
    private static NotificationManager notificationManager;
    /**
     * Set to true only in buildNotification and to false only in cancelNotification; it does not
     * follow permission changes in between.
     */
    public static boolean overlayGranted=false;

    private static Notification buildNotification(final Context context,final Video video) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.player_notification_layout);

        if (video.getTitle() != null) {
            views.setTextViewText(R.id.songs_title, video.getTitle());
        }
        // Same mapping as the widget: state 1 shows pause, anything else shows play.
        if(AppRuntime.getInstance().getCache().getPlayState() == 1){
            views.setImageViewResource(R.id.player_controller_notification_play, R.mipmap.ic_pause);
        }else{
            views.setImageViewResource(R.id.player_controller_notification_play, R.mipmap.ic_play);
        }
        ComponentName daemon = new ComponentName(context, DaemonService.class);

        views.setOnClickPendingIntent(R.id.player_controller_notification_play, PendingIntent.getService(
                context,0,
                new Intent("PLAYER_CONTROLLER_ACTION_PLAY").setComponent(daemon),0));
        views.setOnClickPendingIntent(R.id.player_controller_notification_pre, PendingIntent.getService(
                context,0,
                new Intent("PLAYER_CONTROLLER_ACTION_PREV").setComponent(daemon),0));
        views.setOnClickPendingIntent(R.id.player_controller_notification_next,PendingIntent.getService(
                context,0,
                new Intent("PLAYER_CONTROLLER_ACTION_NEXT").setComponent(daemon),0));
        views.setOnClickPendingIntent(R.id.player_controller_open_main,PendingIntent.getActivity(
                context,0,
                MainActivity.createWidgetIntent(context),0));
        // Close sends its own action; dismissing the notification instead sends
        // PLAYER_CONTROLLER_ACTION_CANCEL through the deleteIntent below.
        views.setOnClickPendingIntent(R.id.player_controller_notification_close,PendingIntent.getService(
                context,0,
                new Intent("PLAYER_CONTROLLER_ACTION_CLOSE").setComponent(daemon),0));

        Notification.Builder builder = new Notification.Builder(context)
                .setContent(views)
                .setSmallIcon(R.mipmap.ic_notification)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(
                        context,0,
                        MainActivity.createWidgetIntent(context),0));

        // setPriority exists only from API 16, so older releases skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MAX);
        }

        Notification notification = builder.getNotification();
        // Assigning rather than OR-ing replaces every flag the builder set, leaving only
        // FLAG_ONGOING_EVENT.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        Intent deleteIntent = new Intent("PLAYER_CONTROLLER_ACTION_CANCEL");
        deleteIntent.setClass(context, DaemonService.class);
        // FLAG_UPDATE_CURRENT refreshes an existing matching PendingIntent instead of keeping the
        // old one as it is.
        notification.deleteIntent = PendingIntent.getService(context,0,deleteIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        // Uses id 1000, the same id that notify and cancel use, so the loaded preview re-posts
        // this notification in place.
        final NotificationTarget glideTarget = new
                NotificationTarget(context, views, R.id.player_controller_notification_preview, notification, 1000);
        Glide.with(context.getApplicationContext())
                .load(video.getPreview())
                .asBitmap()
                .into(glideTarget);

        //LockScreen disable keyguard
        try{
            // This runs on every build, including rebuilds for state changes; a failure is
            // reported and the notification is still returned.
            LockScreenHelper.getKeyguardLock().disableKeyguard();
        }catch (Exception e){
            ExceptionReporter.report(e);
        };

        // The flag is only ever set here, never cleared; only cancelNotification resets it.
        if(OverlayPermission.hasOverlayPermission(context)){
            overlayGranted =true;
        }
        return notification;
    }

    public static void showNotification(Context context,Video video){
        // A null video posts nothing and leaves any existing notification unchanged.
        if(video != null){
            notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1000, buildNotification(context,video));
        }
    }

    public static void cancelNotification(){
        // The manager is fetched from the application context, so this works without a caller
        // context even if showNotification never ran.
        notificationManager=(NotificationManager)FreeMusicApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1000);
        overlayGranted =false;

        //LockScreen reenable keyguard
        try{
            // Undoes the disableKeyguard call made during building; errors are reported the same
            // way.
            LockScreenHelper.getKeyguardLock().reenableKeyguard();
        }catch (Exception e){
            ExceptionReporter.report(e);
        };
    }

}
