/*
 * Sets up the application process. It records whether this is a new install, then initializes core
 * services, Adjust attribution, Crashlytics, the Facebook SDK, Flurry and ads in a fixed order.
 * The singleton is stored in attachBaseContext, which runs before onCreate, so getInstance and
 * getAppContext already work while this setup runs. New installs get interstitials and AdManager
 * native ads. Older installs get FacebookNativeAdManager ads, and only when the locale check
 * passes. onCreate runs in every process the app starts, so work meant only for the main process
 * is gated by ProcessChecker.
 */
package com.prirovik.freemusic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.MobileAds;
import com.prirovik.ads.AdManager;
import com.prirovik.ads.FacebookNativeAdManager;
import com.prirovik.ads.InterstitialAdManager;
import com.prirovik.freemusic.aidl.client.DaemonServiceManager;
import com.prirovik.freemusic.aidl.client.WatchDog;
import com.prirovik.freemusic.lock.LockScreenActivity;
import com.prirovik.freemusic.lock.LockService;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.prirovik.freemusic.util.BackgroundThreadHelper;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;

public class FreeMusicApplication extends MultiDexApplication {
    private static FreeMusicApplication instance;

    public boolean isNewInstall = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // This is computed first because initAds branches on it.
        isNewInstall = checkInstallDate();

        // Core setup runs before the SDKs, so ProcessChecker, AppRuntime and the HTTP config exist
        // before anything else starts.
        initCore();
        initAdjust();
        initTracking();
        initFacebook();
        initFlurry();
        initAds();
    }

    private void initAdjust() {
        String appToken = "YOUR_ADJUST_APP_TOKEN";
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;

        // The config is built for the production environment, so attribution events are reported
        // as live traffic.
        AdjustConfig adjustConfig = new AdjustConfig(this, appToken, environment);

        Adjust.onCreate(adjustConfig);
    }

    protected void initTracking() {

        // disabled(false) keeps crash collection on for the Crashlytics kit that Fabric registers
        // below.
        CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder().disabled(false).build();

        Fabric.with(this, new Crashlytics.Builder().core(crashlyticsCore).build(),
                new Crashlytics());
    }

    private void initFacebook() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Logs an app activation event to Facebook App Events.
        AppEventsLogger.activateApp(this);
    }

    private void initFlurry() {
        // Turns off Flurry's own logcat output before the agent starts.
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
    }

    private void initAds() {
        MobileAds.initialize(this,
                "YOUR_ADMOB_ID");

        if (isNewInstall) {

            // The lock screen activity is excluded by class name from the interstitial manager.
            InterstitialAdManager.getInstance()
                    .init(FreeMusicApplication.getInstance())
                    .addExcludedActivity(LockScreenActivity.class.getName()).addAdUnit("YOUR_ADMOB_ID")
                    .addAdUnit("YOUR_ADMOB_ID").addAdUnit("YOUR_ADMOB_ID")
                    .addAdUnit("YOUR_ADMOB_ID").addAdUnit("YOUR_ADMOB_ID")
            ;

            AdManager.getInstance().init(this)
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .addPlacementId("YOUR_FB_PLACEMENT_ID_1").addPlacementId("YOUR_FB_PLACEMENT_ID_2")
                    .addPlacementId("YOUR_FB_PLACEMENT_ID_3").addPlacementId("YOUR_FB_PLACEMENT_ID_4")
                    .addPlacementId("YOUR_FB_PLACEMENT_ID_5")
                    .loadAds();
        }else {

            FacebookNativeAdManager adManager = FacebookNativeAdManager.getInstance().init(this);
            // Only the older-install path is gated by this locale check. Without it, no placements
            // are added and no preload runs.
            if (com.brilano.common.support.AdManager.isLocaleAllowed(getApplicationContext())) {
                adManager
                        .addTestDevice("YOUR_TEST_DEVICE_ID")
                        .addPlacementId("YOUR_FB_PLACEMENT_ID_1").addPlacementId("YOUR_FB_PLACEMENT_ID_2")
                        .addPlacementId("YOUR_FB_PLACEMENT_ID_3").addPlacementId("YOUR_FB_PLACEMENT_ID_4")
                        .addPlacementId("YOUR_FB_PLACEMENT_ID_5")
                        .preloadAds();
            }
        }

    }

    /**
     * Returns true only if the package's first install time is strictly after the cutoff. Any
     * failure, such as a failed package lookup, returns false and places the device on the
     * older-install path.
     */
    private boolean checkInstallDate() {
        try {
            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            Calendar cal_start = Calendar.getInstance();
            // Cleared first, so the cutoff is the start of that day and does not move with the
            // current time of day.
            cal_start.clear();
            cal_start.set(2017, Calendar.JUNE, 20);
            
            if (packageInfo.firstInstallTime > cal_start.getTimeInMillis()) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void initCore() {
        // This must run before isInMusicProcess, which returns false until init has read the
        // process name.
        ProcessChecker.init();

        BackgroundThreadHelper.getInstance();

        // The daemon service manager and watchdog start only in the main music process.
        if (ProcessChecker.isInMusicProcess()) {
            initRemoteService();
        }

        AppRuntime.getInstance().init();
        AppInitializer.start();

        // LockService is started from every process that runs onCreate, not only from the main
        // one.
        startService(new Intent(this, LockService.class));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Stored here rather than in onCreate, so getInstance is non-null during super.onCreate
        // and all the init steps.
        instance = this;
    }

    private void initRemoteService() {
        DaemonServiceManager.getInstance();
        WatchDog.getInstance().start();
    }

    public static FreeMusicApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Throws NullPointerException if called before attachBaseContext has stored the instance.
        return instance.getApplicationContext();
    }
}
