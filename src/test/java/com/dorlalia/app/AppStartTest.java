package com.dorlalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlalia.app.ui.SplashActivity;
import com.dorlalia.app.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start under its host here: the launcher, SplashActivity, hands a new user to WelcomeActivity with the
 * intro slides. `mvn -B -q test -Dtest=AppStartTest` also prints the screen reached and the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void newUserReachesWelcomeWithIntroSlides() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager slides = findPager(welcome.findViewById(R.id.slide_intro));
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

    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager pager = findPager(((ViewGroup) view).getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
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
