/*
 * Opens AllArticleActivity from the given activity, passing the title and the article type id as
 * the TITLE and ARTICLE_TYPE_ID extras.
 */
package com.dorlalia.app.helper;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.dorlalia.app.ui.comon.AllArticleActivity;

public class ArticleNavigator {
    public static void openArticleList(AppCompatActivity activity, String title, int articleTypeId) {
        Intent intent = new Intent(activity, AllArticleActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("ARTICLE_TYPE_ID", articleTypeId);
        activity.startActivity(intent);
    }
}
