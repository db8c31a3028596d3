/*
 * Shows a Google interstitial whenever the app comes back to the foreground, and also on explicit
 * request, with a spinner overlay in the current activity while the ad is loading. init registers
 * lifecycle callbacks that track foreground state and excluded activities. addAdUnit creates a
 * primary and a fallback InterstitialAd for each unit id and keeps them in parallel lists, so a
 * failure can move on to the next index. A show request either plays readyAd after an 800 ms
 * overlay or starts loading primaryAds from index 0. After the primary chain fails or an ad
 * closes, the fallback chain loads in the background to fill readyAd for the next request. The
 * callbacks coordinate through the public boolean flags, reading and clearing them.
 */
package com.prirovik.ads;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.quateno.freemusicdownload.R;
import com.brilano.common.customview.ProgressWheel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class InterstitialAdManager {

  private static InterstitialAdManager instance = null;

  private Context appContext;
  private Activity currentActivity;

  /**
   * An already-loaded ad waiting to be shown. Load callbacks set it, it is cleared once taken for
   * display, and while it is non-null loadFallbackAd does nothing.
   */
  private InterstitialAd readyAd;

  /**
   * Inflated once in init and attached to whichever activity is current.
   */
  private View loadingView = null;

  private TextView loadingText = null;

  private ProgressWheel progressWheel = null;


  /**
   * Every AdRequest built in this class adds each of these devices.
   */
  private List<String> testDeviceIds = new ArrayList<String>();
  /**
   * Parallel lists: index i of each holds the primary or fallback instance for the i-th unit
   * passed to addAdUnit.
   */
  private List<InterstitialAd> primaryAds = new ArrayList<InterstitialAd>();
  private List<InterstitialAd> secondaryAds = new ArrayList<InterstitialAd>();
  /**
   * Compared against activity.getClass().getName().
   */
  private List<String> excludedActivities = new ArrayList<String>();

  public boolean inForeground = false;
  /**
   * Set by every show call. Cleared when an ad opens, when the primary chain runs out, or when a
   * load callback shows or parks the ad itself.
   */
  public boolean showRequested = false;
  /**
   * Set when the load-timeout message arrives; a primary ad that loads later is then parked in
   * readyAd instead of shown.
   */
  public boolean reloadPending = false;
  public boolean loading = false;
  /**
   * Stops loadFallbackAd from starting a second fallback chain while one is running.
   */
  public boolean fallbackLoading = false;
  public boolean adShowing = false;
  public boolean excludedVisible = false;

  /**
   * Lets a caller suppress the automatic ad on the next return to the foreground; that resume
   * clears it.
   */
  public boolean skipNextResume = false;


  private InterstitialAdManager() {
  }

  public static synchronized InterstitialAdManager getInstance() {
    if (instance == null) {
      instance = new InterstitialAdManager();
    }
    return instance;
  }

  /**
   * Must be called before addAdUnit, because units are built with appContext, and before any show
   * request, because showing uses the overlay inflated here.
   */
  public InterstitialAdManager init(Application app) {
    appContext = app.getApplicationContext();
    app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

      @Override
      public void onActivityStarted(Activity activity) {
        // Reflects only the activity started most recently.
        if (excludedActivities.contains(activity.getClass().getName()))
          excludedVisible = true;
        else
          excludedVisible = false;
      }

      @Override
      public void onActivityStopped(Activity activity) {
        // inForeground is cleared only once the process no longer has foreground importance, so
        // stops caused by moving between activities leave it set.
        if (!isAppInForeground()) {
          inForeground = false;
        }

      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
      }

      @Override
      public void onActivityResumed(Activity activity) {
        // Only the first resume after a background period does anything. currentActivity is
        // updated only here, so the overlay targets the activity resumed at that moment.
        if (!inForeground) {
          inForeground = true;
          if (!excludedVisible && !adShowing) {
            currentActivity = activity;
            if ( skipNextResume ) {
            	skipNextResume = false;
            }
            else
            	showInterstitialAd();
          }
        }
      }

      @Override
      public void onActivityPaused(Activity activity) {
      }

      @Override
      public void onActivityDestroyed(Activity activity) {
      }

      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      }
    });

    loadingView = LayoutInflater.from(appContext).inflate(R.layout.loading_ad, null);
    loadingText = (TextView) loadingView.findViewById(R.id.loading_text_view);

    progressWheel = (ProgressWheel) loadingView.findViewById(R.id.loading_progress_view);
    return this;
  }

  public InterstitialAdManager addAdUnit(String adUnitId) {
    final InterstitialAd interstitial = new InterstitialAd(appContext);
    interstitial.setAdUnitId(adUnitId);

    interstitial.setAdListener(new AdListener() {

      @Override
      public void onAdLoaded() {
        // Cancels a pending timeout timer if one exists; a failure to cancel is only logged.
        if (timeoutTimer != null) {
          try {
            timeoutTimer.cancel();
          } catch (Exception e) {
            Log.e("cancel timer error ", e.getMessage());
          }
        }
        if (showRequested) {
          // After a timeout the overlay is already gone, so the ad is kept for a later request
          // rather than popping up unannounced.
          if (reloadPending) {
            hideLoadingView();
            reloadPending = false;

            readyAd = interstitial;
          } else {
            // show immediately!
            showRequested = false;
            // The ad is shown after an 800 ms overlay only if the app is still in front and no ad
            // is open; otherwise it is parked in readyAd.
            if (inForeground && !adShowing) {
              showLoadingView();
              new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                  showLoadedAd(interstitial);
                }
              }, 800);
            } else {
              hideLoadingView();

              readyAd = interstitial;
            }
          }
        }

        // loading is cleared on every successful load, whether or not a show was requested.
        loading = false;
      }

      @Override
      public void onAdFailedToLoad(int errCode) {
        Log.e("onAdFailedToLoad = ", errCode + "");
        // After a timeout, a failure skips the remaining primary units and goes straight to the
        // fallback chain.
        if (reloadPending) {
          reloadPending = false;
          loading = false;
          loadFallbackAd();
        } else {
          // try the next ad unit
          int nextIndex = primaryAds.indexOf(interstitial) + 1;
          if (nextIndex < primaryAds.size()) {
            AdRequest.Builder ab = new AdRequest.Builder();
            for (String testDevice : testDeviceIds)
              ab.addTestDevice(testDevice);

            primaryAds.get(nextIndex).loadAd(ab.build());

          } else {
            showRequested = false;
            loading = false;
            hideLoadingView();
            loadFallbackAd();
          }
        }
      }

      @Override
      public void onAdLeftApplication() {
      }

      @Override
      public void onAdOpened() {
        handleAdOpened();
      }

      @Override
      public void onAdClosed() {
        handleAdClosed();
      }
    });
    primaryAds.add(interstitial);

    // Uses the same unit id but is a separate instance, so it can load while the primary is idle
    // or busy.
    final InterstitialAd fallback = new InterstitialAd(appContext);
    fallback.setAdUnitId(adUnitId);
    fallback.setAdListener(new AdListener() {

      @Override
      public void onAdLoaded() {
        // Fallback loads never show anything; they only fill readyAd for the next request.
        readyAd = fallback;
        fallbackLoading = false;
      }

      @Override
      public void onAdFailedToLoad(int errCode) {
        Log.e("onAdFailedToLoad = ", errCode + "");

        int nextIndex = secondaryAds.indexOf(fallback) + 1;
        if (nextIndex < secondaryAds.size()) {
          AdRequest.Builder ab = new AdRequest.Builder();
          for (String testDevice : testDeviceIds)
            ab.addTestDevice(testDevice);

          secondaryAds.get(nextIndex).loadAd(ab.build());

        } else {
          // The end of the fallback chain also clears adShowing and loading.
          fallbackLoading = false;
          adShowing = false;
          loading = false;
        }
      }

      @Override
      public void onAdLeftApplication() {
      }

      @Override
      public void onAdOpened() {
        handleAdOpened();
      }

      @Override
      public void onAdClosed() {
        handleAdClosed();
      }
    });
    secondaryAds.add(fallback);

    return this;
  }

  public InterstitialAdManager addExcludedActivity(String name) {
    excludedActivities.add(name);
    return this;
  }

  Timer timeoutTimer = null;
  /**
   * Created while the constructor runs, so it binds to the Looper of the thread that first calls
   * getInstance.
   */
  Handler timeoutHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      // A message whose what is 1 << 12 counts only while a load is still running in the
      // foreground: it marks the request as timed out and removes the overlay.
      if (inForeground && loading) {
        if (msg.what == 1 << 12) {
          reloadPending = true;
          hideLoadingView();
        }
      }
      super.handleMessage(msg);
    }
  };

  /**
   * Removes the overlay on the main thread 5 seconds later, whatever happens; handleAdOpened
   * removes it sooner if the ad opens.
   */
  private void showLoadedAd(InterstitialAd ad) {
    try {
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          hideLoadingView();
        }
      }, 1000 * 5);

      // A second show request within the delay finds the ad already taken by the first.
      if (inForeground && !adShowing && ad != null)
        ad.show();
    } catch (Exception e) {
      // Exceptions go to Crashlytics instead of propagating.
      com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
    }
  }

  /**
   * While adShowing is true, resume-triggered and explicit show calls do nothing.
   */
  private void handleAdOpened() {
    adShowing = true;
    showRequested = false;
    loading = false;
    hideLoadingView();
  }

  /**
   * Closing an ad starts a fallback preload right away, so the next request can show without
   * waiting.
   */
  private void handleAdClosed() {
    adShowing = false;
    loading = false;
    loadFallbackAd();
  }

  /**
   * The indexOfChild check keeps the overlay from being added twice. A null currentActivity or a
   * missing content view ends in the catch and is only logged.
   */
  public void showLoadingView() {
    try {
      Log.e("ADDED VIEW ", "111111111111111111111111111111111111111111111111111111111111111111111111");
      ViewGroup content = (ViewGroup) currentActivity.findViewById(android.R.id.content);
      if (content.indexOfChild(loadingView) < 0) {
        content.addView(loadingView);
        progressWheel.startSpinning();
      }
    } catch (Exception e) {
      Log.e("add view error ", e.getMessage());
    }
  }

  /**
   * removeView on a view that is not a child leaves the content unchanged, so this may be called
   * whether or not the overlay is attached.
   */
  public void hideLoadingView() {
    try {
      Log.e("REMOVE VIEW ", "222222222222222222222222222222222222222222222222222222222");
      progressWheel.stopSpinning();
      ViewGroup content = (ViewGroup) currentActivity.findViewById(android.R.id.content);
      content.removeView(loadingView);
    } catch (Exception e) {
      Log.e("remove view error ", e.getMessage());
    }
   
  }

  public void showInterstitialAd() {
    showInterstitialWithMessage(null);
  }

  /**
   * In the background or while an ad is open, this only sets showRequested and starts nothing.
   */
  public void showInterstitialWithMessage(String message) {
    showRequested = true;
    if (inForeground && !adShowing) {
      if (readyAd != null && readyAd.isLoaded()) {
        // A null or empty message hides the overlay text.
        if (message != null && !"".equals(message)) {
          loadingText.setText(message);
          loadingText.setVisibility(View.VISIBLE);
        } else {
          loadingText.setVisibility(View.GONE);
        }
        showLoadingView();
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            // readyAd is read when this runs, 800 ms later, and then cleared; showLoadedAd skips a
            // null ad.
            showLoadedAd(readyAd);
            readyAd = null;
          }
        }, 800);
      } else {
        // Needs at least one addAdUnit call, since the chain starts at index 0.
        loading = true;

        AdRequest.Builder ab = new AdRequest.Builder();
        for (String testDevice : testDeviceIds)
          ab.addTestDevice(testDevice);

        primaryAds.get(0).loadAd(ab.build());
      }
    }
  }

  public void loadFallbackAd() {
    // Skipped when an ad is already waiting or a fallback chain is already running.
    if (readyAd == null && !fallbackLoading) {
      fallbackLoading = true;

      AdRequest.Builder ab = new AdRequest.Builder();
      for (String testDevice : testDeviceIds)
        ab.addTestDevice(testDevice);

      secondaryAds.get(0).loadAd(ab.build());

    }
  }

  /**
   * True only when a running process named after the package has IMPORTANCE_FOREGROUND; a null
   * process list counts as background.
   */
  public boolean isAppInForeground() {
    ActivityManager activityManager = (ActivityManager) appContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    String packageName = appContext.getApplicationContext().getPackageName();
    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
    if (appProcesses == null) {
      return false;
    }
    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
      if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
        return true;
      }
    }
    return false;
  }

}
