/*
 * Floating player overlay that plays music videos in a WebView-hosted web page and moves between
 * four layouts: a small draggable window, a big window with controls and the queue list, a
 * landscape full screen, and a lock screen with a slide-to-unlock control. Each show method
 * resizes rootLayout, playLayout and webViewLayout, toggles widgets, and records windowState,
 * which the back key, touch interception and the full-screen button read to choose the next
 * layout. The page reports readiness, time, state and errors through PlayerJsInterface; each
 * report is posted to the main thread and forwarded to OnFloatViewListener. User actions go to the
 * AppRuntime cache, and the WebView lives only between attach and detach.
 */
package com.prirovik.freemusic.floatwindow.view;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.FreeMusicApplication;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.floatwindow.adapter.VideoListAdapter;
import com.prirovik.freemusic.floatwindow.report.FloatWindowReporter;
import com.prirovik.freemusic.floatwindow.touch.WebViewTouchHelper;
import com.prirovik.freemusic.main.view.MainActivity;
import com.prirovik.freemusic.persistence.AppPreferences;
import com.prirovik.freemusic.playdetails.view.PlayDetailsPopup;
import com.prirovik.freemusic.playdetails.view.PlaylistPopup;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.prirovik.freemusic.util.ApiConfig;
import com.prirovik.freemusic.util.BackgroundThreadHelper;
import com.prirovik.freemusic.util.LogUtil;
import com.prirovik.freemusic.util.ScreenUtil;
import com.prirovik.freemusic.util.ShareUtil;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;

public class FloatView extends FrameLayout {

    /**
     * Layout states kept in windowState; 0 means none yet, and it only lasts until the
     * constructor's showSmallWindow call sets STATE_SMALL_WINDOW.
     */
    private static final int STATE_SMALL_WINDOW = 1;
    private static final int STATE_BIG_WINDOW = 2;
    private static final int STATE_FULL_SCREEN = 3;
    private static final int STATE_LOCK_SCREEN = 4;

    /**
     * Current layout state, read by the show methods before they overwrite it, so a transition can
     * tell whether it is leaving the rotated full-screen layout.
     */
    private int windowState = 0;

    private LinearLayout rootLayout;
    private View background;

    private RelativeLayout titleSmallLayout;
    private ImageView closeSmallButton;

    private RelativeLayout playLayout;
    private FrameLayout webViewLayout;
    private MyWebView webView;
    private TextView errorText;

    private RelativeLayout titleBigLayout;
    private ImageView backBigButton;
    private ImageView closeBigButton;

    private ImageView playPreviousButton;
    private ImageView playModeButton;
    private ImageView playNextButton;
    private ImageView playOrPauseButton;

    private LinearLayout seekBarLayout;
    private TextView playingDurationText;
    private SeekBar seekBar;
    private TextView musicDurationText;
    private ImageView fullScreenButton;

    private TextView lockTip;
    private LinearLayout rootWebViewLayout;
    private ImageView lockBigButton;

    private View lockMask;
    private TextView lockTitle;
    private SlideLockView unlockSlider;

    private ListView videoList;
    private VideoListAdapter videoListAdapter;

    private OnFloatViewListener onFloatViewListener;
    private PlaylistPopup playlistPopup;
    private PlayDetailsPopup playDetailsPopup;

    /**
     * Set by onWebViewError and cleared by showWebView; reloadWebView reloads the page only while
     * it is set.
     */
    private boolean hasLoadError;
    private boolean playerReady;

    /**
     * Tracks attach and detach so dispatchKeyEvent can pass the back key on when the view is not
     * in a window.
     */
    private boolean attachedToWindow = false;
    /**
     * Mirrors the last value given to setPlayControlWidgetVisibility, so onVisibilityChanged can
     * flip the controls between VISIBLE and GONE.
     */
    private int controlsVisibility;

    private FloatViewTouchListener touchListener;

    /**
     * Builds the view tree and enters the small layout; the WebView itself is created later, in
     * onAttachedToWindow.
     */
    public FloatView(Context context) {
        super(context);
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtil.log("FloatView onAttachedToWindow");
        // The WebView is created on every attach and removed and destroyed on detach, so
        // webViewLayout holds one player page at a time.
        setupWebView();
        attachedToWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtil.log("FloatView onDetachedFromWindow");
        attachedToWindow = false;
        // Commands still queued for the destroyed page are dropped, as before it was ready.
        playerReady = false;
        // The WebView is taken out of its parent before destroy, and the field keeps the destroyed
        // instance until the next attach replaces it.
        webViewLayout.removeView(webView);
        webView.destroy();
    }

