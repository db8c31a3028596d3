/*
 * Shows full-screen interstitial ads through two waterfalls of five InterstitialAd slots each: a
 * pool that showInterstitial loads on demand, and a chain that preloadNext loads ahead of time. In
 * each waterfall a failed load starts the next slot's load, and slot 4 ends the attempt. A loaded
 * ad is either shown after a delay or parked in loadedAd for a later showInterstitial call. Public
 * static flags shared by all listeners decide each branch, and initAdPool and initAdChain must run
 * before showInterstitial or preloadNext, because those call loadAd on the slots they create.
 */
package com.brilano.common.support;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.quateno.freemusicdownload.MainActivity;

import java.util.Locale;

public class AdManager {
    /**
     * Hides the loading view and stops the spinner held by MainActivity.instance, so that instance
     * must exist whenever this runs, including from ad listener callbacks.
     */
    public static void hideBanner() {
        MainActivity.instance.loadAdView.setVisibility(View.GONE);
        MainActivity.instance.adProgressWheel.stopSpinning();
    }

    /**
     * Pool slots, tried in order 0 to 4 after showInterstitial starts slot 0. Each slot's
     * onAdFailedToLoad loads the next one.
     */
    private static InterstitialAd adPool0;
    private static InterstitialAd adPool1;
    private static InterstitialAd adPool2;
    private static InterstitialAd adPool3;
    private static InterstitialAd adPool4;

    /**
     * Chain slots, tried in order 0 to 4 after preloadNext starts slot 0. Whichever slot loads
     * first is stored in loadedAd.
     */
    private static InterstitialAd adChain0;
    private static InterstitialAd adChain1;
    private static InterstitialAd adChain2;
    private static InterstitialAd adChain3;
    private static InterstitialAd adChain4;

    /**
     * While set, the next pool slot that loads with showPending true is dropped: this flag is
     * cleared, nothing is shown or parked, and showPending stays true.
     */
    public static boolean skipNextShow = false;
    /**
     * Set when showInterstitial starts a pool load. Cleared on a load, open or close, and when
     * pool slot 4 fails.
     */
    public static boolean isLoading = false;
    /**
     * Keeps preloadNext from starting a second chain load. Cleared when a chain slot loads, opens
     * or closes, or when chain slot 4 fails.
     */
    public static boolean isPreloading = false;
    /**
     * Set by every showInterstitial call, even one that returns early. Pool onAdLoaded acts only
     * while it is true.
     */
    public static boolean showPending = false;

    public static boolean enabled = false;
    /**
     * When useChain is false, a freshly loaded pool ad is shown if this is true and parked in
     * loadedAd if it is false.
     */
    public static boolean secondaryEnabled = false;

    /**
     * Set by markShown when an ad opens and cleared when any ad closes. While it is set,
     * showInterstitial only hides the banner.
     */
    public static boolean shownRecently = false;
    /**
     * With useChain false, this must be true for showInterstitial to get past its first test. Any
     * pool load clears it, and so does showing a parked ad.
     */
    public static boolean awaitingShow = false;

    public static boolean debugMode = false;
    /**
     * When true, showInterstitial goes ahead without awaitingShow, and pool ads are shown as long
     * as shownRecently is false.
     */
    public static boolean useChain = false;

    /**
     * An ad that has loaded but has not been shown. Chain slots and parking pool slots fill it,
     * showInterstitial's delayed runnable empties it, and preloadNext does nothing while it is
     * non-null.
     */
    private static InterstitialAd loadedAd;

    /**
     * Delay in milliseconds between a pool ad loading and its show call, with the banner and
     * spinner visible. Parked ads use a fixed 1500 ms instead.
     */
    public static int showDelayMs = 800;

    /**
     * Called from every slot's onAdOpened, so an open ad blocks further showInterstitial calls
     * until it closes.
     */
    private static void markShown() {
        shownRecently = true;
        showPending = false;
        isLoading = false;
    }

