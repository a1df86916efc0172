/*
 * Returns GsonProvider's shared instance rather than a new Gson.
 */
package com.quatelin.framework;

import com.google.gson.Gson;

/**
 * The framework's Gson; the same as GsonProvider's.
 */
public class GsonHelper {
    public static Gson getGson() {
        return GsonProvider.getGson();
    }
}
