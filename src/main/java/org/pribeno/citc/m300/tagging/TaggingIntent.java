/*
 * Runs one speech-to-tags round. onCreate reads optional extras for server URL, user id and
 * timeout, then launches the speech recognizer. onActivityResult takes the top recognized sentence
 * and passes it, with the URL and user id, to a background task, waiting up to the timeout. When
 * the task completes, the activity returns the tags plus two elapsed-time strings to the caller.
 * Every failure path instead finishes with RESULT_CANCELED and an empty intent.
 */
package org.pribeno.citc.m300.tagging;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.util.Log;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TaggingIntent extends Activity {
    /**
     * Extra keys: the first three are read on launch, and the last three name extras in the
     * returned result intent.
     */
    public static String urlKey = "http";
    public static String userIdKey = "userid";
    public static String timeoutKey = "timeout";
    public static String resultKey = "result";

    public static String startTimeKey = "stttime";
    public static String taggingTimeKey = "taggingtime";

    private String serverUrl = "";
    private String userId = "";
    private int timeoutMillis = 1000;
    /**
     * Checked in onActivityResult to tell the recognizer's reply apart from any other result.
     */
    private int recognizeRequestCode = 466453;

    /**
     * Wall-clock stamps, paired so that each returned duration is the difference of one pair.
     */
    private long startTime = 0;
    private long recognizeEndTime = 0;
    private long taggingStartTime = 0;
    private long taggingEndTime = 0;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to a fixed endpoint and the device's ANDROID_ID as the user id; each is
        // replaced only when the launching intent carries that key.
        serverUrl = "http://tagserver.example:9000/v1/getEatTag";
        userId = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(urlKey))
                serverUrl = extras.getString(urlKey);
            if (extras.containsKey(userIdKey))
                userId = extras.getString(userIdKey);
            if (extras.containsKey(timeoutKey))
                timeoutMillis = extras.getInt(timeoutKey);
        }
        Log.i("Tagging", "IP = " + serverUrl);
        Log.i("Tagging", "userid =" + userId);

        final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "請說出...");
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        // Stamped just before the recognizer launches, so the first reported duration includes the
        // user's speaking time.
        startTime = System.currentTimeMillis();
        startActivityForResult(intent, recognizeRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != recognizeRequestCode) {
            Log.d("TAGGING", "不是語音辨識");
            finishCanceled();
        } else if (resultCode != RESULT_OK) {
            Log.e("TAGGING", "語音辨識失敗");
            finishCanceled();
        } else {
            RecognizeTask task = new RecognizeTask();
            try {
                List<String> results = data.getStringArrayListExtra(
                        RecognizerIntent.EXTRA_RESULTS);
                // Only the first, highest-ranked of up to five hypotheses is used, with
                // surrounding whitespace removed.
                String sentence = results.get(0).trim();
                Log.i("TAGGING", sentence);
                recognizeEndTime = System.currentTimeMillis();
                taggingStartTime = System.currentTimeMillis();
                // Waits for the tagging request, bounded by the configured timeout
                task.execute(serverUrl, userId, sentence)
                        .get(timeoutMillis, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.d("TAGGING", "InterruptedException");
                finishCanceled();
            } catch (ExecutionException e) {
                Log.d("TAGGING", "ExecutionException");
                finishCanceled();
            } catch (TimeoutException e) {
                // On timeout the task is cancelled with interruption, so AsyncTask skips
                // onPostExecute and no result is delivered through it.
                task.cancel(true);
                Log.d("TAGGING", "Task has benn canceled");
                finishCanceled();
            }
        }
    }

    private void finishCanceled() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    private void finishWithResult(String result){
        Intent resultIntent = new Intent();
        resultIntent.putExtra(resultKey, result);
        // Durations are sent as decimal strings; for example, startTime 1000 and recognizeEndTime
        // 3500 give "2500".
        resultIntent.putExtra(startTimeKey, "" + (recognizeEndTime - startTime));
        resultIntent.putExtra(taggingTimeKey, "" + (taggingEndTime - taggingStartTime));
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Expects params in the order URL, user id, sentence; the network call runs off the UI thread,
     * and its result comes back on it.
     */
    private class RecognizeTask extends AsyncTask<String, Void, String>
            {
        @Override
        protected String doInBackground(String... params) {
            return fetchTags(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String fetchTags(String... params)
        {
            return new TagClient().requestTags(params[0], params[1], params[2]);
        }

        protected void handleResult(String result)
        {
            // Stamped before finishing, so the tagging duration spans from just before execute to
            // result delivery.
            taggingEndTime = System.currentTimeMillis();
            finishWithResult(result);
            super.onPostExecute(result);
        }
    }


}
