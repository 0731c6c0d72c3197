// Stand-in for the ad SDK (no registry serves it): no splash or interstitial ad is fetched or shown.
package com.startapp.sdk.adsbase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import com.startapp.sdk.ads.splash.SplashConfig;

public class StartAppAd {
    /**
     * Shows nothing, whereas the SDK shows a splash ad.
     */
    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
    }

    public static void onBackPressed(Context context) {
    }
}
