/*
 * Displays the web page named by the intent's "URL" extra under a toolbar titled with its "TITLE"
 * extra. setupViews configures the WebView, picks a cache mode by network state, loads the URL and
 * attaches two clients: PageViewClient keeps followed links inside this view and shows or hides
 * the progress bar as pages start and finish, and ProgressChromeClient moves the bar as loading
 * advances. With no intent or an empty URL setupViews returns before the views are looked up, so
 * webView stays null, which the back handler and the onStart and onStop hooks check for. Back
 * steps through the page history before leaving the screen.
 */
package com.dorlalia.app.ui.comon;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dorlalia.app.R;
import com.dorlalia.app.ui.base.BaseActivity;
import com.dorlalia.app.util2.ViewUtils;

import app.AppConfig;

public class WebViewActivity extends BaseActivity {
    private ProgressBar progressBar;
    private WebView webView;

    private void onBackClick(View view) {
        finish();
    }

    private void loadWebContent() {
        webView.setWebViewClient(new PageViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void setupViews() {
        ViewUtils.setTranslucentStatusBar(getWindow());
        View toolbar = findViewById(R.id.toolbar);
        ViewUtils.setViewPadding(toolbar, toolbar.getPaddingStart(), ViewUtils.getStatusBarHeight(getResources()) + toolbar.getPaddingTop(), toolbar.getPaddingEnd(), toolbar.getPaddingBottom());
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String webUrl = intent.getStringExtra("URL");
        if (TextUtils.isEmpty(webUrl)) {
            return;
        }
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setLoadsImagesAutomatically(true);

        // Enable JS
        webView.getSettings().setJavaScriptEnabled(true);
        // A wide viewport with overview mode lays the page out at its declared width and zooms out
        // so it fits the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // SINGLE_COLUMN asks the WebView to fit content into one column of the view's width.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().supportZoom();

        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // Online, the cache is emptied and normal caching rules apply, so pages are fetched fresh;
        // offline, any cached copy is used even if expired and the network is tried only when none
        // exists.
        if (AppConfig.companion.isNetworkAvailable(this)) {
            webView.clearCache(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //load from cache first
        }

        // Scroll bars are drawn over the content and stay visible instead of fading out.
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        webView.loadUrl(webUrl);
        loadWebContent();

    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        if (getIntent() != null)
            toolbarLayout.setTitle(getIntent().getStringExtra("TITLE"));
        toolbarLayout.setLeftActionClickListener(this::onBackClick);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first; the screen closes only when there is no earlier page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (webView != null) {
            // Pause web content while the screen is hidden
            webView.onPause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (webView != null) {
            // Resume web content when the screen is shown again
            webView.onResume();
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100, and the bar is hidden once the page reports full
            // progress.
            progressBar.setProgress(newProgress);
            if (newProgress >= 100) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps navigation inside this WebView and resets the progress bar for each new page.
     */
    private class PageViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only errors while offline show a warning; other load errors are silent. The
            // isDestroyed check skips the warning when the error arrives after the screen is gone.
            if (!isDestroyed() && !AppConfig.companion.isNetworkAvailable(WebViewActivity.this)) {
                showWarning(R.string.error_network);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the app has handled the link, and loading it here
            // keeps it on this screen instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

    }
}
