// Stands in for the app's backend (the real one can't be had): the user routes of the stand-in server.
package com.dorlalia.backend;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * get_user, the multipart profile update (PUT /v2/users/$id, the update_user line), send_fcm_token,
 * and the avatar pictures the server hands out (GET /avatars/...).
 */
final class UserRoutes {

    /** The picture of a user who uploaded none (an 8x8 grey PNG). */
    private static final byte[] DEFAULT_AVATAR = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR4nGM4gQMwDC0JAJwulgGh6TLjAAAAAElFTkSuQmCC");

    private UserRoutes() {
    }

    static void register(BackendServer server) {
        server.handle("get_user", c -> Reply.data(json(c, c.requireSelf())));
        server.handle("update_user", UserRoutes::updateUser);
        server.handle("send_fcm_token", UserRoutes::sendFcmToken);
        server.handle("GET", "/avatars/$file", UserRoutes::avatar);
    }

    /** The multipart PUT of the profile screens: user[name], user[city_id], user[gender], user[birthday], user[avatar_image]. */
    private static Reply updateUser(ApiCall c) {
        BackendState.User user = c.requireSelf();
        Map<String, ApiCall.Part> form = c.form();
        String name = text(form, "user[name]");
        String cityId = text(form, "user[city_id]");
        String gender = text(form, "user[gender]");
        String birthday = text(form, "user[birthday]");
        ApiCall.Part image = form.get("user[avatar_image]");

        if (name != null && name.trim().isEmpty()) {
            throw c.error(422, "Name can't be blank.", "Tên không được để trống.");
        }
        if (cityId != null && c.state().city(cityId) == null) {
            throw c.error(422, "Unknown city.", "Thành phố không tồn tại.");
        }
        if (gender != null && !gender.equals("male") && !gender.equals("female")) {
            throw c.error(422, "Gender must be male or female.", "Giới tính phải là nam hoặc nữ.");
        }
        if (birthday != null) {
            try {
                if (LocalDate.parse(birthday).isAfter(LocalDate.now(c.state().clock))) throw new DateTimeParseException("", birthday, 0);
            } catch (DateTimeParseException e) {
                throw c.error(422, "Birthday must be a past date (yyyy-MM-dd).", "Ngày sinh phải là một ngày đã qua (yyyy-MM-dd).");
            }
        }
        if (image != null && image.bytes.length == 0) {
            throw c.error(422, "The picture is empty.", "Ảnh trống.");
        }

        if (name != null) user.name = name.trim();
        if (cityId != null) user.cityId = cityId;
        if (gender != null) user.gender = gender;
        if (birthday != null) user.birthday = birthday;
        if (image != null) {
            user.avatarImage = image.bytes;
            user.avatarType = "image/png".equals(image.contentType) ? "image/png" : "image/jpeg";
            user.avatarVersion++;
        }
        return Reply.data(json(c, user));
    }

    private static String text(Map<String, ApiCall.Part> form, String field) {
        ApiCall.Part part = form.get(field);
        return part == null ? null : part.text();
    }

    private static Reply sendFcmToken(ApiCall c) {
        BackendState.User user = c.requireSelf();
        String token = c.text("fcm_token");
        if (token == null || token.isEmpty()) {
            throw c.error(422, "fcm_token is missing.", "Thiếu fcm_token.");
        }
        BackendState.Device device = c.state().registerDevice(user, token);
        JsonObject o = new JsonObject();
        o.addProperty("id", Integer.parseInt(device.id));
        o.addProperty("fcm_token", device.fcmToken);
        o.addProperty("platform", device.platform);
        return Reply.data(o);
    }

    /** /avatars/{id}-{version}.jpg|png: a user's picture; /avatars/default.png: the default one. */
    private static Reply avatar(ApiCall c) {
        String file = c.pathValue();
        if (file.equals("default.png")) return Reply.file("image/png", DEFAULT_AVATAR);
        BackendState.User user = c.state().user(file.split("[-.]")[0]);
        if (user == null || user.avatarImage == null || !file.equals(avatarFile(user))) {
            throw c.error(404, "No such picture.", "Không có ảnh này.");
        }
        return Reply.file(user.avatarType, user.avatarImage);
    }

