/*
 * Builds and sends the app's HTTP calls as static helpers, one method per server call, all using
 * RequestBuilder subclasses and reporting back through a ResponseCallback. Most public methods
 * first run checkNetwork, and the ones that need an account also run checkLoginState; either check
 * reports a localized error to the callback and stops the call. Query parameters are collected as
 * key/value Pairs, turned into an array and joined by buildQueryString, with the filter helpers
 * turning lists of districts, categories, amenities and time ranges into comma-joined values. The
 * logged-in user and access token are read from UserSession's static state on every call, and are
 * sent as a bearer header when required or when present. Several short public methods only forward
 * to another method with the same arguments.
 */
package com.dorlalia.app.request;

import android.content.Context;
import android.text.TextUtils;

import com.dorlalia.app.R;
import com.dorlalia.app.config.AppConfig;
import com.dorlalia.app.model.Amenity;
import com.dorlalia.app.model.BookingResponse;
import com.dorlalia.app.model.CreditCard;
import com.dorlalia.app.model.District;
import com.dorlalia.app.model.Coupon2;
import com.dorlalia.app.model.HomeFeed;
import com.dorlalia.app.model.MediaItem;
import com.dorlalia.app.model.Membership;
import com.dorlalia.app.model.Message;
import com.dorlalia.app.model.Order;
import com.dorlalia.app.model.Plans;
import com.dorlalia.app.model.Referral;
import com.dorlalia.app.model.Region;
import com.dorlalia.app.model.Identity;
import com.dorlalia.app.model.ReservationItem;
import com.dorlalia.app.model.Review;
import com.dorlalia.app.model.SearchResponse;
import com.dorlalia.app.model.ServiceType;
import com.dorlalia.app.model.Session;
import com.dorlalia.app.model.Login;
import com.dorlalia.app.model.SessionListResponse;
import com.dorlalia.app.model.Studio;
import com.dorlalia.app.model.Subscription;
import com.dorlalia.app.model.TokenInfo;
import com.dorlalia.app.model.User;
import com.dorlalia.app.model.UserDevice;
import com.dorlalia.app.model.base.AccountInfo;
import com.dorlalia.app.parser.JsonResponseParser;
import com.dorlalia.app.model2.Booking;
import com.dorlalia.app.model2.Gender;
import com.dorlalia.app.helper.LanguageHelper;
import com.dorlalia.app.helper.CityCache;
import com.dorlalia.app.helper.ProductTypes;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.ui.custom.Pair;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.DatePatterns;

import app.http.RequestBuilder;
import app.http.ResponseCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Only static members, so no instance is ever needed; every method builds a new request object and
 * starts it before returning.
 */
public class ApiRequests {
    /**
     * Every request built here sends this language code as the second header value
     * (Accept-Language), whether or not a user is logged in.
     */
    public static String getLanguageCode() {
       return LanguageHelper.getLanguageCode();
    }

    /**
     * Gives "start,end" using DateTime.toString() on both ends, or "" when the pair or either end
     * is null, so the caller can skip the filter by testing for empty.
     */
    private static String formatDateRange(Pair<org.joda.time.DateTime, org.joda.time.DateTime> dateRange) {
        if (dateRange == null || dateRange.first == null || dateRange.second == null) {
            return "";
        }

        return dateRange.first.toString() + "," + dateRange.second.toString();
    }

    /**
     * Joins the ids of the given categories with commas, for example ids 3 and 7 give "3,7". An
     * entry that is null or has a null name is left out even if its id is set, and an empty or
     * absent list gives "".
     */
    private static String formatCategoryIds(List<ServiceType> categories) {
        String ids = "";
        if (ListUtils.size(categories) > 0) {
            for (ServiceType category : categories) {
                // The name is tested here, but the id is what gets appended.
                if (category == null || category.name == null) continue;

                // The comma is written before every id except the first, which is known by the
                // string still being empty.
                if (!TextUtils.isEmpty(ids)) {
                    ids += ",";
                }
                ids += category.id;
            }
        }

        return ids;
    }

    /**
     * Builds the time_ranges value. The time list takes priority; the single date range is used
     * only when the list has no elements.
     */
    private static String formatTimeRanges(List<Pair<org.joda.time.DateTime, org.joda.time.DateTime>> timeRanges, Pair<org.joda.time.DateTime, org.joda.time.DateTime> dateRange) {
        String ids = "";

        // If the list has elements but every pair lacks an end, the result stays "" and the date
        // range is not used as a fallback.
        if (ListUtils.size(timeRanges) > 0) {
            for (Pair<org.joda.time.DateTime, org.joda.time.DateTime> timeRange : timeRanges) {
                if (timeRange.first == null || timeRange.second == null) continue;

                if (!TextUtils.isEmpty(ids)) {
                    ids += "|";
                }
                // Ranges are joined with "|" and the two ends of a range with ",", giving
                // "s1,e1|s2,e2". Each end is the value of toString(DatePatterns.TIME). Pairs with a
                // missing end are skipped. The list elements themselves must not be null.
                ids += timeRange.first.toString(DatePatterns.TIME) + "," + timeRange.second.toString(DatePatterns.TIME);
            }
        } else {
            // Fallback for an empty or absent list: the date range gives one "start,end" pair
            // using the same TIME pattern, or nothing if either end is missing.
            if (dateRange != null && dateRange.first != null && dateRange.second != null) {
                ids = dateRange.first.toString(DatePatterns.TIME) + "," + dateRange.second.toString(DatePatterns.TIME);
            }
        }
        return ids;
    }

