/*
 * The model carries the post's fields, parcels them for passing between screens, and offers static
 * actions for a screen. doRecommend flips the recommendation in RecommendManager at once and then
 * sends the request. doCollect finds the user's favourites collection and hands the post to it.
 * The share methods send the title and link to one app or to a chooser. Recommending and sharing
 * are logged to EventTracker with the calling page as the label, and recommend and collect first
 * need a Facebook sign-in through requireLogin.
 */
package com.quatelin.models;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quatelin.framework.ApiEventSource;
import com.quatelin.framework.EventTracker;
import com.quatelin.framework.MessageUtils;
import com.quatelin.taipeifoodblogs.CustomApplication;
import com.quatelin.taipeifoodblogs.FbLoginDialogFragment;
import com.quatelin.taipeifoodblogs.R;
import com.quatelin.taipeifoodblogs.RecommendManager;
import com.quatelin.taipeifoodblogs.api.RecommendRequest;
import com.quatelin.taipeifoodblogs.api.RetrofitHelper;
import com.quatelin.taipeifoodblogs.utils.SpHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A blog post as the server sends it, for example in a push message's target_blog_obj: an article
 * (blog_type 0) or a check-in, with its author, restaurant and deal when it has them.
 */
public class BlogPostModel extends AbstractModel implements Parcelable {
    /**
     * A default Gson, like GsonProvider's, fills these fields from JSON keys of the same names, so
     * renaming one drops its value.
     */
    private String title;
    private int blog_type;
    private String url;
    private String tracking_id;
    private String deal;
    private RestaurantModel restaurant;
    private UserInfoModel user;

