package com.dorlalia.app.ui.module.dorlalia;

import android.os.Bundle;

import com.dorlalia.app.R;
import com.dorlalia.app.ui.base.BaseFragment;

/**
 * One page of AccessChallengeActivity's tabs. The page has no data of its own yet, so it shows
 * its empty state.
 */
public class ChallengeTabFragment extends BaseFragment {

    public static ChallengeTabFragment newInstance() {
        ChallengeTabFragment fragment = new ChallengeTabFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_challenge_tab;
    }

    @Override
    protected void initViews() {

    }
}
