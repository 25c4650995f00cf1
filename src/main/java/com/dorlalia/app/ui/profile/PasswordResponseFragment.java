/*
 * Shows a result message at the end of a password flow and sends the user onward when they tap
 * next. The flow type, sign-in type and address travel in the fragment arguments built by
 * newInstance and are read back into fields in restoreState. initViews and onNextClicked both
 * compare the type against PasswordFlowType constants turned to strings. Create leads to logout,
 * while forgot and change open PasswordLoginFragment with the stored address and sign-in type.
 */
package com.dorlalia.app.ui.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.ui.base.BackPressHandler;
import com.dorlalia.app.ui.base.BaseFragment;
import com.dorlalia.app.ui.login.PasswordLoginFragment;
import com.dorlalia.app.util2.FragmentUtil;

/**
 * Also serves as its own click listener, because initViews registers this fragment on the next
 * button.
 */
public class PasswordResponseFragment extends BaseFragment implements BackPressHandler {
    private String type;
    private String address;
    private String signInType;


    public static PasswordResponseFragment newInstance(String type, String signInType, String address) {
        PasswordResponseFragment fragment = new PasswordResponseFragment();
        Bundle bundle = new Bundle();
        // These keys must match the ones restoreState reads, or the fields come back null.
        bundle.putString(UpdatePasswordFragment.PasswordFlowType.TYPE, type);
        bundle.putString("ADDRESS", address);
        bundle.putString("SIGN_IN_TYPE", signInType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews() {
        TextView message = (TextView) rootView.findViewById(R.id.tv_message);
        // Picks the text by type: CREATE_PASSWORD gives register_success, FORGOT_PASSWORD gives
        // create_password_success, and any other value, CHANGE_PASSWORD included, gives
        // update_password_success.
        message.setText(type.equals(UpdatePasswordFragment.PasswordFlowType.CREATE_PASSWORD.toString()) ? R.string.register_success : type.equals(UpdatePasswordFragment.PasswordFlowType.FORGOT_PASSWORD.toString()) ? R.string.create_password_success : R.string.update_password_success);
        rootView.findViewById(R.id.tv_next).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_response;
    }

    @Override
    protected void restoreState(Bundle bundle) {
        super.restoreState(bundle);
        type = bundle.getString(UpdatePasswordFragment.PasswordFlowType.TYPE);
        signInType = bundle.getString("SIGN_IN_TYPE");
        address = bundle.getString("ADDRESS");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_next) {
            onNextClicked();
        }
    }

    private void onNextClicked() {
        // A type other than the three named constants makes the next button do nothing.
        if (type.equals(UpdatePasswordFragment.PasswordFlowType.CREATE_PASSWORD.toString())) {
            UserSession.logout(activity);
        } else if (type.equals(UpdatePasswordFragment.PasswordFlowType.FORGOT_PASSWORD.toString()) || type.equals(UpdatePasswordFragment.PasswordFlowType.CHANGE_PASSWORD.toString()) )  {
            FragmentUtil.showFragment(activity.getSupportFragmentManager(), PasswordLoginFragment.newInstance(address,signInType), true);
        }
    }

    @Override
    public boolean handleBackPress() {
        // Always returns true, so every back press is reported to the caller as handled.
        return true;
    }
}
