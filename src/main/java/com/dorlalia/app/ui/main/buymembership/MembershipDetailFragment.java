/*
 * Shows one membership plan in a fragment by reusing the plan row's view holder. newInstance
 * stores the plan and its index as arguments, onCreate reads them back, and initViews binds the
 * plan into the fragment's root view.
 */
package com.dorlalia.app.ui.main.buymembership;

import android.os.Bundle;

import com.dorlalia.app.R;
import com.dorlalia.app.model.Membership;
import com.dorlalia.app.ui.base.BaseFragment;

import java.io.Serializable;

public class MembershipDetailFragment extends BaseFragment implements Serializable {
    private Membership plan;
    private int index;

    public static MembershipDetailFragment newInstance(Membership plan, int index) {

        MembershipDetailFragment f = new MembershipDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("MODEL", plan);
        args.putInt("INDEX", index);
        f.setArguments(args);
        return f;
    }

    private void readArguments() {
        if (getArguments() != null) {
            plan = getArguments().getParcelable("MODEL");
            index = getArguments().getInt("INDEX");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    protected void initViews() {
        MembershipAdapter.MembershipViewHolder membershipViewHolder = new MembershipAdapter.MembershipViewHolder(rootView);
        // Selected position 0 never matches the holder's NO_POSITION, so a check image, if the
        // layout has one, shows as unselected.
        membershipViewHolder.bind(plan, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_buy_mebership_fragment;
    }
}
