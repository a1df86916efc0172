/*
 * Lets the signed-in user post a check-in at a restaurant with an optional message and photo, and
 * optionally share it to Facebook. The restaurant and an optional blog id arrive as intent extras,
 * the photo picker result fills photoBitmap, and the send button starts submitCheckIn. With a
 * photo, the flow runs createMediaPost, then uploadPhoto, then postCheckIn with the uploaded URL;
 * without one it goes straight to postCheckIn. A progress dialog is shown at the start and
 * dismissed either by the success path in postCheckIn or by reportCheckInFailure, which every
 * failure path calls.
 */
package com.quatelin.taipeifoodblogs;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.quatelin.framework.CircleTransform;
import com.quatelin.framework.DensityUtils;
import com.quatelin.framework.FrameworkConfig;
import com.quatelin.framework.MessageUtils;
import com.quatelin.models.ApiModels.JsonResponse;
import com.quatelin.models.ApiModels.MediaPostImageResponse;
import com.quatelin.models.ApiModels.ServerResponse;
import com.quatelin.models.RestaurantModel;
import com.quatelin.taipeifoodblogs.api.RetrofitHelper;
import com.quatelin.taipeifoodblogs.utils.SpHelper;
import com.squareup.picasso.Picasso;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckInEditActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Static and shared across instances, mapping a restaurant id to true once a check-in for it
     * succeeds. This class only adds true entries.
     */
    public static Map<String, Boolean> checkedInRestaurants = new HashMap<>();

    private Toolbar toolbar;
    private ImageView userImageView, photoView, sendButton;
    private TextView checkActionView;
    private EditText messageEdit;
    private SwitchCompat facebookSwitch;

    /**
     * Set only from the photo picker result; when non-null, submitCheckIn takes the upload path.
     */
    private Bitmap photoBitmap;
    private RestaurantModel restaurant;
    private String blogId;
    public ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().setBackgroundDrawableResource(R.color.color22);
        setContentView(R.layout.activity_check_in_edit);

        // restaurant must be present, because its name is read just below. blogId may be null or
        // empty; in that case it is left out of the check-in request.
        restaurant = getIntent().getParcelableExtra("restaurant");
        blogId = getIntent().getStringExtra("blog_id");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        userImageView = (ImageView) findViewById(R.id.check_in_user_image);
        checkActionView = (TextView) findViewById(R.id.check_action);
        messageEdit = (EditText) findViewById(R.id.check_in_message);
        photoView = (ImageView) findViewById(R.id.check_in_photo);
        facebookSwitch = (SwitchCompat) findViewById(R.id.facebook_switch);
        sendButton = (ImageView) findViewById(R.id.send_button);

        SharedPreferences prefs = SpHelper.getDefaultSp();
        String actionFormat = getString(R.string.check_in_action_format);
        String displayName = prefs.getString("server_name_key", null);
        // The shown name prefers the server-side name, then the Facebook name, then "-".
        if (displayName == null) {
            displayName = prefs.getString("fb_name_key", "-");
        }
        checkActionView.setText(
                Html.fromHtml(String.format(actionFormat, displayName, restaurant.name))
        );

        String userPhoto = prefs.getString("server_profile_photo_key", null);
        // Without a server profile photo, the Facebook picture for the stored Facebook id is
        // loaded instead.
        if (userPhoto == null) {
            String fbId = prefs.getString("fb_id_key", "");
            userPhoto = "https://graph.facebook.com/" + fbId + "/picture";
        }
        Picasso.with(this)
                .load(userPhoto)
                .transform(new CircleTransform(false))
                .noFade()
                .resize(DensityUtils.dpToPx(35), DensityUtils.dpToPx(35))
                .centerCrop()
                .into(userImageView);

        Picasso.with(this)
                .load(R.drawable.camera_icon)
                .noFade()
                .resize(DensityUtils.dpToPx(32), DensityUtils.dpToPx(32))
                .into(photoView);

        facebookSwitch.setOnCheckedChangeListener(this);
        photoView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only switching on matters. If a current Facebook token has a permission set that lacks
        // publish_actions, a publish login is started; with no token nothing happens and the
        // switch stays on.
        if (isChecked) {
            if (AccessToken.getCurrentAccessToken() != null &&
                    AccessToken.getCurrentAccessToken().getPermissions() != null &&
                    !AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
                LoginManager.getInstance().logInWithPublishPermissions(this,
                        Arrays.asList("publish_actions"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.send_button:

                // A check-in needs a photo or a non-empty message. With neither, the dialog asks
                // for confirmation: its positive button submits anyway, while cancel does nothing.
                if (photoBitmap != null
                        || (messageEdit.getText() != null && !messageEdit.getText().toString().isEmpty())) {

                    submitCheckIn();

                } else {

                    new MaterialDialog.Builder(this)
                            .title(R.string.check_in_empty_alert_title)
                            .titleColor(getResources().getColor(R.color.black))
                            .theme(Theme.LIGHT)
                            .positiveText(R.string.button_send)
                            .negativeText(R.string.button_cancel)
                            .positiveColor(getResources().getColor(R.color.color1))
                            .negativeColor(getResources().getColor(R.color.color4))
                            .content(R.string.checkin_empty_alert_message)
                            .callback(new MaterialDialog.ButtonCallback() {

                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    submitCheckIn();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {

                                }

                            })
                            .show();
                }

                break;
            case R.id.check_in_photo:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // 4314 is the request code that onActivityResult matches to recognise this
                // picker's result.
                startActivityForResult(Intent.createChooser(intent, "Choose a Picture"), 4314);
                break;
        }
    }

    private void submitCheckIn() {

        // The indeterminate dialog is kept in a field so the asynchronous callbacks can dismiss it
        // later.
        progressDialog = ProgressDialog.show(this,
                getString(R.string.check_in_progress_title),
                getString(R.string.check_in_progress_message), true);

        if (photoBitmap != null) {

            // The media post is created with an empty form, and uploadPhoto parses the "url" field
            // of its response. A missing or non-string field throws into the catch, which reports
            // failure.
            HashMap<String, String> postData = new HashMap<>();
            RetrofitHelper.getService().createMediaPost(postData).enqueue(new Callback<JsonResponse>() {
                @Override
                public void onResponse(Call<JsonResponse> call, Response<JsonResponse> response) {
                    try {
                        JsonResponse responseData = response.body();
                        if (responseData != null && responseData.success) {
                            String postUrl = responseData.response.get("url").getAsString();
                            uploadPhoto(postUrl);
                        } else {
                            reportCheckInFailure();
                        }
                    } catch (Exception e) {
                        reportCheckInFailure();
                    }
                }

                @Override
                public void onFailure(Call<JsonResponse> call, Throwable t) {
                    reportCheckInFailure();
                }
            });

        } else {

            // Without a photo, the check-in request and the Facebook post are sent independently.
            // The Facebook post neither waits for nor depends on the check-in result, and its
            // callback ignores the response.
            postCheckIn(null);

            if (facebookSwitch.isChecked()) {
                // post it to Facebook
                Bundle fbPostParams = new Bundle();
                // The post text is the message, then a newline and dash if the message was
                // non-empty, then the restaurant name. For example, "Good noodles" at "Noodle
                // House" gives "Good noodles\n-Noodle House", and an empty message gives just
                // "Noodle House".
                String post = "";
                if (messageEdit.getText() != null) {
                    post = post + messageEdit.getText().toString();
                }
                if (!post.isEmpty()) {
                    post += "\n-";
                }
                post += restaurant.name;
                fbPostParams.putString("message", post);
                // Here the blog id goes into a link parameter, whereas the photo path in
                // uploadPhoto appends the same link to the message text.
                fbPostParams.putString("link", "https://foodblog.example/blog/" + blogId);
                GraphRequest graphPostRequest =
                        new GraphRequest(AccessToken.getCurrentAccessToken(), "me/feed", fbPostParams,
                                HttpMethod.POST);
                graphPostRequest.setCallback(new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse graphResponse) {
                    }
                });
                graphPostRequest.executeAsync();
            }

        }
    }

    /**
     * Every failure path ends here. It shows the error and dismisses the progress dialog but
     * leaves the activity open, so the user can send again.
     */
    private void reportCheckInFailure() {
        MessageUtils.showMessage(CheckInEditActivity.this,
                getString(R.string.check_in_failed));
        progressDialog.dismiss();
    }

    private void uploadPhoto(String postUrl) {

        try {

            URI parsedUrl = new URI(postUrl);
            // The media id is the raw URL path without its first character; for example, a path of
            // "/abc123" gives "abc123". A URL that fails to parse is caught below and reported as
            // a failure.
            String mediaId = parsedUrl.getRawPath().substring(1);

            // The bitmap is written as a JPEG at quality 90 into a cache subfolder, in a file
            // named from the current time in milliseconds.
            File cacheDir = new File(getCacheDir(), "iFoodPhoto");
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }
            File photoFile = new File(cacheDir, "photo-" + System.currentTimeMillis() + ".jpg");

            FileOutputStream os = null;
            try {
                os = new FileOutputStream(photoFile);
                photoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                os.flush();
            } catch (IOException e) {
                // If writing fails, failure is reported and nothing is uploaded. The finally block
                // still closes the stream, and a failed close is only logged.
                reportCheckInFailure();
                return;
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        FrameworkConfig.log(CheckInEditActivity.this,
                                "Failed to close output stream");
                    }
                }
            }

            RequestBody reqFile = RequestBody.create(MediaType.parse("image/jpeg"), photoFile);

            // On a successful upload, the returned URL becomes the photo field of the check-in,
            // and postCheckIn handles the rest of the flow.
            RetrofitHelper.getMediaService().uploadImage(mediaId, reqFile).enqueue(new Callback<MediaPostImageResponse>() {
                @Override
                public void onResponse(Call<MediaPostImageResponse> call, Response<MediaPostImageResponse> response) {
                    MediaPostImageResponse data = response.body();
                    if (data != null && data.success) {
                        postCheckIn(data.url);
                    } else {
                        reportCheckInFailure();
                    }
                }

                @Override
                public void onFailure(Call<MediaPostImageResponse> call, Throwable t) {
                    reportCheckInFailure();
                }
            });

            // The Facebook photo post is sent right after the upload is queued, without waiting
            // for the upload or check-in result. Here the blog link is appended to the message as
            // its own line.
            if (facebookSwitch.isChecked()) {
                // post it to Facebook
                Bundle fbPostParams = new Bundle();
                String post = "";
                if (messageEdit.getText() != null) {
                    post = post + messageEdit.getText().toString();
                }
                if (!post.isEmpty()) {
                    post += "\n-";
                }
                post += restaurant.name;
                post += "\n" + "https://foodblog.example/blog/" + blogId;
                fbPostParams.putString("message", post);
                GraphRequest request =
                        GraphRequest.newUploadPhotoRequest(AccessToken.getCurrentAccessToken(), null, photoBitmap,
                                null, fbPostParams, new GraphRequest.Callback() {
                                    @Override
                                    public void onCompleted(GraphResponse response) {
                                    }
                                });
                request.executeAsync();
            }

        } catch (URISyntaxException e) {
            e.printStackTrace();
            reportCheckInFailure();
        }
    }

    private void postCheckIn(String photoPath) {

        // restaurant_id is always sent. ref_blog_id and message are added only when non-empty, and
        // photo only when non-null.
        final Map<String, String> postData = new HashMap<>();
        postData.put("restaurant_id", restaurant.id);
        if (blogId != null && !blogId.isEmpty()) {
            postData.put("ref_blog_id", blogId);
        }

        String message = messageEdit.getText().toString();
        if (message != null && !message.isEmpty()) {
            postData.put("message", message);
        }

        if (photoPath != null) {
            postData.put("photo", photoPath);
        }

        RetrofitHelper.getService().checkIn(postData).enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse data = response.body();
                if (data != null && data.success) {
                    // Success shows a message, returns RESULT_OK to the caller, dismisses the
                    // dialog, records the restaurant in checkedInRestaurants and closes this
                    // screen.
                    MessageUtils.showMessage(CheckInEditActivity.this,
                            getString(R.string.check_in_success_message));
                    setResult(Activity.RESULT_OK);

                    progressDialog.dismiss();
                    checkedInRestaurants.put(restaurant.id, true);
                    finish();
                } else {
                    reportCheckInFailure();
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                reportCheckInFailure();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the picker request that carries a content URI is handled;
        // any other result leaves photoBitmap as it was.
        if (4314 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getData() != null) {

                    // When read permission is not yet granted, it is requested and this result is
                    // not loaded; the image is loaded only when permission is already held.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0x40);
                    } else {
                        Uri selectedImageUri = data.getData();

                        try {
                            // If loading throws IOException, photoBitmap keeps its previous value.
                            // Otherwise the bitmap returned by MessageUtils.scaleBitmap replaces
                            // the loaded one, and that version is what the preview shows and the
                            // upload compresses.
                            photoBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                            photoBitmap = MessageUtils.scaleBitmap(photoBitmap, 960);
                            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            photoView.setImageBitmap(photoBitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }

    }
}
