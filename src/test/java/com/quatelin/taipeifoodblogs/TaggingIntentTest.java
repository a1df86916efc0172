/*
 * Drives TaggingIntent under Robolectric against a TagServer that each test starts before it runs
 * and stops after it ends. Each test builds the activity with the server URL and user id as extras
 * and takes the speech-recognition request the activity started. It then feeds a result back with
 * receiveResult and, once the activity is finishing, checks the result code and the JSON string in
 * the "result" extra. The server's recorded requests, together with its delay and failing
 * switches, let the tests tell apart the tagged, untagged, timed-out and cancelled paths.
 */
package com.quatelin.taipeifoodblogs;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.pribeno.citc.m300.tagging.TaggingIntent;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import server.TagServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** TaggingIntent asks the speech recogniser, has the tag server tag the sentence and returns its answer. */
public class TaggingIntentTest extends AppTestBase {
    private TagServer tags;

    @Before
    public void startTagServer() throws Exception {
        tags = TagServer.start(0);
    }

    @After
    public void stopTagServer() {
        // A new server is started for every test, so getRequests only holds calls from the current
        // test. The zero-request check in the cancellation test depends on this.
        tags.stop();
    }

    /** Starts the screen against the tag stand-in and returns it with its request to the recogniser. */
    private TaggingIntent start(int timeoutMillis) {
        Intent intent = new Intent().putExtra("http", tags.getUrl() + TagServer.PATH).putExtra("userid", "u7");
        // A positive timeout is put into the extras; passing 0 leaves the "timeout" extra out
        // entirely.
        if (timeoutMillis > 0) {
            intent.putExtra("timeout", timeoutMillis);
        }
        // setup() moves the activity through create to resume. By that point it has already
        // started the recognition request that the tests read with
        // getNextStartedActivityForResult.
        return Robolectric.buildActivity(TaggingIntent.class, intent).setup().get();
    }

    private static Intent recognised(String sentence) {
        // The recogniser's results list puts the chosen sentence first and an extra candidate
        // second. The tests expect only the first entry to be tagged, so "ramen" is tagged and
        // "other" is not.
        return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of(sentence, "other")));
    }

    private static void assertCanceled(Activity activity) throws InterruptedException {
        // The activity answers asynchronously, so the result code is only read after the activity
        // reports that it is finishing.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aRecognisedSentenceReturnsTheServersTags() throws Exception {
        TaggingIntent activity = start(3000);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());

        // The sentence ends with a space, but both rawStr and the text sent to the server come
        // back as "ramen near Taipei 101". This shows the activity trims the sentence before using
        // it.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, recognised("ramen near Taipei 101 "));
        await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject result = JsonParser.parseString(shadowOf(activity).getResultIntent().getStringExtra("result")).getAsJsonObject();
        assertEquals("Taipei 101", result.get("location").getAsString());
        assertEquals("ramen", result.get("keywords").getAsString());
        assertEquals("ramen near Taipei 101", result.get("rawStr").getAsString());
        // The query is form-encoded, with spaces turned into '+'. The userid from the extra comes
        // before the text.
        assertTrue(tags.getRequests().get(0).endsWith("userid=u7&text=ramen+near+Taipei+101"));
    }

    @Test
    public void aCancelledRecognitionOrAnotherRequestCodeReturnsCanceled() throws Exception {
        TaggingIntent cancelled = start(0);
        ShadowActivity.IntentForResult asked = shadowOf(cancelled).getNextStartedActivityForResult();
        shadowOf(cancelled).receiveResult(asked.intent, Activity.RESULT_CANCELED, new Intent());
        assertCanceled(cancelled);

        TaggingIntent other = start(0);
        // onActivityResult is called directly with requestCode + 1, so the result does not match
        // the activity's own request. The activity must cancel without tagging anything.
        other.onActivityResult(asked.requestCode + 1, Activity.RESULT_OK, recognised("ramen"));
        assertCanceled(other);
        // Zero requests across both cases shows that neither a cancelled recognition nor a foreign
        // request code reaches the tag server.
        assertEquals(0, tags.getRequests().size());
    }

    @Test
    public void aServerPastTheTimeoutReturnsCanceledAndAFailingOneTheSentenceUntagged() throws Exception {
        // The server answers after 500 ms but the timeout is 100 ms, so the answer comes too late.
        // The activity gives up with RESULT_CANCELED.
        tags.setDelay(500);
        TaggingIntent slow = start(100);
        shadowOf(slow).receiveResult(shadowOf(slow).getNextStartedActivityForResult().intent, Activity.RESULT_OK, recognised("ramen"));
        assertCanceled(slow);

        tags.setDelay(0);
        // A failing server does not count as a cancel. The activity still returns RESULT_OK, with
        // empty location and keywords and the untouched sentence as rawStr.
        tags.setFailing(true);
        TaggingIntent failed = start(3000);
        shadowOf(failed).receiveResult(shadowOf(failed).getNextStartedActivityForResult().intent, Activity.RESULT_OK, recognised("ramen"));
        await(failed::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(failed).getResultCode());
        assertEquals("{\"location\":\"\",\"keywords\":\"\",\"rawStr\":\"ramen\"}",
                shadowOf(failed).getResultIntent().getStringExtra("result"));
    }
}
