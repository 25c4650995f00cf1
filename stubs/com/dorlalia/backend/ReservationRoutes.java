// Stands in for the app's backend (the real one can't be had): the booking routes of the stand-in server.
package com.dorlalia.backend;

import java.time.Duration;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * reservations (book), cancel_reservations, get_session_detail, check_sessions, get_reservations
 * (upcoming and past), get_user_feed, the multipart review upload (POST /v2/reviews) and the review
 * photos it hands out (GET /review_images/...). Booking needs an active plan of the session's
 * service type (the server never gives one itself) and a booking left in the studio's monthly
 * quota; a cancel gives that booking back. The sessions and reviews are StudioState's.
 */
final class ReservationRoutes {

    /** A finished reservation can be reviewed for this long after the session's end. */
    static final Duration REVIEW_WINDOW = Duration.ofHours(72);

    private ReservationRoutes() {
    }

    static void register(BackendServer server) {
        server.handle("reservations", ReservationRoutes::reserve);
        server.handle("cancel_reservations", ReservationRoutes::cancel);
        server.handle("get_session_detail", ReservationRoutes::sessionDetail);
        server.handle("check_sessions", ReservationRoutes::checkSessions);
        server.handle("get_reservations", ReservationRoutes::reservations);
        server.handle("get_user_feed", ReservationRoutes::feed);
        server.handle("POST", "/v2/reviews", ReservationRoutes::review);
        server.handle("GET", "/review_images/$file", ReservationRoutes::photo);

        // The catalogue counts places and monthly bookings, and tells session states, from the reservations.
        BackendState state = server.state();
        BookingState bookings = state.bookings;
        StudioState catalog = state.studioState;
        catalog.reservedCount = bookings::taken;
        catalog.bookedThisMonth = (user, studio) -> (int) bookings.reservations.stream()
                .filter(r -> r.userId.equals(user.id) && r.session.studio() == studio && !r.cancelled()
                        && YearMonth.from(r.session.startAt.atZone(StudioState.ZONE)).equals(catalog.currentMonth()))
                .count();
        catalog.stateOf = (user, session) -> user != null && bookings.liveReservation(user.id, session) != null
                ? "booked" : catalog.defaultState(session);
    }

    private static BookingState bookings(ApiCall c) {
        return c.state().bookings;
    }

    private static StudioState.Session session(ApiCall c, String id) {
        return id == null ? null : c.state().studioState.session(id);
    }

    // ---- booking

    private static Reply reserve(ApiCall c) {
        BackendState.User user = c.requireUser();
        StudioState.Session s = session(c, c.text("session_id"));
        if (s == null) {
            throw c.error(404, "No such session.", "Không có buổi tập này.");
        }
        if (!s.startAt.isAfter(c.state().now())) {
            throw c.error(422, "This session has already started.", "Buổi tập này đã bắt đầu.");
        }
        if (bookings(c).liveReservation(user.id, s) != null) {
            throw c.error(422, "You have already booked this session.", "Bạn đã đặt chỗ buổi tập này rồi.");
        }
        if (bookings(c).taken(s) >= s.capacity) {
            throw c.error(422, "This session is full.", "Buổi tập này đã hết chỗ.");
        }
        if (!hasPlan(c, user, s.course.serviceTypeId())) {
            throw c.error(422, "You need an active membership to book this session. Buy one under Profile.",
                    "Bạn cần có gói thành viên còn hiệu lực để đặt chỗ. Hãy mua gói trong mục Cá nhân.");
        }
        if (c.state().studioState.quota(user, s.studio())[0] <= 0) {
            throw c.error(422, "You have used all your bookings at this studio this month.",
                    "Bạn đã dùng hết lượt đặt chỗ tại studio này trong tháng.");
        }
        BookingState.Reservation r = bookings(c).newReservation(user.id, s, c.state().now());
        return Reply.data(json(c, r, true));
    }

    /** Whether the user has an active, unexpired plan of the service type (1 fitness, 2 beauty). */
    private static boolean hasPlan(ApiCall c, BackendState.User user, int serviceTypeId) {
        BackendState.Plan plan = serviceTypeId == BackendState.BEAUTY ? user.beautyPlan : user.fitnessPlan;
        return plan != null && "active".equals(plan.status)
                && (plan.expiresAt == null || plan.expiresAt.isAfter(c.state().now()));
    }

    private static Reply cancel(ApiCall c) {
        BackendState.User user = c.requireUser();
        BookingState.Reservation r = bookings(c).reservation(c.pathValue());
        if (r == null || !r.userId.equals(user.id)) {
            throw c.error(404, "No such reservation.", "Không có lượt đặt chỗ này.");
        }
        if (r.cancelled()) {
            throw c.error(422, "This reservation is already cancelled.", "Lượt đặt chỗ này đã bị huỷ.");
        }
        if (!r.session.startAt.isAfter(c.state().now())) {
            throw c.error(422, "A reservation can only be cancelled before the session starts.",
                    "Chỉ có thể huỷ đặt chỗ trước khi buổi tập bắt đầu.");
        }
        // A cancelled reservation no longer counts: the place and the month's booking are free again.
        r.status = "cancelled";
        return Reply.data(json(c, r, true));
    }

