/*
 * Hosts the bottom-navigation tabs in one fragment container, plus a bottom-sheet product menu
 * shown over a blurred background. A tab selection goes from the bottom bar through
 * onNavItemSelected to showTab, which creates each tab fragment once and then detaches and
 * attaches them. App broadcasts registered in onCreate restart the activity on a language change
 * or sign-in, finish it on sign-out, reload the profile, and keep the signed-in user's unread
 * message count in UserSession. refreshBadge draws that count on the fourth bar item, and
 * InboxFragment callbacks lower it as messages are read.
 */
package com.dorlalia.app.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.firebase.FirebaseMessagingService;
import com.dorlalia.app.helper.ProductTypes;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.model.User;
import com.dorlalia.app.receiver.AppBroadcastManager;
import com.dorlalia.app.ui.base.BaseActivity;
import com.dorlalia.app.ui.base.BaseFragment;
import com.dorlalia.app.ui.main.a.product.ProductAdapter;
import com.dorlalia.app.ui.main.activity.TabsFragment;
import com.dorlalia.app.ui.main.home.HomeFragment;
import com.dorlalia.app.ui.main.inbox.InboxFragment;
import com.dorlalia.app.ui.main.user.UserFragment;
import com.dorlalia.app.util.DeepLinkRouter;
import com.dorlalia.app.util2.ViewUtils;
import app.AppConfig;

import java.util.ArrayList;
import java.util.List;

/*Navigation includes 4 main item used to show home, activity, inbox and user*/
public class MainActivity extends BaseActivity implements InboxFragment.InboxListener {

    // menu sheet control
    private BottomSheetDialog menuSheet;
    /**
     * Created with 4 columns in createMenuSheet; showMenuSheet lowers the count when fewer items
     * are shown.
     */
    private GridLayoutManager menuLayoutManager;
    /**
     * Its items are set on every show rather than at creation, because the list depends on whether
     * a user is signed in at that moment.
     */
    private ProductAdapter menuAdapter;
    private BottomNavigationView bottomNav;

    // manage fragments
    private HomeFragment homeFragment;
    /**
     * Each tab fragment is created on first selection and then kept; null means that tab has never
     * been shown.
     */
    private TabsFragment activityFragment;
    private InboxFragment inboxFragment;
    private UserFragment userFragment;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it acts only while this activity
     * exists.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        private void onUpdateSuccess() {
            // Runs from a Handler post delayed by one second in onReceive.
            showMessageRes(2, R.string.update_user_success);
        }

        // Only a loaded user is acted on: it is saved, and userChangedInfo is broadcast so other
        // receivers learn of the change; a null user and errorMessage are ignored.
        private void onUserUpdated(User user, String errorMessage) {
            if (user != null) {
                // Update user info
                UserSession.saveUser(user);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(AppBroadcastManager.userChangedInfo);
                AppBroadcastManager.getInstance(MainActivity.this).sendBroadcast(broadcastIntent);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            try {
                // A language change or sign-in starts a fresh MainActivity and finishes this one,
                // and the early return skips every other branch.
                if (AppBroadcastManager.changedLanguage.equals(intent.getAction()) ||
                        AppBroadcastManager.signIn.equals(intent.getAction())) {
                    startActivity(new Intent(MainActivity.this, MainActivity.class));
                    finish();
                    return;
                }

                // Sign-out only finishes the activity; the checks below still run, but none match
                // the same action.
                if (AppBroadcastManager.signOut.equals(intent.getAction())) {
                    finish();
                }
                if (AppBroadcastManager.userUpdateInfo.equals(intent.getAction())) {
                    // The alert shows one second later and only when the sender listed
                    // "SHOW_ALERT"; the badge is refreshed either way.
                    List<String> actions = intent.getStringArrayListExtra("ACTIONS");
                    if (actions != null && actions.contains("SHOW_ALERT")) {
                        new Handler().postDelayed(() -> onUpdateSuccess(), 1000);
                    }
                    refreshBadge();
                } else if (AppBroadcastManager.receiveNotification.equals(intent.getAction())) {
                    // Update unread message count
                    User currentUser = UserSession.getCurrentUser();
                    if (currentUser != null) {
                        // Each notification broadcast adds one unread message to the stored user,
                        // which is saved before refreshBadge reads it back.
                        currentUser.unreadMessagesCount++;
                        UserSession.saveUser(currentUser);
                    }
                    refreshBadge();
                } else if (AppBroadcastManager.userReloadInfo.equals(intent.getAction())) {
                    // The profile load finishes in the callback, which hands the user to
                    // onUserUpdated.
                    UserSession.loadUserProfile(MainActivity.this, (user, errorMessage) -> onUserUpdated(user, errorMessage));
                }
            } catch (Exception ignored) {
            }
        }
    };

