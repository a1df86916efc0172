package com.quatelin.taipeifoodblogs.react;

import android.content.SharedPreferences;

import com.quatelin.taipeifoodblogs.utils.SpHelper;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;

/**
 * Exposes a React Native module named SharedPref that reads and writes typed values in
 * SharedPreferences. A tag of "default" selects SpHelper's default preferences, and any other tag
 * selects the preferences SpHelper returns for that tag. JavaScript must name each value's type,
 * because bridge numbers arrive as doubles and have to be narrowed to the stored type.
 */
public class SharedPrefModule extends ReactContextBaseJavaModule {

    private HashMap<String, SharedPreferences.OnSharedPreferenceChangeListener> mListenerMap = new HashMap<>();

    public SharedPrefModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SharedPref";
    }

    @ReactMethod
    public void getItem(String tag, String key, ReadableMap params, Promise promise) {

        SharedPreferences sp;
        // The comparison is case-sensitive: "Default" goes to getSpWithKey, not to the default
        // preferences.
        if (tag.equals("default"))
            sp = SpHelper.getDefaultSp();
        else
            sp = SpHelper.getSpWithKey(tag);

        // Both defaultValue and dataType are required. A missing defaultValue or an unknown
        // dataType throws IllegalArgumentException from the method, and the promise is left
        // unsettled.
        if (params.hasKey("defaultValue")) {

            String dataType = params.getString("dataType");

            switch (dataType) {
                case "String":
                    promise.resolve(sp.getString(key, params.getString("defaultValue")));
                    break;
                case "Float":
                    // Bridge numbers are doubles, so the default is narrowed to float here and to
                    // long in the Long case.
                    promise.resolve(sp.getFloat(key, new Double(params.getDouble("defaultValue")).floatValue()));
                    break;
                case "Boolean":
                    promise.resolve(sp.getBoolean(key, params.getBoolean("defaultValue")));
                    break;
                case "Int":
                    promise.resolve(sp.getInt(key, params.getInt("defaultValue")));
                    break;
                case "Long":
                    // The stored long is widened back to double because the bridge carries no
                    // 64-bit integer. Values past 2^53 lose precision: 9007199254740993 comes back
                    // as 9007199254740992.
                    promise.resolve((double) sp.getLong(key, new Double(params.getDouble("defaultValue")).longValue()));
                    break;
                default:
                    throw new IllegalArgumentException("Could not without dataType");
            }

        } else {
            throw new IllegalArgumentException("Could not get value without defaultValue");
        }
    }

    @ReactMethod
    public void setItems(String tag, ReadableArray readableMapArray) {
        SharedPreferences sp;

        if (tag.equals("default"))
            sp = SpHelper.getDefaultSp();
        else
            sp = SpHelper.getSpWithKey(tag);

        // All entries share one editor and one apply at the end. An unknown dataType throws before
        // apply, which discards every edit made earlier in the same call.
        SharedPreferences.Editor editor = sp.edit();
        for (int i = 0; i < readableMapArray.size(); i++) {
            // An entry missing key, dataType or value is skipped without error, so even a "Null"
            // removal needs some value present.
            ReadableMap readableMap = readableMapArray.getMap(i);

            // Check to make sure the current map has a key, a data type and a value.
            if (readableMap.hasKey("key") && readableMap.hasKey("dataType") && readableMap.hasKey("value")) {

                // Store or remove the value according to its data type.
                switch (readableMap.getString("dataType")) {
                    case "Null":
                        editor.remove(readableMap.getString("key"));
                        break;
                    case "String":
                        editor.putString(readableMap.getString("key"), readableMap.getString("value"));
                        break;
                    case "Float":
                        editor.putFloat(readableMap.getString("key"), (float) readableMap.getDouble("value"));
                        break;
                    case "Boolean":
                        editor.putBoolean(readableMap.getString("key"), readableMap.getBoolean("value"));
                        break;
                    case "Int":
                        editor.putInt(readableMap.getString("key"), readableMap.getInt("value"));
                        break;
                    case "Long":
                        // Values arrive as doubles, and the cast truncates toward zero, so 3.9 is
                        // stored as the long 3. The Float case narrows the same way.
                        editor.putLong(readableMap.getString("key"), (long) readableMap.getDouble("value"));
                        break;
                    default:
                        throw new IllegalArgumentException("Could not convert object with key: " + readableMap.getString("key") + ".");
                }
            }
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getItem already sees the new values.
        editor.apply();
    }
}
