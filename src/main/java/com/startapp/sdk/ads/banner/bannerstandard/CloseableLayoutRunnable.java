/*
 * Adapts a CloseableLayout to Runnable, so each run() call invokes openDialog on the layout given
 * at construction.
 */
package com.startapp.sdk.ads.banner.bannerstandard;

public final class CloseableLayoutRunnable implements Runnable {
    public final CloseableLayout layout;

    public CloseableLayoutRunnable(CloseableLayout closeableLayout) {
        this.layout = closeableLayout;
    }

    @Override
    public final void run() {
        this.layout.openDialog();
    }
}
