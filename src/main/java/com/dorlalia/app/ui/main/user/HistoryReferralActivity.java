/*
 * Shows referrals passed in the "MODEL_ARRAY_LIST" parcelable extra, and nothing is fetched. The
 * window gets a translucent status bar, and the toolbar's top padding grows by the status bar
 * height. The toolbar's left action closes the screen.
 */
package com.dorlalia.app.ui.main.user;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlalia.app.R;
import com.dorlalia.app.ui.base.BaseActivity;
import com.dorlalia.app.util2.ViewUtils;

import java.util.ArrayList;

public class HistoryReferralActivity extends BaseActivity {
    private ReferralAdapter referralAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_referral;
    }

    @Override
    protected void setupViews() {
        ViewUtils.setTranslucentStatusBar(getWindow());
        View toolbar = findViewById(R.id.toolbar);

        // keep the toolbar below the status bar
        ViewUtils.setViewPadding(toolbar,
                toolbar.getPaddingStart(),
                ViewUtils.getStatusBarHeight(getResources()) + toolbar.getPaddingTop(),
                toolbar.getPaddingEnd(),
                toolbar.getPaddingBottom());

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Raw ArrayList taken straight from the intent and handed to ReferralAdapter as is. A
        // missing extra yields null.
        ArrayList data = getIntent().getParcelableArrayListExtra("MODEL_ARRAY_LIST");
        referralAdapter = new ReferralAdapter(this, data, null);
        recyclerView.setAdapter(referralAdapter);
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();

        toolbarLayout.setLeftActionClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        finish();
    }
}
