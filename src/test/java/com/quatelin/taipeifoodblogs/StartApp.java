/*
 * Runs the app once from a list of arguments and prints what it did. start first reads every
 * argument into local settings and a queue of actions, then starts the local API, beacon and tag
 * servers, points the app at them through system properties, restores saved preferences, and only
 * then lets the application be created. Next it either delivers an intent to a service or
 * broadcast, possibly several times, or launches an activity and replays the queued actions
 * against it in argument order, settling after each. Last it prints the screen, results,
 * notifications and server records, writes the screenshot and saves the preferences back.
 */
package com.quatelin.taipeifoodblogs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.speech.RecognizerIntent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.content.ClipboardManager;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.ApiServer;
import server.BeaconServer;
import server.TagServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): Robolectric is the Android host. It starts the API stand-in, points the
 * app at it, creates MainApplication from the manifest and launches an activity (MainActivity unless
 * told otherwise) or delivers an intent to a service, then prints the intents the app started, the
 * notifications it posted and the requests the server received, and writes a screenshot.
 * Arguments come from the file named by -Dstart.argsFile, one per line (see ./start).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostGeocoder.class, HostMediaStore.class})
public class StartApp {
    // Package of the app's own classes and resources; name, findView and the menu lookup resolve
    // short names against it.
    private static final String PACKAGE = "com.quatelin.taipeifoodblogs";

