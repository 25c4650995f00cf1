// Stands in for the app's backend (the real one can't be had): the billing routes of the stand-in server. It is a
// billing stand-in that answers "unpaid": no payment gateway is connected, so no order is ever paid, no plan is ever
// given, no card is ever saved, and every activation code is refused.
package com.dorlalia.backend;

import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * get_memberships, check_promotion_code, send_order (and the payment page its order URL opens),
 * get_credit_cards, delete_credit_cards (the app sends it under /v2/users/{id}), check_code and
 * activate_code.
 */
final class BillingRoutes {

    private BillingRoutes() {
    }

    static void register(BackendServer server) {
        server.handle("get_memberships", BillingRoutes::memberships);
        server.handle("check_promotion_code", BillingRoutes::checkPromotionCode);
        server.handle("send_order", BillingRoutes::sendOrder);
        server.handle("GET", "/payment/orders/$id", BillingRoutes::paymentPage);
        server.handle("get_credit_cards", BillingRoutes::creditCards);
        server.handle("delete_credit_cards", BillingRoutes::deleteCreditCard);
        server.handle("DELETE", "/v2/users/$user/credit_cards/$id", BillingRoutes::deleteCreditCard);
        server.handle("check_code", BillingRoutes::checkCode);
        server.handle("activate_code", BillingRoutes::activateCode);
    }

    /** The plans of a service type (service_type_id; all without it), a page at a time. */
    private static Reply memberships(ApiCall c) {
        BillingState billing = c.state().billing;
        String type = c.query("service_type_id");
        if (type != null && !type.isEmpty() && !type.equals(String.valueOf(BackendState.FITNESS))
                && !type.equals(String.valueOf(BackendState.BEAUTY))) {
            throw c.error(422, "Unknown service type " + type + ".", "Loại dịch vụ " + type + " không tồn tại.");
        }
        int page = number(c, "page", 1);
        int perPage = number(c, "per_page", 20);
        JsonArray data = new JsonArray();
        int total = 0;
        for (BillingState.Membership m : billing.memberships) {
            if (type != null && !type.isEmpty() && m.serviceTypeId != Integer.parseInt(type)) continue;
            if (total >= (page - 1) * perPage && total < page * perPage) data.add(json(c, m));
            total++;
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("total_entries", total);
        return Reply.data(data, meta);
    }

    private static int number(ApiCall c, String key, int fallback) {
        String value = c.query(key);
        try {
            int n = value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
            if (n < 1) throw new NumberFormatException();
            return n;
        } catch (NumberFormatException e) {
            throw c.error(422, key + " must be a positive number.", key + " phải là số dương.");
        }
    }

    private static JsonObject json(ApiCall c, BillingState.Membership m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Integer.parseInt(m.id));
        o.addProperty("name", m.names.get(c.locale()));
        o.addProperty("description", m.descriptions.get(c.locale()));
        // Prices are number strings: the app reads them with Double.parseDouble.
        o.addProperty("price", String.valueOf(m.price));
        o.addProperty("original_price", String.valueOf(m.originalPrice));
        o.addProperty("service_type_id", m.serviceTypeId);
        o.addProperty("package_type", m.packageType);
        return o;
    }

