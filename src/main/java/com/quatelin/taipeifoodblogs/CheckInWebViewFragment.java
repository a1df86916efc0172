/*
 * A PostWebViewFragment whose page URL is the server URL of the post in its "blog_obj" argument,
 * the key that newInstance stores the post under and getPageUrl reads back.
 */
package com.quatelin.taipeifoodblogs;

import android.os.Bundle;

import com.quatelin.models.BlogPostModel;

/**
 * A check-in's page on the app's site, in a web view like a post's.
 */
public class CheckInWebViewFragment extends PostWebViewFragment {

    public interface WebViewListener extends PostWebViewFragment.WebViewListener {
    }

    public static CheckInWebViewFragment newInstance(BlogPostModel blogPost) {
        CheckInWebViewFragment fragment = new CheckInWebViewFragment();
        Bundle args = new Bundle();
        args.putParcelable("blog_obj", blogPost);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getPageUrl() {
        return ((BlogPostModel) getArguments().getParcelable("blog_obj")).getServerUrl();
    }
}