    // Flags take one, two or three following values; a flag missing a value reads past the end of
    // the list and fails with IndexOutOfBoundsException.
    @Test
    public void start() throws Exception {
        List<String> args = Files.readAllLines(new File(System.getProperty("start.argsFile")).toPath());
        String activity = ".MainActivity";
        String service = null;
        String state = null;
        String screenshot = "target/start/screen.png";
        boolean apiFail = false;
        boolean beaconFail = false;
        String broadcast = null;
        String bluetooth = null;
        String speech = null;
        boolean speechCancel = false;
        boolean tagServer = false;
        long tagDelay = 0;
        int repeat = 1;
        long pause = 0;
        Intent intent = new Intent();
        List<String[]> calls = new ArrayList<>();
        List<String[]> views = new ArrayList<>();
        List<Object[]> actions = new ArrayList<>();
        // Extras flags (--data, --es, --ei, --ez, --ep) fill target: the launch intent at first,
        // then, after each --reply, the fresh intent that reply will carry. So "--es q a --reply
        // ok --es r b" puts q on the launch intent and r on the reply, while --action always goes
        // to the launch intent.
        Intent target = intent;
        String apiData = null;
        String[] fbUser = null;
        double[] location = null;
        boolean bind = false;
        List<String> listen = new ArrayList<>();
        List<String> grants = new ArrayList<>();
        List<String> installed = new ArrayList<>();
        for (int i = 0; i < args.size(); i++) {
            String arg = args.get(i);
            switch (arg) {
                case "--activity": activity = args.get(++i); break;
                case "--service": service = args.get(++i); break;
                case "--action": intent.setAction(args.get(++i)); break;
                case "--data": target.setData(Uri.parse(args.get(++i))); break;
                // Java evaluates arguments left to right, so the first ++i reads the key and the
                // second its value.
                case "--es": target.putExtra(args.get(++i), args.get(++i)); break;
                case "--ei": target.putExtra(args.get(++i), Integer.parseInt(args.get(++i))); break;
                case "--ez": target.putExtra(args.get(++i), Boolean.parseBoolean(args.get(++i))); break;
                // The values come as key, class name, JSON: with i at the key, args.get(i + 2) is
                // evaluated first and reads the JSON, then args.get(++i) reads the class name, and
                // the trailing i++ steps past the JSON. The Gson result must be Parcelable or the
                // cast fails.
                case "--ep": target.putExtra(args.get(++i), (android.os.Parcelable) new com.google.gson.Gson().fromJson(args.get(i + 2), Class.forName(args.get(++i)))); i++; break;
                case "--api-data": apiData = args.get(++i); break;
                case "--fb-user": fbUser = new String[] {args.get(++i), args.get(++i)}; break;
                case "--location": location = new double[] {Double.parseDouble(args.get(++i)), Double.parseDouble(args.get(++i))}; break;
                case "--bind": bind = true; break;
                case "--listen": listen.add(args.get(++i)); break;
                // Each --reply gets its own intent and stores it with the result code; the default
                // branch of the action loop answers the screen's next request for result with it.
                case "--reply": target = new Intent(); actions.add(new Object[] {arg, args.get(++i), target}); break;
                // The x and y values are in dp and parsed now, so a bad number fails before
                // anything starts.
                case "--tap": actions.add(new Object[] {arg, args.get(++i), Float.parseFloat(args.get(++i)), Float.parseFloat(args.get(++i))}); break;
                case "--installed": installed.add(args.get(++i)); break;
                case "--type": case "--item": actions.add(new Object[] {arg, args.get(++i), args.get(++i)}); break;
                case "--back": actions.add(new Object[] {arg}); break;
                case "--state": state = args.get(++i); break;
                case "--api-fail": apiFail = true; break;
                case "--beacon-fail": beaconFail = true; break;
                case "--broadcast": broadcast = args.get(++i); break;
                case "--repeat": repeat = Integer.parseInt(args.get(++i)); break;
                case "--pause": pause = Long.parseLong(args.get(++i)); break;
                case "--bluetooth": bluetooth = args.get(++i); break;
                case "--tag-server": tagServer = true; break;
                case "--tag-delay": tagDelay = Long.parseLong(args.get(++i)); break;
                case "--speech": speech = args.get(++i); break;
                case "--speech-cancel": speechCancel = true; break;
                case "--screenshot": screenshot = args.get(++i); break;
                case "--places": System.setProperty("places.data", args.get(++i)); break;
                case "--geocode": HostGeocoder.know(args.get(++i), Double.parseDouble(args.get(++i)), Double.parseDouble(args.get(++i))); break;
                case "--call": calls.add(new String[] {args.get(++i), args.get(++i)}); break;
                case "--view": views.add(new String[] {args.get(++i), args.get(++i)}); break;
                case "--grant": grants.add(args.get(++i)); break;
                case "--click": case "--wait": case "--enter": case "--focus":
                case "--menu": case "--link": case "--permission": actions.add(new Object[] {arg, args.get(++i)}); break;
                // An unknown flag stops the run before any server is started.
                default: throw new IllegalArgumentException("unknown argument: " + arg);
            }
        }

        // The server is started with 0 and its address read back through getUrl; the API, media
        // and map roots below all take that one address, so every kind of request reaches the same
        // server.
        ApiServer server = ApiServer.start(0);
        server.setFailing(apiFail);
        System.setProperty("api.root", server.getUrl());
        System.setProperty("media.root", server.getUrl());
        System.setProperty("gmap.root", server.getUrl());
        AppTestBase.retrofitAsOnAndroid();
        // Data from --api-data goes in before the snapshot below, so only the changes the app
        // makes are reported at the end.
        if (apiData != null) {
            server.load(JsonParser.parseString(Files.readString(Path.of(apiData))).getAsJsonObject());
        }
        Map<String, String> records = server.snapshot();
        BeaconServer beaconServer = BeaconServer.start(0);
        beaconServer.setFailing(beaconFail);
        System.setProperty("beacon.server", beaconServer.getUrl());
        // The tag server always runs so its request log can be printed; only --tag-server hands
        // its URL to the app, as the "http" extra of the launch intent.
        TagServer tags = TagServer.start(0);
        tags.setDelay(tagDelay);
        if (tagServer) {
            intent.putExtra("http", tags.getUrl() + TagServer.PATH);
        }

        // The app's stored preferences from an earlier run stand in its data directory before the
        // application is created, as on a device between two starts.
        Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists(PACKAGE + "-dataDir").resolve("shared_prefs");
        // This copy must come before getApplication below: with LazyApplication ON, Robolectric
        // creates the application only on first access, so the app finds the restored preferences
        // when it is created. A --state folder that does not exist yet restores nothing.
        if (state != null) {
            copyDir(Path.of(state), prefs);
        }
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // With no --grant flags the array is empty and nothing is granted.
        shadowOf(app).grantPermissions(grants.toArray(new String[0]));
        installed.forEach(AppTestBase::installApp);
        if (fbUser != null) {
            // the user has signed in to this app with that Facebook account
            LoginManager.getInstance().setDeviceAccount(fbUser[0], fbUser[1]);
            LoginManager.getInstance().logInWithReadPermissions(null, List.of("public_profile"));
        }
        // MyLocationService is hosted only when no --service is given; a service run starts its
        // own service instead.
        if (service == null) {
            AppTestBase.hostBoundService(MyLocationService.class);
        }
        for (String action : listen) {
            // Each --listen action gets its own receiver, which prints the action and extras of
            // every matching local broadcast.
            LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent received) {
                    System.out.println("local broadcast: " + received.getAction() + " " + received.getExtras());
                }
            }, new IntentFilter(action));
        }

        if (bluetooth != null) {
            BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            // Prints whether enable or disable was accepted; any value other than "on" disables.
            System.out.println("bluetooth " + bluetooth + ": " + (bluetooth.equals("on") ? adapter.enable() : adapter.disable()));
        }

        Activity shown = null;
        // A service or broadcast run has no activity, so shown stays null; when both flags are
        // given, the broadcast is what gets delivered.
        if (service != null || broadcast != null) {
            for (int k = 1; k <= repeat; k++) {
                if (k > 1) {
                    // The pause separates deliveries and never precedes the first: --repeat 3
                    // --pause 500 sleeps twice, 1 s in all.
                    Thread.sleep(pause);
                }
                if (broadcast != null) {
                    // The broadcast action replaces any --action on the shared intent, and each
                    // send gets its own copy of it.
                    intent.setAction(broadcast);
                    System.out.println("broadcast " + k + ": " + intent + " " + intent.getExtras());
                    app.sendBroadcast(new Intent(intent));
                    shadowOf(Looper.getMainLooper()).idle();
                    // The host starts the services that receivers asked for; a wake lock they hold
                    // is released when the service is done.
                    for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                        // Each service a receiver started is run unbound, taken out until none is
                        // left.
                        runService(started, false);
                    }
                    // Waits at most 50 × 20 ms = 1 s for the latest wake lock to be released, then
                    // idles so the work it posted runs.
                    for (int i = 0; i < 50 && ShadowPowerManager.getLatestWakeLock().isHeld(); i++) {
                        Thread.sleep(20);
                    }
                    shadowOf(Looper.getMainLooper()).idle();
                } else {
                    // A --service name may be short, starting with ".", and is completed with the
                    // package.
                    intent.setClassName(PACKAGE, name(service));
                    runService(intent, bind);
                    // The location is given only after the service has been created and started.
                    simulateLocation(app, location);
                    settle();
                }
                // Notifications are printed and cleared after each delivery, numbered k, so each
                // round shows only what it posted.
                printNotifications(app, k);
            }
            // The latest wake lock, if any, is reported once after all rounds.
            PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
            if (wakeLock != null) {
                System.out.println("wake lock held: " + wakeLock.isHeld());
            }
        } else {
            // The class must exist and extend Activity; otherwise forName or asSubclass throws
            // before anything is launched.
            Class<? extends Activity> cls = Class.forName(name(activity)).asSubclass(Activity.class);
            intent.setClassName(PACKAGE, cls.getName());
            // Without --action the launch uses ACTION_MAIN, as from the launcher.
            if (intent.getAction() == null) {
                intent.setAction(Intent.ACTION_MAIN);
            }
            System.out.println("activity: " + cls.getName() + " <- " + intent + " " + intent.getExtras());
            // a person touches the screen: the device is in touch mode
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
            // setup() takes the activity through create, start, post-create, resume and visible
            // before the location is simulated.
            shown = Robolectric.buildActivity(cls, intent).setup().get();
            simulateLocation(app, location);
        }
        settle();
        if (speech != null || speechCancel) {
            // The speech recogniser the screen asked answers with the sentence, or is cancelled.
            ShadowActivity.IntentForResult asked = shadowOf(shown).getNextStartedActivityForResult();
            System.out.println("asked for result: " + asked.intent.getAction() + " request " + asked.requestCode);
            Intent answer = new Intent();
            if (speech != null) {
                answer.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of(speech)));
            }
            // --speech-cancel alone answers RESULT_CANCELED with an empty intent; --speech wins
            // when both are given.
            shadowOf(shown).receiveResult(asked.intent, speech != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
            settle();
        }
        if (!calls.isEmpty() || !views.isEmpty()) {
            // The React context is the one the host's instance manager holds as current; all calls
            // run first, each followed by settle, then all views.
            ReactApplicationContext context = (ReactApplicationContext) ((ReactApplication) app)
                    .getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
            for (String[] call : calls) {
                callModule(context, call[0], call[1]);
                settle();
            }
            for (String[] view : views) {
                showView(context, shown, view[0], view[1]);
            }
        }

        // Actions run in the order given, each followed by settle so its effects land before the
        // next begins.
        for (Object[] action : actions) {
            // Only --back has no second slot; in every other action it holds the view or menu id,
            // URL, wait, answer or result code.
            String what = action.length > 1 ? (String) action[1] : null;
            switch ((String) action[0]) {
                case "--menu":
                    // The id is looked up in the app's package, except "home", which is looked up
                    // among the platform's ids.
                    int id = app.getResources().getIdentifier(what, "id", what.equals("home") ? "android" : PACKAGE);
                    System.out.println("menu " + what + " handled: " + shadowOf(shown).clickMenuItem(id));
                    break;
                case "--link":
                    // The first WebView in the screen is used, and the print shows whether its
                    // WebViewClient takes over the URL instead of loading it.
                    WebView webView = findWebView(shown.getWindow().getDecorView());
                    System.out.println("link " + what + " followed, overridden: "
                            + shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, what));
                    break;
                case "--click":
                    System.out.println("click " + what + ": " + findView(app, shown, what).performClick());
                    break;
                case "--type":
                    View field = findView(app, shown, what);
                    // A SearchView gets its query without submitting; any other view is treated as
                    // a TextView.
                    if (field instanceof androidx.appcompat.widget.SearchView) {
                        ((androidx.appcompat.widget.SearchView) field).setQuery((String) action[2], false);
                    } else {
                        ((TextView) field).setText((String) action[2]);
                    }
                    System.out.println("typed in " + what + ": " + action[2]);
                    break;
                case "--focus":
                    System.out.println("focus on " + what + ": " + findView(app, shown, what).requestFocus());
                    break;
                case "--enter":
                    View entered = findView(app, shown, what);
                    if (entered instanceof androidx.appcompat.widget.SearchView) {
                        androidx.appcompat.widget.SearchView search = (androidx.appcompat.widget.SearchView) entered;
                        // The current query is set again with submit true, which submits it as the
                        // keyboard's search key would.
                        search.setQuery(search.getQuery(), true);
                    } else {
                        ((TextView) entered).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
                    }
                    System.out.println("entered in " + what);
                    break;
                case "--tap":
                    // a finger goes down and up at x, y dp in the view
                    View tapped = findView(app, shown, what);
                    // The dp values become pixels: at density 2, a tap at 10,20 dp lands at 20,40
                    // px.
                    float density = app.getResources().getDisplayMetrics().density;
                    float x = (Float) action[2] * density;
                    float y = (Float) action[3] * density;
                    long now = SystemClock.uptimeMillis();
                    // Down and up share the down time and are 100 ms apart; only the up's result
                    // is printed.
                    tapped.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                    System.out.println("tap at " + action[2] + "," + action[3] + " in " + what + ": "
                            + tapped.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0)));
                    break;
                case "--permission":
                    // the user answers the permission prompt the screen showed
                    ShadowActivity.PermissionsRequest prompt = AppTestBase.answerPermissionPrompt(shown, what.equals("grant"));
                    System.out.println("permission prompt " + java.util.Arrays.toString(prompt.requestedPermissions)
                            + " request " + prompt.requestCode + ": " + what);
                    break;
                case "--item":
                    // The position comes from the third slot; the kind of view decides how that
                    // position is picked.
                    int position = Integer.parseInt((String) action[2]);
                    View picked = findView(app, shown, what);
                    if (picked instanceof AutoCompleteTextView) {
                        // a tap on the suggestion shown in the box's drop-down
                        AutoCompleteTextView box = (AutoCompleteTextView) picked;
                        box.showDropDown();
                        // mPopup is the drop-down's private ListPopupWindow, read by reflection
                        // after showDropDown so its list exists and can be clicked.
                        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
                        popup.setAccessible(true);
                        ListView suggestions = ((android.widget.ListPopupWindow) popup.get(box)).getListView();
                        System.out.println("suggestion " + position + " of " + what + " (" + box.getAdapter().getItem(position) + "): "
                                + suggestions.performItemClick(box.getAdapter().getView(position, null, suggestions), position, box.getAdapter().getItemId(position)));
                        break;
                    }
                    AdapterView<?> list = (AdapterView<?>) picked;
                    // A Spinner is selected rather than clicked.
                    if (list instanceof android.widget.Spinner) {
                        list.setSelection(position);
                        System.out.println("item " + position + " of " + what + " selected: " + list.getSelectedItem());
                        break;
                    }
                    // Other lists click the item with a view the adapter makes for that position,
                    // as performItemClick takes one.
                    System.out.println("item " + position + " of " + what + ": " + list.performItemClick(
                            list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position)));
                    break;
                case "--back":
                    shown.onBackPressed();
                    System.out.println("back");
                    break;
                case "--wait":
                    // idleFor moves the main looper's clock on by the given milliseconds, running
                    // tasks as they come due.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(what)));
                    System.out.println("waited " + what + " ms");
                    break;
                // The only other queued action is --reply; its code is "ok", "canceled" or a
                // number, and its intent is the one filled by the extras that followed it.
                default:
                    // the screen that was asked for a result answers with the code and intent given
                    ShadowActivity.IntentForResult asked = shadowOf(shown).getNextStartedActivityForResult();
                    System.out.println("asked for result: " + asked.intent + " request " + asked.requestCode);
                    // A code that is none of these and not a number fails with
                    // NumberFormatException.
                    int code = what.equals("ok") ? Activity.RESULT_OK : what.equals("canceled") ? Activity.RESULT_CANCELED : Integer.parseInt(what);
                    shadowOf(shown).receiveResult(asked.intent, code, (Intent) action[2]);
                    break;
            }
            settle();
        }
        // Everything below runs once all actions are done; printScreen returns at once when no
        // activity was shown.
        printScreen(app, shown);
        if (shown != null) {
            WebView webView = findWebView(shown.getWindow().getDecorView());
            if (webView != null) {
                System.out.println("web view: " + webView.getUrl());
            }
            if (shown instanceof AppCompatActivity) {
                printMaps(((AppCompatActivity) shown).getSupportFragmentManager());
            }
            if (shown instanceof AppCompatActivity && ((AppCompatActivity) shown).getSupportActionBar() != null) {
                System.out.println("action bar title: " + ((AppCompatActivity) shown).getSupportActionBar().getTitle());
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Only the first item of the primary clip is printed.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {
            System.out.println("clipboard: " + clipboard.getPrimaryClip().getItemAt(0).getText());
        }

        // Each started intent taken out is put at the front of the list, so they print in the
        // reverse of the order they were taken out.
        List<Intent> startedActivities = new ArrayList<>();
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            startedActivities.add(0, started);
        }
        for (Intent started : startedActivities) {
            System.out.println("started activity: " + started + " data " + started.getDataString() + " " + started.getExtras());
        }
        // k = 0 prints without a round number; a service run has already cleared its notifications
        // after each round, so only later ones show here.
        printNotifications(app, 0);
        for (String request : server.getRequests()) {
            System.out.println("server received: " + request);
        }
        for (String request : beaconServer.getRequests()) {
            System.out.println("beacon server received: " + request);
        }
        System.out.println("beacon server kept: " + beaconServer.getReports());
        for (String request : tags.getRequests()) {
            System.out.println("tag server received: " + request);
        }
        if (shown != null) {
            System.out.println("finishing: " + shown.isFinishing());
            if (shown.isFinishing()) {
                // A finishing activity's result code and extras are printed; a missing result
                // intent prints as null.
                Intent result = shadowOf(shown).getResultIntent();
                System.out.println("result: " + shadowOf(shown).getResultCode() + " " + (result == null ? null : result.getExtras()));
            }
            // The screenshot is written only when an activity was shown.
            writeScreenshot(shown, screenshot);
        }
        for (String request : GraphRequest.getKept()) {
            System.out.println("facebook kept: " + request);
        }
        // Only record kinds whose JSON changed since the snapshot are printed; a kind that is new
        // since then is compared with "[]", so one that is still empty is not printed.
        for (Map.Entry<String, String> kind : server.snapshot().entrySet()) {
            if (!kind.getValue().equals(records.getOrDefault(kind.getKey(), "[]"))) {
                System.out.println("server " + kind.getKey() + " now: " + kind.getValue());
            }
        }
        // A TreeMap sorts the preferences by key, so the printout has the same order on every run.
        System.out.println("preferences: " + new java.util.TreeMap<>(PreferenceManager.getDefaultSharedPreferences(app).getAll()));
        if (state != null) {
            // The preferences go back into the --state folder, so the next run with the same
            // folder starts from them.
            copyDir(prefs, Path.of(state));
            System.out.println("state saved in " + state);
        }
        server.stop();
        beaconServer.stop();
        tags.stop();
    }

    // Creates the service named by the intent's component and either binds it or starts it with
    // flags 0 and startId 1; it is neither unbound nor destroyed here.
    private static void runService(Intent intent, boolean bind) throws Exception {
        Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        System.out.println("service " + (bind ? "bound" : "started") + ": " + cls.getName() + " <- " + intent + " " + intent.getExtras());
        if (bind) {
            Robolectric.buildService(cls, intent).create().bind();
        } else {
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
    }

    /** The device's location providers find the place given (none when null). */
    private static void simulateLocation(Application app, double[] latLng) {
        if (latLng == null) {
            return;
        }
        // A GPS location accurate to 5 m, stamped now on both the wall clock and the
        // elapsed-realtime clock, is handed to the location manager's shadow, which passes it to
        // the app's location listeners.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latLng[0]);
        location.setLongitude(latLng[1]);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        System.out.println("location found: " + latLng[0] + "," + latLng[1]);
    }

    /**
     * The view with that id name ("focus": the focused view; "list": the dialog's list), in the
     * dialog showing if it has one, else in the screen.
     */
    private static View findView(Application app, Activity shown, String idName) {
        // A name with no id in the app's package (getIdentifier returns 0) is looked up among the
        // platform's ids, so names such as "list" also resolve.
        int id = app.getResources().getIdentifier(idName, "id", PACKAGE);
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        // The latest dialog is searched first while it is showing; the screen is the fallback.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (idName.equals("focus")) {
            // With a showing dialog, the dialog's focused view is returned, which may be null.
            return dialog != null && dialog.isShowing() ? dialog.getCurrentFocus() : shown.getCurrentFocus();
        } else if (idName.equals("list") && dialog instanceof android.app.AlertDialog) {
            return ((android.app.AlertDialog) dialog).getListView();
        }
        // An id found in neither the dialog nor the screen fails with IllegalArgumentException.
        View found = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView().findViewById(id) : null;
        found = found != null ? found : shown.getWindow().getDecorView().findViewById(id);
        if (found == null) {
            throw new IllegalArgumentException("no view " + idName);
        }
        return found;
    }

    /** Prints the texts showing on the screen (id: text), and the open dialog's. */
    private static void printScreen(Application app, Activity shown) {
        if (shown == null) {
            return;
        }
        printTexts(app, "text", shown.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // For a showing AlertDialog only the positive and negative buttons are printed, and only
        // those that are shown; its other texts follow.
        if (dialog != null && dialog.isShowing()) {
            if (dialog instanceof android.app.AlertDialog) {
                android.app.AlertDialog alert = (android.app.AlertDialog) dialog;
                for (int which : new int[] {android.app.AlertDialog.BUTTON_POSITIVE, android.app.AlertDialog.BUTTON_NEGATIVE}) {
                    if (alert.getButton(which) != null && alert.getButton(which).isShown()) {
                        System.out.println("dialog button " + app.getResources().getResourceEntryName(alert.getButton(which).getId())
                                + ": " + alert.getButton(which).getText());
                    }
                }
            }
            printTexts(app, "dialog text", dialog.getWindow().getDecorView());
        }
    }

    // Walks the tree depth first and skips any subtree that is not shown. CompoundButton is tested
    // before TextView because it is a TextView too; it prints its checked state, while other
    // Buttons print nothing. Views with no id print nothing, but their children are still walked.
    private static void printTexts(Application app, String label, View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof CompoundButton && view.getId() != View.NO_ID) {
            System.out.println(label + " " + app.getResources().getResourceEntryName(view.getId()) + ": checked " + ((CompoundButton) view).isChecked());
        } else if (view instanceof TextView && view.getId() != View.NO_ID && !(view instanceof Button)) {
            System.out.println(label + " " + app.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(app, label, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Prints the notifications showing (after delivery k, or at the end when k is 0) and clears them. */
    private static void printNotifications(Application app, int k) {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            // Each notification's content intent is read through its PendingIntent's saved intent,
            // so its data, package and extras show what a tap would open.
            Intent opens = shadowOf(n.contentIntent).getSavedIntent();
            System.out.println("notification" + (k > 0 ? " after " + k : "") + ": "
                    + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " | channel " + n.getChannelId()
                    + " | picture " + (n.extras.get(Notification.EXTRA_PICTURE) != null)
                    + " | opens " + opens.getDataString() + " in " + opens.getPackage()
                    + (opens.getExtras() != null ? " " + opens.getExtras() : ""));
        }
        // Clearing after printing keeps one delivery's notifications out of the next printout.
        notifications.cancelAll();
    }

    /** Calls a native module's method as JavaScript would: "Module.method" with a JSON array of arguments. */
    private static void callModule(ReactApplicationContext context, String target, String json) throws Exception {
        // The target is "Module.method"; the module is looked up by its registered name.
        String[] parts = target.split("\\.");
        NativeModule module = context.getNativeModule(parts[0]);
        JsonArray jsonArgs = JsonParser.parseString(json).getAsJsonArray();
        // The first declared method with that name and a matching count wins, where a trailing
        // Promise parameter counts one more than the JSON arguments: a two-item array matches a
        // method taking two values, or two values and a Promise.
        for (Method method : module.getClass().getDeclaredMethods()) {
            Class<?>[] types = method.getParameterTypes();
            boolean withPromise = types.length > 0 && types[types.length - 1] == Promise.class;
            if (!method.getName().equals(parts[1]) || types.length != jsonArgs.size() + (withPromise ? 1 : 0)) {
                continue;
            }
            List<Object> values = new ArrayList<>();
            for (JsonElement element : jsonArgs) {
                values.add(fromJson(element));
            }
            if (withPromise) {
                // The Promise prints a resolve or a reject, so the outcome of an asynchronous
                // method shows in the output.
                values.add(new Promise() {
                    @Override
                    public void resolve(Object value) {
                        System.out.println(target + " resolved: " + value);
                    }

                    @Override
                    public void reject(String code, Throwable throwable) {
                        System.out.println(target + " rejected: " + code + " " + throwable);
                    }
                });
            }
            System.out.println("call: " + target + json);
            try {
                // setAccessible lets non-public methods be called; an exception thrown by the
                // method is printed instead of ending the run.
                method.setAccessible(true);
                Object result = method.invoke(module, values.toArray());
                if (method.getReturnType() != void.class) {
                    System.out.println(target + " returned: " + result);
                }
            } catch (InvocationTargetException e) {
                System.out.println(target + " threw: " + e.getCause());
            }
            return;
        }
        // No method with that name and argument count ends the run.
        throw new IllegalArgumentException("no method " + target + " taking " + jsonArgs.size() + " arguments");
    }

    // Turns JSON into the values the React bridge passes: null, Double for every number, Boolean,
    // String, JavaOnlyMap for objects and JavaOnlyArray for arrays. Array items are pushed as
    // maps, so arrays must hold objects. For example {"a": 1, "b": [{"c": true}]} becomes a map
    // with a = 1.0 and b an array of one map with c = true.
    private static Object fromJson(JsonElement element) {
        if (element.isJsonNull()) {
            return null;
        } else if (element.isJsonArray()) {
            JavaOnlyArray array = new JavaOnlyArray();
            for (JsonElement item : element.getAsJsonArray()) {
                array.pushMap((JavaOnlyMap) fromJson(item));
            }
            return array;
        } else if (element.isJsonObject()) {
            List<Object> keysAndValues = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                keysAndValues.add(entry.getKey());
                keysAndValues.add(fromJson(entry.getValue()));
            }
            // JavaOnlyMap.of takes keys and values alternately, hence the flat list built above.
            return JavaOnlyMap.of(keysAndValues.toArray());
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        return primitive.isNumber() ? (Object) primitive.getAsDouble()
                : primitive.isBoolean() ? (Object) primitive.getAsBoolean() : primitive.getAsString();
    }

    /** Has a view manager make its view, set the JSON props, attach it to the activity, detach and drop it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void showView(ReactApplicationContext context, Activity activity, String name, String props) {
        // The first view manager whose getName equals the name is used; an unknown name ends the
        // run.
        for (ViewManager manager : ((ReactApplication) context.getApplicationContext()).getReactNativeHost()
                .getReactInstanceManager().getOrCreateViewManagers(context)) {
            if (manager.getName().equals(name)) {
                // The view is made with a themed context bound to the activity, then given the
                // props converted by fromJson.
                View view = manager.createView(new ThemedReactContext(context, activity));
                manager.updateProperties(view, (JavaOnlyMap) fromJson(JsonParser.parseString(props)));
                ViewGroup root = activity.findViewById(android.R.id.content);
                // The view is attached to the activity's content root so the print shows whether
                // it reached a window, then removed before the manager drops it.
                root.addView(view);
                System.out.println("view " + name + " created with " + props + ", attached: " + view.isAttachedToWindow());
                root.removeView(view);
                manager.onDropViewInstance(view);
                // The child count printed shows what dropping the instance left inside the view.
                System.out.println("view " + name + " detached and dropped, children left: " + ((ViewGroup) view).getChildCount());
                return;
            }
        }
        throw new IllegalArgumentException("no view manager " + name);
    }

    // Prints each visible SupportMapFragment and looks into the child fragments of every other
    // added fragment, so maps nested inside fragments are found; a map fragment that is not
    // visible is searched like any other fragment.
    private static void printMaps(androidx.fragment.app.FragmentManager fragments) {
        for (androidx.fragment.app.Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof com.google.android.gms.maps.SupportMapFragment && fragment.isVisible()) {
                System.out.println("map: " + fragment);
            } else if (fragment.isAdded()) {
                printMaps(fragment.getChildFragmentManager());
            }
        }
    }

    // Depth-first search that returns the first WebView met, or null when the tree has none.
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Names starting with "." are completed with the package: ".MainActivity" becomes
    // "com.quatelin.taipeifoodblogs.MainActivity"; others are used as given.
    private static String name(String name) {
        return name.startsWith(".") ? PACKAGE + name : name;
    }

    /** Runs the main looper until the app's background work (threads, network calls) has settled. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of idling the main looper with 100 ms of real sleep between them, about 3
        // s in all, so work on other threads can finish and post back before the next idle runs
        // it.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static void writeScreenshot(Activity activity, String file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Width and height are at least 1 because Bitmap.createBitmap rejects zero sizes, as a
        // decor view that was never laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is drawn over the screen on the same canvas, both from the top-left
        // corner.
        if (dialog != null && dialog.isShowing()) {
            dialog.getWindow().getDecorView().draw(canvas);
        }
        // The parent folders are created first, so a path such as the default
        // target/start/screen.png can be written on a first run.
        new File(file).getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    // Copies the entries directly inside from into to, replacing files with the same name and
    // keeping files only to has; to is created even when from is missing, and a subfolder is
    // copied as an empty folder, without its contents.
    private static void copyDir(Path from, Path to) throws Exception {
        Files.createDirectories(to);
        if (!Files.isDirectory(from)) {
            return;
        }
        try (var files = Files.list(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, to.resolve(f.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
