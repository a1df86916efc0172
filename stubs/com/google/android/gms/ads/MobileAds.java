// Stand-in for Google Mobile Ads (an ad service, not rebuilt): registering a WebView does nothing.
package com.google.android.gms.ads;

import android.webkit.WebView;

public class MobileAds {
    public static void registerWebView(WebView webView) {
    }
}
