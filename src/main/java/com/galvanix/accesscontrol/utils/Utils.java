/*
 * Small UI helpers shared by the app's modules.
 */
package com.galvanix.accesscontrol.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galvanix.accesscontrol.config.AppData;
import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.garbezo.openitemcore.lib.utils.UIHelper;

/**
 * Small screen helpers shared by the modules.
 */
public class Utils {
    /** Shows the estate's banner image (setting MobileAppBannerUrl), or hides the view without one. */
    public static void setBanner(Activity activity, ImageView banner) {
        // A missing view or a closing activity does nothing, so Glide is never started for an
        // activity that is going away.
        if (banner == null || UIHelper.isFinishingOrNull(activity)) return;
        String url = AppData.getInstance().getMobileAppBannerUrl();
        if (StringHelper.isNullOrEmpty(url)) {
            // GONE rather than INVISIBLE, so the layout closes the gap where the banner would be.
            banner.setVisibility(View.GONE);
            return;
        }
        banner.setVisibility(View.VISIBLE);
        // Glide ties the load to the activity's lifecycle and cancels it when the activity is
        // destroyed.
        Glide.with(activity).load(url).into(banner);
    }
}
