/*
 * Walks a membership purchase through the app's screens: the profile tab's buy row, the plan pager
 * of BuyMembershipActivity, codes typed on EnterCodePromotionActivity, PaymentInfoActivity, the
 * web payment page and the saved-card list. Each click's Intent is taken with nextStarted and fed
 * into the next buildActivity, and screens started for a result hand it back through
 * receiveResult, because Robolectric does not deliver results by itself. Assertions compare what
 * the screens show with the inherited server's state (orders, cards, the account's plan), which
 * some tests also seed directly. tr picks the expected text for whichever of the two languages the
 * app runs in.
 */
package com.dorlalia.app.ui.main.buymembership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlalia.app.BackendTestCase;
import com.dorlalia.app.R;
import com.dorlalia.app.helper.LanguageHelper;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.model.Coupon;
import com.dorlalia.app.model.Membership;
import com.dorlalia.app.model.Order;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.ui.main.MainActivity;
import com.dorlalia.app.util2.NumberFormatter;
import com.dorlalia.backend.BackendState;
import com.dorlalia.backend.BillingState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Buying a membership through the app's screens against the stand-in billing server, which never
 * takes a payment: the plans, a promotion code, the order and its payment page, saved cards.
 */
public class BuyMembershipTest extends BackendTestCase {

    /** The text of the app's language. */
    public static String tr(String en, String vi) {
        // Only the exact code "en" gets the English text; every other language code gets the
        // Vietnamese one. Other test classes import this statically.
        return "en".equals(LanguageHelper.getLanguageCode()) ? en : vi;
    }

    @Test
    public void beautyPlansShowAndTheAcceptedOneGoesToPayment() {
        signIn();
        // The profile tab's beauty row offers "buy now" to a user without a plan.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.tab_user);
        // The package list is polled until it holds two rows; row 1's action is the buy button,
        // and its Intent must carry SERVICE_TYPE_ID 2, where 0 would mean the extra was missing.
        waitFor(() -> main.findViewById(R.id.recycler_view_package) != null
                && ((RecyclerView) main.findViewById(R.id.recycler_view_package)).getChildCount() == 2);
        ((RecyclerView) main.findViewById(R.id.recycler_view_package)).getChildAt(1).findViewById(R.id.tv_action).performClick();
        Intent open = nextStarted(main);
        assertEquals(2, open.getIntExtra("SERVICE_TYPE_ID", 0));

        // Reusing the captured Intent opens the buy screen exactly as the profile tab would.
        BuyMembershipActivity buy = openPlans(open);
        waitFor(() -> shows(buy, tr("WeJoy 5 visits", "WeJoy 5 lượt")));

        CheckBox policy = buy.findViewById(R.id.checkbox);
        // The next button stays disabled until the policy box is checked.
        assertFalse(buy.findViewById(R.id.tv_next).isEnabled());
        policy.setChecked(true);
        buy.findViewById(R.id.tv_next).performClick();

        Intent next = nextStarted(buy);
        assertEquals(PaymentInfoActivity.class.getName(), next.getComponent().getClassName());
        // The plan on screen when next is tapped travels as a Parcelable under
        // MEMBERSHIP_MODEL_KEY; here it must be the one with id "4".
        Membership plan = next.getParcelableExtra(BuyMembershipActivity.MEMBERSHIP_MODEL_KEY);
        assertEquals("4", plan.id);
    }

    @Test
    public void promotionCodeShowsItsDiscountOnThePlanItAppliesTo() {
        signIn();
        BuyMembershipActivity buy = openPlans(1);
        // The code is typed in lower case and must come back upper-cased on the buy screen.
        enterPromotionCode(buy, "welcome50");
        waitFor(() -> "WELCOME50".contentEquals(((TextView) buy.findViewById(R.id.tv_code_promotion)).getText()));
        // With the code applied, the plan shows 400000: its own 450000 (the price the unknown-code
        // test sees) minus the 50000 discount checked on the payment screen.
        waitFor(() -> shows(buy, NumberFormatter.formatCount(400000)));

        ((CheckBox) buy.findViewById(R.id.checkbox)).setChecked(true);
        buy.findViewById(R.id.tv_next).performClick();
        Intent next = nextStarted(buy);
        Coupon discount = next.getParcelableExtra(BuyMembershipActivity.DISCOUNT_MODEL_KEY);
        // The coupon travels beside the plan, and its membershipId "1" names the single plan it
        // reduces.
        assertEquals("1", discount.membershipId);
        PaymentInfoActivity pay = Robolectric.buildActivity(PaymentInfoActivity.class, next).setup().get();
        assertEquals("- " + NumberFormatter.formatCount(50000),
                ((TextView) pay.findViewById(R.id.tv_discount_number)).getText().toString());
        // The order the server records is worth the total the screen shows.
        pay.findViewById(R.id.tbc_use_atm).performClick();
        // Tapping the ATM option records the order; nextStarted only takes the started Intent off
        // the queue, after which the first order's value must format to the total the screen
        // shows.
        nextStarted(pay);
        assertEquals(((TextView) pay.findViewById(R.id.tv_total_price_number)).getText().toString(),
                NumberFormatter.formatCount(server.state().orders.get(0).value));
    }

