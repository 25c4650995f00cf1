/*
 * Drives the app's session detail, booking, rating and bookings-list screens with Robolectric
 * against a backend whose state the tests read and change directly through server.state(). Most
 * tests first create and sign in a user there (signIn) and pick a fitness session more than two
 * hours ahead (futureSession). They then either click through the activities and their dialogs or
 * call ApiRequests directly, and poll with waitFor until the server state or the views show the
 * outcome. Time rules are reached by moving the server's Clock field and the app's Joda clock.
 * Callback results are caught in one-element arrays because lambdas can only write through
 * effectively final locals.
 */
package com.dorlalia.app.ui.module.dorlalia.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.dorlalia.app.BackendTestCase;
import com.dorlalia.app.MyApplication;
import com.dorlalia.app.R;
import com.dorlalia.app.config.AppConfig;
import com.dorlalia.app.helper.ServiceCache;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.model.Booking;
import com.dorlalia.app.model.Review;
import com.dorlalia.app.model.Session;
import com.dorlalia.app.model.Studio;
import com.dorlalia.app.model.User;
import com.dorlalia.app.model.base.AccountInfo;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.ui.main.MainActivity;
import com.dorlalia.app.ui.main.activity.FilterServiceActivity;
import com.dorlalia.app.ui.main.activity.FilterTimeActivity;
import com.dorlalia.app.ui.main.activity.PastFragment;
import com.dorlalia.app.ui.main.activity.UpcomingFragment;
import com.dorlalia.app.ui.module.dorlalia.rating.RatingActivity;
import com.dorlalia.app.ui.module.dorlalia.rating.RatingConfirmActivity;
import com.dorlalia.backend.BackendState;
import com.dorlalia.backend.BookingState;
import com.dorlalia.backend.StudioState;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;

/**
 * The session detail and booking jobs through the app's own screens against the stand-in backend
 * (detail, reserve, cancel, check in), then the booking rules and error paths.
 */
public class BookingJobsTest extends BackendTestCase {

    /**
     * Several tests fix the Joda clock and one lowers the static page size to 4, so both are put
     * back after each test; otherwise the values would carry into the next test.
     */
    @After
    public void resetAppClockAndPageSize() {
        DateTimeUtils.setCurrentMillisSystem();
        AppConfig.pageSize = 20;
    }

    /**
     * The detail loads asynchronously, so the test waits for the studio name and the check-in
     * button together before asserting. The course name is accepted under either name key, since
     * the test does not fix which one the screen picks.
     */
    @Test
    public void detailShowsSessionStudioAndBookingState() {
        signIn(true);
        StudioState.Session s = futureSession(0);
        DorlaLiaSessionDetailActivity detail = openDetail(s);
        waitFor(() -> shows(detail, s.studio().name) && visible(detail, R.id.tv_check_in));
        assertTrue(shows(detail, detail.getString(R.string.booking)));
        assertTrue(shows(detail, s.course.names.get("vi")) || shows(detail, s.course.names.get("en")));
    }

    /**
     * tv_check_in serves as the booking button here; its click opens a confirm dialog that
     * confirmLatestDialog accepts. The server is polled first, then the row's new state. taken(s)
     * equal to 1 shows exactly one place was used.
     */
    @Test
    public void reserveThroughConfirmDialogBooksThePlace() {
        BackendState.User user = signIn(true);
        StudioState.Session s = futureSession(0);
        DorlaLiaSessionDetailActivity detail = openDetail(s);
        waitFor(() -> visible(detail, R.id.tv_check_in));
        detail.findViewById(R.id.tv_check_in).performClick();
        confirmLatestDialog();
        waitFor(() -> server.state().bookings.liveReservation(user.id, s) != null);
        // The row turns to the booked state: the booking's status and the cancel button.
        waitFor(() -> shows(detail, "Đã đặt chỗ") || shows(detail, "Booked"));
        assertTrue(visible(detail, R.id.tv_cancel));
        assertEquals(1, server.state().bookings.taken(s));
    }

