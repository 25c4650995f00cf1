// Stands in for the app's backend (the real one can't be had): the home feed, inbox and profile-area routes of the
// stand-in server.
package com.dorlalia.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Articles (home feed, by type, banners, their pages), inbox messages and their read state, the
 * user's settings and linked identities, orders, favourite studios and referral codes.
 */
final class ProfileRoutes {

    /** The picture of every article (an 8x8 pink PNG). */
    private static final byte[] ARTICLE_IMAGE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGN4wlCPFTEMLQkAxwZYwZZVSkYAAAAASUVORK5CYII=");
    private static final int[] REMINDERS = {15, 30, 60, 120};

    private ProfileRoutes() {
    }

    static void register(BackendServer server) {
        server.handle("get_articles_home", ProfileRoutes::home);
        server.handle("get_articles", ProfileRoutes::articles);
        server.handle("get_articles_by_type_id", ProfileRoutes::articles);
        server.handle("GET", "/pages/articles/$id", ProfileRoutes::articlePage);
        server.handle("GET", "/article_images/$file", c -> Reply.file("image/png", ARTICLE_IMAGE));
        server.handle("get_messages", ProfileRoutes::messages);
        server.handle("mark_as_read_messages", ProfileRoutes::markAsRead);
        server.handle("mark_all_read_messages", ProfileRoutes::markAllRead);
        server.handle("change_user_settings", ProfileRoutes::changeSettings);
        server.handle("post_user_identities", ProfileRoutes::postIdentity);
        server.handle("get_orders", ProfileRoutes::orders);
        server.handle("get_user_referral", c -> Reply.data(referral(c, c.requireSelf())));
        server.handle("post_user_referral", ProfileRoutes::postReferral);
    }

    private static ProfileState profile(ApiCall c) {
        return c.state().profile;
    }

