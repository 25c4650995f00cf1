/*
 * Exercises the studio and session module through its screens with Robolectric against the
 * inherited server: DorlaLiaModuleActivity with its three pager tabs (highlights, session list,
 * map), the filter screen, search, a studio's detail page, favourites and reviews. Two @Before
 * methods fix the default time zones and wipe the module activity's non-final statics, and @After
 * restores the zones, so each test starts from the same day and no filters. Helpers find views by
 * type and predicate, tap text as a finger would and read sessions out of SessionListAdapter,
 * while waitFor polls until loads land. Expected counts are computed from the server's
 * StudioState, which tests also seed with favourites.
 */
package com.dorlalia.app.ui.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Html;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.BackendTestCase;
import com.dorlalia.app.R;
import com.dorlalia.app.helper.ProductTypes;
import com.dorlalia.app.model.District;
import com.dorlalia.app.model.ServiceType;
import com.dorlalia.app.model.Session;
import com.dorlalia.app.model.Studio;
import com.dorlalia.app.model2.Gender;
import com.dorlalia.app.ui.comon.PhotoViewPagerActivity;
import com.dorlalia.app.ui.comon.WebViewActivity;
import com.dorlalia.app.ui.main.MainActivity;
import com.dorlalia.app.ui.main.user.FavoriteStudioActivity;
import com.dorlalia.app.ui.module.dorlalia.CategoryAdapter;
import com.dorlalia.app.ui.module.dorlalia.DorlaLiaModuleActivity;
import com.dorlalia.app.ui.module.dorlalia.SessionListAdapter;
import com.dorlalia.app.ui.module.dorlalia.SessionOnlyActivity;
import com.dorlalia.app.ui.module.dorlalia.rating.ReviewAdapter;
import com.dorlalia.app.ui.module.dorlalia.rating.ReviewStudioActivity;
import com.dorlalia.app.ui.module.dorlalia.session.FilterSessionActivity;
import com.dorlalia.app.ui.module.dorlalia.studio.DorlaLiaStudioDetailActivity;
import com.dorlalia.backend.BackendState;
import com.dorlalia.backend.StudioState;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

/**
 * Studios and sessions through the module's screens against the stand-in server: the module and
 * its tabs, highlights, the session lists and filter, search, the map, a studio's page, favourites
 * and reviews.
 */
@Config(qualifiers = "w360dp-h2400dp")
public class StudioSessionJobsTest extends BackendTestCase {

    private TimeZone zone;

    /** The device is in Vietnam, as the studios are. */
    @Before
    public void vietnamTime() {
        // Both the java.util default and the Joda default are set; the Joda one decides the days
        // of the DateTime and LocalDate values the tests compare, such as "two days from today".
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
        DateTimeZone.setDefault(DateTimeZone.forID("Asia/Ho_Chi_Minh"));
    }

