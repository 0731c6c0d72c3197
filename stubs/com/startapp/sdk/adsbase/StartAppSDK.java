// Stand-in for the ad SDK (no registry serves it): lets the app's calls run; no ad service is reached.
package com.startapp.sdk.adsbase;

import android.content.Context;

public final class StartAppSDK {
    /**
     * Does nothing, whereas the SDK sets itself up with the app ID.
     */
    public static void init(Context context, String appId) {
    }
}
