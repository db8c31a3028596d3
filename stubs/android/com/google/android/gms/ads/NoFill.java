// Part of the Google Mobile Ads (play-services-ads) stand-in: answers every ad load with "no fill".
// The answer is posted to the main thread, where the real SDK reports its results.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

final class NoFill {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NoFill() {
    }

    static void report(final String adUnitId, AdRequest request, final AdListener listener) {
        Log.d("Ads", "no fill for ad unit " + adUnitId + " (test devices " + request.getTestDevices() + ")");
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
