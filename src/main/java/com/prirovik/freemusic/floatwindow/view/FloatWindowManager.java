package com.prirovik.freemusic.floatwindow.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.prirovik.freemusic.FreeMusicApplication;
import com.prirovik.freemusic.floatwindow.playback.FloatPlayerController;
import com.prirovik.freemusic.floatwindow.position.PopupPosition;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.prirovik.freemusic.util.ScreenUtil;
import com.prirovik.freemusic.widget.PlayerNotification;

/**
 * Owns the one float window: adds the FloatView as a system-alert overlay, moves and resizes it as
 * the view changes state, and drives the FloatPlayerController that joins the page to the playing
 * model. Called on the main thread only.
 */
public class FloatWindowManager implements FloatView.OnFloatViewListener, FloatView.OnMoveListener {
    private static FloatWindowManager instance;

    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private FloatView floatView;
    private FloatPlayerController controller;
    private boolean showing;
    private boolean playerStarted;

    // The small window's place, kept while the window is big, full screen or locked.
    private int smallX;
    private int smallY;
    // Where the finger went down, relative to the window's corner.
    private int touchOffsetX;
    private int touchOffsetY;
    private long duration;

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    private FloatWindowManager() {
        windowManager = (WindowManager) FreeMusicApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * The window's view; after close it stays the closed window's view, so player commands still
     * queued for it find it.
     */
    public FloatView getFloatView() {
        return floatView;
    }

    /**
     * Opens the window, or brings back the open one, for the queue the playing model holds.
     * location is the screen point the request came from; position a PopupPosition constant.
     */
    public void show(int[] location, int position) {
        if (position != PopupPosition.DEFAULT) {
            smallX = location[0];
            smallY = location[1];
        }
        if (!showing) {
            floatView = new FloatView(FreeMusicApplication.getAppContext());
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.x = smallX;
            params.y = smallY;
            windowManager.addView(floatView, params);
            showing = true;
            floatView.setOnFloatViewListener(this);
            floatView.setOnMoveListener(this);
            playerStarted = false;
            controller = new FloatPlayerController(this);
        } else {
            floatView.setVisibility(View.VISIBLE);
            floatView.refreshVideoList();
            if (floatView.isSmallWindow()) {
                onSmallWindow();
            }
        }
    }

    /**
     * Hides the window without closing it, as while the phone rings; show brings it back.
     */
    public void hide() {
        if (showing) {
            floatView.setVisibility(View.GONE);
        }
    }

    public void close() {
        if (!showing) return;
        showing = false;
        controller.release();
        controller = null;
        windowManager.removeView(floatView);
        AppRuntime.getInstance().getCache().stop();
    }

    public void pause() {
        AppRuntime.getInstance().getCache().pause();
    }

    public void stop() {
        AppRuntime.getInstance().getCache().pause();
        AppRuntime.getInstance().getCache().stop();
    }

    private void updateWindow(int x, int y, boolean focusable, int orientation) {
        params.x = x;
        params.y = y;
        params.flags = focusable ? 0 : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.screenOrientation = orientation;
        windowManager.updateViewLayout(floatView, params);
    }

    //=================================================================================================================
    // :: FloatView.OnFloatViewListener
    //=================================================================================================================

    @Override
    public void onClose() {
        close();
        PlayerNotification.cancelNotification();
    }

    @Override
    public void onSmallWindow() {
        if (!showing) return;
        updateWindow(smallX, smallY, false, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onBigWindow() {
        if (!showing) return;
        // Big takes key focus, so BACK reaches FloatView.dispatchKeyEvent.
        updateWindow(0, 0, true, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onLockScreen() {
        if (!showing) return;
        updateWindow(0, 0, true, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onFullScreen() {
        if (!showing) return;
        updateWindow(0, 0, true, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onTimeChanged(long newTime, long duration) {
        this.duration = duration;
        AppRuntime.getInstance().getCache().setProgress((int) newTime, (int) duration);
        if (controller != null) controller.onProgress((int) newTime);
    }

    @Override
    public void onPlayerReady() {
        // The page is ready: the controller starts listening to the model and plays its video.
        if (controller != null && !playerStarted) {
            playerStarted = true;
            controller.resume();
        }
    }

    @Override
    public void onPlayerStateChanged(int state) {
        if (controller != null) controller.onPlayerStateChanged(state);
    }

    @Override
    public void onSeekTo(long timeInSeconds) {
        // FloatView sends the seek bar's percentage; the page seeks in seconds.
        if (controller != null) controller.onSeek(timeInSeconds * duration / 100);
    }

    @Override
    public void onPlayerError(int errorCode) {
        // The error notice stays until the next video loads; the load timeout skips to it.
        if (showing) floatView.onWebViewError();
    }

    //=================================================================================================================
    // :: FloatView.OnMoveListener
    //=================================================================================================================

    @Override
    public void onTouchDown(MotionEvent event) {
        touchOffsetX = (int) event.getRawX() - params.x;
        touchOffsetY = (int) event.getRawY() - params.y;
    }

    @Override
    public void onMove(int rawX, int rawY, MotionEvent event) {
        // Only the small window is dragged; the other states cover the screen.
        if (!showing || !floatView.isSmallWindow()) return;
        smallX = rawX - touchOffsetX;
        smallY = rawY - touchOffsetY;
        updateWindow(smallX, smallY, false, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onMoveFinished() {
        // A small window dragged partly off the screen is put back inside it.
        if (!showing || !floatView.isSmallWindow()) return;
        smallX = Math.max(0, Math.min(smallX, ScreenUtil.getScreenWidth() - floatView.getWidth()));
        smallY = Math.max(0, Math.min(smallY, ScreenUtil.getScreenHeight() - floatView.getHeight()));
        updateWindow(smallX, smallY, false, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
