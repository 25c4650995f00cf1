/*
 * A confirmation screen with cancel and agree buttons that forwards the user's choice to its host
 * activity. Clicks on the two buttons go through onClick, which calls onConfirm or onCancel only
 * when the activity implements ConfirmDuplicateListener; otherwise the click does nothing. The
 * sign-in type and address are passed in through the argument bundle and read back when state is
 * restored.
 */
package com.dorlalia.app.ui.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.ui.base.BackPressHandler;
import com.dorlalia.app.ui.base.BaseFragment;

public class ConfirmDuplicateFragment extends BaseFragment implements BackPressHandler {

    private String signInType, address;

    /**
     * Stores the address and sign-in type under the same keys that restoreState reads, "ADDRESS"
     * and "SIGN_IN_TYPE".
     */
    public static ConfirmDuplicateFragment newInstance(String signInType, String address) {
        ConfirmDuplicateFragment fragment = new ConfirmDuplicateFragment();
        Bundle args = new Bundle();
        args.putString("ADDRESS", address);
        args.putString("SIGN_IN_TYPE", signInType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean handleBackPress() {
        return true;
    }

    @Override
    protected void initViews() {
        TextView mMessageTextView = (TextView) rootView.findViewById(R.id.tv_message);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.tv_agree).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_confirm_duplicate;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        signInType = savedInstanceState.getString("SIGN_IN_TYPE");
        address = savedInstanceState.getString("ADDRESS");
    }

    /**
     * The listener is looked up on each click rather than cached, so it always reflects the
     * activity the fragment is currently attached to.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        ConfirmDuplicateListener confirmDuplicateListener = null;
        if (activity instanceof ConfirmDuplicateListener) {
            confirmDuplicateListener = (ConfirmDuplicateListener) activity;
        }

        switch (v.getId()) {
            case R.id.tv_agree:
                if (confirmDuplicateListener != null) {
                    confirmDuplicateListener.onConfirm();
                }
                break;

            case R.id.tv_cancel:
                if (confirmDuplicateListener != null) {
                    confirmDuplicateListener.onCancel();
                }
                break;
        }
    }

    /**
     * Callback contract that the host activity implements to receive the agree or cancel choice.
     */
    public interface ConfirmDuplicateListener {
        void onConfirm();

        void onCancel();
    }
}
