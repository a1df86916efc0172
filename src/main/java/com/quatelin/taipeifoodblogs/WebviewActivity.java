/*
 * Shows one web page in a WebView, taking its address and an optional title from the intent's
 * extras. The options menu offers back, forward, reload, share and copy link. Store links are
 * handed to an external viewer, and the activity closes once that viewer starts. A progress client
 * shows the title-bar spinner while a page loads. Two share items, each tied to a specific app
 * package, appear only when that package is installed.
 */
package com.quatelin.taipeifoodblogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatelin.framework.MessageUtils;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;

public class WebviewActivity extends BaseActivity {
	private WebView webView;
	private String url;
	private String title;
	private boolean loading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws if this is done
		// later.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_webview);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		webView = (WebView) findViewById(R.id.webview);
		// The url extra is required. Without a title extra the title is empty, so shared text
		// becomes a newline followed by the url.
		url = getIntent().getExtras().getString("url");
		
		if (getIntent().getExtras().containsKey("title")) {
			title = getIntent().getExtras().getString("title");
		}
		else {
			title = "";
		}

		getSupportActionBar().setTitle(title);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Google play protocol
				if (url.startsWith("https://play.google.com/store/apps/")) {

					try {
						String marketUrl = url.replace("https://play.google.com/store/apps/", "market://");
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
						finish();
					}
					catch (ActivityNotFoundException e) {
						// When no app can handle the intent, the page loads in this WebView and
						// the activity stays open.
						view.loadUrl(url);
					}
				}
				else if (url.startsWith("market://")) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						finish();
					}
					catch (ActivityNotFoundException anfe) {
						view.loadUrl(url);
					}
				}
				else {
					view.loadUrl(url);
				}

				// The method returns false on every path, even after loadUrl or starting another
				// activity, so the WebView also goes on with its default handling of the url.
				return false;
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {

				// Progress runs from 0 to 100. The loading flag makes the indicator show once per page,
				// at the first value below 100, and hide at 100.
				if (progress == 100) {
					loading = false;
					setSupportProgressBarIndeterminateVisibility(false);
				}
				else {
					if (loading == false) {
						setSupportProgressBarIndeterminateVisibility(true);
					}
					loading = true;
				}
			}
		});
		// Zoom and wide-viewport settings are applied only on API 11 and later. Turning display
		// controls off while built-in controls are on keeps pinch zoom without on-screen buttons.
		if (Build.VERSION.SDK_INT >= 11) {
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setDisplayZoomControls(false);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setUseWideViewPort(true);
		}
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview, menu);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		boolean hasFacebook = MessageUtils.isAppInstalled("com.facebook.katana", this);
		boolean hasLine = MessageUtils.isAppInstalled("jp.naver.line.android", this);

		if (!hasFacebook) {
			menu.findItem(R.id.blog_share_fb).setVisible(false);
		}
		if (!hasLine) {
			menu.findItem(R.id.blog_share_line).setVisible(false);
		}
		return true;
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		Intent share = null;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		case R.id.action_back:
			webView.goBack();
			break;
		case R.id.action_forward:
			webView.goForward();
			break;
		case R.id.action_refresh:
			// This reloads the current address, which may differ from url after navigation, while
			// sharing and copying still use the starting url and title.
			webView.loadUrl(webView.getUrl());
			break;
		case R.id.blog_share_fb:
			share = new Intent(Intent.ACTION_SEND);
			share.setPackage("com.facebook.katana");
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, title + "\n" + url);
			startActivity(share);
			break;
		case R.id.blog_share_line:
			share = new Intent(Intent.ACTION_SEND);
			// The intent targets one named activity of the app by class, not just its package.
			share.setClassName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, title + "\n" + url);
			startActivity(share);
			break;
		case R.id.blog_share_others:
			Intent othersIntent = new Intent();
			othersIntent.setAction(Intent.ACTION_SEND);
			othersIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + url);
			othersIntent.setType("text/plain");
			// The chooser lists every app that accepts plain text.
			WebviewActivity.this.startActivity(Intent.createChooser(othersIntent, getResources().getText(R.string.share_to)));
			break;
		case R.id.blog_copy_link:
			// Before Honeycomb only the text-package ClipboardManager exists; later releases set a
			// ClipData as the primary clip.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(url);
			}
			else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				android.content.ClipData clip = android.content.ClipData.newPlainText("text label", url);
				clipboard.setPrimaryClip(clip);
			}
			MessageUtils.showToast(WebviewActivity.this, getString(R.string.share_copy_link_success));
			break;
		default:
			// Items not handled here go to the superclass, and its answer is returned.
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
