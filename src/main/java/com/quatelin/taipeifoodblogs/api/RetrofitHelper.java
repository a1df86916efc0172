/*
 * Builds and hands out Retrofit proxies for the food blog API, a media upload host, the Google
 * Maps web APIs and a script host, all through one lazily created singleton. The blog API client
 * is built eagerly in the constructor and carries two interceptors that share the session value
 * stored in the default SharedPreferences under server_cookie_session_key. The first interceptor
 * reads that value into a Cookie header on every request, and the second writes it back whenever a
 * response sets a sessionid cookie. The other three clients are built on first use with bare
 * OkHttp clients, so they send neither the app header nor the session cookie. Base URLs fall back
 * to fixed hosts unless the api.root, media.root or gmap.root system properties are set.
 */
package com.quatelin.taipeifoodblogs.api;

import com.quatelin.taipeifoodblogs.MainApplication;
import com.quatelin.taipeifoodblogs.models.ApiModels;
import com.quatelin.taipeifoodblogs.utils.SpHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class RetrofitHelper {

    /**
     * Default root for the blog API, used when the api.root system property is unset.
     */
    public static final String ROOT = "https://foodsite.example";
    public static final String BLOG_PAGE = "https://foodsite.example/blog/";

    public static final String BLOG_SHARE = "https://foodsite.example/blog_share/";

    public static final String BLOGS = "https://foodsite.example/api/blog/";

    /**
     * Returned by getGson. The converters below create their own Gson through
     * GsonConverterFactory.create(), so settings added to this builder do not change how responses
     * are parsed.
     */
    private Gson mGson = new GsonBuilder()
            .create();

    private MediaService mMediaService;
    private GmapService mGmapService;
    private FoodBlogService mFoodBlogService;
    private IFoodieJsService mIFoodieJsService;

    private static RetrofitHelper sInstance;

    /**
     * The instance, and with it the blog API client, is built on the first call to any of the
     * static getters below.
     */
    public static RetrofitHelper getInstance() {
        if (sInstance == null) {
            sInstance = new RetrofitHelper();
        }
        return sInstance;
    }

    private RetrofitHelper() {

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();
                        Request.Builder requestBuilder = original.newBuilder();

                        // Application interceptors run in the order they were added, so this
                        // header and the cookie are already on the request when the second
                        // interceptor and the debug logger see it.
                        requestBuilder.addHeader("IFOODIE-APP", "android");

                        // add Cookie
                        String sessionId = SpHelper.getDefaultSp().getString("server_cookie_session_key", null);
                        // The session is read from preferences on every request, so a value saved
                        // by the next interceptor applies to the following call without rebuilding
                        // the client. When nothing has been saved, no Cookie header is sent.
                        if (sessionId != null) {
                            requestBuilder.addHeader("Cookie", "sessionid=" + sessionId);
                        }
                        return chain.proceed(requestBuilder.build());
                    }
                })
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {

                        // The response is awaited before it is inspected, so this interceptor
                        // reads the server's headers after the request has passed through every
                        // later interceptor.
                        Response response = chain.proceed(chain.request());
                        // save sessionid to local
                        if (!response.headers("Set-Cookie").isEmpty()) {
                            List<String> cookies = response.headers("Set-Cookie");

                            for (String cookie : cookies) {
                                if (cookie.startsWith("sessionid")) {
                                    // Keeps the part before the first ";" and then the text
                                    // between the first and second "=". For example
                                    // "sessionid=abc123; Path=/; HttpOnly" gives "abc123".
                                    String[] parts = cookie.split(";")[0].split("=");
                                    String sessionId = parts[1];

                                    // apply updates the in-memory preferences at once, so the next
                                    // request already reads the new session. When several
                                    // sessionid cookies arrive the last one wins, and responses
                                    // without one leave the stored value untouched.
                                    SpHelper.getDefaultSp().edit().putString("server_cookie_session_key", sessionId).apply();
                                }
                            }
                        }
                        return response;
                    }
                });


        // Added only when MainApplication.sIsDebug is set, and added last, so the log shows full
        // headers and bodies, including the header and cookie added above.
        if (MainApplication.sIsDebug) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpClientBuilder.addInterceptor(httpLoggingInterceptor);
        }

        mFoodBlogService = new Retrofit.Builder()
                .baseUrl(System.getProperty("api.root", ROOT))
                .client(okHttpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(FoodBlogService.class);
    }

    /**
     * Built on first use and reused afterwards. Its bare OkHttp client sends no app header or
     * session cookie and logs nothing; the Gmap client below follows the same pattern.
     */
    private MediaService _getMediaService() {

        if (mMediaService == null) {

            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            mMediaService = new Retrofit.Builder()
                    .baseUrl(System.getProperty("media.root", "https://media-host.example"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClientBuilder.build())
                    .build()
                    .create(MediaService.class);
        }

        return mMediaService;
    }

    private GmapService _getGmapService() {

        if (mGmapService == null) {

            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            mGmapService = new Retrofit.Builder()
                    .baseUrl(System.getProperty("gmap.root", "https://maps.googleapis.com"))
                    .client(okHttpClientBuilder.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(GmapService.class);
        }

        return mGmapService;
    }

    private IFoodieJsService _getIfoodieJsService() {
        if (mIFoodieJsService == null) {
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

            // The scalars converter lets this service's methods return raw String or primitive
            // bodies instead of parsed JSON.
            mIFoodieJsService = new Retrofit.Builder()
                    .baseUrl("https://js-host.example")
                    .client(okHttpClientBuilder.build())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build()
                    .create(IFoodieJsService.class);
        }
        return mIFoodieJsService;
    }

    /**
     * Never null once the constructor has run, unlike the three lazily built services.
     */
    private FoodBlogService _getService() {
        return mFoodBlogService;
    }

    public Gson getGson() {
        return mGson;
    }

    // static functions for convenience
    public static MediaService getMediaService() {
        return getInstance()._getMediaService();
    }

    public static GmapService getGmapService() {
        return getInstance()._getGmapService();
    }

    public static FoodBlogService getService() {
        return getInstance()._getService();
    }

    public static IFoodieJsService getIfoodieJsService() {
        return getInstance()._getIfoodieJsService();
    }


    /**
     * Interfaces
     */
    public interface IFoodieJsService {
    }

    public interface MediaService {
        /**
         * encoded = true inserts mediaId without escaping, so "a/b" posts to /a/b rather than
         * /a%2Fb.
         */
        @POST("/{mediaId}")
        Call<com.quatelin.models.ApiModels.MediaPostImageResponse> uploadImage(
                @Path(value = "mediaId", encoded = true) String mediaId,
                @Body RequestBody image
        );
    }

    /**
     * Every map entry becomes a query parameter with its value URL-encoded by Retrofit. A null key
     * or value makes Retrofit throw when the call is built, so the Maps key and all other
     * parameters must come in through the map.
     */
    public interface GmapService {
        @GET("/maps/api/place/details/json")
        Call<com.quatelin.models.ApiModels.GmapPlaceDetailResponse> getPlaceDetail(
                @QueryMap Map<String, String> args
        );

        @GET("/maps/api/place/textsearch/json")
        Call<com.quatelin.models.ApiModels.GmapPlaceNearbyResponse> searchPlaces(
                @QueryMap Map<String, String> args
        );

        @GET("/maps/api/place/nearbysearch/json")
        Call<com.quatelin.models.ApiModels.GmapPlaceNearbyResponse> getNearbyPlaces(
                @QueryMap Map<String, String> args
        );

        @GET("/maps/api/place/autocomplete/json")
        Call<com.quatelin.models.ApiModels.GmapPlaceAutocompleteResponse> getPlaceAutocomplete(
                @QueryMap Map<String, String> args
        );

        @GET("/maps/api/geocode/json")
        Call<com.quatelin.models.ApiModels.GmapGeoCodeResponse> getGeocode(
                @QueryMap Map<String, String> args
        );
    }

    /**
     * Map bodies are serialized by the Gson converter as flat JSON objects of string values, and
     * path ids are URL-encoded. All of these calls go through the client that carries the session
     * cookie.
     */
    public interface FoodBlogService {
        /**
         * Only this method returns the imported ApiModels.ServerResponse. The others name types
         * from the com.quatelin.models package, which are different classes despite the same
         * simple names.
         */
        @POST("/api/settings/regist_push_token/")
        Call<ApiModels.ServerResponse> registerGcmId(
                @Body Map<String, String> gcmJson
        );

        @POST("/api/user/fb_login/")
        Call<com.quatelin.models.ApiModels.UserInfoResponse> fbLogin(
                @Body Map<String, String> params
        );

        @POST("/api/media/")
        Call<com.quatelin.models.ApiModels.JsonResponse> createMediaPost(
                @Body Map<String, String> postData
        );

        @POST("/api/checkin/")
        Call<com.quatelin.models.ApiModels.ServerResponse> checkIn(
                @Body Map<String, String> postData
        );

        @POST("/api/collection/{id}/blogs/")
        Call<com.quatelin.models.ApiModels.ServerResponse> collect(
                @Path("id") String collectionId,
                @Body Map<String, String> params
        );

        /**
         * A null latLng is left out of the query string rather than sent as an empty value.
         */
        @GET("/api/collection/{id}/blogs/")
        Call<com.quatelin.models.ApiModels.BlogListResponse> getCollectionBlogs(
                @Path("id") String collectionId,
                @Query("page") int page,
                @Query("sort") int sort,
                @Query("latlng") String latLng
        );

        @POST("/api/collection/{id}/")
        Call<com.quatelin.models.ApiModels.CollectionResponse> updateCollection(
                @Path("id") String collectionId,
                @Body Map<String, String> params
        );

        @DELETE("/api/collection/{id}/")
        Call<com.quatelin.models.ApiModels.ServerResponse> deleteCollection(
                @Path("id") String collectionId
        );

        @DELETE("/api/collection/{id}/blogs/{blogId}/")
        Call<com.quatelin.models.ApiModels.ServerResponse> unCollect(
                @Path("id") String collectionId,
                @Path("blogId") String blogId
        );

        /**
         * page is appended after the map entries, so a "page" key in the map would produce two
         * page parameters.
         */
        @GET("/api/blog/search/")
        Call<com.quatelin.models.ApiModels.BlogListResponse> searchBlogs(
                @QueryMap Map<String, String> args,
                @Query("page") int page
        );

        @GET("/api/user/{id}/")
        Call<com.quatelin.models.ApiModels.UserInfoResponse> getUserInfo(
                @Path("id") String userId
        );

        @POST("/api/user/{id}/")
        Call<com.quatelin.models.ApiModels.UserInfoResponse> updateUserInfo(
                @Path("id") String userId,
                @Body Map<String, String> params
        );

        @GET("/api/user/{id}/followers/")
        Call<com.quatelin.models.ApiModels.UserListResponse> getFollowers(
                @Path("id") String userId,
                @Query("page") int page
        );

        @GET("/api/user/{id}/following/")
        Call<com.quatelin.models.ApiModels.UserListResponse> getFollowing(
                @Path("id") String userId,
                @Query("page") int page
        );

        @GET("/api/user/search/")
        Call<com.quatelin.models.ApiModels.UserListResponse> searchUsers(
                @Query("q") String query,
                @Query("page") int page
        );

        @GET("/api/user/{id}/blogs/")
        Call<com.quatelin.models.ApiModels.BlogListResponse> getUserBlogs(
                @Path("id") String userId,
                @Query("page") int page
        );

        @GET("/api/user/{id}/collections/")
        Call<com.quatelin.models.ApiModels.CollectionListResponse> getUserCollections(
                @Path("id") String userId,
                @Query("page") int page
        );

        @GET("/api/blog/{id}/")
        Call<com.quatelin.models.ApiModels.BlogDetailResponse> getBlog(
                @Path("id") String blogId
        );

        /**
         * Declared with no body, so the POST goes out with an empty body.
         */
        @POST("/api/blog/{id}/recommend/")
        Call<com.quatelin.models.ApiModels.ServerResponse> recommend(
                @Path("id") String blogId
        );

        @DELETE("/api/blog/{id}/recommend/")
        Call<com.quatelin.models.ApiModels.ServerResponse> unrecommend(
                @Path("id") String blogId
        );

        @POST("/api/blog/{id}/report/")
        Call<com.quatelin.models.ApiModels.ServerResponse> reportRestaurant(
                @Path("id") String blogId,
                @Body Map<String, String> params
        );

        @POST("/api/blog/{id}/track/")
        Call<com.quatelin.models.ApiModels.ServerResponse> trackBlogEvent(
                @Path("id") String blogId,
                @Body Map<String, String> params
        );

        @GET("/api/blog/{id}/comments/")
        Call<com.quatelin.models.ApiModels.CommentListResponse> getComments(
                @Path("id") String blogId,
                @Query("page") int page
        );

        @POST("/api/blog/{id}/comments/")
        Call<com.quatelin.models.ApiModels.BlogCommentResponse> postComment(
                @Path("id") String blogId,
                @Body Map<String, String> params
        );

        @GET("/api/restaurant/{id}/checkins/")
        Call<com.quatelin.models.ApiModels.CheckInListResponse> getCheckIns(
                @Path("id") String restaurantId,
                @Query("page") int page
        );

        @POST("/api/user/{id}/follow/")
        Call<com.quatelin.models.ApiModels.ServerResponse> follow(
                @Path("id") String userId
        );

        @DELETE("/api/user/{id}/follow/")
        Call<com.quatelin.models.ApiModels.ServerResponse> unfollow(
                @Path("id") String userId
        );
    }

}
