/*
 * Turns each incoming message broadcast into a start of the service, passing on the same intent
 * with its extras.
 */
package com.quatelin.taipeifoodblogs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages and hands each to GcmIntentService under a wake lock, which the service
 * releases when it is done.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The explicit component inside this package sends the intent to GcmIntentService and to
        // no other service.
        ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
        // Marks the broadcast as handled for any later receiver of an ordered broadcast.
        setResultCode(Activity.RESULT_OK);
    }
}