    public static void showInterstitial() {
        showPending = true;
        // Example: useChain false and awaitingShow false means the method only hides the banner.
        // useChain true with shownRecently false goes on to the next branch.
        if ((!awaitingShow && !useChain) || shownRecently) {
            hideBanner();
            return;
        } else if (loadedAd != null && loadedAd.isLoaded()) {
            MainActivity.instance.loadAdView.setVisibility(View.VISIBLE);
            MainActivity.instance.adProgressWheel.startSpinning();
            // The runnable reads loadedAd when it runs, not when it is posted. If the field has
            // been emptied by then, showAd receives null and ignores it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAd(loadedAd);
                    loadedAd = null;
                    awaitingShow = false;
                }
            }, 1500);
        } else {
            isLoading = true;
            // Starts the pool waterfall; the slot listeners decide whether the ad is shown or
            // parked once it loads.
            adPool0.loadAd(new AdRequest.Builder().build());
        }
    }

    public static void preloadNext() {
        // No preload starts while an ad is already parked or a chain load is in flight.
        if (loadedAd == null && !isPreloading) {
            isPreloading = true;
            adChain0.loadAd(new AdRequest.Builder().build());
        }
    }


    /**
     * Slots 0 to 3 get listeners that differ only in which slot they store and which slot they
     * load next.
     */
    public static void initAdChain(Activity a) {
        adChain0 = new InterstitialAd(a);
        adChain0.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adChain1 = new InterstitialAd(a);
        adChain1.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adChain2 = new InterstitialAd(a);
        adChain2.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adChain3 = new InterstitialAd(a);
        adChain3.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adChain4 = new InterstitialAd(a);
        adChain4.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        adChain0.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loadedAd = adChain0;
                isPreloading = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // isPreloading stays true across this hand-off, so preloadNext cannot restart the
                // chain mid-waterfall.
                adChain1.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdOpened() {
                isPreloading = false;
                markShown();
            }

            @Override
            public void onAdClosed() {
                isPreloading = false;
                // Closing clears shownRecently so showInterstitial can run again, then starts
                // preloading a replacement ad straight away.
                shownRecently = false;
                isLoading = false;
                hideBanner();
                preloadNext();
            }
        });

        adChain1.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loadedAd = adChain1;
                isPreloading = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adChain2.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdOpened() {
                isPreloading = false;
                markShown();
            }

            @Override
            public void onAdClosed() {
                isPreloading = false;
                shownRecently = false;
                isLoading = false;
                hideBanner();
                preloadNext();
            }
        });

        adChain2.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loadedAd = adChain2;
                isPreloading = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adChain3.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdOpened() {
                isPreloading = false;
                markShown();
            }

            @Override
            public void onAdClosed() {
                isPreloading = false;
                shownRecently = false;
                isLoading = false;
                hideBanner();
                preloadNext();
            }
        });

        adChain3.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loadedAd = adChain3;
                isPreloading = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adChain4.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdOpened() {
                isPreloading = false;
                markShown();
            }

            @Override
            public void onAdClosed() {
                isPreloading = false;
                shownRecently = false;
                isLoading = false;
                hideBanner();
                preloadNext();
            }
        });

        adChain4.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loadedAd = adChain4;
                isPreloading = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Last chain slot: a failure ends the preload without another load. With loadedAd
                // still null, the next preloadNext call restarts from slot 0.
                isPreloading = false;
                shownRecently = false;
                isLoading = false;
            }

            @Override
            public void onAdOpened() {
                isLoading = false;
                markShown();
            }

            @Override
            public void onAdClosed() {
                isPreloading = false;
                shownRecently = false;
                isLoading = false;
                hideBanner();
                preloadNext();
            }
        });
    }

    /**
     * Slots 1 to 4 share the same listener shape. Slot 0 differs only in its show test, and slot 4
     * in its failure handling.
     */
    public static void initAdPool(Activity a) {
        adPool0 = new InterstitialAd(a);
        adPool0.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adPool1 = new InterstitialAd(a);
        adPool1.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adPool2 = new InterstitialAd(a);
        adPool2.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adPool3 = new InterstitialAd(a);
        adPool3.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adPool4 = new InterstitialAd(a);
        adPool4.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        adPool0.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (showPending) {
                    if (skipNextShow) {
                        skipNextShow = false;
                    } else {
                        MainActivity.instance.loadAdView.setVisibility(View.VISIBLE);
                        MainActivity.instance.adProgressWheel.startSpinning();
                        showPending = false;
                        // Shows after showDelayMs if awaitingShow is set, or useChain is set and
                        // nothing was shown recently, or useChain is clear and secondaryEnabled is
                        // set. Otherwise it parks the ad. Example: useChain false,
                        // secondaryEnabled false, awaitingShow true gives a show.
                        if (awaitingShow || (useChain && !shownRecently)
                                || (!useChain && secondaryEnabled)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showAd(adPool0);
                                }
                            }, showDelayMs);
                        } else {
                            hideBanner();
                            loadedAd = adPool0;
                        }
                    }
                }

                // These run whether the ad was shown, skipped or parked, so any pool load ends the
                // current request state.
                isLoading = false;
                awaitingShow = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Passes the request on to the next pool slot. showPending stays set, so that slot
                // can still show.
                adPool1.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdOpened() {
                markShown();
            }

            @Override
            public void onAdClosed() {
                // Unlike the chain listeners, pool close handlers leave isPreloading untouched
                // before calling preloadNext.
                shownRecently = false;
                isLoading = false;
                hideBanner();
                preloadNext();
            }
        });

        adPool1.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (showPending) {
                    if (skipNextShow) {
                        skipNextShow = false;
                    } else {
                        MainActivity.instance.loadAdView.setVisibility(View.VISIBLE);
                        MainActivity.instance.adProgressWheel.startSpinning();
                        showPending = false;
                        // This is the negation of the show test: park when neither (useChain and
                        // not shownRecently) nor (not useChain and secondaryEnabled) holds. Unlike
                        // slot 0 it ignores awaitingShow, so useChain false with secondaryEnabled
                        // false always parks.
                        if ((!useChain || shownRecently) && (useChain || !secondaryEnabled)) {
                            hideBanner();
                            loadedAd = adPool1;
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showAd(adPool1);
                                }
                            }, showDelayMs);
                        }
                    }
                }

                isLoading = false;
                awaitingShow = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adPool2.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdOpened() {
                markShown();
            }

            @Override
            public void onAdClosed() {
                shownRecently = false;
                isLoading = false;
                hideBanner();
                preloadNext();
            }
        });

        adPool2.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (showPending) {
                    if (skipNextShow) {
                        skipNextShow = false;
                    } else {
                        MainActivity.instance.loadAdView.setVisibility(View.VISIBLE);
                        MainActivity.instance.adProgressWheel.startSpinning();
                        showPending = false;
                        if ((!useChain || shownRecently) && (useChain || !secondaryEnabled)) {
                            hideBanner();
                            loadedAd = adPool2;
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showAd(adPool2);
                                }
                            }, showDelayMs);
                        }
                    }
                }

                isLoading = false;
                awaitingShow = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adPool3.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdOpened() {
                markShown();
            }

            @Override
            public void onAdClosed() {
                shownRecently = false;
                isLoading = false;
                hideBanner();
                preloadNext();
            }
        });

        adPool3.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (showPending) {
                    if (skipNextShow) {
                        skipNextShow = false;
                    } else {
                        MainActivity.instance.loadAdView.setVisibility(View.VISIBLE);
                        MainActivity.instance.adProgressWheel.startSpinning();
                        showPending = false;
                        if ((!useChain || shownRecently) && (useChain || !secondaryEnabled)) {
                            hideBanner();
                            loadedAd = adPool3;
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showAd(adPool3);
                                }
                            }, showDelayMs);
                        }
                    }
                }

                isLoading = false;
                awaitingShow = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adPool4.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdOpened() {
                markShown();
            }

            @Override
            public void onAdClosed() {
                shownRecently = false;
                isLoading = false;
                hideBanner();
                preloadNext();
            }
        });

        adPool4.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (showPending) {
                    if (skipNextShow) {
                        skipNextShow = false;
                    } else {
                        MainActivity.instance.loadAdView.setVisibility(View.VISIBLE);
                        MainActivity.instance.adProgressWheel.startSpinning();
                        showPending = false;
                        if ((!useChain || shownRecently) && (useChain || !secondaryEnabled)) {
                            hideBanner();
                            loadedAd = adPool4;
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showAd(adPool4);
                                }
                            }, showDelayMs);
                        }
                    }
                }

                isLoading = false;
                awaitingShow = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Last pool slot: the request has failed, so all request flags are reset, the
                // banner is hidden and a chain preload is started.
                showPending = false;
                isLoading = false;
                skipNextShow = false;
                awaitingShow = false;
                hideBanner();
                preloadNext();
            }

            @Override
            public void onAdOpened() {
                markShown();
            }

            @Override
            public void onAdClosed() {
                shownRecently = false;
                isLoading = false;
                hideBanner();
                preloadNext();
            }
        });
    }

    /**
     * Null ads are ignored; exceptions from show are passed to Crashlytics and not rethrown.
     */
    private static void showAd(InterstitialAd ad) {
        try {
            if (ad != null) {
                ad.show();
            }
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Returns false only when the device language matches German; any exception while reading the
     * configuration gives true. Example: de_AT gives false and en_US gives true.
     */
    public static boolean isLocaleAllowed(Context c) {
        try {
            final Locale loc = c.getResources().getConfiguration().locale;
            return !loc.getLanguage().equals(Locale.GERMAN.getLanguage());
        } catch (Exception e) {
            return true;
        }
    }
}