    // ---- session state

    private static Reply sessionDetail(ApiCall c) {
        StudioState.Session s = session(c, c.pathValue());
        if (s == null) {
            throw c.error(404, "No such session.", "Không có buổi tập này.");
        }
        JsonObject o = sessionJson(c, s);
        JsonObject state = state(c, s, c.user());
        o.add("state", state.get("state"));
        o.add("reservation_message", state.get("reservation_message"));
        if (state.has("reservation")) o.add("reservation", state.get("reservation"));
        return Reply.data(o);
    }

    /** session_ids=4,8: each session's state for the caller ("available", "unavailable", "booked"). */
    private static Reply checkSessions(ApiCall c) {
        BackendState.User user = c.user();
        JsonArray list = new JsonArray();
        String ids = c.query("session_ids");
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            StudioState.Session s = session(c, id);
            if (s != null) list.add(state(c, s, user));
        }
        return Reply.data(list);
    }

    private static JsonObject state(ApiCall c, StudioState.Session s, BackendState.User user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        String state = c.state().studioState.stateOf.apply(user, s);
        o.addProperty("state", state);
        BookingState.Reservation r = user == null ? null : bookings(c).liveReservation(user.id, s);
        if (r != null) {
            o.addProperty("reservation_message", statusMessage(c, r));
            o.add("reservation", json(c, r, false));
        } else if (!s.startAt.isAfter(c.state().now())) {
            o.addProperty("reservation_message", c.tr("This session has started.", "Buổi tập đã bắt đầu."));
        } else if ("unavailable".equals(state)) {
            o.addProperty("reservation_message", c.tr("This session is full.", "Buổi tập đã hết chỗ."));
        } else {
            int left = s.capacity - bookings(c).taken(s);
            o.addProperty("reservation_message", c.tr(left + " places left", "Còn " + left + " chỗ"));
        }
        return o;
    }

    // ---- lists

    /**
     * scope=upcoming (live reservations of sessions not yet over, soonest first) or past (the
     * rest, latest first); filters[session.service_type_id], filters[session.course.categories]
     * (ids joined by ","), filters[session.start_at.between] (from,to), page and per_page.
     */
    private static Reply reservations(ApiCall c) {
        BackendState.User user = c.requireUser();
        boolean upcoming = !"past".equals(c.query("scope"));
        String serviceType = c.query("filters[session.service_type_id]");
        String categories = c.query("filters[session.course.categories]");
        String between = c.query("filters[session.start_at.between]");
        Instant from = null;
        Instant to = null;
        if (between != null && between.contains(",")) {
            try {
                from = OffsetDateTime.parse(between.split(",")[0].trim()).toInstant();
                to = OffsetDateTime.parse(between.split(",")[1].trim()).toInstant();
            } catch (RuntimeException e) {
                throw c.error(422, "The date range is not valid.", "Khoảng ngày không hợp lệ.");
            }
        }
        List<String> wanted = categories == null || categories.isEmpty() ? null : Arrays.asList(categories.split(","));

        List<BookingState.Reservation> found = new ArrayList<>();
        for (BookingState.Reservation r : mine(c, user, upcoming)) {
            StudioState.Session s = r.session;
            if (serviceType != null && !serviceType.equals(String.valueOf(s.course.serviceTypeId()))) continue;
            if (wanted != null && s.course.categories.stream().noneMatch(cat -> wanted.contains(cat.id))) continue;
            if (from != null && (s.startAt.isBefore(from) || s.startAt.isAfter(to))) continue;
            found.add(r);
        }
        int page = number(c.query("page"), 1);
        int perPage = number(c.query("per_page"), 20);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
            data.add(json(c, found.get(i), true));
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("total_entries", found.size());
        return Reply.data(data, meta);
    }

    /** The user's reservations: upcoming (live, session not over) by start, or past (the rest) latest first. */
    private static List<BookingState.Reservation> mine(ApiCall c, BackendState.User user, boolean upcoming) {
        Instant now = c.state().now();
        List<BookingState.Reservation> list = new ArrayList<>();
        for (BookingState.Reservation r : bookings(c).reservations) {
            boolean isUpcoming = !r.cancelled() && r.session.endAt.isAfter(now);
            if (r.userId.equals(user.id) && isUpcoming == upcoming) list.add(r);
        }
        Comparator<BookingState.Reservation> byStart = Comparator.comparing(r -> r.session.startAt);
        list.sort(upcoming ? byStart : byStart.reversed());
        return list;
    }

    /** The home cards: the upcoming bookings and the finished ones still to review. */
    private static Reply feed(ApiCall c) {
        BackendState.User user = c.requireSelf();
        JsonArray upcoming = new JsonArray();
        for (BookingState.Reservation r : mine(c, user, true)) upcoming.add(json(c, r, true));
        JsonArray reviewable = new JsonArray();
        for (BookingState.Reservation r : mine(c, user, false)) {
            if (reviewable(c, r)) reviewable.add(json(c, r, true));
        }
        JsonObject reservations = new JsonObject();
        reservations.add("upcoming", upcoming);
        reservations.add("reviewable", reviewable);
        JsonObject o = new JsonObject();
        o.add("reservations", reservations);
        return Reply.data(o);
    }

    /** Not cancelled, not reviewed, and the session ended less than REVIEW_WINDOW ago. */
    private static boolean reviewable(ApiCall c, BookingState.Reservation r) {
        Instant now = c.state().now();
        return !r.cancelled() && r.review == null && !r.session.endAt.isAfter(now)
                && r.session.endAt.plus(REVIEW_WINDOW).isAfter(now);
    }

    private static int number(String value, int fallback) {
        try {
            return value == null ? fallback : Math.max(1, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---- reviews

    /** review[reservation_id], review[rating] (1-5), review[content], review[incognito], files images[]. */
    private static Reply review(ApiCall c) {
        BackendState.User user = c.requireUser();
        Map<String, ApiCall.Part> form = c.form();
        BookingState.Reservation r = bookings(c).reservation(text(form, "review[reservation_id]"));
        if (r == null || !r.userId.equals(user.id)) {
            throw c.error(404, "No such reservation.", "Không có lượt đặt chỗ này.");
        }
        int rating;
        try {
            rating = Integer.parseInt(String.valueOf(text(form, "review[rating]")).trim());
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (rating < 1 || rating > 5) {
            throw c.error(422, "Give the session 1 to 5 stars.", "Hãy chấm từ 1 đến 5 sao.");
        }
        if (r.review != null) {
            throw c.error(422, "You have already rated this session.", "Bạn đã đánh giá buổi tập này rồi.");
        }
        if (!reviewable(c, r)) {
            throw c.error(422, "Only a session you attended in the last 72 hours can be rated.",
                    "Chỉ có thể đánh giá buổi tập bạn đã tham gia trong 72 giờ qua.");
        }
        List<String> urls = new ArrayList<>();
        for (ApiCall.Part part : c.formParts("images[]")) {
            if (part.bytes.length == 0) continue;
            String type = "image/png".equals(part.contentType) ? "image/png" : "image/jpeg";
            String file = r.id + "-" + (urls.size() + 1) + (type.equals("image/png") ? ".png" : ".jpg");
            bookings(c).photos.add(new BookingState.Photo(file, type, part.bytes));
            urls.add(c.state().baseUrl + "/review_images/" + file);
        }
        String content = text(form, "review[content]");
        r.review = c.state().studioState.addReview(user, r.session, rating, content == null ? "" : content.trim(),
                "true".equals(text(form, "review[incognito]")), urls);
        r.review.reservationId = r.id;
        return Reply.data(reviewJson(c, r.review));
    }

    private static String text(Map<String, ApiCall.Part> form, String field) {
        ApiCall.Part part = form.get(field);
        return part == null ? null : part.text();
    }

    private static Reply photo(ApiCall c) {
        BookingState.Photo p = bookings(c).photo(c.pathValue());
        if (p == null) {
            throw c.error(404, "No such picture.", "Không có ảnh này.");
        }
        return Reply.file(p.contentType, p.bytes);
    }

    // ---- replies

    /** A reservation as the app's model.Booking reads it, with its session (and studio, course) when asked. */
    static JsonObject json(ApiCall c, BookingState.Reservation r, boolean withSession) {
        StudioState.Session s = r.session;
        Instant now = c.state().now();
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("status", r.cancelled() ? "cancelled" : s.endAt.isAfter(now) ? "confirmed" : "finished");
        o.addProperty("status_message", statusMessage(c, r));
        o.addProperty("user_id", Integer.parseInt(r.userId));
        o.addProperty("session_id", Integer.parseInt(s.id));
        o.addProperty("code", r.code);
        o.addProperty("created_at", BackendState.iso(r.createdAt));
        o.addProperty("cancellable", !r.cancelled() && s.startAt.isAfter(now));
        o.addProperty("service_type_id", s.course.serviceTypeId());
        o.addProperty("check_in_method", s.studio().checkInMethod);
        o.addProperty("lock_version", false);
        if (r.review != null) o.add("review", reviewJson(c, r.review));
        if (withSession) o.add("session", sessionJson(c, s));
        return o;
    }

    private static String statusMessage(ApiCall c, BookingState.Reservation r) {
        if (r.cancelled()) return c.tr("Cancelled", "Đã huỷ");
        if (!r.session.endAt.isAfter(c.state().now())) return c.tr("Finished", "Đã kết thúc");
        return c.tr("Booked", "Đã đặt chỗ");
    }

    // ---- the catalogue's replies

    /** The session as the app's model.Session reads it, with its studio and course. */
    static JsonObject sessionJson(ApiCall c, StudioState.Session s) {
        return SessionRoutes.json(c, s);
    }

    static JsonObject reviewJson(ApiCall c, StudioState.Review review) {
        return ReviewRoutes.json(c, review);
    }
}
