// Stand-in for Firebase Cloud Messaging (a push service that cannot be reached here): issues one
// token per install, kept in the app's own preferences, as the real client does.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private final Context mContext;

    private FirebaseMessaging(Context context) {
        mContext = context;
    }

    /** On the application that the process runs. */
    public static FirebaseMessaging getInstance() {
        try {
            Context application = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return new FirebaseMessaging(application);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("FirebaseMessaging needs a running application", e);
        }
    }

    public Task<String> getToken() {
        SharedPreferences sp = mContext.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            // Made once and kept until the app's data is cleared; nothing here renews it or calls
            // onNewToken, unlike FCM, which can rotate tokens.
            token = "fcm-" + UUID.randomUUID();
            sp.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }
}