    public BlogPostModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding or moving a field means changing
     * both.
     */
    protected BlogPostModel(Parcel in) {
        setId(in.readString());
        title = in.readString();
        blog_type = in.readInt();
        url = in.readString();
        tracking_id = in.readString();
        deal = in.readString();
        // readParcelable returns null where a null was written, so a post without a restaurant or
        // user survives the trip.
        restaurant = in.readParcelable(RestaurantModel.class.getClassLoader());
        user = in.readParcelable(UserInfoModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(title);
        dest.writeInt(blog_type);
        dest.writeString(url);
        dest.writeString(tracking_id);
        dest.writeString(deal);
        dest.writeParcelable(restaurant, flags);
        dest.writeParcelable(user, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BlogPostModel> CREATOR = new Parcelable.Creator<BlogPostModel>() {
        @Override
        public BlogPostModel createFromParcel(Parcel in) {
            return new BlogPostModel(in);
        }

        @Override
        public BlogPostModel[] newArray(int size) {
            return new BlogPostModel[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public int getBlogType() {
        return blog_type;
    }

    /** The post on its writer's own site. */
    public String getUrl() {
        return url;
    }

    /** The post's page on the app's site. */
    public String getServerUrl() {
        // Built from the id alone, so it works even when url is null.
        return RetrofitHelper.BLOG_PAGE + getId();
    }

    public String getTrackingId() {
        return tracking_id;
    }

    public String getDeal() {
        return deal;
    }

    public RestaurantModel getRestaurant() {
        return restaurant;
    }

    public String getPhone() {
        // Null when the post carries no restaurant.
        return restaurant == null ? null : restaurant.phone;
    }

    public UserInfoModel getUser() {
        return user;
    }

    /**
     * A stored fb_id_key counts as signed in. Otherwise the user sees the given message and the
     * login dialog, and true tells the caller to stop.
     */
    private static boolean requireLogin(FragmentActivity activity, int message) {
        if (SpHelper.getDefaultSp().getString("fb_id_key", null) != null) {
            return false;
        }
        MessageUtils.showMessage(activity, activity.getString(message));
        new FbLoginDialogFragment().show(activity.getSupportFragmentManager(), "FbLoginDialogFragment");
        return true;
    }

    /**
     * Recommends the post, or takes the recommendation back. The state changes at once and is
     * broadcast as favorite_action; a failed request restores it.
     */
    public static void doRecommend(final BlogPostModel blog, FragmentActivity activity, String page) {
        if (requireLogin(activity, R.string.blog_recommend_need_login)) {
            return;
        }
        // A post absent from RecommendManager counts as not recommended: absent or false gives
        // recommend true, and a stored true gives false.
        final boolean recommend = !(RecommendManager.contains(blog.getId()) && RecommendManager.get(blog.getId()));
        RecommendManager.put(blog.getId(), recommend);
        // Sent before the request, so listeners of favorite_action see the new state at once.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("favorite_action"));
        EventTracker.trackEvent(activity, "ui_action_3.0", recommend ? "Do recommend" : "Do unrecommend", page);
        // Only FAILED is acted on; PREPARE, SUCCESS and FINISHED leave the state already set.
        new RecommendRequest(blog.getId(), recommend).execute(new ApiEventSource.ApiEventListener() {
            @Override
            public void onApiEvent(ApiEventSource.ApiEventType eventType, Object data) {
                if (eventType == ApiEventSource.ApiEventType.FAILED) {
                    RecommendManager.put(blog.getId(), !recommend);
                    // The application context is used because the activity may be gone by the time
                    // the answer arrives.
                    LocalBroadcastManager.getInstance(CustomApplication.getInstance()).sendBroadcast(new Intent("favorite_action"));
                }
            }
        });
    }

    /**
     * Puts the post into the signed-in user's favourites (their collection of type 1), or takes it
     * out.
     */
    public static void doCollect(final BlogPostModel blog, FragmentActivity activity) {
        if (requireLogin(activity, R.string.add_favorite_require_login)) {
            return;
        }
        String userId = SpHelper.getDefaultSp().getString(SpHelper.SERVER_USER_ID_KEY, null);
        // The collections are fetched on every call rather than kept, and only the first of type 1
        // is used.
        RetrofitHelper.getService().getUserCollections(userId, 1).enqueue(new Callback<ApiModels.CollectionListResponse>() {
            @Override
            public void onResponse(Call<ApiModels.CollectionListResponse> call, Response<ApiModels.CollectionListResponse> response) {
                List<CollectionModel> collections = response.body() == null ? null : response.body().response;
                // A missing body or list is treated as empty. Then, as on a network failure,
                // nothing happens and the user gets no message.
                for (CollectionModel collection : collections == null ? java.util.Collections.<CollectionModel>emptyList() : collections) {
                    if (collection.type == 1) {
                        CollectionModel.doCollect(collection, blog.getId());
                        return;
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiModels.CollectionListResponse> call, Throwable t) {
            }
        });
    }

    private static String shareText(BlogPostModel blog) {
        // The title, a line break, then the share link: BLOG_SHARE followed by the id.
        return blog.getTitle() + "\n" + RetrofitHelper.BLOG_SHARE + blog.getId();
    }

    public static void shareToFb(BlogPostModel blog, FragmentActivity activity, String page) {
        EventTracker.trackEvent(activity, "ui_action_3.0", "share to facebook", page);
        // setPackage limits the intent to the Facebook app, so that app must be installed or
        // startActivity throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage("com.facebook.katana")
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareText(blog)));
    }

    public static void shareToLine(BlogPostModel blog, FragmentActivity activity, String page) {
        EventTracker.trackEvent(activity, "ui_action_3.0", "share to line", page);
        // Same as shareToFb, but aimed at the LINE app's package.
        activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage("jp.naver.line.android")
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareText(blog)));
    }

    public static void shareToApps(BlogPostModel blog, FragmentActivity activity, String page) {
        EventTracker.trackEvent(activity, "ui_action_3.0", "share to others", page);
        // The chooser lets the user pick any app that takes plain text, titled with share_to, so
        // no single app has to be installed.
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, shareText(blog)), activity.getText(R.string.share_to)));
    }
}