    /**
     * Order matters: findViews must fill the fields before setupTouch, loadPlaylist and
     * showSmallWindow use them, and showSmallWindow sets the starting state.
     */
    private void initViews() {
        findViews();
        setupTouch();
        loadPlaylist();
        showSmallWindow();
    }

    private void findViews() {
        // Inflates the layout with this view as parent, so rootLayout's layout params are
        // FrameLayout params, as the show methods' casts expect.
        inflate(getContext(), R.layout.float_window_view, this);

        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        background = findViewById(R.id.background);

        titleSmallLayout = (RelativeLayout) findViewById(R.id.title_small_layout);
        closeSmallButton = (ImageView) findViewById(R.id.close_small);
        closeSmallButton.setOnClickListener(clickListener);

        playLayout = (RelativeLayout) findViewById(R.id.play_layout);
        webViewLayout = (FrameLayout) findViewById(R.id.web_view_layout);
        errorText = (TextView) findViewById(R.id.play_error);

        titleBigLayout = (RelativeLayout) findViewById(R.id.title_big_layout);
        backBigButton = (ImageView) findViewById(R.id.back_big);
        backBigButton.setOnClickListener(clickListener);
        closeBigButton = (ImageView) findViewById(R.id.close_big);
        closeBigButton.setOnClickListener(clickListener);

        playPreviousButton = (ImageView) findViewById(R.id.play_previous);
        playPreviousButton.setOnClickListener(clickListener);
        playModeButton = (ImageView) findViewById(R.id.play_mode);
        playModeButton.setOnClickListener(clickListener);
        playNextButton = (ImageView) findViewById(R.id.play_next);
        playNextButton.setOnClickListener(clickListener);
        playOrPauseButton = (ImageView) findViewById(R.id.play_or_pause);
        playOrPauseButton.setOnClickListener(clickListener);

        seekBarLayout = (LinearLayout) findViewById(R.id.player_seek_bar_layout);
        playingDurationText = (TextView) findViewById(R.id.playing_duration);
        musicDurationText = (TextView) findViewById(R.id.music_duration);
        fullScreenButton = (ImageView) findViewById(R.id.full_screen_btn);
        fullScreenButton.setOnClickListener(clickListener);

        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        lockTip = (TextView) findViewById(R.id.lock_tip);

        rootWebViewLayout = (LinearLayout) findViewById(R.id.root_webview_layout);

        lockBigButton = (ImageView) findViewById(R.id.lock_big);
        lockBigButton.setOnClickListener(clickListener);

        lockMask = findViewById(R.id.lock_mask);
        lockTitle = (TextView) findViewById(R.id.lock_title);
        unlockSlider = (SlideLockView) findViewById(R.id.btn_unlock);
        // Completing the slide gesture leaves the lock screen for the big window.
        unlockSlider.setLockListener(new SlideLockView.SlideLockListener() {
            @Override
            public void onUnlock() {
                showBigWindow();
            }
        });

        videoList = (ListView) findViewById(R.id.video_list);
        videoListAdapter = new VideoListAdapter(getContext());
        videoListAdapter.setListener(videoItemListener);
        videoList.setAdapter(videoListAdapter);

        // A hardware layer is used for the whole overlay; the WebView gets its own in
        // setupWebView.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    private void setupTouch() {
        touchListener = new FloatViewTouchListener();
        this.setOnTouchListener(touchListener);
    }

    /**
     * Hands the adapter the cache's current playlist once; later refreshVideoList calls only
     * notify the adapter and do not fetch the list from the cache again.
     */
    private void loadPlaylist() {
        videoListAdapter.setVideos(AppRuntime.getInstance().getCache().getPlaylist());
    }

