/*
 * Lets the user browse membership plans for one of two services, apply a promotion code, accept
 * the policy and continue to payment. Plans are fetched page by page into packageList, repriced by
 * applyDiscounts, and shown both as a RecyclerView list and as a slide view of detail fragments. A
 * toolbar action switches between the two views and carries the selected position across. A code
 * typed in EnterCodePromotionActivity comes back through onActivityResult, is looked up, and
 * reprices every loaded plan. Next reloads the user profile before PaymentInfoActivity opens with
 * the chosen plan, promotion and discount, and a userBuyMemberShip broadcast finishes the
 * activity.
 */
package com.dorlalia.app.ui.main.buymembership;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.ProductTypes;
import com.dorlalia.app.helper.TermsLauncher;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.config.AppConfig;
import com.dorlalia.app.model.Coupon;
import com.dorlalia.app.model.Coupon2;
import com.dorlalia.app.model.Membership;
import com.dorlalia.app.model.User;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.receiver.AppBroadcastManager;
import com.dorlalia.app.ui.base.ThemedActivity;
import com.dorlalia.app.ui.custom.CustomDialog;
import com.dorlalia.app.ui.login.StyledTextBuilder;
import com.dorlalia.app.ui.slide.SlideViewCustom;
import com.dorlalia.app.util2.ListUtils;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BuyMembershipActivity extends ThemedActivity implements MembershipAdapter.LoadMoreListener {

    /**
     * Extra keys under which onPaymentResult passes the chosen plan, the promotion and the
     * per-plan discount to PaymentInfoActivity.
     */
    public static String MEMBERSHIP_MODEL_KEY = "MEMBERSHIP_MODEL";
    public static String PROMOTION_MODEL_KEY = "PROMOTION_MODEL";
    public static String DISCOUNT_MODEL_KEY = "DISCOUNT_MODEL";
    private RecyclerView recyclerView;
    private MembershipAdapter packageAdapter;
    private SlideViewCustom slideView;
    private TextView nextButton;
    private CheckBox agreeCheckBox;
    private TextView codePromotionText, policyText;
    /**
     * One-based page number for the next fetch. A full reload resets it to 1, onLoadMore
     * increments it, and an empty load-more page steps it back.
     */
    private int pageIndex = 1;
    /**
     * Read from the intent with a default of 1. A value of 2 selects the second service's window
     * background, name and terms page.
     */
    private int serviceTypeId2;
    /**
     * Set in onToolbarReady, while setupViews formats it into the policy text, so the text depends
     * on which of the two runs first.
     */
    private String serviceName;
    /**
     * True while the slide view is shown. It decides where the selected plan is read from and how
     * the Next button is enabled.
     */
    private boolean slideMode = true;
    /**
     * The last promotion the server returned. While it is null, applyDiscounts leaves prices
     * untouched.
     */
    private Coupon2 promotionModel = null;
    /**
     * Per-plan discounts keyed by membership id, filled by indexDiscounts for non-referral
     * promotions and read by onPaymentResult for the chosen plan.
     */
    private HashMap<String, Coupon> discountMap = new HashMap<>();
    /**
     * Plans in load order. Its indices match the slide pages, so the pager position indexes
     * straight into it.
     */
    private List<Membership> packageList = new ArrayList<>();
    /**
     * The two counters let only the reply that brings responseCount up to requestCount be applied.
     * With two fetches in flight, the first reply makes it 1 < 2 and is dropped, and the second is
     * handled and resets both to 0.
     */
    private int requestCount;
    private int responseCount;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        serviceTypeId2 = intent.getIntExtra("SERVICE_TYPE_ID", 1);
        if (serviceTypeId2 == 2) {
            getWindow().setBackgroundDrawableResource(R.drawable.rating_activity_wejoy_background);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_buy_membership;
    }

    @Override
    protected void setupViews() {
        recyclerView = findViewById(R.id.recycler_view);
        // The adapter starts empty and gets this activity as its load-more listener.
        packageAdapter = new MembershipAdapter(this, null, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(packageAdapter);
        slideView = findViewById(R.id.slide_view);

        nextButton = findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);

        agreeCheckBox = findViewById(R.id.checkbox);
        // Toggling the checkbox re-evaluates whether Next is enabled.
        agreeCheckBox.setOnCheckedChangeListener(this::onAgreeChanged);

        policyText = findViewById(R.id.tv_policy);
        StyledTextBuilder builder = new StyledTextBuilder();

        // Both branches build the same text; only the terms page opened by the link differs.
        if (serviceTypeId2 == 1) {
            builder.append(getString(R.string.i_agree_with))
                    .append(getString(R.string.policy_of, serviceName), new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            TermsLauncher.openTermsOfUse(BuyMembershipActivity.this);
                        }
                    }, new ForegroundColorSpan(Color.WHITE));
        } else {
            builder.append(getString(R.string.i_agree_with))
                    .append(getString(R.string.policy_of, serviceName), new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            TermsLauncher.openTermsWejoy(BuyMembershipActivity.this);
                        }
                    }, new ForegroundColorSpan(Color.WHITE));
        }

        policyText.setText(builder.build());
        // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent highlight
        // hides the tap highlight on the link.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        policyText.setHighlightColor(Color.TRANSPARENT);

        codePromotionText = findViewById(R.id.tv_code_promotion);
        codePromotionText.setOnClickListener(this);

        // Fetches the first page, then showSlideView makes the slide view the default and sets the
        // Next state.
        loadPackages(false);

        showSlideView();

        findViewById(R.id.tv_call_hotline).setOnClickListener(this::showHotlineDialog);


    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        toolbarLayout.setLeftActionClickListener(this::onLeftActionClick);
        toolbarLayout.setRightActionClickListener(this::onRightActionClick);

        serviceName = "";
        serviceName = (serviceTypeId2 == 2 ? ProductTypes.ProductType.WEJOY : ProductTypes.ProductType.DORLALIA).getName();

        toolbarLayout.setTitle(getString(R.string.buy_package, serviceName));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the request code used by openPromotionCodeInput, and -111 is the result code
        // EnterCodePromotionActivity sets in submitCode. A cancelled entry sets no result and is
        // ignored here.
        if (requestCode == 111 && resultCode == -111 && data != null) {
            applyPromotionCode(data.getStringExtra("STRING_DATA"));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_next) {
            proceedToPayment();
        } else if (id == R.id.tv_code_promotion) {
            openPromotionCodeInput();
        }
    }

    private void onLeftActionClick(View v) {
        finish();
    }

    private void onRightActionClick(View v) {
        if (slideMode) {
            showListView();
        } else {
            showSlideView();
        }
    }

    private void onAgreeChanged(CompoundButton button, boolean checked) {
        updateNextButton();
    }

    /**
     * Without a logged-in user nothing is fetched. A full reload shows progress, clears the
     * adapter and restarts at page 1. A load-more keeps the rows, since onLoadMore has already
     * added a placeholder and advanced pageIndex.
     */
    private void loadPackages(boolean loadMore) {
        // This returns before requestCount is incremented, so the counters stay matched.
        if (UserSession.getCurrentUser() == null) {
            return;
        }
        if (!loadMore) {
            showProgressDialog();
            packageAdapter.clearPlans();
            pageIndex = 1;
        }
        requestCount++;
        ApiRequests.fetchMemberships(this, serviceTypeId2, pageIndex, AppConfig.pageSize, (results, message) -> onPackagesLoaded(loadMore, results, message));
    }

    private void onPackagesLoaded(boolean loadMore, List<Membership> results, String message) {
        // Progress is hidden for every reply, including replies dropped by the counter check
        // below.
        hideProgress();
        responseCount++;
        // Only handle the response once every pending request has answered
        if (responseCount < requestCount) {
            return;
        }
        requestCount = 0;
        responseCount = 0;
        // An error message is shown, but any results that came with it are still processed.
        if (!TextUtils.isEmpty(message)) {
            showError(message);
        }
        if (loadMore) {
            // Removes the null placeholder row that onLoadMore added.
            packageAdapter.removeLoadingItem();
        }
        if (ListUtils.sizeOf(results) > 0) {
            List<Membership> loadedPackages;
            List<MembershipDetailFragment> slideItems;
            if (loadMore) {
                if (packageList == null) {
                    packageList = new ArrayList<>();
                }
                // packageList holds the same objects that applyDiscounts prices in place, so they
                // carry the new finalPrice too.
                packageList.addAll(results);
                // Only the new page is repriced. Earlier pages already carry the current
                // promotion's prices.
                loadedPackages = applyDiscounts(promotionModel, results);
                packageAdapter.appendPlans(loadedPackages);
                slideItems = toSlideItems(loadedPackages);
                // The slide view is set up by the first non-empty page, which can be a load-more
                // page if the first load came back empty.
                if (slideView.isInitialized()) {
                    slideView.addItems(slideItems);
                } else {
                    slideView.setupWithLayout(getSupportFragmentManager(), R.layout.slide_layout_tabbar_outside,  slideItems, true);
                    slideView.setTabBackgroundRes(R.drawable.dot_tab_small_selector);
                }
            } else {
                if (packageList == null) {
                    packageList = new ArrayList<>();
                }
                packageList.clear();
                packageList.addAll(results);
                loadedPackages = applyDiscounts(promotionModel, results);
                packageAdapter.setPlans(loadedPackages);
                slideItems = toSlideItems(loadedPackages);
                if (slideView.isInitialized()) {
                    slideView.resetItems(slideItems);
                } else {
                    slideView.setupWithLayout(getSupportFragmentManager(), R.layout.slide_layout_tabbar_outside, slideItems, true);
                    slideView.setTabBackgroundRes(R.drawable.dot_tab_small_selector);
                }
            }
            // Runs after every non-empty page, whether the slides were added, reset or set up.
            slideView.setupPager(26, 10);
        } else {
            // An empty load-more page undoes onLoadMore's increment without going below 1, so
            // requesting page 3 and getting nothing leaves 2. An empty full reload leaves the list
            // empty.
            if (loadMore) {
                pageIndex--;
                if (pageIndex <= 0) {
                    pageIndex = 1;
                }
            }
        }
    }

    private void applyPromotionCode(String promoCode) {
        // An empty or null code does nothing and shows no progress.
        if (!TextUtils.isEmpty(promoCode)) {
            showProgressDialog();

            // The server's answer for the code arrives in onPromotionLoaded.
            ApiRequests.fetchStudioReviews(this, promoCode, this::onPromotionLoaded);
        }
    }

    private void onPromotionLoaded(Coupon2 promotionModel, String errorMessage) {
        hideProgress();
        // An error wins over any model. When both are null, only the progress is hidden.
        if (errorMessage != null) {
            showError(errorMessage);
        } else if (promotionModel != null) {
            this.promotionModel = promotionModel;
            // The map is emptied here; applyDiscounts refills it if the new promotion carries
            // per-plan discounts.
            discountMap.clear();
            codePromotionText.setText(promotionModel.code);

            // Reprices every loaded plan, not only the last page. Plans the new promotion does not
            // match go back to their own price.
            List<Membership> loadedPackages = applyDiscounts(promotionModel, packageList);
            packageAdapter.setPlans(loadedPackages);

            List<MembershipDetailFragment> slideItems = toSlideItems(loadedPackages);
            if (slideView.isInitialized()) {
                slideView.resetItems(slideItems);
            } else {
                slideView.setupWithLayout(getSupportFragmentManager(), R.layout.slide_layout_tabbar_outside, slideItems, true);
                slideView.setTabBackgroundRes(R.drawable.dot_tab_small_selector);
                // The pager is set up here only on first setup; a reset keeps the existing pager
                // setup.
                slideView.setupPager(26, 10);
            }
        }
    }

    private void openPromotionCodeInput() {
        Intent intent = new Intent(this, EnterCodePromotionActivity.class);
        // Prefills the entry screen with the current code text. Request code 111 ties the reply to
        // onActivityResult.
        intent.putExtra("STRING_DATA", codePromotionText.getText().toString());
        intent.putExtra("SERVICE_TYPE_ID", serviceTypeId2);
        startActivityForResult(intent, 111);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void proceedToPayment() {
        try {
            showProgressDialog();
            // The profile is reloaded first, and the payment screen opens from the callback only
            // when a user comes back.
            UserSession.loadUserProfile(this, this::onPaymentResult);
        } catch (Exception ignored) {
        }
    }

    private void onPaymentResult(User user, String message) {
        hideProgress();
        if (user != null) {
            // Stores the fresh user and broadcasts userChangedInfo before choosing the plan.
            UserSession.saveUser(user);

            Intent userInfoChangedIntent = new Intent();
            userInfoChangedIntent.setAction(AppBroadcastManager.userChangedInfo);
            AppBroadcastManager.getInstance(this).sendBroadcast(userInfoChangedIntent);
            Membership selectedPlan = null;
            if (slideMode) {
                // In slide mode with no plans loaded, payment is not opened.
                if (!ListUtils.hasItems(packageList)) {
                    return;
                }
                // The pager position maps directly into packageList because toSlideItems builds
                // one page per plan in the same order.
                selectedPlan = packageList.get(slideView.getViewPager().getCurrentItem());
            } else {
                selectedPlan = packageAdapter.getSelectedPlan();
            }

            Intent intent = new Intent(this, PaymentInfoActivity.class);

            intent.putExtra(MEMBERSHIP_MODEL_KEY, selectedPlan);
            intent.putExtra(PROMOTION_MODEL_KEY, promotionModel);
            // The promotion is always sent, but the discount extra is added only when discountMap
            // has an entry for this plan id, so a referral promotion sends none.
            if (discountMap.get(selectedPlan.id) != null) {
                intent.putExtra(PROMOTION_MODEL_KEY, promotionModel);
                intent.putExtra(DISCOUNT_MODEL_KEY, discountMap.get(selectedPlan.id));
            }
            startActivity(intent);
        }
    }

    /**
     * Shows the slide view and moves the pager to the plan selected in the list.
     */
    private void showSlideView() {
        slideMode = true;
        toolbarLayout.setRightAction(R.drawable.ic_list);
        recyclerView.setVisibility(View.GONE);
        slideView.setVisibility(View.VISIBLE);
        if (slideView != null && slideView.getViewPager() != null && packageAdapter != null) {
            slideView.getViewPager().setCurrentItem(packageAdapter.getSelectedPosition(), true);
        }
        updateNextButton();
    }

    /**
     * Shows the list and marks as selected the plan on the current slide page.
     */
    private void showListView() {
        slideMode = false;
        toolbarLayout.setRightAction(R.drawable.ic_slide);
        recyclerView.setVisibility(View.VISIBLE);
        slideView.setVisibility(View.GONE);
        if (slideView != null && slideView.getViewPager() != null && packageAdapter != null) {
            packageAdapter.setSelectedPosition(slideView.getViewPager().getCurrentItem());
        }
        updateNextButton();
    }

    private void updateNextButton() {
        // In slide mode the current page always counts as the selection, so only the checkbox
        // matters. In list mode a selected plan is needed as well.
        nextButton.setEnabled(slideMode ? agreeCheckBox.isChecked() : packageAdapter.getSelectedPlan() != null && agreeCheckBox.isChecked());
    }

    /**
     * Returns a new list holding the same plan objects, with finalPrice set to price minus the
     * discount. The value is written with String.valueOf(double), so price "500000" minus 100000
     * gives "400000.0". A "ReferralCode" type, matched case-insensitively, takes one amount off
     * every plan. Other types take per-plan amounts from discountMap; a plan without one shows its
     * own price. An exception, such as a non-numeric price, stops the loop: plans already processed
     * keep their new price and the rest are left unchanged.
     */
    private List<Membership> applyDiscounts(Coupon2 promotionModel, List<Membership> loadedPackages) {
        // The returned list is a new list, but its plans are shared, so writes to finalPrice also
        // show through packageList.
        List<Membership> packages = new ArrayList<>();
        packages.addAll(loadedPackages);
        // With no promotion, the copy is returned and any finalPrice already set is left as it
        // was.
        if (promotionModel != null) {
            try {
                if (ListUtils.hasItems(packages)) {
                    if ("ReferralCode".equalsIgnoreCase(promotionModel.type)) {
                        long amount = promotionModel.amount;
                        for (Membership plan : packages) {
                            double resultPrice = Double.parseDouble(plan.price) - amount;
                            plan.finalPrice = String.valueOf(resultPrice);
                        }
                    } else {
                        // The discount index is rebuilt from this promotion on each call before
                        // the loop reads it.
                        indexDiscounts(promotionModel);
                        for (Membership plan : packages) {
                            Coupon discount = discountMap.get(plan.id);
                            if (discount != null) {
                                double resultPrice = Double.parseDouble(plan.price) - discount.amount;
                                plan.finalPrice = String.valueOf(resultPrice);
                            } else {
                                // Clears a price left by an earlier promotion, so the plan shows
                                // its own price.
                                plan.finalPrice = null;
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return packages;
    }

    /**
     * A null promotion or an empty discount list leaves the map untouched. After onPromotionLoaded
     * has cleared it, this means no plan gets a discount.
     */
    private void indexDiscounts(Coupon2 promotionModel) {
        if (promotionModel != null && ListUtils.hasItems(promotionModel.discounts)) {
            // The map is also cleared when a new promotion arrives in onPromotionLoaded. When
            // plans repeat, the later entry replaces the earlier one.
            discountMap.clear();
            for (Coupon couponItem : promotionModel.discounts) {
                discountMap.put(couponItem.membershipId, couponItem);
            }
        }
    }

    /**
     * Builds one detail fragment per plan, passing each plan's position. A null or empty list
     * gives an empty list.
     */
    private List<MembershipDetailFragment> toSlideItems(List<Membership> list) {
        List<MembershipDetailFragment> items = new ArrayList<>();
        if (ListUtils.hasItems(list)) {
            for (int i = 0; i < list.size(); i++) {
                items.add(MembershipDetailFragment.newInstance(list.get(i), i));
            }
        }
        return items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for userBuyMemberShip for the activity's lifetime; onDestroy unregisters it.
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(AppBroadcastManager.userBuyMemberShip);
        AppBroadcastManager.getInstance(this).register(finishReceiver, mIntentFilter);
    }


    @Override
    protected void onDestroy() {
        AppBroadcastManager.getInstance(this).unregister(finishReceiver);
        super.onDestroy();
    }

    /**
     * Finishes the activity only for a userBuyMemberShip action. A null intent or any other action
     * is ignored.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent == null) {
                    return;
                }
                if (AppBroadcastManager.userBuyMemberShip.equals(intent.getAction())) {
                    finish();
                }
            } catch (Exception e) {
            }
        }
    };

    private void showHotlineDialog(View v) {
        // A confirm dialog titled with the number: Cancel dismisses it and Call dials through
        // callHotline.
        new CustomDialog.ConfirmDialog(this)
                .setNegativeButton(R.string.cancel, Dialog::dismiss)
                .setPositiveButton(R.string.call, this::callHotline)
                .setTitleText("+842035550100")
                .show();
    }

    private void callHotline(CustomDialog dialog) {
        // The dialog argument is not used. It dials the same number the dialog shows as its title.
        app.AppConfig.companion.dial(this, "+842035550100");
    }

    @Override
    public void onLoadMore() {
        // Adds a null placeholder row, which onPackagesLoaded removes once this load is handled.
        packageAdapter.addPlan(null);
        pageIndex++;
        loadPackages(true);
    }
}
