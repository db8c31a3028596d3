/*
 * Keeps the floating window's WebView player in step with the shared PlayingModel from AppRuntime.
 * As a VideoPlayListener, it turns play, pause, resume and list-change events into JavaScript
 * calls through WebPlayerBridge. The bridge posts each call to the main handler and runs it only
 * when the float view reports its player ready. Player state reports flow the other way, through
 * onPlayerStateChanged into the model. The constructor registers a system-dialog receiver and a
 * call-state listener, resume() subscribes to the model, and release() undoes all of it; the
 * volatile inactive flag makes later callbacks do nothing.
 */
package com.prirovik.freemusic.floatwindow.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.prirovik.freemusic.FreeMusicApplication;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.floatwindow.view.FloatWindowManager;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.prirovik.freemusic.runtime.core.PlayingModel;
import com.prirovik.freemusic.runtime.core.VideoPlayNotifier;
import com.prirovik.freemusic.util.BackgroundThreadHelper;
import com.prirovik.freemusic.util.LogUtil;
import com.prirovik.freemusic.widget.PlayerControllerWidget;
import com.prirovik.freemusic.widget.PlayerNotification;

import java.util.Locale;

public class FloatPlayerController implements VideoPlayNotifier.VideoPlayListener {

    /**
     * Starts true and is cleared only at the end of init, so callbacks that arrive before setup
     * finishes are ignored.
     */
    private volatile boolean inactive = true;
    private FloatWindowManager window;
    private PlayingModel player;
    private WebPlayerBridge webBridge;
    /**
     * Last state passed to onPlayerStateChanged, recorded even while inactive, so loadTimeoutTask
     * sees the latest value.
     */
    private int playerState;
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                // Only the "homekey" and "recentapps" reasons shrink a showing window to its small
                // form; other reasons are ignored.
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                    if (FloatWindowManager.getInstance().isShowing()) {
                        window.getFloatView().showSmallWindow();
                    }
                }
            }
        }
    };
    private PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                // An incoming call hides the window if it is showing; other call states change
                // nothing.
                case TelephonyManager.CALL_STATE_RINGING:
                    if (FloatWindowManager.getInstance().isShowing()) {
                        window.hide();
                    }
                    break;
            }
        }
    };

    // Skips to the next video if the player has not started shortly after loading
    Runnable loadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Runs 15000 ms after loadVideo. It advances the model only when the last reported
            // state is -1 or 3, and otherwise leaves the load alone.
            if (playerState == -1 || playerState == 3) {
                AppRuntime.getInstance().getCache().playNext();
            }
        }
    };

    public FloatPlayerController(FloatWindowManager window) {
        this.window = window;
        init();
    }

    private void init() {
        player = AppRuntime.getInstance().getCache();
        webBridge = new WebPlayerBridge();

        registerReceivers();

        inactive = false;
    }

    public void release() {
        // Set first so that callbacks arriving during teardown are already ignored.
        inactive = true;
        // A load timeout still pending would otherwise skip the shared model after release.
        BackgroundThreadHelper.getMainHandler().removeCallbacks(loadTimeoutTask);

        unregisterReceivers();

        if (player != null) {
            player.removeListener(this);
            player = null;
        }

        if (webBridge != null) {
            // releasePlayer posts its JavaScript and reads window, not webBridge, so the posted
            // call still runs after the field is cleared.
            webBridge.releasePlayer();
            webBridge = null;
        }
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        IntentFilter homeIntent = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered on the application context, the same context unregisterReceivers removes it
        // from.
        FreeMusicApplication.getAppContext().registerReceiver(screenReceiver, homeIntent);

        ((TelephonyManager) FreeMusicApplication.getAppContext().getSystemService(Context
                .TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener
                .LISTEN_CALL_STATE);
    }

    public void unregisterReceivers() {
        FreeMusicApplication.getAppContext().unregisterReceiver(screenReceiver);
        ((TelephonyManager) FreeMusicApplication.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE))
                .listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void onPlay(Video video, int position) {
        // Window updates are skipped once inactive, but the widget and notification below are
        // updated either way.
        if (!inactive && player != null && webBridge != null) {
            window.getFloatView().showWebView();
            webBridge.loadVideo(video.getId());
            // A positive position is used as the seek position after the load.
            if (position > 0) {
                webBridge.seekTo(position);
            }
            // Scrolls to the model's current index rather than to the position passed to this
            // callback.
            window.getFloatView().getVideoList().smoothScrollToPosition(player.getCurrentIndex());
            window.getFloatView().refreshVideoList();
            window.getFloatView().setLockVideoTitle(video.getTitle());
        }
        PlayerControllerWidget.performUpdates(FreeMusicApplication.getAppContext());
        PlayerNotification.showNotification(FreeMusicApplication.getAppContext(), AppRuntime
                .getInstance().getCache().getCurrentVideo());
    }

    @Override
    public void onListChanged() {
        if (!inactive && player != null && webBridge != null) {
            // An emptied playlist stops the web player and removes the notification. Otherwise the
            // web player pauses only when the model's play state is 2.
            if (player.getPlaylistSize() <= 0) {
                webBridge.stopVideo();
                PlayerNotification.cancelNotification();
            } else {
                if (player.getPlayState() == 2) {
                    webBridge.pauseVideo();
                }
            }
            window.getFloatView().refreshVideoList();
        }
    }

    @Override
    public void onPaused() {
        if (!inactive && webBridge != null) {
            webBridge.pauseVideo();
            PlayerControllerWidget.performUpdates(FreeMusicApplication.getAppContext());
            PlayerNotification.showNotification(FreeMusicApplication.getAppContext(),
                    AppRuntime.getInstance().getCache().getCurrentVideo());
        }
    }

    @Override
    public void onResumed(Video video, int progress) {
        if (!inactive && webBridge != null) {
            // Resumes playback in the web player when the resumed callback fires.
            webBridge.playVideo();
            PlayerControllerWidget.performUpdates(FreeMusicApplication.getAppContext());
            PlayerNotification.showNotification(FreeMusicApplication.getAppContext(),
                    AppRuntime.getInstance().getCache().getCurrentVideo());
        }
    }

    public void resume() {
        if (!inactive && webBridge != null && player != null) {
            webBridge.hideErrorText();
            // Subscribes to the model here, not in init, so model events reach this controller
            // only after resume(). A play state other than 2 is toggled through togglePlayPause.
            player.addListener(this);
            if (player.getPlayState() != 2) {
                player.togglePlayPause();
            }
        }
    }

    public void onPlayerStateChanged(int state) {
        this.playerState = state;
        if (!inactive && webBridge != null && player != null) {
            // Any state other than -1 hides the error text.
            if (state != -1) {
                webBridge.hideErrorText();
            }
            // State 0 makes the model advance through playNextOnFinish, and state 2 pauses the
            // model. Other states change only playerState.
            if (state == 0) {
                player.playNextOnFinish();
            } else if (state == 2) {
                player.pause();
            }
        }
    }

    public void onSeek(long time) {
        if (webBridge != null && !inactive) {
            webBridge.seekTo(time);
        }
    }

    public void onProgress(int position) {
        if (webBridge != null && !inactive) {
            // Each progress report reveals the WebView through the float view.
            webBridge.makeWebViewVisible();
        }
    }

    /**
     * Wraps the JavaScript player commands. The posted commands check isPlayerReady when they run,
     * so a command sent before the player is ready is dropped rather than queued. hideErrorText
     * and makeWebViewVisible instead call the float view directly on the caller's thread.
     */
    public class WebPlayerBridge {

        public void stopVideo() {
            BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (window.getFloatView().isPlayerReady()) {
                        window.getFloatView().getWebView().loadUrl("javascript:stopVideo();");
                        window.getFloatView().updatePlayPauseIcon();
                    }
                }
            });
        }

        public void pauseVideo() {
            BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (window.getFloatView().isPlayerReady()) {
                        window.getFloatView().getWebView().loadUrl("javascript:pauseVideo();");
                        window.getFloatView().updatePlayPauseIcon();
                    }
                }
            });
        }

        public void loadVideo(final String videoId) {
            BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (window.getFloatView().isPlayerReady()) {
                        // Removing the earlier timeout first means only the latest load is timed.
                        // The new timeout is posted right after the load call, 15 * 1000 = 15000
                        // ms.
                        BackgroundThreadHelper.getMainHandler().removeCallbacks(loadTimeoutTask);
                        window.getFloatView().getWebView().loadUrl(String.format(Locale.getDefault(),
                                "javascript:loadVideo(\"%s\");", videoId));
                        BackgroundThreadHelper.getMainHandler()
                                .postDelayed(loadTimeoutTask, 15 * 1000);
                        // The quality call passes the WebView's measured width in pixels and
                        // false.
                        window.getFloatView().getWebView().loadUrl(String.format(Locale.US,
                                "javascript:setQuality(\"%s\", %b);",
                                window.getFloatView().getWebView().getMeasuredWidth(), false));
                        window.getFloatView().getWebView().loadUrl("javascript:playVideo();");
                        window.getFloatView().updatePlayPauseIcon();
                    }
                }
            });
        }

        public void seekTo(final long time) {
            BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (window.getFloatView().isPlayerReady()) {
                        LogUtil.log("Player: seekto = " + time);
                        // Locale.US keeps %d in ASCII digits for the JavaScript; some default
                        // locales format digits differently.
                        window.getFloatView().getWebView().loadUrl(String.format(Locale.US,
                                "javascript:seekTo(%d);", time));
                        window.getFloatView().updatePlayPauseIcon();
                    }
                }
            });
        }

        public void releasePlayer() {
            BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (window.getFloatView().isPlayerReady()) {
                        window.getFloatView().getWebView().loadUrl("javascript:releasePlayer();");
                    }
                }
            });
        }

        public void hideErrorText() {
            window.getFloatView().hideErrorText();
        }

        public void makeWebViewVisible() {
            window.getFloatView().makeWebViewVisible();
        }

        public void playVideo() {
            BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (window.getFloatView().isPlayerReady()) {
                        window.getFloatView().getWebView().loadUrl("javascript:playVideo();");
                        window.getFloatView().updatePlayPauseIcon();
                    }
                }
            });
        }
    }

}
