/*
 * One default Gson, built when the class loads and shared by every caller.
 */
package com.quatelin.framework;

import com.google.gson.Gson;

/**
 * The one Gson the framework parses server JSON with.
 */
public class GsonProvider {
    private static final Gson sGson = new Gson();

    public static Gson getGson() {
        return sGson;
    }
}
