/*
 * Forwards to MessageUtils.showMessage, which shows the message as a toast through Utils.
 */
package com.quatelin.framework;

import android.content.Context;

/**
 * A short message on screen; the same as MessageUtils'.
 */
public class MessageHelper {
    public static void show(Context context, String message) {
        MessageUtils.showMessage(context, message);
    }
}
