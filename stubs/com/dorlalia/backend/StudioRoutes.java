// Stands in for the app's backend (the real one can't be had): the studio routes of the stand-in server.
package com.dorlalia.backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * get_studios (nearby, best rated first within reach), get_nearby_studios (the map, with the day's
 * matching sessions counted), get_studio_detail, get_brand_studios, the favourite studios
 * (get/add/delete_favorite_studios), get_categories_recommend, and the studio pictures
 * (GET /media/studios/...). Studios are written the way the app's model.Studio reads them.
 */
final class StudioRoutes {

    /** How far "nearby" reaches, in kilometres. */
    static final double NEARBY_KM = 10;

    private StudioRoutes() {
    }

    static void register(BackendServer server) {
        server.handle("get_studios", StudioRoutes::studios);
        server.handle("get_nearby_studios", StudioRoutes::nearbyStudios);
        server.handle("get_studio_detail", StudioRoutes::studioDetail);
        server.handle("get_brand_studios", StudioRoutes::brandStudios);
        server.handle("get_favorite_studios", StudioRoutes::favoriteStudios);
        server.handle("add_favorite_studios", StudioRoutes::addFavorite);
        server.handle("delete_favorite_studios", StudioRoutes::deleteFavorite);
        server.handle("get_categories_recommend", StudioRoutes::recommendedCategories);
        server.handle("GET", "/media/studios/$file", StudioRoutes::picture);
    }

    static StudioState catalog(ApiCall c) {
        return c.state().studioState;
    }

    // ---- lists

    /** location=lng,lat, filters[rating_score.between]=lo,hi, sort=distance, filters[courses.service_type_id], filters[status]. */
    private static Reply studios(ApiCall c) {
        double[] at = SessionRoutes.coordinates(c, c.query("location"));
        double[] rating = SessionRoutes.range(c, c.query("filters[rating_score.between]"));
        Integer type = SessionRoutes.intFilter(c, c.query("filters[courses.service_type_id]"));
        String status = c.query("filters[status]");
        List<StudioState.Studio> found = new ArrayList<>();
        for (StudioState.Studio s : catalog(c).studios) {
            if (type != null && s.serviceTypeId != type) continue;
            if (status != null && !status.isEmpty() && !status.equals(s.status)) continue;
            if (rating != null) {
                float score = StudioState.ratingScore(catalog(c).approvedReviews(s, null));
                if (score < rating[0] || score > rating[1]) continue;
            }
            if (at != null && distanceKm(at, s) > NEARBY_KM) continue;
            found.add(s);
        }
        if ("distance".equals(c.query("sort"))) {
            if (at == null) {
                throw c.error(422, "Sorting by distance needs a location.", "Sắp xếp theo khoảng cách cần có vị trí.");
            }
            found.sort(Comparator.comparingDouble(s -> distanceKm(at, s)));
        }
        List<JsonObject> items = new ArrayList<>();
        for (StudioState.Studio s : found) items.add(json(c, s, false));
        return SessionRoutes.page(c, items);
    }

    /**
     * The map: studios within reach of longitude/latitude that pass the district, category and
     * amenity filters, each with session_count = its sessions on the date within the time ranges.
     */
    private static Reply nearbyStudios(ApiCall c) {
        String lng = c.query("longitude");
        String lat = c.query("latitude");
        if (lng == null || lat == null) {
            throw c.error(422, "longitude and latitude are needed.", "Cần có kinh độ và vĩ độ.");
        }
        double[] at = SessionRoutes.coordinates(c, lng + "," + lat);
        SessionRoutes.Filter filter = SessionRoutes.Filter.read(c);
        List<JsonObject> items = new ArrayList<>();
        List<StudioState.Studio> found = new ArrayList<>();
        for (StudioState.Studio s : catalog(c).studios) {
            if (!"published".equals(s.status) || distanceKm(at, s) > NEARBY_KM) continue;
            if (!filter.matchesStudio(s)) continue;
            boolean offers = false;
            for (StudioState.Course course : s.courses) offers |= filter.matchesCourse(course);
            if (offers) found.add(s);
        }
        found.sort(Comparator.comparingDouble(s -> distanceKm(at, s)));
        for (StudioState.Studio s : found) {
            int count = 0;
            for (StudioState.Session session : catalog(c).sessions) {
                if (session.studio() == s && filter.matches(session)) count++;
            }
            JsonObject o = json(c, s, false);
            o.addProperty("session_count", count);
            items.add(o);
        }
        return SessionRoutes.page(c, items);
    }

    private static Reply studioDetail(ApiCall c) {
        return Reply.data(json(c, requireStudio(c, c.pathValue()), true));
    }

