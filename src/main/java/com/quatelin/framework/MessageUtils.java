/*
 * Mostly delegates to Utils. showToast and showMessage both show a toast, and the app check,
 * bitmap scaling and md5 go to their Utils counterparts; only getArrayIndexMap does its own work.
 */
package com.quatelin.framework;

import android.content.Context;
import android.graphics.Bitmap;

import com.quatelin.taipeifoodblogs.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class MessageUtils {

    public static boolean isAppInstalled(String packageName, Context context) {
        return Utils.isPackageInstalled(packageName, context);
    }

    public static void showToast(Context context, String message) {
        Utils.showToast(context, message);
    }

    public static void showMessage(Context context, String message) {
        Utils.showToast(context, message);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width) {
        return Utils.scaleBitmapToWidth(bitmap, width);
    }

    /**
     * Each entry of the string array mapped to its position in it.
     */
    public static Map<String, Integer> getArrayIndexMap(Context context, int arrayRes) {
        String[] entries = context.getResources().getStringArray(arrayRes);
        Map<String, Integer> indexes = new HashMap<>();
        for (int i = 0; i < entries.length; i++) {
            // A repeated entry keeps its last position: ["a","b","a"] maps a to 2 and b to 1.
            indexes.put(entries[i], i);
        }
        return indexes;
    }

    public static String md5(String text) {
        return Utils.md5(text);
    }
}