    /**
     * signIn(false) leaves the server user without a fitness plan, so the backend refuses the
     * booking and the screen shows its message in either language.
     */
    @Test
    public void reserveWithoutPlanShowsMembershipPromptAndBooksNothing() {
        signIn(false);
        StudioState.Session s = futureSession(0);
        DorlaLiaSessionDetailActivity detail = openDetail(s);
        waitFor(() -> visible(detail, R.id.tv_check_in));
        detail.findViewById(R.id.tv_check_in).performClick();
        confirmLatestDialog();
        waitFor(() -> shows(detail, "Bạn cần có gói thành viên còn hiệu lực để đặt chỗ. Hãy mua gói trong mục Cá nhân.")
                || shows(detail, "You need an active membership to book this session. Buy one under Profile."));
        // The refusal alone: no "booking confirmed" dialog beside it.
        Dialog latest = ShadowDialog.getLatestDialog();
        // The latest dialog may be the refusal itself, so only a showing dialog that carries the
        // booking-success text fails the check.
        assertFalse(latest.isShowing() && shows(latest.getWindow().getDecorView(), detail.getString(R.string.booking_success)));
        assertTrue(server.state().bookings.reservations.isEmpty());
    }

    /**
     * The booking is made through the request before the detail opens, so the screen starts in the
     * booked state with tv_cancel visible. After the cancel, the place count drops back to 0.
     */
    @Test
    public void cancelThroughConfirmDialogFreesThePlace() {
        BackendState.User user = signIn(true);
        StudioState.Session s = futureSession(0);
        book(s);
        DorlaLiaSessionDetailActivity detail = openDetail(s);
        waitFor(() -> visible(detail, R.id.tv_cancel));
        detail.findViewById(R.id.tv_cancel).performClick();
        confirmLatestDialog();
        waitFor(() -> server.state().bookings.liveReservation(user.id, s) == null);
        assertEquals(0, server.state().bookings.taken(s));
        // The session can be booked again.
        waitFor(() -> shows(detail, detail.getString(R.string.booking)));
    }

    /**
     * futureSession("qr") picks a session at a studio whose checkInMethod is "qr". The QR image is
     * set after the dialog appears, so the test waits for its drawable rather than asserting it at
     * once.
     */
    @Test
    public void checkInShowsQrCodeInsideTheWindowOnly() {
        signIn(true);
        StudioState.Session s = futureSession("qr");
        book(s);
        DorlaLiaSessionDetailActivity detail = tapCheckInJustBefore(s);
        Dialog qr = ShadowDialog.getLatestDialog();
        assertNotNull(qr.findViewById(R.id.iv_check_qr_code));
        waitFor(() -> ((android.widget.ImageView) qr.findViewById(R.id.iv_check_qr_code)).getDrawable() != null);
        qr.dismiss();

        // An hour before the start the dialog tells it is too early instead.
        DateTimeUtils.setCurrentMillisFixed(s.startAt.minus(Duration.ofHours(1)).toEpochMilli());
        detail.findViewById(R.id.tv_check_in).performClick();
        Dialog error = ShadowDialog.getLatestDialog();
        assertNull(error.findViewById(R.id.iv_check_qr_code));
        assertEquals(detail.getString(R.string.check_in_error_before_time_title),
                ((android.widget.TextView) error.findViewById(R.id.tv_title)).getText().toString());
    }

    /**
     * At a "code" studio the check-in dialog has no QR image and shows the reservation's code from
     * the Booking that book returned.
     */
    @Test
    public void checkInAtACodeStudioShowsTheBookingsCode() {
        signIn(true);
        StudioState.Session s = futureSession("code");
        Booking booking = book(s);
        tapCheckInJustBefore(s);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNull(dialog.findViewById(R.id.iv_check_qr_code));
        assertTrue(shows(dialog.getWindow().getDecorView(), booking.code));
    }

