package com.quatelin.taipeifoodblogs;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.quatelin.taipeifoodblogs.api.RetrofitHelper;
import com.quatelin.taipeifoodblogs.utils.SpHelper;
import com.quatelin.taipeifoodblogs.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import server.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets its own API stand-in, and the app's process-wide singletons are dropped, as a new
 * process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Created anew in startServer and stopped in stopServer, so it is only valid during a test.
     */
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        // Set before the singletons are cleared, so whatever reads these properties next sees this
        // test's server.
        System.setProperty("api.root", server.getUrl());
        System.setProperty("media.root", server.getUrl());
        System.setProperty("gmap.root", server.getUrl());
        // Has to run before anything first touches Retrofit's Platform class.
        retrofitAsOnAndroid();
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        LoginManager.getInstance().setDeviceAccount(null, null);
        // Each name must match the app's field exactly, or getDeclaredField throws
        // NoSuchFieldException and the test fails during setup.
        clearStatic(RetrofitHelper.class, "sInstance");
        clearStatic(SpHelper.class, "sDefaultSp");
        clearStatic(SpHelper.class, "sSpMap");
        clearStatic(Utils.class, "sInstalledPackages");
        // The broadcast manager also keeps its instance in a static field; clearing it gives each
        // test a new instance.
        clearStatic(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance");
        laterStart();
    }

    /** Drops the stores the app keeps only in memory, as a later start of the app has them. */
    protected static void laterStart() throws Exception {
        // Each pair is a class in this test's package and its static map field. The maps are
        // emptied in place rather than nulled, so each field keeps its map instance.
        for (String[] store : new String[][] {{"FollowStateStore", "sFollowing"}, {"CollectStore", "sCollected"}}) {
            // Resolves, for example, to com.quatelin.taipeifoodblogs.FollowStateStore. The field
            // must hold a non-null Map for the cast and clear to work.
            Field map = Class.forName(AppTestBase.class.getPackage().getName() + "." + store[0]).getDeclaredField(store[1]);
            map.setAccessible(true);
            ((java.util.Map<?, ?>) map.get(null)).clear();
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Retrofit answers on the main thread on Android, which it tells by the VM's name; here it is
     * told so once, before its platform is first looked up.
     */
    static void retrofitAsOnAndroid() throws ClassNotFoundException {
        // The real VM name is kept so it can be restored; only Platform's class initialisation
        // sees "Dalvik".
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // With initialise set to true, Platform's static initialiser runs now, while the
            // property reads Dalvik. If the class is already initialised, nothing runs again.
            Class.forName("retrofit2.Platform", true, AppTestBase.class.getClassLoader());
        } finally {
            // Restored even if loading the class throws.
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * Robolectric connects a bound service with no binder; here the host creates the app's bound
     * service and hands its binder to whoever binds it, as Android does.
     */
    static void hostBoundService(Class<? extends Service> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, cls);
        // Creates the real service and calls onBind directly, to get the binder Android would hand
        // to a client.
        IBinder binder = Robolectric.buildService(cls, intent).create().get().onBind(intent);
        // Every later bindService call for this component now receives that binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), binder);
    }

    private static void clearStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * The user answers the permission prompt the activity showed last, allowing or denying all it
     * asks; the answer comes back to the activity as Android's permission screen returns it.
     */
    static ShadowActivity.PermissionsRequest answerPermissionPrompt(Activity activity, boolean grant) {
        // The activity must already have asked for permissions; otherwise there is no request to
        // read.
        ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[prompt.requestedPermissions.length];
        // Every permission gets the same answer, so two denied permissions give
        // [PERMISSION_DENIED, PERMISSION_DENIED].
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // A grant is also recorded in the application, so later permission checks pass; a
            // denial leaves them unchanged.
            shadowOf(activity.getApplication()).grantPermissions(prompt.requestedPermissions);
        }
        Intent screen = null;
        // Drains every started-for-result intent and keeps the last permission-request screen. The
        // answer goes to that intent so its request code matches.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            screen = PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction()) ? started.intent : screen;
        }
        // RESULT_OK with the names and results extras is the form in which Android's permission
        // screen returns its answer.
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, prompt.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return prompt;
    }

    /** The device has an app with this package. */
    static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Loads the API stand-in's records from JSON (lenient: single quotes, bare names). */
    protected void load(String json) {
        // Gson's parser is lenient, so single quotes and bare names parse. The top level must be
        // an object.
        server.load(com.google.gson.JsonParser.parseString(json).getAsJsonObject());
    }

    /** Signs in as the user the stand-in knows by this Facebook id, as the sign-in dialog leaves it. */
    protected static void signIn(String fbId, String userId) {
        // Writes the Facebook id, the server user id and the session cookie "user-" + userId, so
        // u2 gives "user-u2".
        SpHelper.getDefaultSp().edit().putString("fb_id_key", fbId).putString(SpHelper.SERVER_USER_ID_KEY, userId)
                .putString(SpHelper.SERVER_COOKIE_SESSION_KEY, "user-" + userId).apply();
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // 100 rounds of 50 ms make up the five-second limit. Each round runs the main looper's
        // posted work, and the sleep gives background threads time.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checked once more, so a condition that turns true during the last round still passes.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Lets background work and the main looper run for a while. */
    protected static void settle() throws InterruptedException {
        // A fixed ten rounds of 50 ms, about half a second, for steps that have no condition to
        // wait on.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
