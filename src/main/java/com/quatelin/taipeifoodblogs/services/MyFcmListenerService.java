/*
 * Handles Firebase Cloud Messaging events for the app. When a new token arrives, it is sent to the
 * app's server together with the installation UUID, and the result is stored in the default
 * preferences under sent_fcm_token_to_server. When a data message arrives, its key/value pairs are
 * copied into a Bundle. The Bundle's numeric "type" then picks which NotifyHelper method posts the
 * notification.
 */
package com.quatelin.taipeifoodblogs.services;

import android.os.Bundle;

import com.quatelin.taipeifoodblogs.MainApplication;
import com.quatelin.taipeifoodblogs.api.RetrofitHelper;
import android.util.Log;
import com.quatelin.taipeifoodblogs.utils.NotifyHelper;
import com.quatelin.taipeifoodblogs.utils.SpHelper;
import com.quatelin.taipeifoodblogs.utils.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyFcmListenerService";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The upload blocks on the network, so the token is registered on the thread that
        // delivered it.
        sendRegistrationToServer(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data payload is copied; a message with an empty data map is dropped without
        // calling processMessage.
        Bundle bundle = new Bundle();
        Map<String, String> data = remoteMessage.getData();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        if (!bundle.isEmpty()) {
            try {
                processMessage(bundle);
            } catch (Exception e) {
                Log.e(TAG, "process notification error");
            }
        }
    }

    /**
     * Blocks until the server answers. The preference flag records the outcome: an IOException or
     * an error status sets it back to false.
     */
    private void sendRegistrationToServer(String token) {
        try {
            android.util.Log.i(TAG, "token received");
            // The installation UUID is sent beside the token so the server can link this device to
            // its push token.
            String uid = Utils.getInstallationUUID(MainApplication.getInstance());
            android.util.Log.d(TAG, "uid: "+ uid);
            Map<String, String> map = new HashMap<>();
            map.put("uid", uid);
            map.put("push_token", token);
            map.put("device", "1");
            // The response body is discarded. The flag below is set whenever execute() returns,
            // to whether the HTTP status was a success.
            boolean sent = RetrofitHelper.getService().registerGcmId(map).execute().isSuccessful();
            SpHelper.getDefaultSp().edit()
                    .putBoolean("sent_fcm_token_to_server", sent)
                    .apply();
        } catch (IOException e) {
            // A network failure marks the token as not sent, even if an earlier registration had
            // set the flag to true.
            SpHelper.getDefaultSp().edit()
                    .putBoolean("sent_fcm_token_to_server", false)
                    .apply();
            e.printStackTrace();
        }
    }

    private void processMessage(Bundle bundle) {
        // Messages without a "type" key post nothing.
        if (!bundle.containsKey("type")) {
            return;
        }
        // A non-numeric value throws NumberFormatException, which onMessageReceived catches.
        int type = Integer.parseInt(bundle.getString("type"));
        switch (type) {
            // Type 0 posts a picture notification that follows the link in the Bundle, built from
            // the "message", "android_uri"/"uri" and "image_url" keys.
            case 0:
                NotifyHelper.openLink(bundle);
                break;
            case NotifyHelper.TEXT_NOTIFICATION:
                NotifyHelper.textNotification(getApplicationContext(), bundle.getString("message"));
                break;
            case NotifyHelper.TEXT_BLOG_NOTIFICATION:
                NotifyHelper.textWithBlogIdNotification(getApplicationContext(), bundle.getString("message"), bundle.getString("target_blog_id"));
                break;
            // Type 3, and any type not listed, posts nothing from this service.
            case NotifyHelper.UPDATE_APP_NOTIFICATION:
                break;
        }
    }
}