    @Test
    public void payingOpensTheStandInPageAndLeavesTheUserUnpaid() throws Exception {
        BackendState.User account = signIn();
        // paymentIntent("2") builds the payment screen's Intent from the server catalogue,
        // skipping the buy screen.
        PaymentInfoActivity pay = Robolectric.buildActivity(PaymentInfoActivity.class, paymentIntent("2")).setup().get();
        pay.findViewById(R.id.tbc_use_atm).performClick();

        Intent next = nextStarted(pay);
        assertEquals(WebViewPaymentActivity.class.getName(), next.getComponent().getClassName());
        WebViewPaymentActivity page = Robolectric.buildActivity(WebViewPaymentActivity.class, next).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.web_view));
        // The web view must load exactly the URL passed in the "URL" extra.
        assertEquals(next.getStringExtra("URL"), web.getLastLoadedUrl());
        // The shadow web view only records the load, so the page is fetched again over OkHttp with
        // the same extra headers; its HTML must carry the no-gateway notice and the button's call
        // to JSInterface.changeActivity().
        String html = fetch(web.getLastLoadedUrl(), web.getLastAdditionalHttpHeaders());
        assertTrue(html.contains("No payment gateway is connected"));
        assertTrue(html.contains("nothing was charged"));
        assertTrue(html.contains("JSInterface.changeActivity()"));

        // What the page's button calls.
        ((WebViewPaymentActivity.PaymentJsInterface) web.getJavascriptInterface("JSInterface")).changeActivity();
        assertEquals(MainActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        assertTrue(page.isFinishing());

        // Nothing is granted: the session's serviceDetail and the account's fitnessPlan stay null,
        // and the one order stays "processing" with method "atm".
        assertNull(UserSession.getCurrentUser().serviceDetail);
        assertNull(account.fitnessPlan);
        List<Order> orders = fetchOrders(pay);
        assertEquals(1, orders.size());
        assertEquals("processing", orders.get(0).status);
        assertEquals("atm", orders.get(0).paymentMethod);
    }

    @Test
    public void savedCardsAreListedAndOneIsDeleted() {
        BackendState.User account = signIn();
        // Two cards are written straight into the billing state before the screen is built, so its
        // first load lists both.
        server.state().billing.addCard(account, "4111111111111111", "NGUYEN LAN", "07", "28", "VISA");
        server.state().billing.addCard(account, "5555555555554444", "NGUYEN LAN", "01", "29", "MASTERCARD");
        CreditCardSavedActivity cards = Robolectric.buildActivity(CreditCardSavedActivity.class).setup().get();
        RecyclerView list = cards.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 2);
        // The empty-state layout is gone while the list has rows.
        assertEquals(View.GONE, cards.findViewById(R.id.no_data_layout).getVisibility());

        // Delete asks for confirmation, taken from the latest dialog's positive button.
        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        // The wait is on the adapter's item count; the server must then hold only the second card,
        // which shows that row 0 was the first card added.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        List<BillingState.Card> left = server.state().billing.cards(account.id);
        assertEquals(1, left.size());
        assertEquals("MASTERCARD", left.get(0).brand);
    }

    // ---- rules and error paths

    @Test
    public void unknownPromotionCodeIsRefusedAndPricesStay() {
        signIn();
        BuyMembershipActivity buy = openPlans(1);
        enterPromotionCode(buy, "NOPE10");
        // An unknown code shows a refusal naming the code, leaves the code field empty and keeps
        // the undiscounted 450000.
        waitFor(() -> shows(buy, tr("The promotion code NOPE10 does not exist.", "Mã khuyến mãi NOPE10 không tồn tại.")));
        assertEquals("", ((TextView) buy.findViewById(R.id.tv_code_promotion)).getText().toString());
        assertTrue(shows(buy, NumberFormatter.formatCount(450000)));
    }

    @Test
    public void aLaterPromotionGivesThePlansItLeavesOutTheirOwnPrice() {
        signIn();
        BuyMembershipActivity buy = openPlans(1);
        // A code that names one plan replaces the earlier one on every plan: a plan cut to 1180000
        // by the first code goes back to its own 1200000 once the second code, which leaves it
        // out, is applied.
        enterPromotionCode(buy, "friend20");
        waitFor(() -> shows(buy, NumberFormatter.formatCount(1180000)));
        enterPromotionCode(buy, "welcome50");
        waitFor(() -> shows(buy, NumberFormatter.formatCount(1200000)) && !shows(buy, NumberFormatter.formatCount(1180000)));
    }

    @Test
    public void payingWithASavedCardMakesAnUnpaidOrderAndKeepsTheCards() {
        BackendState.User account = signIn();
        // One card is seeded; the saved-card option starts CreditCardSavedActivity, which is built
        // from the Intent the payment screen sent.
        BillingState.Card card = server.state().billing.addCard(account, "4111111111111111", "NGUYEN LAN", "07", "28", "VISA");
        PaymentInfoActivity pay = Robolectric.buildActivity(PaymentInfoActivity.class, paymentIntent("1")).setup().get();
        pay.findViewById(R.id.tbc_use_card_saved).performClick();
        Intent pick = nextStarted(pay);
        CreditCardSavedActivity cards = Robolectric.buildActivity(CreditCardSavedActivity.class, pick).setup().get();
        RecyclerView list = cards.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        // Tapping the card row and confirming must set result code -111 on the card screen.
        assertEquals(-111, shadowOf(cards).getResultCode());

        // The card screen's code and Intent are handed back against the original request; the
        // payment screen must then open the web page and record a "processing" order with method
        // "tokenization" and that card's id, leaving the plan unset and the card in place.
        shadowOf(pay).receiveResult(pick, -111, shadowOf(cards).getResultIntent());
        assertEquals(WebViewPaymentActivity.class.getName(), nextStarted(pay).getComponent().getClassName());
        BackendState.Order order = server.state().orders.get(0);
        assertEquals("tokenization", order.paymentMethod);
        assertEquals(card.id, order.cardId);
        assertEquals("processing", order.status);
        assertNull(account.fitnessPlan);
        assertEquals(1, server.state().billing.cards(account.id).size());
    }

    @Test
    public void deletingTheLastCardLeavesTheEmptyState() {
        BackendState.User account = signIn();
        // A single card is seeded, so one delete takes the list to zero.
        server.state().billing.addCard(account, "9704000000000018", "NGUYEN LAN", "03", "30", "ATM");
        CreditCardSavedActivity cards = Robolectric.buildActivity(CreditCardSavedActivity.class).setup().get();
        RecyclerView list = cards.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(server.state().billing.cards(account.id).isEmpty());

        // A fresh screen is built to check that the empty state also shows when loading from the
        // server finds no cards.
        CreditCardSavedActivity again = Robolectric.buildActivity(CreditCardSavedActivity.class).setup().get();
        waitFor(() -> again.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
    }

    // ---- helpers

    /** The buy screen as the profile tab's buy buttons open it, once its plans are in. */
    private static BuyMembershipActivity openPlans(int serviceTypeId) {
        // Wraps the service type in the SERVICE_TYPE_ID extra, as the profile tab's buttons send
        // it.
        return openPlans(new Intent().putExtra("SERVICE_TYPE_ID", serviceTypeId));
    }

    private static BuyMembershipActivity openPlans(Intent intent) {
        BuyMembershipActivity buy = Robolectric.buildActivity(BuyMembershipActivity.class, intent).setup().get();
        // The plans are in once the pager exists and has at least one page.
        waitFor(() -> buy.findViewById(R.id.vp_slide) != null
                && ((ViewPager) buy.findViewById(R.id.vp_slide)).getAdapter().getCount() > 0);
        return buy;
    }

    /** Types the code on the code screen the buy screen opens, and hands its result back. */
    private static void enterPromotionCode(BuyMembershipActivity buy, String code) {
        // The tap starts the code screen; its Intent is reused both to build that screen and as
        // the request for which its result code and Intent are handed back to the buy screen.
        buy.findViewById(R.id.tv_code_promotion).performClick();
        Intent intent = nextStarted(buy);
        EnterCodePromotionActivity enter = Robolectric.buildActivity(EnterCodePromotionActivity.class, intent).setup().get();
        ((EditText) enter.findViewById(R.id.edt_enter_code)).setText(code);
        enter.findViewById(R.id.tv_ok).performClick();
        shadowOf(buy).receiveResult(intent, shadowOf(enter).getResultCode(), shadowOf(enter).getResultIntent());
    }

    /** The payment screen for a plan of the server's catalogue, as the buy screen passes it. */
    private Intent paymentIntent(String planId) {
        // Copies a server catalogue entry into the app's Membership, with prices as Strings and
        // the name in the app's language.
        BillingState.Membership m = server.state().billing.membership(planId);
        Membership plan = new Membership();
        plan.id = m.id;
        plan.name = m.name(LanguageHelper.getLanguageCode());
        plan.price = String.valueOf(m.price);
        plan.originalPrice = String.valueOf(m.originalPrice);
        return new Intent().putExtra(BuyMembershipActivity.MEMBERSHIP_MODEL_KEY, plan);
    }

    private static String fetch(String url, Map<String, String> headers) throws Exception {
        Request.Builder request = new Request.Builder().url(url);
        // Each recorded header is set on the request; try-with-resources closes the response after
        // its body is read.
        headers.forEach(request::header);
        try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    /** The user's orders as the order history reads them (get_orders). */
    private static List<Order> fetchOrders(Activity activity) {
        // A one-element array lets the callback store the orders; the error is ignored, so a
        // failing call leaves result[0] null and the wait never succeeds. Page 1 with 20 orders
        // per page is asked for.
        Object[] result = new Object[1];
        ApiRequests.fetchOrders(activity, 1, 20, (orders, error) -> result[0] = orders);
        waitFor(() -> result[0] != null);
        @SuppressWarnings("unchecked")
        List<Order> orders = (List<Order>) result[0];
        return orders;
    }
}
