/*
 * Hosts the payment page for an order inside the payment view from napas.payment, and lets that
 * page send the user back to the main screen. setupViews reads the page URL from the intent,
 * enables JavaScript, exposes PaymentJsInterface to the page as JSInterface, and starts the
 * payment with a bearer token header. Two web clients drive the progress bar, while the
 * PaymentListener callbacks only log or do nothing. If the intent, user, token or URL is missing,
 * setupViews stops before the web view is set up, so later methods check webView for null.
 */
package com.dorlalia.app.ui.main.buymembership;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dorlalia.app.R;
import com.dorlalia.app.config.AppConfig;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.model.User;
import com.dorlalia.app.ui.base.BaseActivity;
import com.dorlalia.app.ui.main.MainActivity;
import com.dorlalia.app.util2.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import napas.payment.NapasView;
import napas.payment.PaymentParams;

public class WebViewPaymentActivity extends BaseActivity implements NapasView.PaymentListener {
    private NapasView webView;
    private ProgressBar progressBar;
    /**
     * Passed to startPayment as its device id argument.
     */
    private String deviceId = AppConfig.getBaseUrl();
    WebViewPaymentActivity.PaymentJsInterface jsInterface;

    public class PaymentJsInterface {
        Context context;

        PaymentJsInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void changeActivity() {
            Intent intent = new Intent(WebViewPaymentActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view_payment;
    }

    @Override
    protected void setupViews() {
        ViewUtils.setTranslucentStatusBar(getWindow());
        View toolbar = findViewById(R.id.toolbar);
        // The status bar is made translucent, so the toolbar is padded down by the status bar
        // height to stay clear of it.
        ViewUtils.setViewPadding(toolbar, toolbar.getPaddingStart(),
                ViewUtils.getStatusBarHeight(getResources()) + toolbar.getPaddingTop(),
                toolbar.getPaddingEnd(),
                toolbar.getPaddingBottom());

        Intent intent = getIntent();
        User user = UserSession.getCurrentUser();
        String token = UserSession.getLoginIdentifier();
        if (intent == null || user == null || TextUtils.isEmpty(token)) {
            return;
        }
        String url = intent.getStringExtra("URL");
        if (TextUtils.isEmpty(url)) {
            return;
        }

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (NapasView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().supportZoom();
        jsInterface = new PaymentJsInterface(this);
        // After this call, the page can call JSInterface.changeActivity().
        webView.addJavascriptInterface(jsInterface, "JSInterface");
        Map<String, String> headers = new HashMap<String, String>();
        // The login identifier is sent as a bearer token with the payment request.
        headers.put("Authorization", "Bearer " + token);
        webView.startPayment(url, deviceId, headers, this);

        // The clients are set after startPayment. They drive the progress bar and keep navigation
        // inside this view.
        setupWebClients();
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        if (getIntent() != null) {
            toolbarLayout.setTitle(getIntent().getStringExtra("TITLE"));
        }
        toolbarLayout.setLeftActionClickListener(this::onBackClick);
        toolbarLayout.setRightAction(null);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void setupWebClients() {
        webView.setWebViewClient(new PaymentWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web history before it leaves the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The web view is resumed and paused together with the activity's visibility.
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onSslError(SslErrorHandler sslErrorHandler) {
        Log.d(className, "onReceivedSslError: " + sslErrorHandler.toString());
    }

    @Override
    public void onHandlerReady(PaymentParams paymentParams) {
        Log.d(className, "onSuccess: " + paymentParams.toString());
    }

    @Override
    public void onErrorPage(String s) {
        Log.d(className, "onError: " + s);
    }

    @Override
    public void onPaymentStarted() {

    }

    @Override
    public void onPageLoaded() {

    }

    private class PaymentWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new page resets the bar to 0 and shows it.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(className, "onPageFinished: " + url);
            super.onPageFinished(view, url);
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
            Log.d(getClass().getSimpleName(), "onPageFinished: ");
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, final WebResourceError error) {
            super.onReceivedError(view, request, error);
            Log.d(className, "onReceivedError: " + error);
            // The network error message is shown only while the activity is alive and the device
            // is offline; other load errors are only logged.
            if (!isDestroyed() && !app.AppConfig.companion.isNetworkAvailable(WebViewPaymentActivity.this)) {
                showErrorRes(R.string.error_network);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(className, "shouldOverrideUrlLoading: " + url);
            view.loadUrl(url);
            return true;
        }
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Hides the bar once loading reports 100.
            progressBar.setProgress(newProgress);
            if (newProgress >= 100) progressBar.setVisibility(View.GONE);

        }
    }
}
