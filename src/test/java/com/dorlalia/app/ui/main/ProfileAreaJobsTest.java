/*
 * Drives the app's main, inbox, profile, settings, referral, push and account screens end to end
 * in Robolectric, against the backend server the base class starts, then checks refusals and edge
 * cases. Each test seeds BackendState directly (users, messages, orders, favourites, referral
 * uses) and signs a user in through newUser and signIn, which fetch the user over HTTP and store
 * it in UserSession. It then builds activities and polls with waitFor, because replies arrive on
 * background threads. Assertions read both the screens and the server's state, so they show
 * whether a request reached the server. Remote config defaults set by setVersion are cleared after
 * each test.
 */
package com.dorlalia.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlalia.app.BackendTestCase;
import com.dorlalia.app.MyApplication;
import com.dorlalia.app.R;
import com.dorlalia.app.firebase.FirebaseMessagingService;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.model.User;
import com.dorlalia.app.model.base.AccountInfo;
import com.dorlalia.app.ui.SplashActivity;
import com.dorlalia.app.ui.comon.AllArticleActivity;
import com.dorlalia.app.ui.comon.WebViewActivity;
import com.dorlalia.app.ui.custom.TextButtonCustom;
import com.dorlalia.app.ui.login.LoginMainActivity;
import com.dorlalia.app.ui.main.user.FavoriteStudioActivity;
import com.dorlalia.app.ui.main.user.HistoryReferralActivity;
import com.dorlalia.app.ui.main.user.OrderHistoryActivity;
import com.dorlalia.app.ui.main.user.ReferralActivity;
import com.dorlalia.app.ui.main.user.SettingsActivity;
import com.dorlalia.app.ui.module.dorlalia.DorlaLiaModuleActivity;
import com.dorlalia.app.ui.profile.ConfirmOtpFragment;
import com.dorlalia.app.ui.profile.LinkProviderAccountActivity;
import com.dorlalia.app.ui.profile.UpdatePasswordFragment;
import com.dorlalia.app.ui.profile.UserProfileActivity;
import com.dorlalia.backend.BackendState;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The home, inbox and profile-area jobs through the app's own screens against the stand-in
 * backend, then the rules and error paths they rest on. A tall screen keeps the lists' rows laid out.
 */
@Config(qualifiers = "h2000dp")
public class ProfileAreaJobsTest extends BackendTestCase {
    /**
     * The password every newUser account gets; the password tests change it or check that it is
     * kept.
     */
    private static final String PASSWORD = "secret123";

    @After
    public void clearRemoteConfig() {
        // The base class resets only the app's own statics, and the remote config instance is not
        // among them, so version defaults left by setVersion would otherwise reach later tests.
        FirebaseRemoteConfig.getInstance().setDefaults(null);
    }

    // ---- jobs

