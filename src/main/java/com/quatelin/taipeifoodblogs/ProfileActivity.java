/*
 * Shows one user's profile: a header with avatar, cover, name, follower, following and post counts
 * and a follow or edit control, above a tabbed pager of lists whose scrolling collapses that
 * header. The user comes from saved state, from an intent parcel, or is fetched by id through
 * loadUserInfo; bindUserInfo then fills the views and builds the pager once, guarded by the
 * initialized flag. Follow state is read from FollowStateStore and redrawn whenever a local
 * "following_action" broadcast arrives. Pager fragments report list scrolling through onScroll,
 * which moves the header, and page changes push the current header offset into the incoming page's
 * ScrollTabHolder.
 */
package com.quatelin.taipeifoodblogs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.quatelin.framework.CircleTransform;
import com.quatelin.framework.DataFetcher;
import com.quatelin.framework.DensityUtils;
import com.quatelin.framework.MessageUtils;
import com.quatelin.framework.ScrollTabHolder;
import com.quatelin.framework.SlidingTabLayout;
import com.quatelin.models.ApiModels;
import com.quatelin.models.UserInfoModel;
import com.quatelin.taipeifoodblogs.api.RetrofitHelper;
import com.quatelin.taipeifoodblogs.utils.SpHelper;
import com.squareup.picasso.Picasso;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the callback target for the pager, its tabs and the list fragments, so header position,
 * follow state and location requests are all coordinated here.
 */