    /**
     * Joins pairs into "key=value&key=value". Only values are URL-encoded with UTF-8 form
     * encoding, so keys such as "filters[studio]" keep their brackets as written. For example
     * ("page","2") and ("q","a b") give "page=2&q=a+b".
     */
    public static String buildQueryString(Pair<String, String>... params) {
        // A null or zero-length array gives "", which callers pass to setQuery as an empty query.
        if (params == null || params.length <= 0) return "";

        StringBuilder sb = new StringBuilder();
        for (Pair<String, String> param : params) {
            // A pair whose key or value is null is dropped entirely; this is how optional values
            // passed as null disappear from the query.
            if (param == null || param.second == null || param.first == null) continue;

            try {
                // The separator is added only once the builder already holds a parameter, so no
                // leading "&" appears.
                if (!TextUtils.isEmpty(sb.toString())) {
                    sb.append("&");
                }
                sb.append(param.first)
                  .append('=')
                  .append(URLEncoder.encode(param.second, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Collects the shared search filters into a new, mutable list so callers can append their own
     * parameters after it. Each filter is added only when its formatted value is non-empty, in the
     * order time ranges, districts, categories, amenities, gender.
     */
    private static List<Pair<String, String>> buildFilterParams(List<Pair<org.joda.time.DateTime, org.joda.time.DateTime>> timeRanges, Pair<org.joda.time.DateTime, org.joda.time.DateTime> dateRange, List<District> districts, List<ServiceType> categories, List<Amenity> amenities, List<Gender> genders) {
        List<Pair<String, String>> filters = new ArrayList<>();

        String timeRangeStr = formatTimeRanges(timeRanges, dateRange);
        if (!TextUtils.isEmpty(timeRangeStr)) {
            filters.add(new Pair<>("time_ranges", timeRangeStr));
        }

        String districtsStr = formatDistrictIds(districts);
        if (!TextUtils.isEmpty(districtsStr)) {
            filters.add(new Pair<>("filters[studio.district]", districtsStr));
        }

        String categoriesStr = formatCategoryIds(categories);
        if (!TextUtils.isEmpty(categoriesStr)) {
            filters.add(new Pair<>("filters[course.categories]", categoriesStr));
        }

        String amenitiesStr = formatAmenityIds(amenities);
        if (!TextUtils.isEmpty(amenitiesStr)) {
            filters.add(new Pair<>("filters[course.amenities]", amenitiesStr));
        }

        // The gender filter is only sent when the current product type id is 2 and genders were
        // chosen. The value always starts with "0" and then adds each gender id, so ids 1 and 2
        // give "0,1,2". Gender entries must not be null, as g.id is read without a check.
        if (ProductTypes.DEFAULT_TYPE_ID == 2 && ListUtils.isNotEmpty(genders)) {
            String gender = "0";
            for (Gender g : genders) {
                gender += "," + g.id;
            }
            filters.add(new Pair<>("filters[course.serve_for_gender]", gender));
        }
        return filters;
    }

    /**
     * Searches nearby studios with the full filter set, the device position and a required date.
     * This request never adds a bearer header, so the reply does not depend on who is logged in.
     */
    public static void fetchNearbyStudiosFiltered(Context context, int serviceType, double longitude, double latitude, org.joda.time.DateTime date, List<Pair<org.joda.time.DateTime, org.joda.time.DateTime>> timeRanges, Pair<org.joda.time.DateTime, org.joda.time.DateTime> dateRange, List<District> districts, List<ServiceType> categories, List<Amenity> amenities, List<Gender> genders, ResponseCallback<List<Studio>> listener) {
        if (!checkNetwork(context, listener)) return;

        org.joda.time.DateTime today = new org.joda.time.DateTime();
        List<Pair<String, String>> filters = buildFilterParams(timeRanges, dateRange, districts, categories, amenities, genders);
        filters.add(new Pair<>("longitude", String.valueOf(longitude)));
        filters.add(new Pair<>("latitude", String.valueOf(latitude)));
        filters.add(new Pair<>("client_timestamp", today.toString()));
        // date must not be null, because toString(...) is called on it directly. client_timestamp is
        // taken from a new instance created at call time.
        filters.add(new Pair<>("date", date.toString(DatePatterns.DATE_ISO)));
        filters.add(new Pair<>("filters[service_type_id]", String.valueOf(serviceType)));

        // The list is copied into a raw Pair array because buildQueryString takes varargs; the
        // array is sized exactly, so toArray fills it in place.
        Pair[] params = new Pair[filters.size()];
        filters.toArray(params);

        new GetStudiosRequest(context, "get_nearby_studios")
                .setHeaders("application/json", getLanguageCode())
                .setQuery(buildQueryString(params))
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener)
                .run();
    }

    /**
     * Requests published studios rated between 3 and 5, sorted by distance, for one service type.
     * Location is sent as a single "longitude,latitude" value, longitude first.
     */
    public static void fetchNearbyStudios(Context context, int serviceType, double longitude, double latitude, ResponseCallback<List<Studio>> listener) {
        if (!checkNetwork(context, listener)) return;

        List<Pair<String, String>> query = new ArrayList<>();
        query.add(new Pair<>("location", longitude + "," + latitude));
        query.add(new Pair<>("filters[rating_score.between]", "3,5"));
        query.add(new Pair<>("sort", "distance"));
        query.add(new Pair<>("filters[courses.service_type_id]", String.valueOf(serviceType)));
        query.add(new Pair<>("filters[status]", "published"));

        Pair[] params = new Pair[query.size()];
        query.toArray(params);

        RequestBuilder requestBuilder = new GetStudiosRequest(context, "get_studios")
                .setHeaders("application/json", getLanguageCode())
                .setQuery(buildQueryString(params))
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener);

        // The bearer token is added only when a user and a non-empty access token both exist.
        // Otherwise the request carries only the language code. The same pattern repeats in the other
        // public fetch methods.
        if (UserSession.getCurrentUser() != null && !TextUtils.isEmpty(UserSession.getLoginIdentifier())) {
            requestBuilder.setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier());
        }

        requestBuilder.run();
    }

    /**
     * Upcoming reservations are never limited by a date range, so null is passed and the start_at
     * filter is left out.
     */
    public static void fetchUpcomingReservations(Context context, int page, int perPage, int serviceTypeId, List<ServiceType> categories, ResponseCallback<BookingResponse> listener) {
        loadReservations(context, GetReservationsRequest.FILTER_UPCOMING, page, perPage, null, serviceTypeId, categories, listener);
    }

    /**
     * Lists articles of one type, newest first by the -created_at sort key, a page at a time. The
     * bearer header is added only for a logged-in user.
     */
    public static void fetchArticlesByType(Context context, int articleTypeId, int page, int perPage, ResponseCallback<List<MediaItem>> listener) {
        if (!checkNetwork(context, listener)) return;

        List<Pair<String, String>> query = new ArrayList<>();
        query.add(new Pair<>("page", String.valueOf(page)));
        query.add(new Pair<>("per_page", String.valueOf(perPage)));
        query.add(new Pair<>("filters[article_type_id]", String.valueOf(articleTypeId)));
        query.add(new Pair<>("sort", "-created_at"));

        Pair[] params = new Pair[query.size()];
        query.toArray(params);

        RequestBuilder requestBuilder = new EndpointListRequest(context, "get_articles_by_type_id")
                .setHeaders("application/json", getLanguageCode())
                .setQuery(buildQueryString(params))
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener);

        if (UserSession.getCurrentUser() != null && !TextUtils.isEmpty(UserSession.getLoginIdentifier())) {
            requestBuilder.setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier());
        }

        requestBuilder.run();
    }

    /**
     * Past reservations may be narrowed to a date range; a null range or one with a missing end
     * sends no range filter.
     */
    public static void fetchPastReservations(Context context, int page, int perPage, Pair<org.joda.time.DateTime, org.joda.time.DateTime> dateRange, int serviceTypeId, List<ServiceType> categories, ResponseCallback<BookingResponse> listener) {
        loadReservations(context, GetReservationsRequest.FILTER_PAST, page, perPage, dateRange, serviceTypeId, categories, listener);
    }

    /**
     * Lists reviews, optionally for one course and/or one studio; both filters can be sent
     * together. A null sortBy is still added as a pair but buildQueryString drops it, so the
     * server's own order applies.
     */
    public static void fetchReviews(Context context, int page, int perPage, String sortBy, String courseId, String studioId, ResponseCallback<List<Review>> listener) {
        if (!checkNetwork(context, listener)) return;

        List<Pair<String, String>> query = new ArrayList<>();
        query.add(new Pair<>("sort", sortBy));

        if (!TextUtils.isEmpty(courseId)) {
            query.add(new Pair<>("filters[session.course_id]", courseId));
        }

        if (!TextUtils.isEmpty(studioId)) {
            query.add(new Pair<>("filters[session.studio_id]", studioId));
        }

        query.add(new Pair<>("page", String.valueOf(page)));
        query.add(new Pair<>("per_page", String.valueOf(perPage)));

        Pair[] params = new Pair[query.size()];
        query.toArray(params);

        RequestBuilder requestBuilder = new GetReviewsRequest(context)
                .setHeaders("application/json", getLanguageCode())
                .setQuery(buildQueryString(params))
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener);

