/*
 * Handles incoming push messages on a worker thread: onHandleIntent keeps only regular messages
 * with non-empty extras and hands them to dispatchMessage, which switches on the numeric "type"
 * extra and forwards to NotifyHelper. Types 0 to 2 first pass through shouldShowMessage, which
 * keeps a hash and arrival time of the last shown message in shared preferences to drop quick
 * repeats; types 3 to 7 skip that check. Whatever the outcome, the wake lock taken by
 * GcmBroadcastReceiver for the intent is released at the end.
 */
package com.quatelin.taipeifoodblogs;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.quatelin.framework.FrameworkConfig;
import com.quatelin.framework.GsonProvider;
import com.quatelin.framework.Logger;
import com.quatelin.framework.MessageUtils;
import com.quatelin.models.BlogPostModel;
import com.quatelin.taipeifoodblogs.utils.NotifyHelper;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Date;

public class GcmIntentService extends IntentService {

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		FrameworkConfig.debug("GcmIntentService", "handle gcm intent");

		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		if (extras != null && !extras.isEmpty()) { // has effect of unparcelling Bundle
			// Only regular GCM messages are handled; send errors, deleted
			// messages and unknown message types are ignored.
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				// Any exception from dispatching, such as a non-numeric "type" string failing
				// Integer.parseInt or malformed blog JSON, is logged and swallowed, so the wake
				// lock below is still released.
				try {
					dispatchMessage(extras);
				} catch (Exception e) {
					FrameworkConfig.error("GcmIntentService", "process notification error");
				}
				
				FrameworkConfig.debug("GcmIntentService", "Received: " + extras.toString());
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Returns true and records the message when it differs from the last recorded one or at least
	 * 5000 ms have passed since it was recorded; a Bundle without "message" yields false. Example:
	 * the same text at 1000 ms and again at 4000 ms is dropped (3000 < 5000) and the stored time
	 * stays 1000, so a third copy at 6000 ms is shown.
	 */
	private boolean shouldShowMessage(Bundle extras) {
		SharedPreferences sharedPref = getSharedPreferences(Logger.class.getSimpleName(), 0);

		boolean shouldShowMessage = false;
		if (extras.get("message") != null) {
			// do not show duplicate message within 5 seconds
			String msgMd5 = MessageUtils.md5(extras.get("message").toString());
			String lastMd5 = sharedPref.getString("last_msg_md5", null);

			long lastReceiveTime = sharedPref.getLong("last_msg_receive_time", 0);
			Date d = new Date();
			long curTime = d.getTime();

			if (lastMd5 == null || !lastMd5.equals(msgMd5) || curTime - lastReceiveTime >= 5000) {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("last_msg_md5", msgMd5);
				editor.putLong("last_msg_receive_time", curTime);
				editor.commit();
				shouldShowMessage = true;
			}
		}
		
		return shouldShowMessage;
	}
	
	
	/**
	 * Without a "type" key nothing happens; a type outside 0 to 7 falls to the default and is
	 * ignored.
	 */
	private void dispatchMessage(Bundle extras) {
		if (extras.containsKey("type")) {
			switch (Integer.parseInt(extras.getString("type"))) {
			case 0: {
				if (shouldShowMessage(extras)) {
					NotifyHelper.showMessage(getApplicationContext(), extras.getString("message"));
				}
				break;
			}

			case 1: {
				if (shouldShowMessage(extras)) {
					NotifyHelper.showAlert(getApplicationContext(), extras.getString("message"));
				}
				break;
			}

			case 2: {
				if (shouldShowMessage(extras)) {
					// Type 2 needs a "target_blog_obj" JSON string that Gson turns into a
					// BlogPostModel; without it no notification appears, even though the message
					// was already recorded as shown.
					BlogPostModel msgTargetBlogModel = null;
					if (extras.containsKey("target_blog_obj")) {
						msgTargetBlogModel = GsonProvider.getGson().fromJson(extras.getString("target_blog_obj"), BlogPostModel.class);
					}
					
					if (msgTargetBlogModel != null) {
						boolean autoOpenComment = false;
						// Only the exact string "true" turns on auto-opening of comments.
						if (extras.containsKey("open_comment")
							&& extras.getString("open_comment").equals("true")) {
							autoOpenComment = true;
						}

						NotifyHelper.showBlogPost(getApplicationContext(), extras.getString("message"), msgTargetBlogModel, autoOpenComment);
					}
				}
				break;
			}

			case 3: {
				NotifyHelper.showTypeThree(extras);
				break;
			}
			case 4: {
				NotifyHelper.showTypeFour(extras);
				break;
			}
			case 5: {
				NotifyHelper.showTypeFive(extras);
				break;
			}

			case 6: {
				NotifyHelper.showTypeSix(extras);
				break;
			}

			case 7: {
				NotifyHelper.showTypeSeven(extras);
				break;
			}

			default:
				break;
			}
		}
	}
	
}
