/*
 * Drives the account flows through the real activities and fragments against the backend reached
 * through server, whose state the tests seed and read back. Inside LoginMainActivity each step is
 * a fragment swapped into fragment_container. After the email or phone screen comes
 * PasswordLoginFragment for a known address, or ConfirmOtpFragment then UpdatePasswordFragment for
 * a new one. The helpers at the bottom look up views in the current fragment and wait for each
 * step before typing, since transitions and server replies arrive later. Outcomes are checked on
 * screen, in UserSession and in the server's state.
 */
package com.dorlalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.helper.LanguageHelper;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.ui.WelcomeActivity;
import com.dorlalia.app.ui.custom.TextButtonCustom;
import com.dorlalia.app.ui.login.EmailLoginFragment;
import com.dorlalia.app.ui.login.LoginMainActivity;
import com.dorlalia.app.ui.login.PasswordLoginFragment;
import com.dorlalia.app.ui.main.MainActivity;
import com.dorlalia.app.ui.main.user.SettingsActivity;
import com.dorlalia.app.ui.profile.ConfirmOtpFragment;
import com.dorlalia.app.ui.profile.UpdatePasswordFragment;
import com.dorlalia.app.ui.profile.UserNameGenderActivity;
import com.dorlalia.backend.BackendState;
import com.google.firebase.iid.FirebaseInstanceId;
import com.facebook.AccessToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.Duration;

/**
 * The account jobs through the app's own screens against the stand-in backend (AppStartTest has the start):
 * language, guest start, sign-up, sign-in, forgotten password, profile setup, Facebook, device token and log-out,
 * then the error paths the screens check.
 */
public class AccountJobsTest extends BackendTestCase {
    /**
     * Every seeded user gets this password, so sign-in steps can type it without reading it back.
     */
    private static final String PASSWORD = "secret123";