    private void setupWebView() {
        // A new page has not announced itself yet, so isPlayerReady stays false until its
        // onPlayerReady callback runs on the main thread.
        playerReady = false;
        webView = new MyWebView(getContext());
        webView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels every navigation the page asks for, so the WebView stays
                // on the player page it loaded.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any page load error switches the view to the error text and marks the load
                // failed for reloadWebView.
                onWebViewError();
            }
        });
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // setMediaPlaybackRequiresUserGesture exists from API 17, so older devices skip it;
        // turning it off lets the page start playback without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        // The page reaches PlayerJsInterface under the name javascriptInterface; renaming either
        // side breaks every callback from the page.
        webView.addJavascriptInterface(new PlayerJsInterface(), "javascriptInterface");
        webView.loadUrl("https://videoplayer.example/videoplayer.html?v=2");

        // Consuming long clicks stops the WebView's own long-press handling.
        webView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // The new WebView fills webViewLayout, which the show methods size for each layout.
        webViewLayout.addView(webView);
    }

    /**
     * Hides the player and shows the error notice; showWebView or hideErrorText with
     * makeWebViewVisible undo this.
     */
    public void onWebViewError() {
        hasLoadError = true;
        errorText.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
    }

    public boolean isSmallWindow() {
        return STATE_SMALL_WINDOW == windowState;
    }

    /**
     * Sizes the window from the screen and the status bar, shows the controls and the queue list,
     * then scrolls the list to the current item.
     */
    public void showBigWindow() {
        refreshVideoList();
        int screenWidth = ScreenUtil.getScreenWidth();
        int screenHeight = ScreenUtil.getScreenHeight();
        int width;
        int height;
        // Coming from full screen (landscape), width and height are swapped.
        if (windowState == STATE_FULL_SCREEN) {
            width = screenHeight;
        } else {
            width = screenWidth;
        }
        if (windowState == STATE_FULL_SCREEN) {
            height = screenWidth - ScreenUtil.getStatusBarHeight();
        } else {
            height = screenHeight - ScreenUtil.getStatusBarHeight();
        }

        // The state is written only after width and height are worked out, because those steps
        // read the previous state.
        windowState = STATE_BIG_WINDOW;
        fullScreenButton.setImageResource(R.mipmap.ic_full_screen);
        lockMask.setVisibility(View.GONE);
        unlockSlider.setVisibility(View.GONE);
        lockTip.setVisibility(View.GONE);

        if (onFloatViewListener != null) onFloatViewListener.onBigWindow();
        // rootLayout's params are cast as FrameLayout params because it is inflated into this
        // FrameLayout; the same variable is reused below for playLayout's LinearLayout params.
        ViewGroup.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        rootLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
        rootLayout.setLayoutParams(layoutParams);

        titleSmallLayout.setVisibility(View.GONE);
        setPlayControlWidgetVisibility(View.VISIBLE);

        LinearLayout.LayoutParams rootViewLayoutParams = (LinearLayout.LayoutParams) rootWebViewLayout
                .getLayoutParams();
        rootViewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rootWebViewLayout.setLayoutParams(rootViewLayoutParams);

        // The player keeps a 164:108 shape; for a 1080 px wide window, 1080 * 108 / 164 = 711 px
        // tall, with integer division dropping the fraction.
        int playerHeight = width * 108 / 164;
        layoutParams = (LinearLayout.LayoutParams) playLayout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = playerHeight;
        playLayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams webLayoutParams = (RelativeLayout.LayoutParams) webViewLayout.getLayoutParams();
        webLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        webLayoutParams.height = playerHeight;
        webLayoutParams.leftMargin = 0;
        webLayoutParams.topMargin = 0;
        webViewLayout.setLayoutParams(webLayoutParams);

        videoList.setVisibility(View.VISIBLE);
        // The scroll waits 500 ms so the list, just made visible, has a chance to lay out before
        // smoothScrollToPosition runs.
        BackgroundThreadHelper.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                videoList.smoothScrollToPosition(AppRuntime.getInstance().getCache().getCurrentIndex());
            }
        }, 500);


        // A report is sent on every entry to the big window, including returns from full screen
        // and from the lock screen.
        new FloatWindowReporter().report();
    }

    /**
     * Takes the whole rotated screen for the player: the queue list is hidden and the player and
     * its container fill the window.
     */
    public void showFullScreen() {
        windowState = STATE_FULL_SCREEN;
        fullScreenButton.setImageResource(R.mipmap.ic_exit_full_screen);
        lockMask.setVisibility(View.GONE);
        unlockSlider.setVisibility(View.GONE);
        lockTip.setVisibility(View.GONE);

        final int width;
        int height;
        // Width and height are always swapped here; with a 1080 x 1920 screen and a 72 px status
        // bar the window becomes 1920 x 1008.
        width = ScreenUtil.getScreenHeight();
        height = ScreenUtil.getScreenWidth() - ScreenUtil.getStatusBarHeight();

        if (onFloatViewListener != null) onFloatViewListener.onFullScreen();
        ViewGroup.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        rootLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        rootLayout.setLayoutParams(layoutParams);

        titleSmallLayout.setVisibility(View.GONE);
        titleBigLayout.setVisibility(View.VISIBLE);

        videoList.setVisibility(View.GONE);

        LinearLayout.LayoutParams rootViewLayoutParams = (LinearLayout.LayoutParams) rootWebViewLayout
                .getLayoutParams();
        rootViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rootViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        rootWebViewLayout.setLayoutParams(rootViewLayoutParams);

        layoutParams = (LinearLayout.LayoutParams) playLayout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        playLayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams webLayoutParams = (RelativeLayout.LayoutParams) webViewLayout.getLayoutParams();
        webLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        webLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        webLayoutParams.leftMargin = 0;
        webLayoutParams.topMargin = 0;
        webViewLayout.setLayoutParams(webLayoutParams);

        setPlayControlWidgetVisibility(View.VISIBLE);
    }

    /**
     * Releases the last playlist popup, if any; showSmallWindow and showLockScreen call this after
     * dismissing it.
     */
    private void releasePlaylistPopup() {
        if (playlistPopup != null) {
            playlistPopup.release();
        }
    }

    /**
     * Called from outside, for example on a tap: a small window grows to the big one, the big and
     * full-screen layouts show or hide their controls, and the lock screen is left unchanged.
     */
    public void onVisibilityChanged() {
        if (STATE_SMALL_WINDOW == windowState) {
            showBigWindow();
        } else if ((STATE_BIG_WINDOW == windowState || STATE_FULL_SCREEN == windowState)) {
            if (View.VISIBLE == controlsVisibility) {
                setPlayControlWidgetVisibility(View.GONE);
            } else if (View.GONE == controlsVisibility) {
                setPlayControlWidgetVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * In the small and lock layouts a press on the WebView is claimed by this view, so the page
     * gets no touches and the whole gesture goes to this view's touch listener.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (STATE_SMALL_WINDOW == windowState || STATE_LOCK_SCREEN == windowState) {
                    if (WebViewTouchHelper.isTouchInView(webView, ev)) {
                        ret = true;
                    }
                }
                break;
        }
        return ret;
    }

    /**
     * Back is handled on key up: the big window shrinks to the small one, first opening the main
     * activity if the app is in the background, and full screen returns to the big window.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            if (!isAttached()) return super.dispatchKeyEvent(event);
            if (windowState == STATE_BIG_WINDOW) {
                if (!ApiConfig.isAppForeground(getContext())) {
                    MainActivity.startMain(FreeMusicApplication.getAppContext());
                }
                showSmallWindow();
            } else if (windowState == STATE_FULL_SCREEN) {
                showBigWindow();
            }
            // Any back key up while attached is consumed, so in the small and lock layouts it does
            // nothing.
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Shrinks to the fixed small size from resources, closes both popups and hides the controls
     * and the queue list, leaving only the title bar and the player.
     */
    public void showSmallWindow() {
        windowState = STATE_SMALL_WINDOW;
        fullScreenButton.setImageResource(R.mipmap.ic_full_screen);
        lockMask.setVisibility(View.GONE);
        unlockSlider.setVisibility(View.GONE);
        lockTip.setVisibility(View.GONE);

        if (onFloatViewListener != null) onFloatViewListener.onSmallWindow();
        dismissPlayDetails();
        hidePlaylistPopup();
        releasePlaylistPopup();

        int smallWidth = getResources().getDimensionPixelSize(R.dimen.float_window_small_width);
        int smallHeight = getResources().getDimensionPixelSize(R.dimen.float_window_small_height);

        ViewGroup.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        layoutParams.width = smallWidth;
        layoutParams.height = smallHeight;
        rootLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
        rootLayout.setLayoutParams(layoutParams);

        titleSmallLayout.setVisibility(View.VISIBLE);

        videoList.setVisibility(View.GONE);
        setPlayControlWidgetVisibility(View.GONE);

        LinearLayout.LayoutParams rootWebViewParams = (LinearLayout.LayoutParams) rootWebViewLayout.getLayoutParams();
        rootWebViewParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rootWebViewLayout.setLayoutParams(rootWebViewParams);

        LinearLayout.LayoutParams playLayoutParams = (LinearLayout.LayoutParams) playLayout.getLayoutParams();
        playLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        playLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        playLayout.setLayoutParams(playLayoutParams);

        // The player area is made wider than the small window by float_window_1_dp.
        int playerWidth = smallWidth + getResources().getDimensionPixelSize(R.dimen.float_window_1_dp);
        RelativeLayout.LayoutParams webLayoutParams = (RelativeLayout.LayoutParams) webViewLayout.getLayoutParams();
        webLayoutParams.width = playerWidth;
        webLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        webLayoutParams.leftMargin = 0;
        webLayoutParams.topMargin = 0;
        webViewLayout.setLayoutParams(webLayoutParams);
    }

    /**
     * Covers the whole screen in black with the lock mask, the slider and a smaller player at
     * fixed resource sizes; controls are hidden first so their auto-hide has nothing left to show.
     */
    public void showLockScreen() {
        setPlayControlWidgetVisibility(View.GONE);
        int screenWidth = ScreenUtil.getScreenWidth();
        int screenHeight = ScreenUtil.getScreenHeight();
        int width;
        int height;
        // The previous state is read before it is overwritten: coming from full screen the screen
        // sides are swapped, as in showBigWindow.
        width = windowState == STATE_FULL_SCREEN ? screenHeight : screenWidth;
        height = windowState == STATE_FULL_SCREEN ? screenWidth : screenHeight;

        windowState = STATE_LOCK_SCREEN;
        unlockSlider.reset();
        lockMask.setVisibility(View.VISIBLE);
        unlockSlider.setVisibility(View.VISIBLE);
        // The lock tip appears only the first time this runs; the stored flag is set at once, so
        // later lock screens skip it.
        BooleanPrefField pref = new AppPreferences(FreeMusicApplication.getAppContext()).getAlreadyShowTip();
        if (!pref.get()) {
            pref.put(true);
            lockTip.setVisibility(View.VISIBLE);
        } else {
            lockTip.setVisibility(View.GONE);
        }

        if (onFloatViewListener != null) onFloatViewListener.onLockScreen();
        dismissPlayDetails();
        hidePlaylistPopup();
        releasePlaylistPopup();

        ViewGroup.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        rootLayout.setBackgroundColor(getResources().getColor(R.color.black_color));
        rootLayout.setLayoutParams(layoutParams);

        lockTitle.setVisibility(View.VISIBLE);

        titleSmallLayout.setVisibility(View.GONE);
        titleBigLayout.setVisibility(View.GONE);
        videoList.setVisibility(View.GONE);

        int playerWidth = getResources().getDimensionPixelSize(R.dimen.float_window_lock_width);
        int playerHeight = getResources().getDimensionPixelSize(R.dimen.float_window_lock_height);

        LinearLayout.LayoutParams playLayoutParams = (LinearLayout.LayoutParams) playLayout.getLayoutParams();
        playLayoutParams.width = playerWidth;
        playLayoutParams.height = playerHeight;
        playLayout.setLayoutParams(playLayoutParams);

        playerWidth += getResources().getDimensionPixelSize(R.dimen.float_window_lock_1_dp);
        RelativeLayout.LayoutParams webLayoutParams = (RelativeLayout.LayoutParams) webViewLayout.getLayoutParams();
        webLayoutParams.width = playerWidth;
        webLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // These margins are raw pixel values, not dimension resources, so their on-screen size
        // depends on density.
        webLayoutParams.leftMargin = 15;
        webLayoutParams.topMargin = 20;
        webViewLayout.setLayoutParams(webLayoutParams);
    }

    /**
     * Redraws the queue list from the adapter's current data.
     */
    public void refreshVideoList() {
        videoListAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the failed-load flag and shows the player instead of the error text.
     */
    public void showWebView() {
        hasLoadError = false;
        errorText.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads the player page only after a load error; otherwise the call does nothing.
     */
    public void reloadWebView() {
        if (hasLoadError) webView.loadUrl("https://videoplayer.example/videoplayer.html?v=2");
    }

    /**
     * True once the page in the current WebView has called onPlayerReady.
     */
    public boolean isPlayerReady() {
        return playerReady;
    }

    /**
     * The player answered, so the error notice over it is taken down.
     */
    public void hideErrorText() {
        errorText.setVisibility(View.GONE);
    }

    /**
     * Playback is under way, so the player itself is shown.
     */
    public void makeWebViewVisible() {
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * After a detach this still returns the destroyed WebView until the next attach creates a new
     * one.
     */
    public WebView getWebView() {
        return webView;
    }

    public ListView getVideoList() {
        return videoList;
    }

    /**
     * Passes the listener to the touch listener built in setupTouch, which the constructor has
     * already run.
     */
    public void setOnMoveListener(OnMoveListener listener) {
        touchListener.setOnMoveListener(listener);
    }

    public void setOnFloatViewListener(OnFloatViewListener listener) {
        this.onFloatViewListener = listener;
    }

    /**
     * Removes any pending hide and posts a new one, so the controls disappear 3000 ms after the
     * last interaction.
     */
    public void resetHideControlsTimer() {
        BackgroundThreadHelper.getMainHandler().removeCallbacks(hideControlsRunnable);
        BackgroundThreadHelper.getMainHandler().postDelayed(hideControlsRunnable, 3000);
    }

    /**
     * Hides the controls; posted with a 3000 ms delay whenever they are shown or used.
     */
    Runnable hideControlsRunnable = new Runnable() {
        public void run() {
            setPlayControlWidgetVisibility(View.GONE);
        }
    };

    /**
     * Play modes 0, 1 and 2 map to list repeat, random and single repeat icons; any other value
     * leaves the icon as it was.
     */
    private void updatePlayModeIcon() {
        if (AppRuntime.getInstance().getCache().getPlayMode() == 0) {
            playModeButton.setImageResource(R.mipmap.ic_list_repeat_play);
        } else if (AppRuntime.getInstance().getCache().getPlayMode() == 1) {
            playModeButton.setImageResource(R.mipmap.ic_random_play);
        } else if (AppRuntime.getInstance().getCache().getPlayMode() == 2) {
            playModeButton.setImageResource(R.mipmap.ic_single_repeat_play);
        }
    }

    private void togglePlayPause() {
        // Play state 1 (playing) toggles to pause and state 2 (paused) toggles to resume. Other
        // states are ignored, so a tap while in another state does nothing.
        if (AppRuntime.getInstance().getCache().getPlayState() == 1) {
            AppRuntime.getInstance().getCache().pause();
        } else if (AppRuntime.getInstance().getCache().getPlayState() == 2) {
            AppRuntime.getInstance().getCache().resumePlayback();
        }
    }

    /**
     * While playing (state 1) the button shows the pause icon, while paused (state 2) the play
     * icon; other states leave it unchanged.
     */
    public void updatePlayPauseIcon() {
        if (AppRuntime.getInstance().getCache().getPlayState() == 1) {
            playOrPauseButton.setImageResource(R.mipmap.ic_pause_play);
        } else if (AppRuntime.getInstance().getCache().getPlayState() == 2) {
            playOrPauseButton.setImageResource(R.mipmap.ic_play_play);
        }
    }

    /**
     * Shows or hides every playback control at once, including the big title bar, and records the
     * value in controlsVisibility for onVisibilityChanged.
     */
    private void setPlayControlWidgetVisibility(int visibility) {
        playOrPauseButton.setVisibility(visibility);
        playNextButton.setVisibility(visibility);
        playPreviousButton.setVisibility(visibility);
        playModeButton.setVisibility(visibility);
        titleBigLayout.setVisibility(visibility);
        controlsVisibility = visibility;
        seekBarLayout.setVisibility(visibility);
        fullScreenButton.setVisibility(visibility);
        // Making the controls visible always schedules their hiding 3000 ms later.
        if (visibility == View.VISIBLE) {
            BackgroundThreadHelper.getMainHandler().postDelayed(hideControlsRunnable, 3000);
        }
    }

    /**
     * Null or empty titles are ignored, so the lock screen keeps the last title it showed.
     */
    public void setLockVideoTitle(String title) {
        if (lockTitle != null && !TextUtils.isEmpty(title)) {
            lockTitle.setText(title);
        }
    }

    /**
     * Opens a fresh details popup for one queue item; the field holds only the latest popup, which
     * is the one dismissPlayDetails closes.
     */
    private void showPlayDetails(ViewGroup line, final Video video) {
        playDetailsPopup = new PlayDetailsPopup(getContext());
        playDetailsPopup.setLikeVisibility(ViewGroup.GONE);
        playDetailsPopup.setShareVisibility(ViewGroup.VISIBLE);
        playDetailsPopup.setDeleteVisibility(ViewGroup.VISIBLE);
        playDetailsPopup.setListener(new PlayDetailsPopup.PlayDetailsListener() {
            @Override
            public void onAddToPlaylistClicked() {
                dismissPlayDetails();
                playlistPopup = new PlaylistPopup(getContext(), "floatView");
                playlistPopup.setListener(new PlaylistPopup.PlaylistListener() {
                    @Override
                    public void onPlaylistSelected(Playlist playlist) {
                        // The chosen playlist gets the video through the database; the queue list
                        // is not refreshed here.
                        AppRuntime.getInstance().getDatabase().addVideo(playlist, video);
                    }

                    @Override
                    public void onDismiss() {
                        background.setVisibility(View.GONE);
                    }
                });
                // The background view dims the window while the playlist popup is open and is
                // hidden again in onDismiss.
                playlistPopup.showAtLocation(videoList, Gravity.BOTTOM, 0, 0);
                background.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPlayClicked() {
                dismissPlayDetails();
                AppRuntime.getInstance().getCache().playVideo(video);
                refreshVideoList();
                setLockVideoTitle(video.getTitle());
            }

            @Override
            public void onPlayNextClicked() {
                dismissPlayDetails();
                AppRuntime.getInstance().getCache().queueNext(video);
                refreshVideoList();
            }

            @Override
            public void onShareClicked() {
                dismissPlayDetails();
                // After a 500 ms delay the window shrinks to the small layout before the share
                // request is sent.
                BackgroundThreadHelper.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSmallWindow();
                        ShareUtil.shareVideo(getContext(), video);
                    }
                }, 500);
            }

            @Override
            public void onDelete() {
                dismissPlayDetails();
                AppRuntime.getInstance().getCache().removeVideo(video);
                refreshVideoList();
                // When the last queue item is deleted, the overlay asks its listener to close.
                if (onFloatViewListener != null && videoListAdapter.getCount() <= 0) {
                    onFloatViewListener.onClose();
                }
            }
        });
        playDetailsPopup.showAtLocation(line, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Safe to call when no popup was ever created or it is already closed; showSmallWindow and
     * showLockScreen rely on this.
     */
    private void dismissPlayDetails() {
        if (playDetailsPopup != null) {
            if (playDetailsPopup.isShowing()) playDetailsPopup.dismiss();
        }
    }

    private void hidePlaylistPopup() {
        if (playlistPopup != null) {
            if (playlistPopup.isShowing()) playlistPopup.dismiss();
        }
    }

    /**
     * Reflects the attach and detach callbacks, not visibility.
     */
    public boolean isAttached() {
        return attachedToWindow;
    }

    public int getFloatViewWidth() {
        return FloatView.this.getWidth();
    }

    public int getFloatViewHeight() {
        return FloatView.this.getHeight();
    }

    public int getFloatViewState() {
        return windowState;
    }

    /**
     * Turns seconds into minutes:seconds with two-digit seconds and no hour field; 125 gives 2:05
     * and 3725 gives 62:05.
     */
    private String formatTime(long seconds) {
        long leftSeconds = seconds % 60;
        String secondStr;
        if (leftSeconds < 10) {
            secondStr = "0" + leftSeconds;
        } else {
            secondStr = Long.toString(leftSeconds);
        }
        long minutes = seconds / 60;
        return minutes + ":" + secondStr;
    }

    /**
     * Methods the player page calls through the bridge; they run off the main thread, so those
     * touching views or listeners post their work to the main handler.
     */
    public class PlayerJsInterface {

        @JavascriptInterface
        public void onPlayerReady() {
            BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    playerReady = true;
                    if (onFloatViewListener != null) {
                        onFloatViewListener.onPlayerReady();
                    }
                }
            });
        }

        /**
         * Lets the page ask whether the device is older than KitKat (API 19).
         */
        @JavascriptInterface
        public boolean isPreKitKat() {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
        }

        @JavascriptInterface
        public void onCurrentTimeChanged(final long time, final long duration) {
            // Updates with a zero or negative duration are dropped, which also keeps the division
            // below from dividing by zero.
            if (duration > 0) {
                BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The product is computed in long before the cast; with time 30, duration
                        // 240 and a seek bar max of 1000 the progress is 125.
                        int progress = (int) (time * seekBar.getMax() / duration);
                        seekBar.setProgress(progress);
                        playingDurationText.setText(formatTime(time));
                        musicDurationText.setText(formatTime(duration));
                        if (onFloatViewListener != null) onFloatViewListener.onTimeChanged(time, duration);
                    }
                });
            }
        }

        @JavascriptInterface
        public void onPlayerStateChanged(final int state) {
            BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.log("Player: onPlayerStateChanged = " + state);
                    if (onFloatViewListener != null) {
                        onFloatViewListener.onPlayerStateChanged(state);
                    }
                }
            });
        }

        /**
         * Answers with this view's current width directly on the bridge thread instead of posting;
         * getHeight works the same way.
         */
        @JavascriptInterface
        public int getWidth() {
            return getFloatViewWidth();
        }

        @JavascriptInterface
        public int getHeight() {
            return getFloatViewHeight();
        }

        @JavascriptInterface
        public void onPlayerError(final int errorCode) {
            BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (onFloatViewListener != null) {
                        onFloatViewListener.onPlayerError(errorCode);
                    }
                }
            });
        }
    }

    /**
     * One listener serves every button; playback buttons also restart the 3000 ms hide timer so
     * the controls stay up while in use.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.play_previous) {
                AppRuntime.getInstance().getCache().playPrevious();
                resetHideControlsTimer();
            } else if (id == R.id.play_next) {
                AppRuntime.getInstance().getCache().playNext();
                resetHideControlsTimer();
            } else if (id == R.id.close_small || id == R.id.close_big) {
                if (onFloatViewListener != null) onFloatViewListener.onClose();
            } else if (id == R.id.play_or_pause) {
                togglePlayPause();
                resetHideControlsTimer();
            } else if (id == R.id.play_mode) {
                AppRuntime.getInstance().getCache().switchPlayMode();
                updatePlayModeIcon();
                resetHideControlsTimer();
            } else if (id == R.id.full_screen_btn) {
                // The full-screen button toggles: any other state goes to full screen, and full
                // screen returns to the big window.
                if (windowState != STATE_FULL_SCREEN) {
                    showFullScreen();
                } else {
                    showBigWindow();
                }
                resetHideControlsTimer();
            } else if (id == R.id.back_big) {
                if (!ApiConfig.isAppForeground(getContext())) {
                    MainActivity.startMain(FreeMusicApplication.getAppContext());
                }
                showSmallWindow();
            } else if (id == R.id.lock_big) {
                showLockScreen();
            } else if (id == R.id.btn_unlock) {
                showBigWindow();
            }
        }
    };

    /**
     * Only changes made by the user are forwarded; progress set by onCurrentTimeChanged has
     * fromUser false and is not sent back to the player.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                resetHideControlsTimer();
                if (onFloatViewListener != null) {
                    // The position is scaled to 0..100 of the bar; with max 1000 and progress 250
                    // the listener receives 25.
                    int newTime = progress * 100 / seekBar.getMax();
                    onFloatViewListener.onSeekTo(newTime);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Handles taps inside queue rows: like, the more menu that opens the details popup, and
     * playing an item.
     */
    private VideoListAdapter.OnVideoActionListener videoItemListener = new VideoListAdapter.OnVideoActionListener() {

        @Override
        public void onLikeClicked(Video video) {
            // Toggles the video in the store and redraws the list so the row shows the new state.
            AppRuntime.getInstance().getStore().toggleVideo(video);
            refreshVideoList();
        }

        @Override
        public void onMoreClicked(ViewGroup line, Video video) {
            showPlayDetails(line, video);
        }

        @Override
        public void onItemClicked(Video video) {
            // Plays the tapped video from the cache, redraws the list and updates the lock-screen
            // title, as onPlayClicked does.
            AppRuntime.getInstance().getCache().playVideo(video);
            refreshVideoList();
            setLockVideoTitle(video.getTitle());
        }
    };

    /**
     * Drag callbacks passed on by the touch listener installed in setupTouch.
     */
    public interface OnMoveListener {
        public void onMoveFinished();

        public void onTouchDown(MotionEvent event);

        public void onMove(int rawX, int rawY, MotionEvent event);
    }

    /**
     * Callbacks for layout changes, close requests and player events; every player event arrives
     * on the main thread.
     */
    public interface OnFloatViewListener {
        public void onClose();

        public void onSmallWindow();

        public void onBigWindow();

        public void onLockScreen();

        public void onFullScreen();

        public void onTimeChanged(long newTime, long duration);

        public void onPlayerReady();

        public void onPlayerStateChanged(int state);

        /**
         * Receives the value from seekBarListener, which is the bar position scaled to 0..100.
         */
        public void onSeekTo(long timeInSeconds);

        public void onPlayerError(int errorCode);
    }
}
