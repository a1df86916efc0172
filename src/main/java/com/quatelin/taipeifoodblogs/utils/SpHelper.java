/*
 * Hands out SharedPreferences handles that are created lazily and then cached for the whole
 * process. One is the app's default preferences and the others are named preference files, one per
 * file name. Both are opened through the MainApplication instance, so that instance must exist
 * before the first call. The string constants are the names callers use with these handles.
 * Callers read and write through the returned objects, and later calls give back the same
 * instances.
 */
package com.quatelin.taipeifoodblogs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quatelin.taipeifoodblogs.MainApplication;

import java.util.HashMap;
import java.util.Map;

public class SpHelper {
    /**
     * Callers pass these strings as preference keys, or through getSpWithKey as file names.
     * Changing a value leaves anything already stored under the old string unreachable.
     */
    public static final String SERCH_KEY_WRODS = "search_key_words";
    public static final String APP_VERSION_CODE_KEY = "app_version_code_key";
    public static final String OPEN_APP_COUNT_KEY = "open_app_count_key";
    public static final String ASK_RATE_KEY = "ask_rating_key";
    public static final String VIEW_BLOG_DETAIL_KEY = "view_blog_detail_key";
    public static final String FAVORITE_SORT_METHOD_KEY = "my_favorite_sort_method";
    public static final String USER_KNOW_FAB = "user_know_fab_key";
    public static final String FAV_SP_KEY = "favorite_sp_key";
    public static final String AD_SP_KEY = "ad_settings_sp";
    public static final String SERVER_JS_VERSION_KEY = "server_js_version_key";
    public static final String SERVER_JS_STRING_KEY = "server_js_string_key";
    public static final String SERVER_USER_ID_KEY = "server_user_id";
    public static final String SERVER_COOKIE_EXPIRE_KEY = "server_cookie_expire_key";
    public static final String SERVER_COOKIE_SESSION_KEY = "server_cookie_session_key";
    public static final String SP_BLOG_DRAFT_KEY = "blog_draft_key";
    public static final String USER_KNOW_FAVORITE_MAP_TIP = "user_know_favorite_map_tip";
    public static final String USER_KNOW_FAVORITE_SORT_TIP = "user_know_favorite_sort_tip";
    public static final String HAS_AGREE_PRIVACY_KEY = "has_agree_to_privacy_statement";
    public static final String HAS_SHOWN_FUX_USER_LIST_ONCE = "has_shown_fux_user_list_once";
    public static final String MAP_SEARCH_FETCH_COUNT_KEY = "map_search_fetch_count";
    public static final String IS_VIP_KEY = "is_vip_key";
    public static final String SP_RECOMMEND_KEY = "blog_recommend_sp_key";
    public static final String SENT_FCM_TOKEN_TO_SERVER = "sent_fcm_token_to_server";
    public static final String LAST_NOTIFICATION_TIME = "last_notification_time";
    public static final String LAST_NOTIFICATION_MD5 = "last_notification_md5";
    public static final String HAS_SEEN_SELECT_CITY_TIP_KEY = "has_seen_select_city_tip";
    public static final String DO_NOT_DETECT_CITY_IN_KEY = "do_not_decect_city_in";
    public static final String PENDING_PHONE_CALL = "pending_phone_call";
    /**
     * Stays null until the first getDefaultSp call, then is reused for the rest of the process.
     */
    private static SharedPreferences sDefaultSp;
    /**
     * Maps each preference file name to its opened handle. It is created on the first getSpWithKey
     * call.
     */
    private static Map<String, SharedPreferences> sSpMap;

    public static SharedPreferences getDefaultSp(){
        if(sDefaultSp == null) {
            sDefaultSp = PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance());
        }

        return sDefaultSp;
    }

    /**
     * The key is used as the preference file name and is opened in private mode. For example,
     * calling this twice with FAV_SP_KEY opens "favorite_sp_key" once, and both calls return the
     * same object.
     */
    public static SharedPreferences getSpWithKey(String key){
        if(sSpMap == null) {
            sSpMap = new HashMap<>();
        }

        // Opens each file name only once, so repeated lookups cost a single map read.
        if(!sSpMap.containsKey(key)){
            sSpMap.put(key, MainApplication.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE));
        }

        return sSpMap.get(key);
    }
}
