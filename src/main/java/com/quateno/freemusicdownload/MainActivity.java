/*
 * Hosts a two-page pager with MainFragment on page 0 and PlayerFragment on page 1, and exposes
 * static screen size, id sets, DAOs and the current instance to the rest of the app. onCreate may
 * hand off to another main activity or restart the whole process; otherwise it wires views, ads,
 * the permission request and the policy dialog. Every onResume rebuilds the DAOs and starts
 * PlaybackService if it is missing. AdManager.useChain serves as a session flag: onStop clears it
 * when the app leaves the foreground, and the next onResume starts analytics, a connectivity check
 * and maybe an interstitial. The pager is built only on the first resume, so showPlayer,
 * animateFavoriteIcon and onKeyDown depend on that having happened.
 */
package com.quateno.freemusicdownload;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.quateno.freemusicdownload.ads.AdManager;
import com.quateno.freemusicdownload.main.MainFragment;
import com.quateno.freemusicdownload.main.playlists.PlaylistsFragment;
import com.quateno.freemusicdownload.persistence.PlayerTrackDao;
import com.quateno.freemusicdownload.persistence.PlaylistDao;
import com.quateno.freemusicdownload.persistence.Track;
import com.quateno.freemusicdownload.persistence.TrackDao;
import com.quateno.freemusicdownload.player.PlaybackService;
import com.quateno.freemusicdownload.player.PlayerAction;
import com.quateno.freemusicdownload.player.PlayerFragment;
import com.prirovik.freemusic.FreeMusicApplication;
import com.brilano.common.support.AppRater;
import com.brilano.common.support.AppSettings;
import com.brilano.common.support.Connectivity;
import com.brilano.common.support.RateDialog;
import com.brilano.common.support.ToastUtil;
import com.brilano.common.customview.CustomViewPager;
import com.brilano.common.customview.ProgressWheel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity {

    /**
     * Pixel size taken in onCreate; animateStartToPlayIcon uses screenWidth to place its end point
     * at the right edge.
     */
    public static int screenWidth, screenHeight;
    /**
     * Static, so these id sets outlive any one activity instance and can be reached without a
     * reference to it.
     */
    public static Set<String> favoriteIds = new HashSet<>();
    public static Set<String> downloadedIds = new HashSet<>();
    /**
     * Null until the first onResume, which replaces all three with new instances each time.
     */
    public static TrackDao localStore = null;
    public static PlaylistDao playlistStore = null;
    public static PlayerTrackDao queueStore = null;

    /**
     * Set in onCreate after imageLoader, so getTrackBitmap never sees an instance without a
     * loader.
     */
    public static MainActivity instance = null;
    public com.brilano.common.util.cache.ImageLoader imageLoader;
    ImageView favoriteImage = null, startToPlayImage = null;
    /**
     * Overwritten from MainFragment.getButtonBounds in animateFavoriteIcon; entries 0, 1 and 3
     * feed the end point.
     */
    public int[] pagerBounds = new int[4];
    public CustomViewPager viewPager;
    private FragmentManager fragmentManager;
    private List<Fragment> fragments;
    int lastPage = 0;
    public int playState = 0;
    /**
     * Makes sure the pager and its fragments are built only once per activity instance.
     */
    private boolean firstResume = true;

    public View loadAdView;
    public ProgressWheel adProgressWheel;
    private AdManager adManager;

    /**
     * Checks reachability off the main thread; any exception counts as offline.
     */
    private class CheckInternetTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean ret = false;
            try {
                Log.d("free", "checkInternetTask -> isOnline");
                ret = Connectivity.isReachable();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        protected void onPostExecute(Boolean isOnline) {
            onOnlineResult(isOnline);
        }

        /**
         * Warns only when offline while a session is active; the super call has no effect of its
         * own.
         */
        protected void onOnlineResult(Boolean isOnline) {
            if (!isOnline && com.brilano.common.support.AdManager.useChain) {
                ToastUtil.showNoNetworkToast(MainActivity.this);
            }
            super.onPostExecute(isOnline);
        }
    }

    /**
     * On a new install, replaces this activity with the other MainActivity and returns true so the
     * caller stops its own setup. Any exception is logged and treated as no redirect.
     */
    public boolean redirectIfNeeded() {
        try {
            if (FreeMusicApplication.getInstance().isNewInstall) {
                Intent intent = new Intent(this, com.prirovik.freemusic.main.view.MainActivity.class);
                startActivity(intent);
                finish();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked first so nothing is set up for an activity that is already finishing.
        if (redirectIfNeeded()) return;

        // restart the whole app when the activity is recreated from a saved state
        if (savedInstanceState != null) {
            // The relaunch is scheduled about 100 ms ahead through AlarmManager, then the process
            // exits, so saved fragment state is never restored. FLAG_CANCEL_CURRENT with request
            // code 123456 replaces any relaunch still pending under that code.
            Intent mStartActivity = new Intent(getApplicationContext(), MainActivity.class);
            int mPendingIntentId = 123456;
            PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            finish();
            System.exit(0);
        }
        setContentView(R.layout.activity_main);

        // pick favorite and startToPlay image views out when adding animation effects
        favoriteImage = (ImageView) findViewById(R.id.favorite_image);
        startToPlayImage = (ImageView) findViewById(R.id.start_to_play_image);

        // get a reference to ad loading progress wheel on MainActivity
        loadAdView = findViewById(R.id.fullscreen_load_ad_view);
        adProgressWheel = (ProgressWheel)findViewById(R.id.adProgressWheel);
        adProgressWheel.spin();

        // get the actual screen width
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        adManager = new AdManager(this);
        adManager.initialize();

        imageLoader = new com.brilano.common.util.cache.ImageLoader(this);

        // Published only after imageLoader exists, because getTrackBitmap reads
        // instance.imageLoader.
        instance = this;

        Log.e("testThread", "Activity onCreate() : " + Thread.currentThread().getId());

        initAds();

        // The return value is ignored; the grant arrives later through the permission callback.
        requestStoragePermissions();

        // Shown while both flags are false; either dialog button sets the tip flag, so it appears
        // at most until the user picks one.
        if (!AppSettings.getInstance(this).isLockScreenPlayingEnabled() && !AppSettings.getInstance(this).isLockScreenTip()) {
            new PolicyDialog(this).show();
        }

        // Handles the launch intent here; onNewIntent handles intents that arrive while the
        // activity exists.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // A null action is skipped, so only an explicit "ACTION_HELP" opens the help dialog.
            if (action != null && action.equals("ACTION_HELP")) {
                RateDialog.showHelpDialog(this);
            }
        }
    }

    private boolean requestStoragePermissions() {
        boolean has = false;
        // Below API 23 no request is made and false is returned. From 23 on, both permissions are
        // requested together, with request code 1, if either is missing, and the result is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                has = true;
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1
                );
            }
        }
        return has;
    }

    private void initAds() {
        // The ad pool and chain are set up only for allowed locales.
        if (com.brilano.common.support.AdManager.isLocaleAllowed(getApplicationContext())) {
            com.brilano.common.support.AdManager.initAdPool(this);
            com.brilano.common.support.AdManager.initAdChain(this);
        }
    }

    private void initViewPager() {
        fragments = new ArrayList<>();
        fragments.add(new MainFragment());
        fragments.add(new PlayerFragment());

        fragmentManager = getSupportFragmentManager();
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);

        viewPager.setSlipping(false);
        // A limit equal to the fragment count keeps both pages alive while the other is shown.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setOnPageChangeListener(new PageChangeListener());
        viewPager.setAdapter(new MainPagerAdapter(fragmentManager));
    }

    /**
     * Serves the fixed fragment list built in initViewPager, in order: main first, player second.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrolled(int i, float v, int i2) {
            // Do nothing
        }

        public void onPageSelected(int i) {
            viewPager.setCurrentItem(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            // Do nothing
        }
    }

    public void playTracks(List<Track> trackList, int position) {
        // A position of -1 picks a random index in [0, size-1]; for 5 tracks, nextInt(5) gives 0
        // to 4. An empty list makes nextInt(0) throw, and a null list throws too; both fall back
        // to 0.
        if (position == -1) {
            try {
                Random rn = new Random();
                int min = 0, max = trackList.size() - 1;
                int random = rn.nextInt(max - min + 1) + min;
                position = random;
            } catch (Exception e) {
                position = 0;
            }
        }
        // Set even when the service is not running, in which case nothing is played.
        playState = 2;
        if (PlaybackService.instance != null) {
            PlaybackService.instance.setPlaylist(trackList, position);
            PlaybackService.instance.handleAction(PlayerAction.PlayList);
        }
    }

    public void showPlayer() {
        // Needs initViewPager to have run on the first resume, or viewPager is null.
        viewPager.setCurrentItem(1);
    }

    public com.brilano.common.util.cache.ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void animateFavoriteIcon(int[] originPosition) {
        // Reads the bounds from the main fragment, so the pager must already exist.
        pagerBounds = ((MainFragment) fragments.get(0)).getButtonBounds();
        favoriteImage.setX(originPosition[0]);
        favoriteImage.setY(originPosition[1] - favoriteImage.getHeight() * 0.5f);
        favoriteImage.setVisibility(View.VISIBLE);

        // For example, pagerBounds[0] = 100 with a 40 px icon gives endX = 350 - 20 = 330.
        float endX = pagerBounds[0] * 3.5f - favoriteImage.getWidth() * 0.5f;
        float endY = pagerBounds[3] - pagerBounds[1] * 0.5f + favoriteImage.getHeight() * 0.5f;

        // The duration is the straight-line distance divided by 3, in ms, so a 300 px flight lasts
        // 100 ms.
        double distance = Math.sqrt(Math.pow(Math.abs(favoriteImage.getX() - endX), 2) + Math.pow(Math.abs(favoriteImage.getY() - endY), 2));
        favoriteImage.animate().x(endX).y(endY).rotation(270).setDuration((long) (distance / 3.0))
                .setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                favoriteImage.setVisibility(View.GONE);
                // Rotation is reset after hiding, so the next flight starts upright.
                favoriteImage.setRotation(0f);
            }
        }).start();
    }

    public void animateStartToPlayIcon(int[] originPosition, int[] originMovePercent, int[] destEndPercent, int[] destMovePercent) {
        // The icon starts at the origin shifted by half of originMovePercent and centred on its
        // own width.
        startToPlayImage.setX(originPosition[0] + originMovePercent[0] * 0.5f - startToPlayImage.getWidth() * 0.5f);
        startToPlayImage.setY(originPosition[1] - originMovePercent[1] * 0.5f + startToPlayImage.getHeight() * 0.5f);
        startToPlayImage.setVisibility(View.VISIBLE);

        // For example, screenWidth 1080, destMovePercent[0] = 100 and a 40 px icon give endX =
        // 1080 - 50 - 20 = 1010; the speed rule matches animateFavoriteIcon.
        float endX = screenWidth - destMovePercent[0] * 0.5f - startToPlayImage.getWidth() * 0.5f;
        float endY = destMovePercent[1] * 0.5f - startToPlayImage.getHeight() * 0.5f;
        double distance = Math.sqrt(Math.pow(Math.abs(startToPlayImage.getX() - endX), 2) + Math.pow(Math.abs(startToPlayImage.getY() - endY), 2));
        startToPlayImage.animate().x(endX).y(endY).setDuration((long) (distance / 3.0))
                .setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startToPlayImage.setVisibility(View.GONE);
            }
        }).start();
    }

    /**
     * Only looks in the loader's cache and never downloads; it returns null with no track, no
     * artwork URL or no live activity.
     */
    public static Bitmap getTrackBitmap(Track track) {
        if (track != null && track.artworkUrl != null && instance != null) {
            return instance.imageLoader.getCachedBitmap(track.artworkUrl);
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (redirectIfNeeded()) return;

        // New DAOs on every resume; onPause closes localStore so each pause is matched here.
        localStore = new TrackDao(this);
        playlistStore = new PlaylistDao(this);
        queueStore = new PlayerTrackDao(this);

        if (PlaybackService.instance == null) {
            // Started through an action string limited to this package when the service has no
            // live instance.
            Intent serviceIntent = new Intent("com.quateno.freemusicdownload.player.action.INIT");
            serviceIntent.setPackage(getPackageName());
            getApplicationContext().startService(serviceIntent);
        }

        // Because onStop clears useChain only when the app leaves the foreground, this block runs
        // on the first resume and on each return to the app, not on switches between its own
        // activities.
        if (!com.brilano.common.support.AdManager.useChain) {
            com.brilano.common.support.AdManager.useChain = true;

            com.adjust.sdk.Adjust.onResume();
            FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
            AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");

            // The broadcast asks other music players to pause.
            Intent intent = new Intent("com.android.music.musicservicecommand.pause");
            sendBroadcast(intent);

            new CheckInternetTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // debugMode skips a single interstitial and is then cleared, so the next session shows
            // one again.
            if (com.brilano.common.support.AdManager.debugMode) {
                com.brilano.common.support.AdManager.debugMode = false;
            } else {
                // useChain was just set true, so only shownRecently and the locale decide whether
                // the interstitial is shown.
                if (!com.brilano.common.support.AdManager.shownRecently && com.brilano.common.support.AdManager.useChain) {
                    try {
                        if (com.brilano.common.support.AdManager.isLocaleAllowed(getApplicationContext())) {
                            com.brilano.common.support.AdManager.showInterstitial();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Runs after the DAOs and service start so the fragments can use them when they are
        // created.
        if (firstResume) {
            firstResume = false;
            initViewPager();
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items means no options menu content.
        return true;
    }

    @Override
    protected void onPause() {
        // Pairs with the new TrackDao created in onResume.
        localStore.close();
        com.adjust.sdk.Adjust.onPause();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppRater.promptRate(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The session ends only when no process of this package is in the foreground, which lets
        // the next onResume begin a new one.
        if (!isAppInForeground()) {
            FlurryAgent.onEndSession(this);
            com.brilano.common.support.AdManager.useChain = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the service's static fragment references so it does not keep them after the
        // activity is gone.
        PlaybackService.mainFragment = null;
        PlaybackService.playerFragment = null;
        // Ends the timer's thread, which each activity starts.
        timer.cancel();
        super.onDestroy();
    }


    /**
     * Scans running processes for one whose name equals the package name and whose importance is
     * FOREGROUND; a null process list gives false.
     */
    public boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back goes from the player to page 0 and from an inner playlist page 1 back to page 0; in
        // every other case it sends the user home instead of finishing. The key is always
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (viewPager.getCurrentItem() == 1) {
                viewPager.setCurrentItem(0);
            } else {
                MainFragment mainFragment = (MainFragment) (fragments.get(0));
                if (mainFragment.viewPager.getCurrentItem() == 0) {
                    goHome();
                } else if (mainFragment.viewPager.getCurrentItem() == 4) {
                    // Index 4 of the main fragment holds the PlaylistsFragment, whose pager page 1
                    // is the inner page that back returns from.
                    PlaylistsFragment playlistsFragment = (PlaylistsFragment) mainFragment.fragments.get(4);
                    if (playlistsFragment.viewPager.getCurrentItem() == 1) {
                        playlistsFragment.viewPager.setCurrentItem(0);
                    } else {
                        goHome();
                    }
                } else {
                    goHome();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void goHome() {
        // Opens the home screen as a new task, so this activity stays in the background instead of
        // being destroyed.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
    }

    Timer timer = new Timer();

    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            uiHandler.sendMessage(msg);
        }
    };

    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Acts only on what == 3 while a session is active, skipping the next ad show and
            // hiding the banner; what == 1, which timerTask sends, and other values go to the
            // default handling.
            if (com.brilano.common.support.AdManager.useChain && msg.what != 1) {
                if (msg.what == 3) {
                    com.brilano.common.support.AdManager.skipNextShow = true;
                    com.brilano.common.support.AdManager.hideBanner();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Cannot be cancelled, so one of the buttons must be pressed. Both buttons set the tip flag;
     * OK turns lock-screen playing on and quit turns it off.
     */
    private static class PolicyDialog extends Dialog {
        public PolicyDialog(final Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.policy_view);
            setCancelable(false);
            final Dialog dialog = this;
            findViewById(R.id.policy_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppSettings.getInstance(context).setLockScreenTip(true);
                    AppSettings.getInstance(context).setLockScreenPlayingEnabled(true);
                    dialog.dismiss();
                }
            });
            findViewById(R.id.policy_quit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppSettings.getInstance(context).setLockScreenTip(true);
                    AppSettings.getInstance(context).setLockScreenPlayingEnabled(false);
                    dialog.dismiss();
                }
            });
        }
    }
}
