// Stand-in for react-native-splash-screen: shows the app's launch_screen layout in a dialog of the
// given theme over the activity until hide() is called (from JavaScript, which is not run here).
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.view.WindowManager;

public class SplashScreen {
    private static Dialog mSplashDialog;

    public static void show(Activity activity, int themeResId, boolean fullScreen) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Built on the calling thread, which must be the main one; react-native-splash-screen
        // posts this to the UI thread itself.
        mSplashDialog = new Dialog(activity, themeResId);
        mSplashDialog.setContentView(R.layout.launch_screen);
        mSplashDialog.setCancelable(false);
        if (fullScreen) {
            mSplashDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mSplashDialog.show();
    }

    public static void hide(Activity activity) {
        if (mSplashDialog != null && mSplashDialog.isShowing()) {
            mSplashDialog.dismiss();
        }
        mSplashDialog = null;
    }
}
