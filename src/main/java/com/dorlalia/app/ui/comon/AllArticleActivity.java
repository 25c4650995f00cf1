/*
 * Shows one article type as a paged, pull-to-refresh list. handleIntent stores the type id from
 * the intent, setupViews builds the ArticleAdapter and starts the first load, and pulling down
 * calls refresh. When the adapter sees the list scrolled near its end it calls onLoadMore, which
 * appends a null row that the adapter draws as a loading footer, moves to the next page and
 * requests it. Every request raises pendingRequests, and every reply goes through
 * onArticlesLoaded, which applies only the reply that brings responseCount up to pendingRequests.
 */
package com.dorlalia.app.ui.comon;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.dorlalia.app.R;
import com.dorlalia.app.config.AppConfig;
import com.dorlalia.app.model.MediaItem;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.ui.base.BaseActivity;
import com.dorlalia.app.ui.comon.adapter.ArticleAdapter;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.ViewUtils;

import java.util.List;

public class AllArticleActivity extends BaseActivity implements ArticleAdapter.OnLoadMoreListener {
    private ArticleAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private int articleTypeId;
    private int page = 1;
    /**
     * Number of requests started since the last applied reply; compared with responseCount to tell
     * when the last of them has answered.
     */
    private int pendingRequests;
    private int responseCount;

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Merges a reply into the list, but drops replies that come while others are still pending:
     * with a load-more and a refresh both in flight, pendingRequests is 2, the first reply only
     * raises responseCount to 1 and returns, and the second is applied and resets both counters.
     */
    private void onArticlesLoaded(boolean loadMore, List<MediaItem> articles, String error) {
        // Wait until every pending request has answered
        responseCount++;
        if (responseCount < pendingRequests) {
            return;
        }
        pendingRequests = 0;
        responseCount = 0;
        if (!TextUtils.isEmpty(error)) {
            showError(error);
        }
        // Removing the footer also clears the adapter's loadingMore flag, so scrolling can ask for
        // another page.
        if (loadMore) {
            adapter.removeLoadingFooter();
        }
        if (ListUtils.size(articles) > 0) {
            if (loadMore) {
                adapter.appendArticles(articles);
            } else {
                adapter.setArticles(articles);
            }
        } else {
            // An empty further page undoes the increment made in onLoadMore, so the next scroll
            // asks for that page again; e.g. page 3 coming back empty sets page to 2, and page is
            // held at 1 or more.
            if (loadMore) {
                page--;
                if (page <= 0) {
                    page = 1;
                }
            }
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * A fresh load clears the list and restarts at page 1, while a further load keeps the list and
     * requests the current page. With a type id of 0 nothing is requested.
     */
    private void loadArticles(boolean loadMore) {
        if (articleTypeId == 0) return;
        if (!loadMore) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }
            adapter.removeLoadingFooter();
            // Clearing also creates the adapter's backing list, which starts as null, so later
            // appends have a list to add to.
            adapter.clear();
            page = 1;
        }
        pendingRequests++;
        ApiRequests.fetchArticlesByType(this, articleTypeId, page, AppConfig.pageSize, (articles, error) -> onArticlesLoaded(loadMore, articles, error));
    }

    private void refresh() {
        loadArticles(false);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        this.articleTypeId = intent.getIntExtra("ARTICLE_TYPE_ID", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_article;
    }

    @Override
    protected void setupViews() {
        ViewUtils.setTranslucentStatusBar(getWindow());
        View toolbar = findViewById(R.id.toolbar);
        // The status bar is translucent, so the toolbar's top padding grows by the status bar
        // height to keep its content below it.
        ViewUtils.setViewPadding(toolbar, toolbar.getPaddingStart(), ViewUtils.getStatusBarHeight(getResources()) + toolbar.getPaddingTop(), toolbar.getPaddingEnd(), toolbar.getPaddingBottom());
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ArticleAdapter(this, null, articleTypeId, this);
        recyclerView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this::refresh);
        loadArticles(false);
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        toolbarLayout.setTitle(getIntent().getStringExtra("TITLE"));
        toolbarLayout.setLeftActionClickListener(this::onBackClick);
    }

    @Override
    public void onLoadMore() {
        adapter.addArticle(null);
        page++;
        loadArticles(true);
    }
}
