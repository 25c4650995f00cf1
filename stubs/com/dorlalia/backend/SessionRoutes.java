// Stands in for the app's backend (the real one can't be had): the session and search routes of the stand-in server.
package com.dorlalia.backend;

import java.text.Normalizer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * get_sessions (a day's sessions through the list filters), get_sessions_by_favorited and
 * get_all_sessions_by_favorited (what the user's favourite studios hold next), and search (studios
 * and sessions to come, by words). Days and times are read in the caller's offset, taken from
 * client_timestamp (the studios' zone without one). Sessions are written the way model.Session reads
 * them, with their studio and course.
 */
final class SessionRoutes {

    static final int PER_PAGE = 20;

    private SessionRoutes() {
    }

    static void register(BackendServer server) {
        server.handle("get_sessions", SessionRoutes::sessions);
        server.handle("get_sessions_by_favorited", SessionRoutes::favoriteSessions);
        server.handle("get_all_sessions_by_favorited", SessionRoutes::allFavoriteSessions);
        server.handle("search", SessionRoutes::search);
    }

    private static StudioState catalog(ApiCall c) {
        return c.state().studioState;
    }

    // ---- the list filters

    /** The filters of the session list and the map, read from the query. */
    static final class Filter {
        ZoneId zone = StudioState.ZONE;
        LocalDate date;
        List<LocalTime[]> timeRanges = new ArrayList<>();
        Set<String> districts;
        Set<String> categories;
        Set<String> amenities;
        Set<String> genders;
        Integer serviceType;
        String cityId;
        String studioId;

        static Filter read(ApiCall c) {
            Filter f = new Filter();
            f.zone = clientZone(c);
            String date = c.query("date");
            if (date != null && !date.isEmpty()) {
                try {
                    f.date = LocalDate.parse(date);
                } catch (DateTimeParseException e) {
                    throw c.error(422, "date must be yyyy-MM-dd.", "Ngày phải có dạng yyyy-MM-dd.");
                }
            }
            String ranges = c.query("time_ranges");
            if (ranges != null && !ranges.isEmpty()) {
                for (String range : ranges.split("\\|")) {
                    String[] ends = range.split(",");
                    try {
                        f.timeRanges.add(new LocalTime[]{LocalTime.parse(ends[0]), LocalTime.parse(ends[1])});
                    } catch (RuntimeException e) {
                        throw c.error(422, "time_ranges must read HH:mm,HH:mm|...", "time_ranges phải có dạng HH:mm,HH:mm|...");
                    }
                }
            }
            f.districts = ids(c.query("filters[studio.district]"));
            f.categories = ids(c.query("filters[course.categories]"));
            f.amenities = ids(c.query("filters[course.amenities]"));
            Set<String> genders = ids(c.query("filters[course.serve_for_gender]"));
            if (genders != null) {
                f.genders = new HashSet<>();
                for (String g : genders) f.genders.add(g.equals("1") ? "male" : g.equals("2") ? "female" : "everyone");
            }
            f.serviceType = intFilter(c, c.query("filters[service_type_id]"));
            f.cityId = emptyToNull(c.query("filters[studio.district.city_id]"));
            f.studioId = emptyToNull(c.query("filters[studio]"));
            return f;
        }

        boolean matchesStudio(StudioState.Studio s) {
            return (districts == null || districts.contains(s.district.id))
                    && (cityId == null || cityId.equals(s.cityId()))
                    && (studioId == null || studioId.equals(s.id))
                    && (serviceType == null || serviceType == s.serviceTypeId);
        }

        /** Categories: any of them; amenities (the course's and its studio's): all of them; gender: one of them. */
        boolean matchesCourse(StudioState.Course course) {
            if (categories != null) {
                boolean any = false;
                for (BackendState.Ref cat : course.categories) any |= categories.contains(cat.id);
                if (!any) return false;
            }
            if (amenities != null) {
                Set<String> has = new HashSet<>();
                for (BackendState.Ref a : course.amenities) has.add(a.id);
                for (BackendState.Ref a : course.studio.amenities) has.add(a.id);
                if (!has.containsAll(amenities)) return false;
            }
            return genders == null || genders.contains(course.serveForGender);
        }

        /** On the date (when given) and starting within one of the time ranges (when given). */
        boolean matchesTime(StudioState.Session s) {
            java.time.ZonedDateTime start = s.startAt.atZone(zone);
            if (date != null && !start.toLocalDate().equals(date)) return false;
            if (timeRanges.isEmpty()) return true;
            LocalTime t = start.toLocalTime();
            for (LocalTime[] r : timeRanges) {
                if (!t.isBefore(r[0]) && !t.isAfter(r[1])) return true;
            }
            return false;
        }

        boolean matches(StudioState.Session s) {
            return matchesStudio(s.studio()) && matchesCourse(s.course) && matchesTime(s);
        }
    }

    /** The offset of client_timestamp (e.g. 2026-12-16T21:30:05.123+07:00), else the studios' zone. */
    static ZoneId clientZone(ApiCall c) {
        String ts = c.query("client_timestamp");
        if (ts != null && !ts.isEmpty()) {
            try {
                return OffsetDateTime.parse(ts).getOffset();
            } catch (DateTimeParseException e) {
                throw c.error(422, "client_timestamp must be an ISO-8601 time.", "client_timestamp phải là thời điểm ISO-8601.");
            }
        }
        return StudioState.ZONE;
    }

    static Set<String> ids(String list) {
        if (list == null || list.trim().isEmpty()) return null;
        Set<String> ids = new HashSet<>();
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        return ids.isEmpty() ? null : ids;
    }

    static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    static Integer intFilter(ApiCall c, String value) {
        if (value == null || value.isEmpty()) return null;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw c.error(422, "Not a number: " + value, "Không phải là số: " + value);
        }
    }

    /** "lo,hi" as two numbers, or null. */
    static double[] range(ApiCall c, String value) {
        if (value == null || value.isEmpty()) return null;
        String[] parts = value.split(",");
        try {
            return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (RuntimeException e) {
            throw c.error(422, "A range must read lo,hi.", "Khoảng giá trị phải có dạng lo,hi.");
        }
    }

    /** "lng,lat" as {lng, lat}, or null without a value. */
    static double[] coordinates(ApiCall c, String value) {
        double[] p = range(c, value);
        if (p != null && (Math.abs(p[0]) > 180 || Math.abs(p[1]) > 90)) {
            throw c.error(422, "The location is not a longitude,latitude pair.", "Vị trí không phải cặp kinh độ,vĩ độ.");
        }
        return p;
    }

    /** One page of the items (page and per_page, 1-based, 20 a page by default), with meta.total_entries. */
    static Reply page(ApiCall c, List<JsonObject> items) {
        JsonArray data = new JsonArray();
        for (JsonObject o : slice(c, items)) data.add(o);
        JsonObject meta = new JsonObject();
        meta.addProperty("total_entries", items.size());
        return Reply.data(data, meta);
    }

    static <T> List<T> slice(ApiCall c, List<T> items) {
        Integer page = intFilter(c, c.query("page"));
        Integer perPage = intFilter(c, c.query("per_page"));
        int p = page == null ? 1 : page;
        int n = perPage == null ? PER_PAGE : perPage;
        if (p < 1 || n < 1) throw c.error(422, "page and per_page start at 1.", "page và per_page bắt đầu từ 1.");
        int from = Math.min(items.size(), (p - 1) * n);
        return items.subList(from, Math.min(items.size(), from + n));
    }

    // ---- routes

    private static Reply sessions(ApiCall c) {
        Filter filter = Filter.read(c);
        List<JsonObject> items = new ArrayList<>();
        List<StudioState.Session> found = new ArrayList<>();
        for (StudioState.Session s : catalog(c).sessions) {
            if (filter.matches(s)) found.add(s);
        }
        for (StudioState.Session s : slice(c, found)) items.add(json(c, s));
        return pageOf(c, items, found.size());
    }

    /** A page already cut, with the total of all pages. */
    private static Reply pageOf(ApiCall c, List<JsonObject> items, int total) {
        JsonArray data = new JsonArray();
        for (JsonObject o : items) data.add(o);
        JsonObject meta = new JsonObject();
        meta.addProperty("total_entries", total);
        return Reply.data(data, meta);
    }

    /** Sessions of the user's favourite studios still to start, soonest first; none for a guest. */
    private static List<StudioState.Session> favoriteUpcoming(ApiCall c, BackendState.User user, Integer type, String cityId) {
        List<StudioState.Session> found = new ArrayList<>();
        if (user == null) return found;
        Set<String> favorites = StudioRoutes.favorites(c, user);
        Instant now = c.state().now();
        for (StudioState.Session s : catalog(c).sessions) {
            StudioState.Studio studio = s.studio();
            if (!favorites.contains(studio.id) || !s.startAt.isAfter(now)) continue;
            if ((type != null && studio.serviceTypeId != type) || (cityId != null && !cityId.equals(studio.cityId()))) continue;
            found.add(s);
        }
        return found;
    }

    /** The home's "from your favourite studios": service_type_id; the next sessions. */
    private static Reply favoriteSessions(ApiCall c) {
        List<StudioState.Session> found = favoriteUpcoming(c, c.user(), intFilter(c, c.query("service_type_id")), null);
        List<JsonObject> items = new ArrayList<>();
        for (StudioState.Session s : slice(c, found)) items.add(json(c, s));
        return pageOf(c, items, found.size());
    }

    /** The favourites screen: paged, by service type and city; the user filter must be the caller. */
    private static Reply allFavoriteSessions(ApiCall c) {
        BackendState.User user = c.user();
        String userFilter = emptyToNull(c.query("filters[studio.user_favorite_studios.user_id]"));
        if (userFilter != null && (user == null || !user.id.equals(userFilter))) {
            throw c.error(403, "You can only see your own favourites.", "Bạn chỉ xem được danh sách yêu thích của mình.");
        }
        List<StudioState.Session> found = favoriteUpcoming(c, user, intFilter(c, c.query("filters[service_type_id]")),
                emptyToNull(c.query("filters[studio.district.city_id]")));
        List<JsonObject> items = new ArrayList<>();
        for (StudioState.Session s : slice(c, found)) items.add(json(c, s));
        return pageOf(c, items, found.size());
    }

    // ---- search

    /** Lower case without Vietnamese marks, so "le loi" finds "Lê Lợi". */
    static String fold(String s) {
        String n = Normalizer.normalize(s.toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return n.replace('đ', 'd');
    }

    /** True when every word of the query is in one of the texts. */
    static boolean matchesWords(String[] words, String... texts) {
        StringBuilder all = new StringBuilder();
        for (String t : texts) if (t != null) all.append(' ').append(fold(t));
        for (String w : words) if (!all.toString().contains(w)) return false;
        return true;
    }

    /**
     * q, type=session|studio|session,studio, service_type_id, city_id, page, per_page. Studios by
     * name, brand, address, district or category; sessions still to start by course, studio,
     * category or instructor. meta.type holds each kind's count, total_entries those asked for.
     */
    private static Reply search(ApiCall c) {
        String q = c.query("q");
        if (q == null || q.trim().isEmpty()) {
            throw c.error(422, "Please enter something to search for.", "Vui lòng nhập từ khoá tìm kiếm.");
        }
        String[] words = fold(q.trim()).split("\\s+");
        String type = c.query("type") == null ? "session,studio" : c.query("type");
        Integer serviceType = intFilter(c, c.query("service_type_id"));
        String cityId = emptyToNull(c.query("city_id"));
        String locale = c.locale();
        Instant now = c.state().now();

        List<StudioState.Studio> studios = new ArrayList<>();
        for (StudioState.Studio s : catalog(c).studios) {
            if (!inScope(s, serviceType, cityId)) continue;
            StringBuilder cats = new StringBuilder();
            for (BackendState.Ref cat : s.categories()) cats.append(' ').append(cat.names.get(locale));
            if (matchesWords(words, s.name, s.brand.name, s.address, s.district.names.get(locale), cats.toString())) {
                studios.add(s);
            }
        }
        List<StudioState.Session> sessions = new ArrayList<>();
        for (StudioState.Session s : catalog(c).sessions) {
            if (!s.startAt.isAfter(now) || !inScope(s.studio(), serviceType, cityId)) continue;
            StringBuilder cats = new StringBuilder();
            for (BackendState.Ref cat : s.course.categories) cats.append(' ').append(cat.names.get(locale));
            if (matchesWords(words, s.course.names.get(locale), s.studio().name, cats.toString(), s.instructorName)) {
                sessions.add(s);
            }
        }

        List<JsonObject> items = new ArrayList<>();
        boolean wantStudios = type.contains("studio");
        boolean wantSessions = type.contains("session");
        if (wantStudios) {
            for (StudioState.Studio s : studios) {
                JsonObject o = StudioRoutes.json(c, s, false);
                o.addProperty("type", "studio");
                items.add(o);
            }
        }
        if (wantSessions) {
            for (StudioState.Session s : sessions) {
                JsonObject o = json(c, s);
                o.addProperty("type", "session");
                items.add(o);
            }
        }
        JsonArray data = new JsonArray();
        for (JsonObject o : slice(c, items)) data.add(o);
        JsonObject meta = new JsonObject();
        meta.addProperty("total_entries", items.size());
        JsonObject counts = new JsonObject();
        counts.add("studio", count(studios.size()));
        counts.add("session", count(sessions.size()));
        meta.add("type", counts);
        return Reply.data(data, meta);
    }

    private static boolean inScope(StudioState.Studio s, Integer serviceType, String cityId) {
        return "published".equals(s.status) && (serviceType == null || s.serviceTypeId == serviceType)
                && (cityId == null || cityId.equals(s.cityId()));
    }

    private static JsonObject count(int n) {
        JsonObject o = new JsonObject();
        o.addProperty("count", n);
        return o;
    }

    // ---- replies

    /** A course as model.ServiceDetail reads it. */
    static JsonObject courseJson(ApiCall c, StudioState.Course course) {
        List<StudioState.Review> reviews = catalog(c).approvedReviews(null, course);
        JsonObject o = new JsonObject();
        o.addProperty("id", Integer.parseInt(course.id));
        o.addProperty("name", course.names.get(c.locale()));
        o.addProperty("code", course.categories.get(0).code);
        o.addProperty("rating_score", StudioState.ratingScore(reviews));
        JsonArray scores = new JsonArray();
        for (int n : StudioState.ratingScores(reviews)) scores.add(n);
        o.add("rating_scores", scores);
        o.addProperty("logo_link", c.state().baseUrl + "/media/studios/" + course.studio.id + "-logo.png");
        o.addProperty("image_link", c.state().baseUrl + course.studio.gallery.get(0));
        o.addProperty("total_sessions", course.sessions.size());
        o.addProperty("description", course.description.get(c.locale()));
        o.addProperty("level", course.level);
        o.addProperty("serve_for_gender", course.serveForGender);
        o.addProperty("service_type_id", course.serviceTypeId());
        o.addProperty("pago_price", course.pagoPrice);
        o.addProperty("capacity", course.capacity);
        o.addProperty("rule", course.studio.rule.get(c.locale()));
        o.add("pro_tips", StudioRoutes.texts(c, course.studio.proTips));
        o.add("requirements", StudioRoutes.texts(c, course.studio.requirements));
        o.add("show_up_policies", StudioRoutes.texts(c, course.studio.showUpPolicies));
        o.addProperty("navigation_tip", course.studio.navigationTip.get(c.locale()));
        JsonArray categories = new JsonArray();
        for (BackendState.Ref cat : course.categories) categories.add(StudioRoutes.category(c, cat));
        o.add("categories", categories);
        JsonArray amenities = new JsonArray();
        for (BackendState.Ref a : course.amenities) amenities.add(StudioRoutes.amenity(c, a));
        o.add("amenities", amenities);
        return o;
    }

    /**
     * A session as model.Session reads it: times, place in its course, the caller's state
     * (stateOf), its studio and course. The booking area adds "reservation" where it has one.
     */
    static JsonObject json(ApiCall c, StudioState.Session s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Integer.parseInt(s.id));
        o.addProperty("name", s.course.names.get(c.locale()));
        o.addProperty("start_at", BackendState.iso(s.startAt));
        o.addProperty("end_at", BackendState.iso(s.endAt));
        o.addProperty("instructor_name", s.instructorName);
        o.addProperty("status", "published");
        o.addProperty("studio_id", Integer.parseInt(s.studio().id));
        o.addProperty("course_id", Integer.parseInt(s.course.id));
        o.addProperty("index", s.index);
        o.addProperty("capacity", s.capacity);
        o.addProperty("service_type_id", s.course.serviceTypeId());
        o.addProperty("state", catalog(c).stateOf.apply(c.user(), s));
        o.addProperty("pago_price", s.course.pagoPrice);
        o.add("studio", StudioRoutes.json(c, s.studio(), false));
        o.add("course", courseJson(c, s.course));
        return o;
    }
}
