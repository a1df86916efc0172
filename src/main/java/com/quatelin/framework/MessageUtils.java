package com.quatelin.framework;

import android.content.Context;

import com.quatelin.taipeifoodblogs.utils.Utils;

public class MessageUtils {

    public static boolean isAppInstalled(String packageName, Context context) {
        return Utils.isPackageInstalled(packageName, context);
    }

    public static void showToast(Context context, String message) {
        Utils.showToast(context, message);
    }

    public static String md5(String text) {
        return Utils.md5(text);
    }
}
