/*
 * Paged list adapter for users, built on DataFetcher. createCall picks followers, following or a
 * name search by type, and getRows returns a page's users only when the response reports success.
 * getView fills each row with the name, a round avatar and a follow button whose label comes from
 * FollowStateStore, seeded from the server's isFollowing the first time a user is shown. Tapping
 * the button calls UserInfoModel.doFollow; the label changes only when the adapter is notified, as
 * UserResultFragment does on "following_action".
 */
package com.quatelin.taipeifoodblogs;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quatelin.framework.CircleTransform;
import com.quatelin.framework.DataFetcher;
import com.quatelin.framework.DensityUtils;
import com.quatelin.models.ApiModels;
import com.quatelin.models.UserInfoModel;
import com.quatelin.taipeifoodblogs.api.RetrofitHelper;
import com.quatelin.taipeifoodblogs.utils.SpHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;

/**
 * Users page by page: a user's followers (type 0), whom a user follows (type 1), or those whose
 * name matches a query (type 2). Each row but the signed-in user's own can follow or unfollow.
 */
public class UserListAdapter extends DataFetcher<ApiModels.UserListResponse, UserInfoModel> {
    /**
     * Only the search type has a named constant; createCall uses 0 and 1 as literals.
     */
    public static final int TYPE_SEARCH = 2;
    private final int type;
    private final String userId;
    /**
     * Starts empty, and setQuery turns null into "", so searchUsers never receives null.
     */
    private String query = "";

    public UserListAdapter(Context context, int type, String userId) {
        super(context);
        this.type = type;
        this.userId = userId;
    }

    public void setQuery(String query) {
        this.query = query == null ? "" : query;
    }

    public UserInfoModel getUser(int position) {
        return getItem(position);
    }

    @Override
    protected Call<ApiModels.UserListResponse> createCall(int page) {
        // Any type other than 0 or 1 falls through to the search call, not only TYPE_SEARCH.
        switch (type) {
            case 0:
                return RetrofitHelper.getService().getFollowers(userId, page);
            case 1:
                return RetrofitHelper.getService().getFollowing(userId, page);
            default:
                return RetrofitHelper.getService().searchUsers(query, page);
        }
    }

    @Override
    protected List<UserInfoModel> getRows(ApiModels.UserListResponse body) {
        // A failed response gives null rather than an empty list.
        return body.success ? body.response : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given and inflates a new one only otherwise.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.user_list_item, parent, false);
        final UserInfoModel user = getUser(position);
        ((TextView) row.findViewById(R.id.user_display_name)).setText(user.getDisplayName());
        ImageView image = (ImageView) row.findViewById(R.id.user_display_image);
        // Loads only when there is a URL. The image is resized to 40dp in pixels for the screen
        // density, centre-cropped and shaped to a circle.
        if (!TextUtils.isEmpty(user.getProfilePic())) {
            Picasso.with(context).load(user.getProfilePic()).resize(DensityUtils.dpToPx(40), DensityUtils.dpToPx(40))
                    .centerCrop().transform(new CircleTransform(false)).into(image);
        }
        TextView followButton = (TextView) row.findViewById(R.id.action_follow_btn);
        // The signed-in user's own row hides the button. With no stored id the comparison is
        // false, so every row gets a button.
        if (user.getId().equals(SpHelper.getDefaultSp().getString(SpHelper.SERVER_USER_ID_KEY, null))) {
            followButton.setVisibility(View.GONE);
        } else {
            // Server state seeds the local store only when it has no entry for this user, so a
            // follow or unfollow made on the device since then takes precedence.
            if (!FollowStateStore.contains(user.getId()) && user.isFollowing()) {
                FollowStateStore.setFollowing(user.getId(), true);
            }
            followButton.setVisibility(View.VISIBLE);
            followButton.setText(FollowStateStore.isFollowing(user.getId()) ? R.string.profile_action_unfollow : R.string.profile_action_follow);
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label tells doFollow whether the tap came from search or from a user
                    // list.
                    UserInfoModel.doFollow(user.getId(), (FragmentActivity) context, type == TYPE_SEARCH ? "user search" : "user list");
                }
            });
        }
        return row;
    }
}