    private static Reply brandStudios(ApiCall c) {
        StudioState.Brand brand = catalog(c).brand(c.pathValue());
        if (brand == null) throw c.error(404, "No such brand.", "Không có thương hiệu này.");
        List<JsonObject> items = new ArrayList<>();
        for (StudioState.Studio s : catalog(c).studios) {
            if (s.brand == brand) items.add(json(c, s, false));
        }
        return SessionRoutes.page(c, items);
    }

    // ---- favourites

    /** The user's favourite studios, the latest added first. */
    private static Reply favoriteStudios(ApiCall c) {
        BackendState.User user = c.requireUser();
        List<String> ids = new ArrayList<>(catalog(c).favoriteStudioIds(user));
        List<JsonObject> items = new ArrayList<>();
        for (int i = ids.size() - 1; i >= 0; i--) items.add(json(c, catalog(c).studio(ids.get(i)), false));
        return SessionRoutes.page(c, items);
    }

    private static Reply addFavorite(ApiCall c) {
        BackendState.User user = c.requireUser();
        StudioState.Studio studio = requireStudio(c, c.query("studio_id"));
        if (!catalog(c).favoriteStudioIds(user).add(studio.id)) {
            throw c.error(422, "This studio is already in your favourites.", "Địa điểm này đã có trong danh sách yêu thích.");
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("message", c.tr("Added to your favourites.", "Đã thêm vào danh sách yêu thích."));
        return Reply.data(json(c, studio, false), meta);
    }

    /** {"meta":{"message":...}}: the app reads the message of meta. */
    private static Reply deleteFavorite(ApiCall c) {
        BackendState.User user = c.requireUser();
        StudioState.Studio studio = requireStudio(c, c.query("studio_id"));
        if (!catalog(c).favoriteStudioIds(user).remove(studio.id)) {
            throw c.error(422, "This studio is not in your favourites.", "Địa điểm này không có trong danh sách yêu thích.");
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("message", c.tr("Removed from your favourites.", "Đã xoá khỏi danh sách yêu thích."));
        JsonObject body = new JsonObject();
        body.add("meta", meta);
        return Reply.json(200, body);
    }

    private static StudioState.Studio requireStudio(ApiCall c, String id) {
        StudioState.Studio studio = id == null ? null : catalog(c).studio(id);
        if (studio == null) throw c.error(404, "No such studio.", "Không có địa điểm này.");
        return studio;
    }

    // ---- categories

    /**
     * The service type's categories that have sessions to come, the most offered first (for a
     * signed-in user, those of the favourite studios lead).
     */
    private static Reply recommendedCategories(ApiCall c) {
        Integer type = SessionRoutes.intFilter(c, c.query("service_type_id"));
        BackendState.User user = c.user();
        Instant now = c.state().now();
        Map<BackendState.Ref, int[]> counts = new LinkedHashMap<>();
        for (StudioState.Session s : catalog(c).sessions) {
            if (!s.startAt.isAfter(now) || (type != null && s.course.serviceTypeId() != type)) continue;
            boolean favorite = catalog(c).isFavorite(user, s.studio());
            for (BackendState.Ref cat : s.course.categories) {
                int[] n = counts.computeIfAbsent(cat, k -> new int[2]);
                n[0] += favorite ? 1 : 0;
                n[1]++;
            }
        }
        List<BackendState.Ref> ranked = new ArrayList<>(counts.keySet());
        ranked.sort((a, b) -> counts.get(a)[0] != counts.get(b)[0] ? counts.get(b)[0] - counts.get(a)[0]
                : counts.get(b)[1] - counts.get(a)[1]);
        List<JsonObject> items = new ArrayList<>();
        for (BackendState.Ref cat : ranked) items.add(category(c, cat));
        return SessionRoutes.page(c, items);
    }

    // ---- pictures

    /** A studio's picture: a small PNG in a colour of its own, made when asked. */
    private static Reply picture(ApiCall c) {
        String file = c.pathValue();
        String[] parts = file.replace(".png", "").split("-");
        StudioState.Studio studio = catalog(c).studio(parts[0]);
        if (studio == null || !file.endsWith(".png") || !(studio.gallery.contains("/media/studios/" + file)
                || file.equals(studio.id + "-logo.png"))) {
            throw c.error(404, "No such picture.", "Không có ảnh này.");
        }
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((Integer.parseInt(studio.id) * 0.13f + parts.length * 0.05f) % 1f, 0.5f,
                file.contains("logo") ? 0.6f : 0.9f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Reply.file("image/png", out.toByteArray());
    }

    // ---- replies

    static double distanceKm(double[] lngLat, StudioState.Studio s) {
        double lat1 = Math.toRadians(lngLat[1]);
        double lat2 = Math.toRadians(s.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(s.longitude - lngLat[0]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static JsonObject category(ApiCall c, BackendState.Ref cat) {
        return ReferenceRoutes.json(cat, "category_translations", null, c.locale());
    }

    static JsonObject amenity(ApiCall c, BackendState.Ref a) {
        return ReferenceRoutes.json(a, "amenity_translations", null, c.locale());
    }

    static JsonArray texts(ApiCall c, Map<String, List<String>> perLocale) {
        JsonArray a = new JsonArray();
        for (String s : perLocale.get(c.locale())) a.add(s);
        return a;
    }

    /**
     * A studio as model.Studio reads it: the list fields, and with full the gallery, amenities,
     * texts, the user's monthly quota (limitation_payload) and the brand.
     */
    static JsonObject json(ApiCall c, StudioState.Studio s, boolean full) {
        StudioState catalog = catalog(c);
        BackendState.User user = c.user();
        List<StudioState.Review> reviews = catalog.approvedReviews(s, null);
        JsonObject o = new JsonObject();
        o.addProperty("id", Integer.parseInt(s.id));
        o.addProperty("name", s.name);
        o.addProperty("short_name", s.name.replace(s.brand.name + " ", ""));
        o.addProperty("short_description", s.description.get(c.locale()));
        o.addProperty("address", s.address);
        o.addProperty("short_address", s.address.split(",")[0]);
        o.addProperty("longitude", String.valueOf(s.longitude));
        o.addProperty("latitude", String.valueOf(s.latitude));
        o.addProperty("phone", s.phone);
        o.addProperty("is_favorited", catalog.isFavorite(user, s));
        o.addProperty("rating_score", StudioState.ratingScore(reviews));
        JsonArray scores = new JsonArray();
        for (int n : StudioState.ratingScores(reviews)) scores.add(n);
        o.add("rating_scores", scores);
        o.addProperty("logo_link", c.state().baseUrl + "/media/studios/" + s.id + "-logo.png");
        o.addProperty("image_link", c.state().baseUrl + s.gallery.get(0));
        int upcoming = 0;
        for (StudioState.Course course : s.courses) {
            for (StudioState.Session session : course.sessions) {
                if (session.startAt.isAfter(c.state().now())) upcoming++;
            }
        }
        o.addProperty("session_count", upcoming);
        o.addProperty("status", s.status);
        o.addProperty("brand_id", Integer.parseInt(s.brand.id));
        o.addProperty("service_type_id", s.serviceTypeId);
        o.addProperty("district_id", Integer.parseInt(s.district.id));
        JsonArray categories = new JsonArray();
        for (BackendState.Ref cat : s.categories()) categories.add(category(c, cat));
        o.add("categories", categories);
        if (full) {
            o.addProperty("description", s.description.get(c.locale()));
            o.addProperty("navigation_tip", s.navigationTip.get(c.locale()));
            o.addProperty("rule", s.rule.get(c.locale()));
            o.add("pro_tips", texts(c, s.proTips));
            o.add("requirements", texts(c, s.requirements));
            o.add("show_up_policies", texts(c, s.showUpPolicies));
            JsonArray gallery = new JsonArray();
            for (String path : s.gallery) {
                JsonObject m = new JsonObject();
                m.addProperty("url", c.state().baseUrl + path);
                m.addProperty("type", "image");
                gallery.add(m);
            }
            o.add("gallery_items", gallery);
            JsonArray amenities = new JsonArray();
            for (BackendState.Ref a : s.amenities) amenities.add(amenity(c, a));
            o.add("amenities", amenities);
            int[] quota = catalog.quota(user, s);
            JsonObject q = new JsonObject();
            q.addProperty("remaining", quota[0]);
            q.addProperty("quota", quota[1]);
            q.addProperty("type", "monthly");
            JsonArray limitation = new JsonArray();
            limitation.add(q);
            o.add("limitation_payload", limitation);
            JsonObject brand = new JsonObject();
            brand.addProperty("id", Integer.parseInt(s.brand.id));
            brand.addProperty("name", s.brand.name);
            brand.addProperty("code", s.brand.code);
            brand.addProperty("address", s.brand.address);
            brand.addProperty("description", s.brand.description);
            brand.addProperty("is_enabled", true);
            brand.addProperty("status", "published");
            brand.addProperty("quota_per_month", s.brand.quotaPerMonth);
            o.add("brand", brand);
        }
        return o;
    }

    /** The studio ids the user has marked, for the favourite filters of the session routes. */
    static Set<String> favorites(ApiCall c, BackendState.User user) {
        return catalog(c).favoriteStudioIds(user);
    }
}
