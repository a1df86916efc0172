/*
 * Hosts the React Native root component and shows a splash screen while it starts. It also pauses
 * and resumes every GliaPlayerView in step with the activity. On each creation it fetches the
 * Firebase messaging token and posts it to the server together with the installation UUID. A flag
 * in the default shared preferences limits this: it is set true only after a successful server
 * reply and false after a failed request, so later launches keep retrying until one registration
 * succeeds.
 */
package com.quatelin.taipeifoodblogs;

import android.os.Bundle;
import android.util.Log;

import com.quatelin.taipeifoodblogs.api.RetrofitHelper;
import com.quatelin.taipeifoodblogs.models.ApiModels;
import com.quatelin.taipeifoodblogs.react.GliaPlayerView;
import com.quatelin.taipeifoodblogs.utils.SpHelper;
import com.quatelin.taipeifoodblogs.utils.Utils;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import org.devio.rn.splashscreen.SplashScreen;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends ReactActivity {

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    // This name has to match the component registered on the JavaScript side, or nothing is
    // rendered.
    return "ifoodie_mobile";
  }

  /**
   * Returns the instance of the {@link ReactActivityDelegate}, a {@link
   * DefaultReactActivityDelegate}.
   */
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new DefaultReactActivityDelegate(
        this,
        getMainComponentName(),
        // If you opted-in for the New Architecture, we enable the Fabric Renderer.
        DefaultNewArchitectureEntryPoint.getFabricEnabled());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Show the splash screen until React Native is ready
    SplashScreen.show(this, R.style.SplashTheme, true);

    // Null is passed instead of savedInstanceState, so no saved view or fragment state is restored
    // when the activity is recreated.
    super.onCreate(null);
    // Runs on every creation; the preference flag read in the callback decides whether a network
    // call follows.
    checkFcmToken();
  }


  @Override
  protected void onPause() {
    super.onPause();
    // Player views have no lifecycle of their own, so the activity pauses all of them here.
    GliaPlayerView.onPauseAll();
  }

  @Override
  protected void onResume() {
    super.onResume();
    GliaPlayerView.onResumeAll();
  }

  private void checkFcmToken() {
    FirebaseMessaging.getInstance().getToken()
        .addOnCompleteListener(new OnCompleteListener<String>() {
          @Override
          public void onComplete(Task<String> task) {
            if (!task.isSuccessful()) {
              // On failure nothing is posted and the flag is left unchanged, so the next launch
              // tries again.
              Log.w("firebase", "Fetching FCM registration token failed", task.getException());
              return;
            }


            // Get new FCM registration token
            String token = task.getResult();
            // Only whether a token arrived is logged, never the token itself.
            Log.d("firebase", "\uD83D\uDC8Etoken received: " + (token != null));

            // whether the status of fcm token == sent to server
            boolean sentToServer = SpHelper.getDefaultSp().getBoolean("sent_fcm_token_to_server",
                false);

            // A token that is already registered is not re-sent, even if it differs from the one
            // the server has.
            if (token != null && !sentToServer) {
              String uuid = Utils.getInstallationUUID(MainApplication.getInstance());
              Map<String, String> postParams = new HashMap<>();
              postParams.put("uid", uuid);
              postParams.put("push_token", token);
              // Device code "1" is sent as given by this client.
              postParams.put("device", "1");
              RetrofitHelper.getService().registerGcmId(postParams)
                  .enqueue(new Callback<ApiModels.ServerResponse>() {
                    @Override
                    public void onResponse(Call<ApiModels.ServerResponse> call,
                                           Response<ApiModels.ServerResponse> response) {
                      // An HTTP error or a reply with success false leaves the flag as it was.
                      if (response.body() != null && response.body().success) {
                        SpHelper.getDefaultSp().edit()
                            .putBoolean("sent_fcm_token_to_server", true)
                            .apply();
                      }
                    }

                    @Override
                    public void onFailure(Call<ApiModels.ServerResponse> call, Throwable t) {
                      // A network or parse failure clears the flag so the token is posted again on
                      // a later launch.
                      SpHelper.getDefaultSp().edit()
                          .putBoolean("sent_fcm_token_to_server", false)
                          .apply();
                    }
                  });
            }
          }
        });
  }
}
