/*
 * Shows the blog post's web page inside a WebView and passes its loading events to the hosting
 * activity. onCreateView inflates the layout and casts the activity to WebViewListener, so a host
 * that doesn't implement it throws ClassCastException. It enables JavaScript and installs a
 * WebViewClient for start, finish and main-frame errors, and a WebChromeClient for progress. Only
 * after both clients are set does it load the URL from getPageUrl.
 */
package com.quatelin.taipeifoodblogs;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatelin.models.BlogPostModel;

/**
 * The post's own page in a web view. Its host hears when loading starts, ends or fails, how far it
 * is, and when the page is on screen so the logo behind it can go.
 */
public class PostWebViewFragment extends BaseFragment {

    /**
     * The activity implements this. One load may report start, then progress several times, then
     * end or failure.
     */
    public interface WebViewListener {
        void onLoadingStart();

        void onLoadingEnd();

        void onLoadingFailed();

        void hideLogo();

        void onProgressChanged(int newProgress);
    }

    /** The page to show: the post on its writer's site. */
    protected String getPageUrl() {
        // Reads the post parceled under "blog_object" in the activity's launch intent. If that
        // extra is missing, the cast yields null and getUrl throws NullPointerException. Being
        // protected, subclasses can override it to show another page.
        return ((BlogPostModel) getActivity().getIntent().getParcelableExtra("blog_object")).getUrl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blog_webview, container, false);
        WebView webView = (WebView) view.findViewById(R.id.webview);
        // Captured as final so both anonymous clients below can call it.
        final WebViewListener listener = (WebViewListener) getActivity();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.onLoadingStart();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onLoadingEnd();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failed images, scripts or inner frames are ignored; only a failure of the main
                // document reports onLoadingFailed.
                if (request.isForMainFrame()) {
                    listener.onLoadingFailed();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                listener.onProgressChanged(newProgress);
                // hideLogo fires on every progress update above zero, so the host receives it many
                // times per load and must tolerate repeats. At 0 the logo stays.
                if (newProgress > 0) {
                    listener.hideLogo();
                }
            }
        });
        // Loading starts only after both clients are installed, so the first onPageStarted and
        // progress callbacks reach the listener.
        webView.loadUrl(getPageUrl());
        return view;
    }
}
