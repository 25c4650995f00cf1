// Stands in for the app's backend (the real one can't be had): the billing state of the stand-in server.
package com.dorlalia.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The membership plans on sale for both service types, the promotion codes, and the users' saved
 * cards. A fresh backend holds the plans and the codes; it holds no card, since only a payment
 * gateway saves one and none is connected here (tests add cards with {@link #addCard}). The orders
 * are in {@link BackendState#orders}.
 */
public final class BillingState {

    /** A plan on sale. Prices are in VND. */
    public static final class Membership {
        public final String id;
        public final int serviceTypeId;
        /** "fitness", "pago" or "beauty". */
        public final String packageType;
        public final long price;
        public final long originalPrice;
        final Map<String, String> names = new LinkedHashMap<>();
        final Map<String, String> descriptions = new LinkedHashMap<>();

        Membership(String id, int serviceTypeId, String packageType, long price, long originalPrice,
                   String nameVi, String nameEn, String descriptionVi, String descriptionEn) {
            this.id = id;
            this.serviceTypeId = serviceTypeId;
            this.packageType = packageType;
            this.price = price;
            this.originalPrice = originalPrice;
            names.put("vi", nameVi);
            names.put("en", nameEn);
            descriptions.put("vi", descriptionVi);
            descriptions.put("en", descriptionEn);
        }

        public String name(String locale) {
            return names.get(locale);
        }
    }

    /**
     * A promotion code. It takes the amount listed for a plan in {@link #discounts} (plan id to amount)
     * and nothing off the rest; a "ReferralCode" lists none, so, as on the app's payment screen, it
     * takes nothing off.
     */
    public static final class Promotion {
        public final String id;
        public final String code;
        public final String type;
        public final long amount;
        public final Map<String, Long> discounts = new LinkedHashMap<>();
        final Map<String, String> names = new LinkedHashMap<>();

        Promotion(String id, String code, String type, long amount, String nameVi, String nameEn) {
            this.id = id;
            this.code = code;
            this.type = type;
            this.amount = amount;
            names.put("vi", nameVi);
            names.put("en", nameEn);
        }

        /** What the code takes off the plan's price (0 when it does not apply to the plan). */
        public long discountFor(Membership plan) {
            Long discount = discounts.get(plan.id);
            return discount == null ? 0 : discount;
        }
    }

    /** A card a user saved with the payment gateway; only the last four digits are kept. */
    public static final class Card {
        public final String id;
        public final String userId;
        public final String maskedNumber;
        public final String holderName;
        public final String expiryMonth;
        public final String expiryYear;
        /** "VISA", "MASTERCARD" or "ATM". */
        public final String brand;

        Card(String id, String userId, String maskedNumber, String holderName, String expiryMonth,
             String expiryYear, String brand) {
            this.id = id;
            this.userId = userId;
            this.maskedNumber = maskedNumber;
            this.holderName = holderName;
            this.expiryMonth = expiryMonth;
            this.expiryYear = expiryYear;
            this.brand = brand;
        }
    }

    public final List<Membership> memberships = new ArrayList<>();
    public final List<Promotion> promotions = new ArrayList<>();
    public final List<Card> cards = new ArrayList<>();
    private int nextCardId = 1;
    private int nextOrderId = 1;

    BillingState() {
        seed();
    }

    public Membership membership(String id) {
        for (Membership m : memberships) {
            if (m.id.equals(id)) return m;
        }
        return null;
    }

    /** The promotion with this code (codes compare without case), or null. */
    public Promotion promotion(String code) {
        for (Promotion p : promotions) {
            if (code != null && p.code.equalsIgnoreCase(code.trim())) return p;
        }
        return null;
    }

    public List<Card> cards(String userId) {
        List<Card> list = new ArrayList<>();
        for (Card c : cards) {
            if (c.userId.equals(userId)) list.add(c);
        }
        return list;
    }

    /**
     * Saves a card for the user, as a payment gateway would after a paid order. Nothing in the
     * stand-in calls this: only test code does.
     */
    public Card addCard(BackendState.User user, String cardNumber, String holderName, String expiryMonth,
                        String expiryYear, String brand) {
        String digits = cardNumber.replaceAll("[^0-9]", "");
        String masked = digits.substring(0, Math.min(6, digits.length()))
                + "******" + digits.substring(digits.length() - 4);
        Card card = new Card(String.valueOf(nextCardId++), user.id, masked, holderName, expiryMonth, expiryYear, brand);
        cards.add(card);
        return card;
    }

    String newOrderId() {
        return String.valueOf(nextOrderId++);
    }

    private void seed() {
        memberships.add(new Membership("1", BackendState.FITNESS, "fitness", 450000, 500000,
                "DorlaLia 1 tháng", "DorlaLia 1 month",
                "Tập không giới hạn tại mọi phòng tập DorlaLia trong 30 ngày.",
                "Unlimited sessions at every DorlaLia studio for 30 days."));
        memberships.add(new Membership("2", BackendState.FITNESS, "fitness", 1200000, 1200000,
                "DorlaLia 3 tháng", "DorlaLia 3 months",
                "Tập không giới hạn tại mọi phòng tập DorlaLia trong 90 ngày.",
                "Unlimited sessions at every DorlaLia studio for 90 days."));
        memberships.add(new Membership("3", BackendState.FITNESS, "pago", 400000, 400000,
                "DorlaLia Pago 400", "DorlaLia Pago 400",
                "400 Pago để đặt buổi tập theo giá từng buổi, dùng trong 60 ngày.",
                "400 Pago to book sessions at their own price, valid for 60 days."));
        memberships.add(new Membership("4", BackendState.BEAUTY, "beauty", 300000, 300000,
                "WeJoy 5 lượt", "WeJoy 5 visits",
                "5 lượt làm đẹp tại các cơ sở WeJoy trong 60 ngày.",
                "5 beauty visits at WeJoy places within 60 days."));
        memberships.add(new Membership("5", BackendState.BEAUTY, "beauty", 550000, 600000,
                "WeJoy 10 lượt", "WeJoy 10 visits",
                "10 lượt làm đẹp tại các cơ sở WeJoy trong 90 ngày.",
                "10 beauty visits at WeJoy places within 90 days."));

        Promotion welcome = new Promotion("1", "WELCOME50", "Promotion", 0,
                "Ưu đãi chào mừng", "Welcome offer");
        welcome.discounts.put("1", 50000L);
        welcome.discounts.put("5", 50000L);
        promotions.add(welcome);
        promotions.add(new Promotion("2", "FRIEND20", "ReferralCode", 20000,
                "Mã giới thiệu bạn bè", "Friend referral code"));
    }
}