public class ProfileActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        ScrollTabHolder, PageScrollSource.PageScrollListener, BlogListFragment.OnBlogListActionListener,
        FavoriteListFragment.FavoriteListListener{
    private ImageView profileImage;
    private ImageView profileBackground;
    private ImageView certifiedIcon;
    private TextView nameText;
    private TextView followerCountText;
    private TextView followingCountText;
    private TextView postCountText;
    private TextView editProfileBtn;
    private TextView followerText;
    private TextView postCntText;
    private LinearLayout followerWrap;
    private LinearLayout followingWrap;
    private LinearLayout postCntWrap;
    private TextView actionFollowBtn;
    private FrameLayout followBtnWrap;
    private ProgressDialog progressDialog;
    private UserInfoModel userInfo;
    private String userId;
    private String userName;
    /**
     * Set as soon as bindService is requested, so onDestroy unbinds only after a bind call was
     * made.
     */
    private boolean serviceBound = false;
    private MyLocationService locationService;
    /**
     * Becomes true at the end of the first successful bindUserInfo; every later call to
     * bindUserInfo then does nothing.
     */
    private boolean initialized = false;
    private ViewPager viewPager;
    private ProfilePagerAdapter pagerAdapter;
    private SlidingTabLayout tabLayout;
    private RelativeLayout mainView;
    private RelativeLayout scrollHeader;
    /**
     * Negative: the furthest the header may be moved up, so a 52dp strip of it stays on screen.
     * With a 300px tabs header height and 52dp equal to 156px, the limit is -144.
     */
    private int scrollOffsetLimit;
    /**
     * Added to the computed scroll offset in getScrollOffset once the list's first row has
     * scrolled out of view.
     */
    private int tabsHeaderHeight;

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);

        // Only a loaded user is saved; otherwise a recreated activity falls back to the intent
        // extras and fetches again.
        if (userInfo != null) {
            savedState.putParcelable("arg_user_info", userInfo);
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_profile);
        // Source order is saved state, then a user parcel in the intent, then plain id and name
        // extras. Only the last case leaves userInfo null, which makes the end of onCreate fetch
        // the user. The launching intent is expected to carry one of these extras.
        if (savedState != null && savedState.containsKey("arg_user_info")) {
            userInfo = savedState.getParcelable("arg_user_info");
            userId = userInfo.getId();
            userName = userInfo.getDisplayName();
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras.containsKey("arg_user_info")) {
                userInfo = (UserInfoModel) extras.getParcelable("arg_user_info");
                userId = userInfo.getId();
                userName = userInfo.getDisplayName();
            } else {
                userId = extras.getString("profile_target_user_id");
                userName = extras.getString("profile_target_user_name");
            }
        }

        profileImage = (ImageView) findViewById(R.id.profile_image);
        profileBackground = (ImageView) findViewById(R.id.profile_background);
        certifiedIcon = (ImageView) findViewById(R.id.certified_icon);
        nameText = (TextView) findViewById(R.id.profile_name);
        followerCountText = (TextView) findViewById(R.id.profile_follower);
        followingCountText = (TextView) findViewById(R.id.profile_following);
        postCountText = (TextView) findViewById(R.id.profile_post_cnt);
        followerWrap = (LinearLayout) findViewById(R.id.follower_wrap);
        followingWrap = (LinearLayout) findViewById(R.id.following_wrap);
        postCntWrap = (LinearLayout) findViewById(R.id.post_cnt_wrap);
        actionFollowBtn = (TextView) findViewById(R.id.action_follow_btn);
        editProfileBtn = (TextView) findViewById(R.id.edit_profile_btn);
        followBtnWrap = (FrameLayout) findViewById(R.id.follow_btn_wrap);
        followerText = (TextView) findViewById(R.id.follower_text);
        postCntText = (TextView) findViewById(R.id.post_cnt_text);
        // Shown while a name change is sent and dismissed in both updateProfile callbacks.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.profile_edit_prepare));

        setTitle(getString(R.string.profile_title_text));
        // Paired with the unregister in onDestroy; the receiver redraws the follow button and
        // follower count.
        LocalBroadcastManager.getInstance(this).registerReceiver(followReceiver, new IntentFilter("following_action"));
        followerWrap.setOnClickListener(this);
        followingWrap.setOnClickListener(this);
        editProfileBtn.setOnClickListener(this);
        actionFollowBtn.setOnClickListener(this);
        // Released in onDestroy through unbindLocationService.
        bindLocationService();

        tabsHeaderHeight = getResources().getDimensionPixelSize(R.dimen.tabs_header_height);
        // Same limit as the field comment: the tabs header height taken back by 52dp, so the
        // header can scroll up by at most that difference.
        scrollOffsetLimit = -getResources().getDimensionPixelSize(R.dimen.tabs_header_height) + DensityUtils.dpToPx(52);

        mainView = (RelativeLayout) findViewById(R.id.main_view);
        scrollHeader = (RelativeLayout) findViewById(R.id.scroll_header);

        // Either path ends in bindUserInfo; a fetch binds only when it succeeds.
        if (userInfo == null) {
            loadUserInfo();
        } else {
            bindUserInfo();
        }
    }

    @Override
    public void onDestroy() {
        unbindLocationService();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(followReceiver);
        super.onDestroy();
    }

    void bindLocationService() {
        // locationService is not set here but only when onServiceConnected runs, so it stays null
        // until the connection completes.
        bindService(new Intent(this, MyLocationService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    void unbindLocationService() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * With a user already present this just binds. Otherwise the request runs in the background; a
     * successful body replaces userInfo and binds. A failed call or a body without success leaves
     * the header unfilled, and nothing is retried.
     */
    public void loadUserInfo() {
        if (userInfo != null) {
            bindUserInfo();
        } else {
            RetrofitHelper.getService().getUserInfo(userId).enqueue(new Callback<ApiModels.UserInfoResponse>() {
                @Override
                public void onResponse(Call<ApiModels.UserInfoResponse> model, Response<ApiModels.UserInfoResponse> response) {
                    if (ProfileActivity.this != null) {
                        ApiModels.UserInfoResponse userResponse = response.body();
                        if (userResponse != null && userResponse.success) {
                            userInfo = response.body().response;
                            bindUserInfo();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiModels.UserInfoResponse> response, Throwable t) {
                }
            });
        }
    }

    /**
     * Runs once per activity instance, and only when userInfo is present. It loads the images,
     * writes the counts, builds the pager and tabs, and picks the follow or edit controls. Then it
     * marks itself done and draws the follow state.
     */
    private void bindUserInfo() {
        if (userInfo != null && !initialized) {
            Picasso.with(this).load(userInfo.getProfilePic())
                    .resize(DensityUtils.dpToPx(100), DensityUtils.dpToPx(100))
                    .centerCrop().transform(new CircleTransform(true))
                    .into(profileImage);
            Picasso.with(this).load(userInfo.getCoverUrl())
                    .placeholder(R.color.color8)
                    .resize(DensityUtils.screenWidth, DensityUtils.dpToPx(177))
                    .centerCrop().into(profileBackground);
            nameText.setText(userInfo.getDisplayName());
            userName = userInfo.getDisplayName();
            followerCountText.setText(userInfo.getFollowerCnt() + "");
            followingCountText.setText(userInfo.getFollowingCnt() + "");
            postCountText.setText(Integer.toString(userInfo.getPostCnt()));
            // The plural form of the "posts" label is chosen from the same count shown beside it,
            // so 1 and 5 get different wording.
            postCntText.setText(getResources().getQuantityString(R.plurals.user_posts, userInfo.getPostCnt()));

            // The pager and tabs are first attached here, after a user is known, because the
            // adapter needs userId; the scroll callbacks rely on viewPager and pagerAdapter being
            // set.
            viewPager = (ViewPager) findViewById(R.id.tab_pager);
            tabLayout = (SlidingTabLayout) findViewById(R.id.tabs);

            // The certified flag is passed to ProfilePagerAdapter along with userId, and the page
            // listener is set in both branches.
            if (userInfo.isCertified()){
                certifiedIcon.setVisibility(View.VISIBLE);
                pagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager(), userId, true);
                pagerAdapter.setListener(this);
            } else {
                pagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager(), userId, false);
                pagerAdapter.setListener(this);
            }
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setCustomTabView(R.layout.sliding_tab_layout_equal_space, R.id.tab_text);
            tabLayout.setViewPager(viewPager);
            tabLayout.setDividerColors(getResources().getColor(R.color.color19));
            tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.color12));
            tabLayout.setOnPageChangeListener(this);

            // The logged-in user's id from preferences; null means nobody is logged in.
            String loginId = SpHelper.getDefaultSp().getString("server_user_id", null);
            followBtnWrap.setVisibility(View.VISIBLE);
            followerWrap.setVisibility(View.VISIBLE);
            followingWrap.setVisibility(View.VISIBLE);
            // The post count block is shown only for certified users who have at least one post.
            if (userInfo.getPostCnt() > 0 && userInfo.isCertified()) {
                postCntWrap.setVisibility(View.VISIBLE);
            }

            // A visitor or a logged-out viewer gets the follow button and no edit button; the
            // owner gets neither.
            if (loginId == null || !loginId.equals(userInfo.getId())) {
                editProfileBtn.setVisibility(View.GONE);
                actionFollowBtn.setVisibility(View.VISIBLE);

                // Seeds the store from the server's flag only when the store has no entry yet, so
                // a follow or unfollow already recorded locally is not overwritten.
                if (!FollowStateStore.contains(userInfo.getId()) && userInfo.isFollowing()) {
                    FollowStateStore.setFollowing(userInfo.getId(), true);
                }
            } else {
                actionFollowBtn.setVisibility(View.GONE);
            }
            // Set before updateFollowState so that any later call to bindUserInfo returns at once.
            initialized = true;

            updateFollowState();
            // Triggers the menu callbacks again, so the owner's menu can reflect the newly loaded
            // user.
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        bindUserInfo();
    }

    /**
     * The follow state comes from FollowStateStore, and the shown follower count is adjusted
     * against the server count, which already includes the viewer when userInfo.isFollowing() is
     * true. With a server count of 10 and isFollowing true, a local unfollow shows 9. With
     * isFollowing false, a local follow shows 11. Otherwise the count is shown unchanged.
     */
    private void updateFollowState() {
        if (userInfo != null) {
            if (FollowStateStore.contains(userId) && FollowStateStore.isFollowing(userId)) {
                actionFollowBtn.setText(getString(R.string.profile_action_unfollow));
                // Compound drawables are only set on API 11 and above; older versions keep the
                // text and background change only.
                if (Build.VERSION.SDK_INT >= 11) {
                    actionFollowBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.follow_check), null);
                }
                followBtnWrap.setBackgroundResource(R.drawable.button_bg_6);

                int count = 0;
                if (userInfo.isFollowing()) {
                    count = userInfo.getFollowerCnt();
                } else {
                    count = userInfo.getFollowerCnt() + 1;
                }

                followerCountText.setText(Integer.toString(count));
                followerText.setText(getResources().getQuantityString(R.plurals.user_followers, count));
            } else {
                actionFollowBtn.setText(getString(R.string.profile_action_follow));
                if (Build.VERSION.SDK_INT >= 11) {
                    actionFollowBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.follow_plus), null);
                }
                followBtnWrap.setBackgroundResource(R.drawable.button_bg_5);

                int count = 0;
                if (userInfo.isFollowing()) {
                    count = userInfo.getFollowerCnt() - 1;
                } else {
                    count = userInfo.getFollowerCnt();
                }

                followerCountText.setText(Integer.toString(count));
                followerText.setText(getResources().getQuantityString(R.plurals.user_followers, count));

            }
        }
    }


    /**
     * Ignores broadcasts until a user is loaded, since the follow display is computed from
     * userInfo.
     */
    private BroadcastReceiver followReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (userInfo == null) {
                return;
            }
            // Compares the action against the receiver's own filter string.
            if (intent.getAction().equals("following_action")) {
                updateFollowState();
            }
        }
    };

    /**
     * The follower and following rows open the same list screen, told apart by type 0 or 1. The
     * title is userName, which may still be the intent extra, plus the label. The follow button
     * only calls doFollow; the button label changes later, in updateFollowState on the broadcast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.follower_wrap:
                Intent followerIntent = new Intent(this, UserListActivity.class);
                followerIntent.putExtra("arg_title_key", userName + "-" + getString(R.string.profile_follower));
                followerIntent.putExtra("arg_type_key", 0);
                followerIntent.putExtra("arg_user_id_key", userId);
                startActivity(followerIntent);
                break;
            case R.id.following_wrap:
                Intent followingIntent = new Intent(this, UserListActivity.class);
                followingIntent.putExtra("arg_title_key", userName + "-" + getString(R.string.profile_following));
                followingIntent.putExtra("arg_type_key", 1);
                followingIntent.putExtra("arg_user_id_key", userId);
                startActivity(followingIntent);
                break;
            case R.id.action_follow_btn:
                UserInfoModel.doFollow(userId, this, "profile page");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The profile menu is inflated only when the logged-in id matches the shown userId, which
        // is known from onCreate even before the user loads.
        String loginId = SpHelper.getDefaultSp().getString("server_user_id", null);
        if (loginId != null && loginId.equals(userId)) {
            getMenuInflater().inflate(R.menu.profile, menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        String loginId = SpHelper.getDefaultSp().getString("server_user_id", null);
        // The item exists only when the profile menu was inflated; it is then shown whenever
        // anyone is logged in.
        MenuItem actionMenu = menu.findItem(R.id.action_menu);

        if (actionMenu != null) {
            if (loginId != null) {
                actionMenu.setVisible(true);
            } else {
                actionMenu.setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // When this is the only activity in the task, MainActivity (the post list) is started first
                // so leaving the profile does not close the app.
                if (isTaskRoot()) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.profile_edit_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.profile_edit_name:
                // Prefilled with the loaded name, or with the intent's name before loading
                // finishes.
                final EditText nameInput = new EditText(this);

                if (userInfo != null) {
                    nameInput.setText(userInfo.getDisplayName());
                } else {
                    nameInput.setText(userName);
                }

                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.action_profile_edit_name))
                        .setMessage(getString(R.string.profile_edit_name_text))
                        .setView(nameInput)
                        .setPositiveButton(getString(R.string.button_send), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String name = nameInput.getText().toString();
                                // An unchanged name sends no request and shows no progress dialog.
                                if (!name.equals(userName)) {
                                    progressDialog.show();
                                    updateProfile(name, null, null);
                                }
                            }
                        }).setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
                // Focus goes to the input after the dialog is shown so typing can start at once.
                nameInput.requestFocus();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results for request codes 636 and 637 are read; the image is taken from
        // the "data" parcel of the extras.
        if (resultCode == RESULT_OK &&
                (requestCode == 636 ||
                        requestCode == 637)) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bitmap imageBitmap = (Bitmap) extras.getParcelable("data");
            }
        }
    }

    /**
     * Only non-null arguments become request fields, so a name edit sends just "name". On success
     * the new name and photo are written to preferences and the header name is refreshed; any
     * failure dismisses the dialog and shows the same error message.
     */
    private void updateProfile(String name, String photo, String coverUrl) {
        Map<String, String> params = new HashMap<String, String>();

        if (name != null) {
            params.put("name", name);
        }

        if (photo != null) {
            params.put("fb_profile_photo_json", photo);
        }

        if (coverUrl != null) {
            params.put("cover_url", coverUrl);
        }

        RetrofitHelper.getService().updateUserInfo(userId, params).enqueue(new Callback<ApiModels.UserInfoResponse>() {
            @Override
            public void onResponse(Call<ApiModels.UserInfoResponse> model, Response<ApiModels.UserInfoResponse> response) {
                // Dismissed first so the dialog closes on both the success and error branches.
                progressDialog.dismiss();
                ApiModels.UserInfoResponse userResponse = response.body();
                if (userResponse == null || !userResponse.success) {
                    MessageUtils.showMessage(ProfileActivity.this, getString(R.string.profile_edit_error));
                } else {
                    if (ProfileActivity.this != null && userResponse != null && userResponse.success) {
                        userInfo = userResponse.response;
                        SpHelper.getDefaultSp().edit()
                                .putString("server_name_key", userInfo.getDisplayName())
                                .putString("server_profile_photo_key", userInfo.getProfilePic())
                                .apply();
                        // bindUserInfo binds once, so the new name is shown here.
                        nameText.setText(userInfo.getDisplayName());
                        userName = userInfo.getDisplayName();
                        bindUserInfo();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiModels.UserInfoResponse> response, Throwable t) {
                progressDialog.dismiss();
                MessageUtils.showMessage(ProfileActivity.this, getString(R.string.profile_edit_error));
            }
        });
    }

    @Override
    public void onLocationRequested() {
        // Does nothing until the service connection has completed or after it drops.
        if (locationService != null) {
            locationService.requestLocation();
        }
    }

    @Override
    public void onEvent(DataFetcher.FetchEvent eventType, Object error) {

    }

    @Override
    public boolean isSelectionMode() {
        return false;
    }

    /**
     * Runs only while a drag is in progress (a positive pixel offset). It finds the page being
     * revealed and aligns its list with the header's current position. With current item 1,
     * dragging toward 0 gives position 0, which is less than 1, so holder 0 is used. Dragging
     * toward 2 gives position 1, so holder 2 is used.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        final int currentItem = viewPager.getCurrentItem();

        if (positionOffsetPixels > 0) {
            SparseArrayCompat<ScrollTabHolder> scrollTabHolders = pagerAdapter.getScrollTabHolders();

            ScrollTabHolder currentHolder;

            // The page coming into view is the one next to the current item
            if (position < currentItem) {
                currentHolder = scrollTabHolders.get(position);
            } else {
                currentHolder = scrollTabHolders.get(position + 1);
            }

            // The translation is zero or negative. A 600px header moved by -200 tells the page
            // that 400px of header is still showing.
            int scrollY = getHeaderTranslation();

            if (currentHolder != null) {
                // The flag is true once the header has reached its upper limit.
                currentHolder.adjustScroll(scrollHeader.getHeight() + scrollY,
                        scrollY <= scrollOffsetLimit);
            }
        }
    }

    /**
     * Covers page changes that are not dragged, such as tab taps, using the same alignment as
     * onPageScrolled.
     */
    @Override
    public void onPageSelected(int position) {
        SparseArrayCompat<ScrollTabHolder> scrollTabHolders = pagerAdapter.getScrollTabHolders();
        final ScrollTabHolder currentHolder = scrollTabHolders.get(position);
        int scrollY = getHeaderTranslation();

        if (currentHolder != null) {
            currentHolder.adjustScroll(scrollHeader.getHeight() + scrollY,
                    scrollY <= scrollOffsetLimit);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Reads the header offset from whichever property onScroll writes on this API level:
     * translationY from API 11, the top margin below it.
     */
    private int getHeaderTranslation() {
        int scrollY = 0;
        if(Build.VERSION.SDK_INT >= 11){
            scrollY = (int) scrollHeader.getTranslationY();
        } else {
            scrollY = ((android.widget.RelativeLayout.LayoutParams) scrollHeader.getLayoutParams()).topMargin;
        }
        return scrollY;
    }

    /**
     * Only the visible page may move the header; scrolls reported by other pages are ignored. The
     * raw row index is used when no list view is passed. The translation is the negated offset,
     * clamped at the limit. A 100px scroll gives -100, while 1000px with a -144 limit gives -144.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
        if (viewPager.getCurrentItem() == pagePosition) {
            int scrollY = firstVisibleItem;

            if(view != null) {
                scrollY = getScrollOffset(view);
            }

            if(Build.VERSION.SDK_INT >= 11){
                // With a header translation of -100 the background gets -(-100)/2, which is +50.
                scrollHeader.setTranslationY(Math.max(-scrollY, scrollOffsetLimit));
                // Background moves at half the header's speed for a parallax effect
                profileBackground.setTranslationY(-Math.max(-scrollY, scrollOffsetLimit)/2);
            } else {
                // Below API 11 the same clamped value goes into the top margin and is applied by
                // setting the layout params again.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollHeader.getLayoutParams();
                layoutParams.topMargin = Math.max(-scrollY, scrollOffsetLimit);
                scrollHeader.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Estimates how far a list has scrolled in pixels. It adds the hidden part of the first
     * visible row, that row's height times its position, and the tabs header height once the first
     * row is past position 0. Every earlier row is counted at the first visible row's height. For
     * position 3, height 200 and top -50 the result is 50 + 600 + the tabs header height; an empty
     * list gives 0.
     */
    public int getScrollOffset(AbsListView view) {
        int headerOffset = 0;
        View firstVisibleItem = view.getChildAt(0);
        if (firstVisibleItem != null) {
            int firstVisiblePosition = view.getFirstVisiblePosition();
            int top = -firstVisibleItem.getTop();

            int offset = firstVisiblePosition >= 1 ? tabsHeaderHeight : 0;
            int topHeight = firstVisibleItem.getHeight() * firstVisiblePosition;
            headerOffset = top + topHeight + offset;
        }
        return headerOffset;
    }

    /**
     * The activity is also a ScrollTabHolder but does not move in response to alignment requests.
     */
    @Override
    public void adjustScroll(int position, boolean lock) {

    }

    @Override
    public void onBackPressed() {
        // Same rule as the home button: back from a task root opens MainActivity before
        // finishing.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    /**
     * bindUserInfo has an effect here only if the user has not been bound yet.
     */
    @Override
    protected void onLogin() {
        bindUserInfo();
    }

    @Override
    protected void onLogout() {
        bindUserInfo();
    }

    /**
     * The analytics sessions started here are ended in onStop, so the two stay paired with the
     * activity's visible lifetime.
     */
    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's local binder type, so the service has to run in
            // this process for the cast to hold.
            MyLocationService.LocalBinder binder = (MyLocationService.LocalBinder) service;
            locationService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so onLocationRequested skips requests while the service is gone.
            locationService = null;
        }
    };
}