    /*Show menu sheet include list action*/
    private void showMenuSheet() {
        try {
            if (menuSheet == null) {
                createMenuSheet();
            }
            // A copy is taken so that adding LOGIN for a signed-out user does not change the list
            // held by ProductTypes.
            List<ProductTypes.ProductType> types = new ArrayList<>(ProductTypes.getTypes());
            if (UserSession.getCurrentUser() == null) {
                types.add(ProductTypes.ProductType.LOGIN);
            }
            menuAdapter.setItems(types);
            // Columns are capped at 4: 3 items give 3 columns in one row, and 6 items give 4
            // columns over two rows.
            menuLayoutManager.setSpanCount(types.size() <= 4 ? types.size() : 4);
            menuSheet.show();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /*Create menu sheet*/
    private void createMenuSheet() {
        // Menu sheet
        if (menuSheet == null) {
            // The null check means repeated calls keep the first sheet and its adapter.
            menuSheet = new BottomSheetDialog(this, R.style.SheetDialog);
            menuSheet.setContentView(R.layout.bottom_sheet_home_menu);
            // Showing and dismissing the sheet turn the blurred background on and off.
            menuSheet.setOnShowListener(dialogInterface -> onMenuSheetShow(dialogInterface));
            menuSheet.setOnDismissListener(dialogInterface -> onMenuSheetDismiss(dialogInterface));
            menuSheet.findViewById(R.id.iv_close).setOnClickListener(view -> onMenuCloseClick(view));
            // Menu collection view
            RecyclerView rvMenu = (RecyclerView) menuSheet.findViewById(R.id.rc_menu);
            menuLayoutManager = new GridLayoutManager(this, 4);
            rvMenu.setLayoutManager(menuLayoutManager);
            // Starts with no items; showMenuSheet supplies them before each show.
            menuAdapter = new ProductAdapter(this, null, productType -> onMenuItemClick(productType));
            rvMenu.setAdapter(menuAdapter);
        }
    }

    /*Executed when the menu sheet is dismissed*/
    private void onMenuSheetDismiss(DialogInterface dialog) {
        setBlurEnabled(false);
    }

    /*Executed when the menu sheet is show*/
    private void onMenuSheetShow(DialogInterface dialog) {
        setBlurEnabled(true);
    }

    /*Hide the menu sheet*/
    private void onMenuCloseClick(View view) {
        dismissMenuSheet();
    }

    /*Executed when a menu item is clicked*/
    private void onMenuItemClick(ProductTypes.ProductType type) {
        // Any item click only closes the sheet; the chosen type is not used here.
        dismissMenuSheet();
    }

    /*Executed when the menu button is clicked*/
    private void onMenuButtonClick(View view) {
        showMenuSheet();
    }

    /*Executed when a tab item is selected*/
    private boolean onNavItemSelected(MenuItem item) {
        // Returning false for a disabled item keeps the bottom bar from selecting it.
        if (!item.isEnabled()) return false;

        switch (item.getItemId()) {
            case R.id.tab_home:
                showTab(R.id.tab_home);
                return true;
            case R.id.tab_activity:
                showTab(R.id.tab_activity);
                return true;
            case R.id.tab_inbox:
                showTab(R.id.tab_inbox);
                return true;
            case R.id.tab_user:
                showTab(R.id.tab_user);
                return true;

        }
        // Unknown ids are still reported as handled, so the bar selects them without any change of
        // fragment.
        return true;
    }

    /*Set blur background*/
    private void setBlurEnabled(boolean enabled) {
        if (enabled) {
            // Captures ctl_parent as a blurred bitmap into iv_blur and shows the frl_blur overlay.
            jp.wasabeef.blurry.Blurry.with(this).radius(10).sampling(4).async()
                    .capture(findViewById(R.id.ctl_parent))
                    .into((ImageView) findViewById(R.id.iv_blur));
            findViewById(R.id.frl_blur).setVisibility(View.VISIBLE);
        } else {
            // Disabling redraws the capture with radius 0 and sampling 1, then hides the overlay.
            jp.wasabeef.blurry.Blurry.with(this).radius(0).sampling(1).async()
                    .capture(findViewById(R.id.ctl_parent))
                    .into((ImageView) findViewById(R.id.iv_blur));
            findViewById(R.id.frl_blur).setVisibility(View.GONE);
        }
    }

    /*Display the corresponding fragment when selecting each item*/
    private void showTab(int id) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // detach all tab fragments
        if (homeFragment != null) transaction.detach(homeFragment);
        if (activityFragment != null) transaction.detach(activityFragment);
        if (inboxFragment != null) transaction.detach(inboxFragment);
        if (userFragment != null) transaction.detach(userFragment);


        TextView badgeText = null;
        if (bottomNav != null) {
            // The badge text goes back to gray_6 for every tab and turns white only when the inbox
            // is chosen; the lookup gives null when no badge is shown.
            badgeText = (TextView) bottomNav.findViewById(R.id.notifications_badge);
            if (badgeText != null) badgeText.setTextColor(getResources().getColor(R.color.gray_6));
        }

        // find and show currently selected fragment
        BaseFragment currentFragment = null;
        switch (id) {
            case R.id.tab_home:
                if (homeFragment == null) {
                    homeFragment = HomeFragment.newInstance();
                    transaction.add(R.id.fragment_container, homeFragment);
                }
                currentFragment = homeFragment;
                break;
            case R.id.tab_activity:
                if (activityFragment == null) {
                    activityFragment = TabsFragment.newInstance();
                    transaction.add(R.id.fragment_container, activityFragment);
                }
                currentFragment = activityFragment;
                break;
            case R.id.tab_inbox:
                if (inboxFragment == null) {
                    inboxFragment = InboxFragment.newInstance();
                    // The listener is set once, on creation, so read events reach onMessagesRead
                    // and onAllMessagesRead.
                    inboxFragment.setListener(this);
                    transaction.add(R.id.fragment_container, inboxFragment);
                }
                currentFragment = inboxFragment;
                if (badgeText != null) {
                    badgeText.setTextColor(Color.WHITE);
                }
                break;
            case R.id.tab_user:
                if (userFragment == null) {
                    userFragment = UserFragment.newInstance();
                    transaction.add(R.id.fragment_container, userFragment);
                }
                currentFragment = userFragment;
                break;
            default:
                break;
        }
        // A newly added fragment is also passed to attach; for an unknown id nothing is attached
        // and the container is left empty.
        if (currentFragment != null) transaction.attach(currentFragment);
        // commit() schedules the transaction, so the fragment change happens after this method
        // returns, not during it.
        transaction.commit();
    }

    /*Refresh unread message count*/
    private void refreshBadge() {
        User user = UserSession.getCurrentUser();
        // Clearing first keeps at most one badge on the item; a count of zero or less, or no
        // signed-in user, leaves it cleared.
        clearBadge(bottomNav);
        if (user != null && user.unreadMessagesCount > 0) {
            showBadge(bottomNav, String.valueOf(user.unreadMessagesCount));
        }
    }

    /*Hide the menu sheet*/
    private void dismissMenuSheet() {
        if (menuSheet != null && menuSheet.isShowing()) {
            menuSheet.dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void setupViews() {
        ViewUtils.setTranslucentStatusBar(getWindow());
        findViewById(R.id.button_home_menu).setOnClickListener(view -> onMenuButtonClick(view));
        // Created here so menuAdapter and menuLayoutManager exist before the menu is first shown.
        createMenuSheet(); // create menu sheet anyway
        // Must run before selectTab, which uses bottomNav.
        initBottomBar();
        selectTab(R.id.tab_home); // always show home tab on startup
        Intent intent = getIntent();
        if (intent != null) {
            // If the launching intent has no redirect extra, null is handed to
            // DeepLinkRouter.route.
            String redirect = intent.getStringExtra(FirebaseMessagingService.redirectKey);
            DeepLinkRouter.route(MainActivity.this, redirect);
        }
        checkUpdate(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever a child activity returns is copied as this activity's own result.
        setResult(resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setLaunching stays true from onCreate until onStart sets it back to false.
        setLaunching(true);
        // register broadcast receiver for app events
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppBroadcastManager.changedLanguage);
        intentFilter.addAction(AppBroadcastManager.userUpdateInfo);
        intentFilter.addAction(AppBroadcastManager.signIn);
        intentFilter.addAction(AppBroadcastManager.signOut);
        intentFilter.addAction(AppBroadcastManager.receiveNotification);
        intentFilter.addAction(AppBroadcastManager.userReloadInfo);
        AppBroadcastManager.getInstance(this).register(actionReceiver, intentFilter);

        // Each broadcast it receives checks network availability and shows or hides the offline
        // warning to match.
        setExternalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!AppConfig.companion.isNetworkAvailable(MainActivity.this)) {
                    showOfflineWarning();
                } else {
                    hideOfflineWarning();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // unregister broadcast receiver
        AppBroadcastManager.getInstance(this).unregister(actionReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume resets the shared static DEFAULT_TYPE_ID to 1.
        ProductTypes.DEFAULT_TYPE_ID = 1;
    }

    @Override
    protected void onStart() {
        super.onStart();
        setLaunching(false);
    }

    /**
     * Finds the bar, routes selections to onNavItemSelected and draws the badge from the stored
     * unread count; setupViews calls it before selectTab.
     */
    public void initBottomBar() {
        bottomNav = (BottomNavigationView) findViewById(R.id.bottom_bar);
        // A null tint list keeps each icon's own colours instead of tinting them.
        bottomNav.setItemIconTintList(null);

        // add navigation selection listener
        bottomNav.setOnNavigationItemSelectedListener(item -> onNavItemSelected(item));
        // get current user info and refresh notification badge
        refreshBadge();
        // remove padding of tab labels
        resetLabelPadding();

    }

    /**
     * Remove padding of tab labels
     */
    public void resetLabelPadding() {

        try {

            // Relies on the bar's first child being its menu view and on each child of that being
            // an item view; any failed cast or lookup is caught and printed.
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNav.getChildAt(0);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
                View largeLabel = itemView.findViewById(R.id.largeLabel);
                if (largeLabel instanceof TextView) {
                    // Only largeLabel loses its padding; other label views keep theirs.
                    largeLabel.setPadding(0, 0, 0, 0);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Clears notification badge
     */
    public void clearBadge(BottomNavigationView view) {
        // The badge sits on the fourth item (index 3) and, when shown, is that item's third child,
        // so exactly three children means there is a badge to remove.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);

        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(3);
        if (itemView.getChildCount() == 3) {
            itemView.removeViewAt(2);
        }
    }

    /**
     * Shows notification badge
     */
    public void showBadge(BottomNavigationView view, String count) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);

        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(3);
        // With attachToRoot true, the returned view is the item view itself, which is then
        // searched for the badge text view.
        View badge = LayoutInflater.from(this).inflate(R.layout.notification_badge, itemView, true);
        TextView messageCount = (TextView) badge.findViewById(R.id.notifications_badge);
        // Follows the same colour rule as showTab: white while the inbox is selected, gray_6
        // otherwise.
        int color = view.getSelectedItemId() == R.id.tab_inbox ? Color.WHITE : getResources().getColor(R.color.gray_6);
        messageCount.setTextColor(color);
        messageCount.setText(count);

    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
    }

    /**
     * Only the tab ids listed here are passed on; setSelectedItemId triggers onNavItemSelected,
     * which calls showTab, and any other id does nothing.
     */
    public void selectTab(int id) {
        switch (id) {
            case R.id.tab_home:
            case R.id.tab_activity:
            case R.id.tab_inbox:
            case R.id.tab_user:
                bottomNav.setSelectedItemId(id);
        }
    }

    @Override
    public void onAllMessagesRead() {
        // The unread count is set to 0 and saved, and the badge is cleared directly rather than
        // through refreshBadge.
        User user = UserSession.getCurrentUser();
        if (user != null) {
            user.unreadMessagesCount = 0;
            UserSession.saveUser(user);
        }
        clearBadge(bottomNav);
    }

    @Override
    public void onMessagesRead(int readCount) {
        // Any exception while updating the count is printed and otherwise ignored.
        try {
            User user = UserSession.getCurrentUser();
            if (user != null) {
                // Subtracts readCount from the stored count: with 5 unread and 2 read, the badge
                // shows 3, and a result of 0 or below leaves no badge.
                user.unreadMessagesCount -= readCount;
                UserSession.saveUser(user);
                refreshBadge();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