    @Test
    public void languageChosenOnWelcomeIsUsedForServerData() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.ln_language).performClick();
        // Row 0 and then row 1 of the language dialog: after row 1 the code is en, and the start
        // text captured under row 0 must have changed.
        clickItem(ShadowDialog.getLatestDialog(), 0);
        String startVi = ((TextView) welcome.findViewById(R.id.tv_start)).getText().toString();
        welcome.findViewById(R.id.ln_language).performClick();
        clickItem(ShadowDialog.getLatestDialog(), 1);
        assertEquals("en", LanguageHelper.getLanguageCode());
        // The screen's own texts follow the language too.
        assertFalse(startVi.equals(((TextView) welcome.findViewById(R.id.tv_start)).getText().toString()));
        // The flag is checked by the resource id its drawable was created from.
        assertEquals(R.drawable.ic_flag_en,
                shadowOf(((ImageView) welcome.findViewById(R.id.iv_language_flag)).getDrawable()).getCreatedFromResId());

        welcome.findViewById(R.id.tv_start).performClick();
        UserNameGenderActivity guest = Robolectric.buildActivity(UserNameGenderActivity.class, nextStarted(welcome)).setup().get();
        guest.findViewById(R.id.tbc_select_city).performClick();
        // The first city row is already in English, so the chosen language reaches the data
        // fetched from the server as well.
        assertTrue(shows(row(ShadowDialog.getLatestDialog(), 0), "Ho Chi Minh City"));
    }

    @Test
    public void guestStartSavesCityAndGenderThenOpensMain() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.tv_start).performClick();
        UserNameGenderActivity guest = Robolectric.buildActivity(UserNameGenderActivity.class, nextStarted(welcome)).setup().get();
        guest.findViewById(R.id.tbc_select_city).performClick();
        // Row 1 of the city dialog is stored as city id 2, as asserted below.
        clickItem(ShadowDialog.getLatestDialog(), 1);
        guest.findViewById(R.id.iv_gender_male).performClick();
        guest.findViewById(R.id.tv_next).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
        assertEquals("2", UserSession.getAccount().city.id);
        assertEquals("male", UserSession.getAccount().gender);
        // The guest account holds city and gender while the session stays logged out.
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void signUpByEmailVerifiesOtpAndCreatesPassword() {
        LoginMainActivity login = openLogin();
        enterAddress(login, R.id.tv_login_email, "new@example.com");
        // enterOtp waits for the OTP screen itself before reading the code the server made for
        // that address.
        enterOtp(login, "new@example.com");
        createPassword(login, PASSWORD);

        // The success text, the session user and the stored password must all agree with the user
        // the server created.
        waitFor(() -> shows(login, login.getString(R.string.register_success)));
        assertTrue(UserSession.isLoggedIn());
        BackendState.User user = server.state().userByAddress("new@example.com");
        assertTrue(server.state().checkPassword(user, PASSWORD));
        assertEquals(user.id, UserSession.getCurrentUser().id);
    }

    @Test
    public void signUpByPhoneWithResentOtp() {
        LoginMainActivity login = openLogin();
        // The local number with a leading 0 is sent in +84 form, the key under which the server
        // stores its code.
        enterAddress(login, R.id.tv_login_phone_number, "0912345678");
        waitFor(() -> current(login) instanceof ConfirmOtpFragment);
        String first = server.state().lastOtp("+84912345678");
        TextView expiry = (TextView) view(login, R.id.tv_otp_expiry_time);
        // The expiry line must show 4 or 5 minutes in either language's wording, so the countdown
        // starts close to five minutes.
        waitFor(() -> expiry.getText().toString().matches("(The code expires in|Mã sẽ hết hạn sau) [45]:[0-5][0-9]\\."));

        TextView resend = (TextView) view(login, R.id.tv_resent_otp);
        Spanned text = (Spanned) resend.getText();
        // The resend link is a ClickableSpan inside the text, not a view of its own, so its first
        // span is invoked directly.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(resend);
        // Waits until the server holds a different code, so the code typed next is the resent one.
        waitFor(() -> !first.equals(server.state().lastOtp("+84912345678")));
        enterOtp(login, "+84912345678");
        createPassword(login, PASSWORD);

        waitFor(() -> shows(login, login.getString(R.string.register_success)));
        assertTrue(server.state().checkPassword(server.state().userByAddress("+84912345678"), PASSWORD));
    }

    @Test
    public void signInByEmailOpensMainAndSendsDeviceToken() {
        BackendState.User user = seedUser("lan@example.com", null, true);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.tv_login).performClick();
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class, nextStarted(welcome)).setup().get();
        enterAddress(login, R.id.tv_login_email, "lan@example.com");
        enterPassword(login, PASSWORD);

        // A complete profile goes straight to MainActivity and finishes the login screen.
        assertEquals(MainActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(user.id, UserSession.getCurrentUser().id);
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // The device is registered after the sign-in reply, so the test waits for exactly one
        // device holding the Firebase token.
        waitFor(() -> user.devices.size() == 1 && token.equals(user.devices.get(0).fcmToken));
    }

    @Test
    public void signInByPhone() {
        BackendState.User user = seedUser(null, "+84912345678", true);
        LoginMainActivity login = openLogin();
        // Spaces in the typed number are dropped, so it still matches the seeded +84 form.
        enterAddress(login, R.id.tv_login_phone_number, "0912 345 678");
        enterPassword(login, PASSWORD);

        waitFor(login::isFinishing);
        assertTrue(UserSession.isLoggedIn());
        assertEquals(user.id, UserSession.getCurrentUser().id);
    }

    @Test
    public void forgotPasswordSetsNewPasswordThatSignsIn() {
        BackendState.User user = seedUser("lan@example.com", null, true);
        LoginMainActivity login = openLogin();
        enterAddress(login, R.id.tv_login_email, "lan@example.com");
        waitFor(() -> current(login) instanceof PasswordLoginFragment);
        // Forgot password reuses the OTP and create-password steps of sign-up; the tap on Next
        // after the success text returns to the password step.
        view(login, R.id.tv_forgot_password).performClick();
        waitFor(() -> current(login) instanceof ConfirmOtpFragment);
        enterOtp(login, "lan@example.com");
        createPassword(login, "newsecret");
        waitFor(() -> shows(login, login.getString(R.string.create_password_success)));
        view(login, R.id.tv_next).performClick();

        // The old password must now fail with the server's email error text, and only the new one
        // signs in.
        enterPassword(login, PASSWORD);
        waitFor(() -> shows(login, "Email hoặc mật khẩu không đúng."));
        assertFalse(UserSession.isLoggedIn());
        enterPassword(login, "newsecret");
        waitFor(login::isFinishing);
        assertEquals(user.id, UserSession.getCurrentUser().id);
    }

    @Test
    public void incompleteProfileIsSetUpAfterSignIn() {
        // false leaves name, gender and city unset, so signing in leads to UserNameGenderActivity
        // instead of MainActivity.
        BackendState.User user = seedUser("lan@example.com", null, false);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        UserNameGenderActivity setup = signInToSetup(welcome);
        ((TextButtonCustom) setup.findViewById(R.id.tbc_full_name)).setText("Lan Nguyen");
        setup.findViewById(R.id.tbc_select_city).performClick();
        // Row 2 of the city dialog is stored as city id 3.
        clickItem(ShadowDialog.getLatestDialog(), 2);
        setup.findViewById(R.id.iv_gender_male).performClick();
        setup.findViewById(R.id.tv_next).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
        assertEquals("Lan Nguyen", user.name);
        assertEquals("male", user.gender);
        assertEquals("3", user.cityId);
        assertTrue(UserSession.isProfileComplete(UserSession.getCurrentUser()));
    }

    @Test
    public void profileSetupKeepsTheStoredCityAndReportsAnUnsentSave() {
        BackendState.User user = seedUser("lan@example.com", null, false);
        // With a city already on the server, Next becomes enabled after only name and gender,
        // which shows that the stored city counts as chosen.
        user.cityId = "2";
        UserNameGenderActivity setup = signInToSetup(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        ((TextButtonCustom) setup.findViewById(R.id.tbc_full_name)).setText("Lan Nguyen");
        setup.findViewById(R.id.iv_gender_male).performClick();
        waitFor(() -> setup.findViewById(R.id.tv_next).isEnabled());

        // Dropping the network just before Next makes the save fail: the connection error appears,
        // and the server user keeps no name and its old city.
        shadowOf((ConnectivityManager) setup.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        setup.findViewById(R.id.tv_next).performClick();
        waitFor(() -> shows(setup, setup.getString(R.string.server_connection_failed)));
        assertNull(user.name);
        assertEquals("2", user.cityId);
    }

    /** Signs in from the welcome screen as the seeded lan@example.com and opens the profile setup it leads to. */
    private UserNameGenderActivity signInToSetup(WelcomeActivity welcome) {
        welcome.findViewById(R.id.tv_login).performClick();
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class, nextStarted(welcome)).setup().get();
        enterAddress(login, R.id.tv_login_email, "lan@example.com");
        enterPassword(login, PASSWORD);
        // Chains three screens: welcome starts login, and login starts profile setup once the
        // password is accepted for an incomplete user.
        return Robolectric.buildActivity(UserNameGenderActivity.class, nextStarted(login)).setup().get();
    }

    @Test
    public void facebookSignInUsesTheStandInTokenAsIdentity() {
        LoginMainActivity login = openLogin();
        // The Facebook tap yields an AccessToken, and the server holds a user found by that token,
        // already the session user, while setup is opened for the profile.
        view(login, R.id.tv_login_facebook).performClick();

        Intent setupIntent = nextStarted(login);
        assertEquals(UserNameGenderActivity.class.getName(), setupIntent.getComponent().getClassName());
        String token = AccessToken.getCurrentAccessToken().getToken();
        BackendState.User user = server.state().userByFacebookToken(token);
        assertNotNull(user);
        assertEquals(user.id, UserSession.getCurrentUser().id);
    }

    @Test
    public void logOutFromSettingsReturnsToWelcome() {
        storeSignedIn(seedUser("lan@example.com", null, true));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tv_sign_in).performClick();
        // tv_positive confirms the log-out dialog; afterwards the session user is null and the
        // login identifier is an empty string.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();

        assertEquals(WelcomeActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertNull(UserSession.getCurrentUser());
        assertEquals("", UserSession.getLoginIdentifier());
    }

    @Test
    public void wrongPasswordShowsServerError() {
        seedUser(null, "+84912345678", true);
        LoginMainActivity login = openLogin();
        enterAddress(login, R.id.tv_login_phone_number, "0912345678");
        // A wrong password keeps the user logged out and shows the server's error text for phone
        // sign-in.
        enterPassword(login, "wrong-password");

        waitFor(() -> shows(login, "Số điện thoại hoặc mật khẩu không đúng."));
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void emptyEmailIsRefusedByTheScreen() {
        LoginMainActivity login = openLogin();
        // An empty address is refused on the screen, and EmailLoginFragment stays current.
        enterAddress(login, R.id.tv_login_email, "");

        waitFor(() -> shows(login, login.getString(R.string.empty_email_message)));
        assertTrue(current(login) instanceof EmailLoginFragment);
    }

    @Test
    public void wrongOtpIsRefused() {
        LoginMainActivity login = openLogin();
        enterAddress(login, R.id.tv_login_email, "new@example.com");
        waitFor(() -> current(login) instanceof ConfirmOtpFragment);
        String otp = server.state().lastOtp("new@example.com");
        // Chooses a six-digit code that cannot equal the real one, whichever of the two values the
        // real one is.
        typeOtp(login, otp.equals("000000") ? "111111" : "000000");

        waitFor(() -> shows(login, "Mã xác thực không đúng."));
        assertTrue(current(login) instanceof ConfirmOtpFragment);
        // A rejected code must leave the server's latest code unchanged.
        assertEquals(otp, server.state().lastOtp("new@example.com"));
    }

    @Test
    public void otpCountdownEndsInExpiryDialog() {
        // The server's clock runs behind so that the code it makes expires a second from now.
        server.state().clock = Clock.offset(Clock.systemUTC(), Duration.ofSeconds(1).minusMinutes(5));
        LoginMainActivity login = openLogin();
        enterAddress(login, R.id.tv_login_email, "new@example.com");
        waitFor(() -> current(login) instanceof ConfirmOtpFragment);

        // The dialog lives in its own window, so its text is searched through its decor view, not
        // the activity's.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), login.getString(R.string.otp_expired)));
    }

    // ---- steps through the screens

    private LoginMainActivity openLogin() {
        return Robolectric.buildActivity(LoginMainActivity.class).setup().get();
    }

    /** From the login options: the email or phone screen, the address, Next. */
    private static void enterAddress(LoginMainActivity login, int option, String address) {
        view(login, option).performClick();
        // The email step uses a TextButtonCustom and the phone step a plain EditText, hence the
        // two branches below.
        int field = option == R.id.tv_login_email ? R.id.tbc_email : R.id.edt_phone_number;
        // The new fragment attaches later, and view returns null until its view exists.
        waitFor(() -> view(login, field) != null);
        View input = view(login, field);
        if (input instanceof TextButtonCustom) {
            ((TextButtonCustom) input).setText(address);
        } else {
            ((EditText) input).setText(address);
        }
        view(login, R.id.tv_next).performClick();
    }

    private static void enterPassword(LoginMainActivity login, String password) {
        // Only reached for a known address; for a new one the OTP step appears instead and this
        // wait never succeeds.
        waitFor(() -> current(login) instanceof PasswordLoginFragment);
        ((TextButtonCustom) view(login, R.id.tbc_your_password)).setText(password);
        view(login, R.id.tv_next).performClick();
    }

    /** The code the server made for the address, read from its state as the user would read the message. */
    private void enterOtp(LoginMainActivity login, String address) {
        waitFor(() -> current(login) instanceof ConfirmOtpFragment);
        // Reads the latest code stored for the address, so it has to follow the request that made
        // it.
        typeOtp(login, server.state().lastOtp(address));
    }

    /** The six digits; the last one submits. */
    private static void typeOtp(LoginMainActivity login, String otp) {
        int[] ids = {R.id.edt_otp_1, R.id.edt_otp_2, R.id.edt_otp_3, R.id.edt_otp_4, R.id.edt_otp_5, R.id.edt_otp_6};
        // One character per box; a code shorter than six characters makes substring throw.
        for (int i = 0; i < 6; i++) {
            ((EditText) view(login, ids[i])).setText(otp.substring(i, i + 1));
        }
    }

    private static void createPassword(LoginMainActivity login, String password) {
        // Waits for the create-password step, then types the same value into both password fields.
        waitFor(() -> current(login) instanceof UpdatePasswordFragment);
        ((TextButtonCustom) view(login, R.id.tbc_your_password)).setText(password);
        ((TextButtonCustom) view(login, R.id.tbc_reenter_password)).setText(password);
        view(login, R.id.tv_next).performClick();
    }

    private static Fragment current(FragmentActivity activity) {
        // Every login step is a fragment in this one container, so the current step is whatever it
        // holds.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static View view(FragmentActivity activity, int id) {
        Fragment fragment = current(activity);
        // Returns null instead of throwing while no fragment or view is attached, which lets
        // waitFor poll until a step appears.
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(id);
    }

    /** Taps a row of the list in a dialog. */
    private static void clickItem(Dialog dialog, int position) {
        row(dialog, position).performClick();
    }

    // ---- server state set by test code

    private BackendState.User seedUser(String email, String phone, boolean complete) {
        // Users are created directly in the server's state with the shared password; complete adds
        // name, gender and city id 1, and false leaves those fields unset.
        BackendState.User user = server.state().createUser();
        user.email = email;
        user.phone = phone;
        server.state().setPassword(user, PASSWORD);
        if (complete) {
            user.name = "Lan";
            user.gender = "female";
            user.cityId = "1";
        }
        return user;
    }
}
