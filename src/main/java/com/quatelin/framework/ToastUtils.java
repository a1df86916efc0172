/*
 * Forwards to MessageUtils.showToast, which shows the message as a toast through Utils.
 */
package com.quatelin.framework;

import android.content.Context;

/**
 * A short message on screen; the same as MessageUtils'.
 */
public class ToastUtils {
    public static void showToast(Context context, String message) {
        MessageUtils.showToast(context, message);
    }
}
