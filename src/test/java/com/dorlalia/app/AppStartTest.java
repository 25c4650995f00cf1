package com.dorlalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlalia.app.config.AppPreferences;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.ui.SplashActivity;
import com.dorlalia.app.ui.WelcomeActivity;
import com.dorlalia.app.ui.main.MainActivity;
import com.dorlalia.backend.BackendState;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start under its host here, against the stand-in backend: the launcher, SplashActivity, hands a new user
 * to WelcomeActivity with the intro slides, and a signed-in user with a complete profile on to MainActivity once
 * Welcome has asked for the reference data. `mvn -B -q test -Dtest=AppStartTest` also prints the screen a new user
 * reaches and the texts on it.
 */
public class AppStartTest extends BackendTestCase {

    @Test
    public void newUserReachesWelcomeWithIntroSlides() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager slides = find(welcome.findViewById(R.id.slide_intro), ViewPager.class);
        assertNotNull(slides);
        assertEquals(4, slides.getAdapter().getCount());
        List<String> texts = new ArrayList<>();
        collectTexts(welcome.getWindow().getDecorView(), texts);
        assertTrue(texts.contains(welcome.getString(R.string.intro_title_1)));

        System.out.println("Screen: " + welcome.getClass().getSimpleName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }

    @Test
    public void signedInUserWithCompleteProfileReachesMain() {
        BackendState.User user = server.state().createUser();
        user.email = "lan@example.com";
        user.name = "Lan";
        user.gender = "female";
        storeSignedIn(user);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, nextStarted(splash)).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // Welcome asked for the cities, categories and amenities, and the caches keep them.
        SharedPreferences prefs = AppPreferences.getInstance(MyApplication.getInstance()).preferences;
        waitFor(() -> prefs.contains("CITY_MEMORY") && prefs.contains("TYPE_SERVICE_MEMORY")
                && prefs.contains("TYPE_SERVICE_AMENITY_MEMORY"));
        assertEquals(user.id, UserSession.getCurrentUser().id);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
