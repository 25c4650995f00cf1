// Stands in for the app's backend (the real one can't be had): the stand-in server's articles, inbox messages and
// referral codes, all in memory.
package com.dorlalia.backend;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The articles a fresh backend holds (by article type), the inbox messages the server's own
 * events make (a sign-up, a booking, an order, a friend using one's referral code) with their read
 * state, and the users' referral codes with who used them.
 */
public final class ProfileState {
    /** Article type ids as the app's "see all" list (ArticleAdapter) knows them: 1 partner, 2 blog, 3 announcement. */
    public static final int PARTNER = 1;
    public static final int BLOG = 2;
    public static final int ANNOUNCEMENT = 3;
    public static final int PROMOTION = 4;
    public static final int BANNER = 5;
    /** The article type names (get_articles filters by filters[article_type.name]). */
    static final String[] TYPE_NAMES = {"", "partner", "blog", "announcement", "promotion", "banner"};

    /** An article: its page and picture are served by the stand-in (ProfileRoutes). */
    public static final class Article {
        public final String id;
        public final int typeId;
        /** 0 for all service types, else 1 fitness or 2 beauty. */
        public final int serviceTypeId;
        public final String title;
        public final String body;
        public final String format;
        public final List<String> tags;
        public final Instant createdAt;

        Article(String id, int typeId, int serviceTypeId, String title, String body, String format, List<String> tags,
                Instant createdAt) {
            this.id = id;
            this.typeId = typeId;
            this.serviceTypeId = serviceTypeId;
            this.title = title;
            this.body = body;
            this.format = format;
            this.tags = tags;
            this.createdAt = createdAt;
        }
    }

    /** An inbox message of one user; status "unread" until the user opens it or marks all read. */
    public static final class Message {
        public final String id;
        public final String userId;
        public final String type;
        public final String title;
        public final String content;
        public final String deepLink;
        public final Instant createdAt;
        public String status = "unread";

        Message(String id, String userId, String type, String title, String content, String deepLink, Instant createdAt) {
            this.id = id;
            this.userId = userId;
            this.type = type;
            this.title = title;
            this.content = content;
            this.deepLink = deepLink;
            this.createdAt = createdAt;
        }
    }

    /** Who used a referral code, and when. */
    public static final class ReferralUse {
        public final String userId;
        public final Instant at;

        public ReferralUse(String userId, Instant at) {
            this.userId = userId;
            this.at = at;
        }
    }

    public final List<Article> articles = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    /** Referral code by user id (made on first request). */
    public final Map<String, String> referralCodes = new LinkedHashMap<>();
    /** Who referred a user (by the referred user's id). */
    public final Map<String, String> referredBy = new LinkedHashMap<>();
    /** The uses of each referrer's code, by referrer id. */
    public final Map<String, List<ReferralUse>> referralUses = new LinkedHashMap<>();
    private int nextMessageId = 1;
    // The events already turned into messages.
    private final Set<String> seenEvents = new HashSet<>();

    ProfileState(Instant now) {
        seedArticles(now);
    }

    /** Posts a message to a user's inbox (a server event). */
    public Message post(String userId, String type, String title, String content, String deepLink, Instant at) {
        Message m = new Message(String.valueOf(nextMessageId++), userId, type, title, content, deepLink, at);
        messages.add(m);
        return m;
    }

    /**
     * Turns the events of the state not yet seen into messages: a new account gets a welcome, each
     * booking a confirmation, each order its receipt.
     */
    void sync(BackendState state) {
        for (BackendState.User u : state.users.values()) {
            if (seenEvents.add("user:" + u.id)) {
                post(u.id, "general", "Welcome to DorlaLia",
                        "Your account is ready. Find a class or a spa near you and book it in the app.",
                        null, state.now());
            }
        }
        for (BookingState.Reservation r : state.bookings.reservations) {
            if (seenEvents.add("reservation:" + r.id)) {
                post(r.userId, "session", "Booking confirmed",
                        "Your booking #" + r.id + " is confirmed. Your check-in code is " + r.code + ".",
                        "app://company.example/session/" + r.session.id, r.createdAt);
            }
        }
        for (BackendState.Order o : state.orders) {
            if (seenEvents.add("order:" + o.id)) {
                post(o.userId, "order", "Order received",
                        "Your order #" + o.id + " (" + o.membershipName + ") is " + o.status + ".",
                        null, o.createdAt);
            }
        }
    }

    public int unread(String userId) {
        int n = 0;
        for (Message m : messages) {
            if (m.userId.equals(userId) && "unread".equals(m.status)) n++;
        }
        return n;
    }

    /** The user's referral code, made on first use (e.g. "DL7K2Q9A"). */
    public String referralCode(String userId) {
        return referralCodes.computeIfAbsent(userId, id -> {
            String code;
            do {
                code = "DL" + BackendState.token().substring(0, 6).toUpperCase();
            } while (referralCodes.containsValue(code));
            return code;
        });
    }

    /** The user whose referral code this is (ignoring case), or null. */
    public String referrerOf(String code) {
        for (Map.Entry<String, String> e : referralCodes.entrySet()) {
            if (code != null && e.getValue().equalsIgnoreCase(code.trim())) return e.getKey();
        }
        return null;
    }

    private void seedArticles(Instant now) {
        Object[][] seed = {
                {ANNOUNCEMENT, 0, "New studios in District 7", "Five new fitness studios joined DorlaLia this month."},
                {ANNOUNCEMENT, 0, "Holiday opening hours", "Studios keep their usual hours during the holidays."},
                {PROMOTION, 1, "20% off the 3-month fitness plan", "Use code FIT20 when you buy a fitness plan."},
                {PROMOTION, 2, "Spa week", "Beauty members get one extra spa session this week."},
                {PARTNER, 1, "Yoga with Lotus Studio", "Lotus Studio now offers morning yoga classes."},
                {PARTNER, 2, "Nails by Mai", "Mai's nail studio in District 1 joins WeJoy."},
                {BLOG, 0, "5 stretches after a workout", "Stretching helps your muscles recover."},
                {BLOG, 0, "How to choose your first yoga class", "Start with a beginner's flow class."},
                {BLOG, 0, "Skin care in the dry season", "Drink water and moisturise twice a day."},
                {BLOG, 0, "Why rest days matter", "Your body grows stronger while it rests."},
                {BANNER, 1, "Get fit with DorlaLia", "Book gym, yoga and dance classes."},
                {BANNER, 2, "Beauty with WeJoy", "Book spa, nails and hair care."},
        };
        for (int i = 0; i < seed.length; i++) {
            Object[] a = seed[i];
            articles.add(new Article(String.valueOf(i + 1), (Integer) a[0], (Integer) a[1], (String) a[2], (String) a[3],
                    i == 9 ? "video" : "article", java.util.Collections.singletonList(TYPE_NAMES[(Integer) a[0]]),
                    now.minus(Duration.ofHours(24L * (seed.length - i)))));
        }
    }
}