    @Test
    public void mainScreenShowsUnreadBadgeOfflineBannerAndRoutesRedirect() {
        // A new server user already has one inbox message, the welcome note the inbox test also
        // sees, so the badge reads 1.
        signIn("Lan");
        // The redirect_to extra makes MainActivity start the screen for the link as soon as it is
        // set up.
        Intent intent = new Intent().putExtra("redirect_to", "app://company.example/user_profile/referral");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(ReferralActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals("1", ((TextView) main.findViewById(R.id.notifications_badge)).getText().toString());

        // Clearing the active network and then sending the connectivity broadcast is how the main
        // screen learns it is offline; the test only waits until some dialog is showing.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void homeFeedShowsSectionsOpensArticleAndSeeAll() {
        // No sign-in here: the home feed loads for a guest.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shows(main, "Why rest days matter"));
        clickText(main, "Why rest days matter");
        Intent web = nextStarted(main);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The URL extra must point at this server, at /pages/articles/10 for this title.
        assertEquals(server.baseUrl() + "/pages/articles/10", web.getStringExtra("URL"));

        // The section title comes from resources, so the lookup follows whatever locale the test
        // runs in.
        clickSeeAll(main, main.getString(R.string.all_article_blog));
        Intent all = nextStarted(main);
        assertEquals(AllArticleActivity.class.getName(), all.getComponent().getClassName());
        // Robolectric records started intents without launching them, so the intent is replayed
        // into a real AllArticleActivity.
        AllArticleActivity list = Robolectric.buildActivity(AllArticleActivity.class, all).setup().get();
        waitFor(() -> shows(list, "5 stretches after a workout"));
        // A negative check: a title that is not an article must not appear in the list.
        assertFalse(shows(list, "Spa week"));
    }

    @Test
    public void inboxFiltersOpensMessageAndMarksAllRead() {
        // The promotion is posted before signing in and opening the main screen, so the first
        // unread count is 2: this one plus the welcome message a new user has.
        BackendState.User user = newUser("Lan");
        server.state().profile.post(user.id, "promotion", "Spa week", "One extra spa session.",
                "app://company.example/beauty/feature", Instant.now());
        signIn(user);
        MainActivity main = openMainSignedIn();
        assertEquals("2", badge(main));
        main.selectTab(R.id.tab_inbox);
        waitFor(() -> shows(main, "Spa week") && shows(main, "Welcome to DorlaLia"));

        main.findViewById(R.id.tbc_filter_inbox).performClick();
        // Row 6 is chosen by position only; reordering the filter list changes which category
        // hides the welcome message.
        clickRow(ShadowDialog.getLatestDialog(), 6);
        waitFor(() -> !shows(main, "Welcome to DorlaLia"));

        // Opening the message follows its link to the module screen and marks it read on the
        // server, which drops the badge from 2 to 1.
        clickText(main, "Spa week");
        assertEquals(DorlaLiaModuleActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        waitFor(() -> "1".equals(badge(main)));
        assertEquals("read", server.state().profile.messages.stream()
                .filter(m -> m.title.equals("Spa week")).findFirst().get().status);

        // The toolbar's right button asks for mark-all-read and tv_positive confirms it;
        // afterwards the server counts no unread and badge returns null because the badge view is
        // gone.
        main.findViewById(R.id.iv_toolbar_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        waitFor(() -> server.state().profile.unread(user.id) == 0 && badge(main) == null);
    }

    @Test
    public void profileTabShowsUserCreditRefreshesAndDialsHotline() {
        // Credit is set on the server object after sign-in, so the screen must fetch it; the
        // expected 100000 is 150000 total minus 50000 used.
        BackendState.User user = signIn("Lan");
        user.creditTotal = 150000;
        user.creditUsed = 50000;
        MainActivity main = openMainSignedIn();
        main.selectTab(R.id.tab_user);
        waitFor(() -> shows(main, "Lan") && shows(main, main.getString(R.string.not_register_membership)));
        // Renaming on the server proves the refresh fetches the user again rather than reusing the
        // stored one.
        user.name = "Lan Anh";
        pullToRefresh(main);
        waitFor(() -> shows(main, "Lan Anh") && shows(main, "100000"));
        // Back from another tab, the header is drawn in the tab's new view.
        main.selectTab(R.id.tab_home);
        main.selectTab(R.id.tab_user);
        waitFor(() -> shows(main, "Lan Anh") && shows(main, "100000"));

        // The help item asks for confirmation first; its positive button starts a dial intent with
        // the hotline number.
        clickText(main, main.getString(R.string.help));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        Intent dial = nextStarted(main);
        assertEquals("tel:+840000000000", dial.getDataString());
    }

    @Test
    public void settingsSaveLanguageAndRemindersToServer() {
        BackendState.User user = signIn("Lan");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tbc_language).performClick();
        // Row 1 of the language dialog is expected to be English, as the server check below
        // asserts.
        clickRow(ShadowDialog.getLatestDialog(), 1);
        ((CheckBox) settings.findViewById(R.id.cb_remind_30)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.cb_remind_120)).setChecked(true);
        // The test treats finishing as the end of the save, then checks both the server's user and
        // the user stored on the device.
        settings.findViewById(R.id.tv_save).performClick();
        waitFor(settings::isFinishing);
        assertEquals("en", user.language);
        // Checking the 30 and 120 boxes gives [30, 120] in that order, on the server and in
        // UserSession alike.
        assertEquals("[30, 120]", java.util.Arrays.toString(user.notifyBefore));
        assertEquals("[30, 120]", java.util.Arrays.toString(UserSession.getCurrentUser().userSetting.notifyBefore));
    }

    @Test
    public void personalInfoEntryOpensProfileThatSavesFieldsAndAvatar() throws Exception {
        BackendState.User user = signIn("Lan");
        // Gender is cleared on both sides so the saved female can only come from the picker row.
        user.gender = null;
        UserSession.getCurrentUser().gender = null;
        MainActivity main = openMainSignedIn();
        main.selectTab(R.id.tab_user);
        clickText(main, main.getString(R.string.personal_info));
        Intent open = nextStarted(main);
        assertEquals(UserProfileActivity.class.getName(), open.getComponent().getClassName());
        // Opening the profile from the personal-info entry must leave the user signed in.
        assertTrue(UserSession.isLoggedIn());

        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, open).setup().get();
        // A filled city field marks the profile data as loaded before any field is changed.
        waitFor(() -> !((TextButtonCustom) profile.findViewById(R.id.tbc_user_city)).getText().toString().isEmpty());
        profile.findViewById(R.id.tbc_user_gender).performClick();
        clickRow(ShadowDialog.getLatestDialog(), 1);
        profile.findViewById(R.id.tbc_user_birth_day).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 0 is January and the saved birthday is
        // 1995-01-31.
        shadowOf(picker).getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(), 1995, 0, 31);

