/*
 * Groups the response holders that a Gson-style parser fills from JSON, so each public field name
 * is the JSON key it receives. The app's own endpoints share one shape: a success flag, a response
 * payload typed with the app's models, and an info or error object left as raw JSON. Map-service
 * replies (routes, results, status, predictions) mostly stay as raw JsonArray or JsonObject, so
 * callers pick the fields they need themselves.
 */
package com.quatelin.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class ApiModels {
    public static class GmapDirResponse {
        /**
         * Left as an unparsed array, so callers walk the route JSON themselves.
         */
        public JsonArray routes;
    }

    public static class GmapGeoCodeResponse {
        public JsonArray results;
        /**
         * Kept as a plain string, so checking it is left to the caller.
         */
        public String status;
    }

    public static class GmapPlaceNearbyResponse {
        public JsonArray results;
    }

    public static class GmapPlaceDetailResponse {
        public JsonObject result;
    }

    /**
     * Generic envelope for replies without a dedicated model; both response and info stay as raw
     * JsonObject.
     */
    public static class JsonResponse {
        public boolean success;
        public JsonObject response;
        public JsonObject info;
    }

    public static class UserInfoResponse {
        public boolean success;
        public UserInfoModel response;
    }

    public static class UserListResponse {
        public boolean success;
        public List<UserInfoModel> response;
        public JsonObject info;
    }

    public static class BlogListResponse {
        public boolean success;
        public List<BlogPostModel> response;
        public JsonObject info;
    }

    /**
     * Unlike the list envelopes, this one carries an error object instead of info.
     */
    public static class BlogDetailResponse {
        public boolean success;
        public BlogPostModel response;
        public JsonObject error;
    }

    public static class BlogCommentResponse {
        public boolean success;
        public BlogCommentModel response;
    }

    public static class CommentListResponse {
        public boolean success;
        public List<BlogCommentModel> response;
    }

    public static class CollectionResponse {
        public boolean success;
        public CollectionModel response;
        public JsonObject info;
    }

    public static class CollectionListResponse {
        public boolean success;
        public List<CollectionModel> response;
        public JsonObject info;
    }

    public static class CheckInListResponse {
        public boolean success;
        public List<CheckInModel> response;
        public JsonObject info;
    }

    public static class PostListResponse {
        public boolean success;
        public List<PostModel> response;
        public JsonObject error;
    }

    /**
     * The result comes back as a top-level url string rather than inside a response field.
     */
    public static class MediaPostImageResponse {
        public boolean success;
        public String url;
    }

    /**
     * Minimal shape for calls that report only an outcome; CollectionModel.doCollect reads nothing
     * but success from it.
     */
    public static class ServerResponse {
        public boolean success;
        public JsonObject error;
    }

    /**
     * Every field, the two timestamps included, is a String, so numeric values arrive as text.
     */
    public static class ChocoProfileResponse {
        public String device;
        public String os;
        public String version;
        public String carrier;
        public String language;
        public String connection;
        public String app_id;
        public String ad_id;
        public String timestamp;
        public String log_timestamp;
    }

    public static class GmapPlaceAutocompleteResponse {
        /**
         * Predictions deserialize straight into SearchPlaceModel, whose private field names
         * (description, place_id, matched_substrings, reference) match the JSON keys.
         */
        public List<SearchPlaceModel> predictions;
        public String status;
    }

}
