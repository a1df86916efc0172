/*
 * Adapts a third-party banner SDK to the mediation custom-event banner interface. requestBannerAd
 * creates the SDK's ad view at a size mapped from the mediation AdSize and attaches a listener
 * that forwards each SDK callback to the mediation listener. It then starts the load with a
 * request built from the mediation targeting data. The view is kept in a field so destroy can act
 * on the same instance later.
 */
package com.quatelin.mediation;

import android.app.Activity;
import android.util.Log;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.taiwanmobile.pt.adp.view.TWMAdView;
import com.taiwanmobile.pt.adp.view.a_2;
import com.taiwanmobile.pt.adp.view.b_2;
import com.taiwanmobile.pt.adp.view.c_2;
import com.taiwanmobile.pt.adp.view.d_2;

public class TAMediaBanner implements CustomEventBanner {
    /**
     * Null until requestBannerAd runs. Each request replaces it, so destroy only reaches the most
     * recently created view.
     */
    private TWMAdView adView = null;

    @Override
    public void destroy() {
        // Guards the case where destroy is called before any ad was requested.
        if (null != adView) {
            adView.c();
        }
    }

    /**
     * Copies only the targeting fields the mediation request actually set. A null birthday, age or
     * gender is skipped, so the SDK request keeps whatever it started with.
     */
    private b_2 buildAdRequest(MediationAdRequest mediationAdRequest) {
        b_2 adRequest = new b_2();
        if (mediationAdRequest.getBirthday() != null) {
            adRequest.a(mediationAdRequest.getBirthday());
        }
        if (mediationAdRequest.getAgeInYears() != null) {
            // The null check above keeps intValue from unboxing a null Integer.
            adRequest.a(mediationAdRequest.getAgeInYears().intValue());
        }
        if (mediationAdRequest.getGender() != null) {
            // Gender is matched by equality: FEMALE and MALE map directly, and any other non-null
            // value becomes UNKNOWN.
            if (mediationAdRequest.getGender().equals(AdRequest.Gender.FEMALE)) {
                adRequest.a(b_2.b_3.FEMALE);
            }
            else if (mediationAdRequest.getGender().equals(AdRequest.Gender.MALE)) {
                adRequest.a(b_2.b_3.MALE);
            }
            else {
                adRequest.a(b_2.b_3.UNKNOWN);
            }
        }
        return adRequest;
    }

    /**
     * Five known sizes are matched by equality. Any other size, such as a custom width and height,
     * falls back to the same value as BANNER.
     */
    private c_2 toTwmAdSize(AdSize adSize) {
        if (adSize.equals(AdSize.BANNER)) {
            return c_2.b;
        }
        if (adSize.equals(AdSize.IAB_BANNER)) {
            return c_2.d;
        }
        if (adSize.equals(AdSize.IAB_MRECT)) {
            return c_2.c;
        }
        if (adSize.equals(AdSize.IAB_LEADERBOARD)) {
            return c_2.e;
        }
        if (adSize.equals(AdSize.SMART_BANNER)) {
            return c_2.a;
        }
        return c_2.b;
    }

    @Override
    public void requestBannerAd(final CustomEventBannerListener listener, Activity activity, String label, String serverParameter,
            AdSize adSize, MediationAdRequest mediationAdRequest, Object customEventExtra) {
        Log.d("TAMediaBanner", "requestBannerAd(" + label + "/" + serverParameter + ") invoked!!");

        // The view is created and stored before the listener is built, because the callbacks read
        // the adView field.
        adView = new TWMAdView(activity, toTwmAdSize(adSize), label);
        adView.setAdListener(new d_2() {
            @Override
            public void onReceiveAd(a_2 ad) {
                // Hands the SDK view itself to mediation as the banner to display.
                listener.onReceivedAd(adView);
            }

            @Override
            public void onFailedToReceiveAd(a_2 ad, b_2.a_2 error) {
                // The SDK's error detail is dropped; mediation receives only a bare failure
                // signal.
                listener.onFailedToReceiveAd();
            }

            @Override
            public void onPresentScreen(a_2 ad) {
                // A present-screen event is reported to mediation as both a screen presentation
                // and a click.
                listener.onPresentScreen();
                listener.onClick();
            }

            @Override
            public void onDismissScreen(a_2 ad) {
                listener.onDismissScreen();
            }

            @Override
            public void onLeaveApplication(a_2 ad) {
                listener.onLeaveApplication();
            }
        });
        // The load starts last, after the listener is attached, so results from the load reach a
        // listener that is already set.
        adView.a(buildAdRequest(mediationAdRequest));
    }

}