        // With the camera permission granted, the avatar tap starts the picker's chooser for a
        // result instead of asking for permission.
        shadowOf(MyApplication.getInstance()).grantPermissions(android.Manifest.permission.CAMERA);
        profile.findViewById(R.id.iv_avatar).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        // EasyImage remembers the file it offered the camera; writing a small 40x40 JPEG there and
        // returning RESULT_OK with null data hands that file back as the picture.
        java.io.File photo = pl.aprilapps.easyphotopicker.EasyImage.lastlyTakenButCanceledPhoto(profile);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, null);

        // tv_next sends the fields and the avatar together; once the activity finishes, the server
        // and UserSession both hold the new values.
        profile.findViewById(R.id.tv_next).performClick();
        waitFor(profile::isFinishing);
        assertEquals("1995-01-31", user.birthday);
        assertEquals("female", user.gender);
        assertNotNull(user.avatarImage);
        assertEquals("1995-01-31", UserSession.getCurrentUser().birthday);
    }

    @Test
    public void changePasswordIsSentWithTheUsersToken() {
        BackendState.User user = signIn("Lan");
        UserProfileActivity profile = openProfile();
        // The change-password entry starts LoginMainActivity for a result, and that intent is
        // replayed to build the real screen.
        profile.findViewById(R.id.tv_change_password).performClick();
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class,
                shadowOf(profile).getNextStartedActivityForResult().intent).setup().get();
        // LoginMainActivity shows its screens as fragments in fragment_container, so the helpers
        // below look up views through the current fragment.
        waitFor(() -> current(login) instanceof UpdatePasswordFragment);
        fill(login, R.id.tbc_current_password, PASSWORD);
        fill(login, R.id.tbc_your_password, "newsecret1");
        fill(login, R.id.tbc_reenter_password, "newsecret1");
        view(login, R.id.tv_next).performClick();

        waitFor(() -> shows(login, login.getString(R.string.update_password_success)));
        // The server's own password check proves the request carried this user's token.
        assertTrue(server.state().checkPassword(user, "newsecret1"));
    }

    @Test
    public void linkPhoneWithOtpAndFacebook() {
        BackendState.User user = signIn("Lan");
        UserProfileActivity profile = openProfile();
        profile.findViewById(R.id.tbc_user_phone_number).performClick();
        Intent linkIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        LinkProviderAccountActivity link = Robolectric.buildActivity(LinkProviderAccountActivity.class, linkIntent)
                .setup().get();
        // The phone field belongs to the activity's fragment, so the test waits for that
        // fragment's view.
        waitFor(() -> view(link, R.id.edt_phone_number) != null);
        ((EditText) view(link, R.id.edt_phone_number)).setText("0912345678");
        view(link, R.id.tv_next).performClick();
        // The local form 0912345678 reaches the server as +84912345678; the wait needs both the
        // OTP fragment on screen and a code stored for that number.
        waitFor(() -> current(link) instanceof ConfirmOtpFragment && server.state().lastOtp("+84912345678") != null);
        // The code is read back from the server's state and typed one digit per box.
        enterOtp(link, server.state().lastOtp("+84912345678"));
        waitFor(link::isFinishing);
        assertEquals("+84912345678", user.phone);
        // The result intent hands the linked number back to the profile under ADDRESS.
        assertEquals("+84912345678", shadowOf(link).getResultIntent().getStringExtra("ADDRESS"));

        profile.findViewById(R.id.tv_link_facebook).performClick();
        // Only the server side is checked: the test waits until a Facebook token is stored for the
        // user.
        waitFor(() -> user.facebookToken != null);
    }

    @Test
    public void orderHistoryAndFavouriteStudiosList() {
        BackendState.User user = signIn("Lan");
        // One order for this user, whose title the history list must show.
        server.state().orders.add(new BackendState.Order("7", user.id, "1", "Fitness 1 month", 500000, "atm",
                null, null, Instant.now()));
        com.dorlalia.backend.StudioState.Studio studio = server.state().studioState.studios.get(0);
        // The first studio of the server's data becomes a favourite before the main screen opens.
        server.state().studioState.favoriteStudioIds(user).add(studio.id);
        MainActivity main = openMainSignedIn();
        main.selectTab(R.id.tab_user);

        clickText(main, main.getString(R.string.order_history));
        OrderHistoryActivity orders = Robolectric.buildActivity(OrderHistoryActivity.class, nextStarted(main)).setup().get();
        waitFor(() -> shows(orders, "Fitness 1 month"));

        // The same main activity is reused, since Robolectric did not move to the order screen.
        clickText(main, main.getString(R.string.favorite_title));
        FavoriteStudioActivity favorites = Robolectric.buildActivity(FavoriteStudioActivity.class, nextStarted(main))
                .setup().get();
        waitFor(() -> shows(favorites, studio.name));
    }

    @Test
    public void referralShowsCopiesAndTakesFriendsCode() {
        BackendState.User friend = signIn("Mai");
        // The friend's code is read before the second signIn replaces the session with the user's
        // own.
        String code = server.state().profile.referralCode(friend.id);
        BackendState.User user = signIn("Lan");
        ReferralActivity referral = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        TextView codeView = referral.findViewById(R.id.tv_referral_code);
        // The user's own code has loaded once the field shows text starting with DL.
        waitFor(() -> codeView.getText().toString().startsWith("DL"));
        referral.findViewById(R.id.iv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) referral.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(codeView.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The friend's code is typed in lower case, so the server must match it regardless of case
        // before recording the friend as referrer.
        referral.findViewById(R.id.tv_enter_referral_code).performClick();
        ((EditText) referral.findViewById(R.id.edt_enter_code)).setText(code.toLowerCase());
        referral.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> friend.id.equals(server.state().profile.referredBy.get(user.id)));
        waitFor(() -> ((TextView) referral.findViewById(R.id.tv_referral_by)).getText().toString().contains("Mai"));
    }

    @Test
    public void historyOfReferralListsFriendsWhoUsedMyCode() {
        BackendState.User user = signIn("Lan");
        BackendState.User friend = server.state().createUser();
        friend.name = "Mai";
        // The use is written straight into the server's map, keyed by the user whose code was
        // used, with the friend as the one who used it.
        server.state().profile.referralUses.put(user.id, new java.util.ArrayList<>(Collections.singletonList(
                new com.dorlalia.backend.ProfileState.ReferralUse(friend.id, Instant.now()))));
        ReferralActivity referral = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        TextView message = referral.findViewById(R.id.tv_referral_message);
        // The message contains the count of friends, here 1, and a clickable span that opens the
        // history list.
        waitFor(() -> message.getText().toString().contains("1"));
        android.text.Spanned text = (android.text.Spanned) message.getText();
        // Nothing taps spans in this test, so the first ClickableSpan is called directly on the
        // message view.
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(message);
        HistoryReferralActivity history = Robolectric.buildActivity(HistoryReferralActivity.class, nextStarted(referral))
                .setup().get();
        waitFor(() -> shows(history, "Mai"));
    }

    @Test
    public void deepLinksOpenTheirScreens() {
        signIn("Lan");
        // Each pair is a link and the screen it must start, covering profile, referral, module,
        // web, studio and session targets.
        String[][] links = {
                {"app://company.example/user_profile/personal_info", UserProfileActivity.class.getName()},
                {"app://company.example/user_profile/referral", ReferralActivity.class.getName()},
                {"app://company.example/fitness/feature", DorlaLiaModuleActivity.class.getName()},
                {"app://company.example/beauty/feature", DorlaLiaModuleActivity.class.getName()},
                {"https://example.com/page", WebViewActivity.class.getName()},
                {"app://company.example/studio/" + server.state().studioState.studios.get(0).id,
                        com.dorlalia.app.ui.module.dorlalia.studio.DorlaLiaStudioDetailActivity.class.getName()},
                {"app://company.example/session/7",
                        com.dorlalia.app.ui.module.dorlalia.session.DorlaLiaSessionDetailActivity.class.getName()},
        };
        // A fresh MainActivity per link; the link itself is the assertion message, so a failure
        // names the link that went wrong.
        for (String[] link : links) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    new Intent().putExtra("redirect_to", link[0])).setup().get();
            assertEquals(link[0], link[1], nextStarted(main).getComponent().getClassName());
        }
        assertTrue(UserSession.isLoggedIn());
        // The activity link starts no screen; it selects the activity tab of the bottom bar
        // instead.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("redirect_to", "app://company.example/activity")).setup().get();
        assertEquals(R.id.tab_activity, ((android.support.design.widget.BottomNavigationView)
                main.findViewById(R.id.bottom_bar)).getSelectedItemId());
    }

    @Test
    public void pushWithRedirectShowsNotificationOpeningSplash() {
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
        Bundle bundle = new Bundle();
        bundle.putString("gcm.notification.title", "Booking confirmed");
        bundle.putString("gcm.notification.body", "See you at 7:00");
        bundle.putString("gcm.notification.color", "#E4007F");
        bundle.putString("redirect_to", "app://company.example/activity");
        // redirect_to travels as a plain data key next to the gcm.notification keys.
        service.onMessageReceived(new RemoteMessage(bundle));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Booking confirmed", shadowOf(notification).getContentTitle().toString());
        // The PendingIntent may hold a stack of intents; the last one is the screen on top, which
        // must be the splash carrying the redirect.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        Intent tap = intents[intents.length - 1];
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("app://company.example/activity", tap.getStringExtra("redirect_to"));
    }

    @Test
    public void pushWithoutColourStillShowsItsNotification() {
        // The same message without the colour key: the notification must still be posted.
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
        Bundle bundle = new Bundle();
        bundle.putString("gcm.notification.title", "Booking confirmed");
        bundle.putString("gcm.notification.body", "See you at 7:00");
        service.onMessageReceived(new RemoteMessage(bundle));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Booking confirmed", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle().toString());
    }

    @Test
    public void newerVersionInConfigShowsForcedOrOptionalPrompt() {
        // Version 99 with option 2 expects a prompt without a negative button; the wait matches
        // the title_vi text that setVersion builds.
        setVersion(99, 2);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> shows(ShadowDialog.getLatestDialog(), "Bản cập nhật 99"));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_negative).getVisibility());

        // Option 1 keeps the negative button visible, and the higher version code makes this
        // activity also see a newer version.
        setVersion(100, 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> shows(ShadowDialog.getLatestDialog(), "Bản cập nhật 100"));
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_negative).getVisibility());
    }

    // ---- rules and error paths

    @Test
    public void wrongCurrentPasswordIsRefused() {
        BackendState.User user = signIn("Lan");
        // The change-password action opens LoginMainActivity straight on the update fragment,
        // without going through the profile.
        Intent intent = new Intent(MyApplication.getInstance(), LoginMainActivity.class)
                .setAction(com.dorlalia.app.config.ActionConstants.changePasswordAction);
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class, intent).setup().get();
        waitFor(() -> current(login) instanceof UpdatePasswordFragment);
        fill(login, R.id.tbc_current_password, "not-my-password");
        fill(login, R.id.tbc_your_password, "newsecret1");
        fill(login, R.id.tbc_reenter_password, "newsecret1");
        view(login, R.id.tv_next).performClick();
        waitFor(() -> shows(login, "Mật khẩu hiện tại không đúng."));
        // A refused change keeps the original password on the server and keeps the user signed in.
        assertTrue(server.state().checkPassword(user, PASSWORD));
        assertTrue(UserSession.isLoggedIn());
    }

    @Test
    public void unknownOrOwnReferralCodeIsRefused() {
        BackendState.User user = signIn("Lan");
        String own = server.state().profile.referralCode(user.id);
        // Each attempt gets a fresh ReferralActivity: first an unknown code, then the user's own
        // code, each paired with the message the screen must show.
        for (String[] tried : new String[][]{{"NOPE42", "Mã giới thiệu không tồn tại."},
                {own, "Bạn không thể dùng mã giới thiệu của chính mình."}}) {
            ReferralActivity referral = Robolectric.buildActivity(ReferralActivity.class).setup().get();
            // The entry button only appears once the screen has loaded, so the test waits for it
            // before tapping.
            waitFor(() -> referral.findViewById(R.id.tv_enter_referral_code).getVisibility() == View.VISIBLE);
            referral.findViewById(R.id.tv_enter_referral_code).performClick();
            ((EditText) referral.findViewById(R.id.edt_enter_code)).setText(tried[0]);
            referral.findViewById(R.id.tv_ok).performClick();
            waitFor(() -> shows(referral, tried[1]));
        }
        // Neither refusal may leave a referrer recorded for the user.
        assertNull(server.state().profile.referredBy.get(user.id));
    }

    @Test
    public void messageOpenedTwiceCountsOnce() {
        BackendState.User user = newUser("Lan");
        // A message with no link, so opening it does not leave the inbox.
        server.state().profile.post(user.id, "general", "Hello", "Hi.", null, Instant.now());
        signIn(user);
        MainActivity main = openMainSignedIn();
        main.selectTab(R.id.tab_inbox);
        waitFor(() -> shows(main, "Hello"));
        clickText(main, "Hello");
        // The welcome message stays unread, so opening Hello takes the badge from 2 to 1.
        waitFor(() -> "1".equals(badge(main)));
        clickText(main, "Hello");
        // Idling lets any request the second open starts run before the counts are checked, so a
        // double mark would show.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        waitFor(() -> server.state().profile.unread(user.id) == 1);
        assertEquals("1", badge(main));
    }

    /**
     * A short screen, overriding the class's tall one, so the first page does not fit and the list
     * must be scrolled to reach its end.
     */
    @Test
    @Config(qualifiers = "h470dp")
    public void inboxLoadsTheNextPageNearTheEnd() {
        BackendState.User user = newUser("Lan");
        // 24 messages, each a minute older than the one before, so Note 1 is the newest and heads
        // the list.
        for (int i = 1; i <= 24; i++) {
            server.state().profile.post(user.id, "general", "Note " + i, "Text " + i, null, Instant.now().minusSeconds(60 * i));
        }
        signIn(user);
        MainActivity main = openMainSignedIn();
        main.selectTab(R.id.tab_inbox);
        waitFor(() -> shows(main, "Note 1"));
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // The first page holds 20 rows; 24 posted plus the welcome message makes 25 once the next
        // page loads.
        assertEquals(20, list.getAdapter().getItemCount());
        // Scrolls 20 pixels at a time, at most 100 times, stopping once the adapter reaches 25;
        // the final waitFor fails the test if it never does.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 25; i++) {
            list.scrollBy(0, 20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        waitFor(() -> list.getAdapter().getItemCount() == 25);
    }

    @Test
    public void guestSettingsAreKeptOnTheDeviceAndOfferSignIn() {
        // No sign-in: settings open in guest mode with a sign-in entry.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(settings.getString(R.string.sign_in),
                ((TextView) settings.findViewById(R.id.tv_sign_in)).getText().toString());
        ((CheckBox) settings.findViewById(R.id.cb_remind_15)).setChecked(true);
        settings.findViewById(R.id.tv_save).performClick();
        // The guest save finishes at once, with no server reply to wait for.
        assertTrue(settings.isFinishing());
        assertEquals("[15]", java.util.Arrays.toString(UserSession.getAccount().userSetting.notifyBefore));

        // A new SettingsActivity reads the kept value back, so the checkbox comes up checked.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_remind_15)).isChecked());
        again.findViewById(R.id.tv_sign_in).performClick();
        assertEquals(LoginMainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    // ---- helpers


    /** A user made in the server's state, signed in the way the app stores a finished sign-in. */
    private BackendState.User signIn(String name) {
        // Builds the server account, then signs it in the way the app does.
        return signIn(newUser(name));
    }

    private BackendState.User newUser(String name) {
        BackendState.User serverUser = server.state().createUser();
        serverUser.email = name.toLowerCase() + "@example.com";
        serverUser.name = name;
        serverUser.gender = "female";
        serverUser.cityId = "1";
        server.state().setPassword(serverUser, PASSWORD);
        return serverUser;
    }

    /** Signs the user in: a new token, and the user as get_user gives it, stored as the app stores them. */
    private BackendState.User signIn(BackendState.User serverUser) {
        // Unlike the base class's storeSignedIn, the stored User is parsed from the server's own
        // reply for that user, so every field the app reads matches what the server sends.
        AccountInfo info = new AccountInfo();
        info.id = serverUser.id;
        info.userId = serverUser.id;
        info.loginIdentifier = server.state().issueAccessToken(serverUser);
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(server.baseUrl() + "/v2/users/" + serverUser.id)
                .header("Authorization", "Bearer " + info.loginIdentifier).build()).execute()) {
            // The reply wraps the user in a data member; only that object is turned into a User.
            String data = JsonParser.parseString(response.body().string()).getAsJsonObject().get("data").toString();
            UserSession.saveUser(new Gson().fromJson(data, User.class));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // The login info is stored after the user, in the same order as the base class.
        UserSession.setLoginInfo(info);
        return serverUser;
    }

    /**
     * No extras, so the main screen opens without a redirect.
     */
    private MainActivity openMainSignedIn() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private UserProfileActivity openProfile() {
        // The profile screen takes the current user in its MODEL extra.
        Intent intent = new Intent(MyApplication.getInstance(), UserProfileActivity.class)
                .putExtra("MODEL", UserSession.getCurrentUser());
        return Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
    }

    private void setVersion(int code, int option) {
        // Set as a default rather than a fetched value, so it applies with no remote fetch; the
        // JSON holds both languages' title and message.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.singletonMap("version",
                "{\"version_code\":" + code + ",\"option\":" + option + ",\"title_vi\":\"Bản cập nhật " + code
                        + "\",\"title_en\":\"Update " + code + "\",\"message_vi\":\"Có phiên bản mới.\","
                        + "\"message_en\":\"A new version is out.\"}"));
    }

    /** The inbox badge's text, or null without a badge. */
    private static String badge(MainActivity main) {
        // null means the badge view is absent from the layout, which the inbox tests read as no
        // unread messages.
        TextView badge = main.findViewById(R.id.notifications_badge);
        return badge == null ? null : badge.getText().toString();
    }

    /** What a pull on the profile tab's list does: its refresh listener runs. */
    private static void pullToRefresh(MainActivity main) {
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read and called directly, as a finished pull would.
        android.support.v4.widget.SwipeRefreshLayout layout = main.findViewById(R.id.refresh_layout);
        try {
            java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the row (or the clickable view) that shows the text, once it shows. */
    private static void clickText(Activity activity, String text) {
        // Polls first, so the caller may click text that arrives with a server reply.
        waitFor(() -> shows(activity, text));
        View view = textView(activity.getWindow().getDecorView(), text);
        // Climbs from the text to the nearest ancestor with a click listener, since rows often set
        // it on their container; if none has one, the topmost view is clicked.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The "see all" action of the home section with this title. */
    private static void clickSeeAll(Activity activity, String sectionTitle) {
        // Waits until some section action exists, which means the sections are drawn, before
        // picking the one under the titled header.
        waitFor(() -> activity.findViewById(R.id.tv_section_header_action) != null);
        View found = sectionAction(activity.getWindow().getDecorView(), sectionTitle);
        assertNotNull(found);
        found.performClick();
    }

    private static boolean shows(Dialog dialog, String text) {
        // False when no dialog exists yet or it was dismissed, so waitFor can poll before a dialog
        // appears.
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    /** Taps a row of the list in a dialog. */
    private static void clickRow(Dialog dialog, int position) {
        row(dialog, position).performClick();
    }

    private static Fragment current(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static View view(FragmentActivity activity, int id) {
        Fragment fragment = current(activity);
        // Null while there is no fragment or its view is not created yet, so waitFor can poll it.
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(id);
    }

    private static void fill(FragmentActivity activity, int id, String text) {
        ((TextButtonCustom) view(activity, id)).setText(text);
    }

    private static void enterOtp(FragmentActivity activity, String otp) {
        // Six boxes, one digit each; an OTP shorter than six characters makes substring throw.
        int[] ids = {R.id.edt_otp_1, R.id.edt_otp_2, R.id.edt_otp_3, R.id.edt_otp_4, R.id.edt_otp_5, R.id.edt_otp_6};
        for (int i = 0; i < 6; i++) {
            ((EditText) view(activity, ids[i])).setText(otp.substring(i, i + 1));
        }
    }
}
