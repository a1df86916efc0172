/*
 * Holds an error's numeric code, its message and its debug text. The four-argument constructor
 * also logs these at error level under the given tag: the code and message on one line, then the
 * debug text.
 */
package com.quatelin.taipeifoodblogs.utils;

import android.util.Log;

public class Error {

    protected int mCode;
    protected String mMessage;
    protected String mDebug;

    public Error(int code, String message, String debug) {
        mCode = code;
        mMessage = message;
        mDebug = debug;
    }

    public Error(String tag, int code, String message, String debug) {
        mCode = code;
        mMessage = message;
        mDebug = debug;
        Log.e(tag, mCode + ": " + mMessage);
        Log.e(tag, debug);
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getDebug() { return mDebug; }
}
