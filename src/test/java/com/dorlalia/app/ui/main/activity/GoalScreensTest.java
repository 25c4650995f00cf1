/*
 * Drives the goal screens and the access challenge with Robolectric: the third page of the
 * Activity tab's pager on the main screen, the beauty, body-measure and training goal screens
 * built directly, and the access challenge's pager and tabs. Each test builds an activity, clicks
 * views found by resource id, and uses the base class's waitFor to poll for content that loads
 * later and nextStarted to take the Intent a click started. Only the first test signs in, and it
 * does so before the main screen is built.
 */
package com.dorlalia.app.ui.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.dorlalia.app.BackendTestCase;
import com.dorlalia.app.R;
import com.dorlalia.app.ui.custom.TextButtonCustom;
import com.dorlalia.app.ui.main.AccessChallengeActivity;
import com.dorlalia.app.ui.main.MainActivity;
import com.dorlalia.app.ui.module.dorlalia.ChallengeTabFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The goal screens (the Activity tab's goal page; the goal screens nothing in the app starts, so
 * the host starts them) and the access challenge with its pages. They hold no data of their own.
 */
public class GoalScreensTest extends BackendTestCase {

    @Test
    public void goalPageIsTheActivityTabsThirdPage() {
        // The session is signed in before MainActivity is built, so the screen is created for a
        // signed-in user.
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.tab_activity);
        // The pager and its adapter can arrive after setup(), so the test polls for both; the
        // instanceof check also keeps the cast below from failing early.
        waitFor(() -> main.findViewById(R.id.view_pager) instanceof ViewPager
                && ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter() != null);
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The cast fails with ClassCastException unless the third of the 3 counted pages is a
        // GoalFragment.
        GoalFragment goal = (GoalFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        pager.setCurrentItem(2);
        // Selecting the page is not enough on its own: the wait holds until the fragment has a
        // view and that view is shown.
        waitFor(() -> goal.getView() != null && goal.getView().isShown());
    }

    @Test
    public void goalScreensOpenTheirAddScreens() {
        // The goal screens are built with no Intent, since nothing in the app starts them; tapping
        // the empty-state add button must start the add screen.
        BeautyGoalActivity beauty = Robolectric.buildActivity(BeautyGoalActivity.class).setup().get();
        beauty.findViewById(R.id.tv_add_no_data).performClick();
        Intent addBeauty = nextStarted(beauty);
        assertEquals(BeautyGoalAddActivity.class.getName(), addBeauty.getComponent().getClassName());
        // The add screen is built from the very Intent the goal screen sent, so it has to start
        // from what that screen passes.
        Robolectric.buildActivity(BeautyGoalAddActivity.class, addBeauty).setup();

        BodyMeasureGoalActivity body = Robolectric.buildActivity(BodyMeasureGoalActivity.class).setup().get();
        body.findViewById(R.id.tv_add_no_data).performClick();
        Intent addMeasure = nextStarted(body);
        BodyMeasureGoalAddActivity add = Robolectric.buildActivity(BodyMeasureGoalAddActivity.class, addMeasure).setup().get();
        // The measure-type button opens a dialog whose RecyclerView lists the options; the wait
        // needs at least two rows before row 1 is tapped.
        add.findViewById(R.id.tbc_type_of_measure).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        RecyclerView list = find(types.getWindow().getDecorView(), RecyclerView.class);
        waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(1).performClick();
        // Picking row 1 must set the goal field's unit to "kg" and the type button's text to entry
        // 1 of R.array.option_measure, the same index as the tapped row.
        assertEquals("kg", ((TextButtonCustom) add.findViewById(R.id.tbc_goal_measure)).getUnit().toString());
        assertEquals(add.getResources().getStringArray(R.array.option_measure)[1],
                ((TextButtonCustom) add.findViewById(R.id.tbc_type_of_measure)).getText().toString());

        TrainingGoalActivity training = Robolectric.buildActivity(TrainingGoalActivity.class).setup().get();
        // The toolbar's left icon finishes the training goal screen.
        training.findViewById(R.id.iv_toolbar_left).performClick();
        assertTrue(training.isFinishing());
    }

    @Test
    public void accessChallengeShowsItsTargetAndThreePages() {
        AccessChallengeActivity challenge = Robolectric.buildActivity(AccessChallengeActivity.class).setup().get();
        waitFor(() -> challenge.findViewById(R.id.view_pager) instanceof ViewPager
                && ((ViewPager) challenge.findViewById(R.id.view_pager)).getAdapter() != null);
        ViewPager pager = challenge.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(1) instanceof ChallengeTabFragment);
        assertTrue(shows(challenge, "80%"));
        assertEquals(3, ((TabLayout) challenge.findViewById(R.id.tab_layout)).getTabCount());
    }
}
