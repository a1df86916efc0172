/*
 * Shows one food blog post in a web view fragment, framed by an author header, a bottom action
 * bar, a toolbar menu and several dialogs. onCreate reads the post from the launching intent,
 * picks the fragment by blog type, counts the view, adds the post to browsing history and may open
 * the restaurant, deal or comment dialog. The fragment drives the header, bottom bar, logo and
 * progress bar through the loading callbacks at the end of the class. Local broadcasts and
 * onResume keep the recommend, favorite, follow and comment-count views in step with the shared
 * stores. Clicks and menu items go to model helpers, other activities, report requests, or a phone
 * call that may have to wait for a runtime permission.
 */
package com.quatelin.taipeifoodblogs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.quatelin.framework.Analytics;
import com.quatelin.framework.ApiEventSource;
import com.quatelin.framework.DebugUtils;
import com.quatelin.framework.DensityUtils;
import com.quatelin.framework.MessageUtils;
import com.quatelin.framework.ProfileImageTransformation;
import com.quatelin.models.BlogPostModel;
import com.quatelin.models.UserInfoModel;
import com.quatelin.taipeifoodblogs.api.ReportRestaurantRequest;
import com.quatelin.taipeifoodblogs.utils.SpHelper;
import com.squareup.picasso.Picasso;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both web view fragment listeners, so whichever fragment onCreate adds reports
 * loading, progress and logo events to the same callbacks. It is also the single click listener
 * for the header and bottom bar views.
 */