    @After
    public void restoreTime() {
        // Joda's default is rebuilt from the same saved zone, so both libraries return to the zone
        // they had.
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone));
    }

    /** The module keeps its filters and day in statics, which outlive a test. */
    @Before
    public void resetModule() throws Exception {
        // Opening a module changes DEFAULT_TYPE_ID (a type-2 module sets it to 2), so it is put
        // back to 1 before each test.
        ProductTypes.DEFAULT_TYPE_ID = 1;
        // Every static, non-final field of the module activity is cleared by reflection: DateTime
        // fields get the current time, others null. Final fields are skipped.
        for (Field field : DorlaLiaModuleActivity.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, field.getType() == DateTime.class ? new DateTime() : null);
            }
        }
    }

    private DorlaLiaModuleActivity openModule(int serviceType) {
        Intent intent = new Intent().putExtra("SERVICE_TYPE_ID", serviceType);
        return Robolectric.buildActivity(DorlaLiaModuleActivity.class, intent).setup().get();
    }

    /** The device is at the given place, with location on and allowed. */
    private static void placeDevice(double latitude, double longitude) {
        // Grants fine location, turns location and GPS on and sets a last known GPS fix stamped
        // with the current time.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Taps the text as a finger would: the nearest clickable view holding it takes the click. */
    private static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    private static void tap(View root, String text) {
        // Finds the TextView showing the text, then climbs parents until one is clickable and
        // clicks that one.
        View view = textView(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    /** The session list of a screen (the list tab, or SessionOnlyActivity) once it is on screen. */
    private static RecyclerView sessionList(Activity activity) {
        // Only a shown list backed by SessionListAdapter is taken, so a list on a hidden tab is
        // not picked; the array lets the lambda hand the match out.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> (list[0] = find(activity.getWindow().getDecorView(), RecyclerView.class,
                r -> r.getAdapter() instanceof SessionListAdapter && r.isShown())) != null);
        return list[0];
    }

    private static List<Session> sessions(RecyclerView list) {
        return ((SessionListAdapter) list.getAdapter()).getSessions();
    }

    /** Every listed session has its state from check_sessions. */
    private static boolean statesKnown(RecyclerView list) {
        // False on any null session or a missing or empty state, and false on an empty list, so
        // waiting on it also waits for the first page to load.
        for (Session s : sessions(list)) if (s == null || s.state == null || s.state.isEmpty()) return false;
        return !sessions(list).isEmpty();
    }

    @Test
    public void productSheetOpensTheModuleAndItsTabsSwitch() {
        // The main screen is built without signing in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_home_menu).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        RecyclerView products = sheet.findViewById(R.id.rc_menu);
        waitFor(() -> products.getChildCount() > 1);
        // Row 1 of the product sheet must open the module with service type 2.
        products.getChildAt(1).performClick();

        Intent next = nextStarted(main);
        assertEquals(DorlaLiaModuleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("SERVICE_TYPE_ID", 0));
        DorlaLiaModuleActivity module = Robolectric.buildActivity(DorlaLiaModuleActivity.class, next).setup().get();
        // Building the module sets DEFAULT_TYPE_ID to its own type.
        assertEquals(2, ProductTypes.DEFAULT_TYPE_ID);
        ViewPager pager = module.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1);
        // The date line shows once the session-list tab is laid out.
        waitFor(() -> module.findViewById(R.id.date_time_line) != null);
        // Back on a later tab returns to tab 0 and leaves the module open.
        module.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(!module.isFinishing());

        // Row 0 of the module's own product sheet finishes this module and starts one with type 1.
        module.findViewById(R.id.button_home_menu).performClick();
        RecyclerView moduleProducts = ShadowDialog.getLatestDialog().findViewById(R.id.rc_menu);
        waitFor(() -> moduleProducts.getChildCount() > 0);
        moduleProducts.getChildAt(0).performClick();
        assertTrue(module.isFinishing());
        assertEquals(1, nextStarted(module).getIntExtra("SERVICE_TYPE_ID", 0));
    }

    @Test
    public void highlightsShowBannerCategoriesNearbyAndFavouriteStudiosSessions() {
        BackendState.User user = signIn();
        StudioState catalog = server.state().studioState;
        // Studio "3" is made a favourite on the server before the module opens, so the highlights'
        // favourite-studio section has sessions to show.
        catalog.favoriteStudioIds(user).add("3");
        placeDevice(10.7769, 106.7009);
        DorlaLiaModuleActivity module = openModule(1);

        // The device is placed so that one studio shows as nearby while one in another city does
        // not.
        waitFor(() -> shows(module, "Saigon Fit Lê Lợi"));
        assertTrue(!shows(module, "Song Han Gym Hải Châu"));
        waitFor(() -> shows(module, "Hatha Yoga"));
        // Some section of the highlights shows the "being developed" text.
        assertTrue(shows(module, module.getString(R.string.this_feature_is_being_developed)));

        View banner = module.findViewById(R.id.image_view);
        waitFor(() -> banner.isShown());
        ((View) banner.getParent()).performClick();
        Intent article = nextStarted(module);
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        assertTrue(article.getStringExtra("URL").startsWith("http"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void categorySessionsAndAllSessionsByDayWithLoadMore() {
        DorlaLiaModuleActivity module = openModule(1);
        // The first category of the shown CategoryAdapter list is "Gym"; its click passes the
        // categories under DATA_CATEGORIES to SessionOnlyActivity.
        RecyclerView[] categories = new RecyclerView[1];
        waitFor(() -> (categories[0] = find(module.getWindow().getDecorView(), RecyclerView.class,
                r -> r.getAdapter() instanceof CategoryAdapter && r.getChildCount() > 0)) != null);
        categories[0].getChildAt(0).performClick();
        Intent byCategory = nextStarted(module);
        assertEquals(SessionOnlyActivity.class.getName(), byCategory.getComponent().getClassName());
        ServiceType category = (ServiceType) byCategory.getParcelableArrayListExtra("DATA_CATEGORIES").get(0);
        assertEquals("Gym", category.name);

        SessionOnlyActivity gym = Robolectric.buildActivity(SessionOnlyActivity.class, byCategory).setup().get();
        RecyclerView gymList = sessionList(gym);
        waitFor(() -> statesKnown(gymList));
        // Each listed session's first category must be Gym.
        for (Session s : sessions(gymList)) assertEquals("Gym", s.course.categories.get(0).name);

        ViewPager pager = module.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        RecyclerView list = sessionList(module);
        // The list tab's first page holds 20 sessions.
        waitFor(() -> sessions(list).size() == 20);
        ViewGroup days = (ViewGroup) ((ViewGroup) module.findViewById(R.id.date_time_line)).getChildAt(0);
        // Child 2 of the date line's inner row is the day two days ahead; the list reloads with 20
        // sessions starting on that day.
        days.getChildAt(2).performClick();
        LocalDate inTwoDays = new LocalDate().plusDays(2);
        waitFor(() -> sessions(list).size() == 20
                && new DateTime(sessions(list).get(0).startAt).toLocalDate().equals(inTwoDays));
        waitFor(() -> statesKnown(list));

        // Scrolling to row 10 loads the next page: 25 in all, so that day's second page brings 5,
        // each on that day and "available".
        list.scrollToPosition(10);
        waitFor(() -> sessions(list).size() == 25 && statesKnown(list));
        for (Session s : sessions(list)) {
            assertEquals(inTwoDays, new DateTime(s.startAt).toLocalDate());
            assertEquals("available", s.state);
        }
    }

    /** The name the app shows for a reference item (the server answers in the app's language). */
    private static String shown(Activity activity, BackendState.Ref ref) {
        // Tries the Vietnamese name first and falls back to the English one.
        return shows(activity, ref.names.get("vi")) ? ref.names.get("vi") : ref.names.get("en");
    }

    @Test
    public void filterByTimeDistrictCategoryAndAmenityReachesTheList() {
        DorlaLiaModuleActivity module = openModule(1);
        ViewPager pager = module.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        RecyclerView list = sessionList(module);
        waitFor(() -> sessions(list).size() == 20);

        module.findViewById(R.id.iv_toolbar_right).performClick();
        Intent open = nextStarted(module);
        assertEquals(FilterSessionActivity.class.getName(), open.getComponent().getClassName());
        FilterSessionActivity filter = Robolectric.buildActivity(FilterSessionActivity.class, open).setup().get();
        BackendState state = server.state();
        // Index 0 of the districts, 5 of the categories and 5 of the amenities are the choices the
        // filter test makes.
        BackendState.Ref district1 = state.districts.get(0);
        BackendState.Ref kickboxing = state.categories.get(5);
        BackendState.Ref sauna = state.amenities.get(5);
        waitFor(() -> shows(filter, district1.names.get("vi")) || shows(filter, district1.names.get("en")));
        waitFor(() -> shows(filter, "05:00 - 10:00") && shows(filter, "17:00 - 22:00"));

        // A time slot is picked, then cleared; idling the main looper runs the posted redraw
        // before checking that the 4 slots are all unchecked.
        tap(filter, "05:00 - 10:00");
        filter.findViewById(R.id.tv_clear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView times = filter.findViewById(R.id.rc_time);
        assertEquals(4, times.getAdapter().getItemCount());
        assertTrue(!((CheckBox) textView(times, "05:00 - 10:00")).isChecked());

        // Four choices are tapped: a time slot, a district, a category and an amenity.
        tap(filter, "17:00 - 22:00");
        tap(filter, shown(filter, district1));
        tap(filter, shown(filter, kickboxing));
        tap(filter, shown(filter, sauna));
        filter.findViewById(R.id.tv_filter_result).performClick();
        assertTrue(filter.isFinishing());
        // The filter screen finishes with its result, which is handed back against the request
        // that opened it.
        shadowOf(module).receiveResult(open, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

        // The badge counts the 4 picked criteria.
        assertEquals("4", ((TextView) module.findViewById(R.id.notifications_badge)).getText().toString());
        // One session is left: at the expected studio, course code "K", starting at hour 19,
        // inside the picked slot.
        waitFor(() -> sessions(list).size() == 1 && statesKnown(list));
        Session only = sessions(list).get(0);
        assertEquals("Saigon Fit Lê Lợi", only.studio.name);
        assertEquals("K", only.course.code);
        assertEquals(19, new DateTime(only.startAt).getHourOfDay());
        assertTrue(((TextView) module.findViewById(R.id.tv_filter_result)).getText().toString().contains("1"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void searchShowsStudiosAndSessionsWithCountsAndMore() {
        DorlaLiaModuleActivity module = openModule(1);
        // Tapping the toolbar search puts a search field into the fragment container.
        module.findViewById(R.id.edt_toolbar_search).performClick();
        View container = module.findViewById(R.id.fragment_container);
        waitFor(() -> find(container, EditText.class, e -> e.isShown()) != null);
        find(container, EditText.class, e -> e.isShown()).setText("gym");

        // Both studios matching the text show, and one in another city does not.
        waitFor(() -> shows(module, "Saigon Fit Lê Lợi") && shows(module, "Saigon Fit Phú Mỹ Hưng"));
        Instant now = Instant.now();
        // The expected session count is taken from the server: sessions still to come, in city
        // "1", whose first category has code "G". It must exceed 20 so paging is reached.
        long gymSessions = server.state().studioState.sessions.stream().filter(s -> s.startAt.isAfter(now)
                && s.studio().cityId().equals("1") && s.course.categories.get(0).code.equals("G")).count();
        assertTrue(gymSessions > 20);
        // The totals line shows 2 for studios and the computed count for sessions.
        assertTrue(shows(module, module.getString(R.string.search_total_result, 2)));
        assertTrue(shows(module, module.getString(R.string.search_total_result, (int) gymSessions)));
        assertTrue(!shows(module, "Song Han Gym Hải Châu"));

        RecyclerView results = find(container, RecyclerView.class, r -> r.isShown());
        String sessionsTitle = module.getString(R.string.schedule_training);
        // The header whose section title is the sessions title is found, and its action opens the
        // full session list.
        find(container, View.class, header -> header.findViewById(R.id.tv_section_title) != null
                && sessionsTitle.contentEquals(((TextView) header.findViewById(R.id.tv_section_title)).getText()))
                .findViewById(R.id.tv_section_action).performClick();
        // The adapter holds one row more than the sessions, so 20 sessions make 21; each page adds
        // 20, capped by the total, so with 35 sessions the next wait expects 36.
        waitFor(() -> results.getAdapter().getItemCount() == 21);
        results.scrollToPosition(11);
        waitFor(() -> results.getAdapter().getItemCount() == (int) Math.min(41, gymSessions + 1));
        // The next page as a user's scroll loads it.
        for (int i = 0; i < 400 && results.getAdapter().getItemCount() == 41; i++) {
            results.scrollBy(0, 10);
        }
        waitFor(() -> results.getAdapter().getItemCount() == (int) Math.min(61, gymSessions + 1));

        // After the page loads, a new search still shows its own results.
        find(container, EditText.class, e -> e.isShown()).setText("trampoline");
        waitFor(() -> shows(module, module.getString(R.string.search_no_result, "trampoline")));
    }

    /** The map's marker of the studio (the stand-in map draws each marker as a view named by its title). */
    private static View marker(Activity activity, String studioId) {
        // A marker is a shown ImageView whose content description equals the studio id.
        return find(activity.getWindow().getDecorView(), ImageView.class,
                v -> studioId.contentEquals(String.valueOf(v.getContentDescription())) && v.isShown());
    }

    @Test
    public void mapShowsStudiosNearTheDeviceAndAMarkerOpensItsStudio() {
        placeDevice(10.7769, 106.7009);
        DorlaLiaModuleActivity module = openModule(1);
        ((ViewPager) module.findViewById(R.id.view_pager)).setCurrentItem(2);
        // Markers for studios 1 and 5 show near the device; 6 and 9 do not.
        waitFor(() -> marker(module, "1") != null && marker(module, "5") != null);
        assertTrue(marker(module, "6") == null);
        assertTrue(marker(module, "9") == null);

        // Tapping marker 3 shows the studio's info window; the nearest ancestor with a click
        // listener opens the detail page for studio "3".
        marker(module, "3").performClick();
        waitFor(() -> shows(module, "Lotus Yoga Võ Văn Tần"));
        TextView name = textView(module.getWindow().getDecorView(), "Lotus Yoga Võ Văn Tần");
        View window = name;
        while (!window.hasOnClickListeners()) window = (View) window.getParent();
        window.performClick();
        Intent detail = nextStarted(module);
        assertEquals(DorlaLiaStudioDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", ((Studio) detail.getParcelableExtra("MODEL")).studioId);
    }

    /** The studio's page, reached from the highlights' nearby studios. */
    private DorlaLiaStudioDetailActivity openStudioFromHighlights(String name) {
        // Places the device and opens a type-1 module, so the studio shows among the nearby ones
        // and can be tapped by its name.
        placeDevice(10.7769, 106.7009);
        DorlaLiaModuleActivity module = openModule(1);
        waitFor(() -> shows(module, name));
        tap(module, name);
        Intent open = nextStarted(module);
        assertEquals(DorlaLiaStudioDetailActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(DorlaLiaStudioDetailActivity.class, open).setup().get();
    }

    /** Whether some visible text of the activity contains the part. */
    private static boolean showsPart(Activity activity, String part) {
        // Matches a substring of any shown text, where shows needs the whole text.
        return find(activity.getWindow().getDecorView(), TextView.class,
                t -> t.isShown() && t.getText().toString().contains(part)) != null;
    }

    @Test
    public void studioPageShowsItsDetailScheduleAndPhotosAndCallsAndGuides() {
        DorlaLiaStudioDetailActivity detail = openStudioFromHighlights("Saigon Fit Lê Lợi");
        BackendState.Ref sauna = server.state().amenities.get(5);
        // The page has loaded once another studio of the same brand shows; its address, an "8/8"
        // part and the amenity follow, and the type stays 1.
        waitFor(() -> shows(detail, "Saigon Fit Phú Mỹ Hưng"));
        assertTrue(shows(detail, "12 Lê Lợi, Phường Bến Nghé, Quận 1, TP.HCM"));
        assertTrue(showsPart(detail, "8/8"));
        assertTrue(shows(detail, sauna.names.get("vi")) || shows(detail, sauna.names.get("en")));
        assertEquals(1, ProductTypes.DEFAULT_TYPE_ID);

        // The schedule opens SessionOnlyActivity listing 9 sessions, all at this studio.
        tap(detail, detail.getString(R.string.view_schedule));
        Intent schedule = nextStarted(detail);
        assertEquals(SessionOnlyActivity.class.getName(), schedule.getComponent().getClassName());
        SessionOnlyActivity sessions = Robolectric.buildActivity(SessionOnlyActivity.class, schedule).setup().get();
        RecyclerView list = sessionList(sessions);
        waitFor(() -> sessions(list).size() == 9);
        for (Session s : sessions(list)) assertEquals("Saigon Fit Lê Lợi", s.studio.name);

        // The first clickable view in the thumbnail slider opens the photo pager with 3 photos.
        View photo = find(detail.findViewById(R.id.slide_view_thumb), View.class, View::hasOnClickListeners);
        photo.performClick();
        Intent photos = nextStarted(detail);
        assertEquals(PhotoViewPagerActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(3, photos.getStringArrayListExtra("MODEL_ARRAY_LIST").size());
        Robolectric.buildActivity(PhotoViewPagerActivity.class, photos).setup();

        // The call dialog's call option starts an Intent with a tel: URI for the studio's number.
        detail.findViewById(R.id.tv_call_studio).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.call));
        Intent call = nextStarted(detail);
        assertEquals("tel:+842838221001", call.getDataString());

        // The address starts a map directions URL that contains the studio's latitude.
        detail.findViewById(R.id.tv_point_address).performClick();
        Intent directions = nextStarted(detail);
        assertTrue(directions.getDataString().startsWith("https://www.google.com/maps/dir/"));
        assertTrue(directions.getDataString().contains("10.7731"));
    }

    @Test
    public void favouriteAStudioFromItsPageAndSeeItAmongFavourites() {
        BackendState.User user = signIn();
        DorlaLiaStudioDetailActivity detail = openStudioFromHighlights("Lotus Yoga Võ Văn Tần");
        // The heart's activated state shows whether the studio is a favourite.
        View heart = detail.findViewById(R.id.iv_fav);
        waitFor(() -> shows(detail, "Lotus Yoga Bình Thạnh"));
        assertTrue(!heart.isActivated());

        // Activating it adds "3" to the server's favourites, and a new favourites screen lists the
        // studio; deactivating empties the set and shows the empty layout.
        heart.performClick();
        waitFor(heart::isActivated);
        assertTrue(server.state().studioState.favoriteStudioIds(user).contains("3"));
        FavoriteStudioActivity favourites = Robolectric.buildActivity(FavoriteStudioActivity.class).setup().get();
        waitFor(() -> shows(favourites, "Lotus Yoga Võ Văn Tần"));

        heart.performClick();
        waitFor(() -> !heart.isActivated());
        assertTrue(server.state().studioState.favoriteStudioIds(user).isEmpty());
        FavoriteStudioActivity none = Robolectric.buildActivity(FavoriteStudioActivity.class).setup().get();
        waitFor(() -> none.findViewById(R.id.ln_favorite_empty).isShown());
        assertTrue(!shows(none, "Lotus Yoga Võ Văn Tần"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void sessionsOfAllFavouriteStudiosPageByPage() {
        BackendState.User user = signIn();
        // Studio "3" is made a favourite, and its upcoming sessions are counted from its courses;
        // more than 20 are needed to reach a second page.
        server.state().studioState.favoriteStudioIds(user).add("3");
        Instant now = Instant.now();
        long upcoming = server.state().studioState.studio("3").courses.stream()
                .flatMap(c -> c.sessions.stream()).filter(s -> s.startAt.isAfter(now)).count();
        assertTrue(upcoming > 20);
        DorlaLiaModuleActivity module = openModule(1);
        String title = module.getString(R.string.from_your_studio_favourite);
        waitFor(() -> shows(module, "Hatha Yoga"));
        sectionAction(module.getWindow().getDecorView(), title).performClick();

        View container = module.findViewById(R.id.fragment_container);
        RecyclerView[] list = new RecyclerView[1];
        // The favourites' session list is the shown one whose adapter holds the first page of 20;
        // scrolling to row 10 loads up to 40.
        waitFor(() -> (list[0] = find(container, RecyclerView.class,
                r -> r.isShown() && r.getAdapter() != null && r.getAdapter().getItemCount() == 20)) != null);
        assertTrue(shows(module, title));
        list[0].scrollToPosition(10);
        waitFor(() -> list[0].getAdapter().getItemCount() == (int) Math.min(40, upcoming));
    }

    /** The review list of a screen once it holds reviews. */
    private static RecyclerView reviewList(Activity activity) {
        RecyclerView[] list = new RecyclerView[1];
        // Only a list backed by ReviewAdapter that already has rows is taken.
        waitFor(() -> (list[0] = find(activity.getWindow().getDecorView(), RecyclerView.class,
                r -> r.getAdapter() instanceof ReviewAdapter && r.getChildCount() > 0)) != null);
        return list[0];
    }

    @Test
    public void studioReviewsSortAndALikeComesAndGoes() {
        BackendState.User user = signIn();
        DorlaLiaStudioDetailActivity detail = openStudioFromHighlights("Saigon Fit Lê Lợi");
        waitFor(() -> detail.findViewById(R.id.ln_rating) != null && detail.findViewById(R.id.ln_rating).isShown());
        detail.findViewById(R.id.ln_rating).performClick();
        Intent open = nextStarted(detail);
        assertEquals(ReviewStudioActivity.class.getName(), open.getComponent().getClassName());
        ReviewStudioActivity reviews = Robolectric.buildActivity(ReviewStudioActivity.class, open).setup().get();

        StudioState catalog = server.state().studioState;
        // All approved reviews of studio "1" give the expected total, and the newest by createdAt
        // must head the list by default.
        List<StudioState.Review> all = catalog.approvedReviews(catalog.studio("1"), null);
        assertTrue(shows(reviews, reviews.getString(R.string.total_rating, all.size())));
        RecyclerView list = reviewList(reviews);
        ReviewAdapter adapter = (ReviewAdapter) list.getAdapter();
        StudioState.Review newest = all.stream().max(Comparator.comparing(r -> r.createdAt)).get();
        waitFor(() -> adapter.getReview(0) != null && newest.id.equals(adapter.getReview(0).reviewId));

        reviews.findViewById(R.id.tbc_filter_review).performClick();
        // Sort option 2 must put a rating of 5 first, with the first page holding up to 20
        // reviews.
        String highest = reviews.getResources().getStringArray(R.array.opntion_filter_review)[2];
        View sorts = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor(() -> textView(sorts, highest) != null);
        tap(sorts, highest);
        waitFor(() -> adapter.getReview(0) != null && adapter.getReview(0).rating == 5
                && adapter.getItemCount() == Math.min(20, all.size()));

        TextView heart = list.getChildAt(0).findViewById(R.id.tv_heart_number);
        // The like count is read from the server, so one tap must show one more and add the user
        // to likedBy, and a second tap must restore both.
        StudioState.Review first = catalog.review(adapter.getReview(0).reviewId);
        int likes = first.likedBy.size();
        heart.performClick();
        waitFor(() -> String.valueOf(likes + 1).contentEquals(
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_heart_number)).getText()));
        assertTrue(first.likedBy.contains(user.id));
        list.getChildAt(0).findViewById(R.id.tv_heart_number).performClick();
        waitFor(() -> String.valueOf(likes).contentEquals(
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_heart_number)).getText()));
        assertTrue(!first.likedBy.contains(user.id));
    }

    // ---- the rules and error paths the jobs rest on

    @Test
    public void aSearchThatFindsNothingSaysSo() {
        DorlaLiaModuleActivity module = openModule(1);
        module.findViewById(R.id.edt_toolbar_search).performClick();
        View container = module.findViewById(R.id.fragment_container);
        waitFor(() -> find(container, EditText.class, e -> e.isShown()) != null);
        // A search with no match shows the no-result text and no sessions section.
        find(container, EditText.class, e -> e.isShown()).setText("trampoline");
        waitFor(() -> shows(module, module.getString(R.string.search_no_result, "trampoline")));
        assertTrue(!shows(module, module.getString(R.string.schedule_training)));
    }

    @Test
    public void aFilterThatMatchesNothingEmptiesTheListAndTheMap() {
        placeDevice(10.7769, 106.7009);
        DorlaLiaModuleActivity module = openModule(1);
        ViewPager pager = module.findViewById(R.id.view_pager);
        // The map tab is opened first, so its markers are loaded before the filter applies.
        pager.setCurrentItem(2);
        waitFor(() -> marker(module, "1") != null);
        pager.setCurrentItem(1);
        RecyclerView list = sessionList(module);
        waitFor(() -> sessions(list).size() == 20);

        // What the filter screen returns for District 7 and yoga: no studio there teaches yoga.
        District district7 = new District();
        district7.id = server.state().districts.get(2).id;
        district7.name = server.state().districts.get(2).names.get("en");
        ServiceType yoga = new ServiceType();
        yoga.id = server.state().categories.get(1).id;
        yoga.name = "Yoga";
        Intent result = new Intent()
                .putParcelableArrayListExtra("DATA_DISTRICTS", new ArrayList<>(Collections.singletonList(district7)))
                .putParcelableArrayListExtra("DATA_CATEGORIES", new ArrayList<>(Collections.singletonList(yoga)));
        module.findViewById(R.id.iv_toolbar_right).performClick();
        // The filter screen is started only to have a request to answer; it is never built, and
        // the hand-built result is delivered for that request.
        shadowOf(module).receiveResult(nextStarted(module), Activity.RESULT_OK, result);

        // The list must be empty and show its empty layout, and the map must lose its markers.
        waitFor(() -> module.findViewById(R.id.no_data_layout).isShown());
        assertTrue(sessions(list).isEmpty());
        pager.setCurrentItem(2);
        waitFor(() -> marker(module, "1") == null);
        assertTrue(marker(module, "2") == null);
    }

    @Test
    public void theMapKeepsToAGenderFilter() {
        placeDevice(10.7769, 106.7009);
        // The type-2 module's map shows studio 11 before filtering.
        DorlaLiaModuleActivity module = openModule(2);
        ((ViewPager) module.findViewById(R.id.view_pager)).setCurrentItem(2);
        waitFor(() -> marker(module, "11") != null);

        // Waxing for men: the one waxing course, at studio 11, is for women.
        ServiceType waxing = new ServiceType();
        // The category is found by its code "B07" and sent with Gender.MALE under DATA_GENDER.
        waxing.id = server.state().categories.stream().filter(c -> c.code.equals("B07")).findFirst().get().id;
        waxing.name = "Waxing";
        Intent result = new Intent()
                .putParcelableArrayListExtra("DATA_CATEGORIES", new ArrayList<>(Collections.singletonList(waxing)))
                .putParcelableArrayListExtra("DATA_GENDER", new ArrayList<>(Collections.singletonList(Gender.MALE)));
        module.findViewById(R.id.iv_toolbar_right).performClick();
        shadowOf(module).receiveResult(nextStarted(module), Activity.RESULT_OK, result);

        TextView count = find(module.getWindow().getDecorView(), TextView.class,
                t -> t.getId() == R.id.tv_filter_result && t.isShown());
        // The count text leaves its loading text, then must equal the zero-records text with its
        // HTML stripped by Html.fromHtml, and marker 11 must be gone.
        waitFor(() -> !module.getString(R.string.has_filter_result_loading).contentEquals(count.getText()));
        assertEquals(Html.fromHtml(module.getString(R.string.has_filter_result_records, 0)).toString(), count.getText().toString());
        assertTrue(marker(module, "11") == null);
    }

    @Test
    public void aFavouriteToggledTwiceIsRefusedTheSecondTime() {
        BackendState.User user = signIn();
        DorlaLiaStudioDetailActivity first = openStudioFromHighlights("Lotus Yoga Võ Văn Tần");
        // A second detail page is built from a copy of the first page's Intent, so both show the
        // same studio.
        Intent again = new Intent(first.getIntent());
        DorlaLiaStudioDetailActivity second = Robolectric.buildActivity(DorlaLiaStudioDetailActivity.class, again).setup().get();
        waitFor(() -> shows(first, "Lotus Yoga Bình Thạnh") && shows(second, "Lotus Yoga Bình Thạnh"));

        // The first page adds the favourite; the second, whose heart is still off, then tries
        // again and the server's refusal shows in either language, leaving one favourite.
        first.findViewById(R.id.iv_fav).performClick();
        waitFor(() -> first.findViewById(R.id.iv_fav).isActivated());
        second.findViewById(R.id.iv_fav).performClick();
        waitFor(() -> shows(second, "Địa điểm này đã có trong danh sách yêu thích.")
                || shows(second, "This studio is already in your favourites."));
        assertTrue(!second.findViewById(R.id.iv_fav).isActivated());
        assertEquals(1, server.state().studioState.favoriteStudioIds(user).size());
    }

    @Test
    public void aGuestIsAskedToSignInBeforeFavouritesAndLikes() {
        // No sign-in here, so favouriting and liking must both ask the user to log in.
        DorlaLiaStudioDetailActivity detail = openStudioFromHighlights("Saigon Fit Lê Lợi");
        String signInFirst = detail.getString(R.string.you_need_log_in);
        waitFor(() -> detail.findViewById(R.id.ln_rating) != null && detail.findViewById(R.id.ln_rating).isShown());
        detail.findViewById(R.id.iv_fav).performClick();
        waitFor(() -> shows(detail, signInFirst));
        assertTrue(!detail.findViewById(R.id.iv_fav).isActivated());

        detail.findViewById(R.id.ln_rating).performClick();
        ReviewStudioActivity reviews = Robolectric.buildActivity(ReviewStudioActivity.class, nextStarted(detail)).setup().get();
        RecyclerView list = reviewList(reviews);
        // The like count must not change after the refused tap.
        String likes = ((TextView) list.getChildAt(0).findViewById(R.id.tv_heart_number)).getText().toString();
        list.getChildAt(0).findViewById(R.id.tv_heart_number).performClick();
        waitFor(() -> shows(reviews, signInFirst));
        assertEquals(likes, ((TextView) list.getChildAt(0).findViewById(R.id.tv_heart_number)).getText().toString());
        // Every liker id on the server must still start with "m", so the guest's tap added no
        // other id.
        for (StudioState.Review r : server.state().studioState.reviews) {
            for (String liker : r.likedBy) assertTrue(liker.startsWith("m"));
        }
    }
}
