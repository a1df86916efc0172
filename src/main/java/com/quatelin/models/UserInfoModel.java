/*
 * Holds a user's profile data (name, image URLs, counts, and follow, certified and VIP flags) and
 * carries it between Android components as a Parcelable. It also toggles whether the current user
 * follows another user. doFollow reads the login state from shared preferences and the follow
 * state from FollowStateStore. It updates the store and sends a "following_action" broadcast at
 * once, then sends the follow or unfollow request. If that request fails, its listener writes back
 * the opposite value and broadcasts again, so receivers see the state flip and, on failure, flip
 * back.
 */
package com.quatelin.models;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quatelin.framework.ApiEventSource;
import com.quatelin.framework.EventTracker;
import com.quatelin.framework.MessageUtils;
import com.quatelin.taipeifoodblogs.CustomApplication;
import com.quatelin.taipeifoodblogs.FbLoginDialogFragment;
import com.quatelin.taipeifoodblogs.FollowStateStore;
import com.quatelin.taipeifoodblogs.R;
import com.quatelin.taipeifoodblogs.api.FollowUserRequest;
import com.quatelin.taipeifoodblogs.api.UnfollowUserRequest;
import com.quatelin.taipeifoodblogs.utils.SpHelper;

public class UserInfoModel extends AbstractModel implements Parcelable {

    private String display_name;
    private String thumb;
    private String profile_pic;
    private String cover_url;

    private int following_cnt;
    private int follower_cnt;
    private int post_cnt;
    private boolean is_following;
    private boolean certified;
    private boolean is_vip;

    public UserInfoModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel values are positional,
     * so the two methods must change together: a mismatch shifts every later field. Any non-zero
     * byte reads back as true.
     */
    public UserInfoModel(Parcel in) {
        // user fields
        setId(in.readString());
        profile_pic = in.readString();
        follower_cnt = in.readInt();
        display_name = in.readString();
        thumb = in.readString();
        following_cnt = in.readInt();
        is_following = in.readByte() != 0;
        cover_url = in.readString();
        post_cnt = in.readInt();
        certified = in.readByte() != 0;
        is_vip = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(profile_pic);
        dest.writeInt(follower_cnt);
        dest.writeString(display_name);
        dest.writeString(thumb);
        dest.writeInt(following_cnt);
        // Booleans are written as a single byte, 1 or 0, which the Parcel constructor turns back
        // into a boolean.
        dest.writeByte((byte) (is_following ? 1 : 0));
        dest.writeString(cover_url);
        dest.writeInt(post_cnt);
        dest.writeByte((byte) (certified ? 1 : 0));
        dest.writeByte((byte) (is_vip ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable so Android can rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<UserInfoModel> CREATOR = new Parcelable.Creator<UserInfoModel>() {
        public UserInfoModel createFromParcel(Parcel in) {
            return new UserInfoModel(in);
        }

        public UserInfoModel[] newArray(int size) {
            return new UserInfoModel[size];
        }
    };

    public boolean isVip() {
        return is_vip;
    }

    public void setIsVip(boolean is_vip) {
        this.is_vip = is_vip;
    }

    public boolean isCertified() {
        return certified;
    }

    public void setCertified(boolean certified) {
        this.certified = certified;
    }

    public String getCoverUrl() {
        return cover_url;
    }

    public void setCoverUrl(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getProfilePic() {
        return profile_pic;
    }

    public void setProfilePic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public int getFollowerCnt() {
        return follower_cnt;
    }

    public void setFollowerCnt(int follower_cnt) {
        this.follower_cnt = follower_cnt;
    }


    public String getDisplayName() {
        return display_name;
    }

    public void setDisplayName(String display_name) {
        this.display_name = display_name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getFollowingCnt() {
        return following_cnt;
    }

    public void setFollowingCnt(int following_cnt) {
        this.following_cnt = following_cnt;
    }

    public boolean isFollowing() {
        return is_following;
    }

    public void setIsFollowing(boolean is_following) {
        this.is_following = is_following;
    }

    public int getPostCnt() {
        return post_cnt;
    }

    public void setPostCnt(int post_cnt) {
        this.post_cnt = post_cnt;
    }

    /**
     * All instances compare as equal, so a stable sort such as Collections.sort leaves a list of
     * them in its existing order.
     */
    @Override
    public int compareTo(Object another) {
        return 0;
    }

    /**
     * Toggles whether the signed-in user follows userId; followPage is used only as the tracking
     * event label. A user counts as signed in only when the default preferences hold an
     * "fb_id_key" value. If not, a message and the login dialog are shown and nothing else
     * happens.
     */
    public static void doFollow(final String userId, FragmentActivity activity, String followPage) {
        SharedPreferences pref = SpHelper.getDefaultSp();
        final boolean isLogin = pref.getString("fb_id_key", null) != null;
        // An id not yet in FollowStateStore counts as not followed, so the first toggle for an
        // unknown id always follows.
        final boolean isFollowed = FollowStateStore.contains(userId) && FollowStateStore.isFollowing(userId);
        if (!isLogin) {
            MessageUtils.showMessage(activity,
                    activity.getString(R.string.follow_require_login));
            FbLoginDialogFragment dialog = new FbLoginDialogFragment();
            dialog.show(activity.getSupportFragmentManager(), "FbLoginDialogFragment");
        } else if (!isFollowed) {

            // The store and the broadcast are updated before the request is sent, so the UI shows
            // the new state at once. The broadcast carries one boolean extra whose key is the user
            // id itself.
            FollowStateStore.setFollowing(userId, true);
            Intent intent = new Intent("following_action");
            intent.putExtra(userId, true);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            EventTracker.trackEvent(activity, "ui_action_3.0", "Do follow", followPage);

            FollowUserRequest followRequest = new FollowUserRequest(userId);
            followRequest.execute(new ApiEventSource.ApiEventListener() {
                @Override
                public void onApiEvent(ApiEventSource.ApiEventType eventType, Object data) {
                    CustomApplication application = CustomApplication.getInstance();
                    switch (eventType) {
                        case FAILED:
                            String userId = (String) data;
                            FollowStateStore.setFollowing(userId, false);
                            Intent intent = new Intent("following_action");
                            intent.putExtra(userId, false);
                            LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
                            break;
                        default:
                            break;
                    }
                }
            });

        } else {
            // Unfollow mirrors the follow branch: it sets false and broadcasts first, then sends
            // the request, and on failure sets true again.
            FollowStateStore.setFollowing(userId, false);
            Intent intent = new Intent("following_action");
            intent.putExtra(userId, false);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            EventTracker.trackEvent(activity, "ui_action_3.0", "Do Unfollow", followPage);

            UnfollowUserRequest unfollowRequest = new UnfollowUserRequest(userId);
            unfollowRequest.execute(new ApiEventSource.ApiEventListener() {
                @Override
                public void onApiEvent(ApiEventSource.ApiEventType eventType, Object data) {
                    CustomApplication application = CustomApplication.getInstance();
                    switch (eventType) {
                        case FAILED:
                            String userId = (String) data;
                            FollowStateStore.setFollowing(userId, true);
                            Intent intent = new Intent("following_action");
                            intent.putExtra(userId, true);
                            LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }
}
