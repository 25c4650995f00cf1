package com.dorlalia.app.helper;

import android.content.Intent;

import com.dorlalia.app.ui.comon.AllArticleActivity;

public class ArticleNavigator {
    public static void openAllArticles(android.support.v7.app.c_2 activity, String title, int articleTypeId) {
        Intent intent = new Intent(activity, AllArticleActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("ARTICLE_TYPE_ID", articleTypeId);
        activity.startActivity(intent);
    }
}
