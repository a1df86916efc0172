// Stand-in for the Glia video-ad player (an ad service, not rebuilt): a WebView that takes its slot
// key and shows an empty page in place of the ad; pause and resume are the WebView's own.
package com.syviria.gliaplayer;

import android.content.Context;
import android.webkit.WebView;

public class GliaPlayer extends WebView {
    private String mSlotKey;

    public GliaPlayer(Context context) {
        super(context);
    }

    public void initGliaPlayer(String slotKey) {
        mSlotKey = slotKey;
        loadData("<html><body></body></html>", "text/html", "utf-8");
    }

    public String getSlotKey() {
        return mSlotKey;
    }
}
