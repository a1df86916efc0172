/*
 * Resolves a blog post by id and forwards to the right screen. onCreate takes the id from the
 * "blog_id" extra or from the last path segment of the launching URI, then runs a
 * BlogDetailRequest with this activity as listener. onApiEvent shows the progress indicator around
 * the request and, on success, opens BlogWebViewActivity with the fetched post plus selected
 * extras copied from its own intent; an empty result or a failure opens the post's web page
 * instead. In every outcome this activity finishes right after starting the next one.
 */
package com.quatelin.taipeifoodblogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.quatelin.framework.ApiEventSource;
import com.quatelin.framework.FrameworkConfig;
import com.quatelin.models.BlogPostModel;
import com.quatelin.taipeifoodblogs.api.BlogDetailRequest;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;

public class GetBlogDetailActivity extends BaseActivity implements ApiEventSource.ApiEventListener {

	private String mBlogId;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(5);
        setContentView(R.layout.activity_get_blog_detail);
        
        if (getIntent() != null
            && getIntent().getExtras() != null
            && getIntent().getExtras().containsKey("blog_id")) {
        	
        	mBlogId = getIntent().getExtras().getString("blog_id");
        } else {
        	// fetch blog id from URL scheme
        	String fullPath = getIntent().getData().getEncodedPath();
        	// Without a "blog_id" extra the intent must carry a data URI. Example: the path
        	// "/blog/123-some-title" is cut at the first "-" to "/blog/123", then split at "/"
        	// into ["", "blog", "123"], giving "123".
        	String[] parts = fullPath.split("-")[0].split("/");
	        
        	mBlogId = parts[parts.length - 1];
            FrameworkConfig.debug(this, "blog_id: " + mBlogId);
        }
        
        // mBlogId is set before the request starts, so both the success and failure branches can
        // build the fallback page address from it.
        BlogDetailRequest blogDetailRequest = new BlogDetailRequest(mBlogId);
        blogDetailRequest.execute(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.get_blog_detail, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = false;
	    switch (item.getItemId()) {
	        // The home button enabled in onCreateOptionsMenu simply closes this screen.
	        case android.R.id.home:
	            finish();
	            result = true;
	            break;
	        default:
	            result = super.onOptionsItemSelected(item);
	            break;
	    }

	    return result;
	}

	@Override
	public void onApiEvent(ApiEventSource.ApiEventType type, Object data) {
		switch (type) {
		case PREPARE:
			setSupportProgressBarIndeterminateVisibility(true);
			break;

		case SUCCESS:
			// A successful request that returns no post is handled the same way as FAILED.
			if (data == null) {
				// no post data, show the web page instead
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://foodblog.example/blog/" + mBlogId + "/"));
		        startActivity(intent);
		        finish();
			} else {
				BlogPostModel postObj = (BlogPostModel) data;
				Intent intent = new Intent(this, BlogWebViewActivity.class);
				FrameworkConfig.debug("GetBlog", postObj.toString());
				intent.putExtra("blog_object", postObj);
				// Profile extras are copied only when the target user id is present; the user name
				// goes along with it as given.
				if (getIntent().getExtras() != null
					&& getIntent().getExtras().containsKey("profile_target_user_id")) {
					intent.putExtra("profile_target_user_id", getIntent().getExtras().getString("profile_target_user_id"));
					intent.putExtra("profile_target_user_name", getIntent().getExtras().getString("profile_target_user_name"));
				}
				
				if (getIntent().getExtras() != null
					&& getIntent().getExtras().containsKey("is_from_notification")){
					intent.putExtra("is_from_notification", true);
				}
				
				if (getIntent().getExtras() != null
					&& getIntent().getExtras().containsKey("show_restaurant")){
					intent.putExtra("show_restaurant", getIntent().getExtras().getBoolean("show_restaurant"));
				}
				
				 // Finishing right after starting keeps this screen off the back stack, so going
				 // back from the post skips it, and the zero transition hides the swap.
				 startActivity(intent);
		         // removes animation done by startActivity
		         overridePendingTransition(0, 0);
		         finish();
			}
			break;
			
		case FAILED:
			// request failed, show the web page instead
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://foodblog.example/blog/" + mBlogId + "/"));
	        startActivity(intent);
	        finish();
			break;

		case FINISHED:
			setSupportProgressBarIndeterminateVisibility(false);
			break;

		default:
			break;
		}
		
	}


    @Override
    public void onStart()
    {
        super.onStart();
        // Sessions opened here are closed in onStop, tying both analytics services to the visible
        // lifetime of the screen.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