public class BlogWebViewActivity extends BaseActivity implements View.OnClickListener,
        CheckInWebViewFragment.WebViewListener, PostWebViewFragment.WebViewListener {

    /**
     * Read from the "blog_object" parcelable extra in onCreate. Nearly every method dereferences
     * it, so it must be set before any other member runs.
     */
    protected BlogPostModel blogPost;

    /**
     * Hidden when the receivers are registered and again on each comment read or comment posted
     * broadcast; nothing in this class makes it visible.
     */
    protected TextView commentCountView;

    private ImageView userImage;

    private TextView userNameView;

    private TextView followerCountView;

    private ImageView certifiedIcon;

    private RelativeLayout authorView;

    private TextView recommendButton;

    private TextView commentButton;

    private TextView favoriteButton;

    private TextView mapButton;

    private LinearLayout bottomBar;

    private LinearLayout logoBackground;

    protected RelativeLayout contentView;

    private ProgressBar progressBar;

    /**
     * The four slide animations are loaded once in initAnimations. The listeners there set a view
     * to GONE only when its outgoing animation ends, so the view stays laid out while it slides.
     */
    private Animation slideUpInAnim;

    private Animation slideUpOutAnim;

    private Animation slideDownInAnim;

    private Animation slideDownOutAnim;

    /**
     * Same object as this, kept so anonymous dialog callbacks and the click handler can reach the
     * activity.
     */
    private Activity activity;

    private Toolbar toolbar;

    /**
     * Stays 0 until onCreate opens the restaurant dialog automatically, then becomes 1. It is
     * saved in onSaveInstanceState so a recreated activity does not open that dialog a second
     * time.
     */
    private int restaurantInfoState = 0;

    private TextView followButton;

    /**
     * Visible from onLoadingEnd until the next bottom-bar slide-in animation completes.
     */
    private View paddingView;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // restaurant dialog
        outState.putInt("restaurant_info_state", restaurantInfoState);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.color29);
        // requestWindowFeature has to come before setContentView; Android throws if the window
        // content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_blog_webview);

        // support action bar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);
        // Installing the toolbar as the support action bar routes the menu inflation and the
        // android.R.id.home click through onCreateOptionsMenu and onOptionsItemSelected.
        setSupportActionBar(toolbar);

        contentView = (RelativeLayout) findViewById(R.id.content_view);
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        commentCountView = (TextView) findViewById(R.id.comment_count);
        userImage = (ImageView) findViewById(R.id.user_display_image);
        userNameView = (TextView) findViewById(R.id.user_display_name);
        followButton = (TextView) findViewById(R.id.action_follow_btn);
        followerCountView = (TextView) findViewById(R.id.follower_cnt);
        certifiedIcon = (ImageView) findViewById(R.id.certified_icon);
        authorView = (RelativeLayout) findViewById(R.id.author_view);
        recommendButton = (TextView) findViewById(R.id.recommend_button);
        commentButton = (TextView) findViewById(R.id.comment_button);
        favoriteButton = (TextView) findViewById(R.id.favorite_button);
        mapButton = (TextView) findViewById(R.id.map_button);
        logoBackground = (LinearLayout) findViewById(R.id.bg_logo);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        paddingView = findViewById(R.id.white_padding);

        // The follow button and author header get this listener only in bindAuthor, and only when
        // the post has an author.
        recommendButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        mapButton.setOnClickListener(this);
        findViewById(R.id.share_button).setOnClickListener(this);

        // Loaded here so the loading callbacks, which the fragments call after this method, find
        // the animations already set.
        initAnimations();
        activity = this;

        // get blog post
        blogPost = getIntent().getExtras().getParcelable("blog_object");

        // load web view
        if (blogPost.getBlogType() == 0) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new PostWebViewFragment())
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.container, CheckInWebViewFragment.newInstance(blogPost))
                    .commit();
        }

        // count blog detail views
        SharedPreferences prefs = SpHelper.getDefaultSp();
        // Counts detail views in the default preferences. Each onCreate, recreations included,
        // reads the stored value (0 when absent) and writes it back plus one, so the third opening
        // stores 3.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("view_blog_detail_key", prefs.getInt("view_blog_detail_key", 0) + 1);
        edit.apply();
        BrowseHistory.add(blogPost);

        // bindAuthor registers the following_action filter and registerReceivers the two comment
        // filters, all on actionReceiver, next to the favorite_action filter registered just
        // below.
        bindAuthor();
        registerReceivers();

        LocalBroadcastManager.getInstance(BlogWebViewActivity.this).registerReceiver(
                actionReceiver, new IntentFilter("favorite_action"));

        // restaurant dialog
        boolean openRestaurantDialog = getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey("show_restaurant") ?
                getIntent().getExtras().getBoolean("show_restaurant") : true;
        // openRestaurantDialog starts as true when the show_restaurant extra is absent, and
        // otherwise takes that extra's value. This step turns it false when saved state holds a
        // nonzero restaurant_info_state. For example, no extra with saved state 1 gives false, so
        // a rotated screen does not reopen the dialog; no extra with no saved state gives true.
        openRestaurantDialog = savedInstanceState != null &&
                savedInstanceState.containsKey("restaurant_info_state")
                && savedInstanceState.getInt("restaurant_info_state") != 0 ?
                false : openRestaurantDialog;
        // The saved flag is carried over so it is saved again on the next recreation.
        if (savedInstanceState != null) {
            restaurantInfoState = savedInstanceState.getInt("restaurant_info_state");
        }

        // Opens only for posts with a restaurant. State 1 is recorded right after, so later
        // recreations skip this branch.
        if (getBlogPost().getRestaurant() != null && openRestaurantDialog) {
            // show restaurant dialog fragment
            RestaurantDialogFragment restaurantDialogFragment = new RestaurantDialogFragment();
            Bundle arg = new Bundle();
            arg.putParcelable("blog_obj", getBlogPost());
            restaurantDialogFragment.setArguments(arg);
            restaurantDialogFragment.show(getSupportFragmentManager(), "RestaurantDialogFragment");

            restaurantInfoState = 1;
        }

        // 優惠券
        if (getBlogPost().getDeal() != null && savedInstanceState == null) {
            // The deal dialog opens on its own when the post carries a deal, and it logs the same
            // event code (3) as opening it from the action_deal menu item. A recreated activity
            // gets back the dialog that was showing from the fragment manager.
            BlogEventTracker.track(BlogWebViewActivity.this, blogPost.getId(), blogPost.getTrackingId(), 3);

            // show deal dialog fragment
            DealDetailDialogFragment dealDialogFragment = new DealDetailDialogFragment();
            Bundle args = new Bundle();
            args.putParcelable("blog_obj", getBlogPost());
            dealDialogFragment.setArguments(args);
            dealDialogFragment.show(getSupportFragmentManager(), "DealDetailDialogFragment");
        }

        // An exception while reading these extras is logged and skips the rest of this block, but
        // onCreate still goes on to the analytics event below.
        try {
            // 1. open from notification into blog
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("is_from_notification")) {
                // Event code 5 marks an open from a notification. Elsewhere in this class, code 3
                // marks the deal dialog and code 8 a confirmed phone call.
                BlogEventTracker.track(BlogWebViewActivity.this, getBlogPost().getId(), getBlogPost().getTrackingId(), 5);
                Analytics.sendEvent(this, "ui_action_3.0", "click blog notification", "notification");
            }

            // 2. auto open the comment dialog
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("open_comment")
                    && getIntent().getExtras().getBoolean("open_comment")) {
                // Runs only when open_comment is present and true; the dialog is the one
                // showCommentDialog builds with the post as its argument.
                showCommentDialog();
            }
        } catch (Exception e) {
            DebugUtils.log(this, "get extra error");
        }

        // send analytics event
        if (getBlogPost().getRestaurant() != null) {
            // Sent only for posts with a restaurant. The action label joins a fixed prefix with
            // the restaurant id, so each restaurant is counted separately.
            Analytics.sendEvent(this, "ui_action_3.0", "餐廳-" + blogPost.getRestaurant().id, null);
        }
    }

    @Override
    public void onDestroy() {
        // LocalBroadcastManager drops every filter registered for a receiver in one unregister
        // call. That covers the favorite, following and comment filters added in onCreate,
        // bindAuthor and registerReceivers.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        super.onDestroy();
    }

    private BlogPostModel getBlogPost() {
        return blogPost;
    }

    /**
     * Only some animations get listeners. Slide-up-out hides the author header, slide-down-out
     * hides the bottom bar, and slide-down-in hides the white padding once the bar is back.
     * slideUpInAnim needs none because onLoadingStart sets the header VISIBLE right after starting
     * it.
     */
    private void initAnimations() {
        slideUpInAnim = AnimationUtils.loadAnimation(this, R.anim.translate_up_in);
        slideUpOutAnim = AnimationUtils.loadAnimation(this, R.anim.translate_up_out);
        slideDownInAnim = AnimationUtils.loadAnimation(this, R.anim.translate_down_in);
        slideDownOutAnim = AnimationUtils.loadAnimation(this, R.anim.translate_down_out);

        // up out
        slideUpOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                authorView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // down out
        slideDownOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // down in
        slideDownInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                paddingView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * With no author, the header is hidden and no click listeners or following_action receiver are
     * set up. updateFollowButton and the loading callbacks then skip author work as well.
     * Otherwise the follow button is hidden when the author id equals the stored server_user_id.
     */
    private void bindAuthor() {
        UserInfoModel user = blogPost.getUser();

        if (user == null) {
            authorView.setVisibility(View.GONE);
        } else {
            followButton.setOnClickListener(this);
            authorView.setOnClickListener(this);

            // register following action
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    actionReceiver, new IntentFilter("following_action"));

            if (user.getId().equals(SpHelper.getDefaultSp().getString("server_user_id", ""))) {
                followButton.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
            }

            // convert dp to px
            int size = DensityUtils.dpToPx(40);
            Picasso.with(this).load(user.getProfilePic()).resize(size, size)
                    .transform(new ProfileImageTransformation(true)).centerCrop()
                    .into(userImage);
            userNameView.setText(user.getDisplayName());
            if (user.isCertified()) {
                certifiedIcon.setVisibility(View.VISIBLE);
            } else {
                certifiedIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both comment actions only hide the count badge. favorite_action refreshes the favorite and
     * recommend buttons together, following_action refreshes the follow button, and any other
     * action does nothing.
     */
    protected BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "read_blog_comment":
                    hideCommentCount();
                    break;
                case "post_comment_successful":
                    hideCommentCount();
                    break;
                case "favorite_action":
                    updateFavoriteButton();
                    updateRecommendButton();
                    break;
                case "following_action":
                    updateFollowButton();
                    break;
                default:
                    break;
            }
        }
    };

    private void updateRecommendButton() {
        // A post counts as recommended only when RecommendManager holds its id and the stored
        // value is true. An id the manager has never seen shows the plain recommend state.
        boolean recommend = RecommendManager.contains(getBlogPost().getId()) && RecommendManager.get(getBlogPost().getId()) ? true : false;
        if (recommend) {
            recommendButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_recommend_white_full, 0, 0);
            recommendButton.setText(getString(R.string.action_unrecommend));
        } else {
            recommendButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_recommend_transparent_full, 0, 0);
            recommendButton.setText(getString(R.string.action_recommend));
        }
    }

    private void updateFavoriteButton() {
        // Invalidating the options menu reruns onCreateOptionsMenu, which clears the menu before
        // inflating it, so items are not duplicated.
        supportInvalidateOptionsMenu();
        // Uses the same rule as recommendations: the post is a favorite only when FavoriteStore
        // has the id and its value is true, and only then does the label switch to the unfavorite
        // text.
        boolean favorite = FavoriteStore.contains(getBlogPost().getId()) && FavoriteStore.get(getBlogPost().getId()) ? true : false;
        if (favorite) {
            favoriteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_toggle_star_full, 0, 0);
            favoriteButton.setText(getString(R.string.action_unfavorite));
        } else {
            favoriteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_toggle_star_outline_full, 0, 0);
            favoriteButton.setText(getString(R.string.action_favorite));
        }
    }

    private void updateFollowButton() {
        UserInfoModel user = blogPost.getUser();
        if (user != null) {
            // sync up with local
            if (!FollowStateStore.contains(user.getId()) && user.isFollowing()) {
                FollowStateStore.setFollowing(user.getId(), true);
            }

            String followerCntText = "";
            // The post count appears only for certified authors with a nonzero count, worded with
            // the plural resource for that count.
            if (user.getPostCnt() != 0 && user.isCertified()) {
                followerCntText += user.getPostCnt() + getResources().getQuantityString(R.plurals.user_posts, user.getPostCnt());
            }

            if (FollowStateStore.contains(user.getId()) && FollowStateStore.isFollowing(user.getId())) {
                followButton.setText(getString(R.string.profile_action_unfollow));
                // Both branches change the drawable only on SDK 11 and above; below that only the
                // label changes.
                if (Build.VERSION.SDK_INT >= 11) {
                    followButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.follow_check), null);
                }
                // When isFollowing is true the server follower count already includes the viewer,
                // so it is used as is. If the server said not following but the local store says
                // following, one is added: a server count of 10 with isFollowing false shows 11.
                int cnt = user.isFollowing() ? user.getFollowerCnt() : user.getFollowerCnt() + 1;
                if (cnt > 0) {
                    // The two parts are joined by two spaces only when a post count was written
                    // first.
                    followerCntText += (followerCntText.isEmpty() ? "" : "  ") +
                            cnt + getResources().getQuantityString(R.plurals.user_followers, cnt);
                }
            } else {
                followButton.setText(getString(R.string.profile_action_follow));
                if (Build.VERSION.SDK_INT >= 11) {
                    followButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.follow_plus), null);
                }
                // Mirror case: locally not followed but the server said following removes the
                // viewer, so 10 becomes 9. A count of 0 or below leaves the follower part out
                // entirely.
                int cnt = user.isFollowing() ? user.getFollowerCnt() - 1 : user.getFollowerCnt();
                if (cnt > 0) {
                    followerCntText += (followerCntText.isEmpty() ? "" : "  ") +
                            cnt + getResources().getQuantityString(R.plurals.user_followers, cnt);
                }
            }

            // When neither part was produced, for example for an uncertified author with no
            // followers, the line is hidden rather than showing empty text.
            if (!followerCntText.isEmpty()) {
                followerCountView.setText(followerCntText);
                followerCountView.setVisibility(View.VISIBLE);
            } else {
                followerCountView.setVisibility(View.GONE);
            }
        }
    }

    protected void registerReceivers() {
        LocalBroadcastManager.getInstance(BlogWebViewActivity.this)
                .registerReceiver(actionReceiver, new IntentFilter("read_blog_comment"));
        LocalBroadcastManager.getInstance(BlogWebViewActivity.this)
                .registerReceiver(actionReceiver, new IntentFilter("post_comment_successful"));

        // Hiding right after registering means the badge is hidden from the start, not only after
        // a comment broadcast.
        hideCommentCount();
    }

    protected void hideCommentCount() {
        commentCountView.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the Flurry session and reports the start to Google Analytics on every onStart.
        // onStop ends both, so each pair stays balanced across the visible lifetime.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes all three toggle states each time the screen returns. This picks up changes
        // made on other screens through the shared stores even if no broadcast reached this one.
        updateRecommendButton();
        updateFavoriteButton();
        updateFollowButton();
    }

    @Override
    public void onBackPressed() {
        // When the post was opened from a profile, that profile screen is started again with the
        // same target id and name. The normal back handling then finishes this activity.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("profile_target_user_id")) {
            // go back to profile activity if click from user profile
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("profile_target_user_id",
                    getIntent().getExtras().getString("profile_target_user_id"));
            intent.putExtra("profile_target_user_name",
                    getIntent().getExtras().getString("profile_target_user_name"));
            startActivity(intent);
        } else if (isTaskRoot()) {
        }

        super.onBackPressed();
    }

    /**
     * Used when a post has no restaurant: the user types a restaurant name, and Send files a
     * ReportRestaurantRequest of type 100 with the post id and that text. Empty or missing input
     * sends nothing and shows no toast. When a report is sent, the toast appears at once without
     * waiting for the request, whose listener ignores the result.
     */
    public void showCheckInDialog(final String blogId) {
        // The inflater comes from a themed wrapper so the custom view takes CustomActionBarTheme.
        // The view is inflated with a null parent, which is why the lint warning is suppressed.
        Context context = new ContextThemeWrapper(BlogWebViewActivity.this, R.style.CustomActionBarTheme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.checkin_no_restaurant_alert, null);

        new MaterialDialog.Builder(BlogWebViewActivity.this)
                .title(R.string.checkin_no_restaurant_title)
                .titleColor(getResources().getColor(R.color.black))
                .theme(Theme.LIGHT)
                .positiveText(R.string.action_send)
                .negativeText(R.string.action_cancel)
                .positiveColor(getResources().getColor(R.color.color1))
                .negativeColor(getResources().getColor(R.color.color4))
                .customView(dialogView, false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        EditText inputText = (EditText)dialogView.findViewById(R.id.restaurant_name_input);
                        if (inputText != null && inputText.getText() != null && !inputText.getText().toString().isEmpty()) {
                            String msg = inputText.getText().toString();
                            ReportRestaurantRequest report = new ReportRestaurantRequest(blogId, 100, msg);
                            report.execute(new ApiEventSource.ApiEventListener() {
                                @Override
                                public void onApiEvent(ApiEventSource.ApiEventType eventType, Object eventData) {

                                }
                            });

                            // show toast message
                            MessageUtils.showToast(activity.getApplicationContext(),
                                    activity.getApplicationContext().getString(R.string.check_in_success_message));
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // just close the dialog
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        // Follow and author-view clicks only arrive when bindAuthor found an author, so
        // blogPost.getUser() is non-null in those cases.
        switch (v.getId()) {
            case R.id.action_follow_btn:
                UserInfoModel.doFollow(blogPost.getUser().getId(), this, "blog webview");
                break;
            case R.id.recommend_button:
                BlogPostModel.doRecommend(getBlogPost(), this, "blog webview");
                break;
            case R.id.comment_button:
                // With a restaurant, the comment button opens the check-in list for that
                // restaurant and the post id. Without one, it falls back to the dialog that asks
                // for a restaurant name.
                if ( blogPost.getRestaurant() != null ) {
                    // check in
                    Intent intent = new Intent(activity, CheckInListActivity.class);
                    intent.putExtra("restaurant", blogPost.getRestaurant());
                    intent.putExtra("blog_id", blogPost.getId());
                    activity.startActivity(intent);
                } else {
                    // blog has no relate restaurant
                    showCheckInDialog( blogPost.getId());
                }
                break;
            case R.id.favorite_button:
                BlogPostModel.doCollect(getBlogPost(), this);
                break;
            case R.id.share_button:
                // create action list
                final boolean showFacebookAction = MessageUtils.isAppInstalled("com.facebook.katana", this);
                final boolean showLineAction = MessageUtils.isAppInstalled("jp.naver.line.android", this);
                List<CharSequence> actionList = new ArrayList<>();
                if (showFacebookAction) {
                    actionList.add(getString(R.string.share_blog_to_facebook));
                }
                if (showLineAction) {
                    actionList.add(getString(R.string.share_blog_to_line));
                }
                actionList.add(getString(R.string.share_blog_to_others));
                actionList.add(getString(R.string.action_open_in_browser));

                // create options array
                CharSequence[] options = actionList.toArray(new CharSequence[actionList.size()]);
                new MaterialDialog.Builder(BlogWebViewActivity.this)
                        .title(R.string.action_share)
                        .titleColor(getResources().getColor(R.color.color1))
                        .items(options)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // Choices are matched by label text instead of position because
                                // positions shift with the installed apps. With neither app
                                // installed, position 0 is the share-to-others entry.
                                if (text.equals(getString(R.string.share_blog_to_facebook))) {
                                    BlogPostModel.shareToFb(getBlogPost(), BlogWebViewActivity.this, "web view page");
                                } else if (text.equals(getString(R.string.share_blog_to_line))) {
                                    BlogPostModel.shareToLine(getBlogPost(), BlogWebViewActivity.this, "web view page");
                                } else if (text.equals(getString(R.string.share_blog_to_others))) {
                                    BlogPostModel.shareToApps(getBlogPost(), BlogWebViewActivity.this, "web view page");
                                } else if (text.equals(getString(R.string.action_open_in_browser))) {
                                    final Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(blogPost.getUrl()));
                                    startActivity(intent);
                                }
                            }
                        }).show();
                break;
            case R.id.map_button:
                // Does the same as the action_view_map menu item: the map screen gets the whole
                // post under blog_object.
                Intent intent = new Intent(this, SinglePlaceMapActivity.class);
                intent.putExtra("blog_object", getBlogPost());
                startActivity(intent);
                break;
            case R.id.author_view:
                // go to profile page
                Intent profileIntent = new Intent(this, ProfileActivity.class);
                // The profile screen receives the whole author model under arg_user_info, unlike
                // Up and back navigation, which pass only an id and a name.
                profileIntent.putExtra("arg_user_info", blogPost.getUser());
                startActivity(profileIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the comment dialog with the post under blog_obj. onCreate calls it when the
     * open_comment extra is true.
     */
    private void showCommentDialog() {
        // show comment dialog fragment
        BlogCommentDialogFragment restaurantDialogFragment = new BlogCommentDialogFragment();
        Bundle arg = new Bundle();
        arg.putParcelable("blog_obj", blogPost);
        restaurantDialogFragment.setArguments(arg);
        restaurantDialogFragment.show(getSupportFragmentManager(), "BlogCommentDialogFragment");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // inflate menu resource
        menu.clear();
        // Clearing the menu first keeps repeated calls, triggered by updateFavoriteButton through
        // supportInvalidateOptionsMenu, from stacking a second copy of the items.
        getMenuInflater().inflate(R.menu.blog_web_view, menu);

        // check if has coupon
        if (getBlogPost().getDeal() != null) {
            MenuItem dealAction = menu.findItem(R.id.action_deal);
            dealAction.setIcon(getResources().getDrawable(R.drawable.action_deal_red));
            dealAction.setVisible(true);
        }

        // check if has restaurant info
        if (getBlogPost().getRestaurant() != null) {
            MenuItem viewAction = menu.findItem(R.id.action_view_info);
            viewAction.setVisible(true);
        }

        if ( blogPost.getPhone() == null ){
            menu.findItem(R.id.action_phone_call).setVisible(false);
        }

        return true;
    }

    /**
     * type is passed straight into ReportRestaurantRequest along with the post id and the typed
     * text; the menu passes 0 or 1. Unlike the check-in dialog, Send posts even empty text, and
     * the thanks toast appears before the request starts.
     */
    private void showReportDialog(String title, final int type) {
        Context context = new ContextThemeWrapper(BlogWebViewActivity.this, R.style.CustomActionBarTheme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.alert_edit_text, null);
        final EditText inputText = (EditText) dialogView.findViewById(R.id.alert_text_input);

        new MaterialDialog.Builder(BlogWebViewActivity.this)
                .title(title)
                .titleColor(getResources().getColor(R.color.black))
                .theme(Theme.LIGHT)
                .positiveText(R.string.button_send)
                .negativeText(R.string.button_cancel)
                .positiveColor(getResources().getColor(R.color.color1))
                .negativeColor(getResources().getColor(R.color.color4))
                .customView(dialogView, false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        String msg = inputText.getText().toString();
                        MessageUtils.showToast(getApplicationContext(), getString(R.string.report_restaurant_thanks));
                        String blogId = getBlogPost().getId();

                        ReportRestaurantRequest report = new ReportRestaurantRequest(blogId, type, msg);
                        report.execute(new ApiEventSource.ApiEventListener() {
                            @Override
                            public void onApiEvent(ApiEventSource.ApiEventType eventType, Object eventData) {
                            }
                        });
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // just close the dialog
                    }
                }).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up navigation returns to ProfileActivity with the same target when the post was
                // opened from a profile. When this is the task's root activity, it starts
                // MainActivity instead. In every case this activity then finishes.
                boolean isTaskRoot = isTaskRoot();
                Bundle extras = getIntent().getExtras();
                if (extras != null && extras.containsKey("profile_target_user_id")) {
                    // go back to profile activity if click from user profile
                    final Intent intent = new Intent(this, ProfileActivity.class);
                    intent.putExtra("profile_target_user_id",
                            extras.getString("profile_target_user_id"));
                    intent.putExtra("profile_target_user_name",
                            extras.getString("profile_target_user_name"));
                    startActivity(intent);
                } else if (isTaskRoot) {
                    final Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                finish();
                return true;
            // This parent item only opens its submenu, so the click is consumed with no action.
            case R.id.action_report_restaurant:
                // don't do anything;
                return true;
            case R.id.report_0:
                showReportDialog(getString(R.string.report_restaurant_0), 0);
                return true;
            case R.id.report_1:
                showReportDialog(getString(R.string.report_restaurant_1), 1);
                return true;
            // The third report choice composes an email instead of calling the API. The recipient
            // and subject come from resources, the body ends with the post's server URL, and the
            // message/rfc822 type limits the chooser to mail apps.
            case R.id.report_2:
                // email intent
                String feedback_to = getString(R.string.feedback_email_to);
                String subject = getString(R.string.report_restaurant_email_subject);
                String text = getString(R.string.report_restaurant_target) + getBlogPost().getServerUrl();

                Intent mIntent = new Intent(Intent.ACTION_SEND);
                mIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{feedback_to});
                mIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                mIntent.putExtra(Intent.EXTRA_TEXT, text);
                mIntent.setType("message/rfc822");
                startActivity(mIntent);
                return true;
            case R.id.action_deal:
                // Logs the same event code and opens the same dialog as the automatic deal dialog
                // in onCreate.
                BlogEventTracker.track(BlogWebViewActivity.this, blogPost.getId(), blogPost.getTrackingId(), 3);

                // show deal dialog fragment
                DealDetailDialogFragment dealDialogFragment = new DealDetailDialogFragment();
                Bundle arg = new Bundle();
                arg.putParcelable("blog_obj", getBlogPost());
                dealDialogFragment.setArguments(arg);
                dealDialogFragment.show(getSupportFragmentManager(), "DealDetailDialogFragment");
                return true;
            case R.id.action_view_map:
                // open map page
                Intent intent = new Intent(this, SinglePlaceMapActivity.class);
                intent.putExtra("blog_object", getBlogPost());
                startActivity(intent);
                return true;
            case R.id.action_phone_call:
                String displayNumber = blogPost.getPhone();
                // Strips every non-digit, so a displayed 02-1234-5678 becomes 0212345678, which is
                // both shown in the confirmation and dialed. The item is hidden when the phone is
                // null, so this line expects a non-null number.
                final String number = displayNumber.replaceAll("\\D", "");

                new MaterialDialog.Builder( BlogWebViewActivity.this )
                        .theme( Theme.LIGHT )
                        .content( String.format(getString(R.string.phone_call_alert_text), number ) )
                        .positiveText(R.string.action_phone_call)
                        .negativeText(R.string.action_cancel )
                        .positiveColor(getResources().getColor( R.color.color1) )
                        .negativeColor(getResources().getColor( R.color.color4) )
                        .callback(new MaterialDialog.ButtonCallback(){
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // The analytics event and event code 8 are sent on confirmation,
                                // before the permission check, so they count even if the
                                // permission is then denied.
                                Analytics.sendEvent(BlogWebViewActivity.this, "ui_action_3.0", "confirmed phon call", "web view page" );
                                BlogEventTracker.track(BlogWebViewActivity.this, blogPost.getId(),
                                        blogPost.getTrackingId(), 8);

                                final Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(Uri.parse("tel:" + number ));

                                // check phone call permission
                                if (ActivityCompat.checkSelfPermission(BlogWebViewActivity.this, Manifest.permission.CALL_PHONE)
                                        != PackageManager.PERMISSION_GRANTED) {

                                    // save pending phone number
                                    SpHelper.getDefaultSp()
                                            .edit()
                                            .putString("pending_phone_call", number)
                                            .apply();

                                    // permission not granted
                                    ActivityCompat.requestPermissions(BlogWebViewActivity.this,
                                            new String[] {Manifest.permission.CALL_PHONE},
                                            48);
                                } else {
                                    // start intent
                                    startActivity(callIntent);
                                }
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                // do nothing
                            }
                        }).show();

                return true;
            case R.id.action_view_info:
                if ( getBlogPost().getRestaurant() != null ) {
                    // show restaurant dialog fragment
                    RestaurantDialogFragment restaurantDialogFragment = new RestaurantDialogFragment();
                    Bundle args = new Bundle();
                    args.putParcelable("blog_obj", getBlogPost());
                    restaurantDialogFragment.setArguments(args);
                    restaurantDialogFragment.show(getSupportFragmentManager(), "RestaurantDialogFragment");
                }

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The stored number is removed whatever the outcome, so a denied request leaves nothing
        // behind. The call starts only when a number was found and the first result is a grant.
        if (requestCode == 48) {
            // the call stored when the permission was asked for is placed once it is granted
            String number = SpHelper.getDefaultSp().getString(SpHelper.PENDING_PHONE_CALL, null);
            SpHelper.getDefaultSp().edit().remove(SpHelper.PENDING_PHONE_CALL).apply();
            if (number != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
            }
        }
    }

    @Override
    protected boolean usesCustomToolbar() {
        return true;
    }

    /**
     * Slides the bottom bar, and the author header when there is an author, into view as a page
     * starts loading. A progress value already at 100 means an earlier load finished, so the logo
     * background is hidden instead of the progress bar being shown again.
     */
    @Override
    public void onLoadingStart() {
        if (blogPost.getUser() != null) {
            // show slide in up
            authorView.startAnimation(slideUpInAnim);
            authorView.setVisibility(View.VISIBLE);
        }

        // show slide in down
        bottomBar.startAnimation(slideDownInAnim);
        bottomBar.setVisibility(View.VISIBLE);

        if (progressBar.getProgress() == 100 ) {
            // hide logo background
            logoBackground.setVisibility(View.GONE);
        } else {
            // show progress bar
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadingEnd() {
        // The header slides up only while it is still showing, so the out animation does not
        // replay on a header that is already GONE. The bottom bar always slides out and is set
        // GONE when that animation ends. The padding shown here is hidden again when the next
        // bottom-bar slide-in completes.
        if ( blogPost.getUser() != null ){
            if (authorView.getVisibility() != View.GONE) {
                // show slide out up
                authorView.startAnimation(slideUpOutAnim);
            }
        }

        // show slide out down
        bottomBar.startAnimation(slideDownOutAnim);

        // hide progress bar
        progressBar.setVisibility(View.GONE);
        paddingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed() {
        // On failure only the header slides away and the progress bar hides; the bottom bar stays
        // where it is.
        if ( blogPost.getUser() != null ) {
            // show slide out up
            authorView.startAnimation(slideUpOutAnim);
        }

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void hideLogo() {
        // hide logo background
        logoBackground.setVisibility(View.GONE);
    }

    @Override
    public void onProgressChanged(int newProgress ) {
        // update progress bar
        progressBar.setProgress(newProgress);
        // At 100 the bar hides. onLoadingStart later reads this same value to choose between
        // showing the bar and dropping the logo.
        if ( newProgress == 100 ){
            progressBar.setVisibility(View.GONE);
        }
    }
}
