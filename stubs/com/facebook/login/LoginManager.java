// Stand-in for the Facebook SDK's sign-in (not rebuilt): the user signs in with the account that
// the device's Facebook holds (setDeviceAccount, called only by the start and the tests) and grants
// what is asked; with no account the sign-in is cancelled.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    private static final LoginManager sInstance = new LoginManager();
    private String mDeviceUserId;
    private String mDeviceUserName;
    private CallbackManager mCallbackManager;

    public static LoginManager getInstance() {
        return sInstance;
    }

    /** The account the user signs in with when the app asks; null for none. */
    public void setDeviceAccount(String userId, String name) {
        mDeviceUserId = userId;
        mDeviceUserName = name;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setCallback(callback);
        mCallbackManager = callbackManager;
    }

    /**
     * The fragment and the activity are ignored: no sign-in screen opens and no activity result
     * comes back, unlike the SDK.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    private void logIn(Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = mCallbackManager == null ? null : mCallbackManager.getCallback();
        AccessToken token = null;
        if (mDeviceUserId != null) {
            Set<String> granted = new HashSet<>(permissions);
            AccessToken current = AccessToken.getCurrentAccessToken();
            if (current != null && current.getUserId().equals(mDeviceUserId)) {
                granted.addAll(current.getPermissions());
            }
            token = new AccessToken("token-" + mDeviceUserId, mDeviceUserId, granted);
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(new Profile(mDeviceUserId, mDeviceUserName));
        }
        final AccessToken result = token;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result != null) {
                    callback.onSuccess(new LoginResult(result));
                } else {
                    callback.onCancel();
                }
            });
        }
    }
}