    /** A known code gives the promotion with its per-plan discounts; any other is refused. */
    private static Reply checkPromotionCode(ApiCall c) {
        c.requireUser();
        String code = c.query("code");
        if (code == null || code.trim().isEmpty()) {
            throw c.error(422, "Enter a promotion code.", "Hãy nhập mã khuyến mãi.");
        }
        BillingState.Promotion p = c.state().billing.promotion(code);
        if (p == null) {
            throw c.error(404, "The promotion code " + code.trim() + " does not exist.",
                    "Mã khuyến mãi " + code.trim() + " không tồn tại.");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", Integer.parseInt(p.id));
        o.addProperty("code", p.code);
        o.addProperty("name", p.names.get(c.locale()));
        o.addProperty("amount", p.amount);
        o.addProperty("type", p.type);
        JsonArray discounts = new JsonArray();
        for (String membershipId : p.discounts.keySet()) {
            JsonObject d = new JsonObject();
            d.addProperty("code", p.code);
            d.addProperty("membership_id", membershipId);
            d.addProperty("amount", p.discounts.get(membershipId));
            discounts.add(d);
        }
        o.add("discounts", discounts);
        return Reply.data(o);
    }

    /**
     * {"order":{membership_id, payment_method, promo_code, card_id, token_save}}: checks the plan,
     * the method, the saved card and the code, then keeps a processing order and returns it with
     * the URL of the payment page. Nothing is charged and nothing is given.
     */
    private static Reply sendOrder(ApiCall c) {
        BackendState.User user = c.requireSelf();
        BillingState billing = c.state().billing;
        BillingState.Membership plan = billing.membership(c.text("order", "membership_id"));
        if (plan == null) {
            throw c.error(422, "Choose a membership plan.", "Hãy chọn một gói thành viên.");
        }
        String method = c.text("order", "payment_method");
        if (!"atm".equals(method) && !"credit".equals(method) && !"tokenization".equals(method)) {
            throw c.error(422, "Choose a payment method.", "Hãy chọn phương thức thanh toán.");
        }
        String cardId = c.text("order", "card_id");
        if ("tokenization".equals(method)) {
            boolean own = false;
            for (BillingState.Card card : billing.cards(user.id)) {
                own |= card.id.equals(cardId);
            }
            if (!own) {
                throw c.error(422, "Choose one of your saved cards.", "Hãy chọn một thẻ bạn đã lưu.");
            }
        } else {
            cardId = null;
        }
        String code = c.text("order", "promo_code");
        BillingState.Promotion promotion = null;
        if (code != null && !code.trim().isEmpty()) {
            promotion = billing.promotion(code);
            if (promotion == null) {
                throw c.error(422, "The promotion code " + code.trim() + " does not exist.",
                        "Mã khuyến mãi " + code.trim() + " không tồn tại.");
            }
        }
        // The total of the app's payment screen: the original price, less the code's discount, less the credit.
        long value = plan.originalPrice - (promotion == null ? 0 : promotion.discountFor(plan));
        value -= creditFor(user, value);
        BackendState.Order order = new BackendState.Order(billing.newOrderId(), user.id, plan.id,
                plan.name(c.locale()), value, method, promotion == null ? null : promotion.code, cardId, c.state().now());
        c.state().orders.add(order);
        return Reply.data(orderJson(c.state(), order));
    }

    /** The credit the payment screen takes off (its rule): the balance, at most (price - 90000) / 1000, in thousands. */
    private static long creditFor(BackendState.User user, long price) {
        long available = user.creditTotal - user.creditUsed;
        if (price < 90000 || available <= 0) return 0;
        return Math.min(available, (price - 90000) / 1000) * 1000;
    }

    /** An order as the app's model.Order reads it (send_order; get_orders lists the same shape). */
    static JsonObject orderJson(BackendState state, BackendState.Order order) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Integer.parseInt(order.id));
        o.addProperty("membership_name", order.membershipName);
        o.addProperty("value", String.valueOf(order.value));
        o.addProperty("payment_method", order.paymentMethod);
        o.addProperty("status", order.status);
        o.addProperty("created_at", BackendState.iso(order.createdAt));
        o.addProperty("url", state.baseUrl + "/payment/orders/" + order.id);
        return o;
    }

    /**
     * The page the order URL opens in the app's payment web view: it says that no gateway is
     * connected and nothing was charged, and its button calls the app's JSInterface.changeActivity()
     * to go back. Only the order's owner (the Bearer the web view sends) sees it.
     */
    private static Reply paymentPage(ApiCall c) {
        BackendState.User user = c.requireUser();
        BackendState.Order order = null;
        for (BackendState.Order o : c.state().orders) {
            if (o.id.equals(c.pathValue()) && o.userId.equals(user.id)) order = o;
        }
        if (order == null) {
            throw c.error(404, "No such order.", "Không có đơn hàng này.");
        }
        String amount = NumberFormat.getIntegerInstance(Locale.US).format(order.value);
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>Payment</title></head>\n<body style=\"font-family:sans-serif;padding:16px\">\n"
                + "<h2>No payment gateway is connected</h2>\n"
                + "<p>Order #" + order.id + " (" + escape(order.membershipName) + ", " + amount + " VND) was not paid: "
                + "nothing was charged and no membership was activated. The order stays processing.</p>\n"
                + "<p lang=\"vi\">Chưa kết nối cổng thanh toán. Đơn hàng #" + order.id + " chưa được thanh toán: "
                + "bạn không bị trừ tiền và chưa có gói nào được kích hoạt.</p>\n"
                + "<button onclick=\"JSInterface.changeActivity()\">Back to the app / Quay lại ứng dụng</button>\n"
                + "</body></html>\n";
        return Reply.file("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Reply creditCards(ApiCall c) {
        BackendState.User user = c.requireSelf();
        List<BillingState.Card> cards = c.state().billing.cards(user.id);
        JsonArray data = new JsonArray();
        for (BillingState.Card card : cards) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Integer.parseInt(card.id));
            o.addProperty("card_number", card.maskedNumber);
            o.addProperty("holder_name", card.holderName);
            o.addProperty("expiry_month", card.expiryMonth);
            o.addProperty("expiry_year", card.expiryYear);
            o.addProperty("brand", card.brand);
            data.add(o);
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("total_entries", cards.size());
        return Reply.data(data, meta);
    }

    /** Deletes one of the signed-in user's cards; the reply is only {"meta":{"message":...}}. */
    private static Reply deleteCreditCard(ApiCall c) {
        BackendState.User user = c.requireUser();
        BillingState billing = c.state().billing;
        boolean removed = billing.cards.removeIf(card -> card.id.equals(c.pathValue()) && card.userId.equals(user.id));
        if (!removed) {
            throw c.error(404, "No such saved card.", "Không có thẻ đã lưu này.");
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("message", c.tr("The card was deleted.", "Đã xoá thẻ."));
        JsonObject body = new JsonObject();
        body.add("meta", meta);
        return Reply.json(200, body);
    }

    /** Like a licence server with no valid code: every code is refused. */
    private static Reply checkCode(ApiCall c) {
        c.requireUser();
        throw refusal(c);
    }

    private static Reply activateCode(ApiCall c) {
        c.requireUser();
        throw refusal(c);
    }

    private static ApiCall.ApiError refusal(ApiCall c) {
        String code = c.query("code");
        if (code == null || code.trim().isEmpty()) {
            return c.error(422, "Enter an activation code.", "Hãy nhập mã kích hoạt.");
        }
        return c.error(404, "The activation code " + code.trim() + " is not valid.",
                "Mã kích hoạt " + code.trim() + " không hợp lệ.");
    }
}
