/*
 * Hosts the daemon as an Android Service: binding returns a DaemonServiceInterface, and started
 * intents carry control actions that onStartCommand dispatches by their action string. Play,
 * previous and next change the cache directly, then ask the float window to show at a zero
 * location with the default position. These three are blocked when overlay permission is missing
 * and no float window is showing; in that case the overlay settings screen opens instead. Static
 * helpers let other code bind to the service or send it an action. The nested InnerService briefly
 * enters and leaves the foreground, then stops itself.
 */
package com.prirovik.freemusic.aidl.server.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.widget.RemoteViews;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.FreeMusicApplication;
import com.prirovik.freemusic.aidl.IDaemonServiceInterface;
import com.prirovik.freemusic.aidl.server.binder.DaemonServiceInterface;
import com.prirovik.freemusic.floatwindow.position.PopupPosition;
import com.prirovik.freemusic.floatwindow.view.FloatWindowManager;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.prirovik.freemusic.util.LogUtil;
import com.prirovik.freemusic.util.widget.OverlayPermission;
import com.prirovik.freemusic.widget.PlayerControllerWidget;
import com.prirovik.freemusic.widget.PlayerNotification;

public class DaemonService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.log("DaemonService: onCreate");
    }

    //=================================================================================================================
    // :: SERVICE LIFECYCLE
    //=================================================================================================================

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.log("DaemonService: onStartCommand");

        // A null intent, which the system can pass when it restarts the service, skips dispatch
        // and returns the default start mode.
        if (intent == null) return super.onStartCommand(intent, flags, startId);

        String command = intent.getAction();
        LogUtil.log("DaemonService: action = " + command);
        // A null action or an unknown action matches no case and does nothing.
        if (command != null)
        switch (command) {
            case "PLAYER_CONTROLLER_ACTION_PLAY":
                // Without overlay permission, playback is still toggled if a float window is
                // already showing; otherwise the user is sent to overlay settings and playback is
                // left unchanged.
                if(!OverlayPermission.hasOverlayPermission(getApplicationContext())){
                    if(FloatWindowManager.getInstance().isShowing()){
                      togglePlayback();
                    }else {
                        OverlayPermission.openOverlaySettings(FreeMusicApplication.getAppContext());
                    }
                }else
                    togglePlayback();
                break;
            case "PLAYER_CONTROLLER_ACTION_PREV":
                if(!OverlayPermission.hasOverlayPermission(getApplicationContext()))
                    if(FloatWindowManager.getInstance().isShowing())
                        skipPrevious();
                    else
                        OverlayPermission.openOverlaySettings(FreeMusicApplication.getAppContext());
                else
                    skipPrevious();
                break;
            case "PLAYER_CONTROLLER_ACTION_NEXT":
                // Each else pairs with the nearest if, so this case follows the same permission
                // rules as the previous-track case.
                if(!OverlayPermission.hasOverlayPermission(getApplicationContext()))
                    if(FloatWindowManager.getInstance().isShowing())
                        skipNext();
                else
                        OverlayPermission.openOverlaySettings(FreeMusicApplication.getAppContext());
                else
                    skipNext();
                break;
            case "PLAYER_CONTROLLER_ACTION_CANCEL":
                // Only clears the static overlay flag on the notification class; playback and the
                // window are untouched.
                PlayerNotification.overlayGranted = false;
                break;
            case "PLAYER_CONTROLLER_ACTION_CLOSE":
                // The cast only satisfies the interface's declared RemoteException; the call goes
                // straight to the local object, and the posted close runs after this method
                // returns, so after the notification is cancelled below.
                try {
                    ((IDaemonServiceInterface) new DaemonServiceInterface()).closeFloatWindow();
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }

                PlayerNotification.cancelNotification();
                break;
            case "UPDATE_WIDGET_ACTION":
                PlayerControllerWidget.performUpdates(FreeMusicApplication.getAppContext());
                break;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public void skipNext() {
        // The cache moves to the next entry at once; the window show that follows is posted and
        // runs after this method returns.
        AppRuntime.getInstance().getCache().playNext();
        try {
            ((IDaemonServiceInterface) new DaemonServiceInterface()).showFloatWindow(new int[2], PopupPosition.DEFAULT);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void skipPrevious() {
        AppRuntime.getInstance().getCache().playPrevious();
        try {
            ((IDaemonServiceInterface) new DaemonServiceInterface()).showFloatWindow(new int[2], PopupPosition.DEFAULT);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * State 1 leads to pause, state 2 to resumePlayback, and any other state changes nothing; the
     * float window is shown in every case.
     */
    public void togglePlayback() {
        // Switch between pause and play depending on the current state
        if (AppRuntime.getInstance().getCache().getPlayState() == 1)
            AppRuntime.getInstance().getCache().pause();
        else if (AppRuntime.getInstance().getCache().getPlayState() == 2) {
            AppRuntime.getInstance().getCache().resumePlayback();
        }

        try {
            ((IDaemonServiceInterface) new DaemonServiceInterface()).showFloatWindow(new int[2], PopupPosition.DEFAULT);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    //=================================================================================================================
    // :: SERVICE BINDING
    //=================================================================================================================

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder object, but all of them forward to the same shared
        // singletons, so every client sees one player state.
        return new DaemonServiceInterface();
    }

    public static boolean bindToService(ServiceConnection conn) {
        Intent intent = new Intent(FreeMusicApplication.getAppContext(), DaemonService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The application context keeps
        // the binding independent of any activity. The method returns false when the bind could
        // not be requested.
        return FreeMusicApplication.getAppContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    //=================================================================================================================
    // :: PUBLIC METHODS
    //=================================================================================================================

    public static void sendAction(String action) {
        // Starts the service with the given action so that onStartCommand dispatches it, creating
        // the service first if needed.
        Intent intent = new Intent(FreeMusicApplication.getAppContext(), DaemonService.class);
        intent.setAction(action);
        FreeMusicApplication.getAppContext().startService(intent);
    }

    //=================================================================================================================
    // :: INTERNAL INNER SERVICE
    //=================================================================================================================

    public static class InnerService extends Service  {
        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return new DaemonServiceInterface();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // stopForeground(true) removes this notification right away, and the service stops
            // itself after handling this start request.
            startForeground(2147473647, buildNotification());
            // Cancel the foreground notification.
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

    }

    //=================================================================================================================
    // :: PRIVATE HELPERS
    //=================================================================================================================

    private static Notification buildNotification() {
        // Builds a notification with the app's notification icon and the custom layout as its
        // content; InnerService is the only caller.
        Notification.Builder builder = new Notification.Builder(FreeMusicApplication.getAppContext());
        builder.setSmallIcon(R.mipmap.ic_notification);
        RemoteViews content = new RemoteViews(FreeMusicApplication.getAppContext().getPackageName(), R.layout.fake_notification_layout);
        builder.setContent(content);
        return builder.getNotification();
    }
}
