// Stand-in for the ad SDK (no registry serves it): a layout that openDialog shows in a plain dialog.
package com.startapp.sdk.ads.banner.bannerstandard;

import android.app.Dialog;
import android.content.Context;
import android.widget.FrameLayout;

public class CloseableLayout extends FrameLayout {
    public CloseableLayout(Context context) {
        super(context);
    }

    public void openDialog() {
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(this);
        dialog.show();
    }
}
