// Stand-in for the Facebook SDK's Graph API answer (see GraphRequest): the answer's JSON, or null
// when the request failed.
package com.facebook;

import org.json.JSONObject;

/**
 * A failed request shows only as a null JSON object, since no error is carried, unlike the SDK's
 * getError.
 */
public class GraphResponse {
    private final JSONObject mJson;

    GraphResponse(JSONObject json) {
        mJson = json;
    }

    public JSONObject getJSONObject() {
        return mJson;
    }
}
