package com.quatelin.taipeifoodblogs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;
import com.quatelin.models.RestaurantModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CheckInEditActivity: a check-in at a restaurant, with text, a photo or neither, sent to the API. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostMediaStore.class)
public class CheckInEditActivityTest extends AppTestBase {

    @Before
    public void setUp() {
        load("{restaurants: [{id: 'r1', name: 'Noodle House', lat: 25.03, lng: 121.56}]}");
    }

    /**
     * The restaurant carries only an id and a name, and the check-in comes from blog b1.
     */
    private static CheckInEditActivity open() {
        RestaurantModel restaurant = new RestaurantModel();
        restaurant.id = "r1";
        restaurant.name = "Noodle House";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckInEditActivity.class)
                .putExtra("restaurant", restaurant).putExtra("blog_id", "b1");
        return Robolectric.buildActivity(CheckInEditActivity.class, intent).setup().get();
    }

    private JsonObject onlyCheckIn() {
        // Fails unless exactly one check-in was stored.
        assertEquals(1, server.getRecords("checkins").size());
        return server.getRecords("checkins").get(0).getAsJsonObject();
    }

    @Test
    public void aTextCheckInIsSentAndTheScreenClosesWithOk() throws Exception {
        CheckInEditActivity activity = open();
        ((EditText) activity.findViewById(R.id.check_in_message)).setText("Great noodles");
        activity.findViewById(R.id.send_button).performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject checkIn = onlyCheckIn();
        assertEquals("Great noodles", checkIn.get("message").getAsString());
        assertEquals("b1", checkIn.get("ref_blog_id").getAsString());
        assertEquals("r1", checkIn.get("restaurant_id").getAsString());
        // The activity also marks r1 as checked in, in its static map.
        assertEquals(Boolean.TRUE, CheckInEditActivity.checkedInRestaurants.get("r1"));
    }

    @Test
    public void aPhotoIsUploadedFirstAndAlsoPostedToFacebookWhenSwitchedOn() throws Exception {
        // A 480 by 240 red PNG in the cache dir serves as the picked photo.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        Bitmap bitmap = Bitmap.createBitmap(480, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Granted ahead of time, so reading the picked file raises no prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginManager.getInstance().setDeviceAccount("1001", "Amy");
        LoginManager.getInstance().logInWithReadPermissions(null, List.of("public_profile"));
        // The count of Facebook requests so far, so that only the request made by this check-in is
        // inspected.
        int kept = GraphRequest.getKept().size();

        CheckInEditActivity activity = open();
        activity.findViewById(R.id.facebook_switch).performClick();
        activity.findViewById(R.id.check_in_photo).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // 4314 is the request code the photo button uses to ask for an image.
        assertEquals(4314, asked.requestCode);
        // Answers the picker with the file's URI, as a gallery would.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        activity.findViewById(R.id.send_button).performClick();
        await(activity::isFinishing);

        List<String> requests = server.getRequests();
        // The media slot is requested first, then the bytes go to /media/1 as a JPEG.
        assertTrue(requests.get(0).startsWith("POST /api/media/"));
        assertTrue(requests.get(1).matches("POST /media/1 <\\d+ bytes image/jpeg>"));
        assertEquals(server.getUrl() + "/media/1", onlyCheckIn().get("photo").getAsString());
        assertEquals(kept + 1, GraphRequest.getKept().size());
        String posted = GraphRequest.getKept().get(kept);
        // The Facebook post uses the restaurant name, a newline and the blog link, with a 960 by
        // 480 photo, twice the picked 480 by 240.
        assertTrue(posted, posted.startsWith("POST me/photos as 1001 message=Noodle House\nhttps://foodblog.example/blog/b1 photo=960x480"));
    }

    @Test
    public void sendingNothingAsksFirstAndSendStillSubmits() throws Exception {
        CheckInEditActivity activity = open();
        activity.findViewById(R.id.send_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nothing to say?", shadowOf(dialog).getTitle().toString());
        // Nothing is sent while the dialog is open.
        assertTrue(server.getRequests().isEmpty());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(activity.isFinishing());
        assertTrue(server.getRequests().isEmpty());

        activity.findViewById(R.id.send_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(activity::isFinishing);
        // Sending with no text stores the message as JSON null, not as "".
        assertTrue(onlyCheckIn().get("message").isJsonNull());
    }
}