    private static String avatarFile(BackendState.User user) {
        return user.id + "-" + user.avatarVersion + ("image/png".equals(user.avatarType) ? ".png" : ".jpg");
    }

    /** The picture's URL: the uploaded one, else the default picture every user has. */
    static String avatarUrl(BackendState state, BackendState.User user) {
        return state.baseUrl + "/avatars/" + (user.avatarImage == null ? "default.png" : avatarFile(user));
    }

    /** A user as the app's model.User reads it; fields without a value are left out. */
    static JsonObject json(ApiCall c, BackendState.User user) {
        JsonObject o = brief(c, user);
        o.addProperty("email", user.email);
        o.addProperty("phone", user.phone);
        o.addProperty("gender", user.gender);
        o.addProperty("birthday", user.birthday);
        BackendState.Ref city = c.state().city(user.cityId);
        if (city != null) o.add("city", ReferenceRoutes.json(city, "city_translations", null, c.locale()));
        JsonObject setting = new JsonObject();
        setting.addProperty("language", user.language);
        JsonArray notify = new JsonArray();
        for (int minutes : user.notifyBefore) notify.add(minutes);
        setting.add("notify_before", notify);
        o.add("user_setting", setting);
        JsonObject credit = new JsonObject();
        credit.addProperty("total", user.creditTotal);
        credit.addProperty("used", user.creditUsed);
        credit.addProperty("outstanding_balance", user.creditTotal - user.creditUsed);
        credit.addProperty("transferring_amount", 0);
        o.add("user_credit", credit);
        c.state().profile.sync(c.state());
        o.addProperty("unread_messages_count", c.state().profile.unread(user.id));
        JsonObject plans = new JsonObject();
        if (user.fitnessPlan != null) plans.add("fitness", plan(user.fitnessPlan, true));
        if (user.beautyPlan != null) plans.add("beauty", plan(user.beautyPlan, false));
        if (plans.size() > 0) o.add("service_detail", plans);
        JsonArray identities = new JsonArray();
        if (user.email != null) identities.add(identity("dorlalia_email", user.email));
        if (user.phone != null) identities.add(identity("dorlalia_phone", user.phone));
        if (user.facebookToken != null) identities.add(identity("facebook.com", null));
        o.add("identities", identities);
        removeNulls(o);
        return o;
    }

    /** A plan as the app's FitnessPlan / BeautyQuota reads it. */
    private static JsonObject plan(BackendState.Plan plan, boolean fitness) {
        JsonObject o = new JsonObject();
        o.addProperty("status", plan.status);
        o.addProperty("expiration_at", BackendState.iso(plan.expiresAt));
        o.addProperty("quota", plan.quota);
        if (fitness) o.addProperty("subscription_type", plan.subscriptionType);
        return o;
    }

    /** What anyone may see of a user: id, name and picture (the reply of the address checks). */
    static JsonObject brief(ApiCall c, BackendState.User user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Integer.parseInt(user.id));
        o.addProperty("name", user.name);
        JsonObject avatar = new JsonObject();
        avatar.addProperty("url", avatarUrl(c.state(), user));
        o.add("avatar", avatar);
        o.addProperty("avatar_image_url", avatarUrl(c.state(), user));
        removeNulls(o);
        return o;
    }

    private static JsonObject identity(String provider, String address) {
        JsonObject o = new JsonObject();
        o.addProperty("provider", provider);
        o.addProperty("address", address);
        removeNulls(o);
        return o;
    }

    /** Leaves a field out rather than sending null, so the app's model keeps its default. */
    static void removeNulls(JsonObject o) {
        o.entrySet().removeIf(e -> e.getValue().isJsonNull());
    }
}
