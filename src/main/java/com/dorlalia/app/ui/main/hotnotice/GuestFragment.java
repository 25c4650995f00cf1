/*
 * Placeholder card for users who are not signed in, built on the hot-notification layout.
 * initViews fills the type and title with guest texts, hides the address, time and duration rows,
 * and turns the status view into a sign-in button. Tapping that button starts LoginMainActivity
 * from the hosting activity.
 */
package com.dorlalia.app.ui.main.hotnotice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.ui.base.BaseFragment;
import com.dorlalia.app.ui.login.LoginMainActivity;

public class GuestFragment extends BaseFragment {

    /**
     * The arguments Bundle is empty; nothing in this class reads from it.
     */
    public static GuestFragment newInstance() {
        GuestFragment fragment = new GuestFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.item_fragment_hot_notification;
    }


    @Override
    protected void initViews() {

        try {
            TextView tv_type = rootView.findViewById(R.id.tv_type);
            TextView tv_title = rootView.findViewById(R.id.tv_title);
            TextView tv_address = rootView.findViewById(R.id.tv_address);
            TextView tv_time = rootView.findViewById(R.id.tv_time);
            TextView tv_duration = rootView.findViewById(R.id.tv_duration);
            TextView tv_status = rootView.findViewById(R.id.tv_status);

            tv_type.setText(R.string.guest_title_for_data);
            tv_title.setText(R.string.guest_message_for_data);
            // Fixes the title view's height at two lines for the guest message.
            tv_title.setLines(2);
            tv_address.setVisibility(View.GONE);
            tv_time.setVisibility(View.GONE);
            tv_duration.setVisibility(View.GONE);

            tv_status.setText(R.string.sign_in);
            tv_status.setVisibility(View.VISIBLE);
            tv_status.setOnClickListener(this::onSignInClick);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void onSignInClick(View view) {
        Intent mIntent = new Intent(activity, LoginMainActivity.class);
        startActivity(mIntent);
    }

}
