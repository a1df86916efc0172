// Stand-in for Google Analytics (an analytics service, not served here): trackers are built from
// their XML configuration; nothing is reported.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
    private final Context mContext;

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    public static GoogleAnalytics getInstance(Context context) {
        // A new object on each call, unlike Google Analytics, whose getInstance returns one shared
        // instance.
        return new GoogleAnalytics(context.getApplicationContext());
    }

    /** A tracker with the string settings of the XML resource (ga_trackingId becomes "&tid"). */
    public Tracker newTracker(int configResId) {
        Map<String, String> settings = new HashMap<>();
        try (XmlResourceParser parser = mContext.getResources().getXml(configResId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("string")) {
                    settings.put(parser.getAttributeValue(null, "name"), parser.nextText());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("bad tracker configuration", e);
        }
        // Only ga_trackingId is used; the other settings read from the XML are dropped.
        return new Tracker(settings.get("ga_trackingId"));
    }

    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }
}