        if (UserSession.getCurrentUser() != null && !TextUtils.isEmpty(UserSession.getLoginIdentifier())) {
            requestBuilder.setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier());
        }

        requestBuilder.run();
    }

    /**
     * Needs a current user; without one it returns without calling the listener at all, so the
     * caller gets no response. The token is taken from the session without checking it is
     * non-empty.
     */
    public static void fetchUserFavoriteStudios(Context context, int page, int perPage, ResponseCallback<List<Studio>> listener) {
        if (!checkNetwork(context, listener)) return;

        if (UserSession.getCurrentUser() == null) return;

        List<Pair<String, String>> query = new ArrayList<>();
        query.add(new Pair<>("page", String.valueOf(page)));
        query.add(new Pair<>("per_page", String.valueOf(perPage)));

        Pair[] params = new Pair[query.size()];
        query.toArray(params);

        new GetFavoriteStudiosRequest(context)
                .setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier())
                .setQuery(buildQueryString(params))
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener)
                .run();
    }

    /**
     * Lists the current user's messages, optionally of one type, sorted by -pushed_at. The user id
     * is sent as a plain user_id query value, and like the method above, no user means the
     * listener is never called.
     */
    public static void fetchUserMessages(Context context, String messageType, int page, int perPage, ResponseCallback<List<Message>> listener) {
        if (!checkNetwork(context, listener)) return;

        User user = UserSession.getCurrentUser();
        if (user == null) return;

        List<Pair<String, String>> query = new ArrayList<>();
        query.add(new Pair<>("user_id", user.id));

        if (!TextUtils.isEmpty(messageType)) {
            query.add(new Pair<>("filters[message_type]", messageType));
        }

        query.add(new Pair<>("page", String.valueOf(page)));
        query.add(new Pair<>("per_page", String.valueOf(perPage)));
        query.add(new Pair<>("sort", "-pushed_at"));

        Pair[] params = new Pair[query.size()];
        query.toArray(params);

        new GetMessagesRequest(context, GetMessagesRequest.ENDPOINT_GET_MESSAGES)
                .setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier())
                .setQuery(buildQueryString(params))
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener)
                .run();
    }

    /**
     * Shared by fetchUpcomingReservations and fetchPastReservations, which differ only in scope
     * and date range. Sort, date range, service type and categories are each added only when they
     * have a value. A serviceTypeId of 0 means no service-type filter.
     */
    private static void loadReservations(Context context, String filter, int page, int perPage, Pair<org.joda.time.DateTime, org.joda.time.DateTime> dateRange, int serviceTypeId, List<ServiceType> categories, ResponseCallback<BookingResponse> listener) {

        // There is no network check in this path; neither of the two public wrappers adds one, so
        // offline handling is left to the request itself.
        List<Pair<String, String>> query = new ArrayList<>();
        org.joda.time.DateTime today = new org.joda.time.DateTime();
        // client_timestamp is the device's current time at the moment the query is built, in
        // DateTime's default ISO form.
        query.add(new Pair<>("client_timestamp", today.toString()));

        // Upcoming reservations use SORT_START_AT and any other scope uses SORT_START_AT_DESC.
        // filter must not be null, since equals is called on it.
        String sortStr = filter.equals(GetReservationsRequest.FILTER_UPCOMING) ? GetReservationsRequest.SORT_START_AT : GetReservationsRequest.SORT_START_AT_DESC;
        if (!TextUtils.isEmpty(sortStr)) {
            query.add(new Pair<>("sort", sortStr));
        }

        query.add(new Pair<>("scope", filter));

        String dateRangeStr = formatDateRange(dateRange);
        if (!TextUtils.isEmpty(dateRangeStr)) {
            query.add(new Pair<>("filters[session.start_at.between]", dateRangeStr));
        }

        // Zero is the sentinel for "all service types"; any other value, negative ones included,
        // is sent as a filter.
        if (serviceTypeId != 0) {
            query.add(new Pair<>("filters[session.service_type_id]", String.valueOf(serviceTypeId)));
        }

        String categoriesStr = formatCategoryIds(categories);
        if (!TextUtils.isEmpty(categoriesStr)) {
            query.add(new Pair<>("filters[session.course.categories]", categoriesStr));
        }

        query.add(new Pair<>("page", String.valueOf(page)));
        query.add(new Pair<>("per_page", String.valueOf(perPage)));

        Pair[] params = new Pair[query.size()];
        query.toArray(params);

        // The token is read once and used even when it is empty, so a guest call sends a bearer
        // header with no token after "Bearer ".
        final String token = UserSession.getLoginIdentifier();
        // This parser is built without the "data" key, unlike most requests here, because the
        // result type is the whole BookingResponse.
        final RequestBuilder request = new GetReservationsRequest(context)
                .setHeaders("application/json", getLanguageCode(), "Bearer " + token)
                .setQuery(buildQueryString(params))
                .setResponseParser(new JsonResponseParser())
                .setCallback(listener);

        // A logged-in user gets a URL value of "reservations_" followed by user id, scope, sort
        // and page, for example user "42" on page 3 gives "reservations_42" + scope + sort + "3".
        // Guests get null here.
        request.setUrl(isLoggedIn() ? "reservations_" + UserSession.getCurrentUser().id + filter + sortStr + page : null);
        request.run();
    }

    /**
     * Searches sessions with the shared filters plus paging. date must not be null. A non-empty
     * query is sent as the filters[studio] value, so it narrows results by studio.
     */
    public static void fetchSessionsFiltered(Context context, String query, int page, int perPage, org.joda.time.DateTime date, List<Pair<org.joda.time.DateTime, org.joda.time.DateTime>> timeRanges, Pair<org.joda.time.DateTime, org.joda.time.DateTime> dateRange, List<District> districts, List<ServiceType> categories, List<Amenity> amenities, List<Gender> genders, ResponseCallback<SessionListResponse> listener) {
        if (!checkNetwork(context, listener)) return;

        org.joda.time.DateTime today = new org.joda.time.DateTime();
        List<Pair<String, String>> filters = buildFilterParams(timeRanges, dateRange, districts, categories, amenities, genders);
        filters.add(new Pair<>("client_timestamp", today.toString()));
        filters.add(new Pair<>("date", date.toString(DatePatterns.DATE_ISO)));
        filters.add(new Pair<>("page", String.valueOf(page)));
        filters.add(new Pair<>("per_page", String.valueOf(perPage)));
        // Service type and city come from the current product type and the user's city, not
        // from the method's parameters.
        filters.add(new Pair<>("filters[service_type_id]", String.valueOf(ProductTypes.DEFAULT_TYPE_ID)));
        filters.add(new Pair<>("filters[studio.district.city_id]", CityCache.getCityCode()));
        if (!TextUtils.isEmpty(query)) {
            filters.add(new Pair<>("filters[studio]", query));
        }

        Pair[] params = new Pair[filters.size()];
        filters.toArray(params);

        // The parser has no "data" key because the reply is read as a SessionListResponse, not a
        // bare list.
        RequestBuilder requestBuilder = new GenericRequest(context, "get_sessions")
                .setHeaders("application/json", getLanguageCode())
                .setQuery(buildQueryString(params))
                .setResponseParser(new JsonResponseParser())
                .setCallback(listener);

        if (UserSession.getCurrentUser() != null && !TextUtils.isEmpty(UserSession.getLoginIdentifier())) {
            requestBuilder.setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier());
        }

        requestBuilder.run();
    }

    /**
     * Sends a mark-all-read call with no query or body; nothing is called back when there is no
     * current user.
     */
    public static void markAllMessagesRead(Context context, ResponseCallback<List<Message>> listener) {
        if (!checkNetwork(context, listener)) return;

        if (UserSession.getCurrentUser() == null) return;

        new GetMessagesRequest(context, GetMessagesRequest.ENDPOINT_MARK_ALL_READ)
                .setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier())
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener)
                .run();
    }

    /**
     * Asks the server about the given sessions, passing their sessionIds joined with commas as the
     * request parameter. A null list sends an empty string; the list's elements must not be null.
     */
    public static void checkSessions(Context context, User user, List<Session> sessions, ResponseCallback<List<ReservationItem>> listener) {
        if (!checkNetwork(context, listener)) return;

        String courseIds = "";

        if (sessions != null) {
            for (Session session : sessions) {
                if (!TextUtils.isEmpty(courseIds)) {
                    courseIds += ",";
                }
                courseIds += session.sessionId;
            }
        }

        RequestBuilder requestBuilder = new CheckSessionsRequest(context)
                .setHeaders("application/json", getLanguageCode())
                .addParams(courseIds)
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener);

        if (UserSession.getCurrentUser() != null && !TextUtils.isEmpty(UserSession.getLoginIdentifier())) {
            requestBuilder.setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier());
        }

        requestBuilder.run();
    }

    /**
     * checkLoginState guarantees a current user, so user.id below is safe to read unless the
     * session changes in between. The settings go in the body and the user id to execute.
     */
    public static void updateUserSettings(Context context, User.UserSetting settings, ResponseCallback<User.UserSetting> listener) {
        if (!checkNetwork(context, listener) || !checkLoginState(context, listener)) return;

        User user = UserSession.getCurrentUser();
        new ChangeUserSettingsRequest(context)
                .setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier())
                .setBody(new ChangeUserSettingsRequest.ChangeUserSettingsBody(settings))
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener)
                .execute(user.id);
    }

    /**
     * Treats the user as logged out unless both a current user and a non-empty login identifier
     * exist. On failure the listener gets a null result and the localized "you need to log in"
     * text, so listener must not be null.
     */
    private static boolean checkLoginState(Context context, ResponseCallback listener) {
        if (UserSession.getCurrentUser() == null || TextUtils.isEmpty(UserSession.getLoginIdentifier())) {
            listener.onResponse(null, context.getResources().getString(R.string.you_need_log_in));
            return false;
        }
        return true;
    }

    /**
     * Uses the network check on app.AppConfig, which is a different class from the imported
     * AppConfig used for the base URL. When offline, the listener gets a null result and the
     * localized network error.
     */
    private static boolean checkNetwork(Context context, ResponseCallback listener) {
        if (!app.AppConfig.companion.isNetworkAvailable(context)) {
            listener.onResponse(null, context.getResources().getString(R.string.error_network));
            return false;
        }
        return true;
    }

    /**
     * Free-text search over sessions and studios within the current city. A null query is sent as
     * the literal text "null", because String.valueOf turns null into that word. An empty type
     * filter searches both kinds with "session,studio".
     */
    public static void searchStudiosAndSessions(Context context, int serviceType, String filter, String query, int page, int perPage, ResponseCallback<SearchResponse> listener) {
        if (!checkNetwork(context, listener)) return;

        List<Pair<String, String>> filters = new ArrayList<>();
        filters.add(new Pair<>("service_type_id", String.valueOf(serviceType)));
        filters.add(new Pair<>("city_id", CityCache.getCityCode()));
        filters.add(new Pair<>("q", String.valueOf(query)));
        filters.add(new Pair<>("page", String.valueOf(page)));
        filters.add(new Pair<>("per_page", String.valueOf(perPage)));
        filters.add(TextUtils.isEmpty(filter) ? new Pair<>("type", "session,studio") : new Pair<>("type", filter));

        Pair[] params = new Pair[filters.size()];
        filters.toArray(params);

        new SearchRequest(context)
                .setHeaders("application/json", getLanguageCode())
                .setQuery(buildQueryString(params))
                .setResponseParser(new JsonResponseParser())
                .setCallback(listener)
                .run();
    }

    /**
     * Requests the first page with one item of banner articles for the service type, sorted by
     * -created_at. The bearer header is only added for a logged-in user.
     */
    public static void fetchBannerArticles(Context context, int serviceType, ResponseCallback<List<MediaItem>> listener) {
        if (!checkNetwork(context, listener)) return;

        List<Pair<String, String>> query = new ArrayList<>();
        query.add(new Pair<>("filters[article_type.name]", "banner"));
        query.add(new Pair<>("filters[service_type_id]", String.valueOf(serviceType)));
        query.add(new Pair<>("sort", "-created_at"));
        query.add(new Pair<>("page", "1"));
        query.add(new Pair<>("per_page", "1"));

        Pair[] params = new Pair[query.size()];
        query.toArray(params);

        RequestBuilder requestBuilder = new EndpointListRequest(context, "get_articles")
                .setHeaders("application/json", getLanguageCode())
                .setQuery(buildQueryString(params))
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener);

        if (UserSession.getCurrentUser() != null && !TextUtils.isEmpty(UserSession.getLoginIdentifier())) {
            requestBuilder.setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier());
        }

        requestBuilder.run();
    }

    /**
     * Posts an order built from the rating value, plan id, content, optional text and flag, for
     * the current user's id. The null-user return only matters if the session changes right after
     * the login check.
     */
    public static void submitRating(Context context, String ratingValue, String planId, String content, String optional, boolean unforgettable, ResponseCallback<Order> callback) {
        if (!checkNetwork(context, callback) || !checkLoginState(context, callback)) return;
        User user = UserSession.getCurrentUser();
        if (user == null) {
            return;
        }

        new SendOrderRequest(context)
                .setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier())
                .setBody(new SendOrderRequest.OrderPayload(ratingValue, planId, content, optional, unforgettable))
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(callback)
                .execute(user.id);
    }

    /**
     * Loads a user with a token given by the caller rather than the stored one, so it works before
     * the session holds a login, such as right after sign-in.
     */
    public static void fetchUserByToken(Context context, String token, String userId, ResponseCallback<User> listener) {
        if (!checkNetwork(context, listener)) return;

        new GetUserRequest(context)
                .setHeaders("application/json", getLanguageCode(), "Bearer " + token)
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener)
                .execute(userId);
    }

    /**
     * Favorites a studio by passing the given id as the request parameter; the reply is read as a
     * plain string under "data".
     */
    public static void addFavoriteStudio(Context context, String orderId, ResponseCallback<String> listener) {
        if (!checkNetwork(context, listener) || !checkLoginState(context, listener)) return;

        new AddFavoriteStudiosRequest(context)
                .setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier())
                .setResponseParser(new JsonResponseParser("data"))
                .addParams(orderId)
                .setCallback(listener)
                .run();
    }

    /**
     * withOrder goes to the request's constructor and the review id is passed as the request
     * parameter. Both checks and a non-null user are required before anything is sent.
     */
    public static void setReviewFavorited(Context context, String id, boolean withOrder, ResponseCallback<Review> listener) {
        if (!checkNetwork(context, listener) || !checkLoginState(context, listener)) return;
        if (UserSession.getCurrentUser() == null) return;

        new FavoriteReviewRequest(context, withOrder)
                .setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier())
                .addParams(id)
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener)
                .run();
    }

    /**
     * Lists categories in the given locale for a service type. A null locale drops that filter
     * through buildQueryString.
     */
    public static void fetchCategories(Context context, String locale, int serviceTypeId, ResponseCallback<List<ServiceType>> callback) {
        if (!checkNetwork(context, callback)) return;

        new ArbitraryListRequest(context, "get_categories")
                .setHeaders("application/json", getLanguageCode())
                .setQuery(buildQueryString(
                        new Pair<>("filters[category_translations.locale]", locale),
                        new Pair<>("filters[service_type_id]", String.valueOf(serviceTypeId))
                ))
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(callback)
                .run();
    }

    /**
     * Same rule as formatCategoryIds: entries that are null or have a null name are skipped, and
     * the remaining ids are joined with commas.
     */
    private static String formatDistrictIds(List<District> districts) {
        String ids = "";
        if (ListUtils.size(districts) > 0) {
            for (District d : districts) {
                if (d == null || d.name == null) continue;

                if (!TextUtils.isEmpty(ids)) {
                    ids += ",";
                }
                ids += d.id;
            }
        }
        return ids;
    }

    /**
     * Like the other id formatters, but the value written is amenityId rather than an id field.
     */
    private static String formatAmenityIds(List<Amenity> amenities) {
        String ids = "";
        if (ListUtils.size(amenities) > 0) {
            for (Amenity amenity : amenities) {
                if (amenity == null || amenity.name == null) continue;

                if (!TextUtils.isEmpty(ids)) {
                    ids += ",";
                }
                ids += amenity.amenityId;
            }
        }
        return ids;
    }

    /**
     * filterable is sent as the text "true" or "false", and all three filters are sent together.
     */
    public static void fetchAmenities(Context context, String locale, int serviceTypeId, boolean filterable, ResponseCallback<List<Amenity>> callback) {
        if (!checkNetwork(context, callback)) return;

        new GetAmenitiesRequest(context)
                .setHeaders("application/json", getLanguageCode())
                .setQuery(buildQueryString(
                        new Pair<>("filters[amenity_translations.locale]", locale),
                        new Pair<>("filters[filterable]", String.valueOf(filterable)),
                        new Pair<>("filters[amenities_service_types.service_type_id]",String.valueOf(serviceTypeId))
                ))
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(callback)
                .run();
    }

    /**
     * This overload takes seven arguments; the four-argument registerUser further down sends an
     * OTP instead and is chosen only by its argument count.
     */
    public static void registerUser(Context context, String type, String verifyToken, String address, String password, String confirmation, String username, ResponseCallback<AccountInfo> listener) {
        if (!checkNetwork(context, listener)) return;

        // type goes to the request's constructor and the remaining fields into the payload.
        new SignUpRequest(context, type)
                .setBody(new SignUpRequest.SignUpPayload(verifyToken, address, password, confirmation, username))
                .setHeaders("application/json", getLanguageCode())
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener)
                .run();
    }

    /**
     * Signs up through sign_up_{type}: type, verify token, address, password, its confirmation
     * and user name are passed on to registerUser in that order.
     */
    public static void submitBooking(Context context, String type, String verifyToken, String address, String password, String confirmation, String username, ResponseCallback<AccountInfo> listener) {
        registerUser(context, type, verifyToken, address, password, confirmation, username, listener);
    }

    /**
     * Resets a password with a token sent in the body; no bearer header is sent, so it works
     * without a login.
     */
    public static void resetPassword(Context context, String token, String password, String confirmation, ResponseCallback<AccountInfo> listener) {
        if (!checkNetwork(context, listener)) return;

        new ResetPasswordRequest(context)
                .setBody(new ResetPasswordRequest.ResetPasswordPayload(token, password, confirmation))
                .setHeaders("application/json", getLanguageCode())
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener)
                .run();
    }

    /**
     * Signs in through sign_in_{type} ("email" or "phone") with the address and password.
     */
    public static void signIn(Context context, String type, String address, String password, ResponseCallback<AccountInfo> listener) {
        if (!checkNetwork(context, listener)) return;

        new SignInRequest(context, type)
                .setBody(new SignInRequest.SignInPayload(address, password))
                .setHeaders("application/json", getLanguageCode())
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener)
                .run();
    }

    /**
     * The query uses a plain service_type_id key rather than the filters[...] form used elsewhere.
     */
    public static void fetchMemberships(Context context, int serviceTypeId, int page, int perPage, ResponseCallback<List<Membership>> callback) {
        if (!checkNetwork(context, callback) || !checkLoginState(context, callback)) return;
        if (UserSession.getCurrentUser() == null) return;

        List<Pair<String, String>> query = new ArrayList<>();
        query.add(new Pair<>("page", String.valueOf(page)));
        query.add(new Pair<>("per_page", String.valueOf(perPage)));
        query.add(new Pair<>("service_type_id", String.valueOf(serviceTypeId)));

        Pair[] params = new Pair[query.size()];
        query.toArray(params);

        new GetMembershipsRequest(context)
                .setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier())
                .setQuery(buildQueryString(params))
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(callback)
                .run();
    }

    /**
     * The memberships on sale for a service type, a page at a time (get_memberships).
     */
    public static void fetchServiceTypeStudios(Context context, int serviceTypeId, int page, int perPage, ResponseCallback<List<Membership>> callback) {
        fetchMemberships(context, serviceTypeId, page, perPage, callback);
    }

    /**
     * Lists the current user's orders a page at a time, passing the user id to execute and paging
     * through the query.
     */
    public static void fetchOrders(Context context, int page, int perPage, ResponseCallback<List<Order>> callback) {
        if (!checkNetwork(context, callback) || !checkLoginState(context, callback)) return;
        User user = UserSession.getCurrentUser();
        if (user == null) {
            return;
        }

        List<Pair<String, String>> query = new ArrayList<>();
        query.add(new Pair<>("page", String.valueOf(page)));
        query.add(new Pair<>("per_page", String.valueOf(perPage)));

        Pair[] params = new Pair[query.size()];
        query.toArray(params);

        new GetOrdersRequest(context)
                .setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier())
                .setQuery(buildQueryString(params))
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(callback)
                .execute(user.id);
    }

    /**
     * The signed-in user's orders, a page at a time (get_orders).
     */
    public static void fetchFavoriteStudios(Context context, int page, int perPage, ResponseCallback<List<Order>> callback) {
        fetchOrders(context, page, perPage, callback);
    }

    /**
     * Recommended categories for one service type; the only query value is service_type_id.
     */
    public static void fetchRecommendedCategories(Context context, int serviceTypeId, ResponseCallback<List<ServiceType>> listener) {
        if (!checkNetwork(context, listener)) return;

        RequestBuilder requestBuilder = new ArbitraryListRequest(context, "get_categories_recommend")
                .setHeaders("application/json", getLanguageCode())
                .setQuery(buildQueryString(
                        new Pair<>("service_type_id", String.valueOf(serviceTypeId))
                ))
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener);

        if (UserSession.getCurrentUser() != null && !TextUtils.isEmpty(UserSession.getLoginIdentifier())) {
            requestBuilder.setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier());
        }

        requestBuilder.run();
    }

    /**
     * Chooses the OTP channel: only the exact, case-sensitive text "email" picks email, and
     * anything else, null included, uses SMS. The request parameter is "false" in debug builds and
     * "true" otherwise.
     */
    public static void requestOtp(Context context, String address, String purpose, String channel, ResponseCallback<TokenInfo> listener) {
        if (!checkNetwork(context, listener)) return;

        String type = RequestOtpMessagesRequest.smsOtpMessageType;
        if ("email".equals(channel)) {
            type = RequestOtpMessagesRequest.emailOtpMessageType;
        }

        new RequestOtpMessagesRequest(context)
                .addParams(app.AppConfig.isDebug() ? "false" : "true")
                .setBody(new RequestOtpMessagesRequest.OtpMessageWrapper(address, purpose, type))
                .setHeaders("application/json", getLanguageCode())
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener)
                .run();
    }

    /**
     * Sends an OTP to the address for the purpose (request_otp_messages); loginType "email" sends
     * it by email, anything else by SMS.
     */
    public static void registerUser(Context context, String address, String purpose, String loginType, ResponseCallback<TokenInfo> listener) {
        requestOtp(context, address, purpose, loginType, listener);
    }

    /**
     * Checks the code for the address, with the same debug-dependent "false"/"true" parameter as
     * requestOtp.
     */
    public static void verifyOtp(Context context, String otp, String address, ResponseCallback<TokenInfo> listener) {
        if (!checkNetwork(context, listener)) return;

        new OtpVerifyRequest(context)
                .addParams(app.AppConfig.isDebug() ? "false" : "true")
                .setBody(new OtpVerifyRequest.OtpVerifyPayload(otp, address))
                .setHeaders("application/json", getLanguageCode())
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener)
                .run();
    }

    /**
     * The reply is read under "meta" instead of "data", because a delete reply is read as a status
     * string rather than a record.
     */
    public static void deleteFavoriteStudio(Context context, String articleId, ResponseCallback<String> callback) {
        if (!checkNetwork(context, callback) || !checkLoginState(context, callback)) return;

        new DeleteFavoriteStudiosRequest(context)
                .setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier())
                .setResponseParser(new JsonResponseParser("meta"))
                .addParams(articleId)
                .setCallback(callback)
                .run();
    }

    /**
     * Loads the home feed; anonymous users get it too, and the bearer header is only added when
     * logged in.
     */
    public static void fetchHomeFeed(Context context, ResponseCallback<HomeFeed> listener) {
        if (!checkNetwork(context, listener)) return;

        RequestBuilder requestBuilder = new GetArticlesHomeRequest(context)
                .setHeaders("application/json", getLanguageCode())
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener);

        if (UserSession.getCurrentUser() != null && !TextUtils.isEmpty(UserSession.getLoginIdentifier())) {
            requestBuilder.setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier());
        }

        requestBuilder.run();
    }

    public static void fetchUserFeed(Context context, ResponseCallback<Booking> callback) {
        // Only the login check runs here, with no network check. The user id is read again after
        // it, both for the setUrl string and for execute.
        if (!checkLoginState(context, callback)) return;

        final RequestBuilder request = new GetUserFeedRequest(context)
                .setHeaders("application/json", getLanguageCode())
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(callback);

        // checkLoginState has already tested the same condition as isLoggedIn, so both branches
        // here take the logged-in path unless the session changes in between.
        if (isLoggedIn()) {
            request.setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier());
        }

        request.setUrl(isLoggedIn() ? "reservations_" + UserSession.getCurrentUser().id : null);
        request.execute(UserSession.getCurrentUser().id);
    }

    /**
     * filter is sent as the service type id, and both the timestamp and the date come from the
     * current moment on the device.
     */
    public static void fetchFavoriteSessions(Context context, int filter, ResponseCallback<SessionListResponse> listener) {
        if (!checkNetwork(context, listener)) return;

        org.joda.time.DateTime now = new org.joda.time.DateTime();

        List<Pair<String, String>> query = new ArrayList<>();
        query.add(new Pair<>("service_type_id", String.valueOf(filter)));
        query.add(new Pair<>("client_timestamp", now.toString()));
        query.add(new Pair<>("date", now.toString(DatePatterns.DATE_ISO)));

        Pair[] params = new Pair[query.size()];
        query.toArray(params);

        RequestBuilder requestBuilder = new GenericRequest(context, "get_sessions_by_favorited")
                .setHeaders("application/json", getLanguageCode())
                .setQuery(buildQueryString(params))
                .setResponseParser(new JsonResponseParser())
                .setCallback(listener);

        if (UserSession.getCurrentUser() != null && !TextUtils.isEmpty(UserSession.getLoginIdentifier())) {
            requestBuilder.setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier());
        }

        requestBuilder.run();
    }

    /**
     * Same condition as checkLoginState, but without reporting anything; used to decide the bearer
     * header and the URL value.
     */
    private static boolean isLoggedIn() {
        return UserSession.getCurrentUser() != null && !TextUtils.isEmpty(UserSession.getLoginIdentifier());
    }

    /**
     * Lists sessions at the user's favorite studios in the current city for today. The
     * favorite-user filter is only added when a current user exists; without it the request has no
     * per-user filter.
     */
    public static void fetchAllFavoriteSessions(Context context, int filter, int page, int perPage, ResponseCallback<SessionListResponse> callback) {
        if (!checkNetwork(context, callback)) return;

        org.joda.time.DateTime today = new org.joda.time.DateTime();

        List<Pair<String, String>> query = new ArrayList<>();
        query.add(new Pair<>("page", String.valueOf(page)));
        query.add(new Pair<>("per_page", String.valueOf(perPage)));
        query.add(new Pair<>("client_timestamp", today.toString()));
        query.add(new Pair<>("date", today.toString(DatePatterns.DATE_ISO)));
        query.add(new Pair<>("filters[service_type_id]", String.valueOf(filter)));
        query.add(new Pair<>("filters[studio.district.city_id]", CityCache.getCityCode()));
        if (UserSession.getCurrentUser() != null) {
            query.add(new Pair<>("filters[studio.user_favorite_studios.user_id]", UserSession.getCurrentUser().id));
        }

        Pair[] params = new Pair[query.size()];
        query.toArray(params);

        RequestBuilder requestBuilder = new GenericRequestLite(context, "get_all_sessions_by_favorited")
                .setHeaders("application/json", getLanguageCode())
                .setQuery(buildQueryString(params))
                .setResponseParser(new JsonResponseParser())
                .setCallback(callback);

        if (UserSession.getCurrentUser() != null && !TextUtils.isEmpty(UserSession.getLoginIdentifier())) {
            requestBuilder.setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier());
        }

        requestBuilder.run();
    }

    /**
     * No login check is made; the stored login identifier is sent as the bearer token whatever its
     * value. The three passwords go into the body.
     */
    public static void changePassword(Context context, String currentPassword, String password, String confirmPassword, ResponseCallback<AccountInfo> listener) {
        if (!checkNetwork(context, listener)) return;

        new ChangePasswordRequest(context)
                .setBody(new ChangePasswordRequest.ChangePasswordBody(currentPassword, password, confirmPassword))
                .setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier())
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener)
                .run();
    }

    /**
     * Loads session detail with a caller-given token and reads the reply as a Studio. An empty
     * varargs array is passed as parameters before the session id goes to execute.
     */
    public static void fetchSessionDetail(Context context, String token, String sessionId, ResponseCallback<Studio> listener) {
        if (!checkNetwork(context, listener)) return;

        new GetSessionDetailRequest(context)
                .setHeaders("application/json", getLanguageCode(), "Bearer " + token)
                .addParams(new String[0])
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener)
                .execute(sessionId);
    }

    /**
     * One session with its studio, course and the user's reservation (get_session_detail), for
     * the session detail screen. An empty token sends "Bearer " and reads as a guest.
     */
    public static void fetchSession(Context context, String token, String sessionId, ResponseCallback<Session> listener) {
        if (!checkNetwork(context, listener)) return;

        new GetSessionDetailRequest(context)
                .setHeaders("application/json", getLanguageCode(), "Bearer " + token)
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener)
                .execute(sessionId);
    }

    /**
     * The given value is passed as the request parameter to the phone-check endpoint; no bearer
     * header is sent.
     */
    public static void checkPhone(Context context, String sessionId, ResponseCallback<Login> listener) {
        if (!checkNetwork(context, listener)) return;

        new AuthCheckPhoneRequest(context)
                .addParams(sessionId)
                .setHeaders("application/json", getLanguageCode())
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener)
                .run();
    }

    /**
     * Asks auth_check_email whether an account exists for the email; the reply's user is null
     * when none does.
     */
    public static void checkEmail(Context context, String email, ResponseCallback<Login> listener) {
        if (!checkNetwork(context, listener)) return;

        new AuthCheckEmailRequest(context)
                .addParams(email)
                .setHeaders("application/json", getLanguageCode())
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener)
                .run();
    }

    /**
     * Needs both a passing login check and stored AccountInfo; a missing AccountInfo reports the
     * same log-in message. The name, phone and birthday form the payload and the AccountInfo id
     * goes to execute.
     */
    public static void addUserIdentity(Context context, String nameMatch, String phone, String birthday, ResponseCallback<Identity> callback) {
        if (!checkNetwork(context, callback) || !checkLoginState(context, callback)) return;
        AccountInfo accountInfo = UserSession.getLoginInfo();
        if (accountInfo == null) {
            callback.onResponse(null, context.getResources().getString(R.string.you_need_log_in));
            return;
        }
        new PostUserIdentitiesRequest(context)
                .setBody(new PostUserIdentitiesRequest.IdentityPayload(nameMatch, phone, birthday))
                .setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier())
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(callback)
                .execute(accountInfo.id);
    }

    /**
     * Like fetchSessionDetail but for a studio, with a caller-given token and an empty parameter
     * array.
     */
    public static void fetchStudio(Context context, String token, String studioId, ResponseCallback<Studio> listener) {
        if (!checkNetwork(context, listener)) return;

        new GetStudioDetailRequest(context)
                .setHeaders("application/json", getLanguageCode(), "Bearer " + token)
                .addParams(new String[0])
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener)
                .execute(studioId);
    }

    /**
     * The code is URL-encoded as UTF-8 form encoding before being passed as a parameter, so "AB
     * 12" becomes "AB+12". No login is needed; if encoding failed, the listener would never be
     * called.
     */
    public static void fetchPlansByCode(Context context, String code, ResponseCallback<Plans> listener) {
        if (!checkNetwork(context, listener)) return;

        try {
            new ActivateCodeRequest(context)
                    .addParams(URLEncoder.encode(code, "utf-8"))
                    .setHeaders("application/json", getLanguageCode())
                    .setResponseParser(new JsonResponseParser("data"))
                    .setCallback(listener)
                    .run();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the network check runs; a missing user returns without calling back. true goes to the
     * request's constructor and no body is set, unlike submitReferralCode.
     */
    public static void fetchUserReferral(Context context, ResponseCallback<Referral> callback) {
        if (!checkNetwork(context, callback)) return;
        User user = UserSession.getCurrentUser();
        if (user == null) {
            return;
        }

        new PostReferralRequest(context, true)
                .setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier())
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(callback)
                .execute(user.id);
    }

    /**
     * Uses the same IdentityPayload type as addUserIdentity, here filled with plan id, payment
     * type and coupon code.
     */
    public static void createSubscription(Context context, String planId, String paymentType, String couponCode, ResponseCallback<Identity> callback) {
        if (!checkNetwork(context, callback) || !checkLoginState(context, callback)) return;
        // Both the login check and a non-null AccountInfo are required. Its id, not the user id,
        // goes to execute.
        AccountInfo accountInfo = UserSession.getLoginInfo();
        if (accountInfo == null) {
            callback.onResponse(null, context.getResources().getString(R.string.you_need_log_in));
            return;
        }
        new PostUserIdentitiesRequest(context)
                .setBody(new PostUserIdentitiesRequest.IdentityPayload(planId, paymentType, couponCode))
                .setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier())
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(callback)
                .execute(accountInfo.id);
    }

    /**
     * Sends the access token in the body with the same debug-dependent "false"/"true" parameter as
     * the OTP calls; no bearer header, since the user is not signed in yet.
     */
    public static void loginWithFacebook(Context context, String attachmentToken, ResponseCallback<AccountInfo> callback) {
        if (!checkNetwork(context, callback)) return;

        new FacebookSignUpRequest(context)
                .addParams(app.AppConfig.isDebug() ? "false" : "true")
                .setBody(new FacebookSignUpRequest.FacebookSignUpPayload(attachmentToken))
                .setHeaders("application/json", getLanguageCode())
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(callback)
                .run();
    }

    /**
     * Signs in with a Facebook access token (sign_up_facebook).
     */
    public static void loginWithEmail(Context context, String facebookToken, ResponseCallback<AccountInfo> callback) {
        loginWithFacebook(context, facebookToken, callback);
    }

    /**
     * Lists the current user's saved cards, passing the user id to execute.
     */
    public static void fetchCreditCards(Context context, ResponseCallback<List<CreditCard>> callback) {
        if (!checkNetwork(context, callback) || !checkLoginState(context, callback)) return;
        User user = UserSession.getCurrentUser();
        if (user == null) {
            return;
        }
        new GetCreditCardsRequest(context)
                .setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier())
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(callback)
                .execute(user.id);
    }

    /**
     * type is sent as the district locale filter and filter as the city id; either may be null and
     * is then dropped from the query.
     */
    public static void fetchCityDistricts(Context context, String type, String filter, ResponseCallback<List<District>> listener) {
        if (!checkNetwork(context, listener)) return;

        new GetDistrictsRequest(context)
                .setHeaders("application/json", getLanguageCode())
                .setQuery(buildQueryString(
                        new Pair<>("filters[district_translations.locale]", type),
                        new Pair<>("filters[city_id]", filter)))
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener)
                .run();
    }

    public static void sendFcmToken(Context context, String from, String param, String filter, ResponseCallback<UserDevice> listener) {
        // There is no network or login check. param becomes the bearer token, filter goes into the
        // payload, and from goes to execute.
        new SendFcmTokenRequest(context)
                .setHeaders("application/json", getLanguageCode(), "Bearer " + param)
                .setBody(new SendFcmTokenRequest.FcmTokenPayload(filter))
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener)
                .execute(from);
    }

    /**
     * The login check reads the stored session, but the bearer header uses the caller's token. The
     * session id goes into the body, and run is used rather than execute.
     */
    public static void createReservation(Context context, String token, String sessionId, ResponseCallback<com.dorlalia.app.model.Booking> callback) {
        if (!checkNetwork(context, callback) || !checkLoginState(context, callback)) return;

        new GetReservationRequest(context)
                .setHeaders("application/json", getLanguageCode(), "Bearer " + token)
                .setResponseParser(new JsonResponseParser("data"))
                .setBody(new GetReservationRequest.ReservationPayload(sessionId))
                .setCallback(callback)
                .run();
    }

    /**
     * Cancels the booking with the given id (cancel_reservations); the reply is the booking with
     * its new status.
     */
    public static void cancelReservation(Context context, String bookingId, ResponseCallback<com.dorlalia.app.model.Booking> callback) {
        if (!checkNetwork(context, callback) || !checkLoginState(context, callback)) return;

        new CancelReservationsRequest(context)
                .setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier())
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(callback)
                .execute(bookingId);
    }

    public static void linkFacebookIdentity(Context context, String accessToken, ResponseCallback<Identity> callback) {
        if (!checkNetwork(context, callback) || !checkLoginState(context, callback)) return;
        // Same flow as addUserIdentity, but the payload carries the given Facebook access token.
        AccountInfo accountInfo = UserSession.getLoginInfo();
        if (accountInfo == null) {
            callback.onResponse(null, context.getResources().getString(R.string.you_need_log_in));
            return;
        }
        new PostUserIdentitiesRequest(context)
                .setBody(new PostUserIdentitiesRequest.FacebookTokenPayload(accessToken))
                .setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier())
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(callback)
                .execute(accountInfo.id);
    }

    /**
     * Links the Facebook account of the access token to the signed-in account
     * (post_user_identities).
     */
    public static void fetchReservationById(Context context, String facebookToken, ResponseCallback<Identity> callback) {
        linkFacebookIdentity(context, facebookToken, callback);
    }

    /**
     * Lists studios by passing fullName straight to execute; no query, bearer header or login
     * check.
     */
    public static void fetchBrandStudios(Context context, String fullName, ResponseCallback<List<Studio>> listener) {
        if (!checkNetwork(context, listener)) return;
        new GetBrandStudiosRequest(context)
                .setHeaders("application/json", getLanguageCode())
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener)
                .execute(fullName);
    }

    /**
     * fullName is sent as the city locale filter; a null value sends an empty query.
     */
    public static void fetchCities(Context context, String fullName, ResponseCallback<List<Region>> listener) {
        if (!checkNetwork(context, listener)) return;

        new GetCitiesRequest(context)
                .setHeaders("application/json", getLanguageCode())
                .setQuery(buildQueryString(
                        new Pair<>("filters[city_translations.locale]", fullName)
                ))
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener)
                .run();
    }

    /**
     * Sends the given id as the parameter of a code-check request for the logged-in user, and
     * reads the reply as a Subscription.
     */
    public static void fetchStudioById(Context context, String id, ResponseCallback<Subscription> callback) {
        if (!checkNetwork(context, callback) || !checkLoginState(context, callback)) return;

        new CheckCodeRequest(context)
                .setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier())
                .addParams(id)
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(callback)
                .run();
    }

    /**
     * Marks one message read by wrapping its id in a single-element list for the body; nothing is
     * sent without a current user.
     */
    public static void markMessageRead(Context context, String messageId, ResponseCallback<List<Message>> listener) {
        if (!checkNetwork(context, listener)) return;

        if (UserSession.getCurrentUser() == null) return;

        new GetMessagesRequest(context, GetMessagesRequest.ENDPOINT_MARK_AS_READ)
                .setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier())
                .setBody(new GetMessagesRequest.MessageIdsPayload(Collections.singletonList(messageId)))
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(listener)
                .run();
    }

    /**
     * Reuses the memberships request with one parameter v and run, so it reads a single Membership
     * rather than a page of them.
     */
    public static void fetchUserCities(Context context, String v, ResponseCallback<Membership> callback) {
        if (!checkNetwork(context, callback) || !checkLoginState(context, callback)) return;
        if (UserSession.getCurrentUser() == null) return;

        new GetMembershipsRequest(context)
                .setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier())
                .addParams(v)
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(callback)
                .run();
    }

    /**
     * Sends studioId as the parameter of a promotion-code check and the user id to execute; the
     * reply is read as Coupon2.
     */
    public static void fetchStudioReviews(Context context, String studioId, ResponseCallback<Coupon2> callback) {
        if (!checkNetwork(context, callback) || !checkLoginState(context, callback)) return;
        User user = UserSession.getCurrentUser();
        if (user == null) {
            return;
        }

        new CheckPromotionCodeRequest(context)
                .setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier())
                .addParams(studioId)
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(callback)
                .execute(user.id);
    }

    /**
     * Posts the given value in a referral body for the current user; false goes to the request's
     * constructor, unlike fetchUserReferral.
     */
    public static void submitReferralCode(Context context, String notificationId, ResponseCallback<Referral> callback) {
        if (!checkNetwork(context, callback) || !checkLoginState(context, callback)) return;
        User user = UserSession.getCurrentUser();
        if (user == null) {
            return;
        }

        new PostReferralRequest(context, false)
                .setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier())
                .setBody(new PostReferralRequest.ReferralPayload(notificationId))
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(callback)
                .execute(user.id);
    }

    /**
     * Like fetchPlansByCode but with the login checks and a bearer header, and the value is passed
     * as is, without URL encoding.
     */
    public static void fetchSessionById(Context context, String s, ResponseCallback<Plans> callback) {
        if (!checkNetwork(context, callback) || !checkLoginState(context, callback)) return;
        if (UserSession.getCurrentUser() == null) return;

        new ActivateCodeRequest(context)
                .setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier())
                .addParams(s)
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback(callback)
                .run();
    }

    /**
     * Deletes the given id for the current user, tagging the request with the base URL plus
     * "/v2/users/" and the user id. If the user is gone after the login check, nothing is sent and
     * the callback is not called.
     */
    public static void deleteCreditCard(Context context, String photoId, ResponseCallback<String> callback) {
        if (!checkNetwork(context, callback) || !checkLoginState(context, callback)) return;
        User user = UserSession.getCurrentUser();
        if (user != null) {
            new DeleteCreditCardsRequest(context)
                    .setHeaders("application/json", getLanguageCode(), "Bearer " + UserSession.getLoginIdentifier())
                    .setResponseParser(new JsonResponseParser())
                    .setCallback(callback)
                    .setTag(AppConfig.getBaseUrl() + "/v2/users/" + user.id)
                    .execute(photoId);
        }
    }
}
