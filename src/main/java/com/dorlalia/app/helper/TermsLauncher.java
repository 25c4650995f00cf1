/*
 * Opens web pages in WebViewActivity. Each public entry point picks a title and a URL and hands
 * them to openWebView, which passes them as the TITLE and URL extras of an explicit intent.
 */
package com.dorlalia.app.helper;

import android.content.Context;
import android.content.Intent;

import com.dorlalia.app.R;
import com.dorlalia.app.model.MediaItem;
import com.dorlalia.app.ui.comon.WebViewActivity;

public class TermsLauncher {
    /**
     * The three terms launchers use the same localized title and differ only in the URL path they
     * open.
     */
    public static void openTermsOfUse(Context c) {
        openWebView(c, c.getString(R.string.terms_of_use), "https://legal.example/tou-main/");
    }

    public static void openArticle(Context c, MediaItem article) {
        // A null article opens nothing.
        if (article == null) return;
        openWebView(c, article.title, article.url);
    }
    /**
     * The extra keys TITLE and URL are the contract with WebViewActivity; renaming either here
     * means changing what that activity reads.
     */
    public static void openWebView(Context c, String title, String url) {
        Intent intent = new Intent(c, WebViewActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("URL", url);
        c.startActivity(intent);
    }

    public static void openTermsWejoy(Context context) {
        openWebView(context, context.getString(R.string.terms_of_use), "https://legal.example/tou-partner/");

    }

    public static void openTermsTou(Context context) {
        openWebView(context, context.getString(R.string.terms_of_use), "https://legal.example/tou/");
    }
}
