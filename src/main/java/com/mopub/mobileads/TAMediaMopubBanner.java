/*
 * Banner custom event holding one ad view; on invalidation it detaches that view from its parent,
 * then calls c() on it only when a view is held.
 */
package com.mopub.mobileads;

import android.util.Log;

import com.mopub.common.util.Views;
import com.taiwanmobile.pt.adp.view.TWMAdView;

public class TAMediaMopubBanner extends CustomEventBanner {

    private TWMAdView adView = null;

    @Override
    protected void onInvalidate() {

        Log.e("TAMediaMopubBanner", "onInvalidate invoke !!");
        Views.removeFromParent(adView);
        if(adView != null){
            adView.c();
        }
    }
}