    private static int number(ApiCall c, String key, int fallback) {
        try {
            return Integer.parseInt(c.query(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** One page of the items (page from 1) under "data", with meta.total_entries. */
    private static Reply page(ApiCall c, List<JsonObject> items) {
        int perPage = Math.max(1, number(c, "per_page", 20));
        int from = (Math.max(1, number(c, "page", 1)) - 1) * perPage;
        JsonArray data = new JsonArray();
        for (int i = from; i < Math.min(items.size(), from + perPage); i++) data.add(items.get(i));
        JsonObject meta = new JsonObject();
        meta.addProperty("total_entries", items.size());
        return Reply.data(data, meta);
    }

    // ---- articles

    private static JsonObject article(ApiCall c, ProfileState.Article a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("title", a.title);
        o.addProperty("url", c.state().baseUrl + "/pages/articles/" + a.id);
        o.addProperty("thumbnail", c.state().baseUrl + "/article_images/" + a.id + ".png");
        o.addProperty("format", a.format);
        JsonArray tags = new JsonArray();
        for (String t : a.tags) tags.add(t);
        o.add("tags", tags);
        o.addProperty("created_at", BackendState.iso(a.createdAt));
        return o;
    }

    /** The articles of a type, newest first. */
    private static List<ProfileState.Article> ofType(ApiCall c, int typeId) {
        List<ProfileState.Article> list = new ArrayList<>();
        for (ProfileState.Article a : profile(c).articles) {
            if (a.typeId == typeId) list.add(0, a);
        }
        return list;
    }

    /** A home section: its newest articles in the slider ("slide"); the blog also lists three ("list"). */
    private static JsonObject group(ApiCall c, int typeId) {
        List<ProfileState.Article> all = ofType(c, typeId);
        JsonArray list = new JsonArray();
        JsonArray slide = new JsonArray();
        for (ProfileState.Article a : all) {
            if (typeId == ProfileState.BLOG && list.size() < 3) list.add(article(c, a));
            else if (slide.size() < 5) slide.add(article(c, a));
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.add("slide", slide);
        o.addProperty("article_type_id", typeId);
        return o;
    }

    private static Reply home(ApiCall c) {
        JsonObject o = new JsonObject();
        o.add("announcements", group(c, ProfileState.ANNOUNCEMENT));
        o.add("promotions", group(c, ProfileState.PROMOTION));
        o.add("partner_articles", group(c, ProfileState.PARTNER));
        o.add("blog_articles", group(c, ProfileState.BLOG));
        return Reply.data(o);
    }

    /** GET /v2/articles: filters[article_type_id] or filters[article_type.name], filters[service_type_id], paged. */
    private static Reply articles(ApiCall c) {
        String typeId = c.query("filters[article_type_id]");
        String typeName = c.query("filters[article_type.name]");
        String serviceType = c.query("filters[service_type_id]");
        List<JsonObject> items = new ArrayList<>();
        for (int t = 1; t < ProfileState.TYPE_NAMES.length; t++) {
            if (typeId != null && !typeId.equals(String.valueOf(t))) continue;
            if (typeName != null && !typeName.equals(ProfileState.TYPE_NAMES[t])) continue;
            for (ProfileState.Article a : ofType(c, t)) {
                if (serviceType != null && a.serviceTypeId != 0 && !serviceType.equals(String.valueOf(a.serviceTypeId))) {
                    continue;
                }
                items.add(article(c, a));
            }
        }
        return page(c, items);
    }

    private static Reply articlePage(ApiCall c) {
        ProfileState.Article found = null;
        for (ProfileState.Article a : profile(c).articles) {
            if (a.id.equals(c.pathValue())) found = a;
        }
        if (found == null) throw c.error(404, "No such article.", "Không có bài viết này.");
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + found.title + "</title></head>\n"
                + "<body style=\"font-family:sans-serif;padding:16px\"><h2>" + found.title + "</h2><p>" + found.body
                + "</p></body></html>\n";
        return Reply.file("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- inbox

    private static JsonObject message(ProfileState.Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("title", m.title);
        o.addProperty("content", m.content);
        o.addProperty("status", m.status);
        o.addProperty("message_type", m.type);
        o.addProperty("deep_link", m.deepLink);
        o.addProperty("created_at", BackendState.iso(m.createdAt));
        o.addProperty("pushed_at", BackendState.iso(m.createdAt));
        UserRoutes.removeNulls(o);
        return o;
    }

    /** The caller's messages, newest first, of the filters[message_type] type when one is given. */
    private static Reply messages(ApiCall c) {
        BackendState.User user = c.requireUser();
        profile(c).sync(c.state());
        String type = c.query("filters[message_type]");
        List<JsonObject> items = new ArrayList<>();
        for (ProfileState.Message m : profile(c).messages) {
            if (m.userId.equals(user.id) && (type == null || type.isEmpty() || type.equals(m.type))) {
                items.add(message(m));
            }
        }
        items.sort((a, b) -> b.get("created_at").getAsString().compareTo(a.get("created_at").getAsString()));
        return page(c, items);
    }

    /** Body {"message_ids":"1,2"}: marks the caller's messages read and returns them. */
    private static Reply markAsRead(ApiCall c) {
        BackendState.User user = c.requireUser();
        String ids = c.text("message_ids");
        if (ids == null || ids.trim().isEmpty()) {
            throw c.error(422, "message_ids is missing.", "Thiếu message_ids.");
        }
        JsonArray data = new JsonArray();
        for (String id : ids.split(",")) {
            ProfileState.Message found = null;
            for (ProfileState.Message m : profile(c).messages) {
                if (m.id.equals(id.trim()) && m.userId.equals(user.id)) found = m;
            }
            if (found == null) throw c.error(404, "No such message.", "Không có tin nhắn này.");
            found.status = "read";
            data.add(message(found));
        }
        return Reply.data(data);
    }

    private static Reply markAllRead(ApiCall c) {
        BackendState.User user = c.requireUser();
        profile(c).sync(c.state());
        for (ProfileState.Message m : profile(c).messages) {
            if (m.userId.equals(user.id)) m.status = "read";
        }
        return Reply.data(new JsonArray());
    }

    // ---- settings and identities

    /** Body {"setting":{"language":"vi"|"en","notify_before":[15,30,60,120 ...]}}; replies the settings. */
    private static Reply changeSettings(ApiCall c) {
        BackendState.User user = c.requireSelf();
        String language = c.text("setting", "language");
        JsonElement notify = c.json().has("setting") && c.json().get("setting").isJsonObject()
                ? c.json().getAsJsonObject("setting").get("notify_before") : null;
        if (language != null && !language.equals("vi") && !language.equals("en")) {
            throw c.error(422, "Unknown language.", "Ngôn ngữ không hợp lệ.");
        }
        int[] before = user.notifyBefore;
        if (notify != null && !notify.isJsonNull()) {
            if (!notify.isJsonArray()) throw c.error(422, "notify_before must be a list.", "notify_before phải là một danh sách.");
            before = new int[notify.getAsJsonArray().size()];
            for (int i = 0; i < before.length; i++) {
                int minutes = notify.getAsJsonArray().get(i).getAsInt();
                if (java.util.Arrays.stream(REMINDERS).noneMatch(r -> r == minutes)) {
                    throw c.error(422, "Reminders can be 15, 30, 60 or 120 minutes before.",
                            "Nhắc trước 15, 30, 60 hoặc 120 phút.");
                }
                before[i] = minutes;
            }
        } else if (notify != null) {
            before = new int[0];
        }
        if (language != null) user.language = language;
        user.notifyBefore = before;
        JsonObject o = new JsonObject();
        o.addProperty("language", user.language);
        JsonArray list = new JsonArray();
        for (int m : user.notifyBefore) list.add(m);
        o.add("notify_before", list);
        return Reply.data(o);
    }

    /**
     * Links an identity to the account of the path: {"provider":"dorlalia_phone"|"dorlalia_email",
     * "address","verify_token"} (an OTP verified for addition_identity) or {"provider":"facebook.com","access_token"}.
     */
    private static Reply postIdentity(ApiCall c) {
        BackendState.User user = c.requireSelf();
        String provider = c.text("provider");
        JsonObject o = new JsonObject();
        o.addProperty("provider", provider);
        if ("facebook.com".equals(provider)) {
            String token = c.text("access_token");
            if (token == null || token.trim().isEmpty()) {
                throw c.error(422, "Facebook access token is missing.", "Thiếu access token Facebook.");
            }
            BackendState.User other = c.state().userByFacebookToken(token);
            if (other != null && other != user) {
                throw c.error(422, "This Facebook account belongs to another account.", "Tài khoản Facebook này thuộc về tài khoản khác.");
            }
            user.facebookToken = token;
            return Reply.data(o);
        }
        boolean email = "dorlalia_email".equals(provider);
        if (!email && !"dorlalia_phone".equals(provider)) {
            throw c.error(422, "Unknown provider.", "Nhà cung cấp không hợp lệ.");
        }
        String address = BackendState.normalize(c.text("address"));
        if ((email ? user.email : user.phone) != null) {
            throw c.error(422, "Your account already has one.", "Tài khoản của bạn đã có thông tin này.");
        }
        if (c.state().userByAddress(address) != null) {
            throw c.error(422, "This address already belongs to an account.", "Địa chỉ này đã thuộc về một tài khoản.");
        }
        if (c.state().takeVerifyToken(c.text("verify_token"), address, "addition_identity") == null) {
            throw c.error(422, "The verification of this address has expired. Please verify it again.",
                    "Xác thực địa chỉ này đã hết hạn. Vui lòng xác thực lại.");
        }
        if (email) user.email = address;
        else user.phone = address;
        o.addProperty("address", address);
        return Reply.data(o);
    }

    // ---- orders

    /** The user's orders, newest first, paged. */
    private static Reply orders(ApiCall c) {
        BackendState.User user = c.requireSelf();
        List<JsonObject> items = new ArrayList<>();
        for (BackendState.Order o : c.state().orders) {
            if (o.userId.equals(user.id)) items.add(0, BillingRoutes.orderJson(c.state(), o));
        }
        return page(c, items);
    }

    // ---- referral

    private static JsonObject brief(ApiCall c, BackendState.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("name", u.name);
        o.addProperty("avatar_image_url", UserRoutes.avatarUrl(c.state(), u));
        UserRoutes.removeNulls(o);
        return o;
    }

    /** {id, code, friends:[{created_at, user}], referred_by} of a user. */
    private static JsonObject referral(ApiCall c, BackendState.User user) {
        ProfileState p = profile(c);
        JsonObject o = new JsonObject();
        o.addProperty("id", user.id);
        o.addProperty("code", p.referralCode(user.id));
        JsonArray friends = new JsonArray();
        for (ProfileState.ReferralUse use : p.referralUses.getOrDefault(user.id, new ArrayList<>())) {
            JsonObject f = new JsonObject();
            f.addProperty("created_at", BackendState.iso(use.at));
            f.add("user", brief(c, c.state().user(use.userId)));
            friends.add(f);
        }
        o.add("friends", friends);
        String by = p.referredBy.get(user.id);
        if (by != null) o.add("referred_by", brief(c, c.state().user(by)));
        return o;
    }

    /** Body {"referral_code"}: the caller was referred by the code's owner (once, not by oneself). */
    private static Reply postReferral(ApiCall c) {
        BackendState.User user = c.requireSelf();
        ProfileState p = profile(c);
        String referrer = p.referrerOf(c.text("referral_code"));
        if (referrer == null) {
            throw c.error(422, "This referral code doesn't exist.", "Mã giới thiệu không tồn tại.");
        }
        if (referrer.equals(user.id)) {
            throw c.error(422, "You can't use your own referral code.", "Bạn không thể dùng mã giới thiệu của chính mình.");
        }
        if (p.referredBy.containsKey(user.id)) {
            throw c.error(422, "You have already entered a referral code.", "Bạn đã nhập mã giới thiệu rồi.");
        }
        p.referredBy.put(user.id, referrer);
        p.referralUses.computeIfAbsent(referrer, k -> new ArrayList<>()).add(new ProfileState.ReferralUse(user.id, c.state().now()));
        p.post(referrer, "referral", "A friend used your code",
                (user.name == null ? "A friend" : user.name) + " signed up with your referral code.",
                "app://company.example/user_profile/referral", c.state().now());
        return Reply.data(referral(c, user));
    }
}