    /**
     * Three rules in turn: a second booking of the same session, a booking of a full session, and
     * a cancel after the start. bookError also asserts that each refused call left the reservation
     * count unchanged.
     */
    @Test
    public void bookingRulesFullDuplicateAndStarted() {
        BackendState.User user = signIn(true);
        StudioState.Session s = futureSession(0);
        // A duplicate booking is refused.
        assertNotNull(book(s));
        assertEquals("Bạn đã đặt chỗ buổi tập này rồi.", bookError(s));
        // A full session is refused: other members take the remaining places.
        StudioState.Session full = futureSession(1);
        // Each pass makes another member with a 30-day plan and books one place as that member.
        // With a capacity of 3, for example, three others book and the signed-in user's fourth
        // request meets the full-session message.
        for (int i = 0; i < full.capacity; i++) {
            BackendState.User other = server.state().createUser();
            other.fitnessPlan = new BackendState.Plan(Instant.now().plus(Duration.ofDays(30)), 10);
            bookAs(other, full);
        }
        assertEquals("Buổi tập này đã hết chỗ.", bookError(full));
        // After the start a reservation can no longer be cancelled.
        BookingState.Reservation r = server.state().bookings.liveReservation(user.id, s);
        // Offsetting the system clock by the gap from now to start plus 60 s makes the server's
        // "now" one minute after the start, and it keeps ticking from there. The app clock is not
        // moved, so the refusal comes from the server.
        server.state().clock = Clock.offset(Clock.systemUTC(), Duration.between(Instant.now(), s.startAt.plusSeconds(60)));
        String[] error = new String[1];
        ApiRequests.cancelReservation(MyApplication.getInstance(), r.id, (b, m) -> error[0] = m);
        waitFor(() -> error[0] != null);
        assertEquals("Chỉ có thể huỷ đặt chỗ trước khi buổi tập bắt đầu.", error[0]);
        assertFalse(r.cancelled());
    }

