/*
 * Shows a price breakdown for the chosen plan and starts its payment. The plan, a coupon and a
 * saved-card object arrive as intent extras. bindPriceViews subtracts the coupon amount and then
 * account credit from the plan's original price. Choosing ATM or card sends an order request at
 * once, while choosing a saved card first opens CreditCardSavedActivity and sends the returned
 * card id. After a successful request the user profile is reloaded and the order URL opens in
 * WebViewPaymentActivity; a userBuyMemberShip broadcast closes this screen.
 */
package com.dorlalia.app.ui.main.buymembership;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.model.Coupon;
import com.dorlalia.app.model.Coupon2;
import com.dorlalia.app.model.Membership;
import com.dorlalia.app.model.Order;
import com.dorlalia.app.model.User;
import com.dorlalia.app.model.UserCredit;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.receiver.AppBroadcastManager;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.ui.base.BaseActivity;
import com.dorlalia.app.util2.ColorUtil;
import com.dorlalia.app.util2.NumberFormatter;

public class PaymentInfoActivity extends BaseActivity {
    private Membership plan;
    private Coupon2 savedCard;
    private Coupon coupon;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it acts only while this activity
     * exists.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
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

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        plan = intent.getParcelableExtra(BuyMembershipActivity.MEMBERSHIP_MODEL_KEY);
        // The promotion extra is held as savedCard, and only its code is sent with the order.
        savedCard = intent.getParcelableExtra(BuyMembershipActivity.PROMOTION_MODEL_KEY);
        coupon = intent.getParcelableExtra(BuyMembershipActivity.DISCOUNT_MODEL_KEY);
        // Without a logged-in user or a plan, the screen closes.
        if (UserSession.getCurrentUser() == null || plan == null) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_payment_info;
    }

    @Override
    protected void setupViews() {
        bindPriceViews();
        findViewById(R.id.tbc_use_atm).setOnClickListener(this);
        findViewById(R.id.tbc_use_visa_master_card).setOnClickListener(this);
        findViewById(R.id.tbc_use_card_saved).setOnClickListener(this);
    }

    // Credit is applied in steps of 1000 and never takes the price below 90000.
    private long calculateTrialCredit(long price) {
        // For example, a price of 180000 with 50 available gives maxAvailable (180000 - 90000) /
        // 1000 = 90, so 50 * 1000 = 50000 is credited and the total becomes 130000. Balance and
        // cap are counted in units of 1000. A price under 90000, or no credit record, gives 0.
        UserCredit credit = UserSession.getCurrentUser().userCredit;
        if (credit != null && price >= 90000) {
            // Credit still being transferred is not counted as available.
            long available = credit.outstandingBalance - credit.transferringAmount;
            if (available == 0) {
                return 0;
            }
            long maxAvailable = (price - 90000) / 1000;
            available = available <= maxAvailable ? available : maxAvailable;
            return available * 1000;
        }
        return 0;
    }

    private void bindPriceViews() {
        TextView tvName = (TextView) findViewById(R.id.tv_membership_name);
        TextView memberFee = (TextView) findViewById(R.id.tv_original_price_number);
        TextView tvDiscount = (TextView) findViewById(R.id.tv_discount_number);
        TextView tvCredit = (TextView) findViewById(R.id.tv_credit_number);
        TextView tvTotal = (TextView) findViewById(R.id.tv_total_price_number);

        // The starting fee is originalPrice, not finalPrice; a value that will not parse throws
        // here.
        long price = (long) Double.parseDouble(plan.originalPrice);
        long discount = coupon != null ? coupon.amount : 0;
        tvName.setText(plan.name);
        memberFee.setText(NumberFormatter.formatCount(price));
        tvDiscount.setText(discount <= 0 ? "0" : "- " + NumberFormatter.formatCount(discount));
        price -= discount;

        // Credit is capped against the price after the coupon, so the coupon always applies first.
        long credit = calculateTrialCredit(price);
        // A negative result, which happens when transferringAmount exceeds the balance, is shown
        // and charged as 0.
        credit = credit < 0 ? 0 : credit;
        tvCredit.setText(credit <= 0 ? "0" : "- " + NumberFormatter.formatCount(credit));
        price -= credit;
        tvTotal.setText(NumberFormatter.formatCount(price));
        ColorUtil.applyBrandGradient(tvTotal);
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        toolbarLayout.setLeftActionClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 111 && resultCode == -111) {
                String id = data.getStringExtra("ID");
                if (id != null) {
                    submitPayment("tokenization", id);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        String method;
        switch (view.getId()) {
            case R.id.tbc_use_visa_master_card:
                method = "credit";
                break;
            case R.id.tbc_use_atm:
                method = "atm";
                break;
            case R.id.tbc_use_card_saved:
                Intent intent = new Intent(this, CreditCardSavedActivity.class);
                startActivityForResult(intent, 111);
                return;
            default:
                return;
        }
        submitPayment(method, null);
    }

    /**
     * The progress dialog stays up until startPayment or onPaymentResult hides it. The agreement
     * checkbox state is sent with the request.
     */
    private void submitPayment(String paymentMethod, String cardId) {
        showProgressDialog();
        CheckBox agree = (CheckBox) findViewById(R.id.checkbox);
        String cardCode = savedCard != null ? savedCard.code : null;
        ApiRequests.submitRating(this, plan.id, paymentMethod, cardCode, cardId, agree.isChecked(),
                (order, error) -> {
                    startPayment(order, error);
                });
    }

    /**
     * On success the profile is reloaded before the payment page opens, so the order is carried
     * through the reload callback.
     */
    private void startPayment(Order order, String error) {
        if (error != null) {
            hideProgress();
            showError(error);
            return;
        }

        UserSession.loadUserProfile(this, (user, err) -> {
            onPaymentResult(order, user, err);
        });
    }

    /**
     * A loaded user is saved and announced with a userChangedInfo broadcast; a profile error is
     * shown only when no user came back. The payment page opens whenever there is an order, even
     * if the reload failed. "URL" and "TITLE" are the extras WebViewPaymentActivity reads.
     */
    private void onPaymentResult(Order order, User user, String error) {
        hideProgress();
        if (user != null) {
            UserSession.saveUser(user);
            Intent intent = new Intent();
            intent.setAction(AppBroadcastManager.userChangedInfo);
            AppBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if (error != null) {
            showError(error);
        }
        if (order != null) {
            Intent intentWebView = new Intent(this, WebViewPaymentActivity.class);
            intentWebView.putExtra("URL", order.url);
            intentWebView.putExtra("TITLE", getString(R.string.payment_gate));
            startActivity(intentWebView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppBroadcastManager.userBuyMemberShip);
        AppBroadcastManager.getInstance(this).register(closeReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        AppBroadcastManager.getInstance(this).unregister(closeReceiver);
        super.onDestroy();
    }
}
