// Stand-in for Google Cloud Messaging (play-services-gcm, not served): a push service. Here it only
// reads a delivered GCM intent: GCM's receive action carries its kind in the "message_type" extra,
// and a plain message has none.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public static GoogleCloudMessaging getInstance(Context context) {
        // A new object on each call; the real getInstance returns one shared instance.
        return new GoogleCloudMessaging();
    }

    /** The kind of a GCM intent, or null when the intent is not one GCM delivered. */
    public String getMessageType(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
