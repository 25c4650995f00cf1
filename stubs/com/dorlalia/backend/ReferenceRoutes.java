// Stands in for the app's backend (the real one can't be had): the reference data routes of the stand-in server.
package com.dorlalia.backend;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * get_cities, get_districts, get_categories, get_amenities: lists under "data", filtered by the
 * query keys the app sends (ApiRequests). A filters[..._translations.locale] filter keeps only that
 * locale's translation (the app shows translations.get(0)); without it the caller's language comes
 * first.
 */
final class ReferenceRoutes {

    private ReferenceRoutes() {
    }

    static void register(BackendServer server) {
        server.handle("get_cities", c -> list(c, c.state().cities, "city_translations", r -> true));
        server.handle("get_districts", c -> list(c, c.state().districts, "district_translations",
                r -> matches(c.query("filters[city_id]"), r.parentId)));
        server.handle("get_categories", c -> list(c, c.state().categories, "category_translations",
                r -> servesType(c.query("filters[service_type_id]"), r)));
        server.handle("get_amenities", c -> list(c, c.state().amenities, "amenity_translations",
                r -> servesType(c.query("filters[amenities_service_types.service_type_id]"), r)
                        && matches(c.query("filters[filterable]"), String.valueOf(r.filterable))));
    }

    /** An absent or empty filter lets everything through. */
    private static boolean matches(String filter, String value) {
        return filter == null || filter.isEmpty() || filter.equals(value);
    }

    private static boolean servesType(String filter, BackendState.Ref r) {
        if (filter == null || filter.isEmpty()) return true;
        try {
            return r.serves(Integer.parseInt(filter));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static Reply list(ApiCall c, List<BackendState.Ref> items, String translationsKey,
                              Predicate<BackendState.Ref> filter) {
        String locale = c.query("filters[" + translationsKey + ".locale]");
        JsonArray data = new JsonArray();
        for (BackendState.Ref r : items) {
            if (filter.test(r)) data.add(json(r, translationsKey, locale, c.locale()));
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("total_entries", data.size());
        return Reply.data(data, meta);
    }

    /**
     * One item: id, name (in the locale, else the language), its code/slug/city/service type/amenity
     * fields, and its translations (only the locale's when one is given).
     */
    static JsonObject json(BackendState.Ref r, String translationsKey, String locale, String language) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Integer.parseInt(r.id));
        String nameLocale = locale != null && r.names.containsKey(locale) ? locale : language;
        o.addProperty("name", r.names.get(nameLocale));
        Set<String> locales = new LinkedHashSet<>();
        if (locale != null) {
            locales.add(locale);
        } else {
            locales.add(language);
            locales.addAll(r.names.keySet());
        }
        JsonArray translations = new JsonArray();
        for (String l : locales) {
            if (!r.names.containsKey(l)) continue;
            JsonObject t = new JsonObject();
            t.addProperty("name", r.names.get(l));
            t.addProperty("locale", l);
            translations.add(t);
        }
        switch (translationsKey) {
            case "district_translations":
                o.addProperty("slug", r.code);
                o.addProperty("city_id", Integer.parseInt(r.parentId));
                break;
            case "category_translations":
                o.addProperty("code", r.code);
                o.addProperty("service_type_id", r.serviceTypes[0]);
                break;
            case "amenity_translations":
                o.addProperty("code", r.code);
                o.addProperty("status", "active");
                o.addProperty("filterable", r.filterable);
                JsonArray types = new JsonArray();
                for (int t : r.serviceTypes) types.add(t);
                o.add("service_type_ids", types);
                break;
            default:
                break;
        }
        o.add(translationsKey, translations);
        return o;
    }
}
