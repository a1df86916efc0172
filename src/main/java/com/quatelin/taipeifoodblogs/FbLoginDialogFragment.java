/*
 * Signs the user in in two steps. A tap on the login section starts the Facebook login for the
 * public profile, and on success serverLogin posts the Facebook user id and token to the app's
 * server. A good reply stores the Facebook and server identities in the default preferences,
 * closes the dialog and calls onLogin on a BaseActivity host. A cancel, a Facebook error, a
 * network failure or a rejected reply all end in loginFailed's message.
 */
package com.quatelin.taipeifoodblogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.quatelin.framework.MessageUtils;
import com.quatelin.models.ApiModels;
import com.quatelin.models.UserInfoModel;
import com.quatelin.taipeifoodblogs.api.RetrofitHelper;
import com.quatelin.taipeifoodblogs.utils.SpHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the user to sign in with Facebook. The Facebook account is then signed in to the app's
 * server, whose user id is stored beside the Facebook id, and the screen's onLogin runs.
 */
public class FbLoginDialogFragment extends DialogFragment {
    /**
     * Receives the Facebook login results that the callback below handles; each dialog has its
     * own.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fb_login_dialog, container, false);
        view.findViewById(R.id.login_section).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is registered on every tap, before the login starts, so the result
                // of this login reaches this dialog.
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        serverLogin(loginResult.getAccessToken().getUserId(), loginResult.getAccessToken().getToken());
                    }

                    @Override
                    public void onCancel() {
                        loginFailed();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        loginFailed();
                    }
                });
                LoginManager.getInstance().logInWithReadPermissions(FbLoginDialogFragment.this, Arrays.asList("public_profile"));
            }
        });
        return view;
    }

    private void serverLogin(final String fbId, String accessToken) {
        Map<String, String> params = new HashMap<>();
        params.put("fb_id", fbId);
        params.put("access_token", accessToken);
        RetrofitHelper.getService().fbLogin(params).enqueue(new Callback<ApiModels.UserInfoResponse>() {
            @Override
            public void onResponse(Call<ApiModels.UserInfoResponse> call, Response<ApiModels.UserInfoResponse> response) {
                ApiModels.UserInfoResponse body = response.body();
                // A missing body, success false or an empty user each count as a failed login, and
                // nothing is stored.
                if (body == null || !body.success || body.response == null) {
                    loginFailed();
                    return;
                }
                UserInfoModel user = body.response;
                // Everything goes into one apply, so the Facebook id and the server user id are
                // stored together. The Facebook name is null when no current profile is loaded.
                SpHelper.getDefaultSp().edit()
                        .putString("fb_id_key", fbId)
                        .putString("fb_name_key", Profile.getCurrentProfile() == null ? null : Profile.getCurrentProfile().getName())
                        .putString(SpHelper.SERVER_USER_ID_KEY, user.getId())
                        .putString("server_name_key", user.getDisplayName())
                        .putString("server_profile_photo_key", user.getProfilePic())
                        .apply();
                // The activity is read before dismissing, since the dismissed fragment may no
                // longer be attached. dismissAllowingStateLoss lets the reply close the dialog
                // even after the host has saved its state.
                FragmentActivity activity = getActivity();
                dismissAllowingStateLoss();
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).onLogin();
                }
            }

            @Override
            public void onFailure(Call<ApiModels.UserInfoResponse> call, Throwable t) {
                loginFailed();
            }
        });
    }

    private void loginFailed() {
        // Uses the application instance rather than the fragment's context, so the message still
        // shows when the reply arrives after the dialog is gone.
        MessageUtils.showMessage(CustomApplication.getInstance(), CustomApplication.getInstance().getString(R.string.login_failed_text));
    }
}
