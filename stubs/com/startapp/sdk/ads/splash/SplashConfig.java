// Stand-in for the ad SDK (no registry serves it): the splash settings the app passes.
package com.startapp.sdk.ads.splash;

public class SplashConfig {
    public enum Theme { ASHEN_SKY }

    /**
     * The theme is ignored here, whereas the SDK's setTheme applies it.
     */
    public SplashConfig setTheme(Theme theme) {
        return this;
    }
}
