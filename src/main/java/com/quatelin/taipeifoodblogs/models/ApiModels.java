/*
 * Holds shapes Gson fills from server replies: ServerResponse carries a success flag and any error
 * as raw JSON.
 */
package com.quatelin.taipeifoodblogs.models;

import com.google.gson.JsonObject;

public class ApiModels {

    /**
     * Server Responses
     */
    public static class ServerResponse {
        public boolean success;
        public JsonObject error;
    }
}
