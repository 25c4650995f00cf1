// Stands in for the app's backend (the real one can't be had): the review list and review like routes of the stand-in
// server.
package com.dorlalia.backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * get_reviews (approved reviews of a studio's or a course's sessions, newest, most liked or best
 * rated first) and add/delete_favorite_reviews (a signed-in user likes or unlikes a review). Reviews
 * are written the way the app's model.Review reads them.
 */
final class ReviewRoutes {

    private ReviewRoutes() {
    }

    static void register(BackendServer server) {
        server.handle("get_reviews", ReviewRoutes::reviews);
        server.handle("add_favorite_reviews", c -> like(c, true));
        server.handle("delete_favorite_reviews", c -> like(c, false));
    }

    private static StudioState catalog(ApiCall c) {
        return c.state().studioState;
    }

    /** sort=-reviews.created_at|-favorites_count|-rating, filters[session.studio_id], filters[session.course_id], page, per_page. */
    private static Reply reviews(ApiCall c) {
        String studioId = SessionRoutes.emptyToNull(c.query("filters[session.studio_id]"));
        String courseId = SessionRoutes.emptyToNull(c.query("filters[session.course_id]"));
        StudioState.Studio studio = studioId == null ? null : catalog(c).studio(studioId);
        StudioState.Course course = courseId == null ? null : catalog(c).course(courseId);
        if ((studioId != null && studio == null) || (courseId != null && course == null)) {
            throw c.error(404, "No such studio or course.", "Không có địa điểm hoặc khoá học này.");
        }
        List<StudioState.Review> list = new ArrayList<>(catalog(c).approvedReviews(studio, course));
        Comparator<StudioState.Review> newest = Comparator.comparing((StudioState.Review r) -> r.createdAt).reversed();
        String sort = c.query("sort");
        if (sort == null || sort.isEmpty() || sort.equals("-reviews.created_at") || sort.equals("-created_at")) {
            list.sort(newest);
        } else if (sort.equals("-favorites_count")) {
            list.sort(Comparator.comparingInt((StudioState.Review r) -> r.likedBy.size()).reversed().thenComparing(newest));
        } else if (sort.equals("-rating")) {
            list.sort(Comparator.comparingInt((StudioState.Review r) -> r.rating).reversed().thenComparing(newest));
        } else {
            throw c.error(422, "Unknown sort: " + sort, "Không sắp xếp được theo: " + sort);
        }
        List<JsonObject> items = new ArrayList<>();
        for (StudioState.Review r : SessionRoutes.slice(c, list)) items.add(json(c, r));
        JsonObject meta = new JsonObject();
        meta.addProperty("total_entries", list.size());
        JsonArray data = new JsonArray();
        for (JsonObject o : items) data.add(o);
        return Reply.data(data, meta);
    }

    /** review_id: the caller likes (or stops liking) the review; the reply is the review as it now stands. */
    private static Reply like(ApiCall c, boolean add) {
        BackendState.User user = c.requireUser();
        String id = c.query("review_id");
        StudioState.Review review = id == null ? null : catalog(c).review(id);
        if (review == null || !"approved".equals(review.status)) {
            throw c.error(404, "No such review.", "Không có đánh giá này.");
        }
        if (add && !review.likedBy.add(user.id)) {
            throw c.error(422, "You already like this review.", "Bạn đã thích đánh giá này rồi.");
        }
        if (!add && !review.likedBy.remove(user.id)) {
            throw c.error(422, "You haven't liked this review.", "Bạn chưa thích đánh giá này.");
        }
        return Reply.data(json(c, review));
    }

    /**
     * A review: its author (no name or picture for an incognito one), the session it rates, its
     * likes and whether the caller is among them.
     */
    static JsonObject json(ApiCall c, StudioState.Review r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Integer.parseInt(r.id));
        o.addProperty("rating", r.rating);
        o.addProperty("content", r.content);
        o.addProperty("created_at", BackendState.iso(r.createdAt));
        o.addProperty("status", r.status);
        JsonArray images = new JsonArray();
        for (String url : r.imageUrls) images.add(url.startsWith("/") ? c.state().baseUrl + url : url);
        o.add("images_urls", images);
        JsonObject user = new JsonObject();
        BackendState.User author = r.userId == null ? null : c.state().user(r.userId);
        if (!r.incognito) {
            if (author != null) {
                user = UserRoutes.brief(c, author);
            } else {
                user.addProperty("name", r.authorName);
            }
        }
        if (!user.has("avatar_image_url")) {
            String url = c.state().baseUrl + "/avatars/default.png";
            JsonObject avatar = new JsonObject();
            avatar.addProperty("url", url);
            user.add("avatar", avatar);
            user.addProperty("avatar_image_url", url);
        }
        o.add("user", user);
        JsonObject session = new JsonObject();
        session.addProperty("id", Integer.parseInt(r.session.id));
        session.addProperty("name", r.session.course.names.get(c.locale()));
        session.addProperty("start_at", BackendState.iso(r.session.startAt));
        session.addProperty("end_at", BackendState.iso(r.session.endAt));
        session.addProperty("studio_id", Integer.parseInt(r.session.studio().id));
        session.addProperty("course_id", Integer.parseInt(r.session.course.id));
        o.add("session", session);
        o.addProperty("favorites_count", r.likedBy.size());
        BackendState.User caller = c.user();
        o.addProperty("is_favorited", caller != null && r.likedBy.contains(caller.id));
        o.addProperty("isIncognito", r.incognito);
        return o;
    }
}
