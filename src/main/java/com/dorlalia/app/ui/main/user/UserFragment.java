/*
 * Shows the user's profile header, remaining credits, the two service packages and a grid of
 * utility shortcuts, and keeps them in step with the stored user. initViews builds the views and
 * both adapters, then fills them through updateUserInfo, which reads UserSession and passes the
 * user's plans to PackageAdapter. The profile is refreshed in two ways: pull-to-refresh loads it
 * and saves the result, and userReceiver reacts to the profile-loaded broadcast. The receiver is
 * registered in onCreateView and unregistered in onDestroy.
 */
package com.dorlalia.app.ui.main.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.model.Plans;
import com.dorlalia.app.model.User;
import com.dorlalia.app.model2.MenuItem2;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.receiver.AppBroadcastManager;
import com.dorlalia.app.ui.base.BaseFragment;
import com.dorlalia.app.ui.custom.CustomDialog;
import com.dorlalia.app.ui.custom.SpacingItemDecoration;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.StringUtils;
import com.dorlalia.app.util2.ViewUtils;

import app.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class UserFragment extends BaseFragment {
    private ImageView avatar;
    private TextView userName;
    private UtilityAdapter utilityAdapter;
    private PackageAdapter packageAdapter;
    private TextView credits;
    private TextView creditsValue;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Rebuilds the header whenever the profile-loaded action arrives; any exception during the
     * update is caught and dropped.
     */
    private BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null) {
                    if (AppBroadcastManager.userProfileLoaded.equals(intent.getAction())) {
                        updateUserInfo();
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Stops the spinner in every case. Only a non-null user is saved and shown, so a failed load
     * keeps the data already on screen.
     */
    private void onUserLoaded(User user, String message) {
        refreshLayout.setRefreshing(false);
        if (user != null) {
            UserSession.saveUser(user);
            updateUserInfo();
        }
    }

    private void callHotline(CustomDialog dialog) {
        AppConfig.companion.dial(activity, "+840000000000");
    }

    public UserFragment() {
    }

    /**
     * The arguments are an empty Bundle, and nothing in this class reads them.
     */
    public static UserFragment newInstance() {
        UserFragment fragment = new UserFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void refreshData() {
        // The result arrives through onUserLoaded.
        UserSession.loadUserProfile(activity, (user, message) -> onUserLoaded(user, message));
    }

    /**
     * Views are looked up in the current view on each call: each attach builds a new one.
     * packageAdapter must exist before this runs, which is why initViews calls it last.
     */
    private void updateUserInfo() {
        User user = UserSession.getCurrentUser();
        userName = rootView.findViewById(R.id.tv_user_name);
        avatar = rootView.findViewById(R.id.iv_avatar);
        credits = rootView.findViewById(R.id.tv_credits);
        creditsValue = rootView.findViewById(R.id.tv_credits_value);

        if (user != null) {
            // The cast selects the CharSequence overload of normalize.
            userName.setText(StringUtils.normalize((CharSequence) user.name));
            ImageUtils.loadImage(activity, user.avatarImageUrl, avatar);
            packageAdapter.setMembership(user.serviceDetail);
            if(user.userCredit != null) {
                // Shows the remaining amount: a total of 10 with 3 used displays 7. Without
                // userCredit, the field keeps whatever it showed before.
                creditsValue.setText(String.valueOf(user.userCredit.total - user.userCredit.used));
            }
        } else {
            // Signed out: prompt text and the default avatar, and null plans make both package
            // rows offer the buy view. Credits are left unchanged.
            userName.setText(R.string.you_need_log_in);
            ImageUtils.loadImage(activity, R.drawable.ic_avatar_default, avatar);
            packageAdapter.setMembership((Plans) null);
        }
    }

    /**
     * Confirms before dialing the hotline, the same way the package rows do.
     */
    private void onHelpClick(View v) {
        new CustomDialog.ConfirmDialog(activity)
                .setNegativeButton(R.string.cancel, dialog -> dialog.dismiss())
                .setPositiveButton(R.string.call, dialog -> callHotline(dialog))
                .setTitleText("+840000000000")
                .show();
    }

    private void onReferralClick(View view) {
        startActivity(new Intent(activity, ReferralActivity.class));
    }

    private void onFavoriteClick(View view) {
        startActivity(new Intent(activity, FavoriteStudioActivity.class));
    }

    /**
     * Only order history checks sign-in here; the code, favorite and referral shortcuts open their
     * screens without a check.
     */
    private void onOrderHistoryClick(View view) {
        User user = UserSession.getCurrentUser();
        if (user != null) {
            startActivity(new Intent(activity, OrderHistoryActivity.class));
        } else {
            activity.showMessageRes(4, R.string.you_need_log_in);
        }
    }

    /**
     * Opens the personal-info screen; a signed-out user gets the sign-in message instead.
     */
    private void onPersonalInfoClick(View view) {
        UserSession.openUserProfile(activity);
    }

    private void onActivationCodeClick(View view) {
        startActivity(new Intent(activity, EnterActivationCodeActivity.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppBroadcastManager.userProfileLoaded);
        // Registration is requested with this fragment each time the view is created, before
        // delegating to the base class.
        AppBroadcastManager.getInstance(activity).registerIfSignedIn(this, userReceiver, intentFilter);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        ViewUtils.setTranslucentStatusBar(activity.getWindow());
        // Offset top
        View v = rootView.findViewById(R.id.ctl_top);
        // Top padding grows by the status-bar height so the header clears the translucent bar; for
        // example, 16 px of padding plus a 24 px bar gives 40 px.
        ViewUtils.setViewPadding(v, v.getPaddingStart(),
                ViewUtils.getStatusBarHeight(getResources()) + v.getPaddingTop(),
                v.getPaddingEnd(),
                v.getPaddingBottom());

        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        // The refresh spinner starts lower by the same height so it appears below the status bar;
        // its end offset is kept.
        int offsetViewToRefresh = refreshLayout.getProgressViewStartOffset()
                + ViewUtils.getStatusBarHeight(activity.getResources());
        refreshLayout.setProgressViewOffset(false,
                offsetViewToRefresh,
                refreshLayout.getProgressViewEndOffset());
        refreshLayout.setOnRefreshListener(() -> refreshData());


        RecyclerView packageRecycler = rootView.findViewById(R.id.recycler_view_package);
        packageRecycler.setLayoutManager(new LinearLayoutManager(activity));
        // Created with no plans and no listener; the updateUserInfo call at the end of this method
        // supplies the plans.
        packageAdapter = new PackageAdapter(activity, null, null);
        packageRecycler.setAdapter(packageAdapter);

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view_utility);
        int spacing = getResources().getDimensionPixelSize(R.dimen.dimen_10dp);
        // Spacing is set for three columns to match the grid below, and the six shortcuts fill two
        // rows.
        recyclerView.addItemDecoration(new SpacingItemDecoration(3, spacing, false));

        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        List<MenuItem2> entries = new ArrayList<>();
        MenuItem2 item;
        item = new MenuItem2(R.drawable.ic_cod, getResources().getString(R.string.enter_code),
                v1 -> onActivationCodeClick(v1));
        entries.add(item);

        item = new MenuItem2(R.drawable.ic_personal_info, getResources().getString(R.string.personal_info),
                v1 -> onPersonalInfoClick(v1));
        entries.add(item);

        item = new MenuItem2(R.drawable.ic_history_deal, getResources().getString(R.string.order_history),
                v1 -> onOrderHistoryClick(v1));
        entries.add(item);

        item = new MenuItem2(R.drawable.ic_heart_pink, getResources().getString(R.string.favorite_title),
                v1 -> onFavoriteClick(v1));
        entries.add(item);

        item = new MenuItem2(R.drawable.ic_referal, getResources().getString(R.string.referral_friend),
                v1 -> onReferralClick(v1));
        entries.add(item);

        item = new MenuItem2(R.drawable.ic_help_base, getResources().getString(R.string.help),
                v1 -> onHelpClick(v1));
        entries.add(item);

        utilityAdapter = new UtilityAdapter(activity, entries);
        recyclerView.setAdapter(utilityAdapter);

        ImageView settings = rootView.findViewById(R.id.iv_settings);
        // The fragment handles this click itself, in onClick.
        settings.setOnClickListener(this);
        settings.setImageDrawable(
                ImageUtils.createStateDrawable(getResources().getDrawable(R.drawable.ic_settings)));

        // Must come after packageAdapter is created, because updateUserInfo passes the plans to
        // it.
        updateUserInfo();
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user;
    }

    @Override
    public void onDestroy() {
        // Removes the receiver registered in onCreateView.
        AppBroadcastManager.getInstance(activity).unregister(userReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The base class sees every click first; only the settings icon is handled here.
        if (view.getId() == R.id.iv_settings) {
            startActivityForResult(new Intent(activity, SettingsActivity.class), 111);
        }
    }
}