    /**
     * book, then afterSession moves both clocks to an hour after the end. From then on the
     * detail's tv_check_in carries the rating label, and its click starts RatingActivity.
     * nextStarted(detail) reads that intent so Robolectric can build the activity from it. Next
     * stays disabled until stars are set.
     */
    @Test
    public void rateFinishedSessionWithStarsTextAndPhoto() throws Exception {
        BackendState.User user = signIn(true);
        StudioState.Session s = futureSession(0);
        book(s);
        afterSession(s);
        DorlaLiaSessionDetailActivity detail = openDetail(s);
        waitFor(() -> visible(detail, R.id.tv_check_in) && shows(detail, detail.getString(R.string.rating)));
        detail.findViewById(R.id.tv_check_in).performClick();
        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, nextStarted(detail)).setup().get();
        assertFalse(rating.findViewById(R.id.tv_next).isEnabled());
        ((MaterialRatingBar) rating.findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) rating.findViewById(R.id.edit_content)).setText("Clean pool, kind coach");

        // A photo from the gallery, through the camera cell's picker.
        shadowOf(rating.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RecyclerView photos = rating.findViewById(R.id.recycler_view);
        photos.getChildAt(0).findViewById(R.id.iv_photo).performClick();
        Intent chooser = nextStarted(rating);
        // A real 40×30 PNG is written to the cache directory so that the returned URI points at a
        // file that can be decoded.
        File picked = new File(rating.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file is handed back as the chooser's OK result. The first cell's delete icon turning
        // visible is the sign that the photo was added.
        shadowOf(rating).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> photos.getChildAt(0).findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE);

        // Next on the rating screen starts the confirm screen, built from the intent it started.
        // Next there sends the review.
        rating.findViewById(R.id.tv_next).performClick();
        RatingConfirmActivity confirm = Robolectric.buildActivity(RatingConfirmActivity.class, nextStarted(rating)).setup().get();
        confirm.findViewById(R.id.tv_next).performClick();
        // r is the server's own reservation object, so polling r.review sees the review once the
        // server stores it.
        BookingState.Reservation r = server.state().bookings.liveReservation(user.id, s);
        waitFor(() -> r.review != null);
        assertEquals(4, r.review.rating);
        assertEquals("Clean pool, kind coach", r.review.content);
        assertEquals(1, r.review.imageUrls.size());
        // The review is among the studio's reviews, and the booking has left the to-review list.
        assertTrue(server.state().studioState.approvedReviews(s.studio(), null).contains(r.review));
        // Written fully qualified because the imported Booking is the other model class. The user
        // feed's reviewable list must now be empty.
        com.dorlalia.app.model2.Booking[] feed = new com.dorlalia.app.model2.Booking[1];
        ApiRequests.fetchUserFeed(MyApplication.getInstance(), (f, m) -> feed[0] = f);
        waitFor(() -> feed[0] != null);
        assertTrue(feed[0].reservations.reviewable.isEmpty());
    }

    /**
     * The review is built by hand with no rating set. The empty session and studio objects only
     * fill the fields the confirm screen reads, and the booking gives it the reservation to send.
     */
    @Test
    public void ratingWithoutStarsIsRefused() {
        BackendState.User user = signIn(true);
        StudioState.Session s = futureSession(0);
        Booking booking = book(s);
        afterSession(s);
        // The confirm screen sends what it is given; a review with no stars comes back refused.
        Review review = new Review();
        review.session = new Session();
        review.session.studio = new Studio();
        review.session.booking = booking;
        review.content = "No stars";
        Intent intent = new Intent(MyApplication.getInstance(), RatingConfirmActivity.class).putExtra("MODEL", review);
        RatingConfirmActivity confirm = Robolectric.buildActivity(RatingConfirmActivity.class, intent).setup().get();
        confirm.findViewById(R.id.tv_next).performClick();
        waitFor(() -> shows(confirm, "Hãy chấm từ 1 đến 5 sao."));
        // After the refusal the server reservation still has no review.
        assertNull(server.state().bookings.liveReservation(user.id, s).review);
    }

    /**
     * A beauty plan is added beside the fitness plan from signIn. Then four fitness bookings and
     * one beauty booking (starting over two hours ahead) make five upcoming rows in total.
     */
    @Test
    public void upcomingBookingsFilterByServiceAndLoadMore() {
        BackendState.User user = signIn(true);
        user.beautyPlan = new BackendState.Plan(Instant.now().plus(Duration.ofDays(30)), 4);
        for (int i = 0; i < 4; i++) {
            book(futureSession(i));
        }
        book(server.state().studioState.sessions.stream().filter(x -> x.course.serviceTypeId() == BackendState.BEAUTY
                && x.startAt.isAfter(Instant.now().plus(Duration.ofHours(2)))).findFirst().get());
        // Pages of four rows, so the fifth booking comes with load-more.
        AppConfig.pageSize = 4;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(R.id.tab_activity);
        waitFor(() -> fragment(main, UpcomingFragment.class) != null);
        View page = fragment(main, UpcomingFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        // Scrolling down the page loads the next one, which replaces the loading row.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 4; i++) {
            list.scrollBy(0, 10);
        }
        // A count of 5 alone could still include the loading row. Requiring row 4 to have row 0's
        // view type proves the fifth row is a booking.
        waitFor(() -> list.getAdapter().getItemCount() == 5
                && list.getAdapter().getItemViewType(4) == list.getAdapter().getItemViewType(0));

        // Only the beauty service.
        page.findViewById(R.id.tbc_filter).performClick();
        Intent filterIntent = nextStarted(main);
        FilterServiceActivity filter = Robolectric.buildActivity(FilterServiceActivity.class, filterIntent).setup().get();
        filter.findViewById(R.id.twi_filter_service).performClick();
        RecyclerView types = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        waitFor(() -> types.getChildCount() == 3);
        types.getChildAt(2).performClick();
        filter.findViewById(R.id.tv_filter_result).performClick();
        // The filter's result intent is delivered to main as the answer to the intent main
        // started, just as the activity framework would do.
        shadowOf(main).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void pastBookingsFilterByCustomDates() {
        signIn(true);
        StudioState.Session first = futureSession(0);
        // last starts more than four days after first, so a range of one day either side of last
        // leaves first out. afterSession(last) makes both bookings past ones.
        StudioState.Session last = server.state().studioState.sessions.stream()
                .filter(x -> x.course.serviceTypeId() == BackendState.FITNESS
                        && x.startAt.isAfter(first.startAt.plus(Duration.ofDays(4)))).findFirst().get();
        book(first);
        book(last);
        afterSession(last);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(R.id.tab_activity);
        waitFor(() -> main.findViewById(R.id.view_pager) != null);
        // The history tab.
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        waitFor(() -> fragment(main, PastFragment.class) != null
                && fragment(main, PastFragment.class).getView().findViewById(R.id.recycler_view) != null);
        View page = fragment(main, PastFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        // A custom range of the days around the last session only.
        FilterTimeActivity filter = openCustomRange(main, page);
        // The day is taken in the default time zone through Joda, which the app's clock also uses.
        org.joda.time.LocalDate day = new org.joda.time.DateTime(last.startAt.toEpochMilli()).toLocalDate();
        pickDate(filter, R.id.tbc_filter_time_select_from, day.minusDays(1));
        pickDate(filter, R.id.tbc_filter_time_select_to, day.plusDays(1));
        filter.findViewById(R.id.tv_filter_result).performClick();
        shadowOf(main).receiveResult(filter.getIntent(), Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // That one day, its end picked before its start, keeps the session.
        FilterTimeActivity oneDay = openCustomRange(main, page);
        pickDate(oneDay, R.id.tbc_filter_time_select_to, day);
        pickDate(oneDay, R.id.tbc_filter_time_select_from, day);
        oneDay.findViewById(R.id.tv_filter_result).performClick();
        assertTrue(oneDay.isFinishing());
        shadowOf(main).receiveResult(oneDay.getIntent(), Activity.RESULT_OK, shadowOf(oneDay).getResultIntent());
        // The list is empty right after the result arrives, before the reload brings the session
        // back, so the filter clears the list before it fetches.
        assertEquals(0, list.getAdapter().getItemCount());
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void serviceCategoriesOfflineReportTheFailureOnce() {
        // A null active network makes the device look offline. The test waits for the first reply,
        // then checks that no second reply had arrived by then.
        ConnectivityManager connectivity = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int[] replies = new int[1];
        ServiceCache.getServices((services, error) -> replies[0]++);
        waitFor(() -> replies[0] > 0);
        assertEquals(1, replies[0]);
    }

    /** The time filter opened from a bookings page, with its custom range chosen. */
    private static FilterTimeActivity openCustomRange(MainActivity main, View page) {
        // tbc_filter starts FilterTimeActivity. tbc_filter_time opens a dialog of four presets,
        // and the fourth (index 3) is the custom range.
        page.findViewById(R.id.tbc_filter).performClick();
        FilterTimeActivity filter = Robolectric.buildActivity(FilterTimeActivity.class, nextStarted(main)).setup().get();
        filter.findViewById(R.id.tbc_filter_time).performClick();
        RecyclerView presets = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        waitFor(() -> presets.getChildCount() == 4);
        presets.getChildAt(3).performClick();
        return filter;
    }

    @Test
    public void homeShowsUpcomingAndToReviewCards() {
        signIn(true);
        // next starts more than three hours after done ends. After afterSession, which sets the
        // clocks to an hour past that end, next is still upcoming while done is waiting for a
        // review.
        StudioState.Session done = futureSession(0);
        Instant later = done.endAt.plus(Duration.ofHours(3));
        StudioState.Session next = server.state().studioState.sessions.stream()
                .filter(x -> x.course.serviceTypeId() == BackendState.FITNESS && x.startAt.isAfter(later)).findFirst().get();
        book(done);
        book(next);
        afterSession(done);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shows(main, next.course.names.get("vi")) && shows(main, main.getString(R.string.rating)));
        assertTrue(shows(main, done.course.names.get("vi")));
    }

    @Test
    public void homeShowsGuestSignInCard() {
        // With no sign-in, the home shows the guest message and the sign-in label.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shows(main, main.getString(R.string.guest_message_for_data)) && shows(main, main.getString(R.string.sign_in)));
    }

    // ---- helpers

    /** A user made in the server's state with (test code only) or without a fitness plan, signed in as the app stores it. */
    private BackendState.User signIn(boolean withPlan) {
        // What every screen does first: the app's start-up, which loads the API spec.
        app.AppConfig.companion.init(MyApplication.getInstance());
        // Profile fields plus, when asked, a fitness plan valid for 30 days. The server only
        // allows bookings to users with a plan.
        BackendState.User serverUser = server.state().createUser();
        serverUser.email = "lan@example.com";
        serverUser.name = "Lan";
        serverUser.gender = "female";
        serverUser.cityId = "1";
        if (withPlan) {
            serverUser.fitnessPlan = new BackendState.Plan(Instant.now().plus(Duration.ofDays(30)), 10);
        }
        // The app's stored login: both ids are the server id, the access token the server issues
        // becomes loginIdentifier, and the server user's loginToken is copied.
        AccountInfo info = new AccountInfo();
        info.id = serverUser.id;
        info.userId = serverUser.id;
        info.loginIdentifier = server.state().issueAccessToken(serverUser);
        info.loginToken = serverUser.loginToken;
        UserSession.setLoginInfo(info);
        // A user with only the id is saved first. The profile is then loaded from the server and
        // saved over it.
        User user = new User();
        user.id = serverUser.id;
        UserSession.saveUser(user);
        // The profile the app keeps is the one get_user answers, plan included.
        User[] loaded = new User[1];
        UserSession.loadUserProfile(MyApplication.getInstance(), (u, m) -> loaded[0] = u);
        waitFor(() -> loaded[0] != null);
        UserSession.saveUser(loaded[0]);
        // isLoginVerified must follow withPlan, which checks that the loaded profile includes the
        // plan.
        assertEquals(withPlan, UserSession.isLoginVerified(loaded[0]));
        return serverUser;
    }

    /** Sets a date in the picker the button opens, as the user does (the picker's month is 0-based). */
    private static void pickDate(Activity activity, int button, org.joda.time.LocalDate date) {
        activity.findViewById(button).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // Joda months run 1–12 and the picker's months 0–11, so March is passed as 2.
        picker.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the positive button posted before the caller's next
        // step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The fragment of the type among the activity's fragments and theirs, or null. */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Pops from the front and adds children at the back, so the search goes breadth-first
        // through nested fragments. Only a fragment whose view exists is returned, and only added
        // fragments are searched for children.
        java.util.Deque<Fragment> todo = new java.util.ArrayDeque<>(activity.getSupportFragmentManager().getFragments());
        while (!todo.isEmpty()) {
            Fragment f = todo.pop();
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            if (f.isAdded()) todo.addAll(f.getChildFragmentManager().getFragments());
        }
        return null;
    }

    /** Moves the server's and the app's clocks to an hour after the session's end. */
    private void afterSession(StudioState.Session s) {
        // The server clock keeps ticking from end + 1 h, while the app clock stays fixed there.
        // For an end at 10:00, both read 11:00.
        Instant after = s.endAt.plus(Duration.ofHours(1));
        server.state().clock = Clock.offset(Clock.systemUTC(), Duration.between(Instant.now(), after));
        DateTimeUtils.setCurrentMillisFixed(after.toEpochMilli());
    }

    /** The n-th fitness session starting more than two hours from now. */
    private StudioState.Session futureSession(int n) {
        // n counts from 0. get() throws when fewer than n+1 such sessions exist.
        return futureSessions().skip(n).findFirst().get();
    }

    /** The first of them at a studio that checks members in by the method ("qr" or "code"). */
    private StudioState.Session futureSession(String checkInMethod) {
        return futureSessions().filter(x -> checkInMethod.equals(x.studio().checkInMethod)).findFirst().get();
    }

    private java.util.stream.Stream<StudioState.Session> futureSessions() {
        // The two-hour bound uses the real Instant.now(), not the server's offset clock, and is
        // computed once per call.
        Instant after = Instant.now().plus(Duration.ofHours(2));
        return server.state().studioState.sessions.stream()
                .filter(x -> x.course.serviceTypeId() == BackendState.FITNESS && x.startAt.isAfter(after));
    }

    /** With the app's clock 10 minutes before the start, inside the window, taps check-in on the session's detail. */
    private DorlaLiaSessionDetailActivity tapCheckInJustBefore(StudioState.Session s) {
        // Moves only the app clock. The wait for the check-in label shows the detail treats this
        // moment as inside the window.
        DateTimeUtils.setCurrentMillisFixed(s.startAt.minus(Duration.ofMinutes(10)).toEpochMilli());
        DorlaLiaSessionDetailActivity detail = openDetail(s);
        waitFor(() -> visible(detail, R.id.tv_check_in) && shows(detail, detail.getString(R.string.check_in)));
        detail.findViewById(R.id.tv_check_in).performClick();
        return detail;
    }

    private DorlaLiaSessionDetailActivity openDetail(StudioState.Session s) {
        // The detail reads the session id from the "ID" extra.
        Intent intent = new Intent(MyApplication.getInstance(), DorlaLiaSessionDetailActivity.class).putExtra("ID", s.id);
        return Robolectric.buildActivity(DorlaLiaSessionDetailActivity.class, intent).setup().get();
    }

    /** Books the session as the signed-in user through the app's request; the booking, or null. */
    private Booking book(StudioState.Session s) {
        // A null message is stored as "" so that waitFor has a marker even on success. result[0]
        // stays null when the booking fails.
        Object[] result = new Object[2];
        ApiRequests.createReservation(MyApplication.getInstance(), UserSession.getLoginIdentifier(), s.id,
                (b, m) -> {
                    result[0] = b;
                    result[1] = m == null ? "" : m;
                });
        waitFor(() -> result[1] != null);
        return (Booking) result[0];
    }

    private String bookError(StudioState.Session s) {
        // Counts reservations first so that a refused request can be shown to have added none.
        int before = server.state().bookings.reservations.size();
        Object[] result = new Object[2];
        ApiRequests.createReservation(MyApplication.getInstance(), UserSession.getLoginIdentifier(), s.id,
                (b, m) -> result[1] = m);
        waitFor(() -> result[1] != null);
        assertEquals(before, server.state().bookings.reservations.size());
        return (String) result[1];
    }

    private void bookAs(BackendState.User other, StudioState.Session s) {
        // Books with a token issued for the other member. It waits only for a booking object, so
        // each such booking is expected to succeed.
        String token = server.state().issueAccessToken(other);
        Object[] result = new Object[1];
        ApiRequests.createReservation(MyApplication.getInstance(), token, s.id, (b, m) -> result[0] = b);
        waitFor(() -> result[0] != null);
    }

    private static void confirmLatestDialog() {
        // Taps the confirm button of the most recently shown dialog, the one the preceding click
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    private static boolean visible(DorlaLiaSessionDetailActivity activity, int id) {
        View v = activity.findViewById(id);
        // isShown also needs every ancestor visible and the view attached, which the visibility
        // flag alone does not check.
        return v != null && v.getVisibility() == View.VISIBLE && v.isShown();
    }
}
