/*
 * Runs the first screen after the splash. A signed-in user with a complete profile goes straight
 * to MainActivity with the launch extras; one with an incomplete profile is logged out and, like a
 * signed-out user, sees four intro slides, start and sign-in buttons and a language picker.
 * Choosing a language updates the locale in place and rewrites visible texts through
 * onConfigurationChanged. While alive, a local signIn broadcast moves it to MainActivity.
 */
package com.dorlalia.app.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dorlalia.app.R;
import com.dorlalia.app.helper.AppInitializer;
import com.dorlalia.app.helper.LanguageHelper;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.receiver.AppBroadcastManager;
import com.dorlalia.app.ui.base.BaseActivity;
import com.dorlalia.app.ui.comon.adapter.LanguageAdapter;
import com.dorlalia.app.ui.login.LoginMainActivity;
import com.dorlalia.app.ui.main.MainActivity;
import com.dorlalia.app.ui.profile.UserNameGenderActivity;
import com.dorlalia.app.ui.slide.SlideViewCustom;
import com.dorlalia.app.util2.CrashReporter;
import com.dorlalia.app.util2.DialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WelcomeActivity extends BaseActivity {


    private SlideViewCustom slideView;
    /**
     * Holds the four slide fragments in display order; onConfigurationChanged retitles them by
     * index 0 to 3.
     */
    private List<SlideViewCustom.IntroItemFragment> slides;
    private ImageView languageFlag;

    private List<LanguageHelper.Language> languages;
    private LanguageAdapter languageAdapter;
    private AlertDialog languageDialog;

    private void onInstanceIdComplete(com.google.android.gms.tasks.Task<com.google.firebase.iid.InstanceIdResult> task) {
        if (!task.isSuccessful()) {
            Log.w(className, "getInstanceId failed", task.getException());
            return;
        }

        String token = task.getResult().getToken();
        Log.d(className, "Firebase Token received: " + (token != null));
    }

    private void applyLanguage(LanguageHelper.Language language) {
        if (language == null) {
            language = LanguageHelper.Language.VI;
        }

        languageFlag.setImageResource(language.getIconRes());
        LanguageHelper.saveLanguage(language.getValue());

        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();

        conf.setLocale(new Locale(language.getValue())); // API 17+ only.
        // updateConfiguration changes the existing Resources in place without recreating the
        // activity, so views keep their old strings until the direct onConfigurationChanged call
        // below rewrites them.
        res.updateConfiguration(conf, dm);

        Configuration configuration = getResources().getConfiguration();
        this.onConfigurationChanged(configuration);
    }

    private void onLanguageSelected(int index) {
        // The index is a position in languages, the same list the adapter was built from, so
        // positions match.
        languageDialog.dismiss();
        applyLanguage(languages.get(index));
    }

    private void setupSlides() {
        slideView = findViewById(R.id.slide_intro);

        slides = new ArrayList<>();
        slides.add(SlideViewCustom.IntroItemFragment.newInstance(R.drawable.img_intro_1, R.string.intro_title_1));
        slides.add(SlideViewCustom.IntroItemFragment.newInstance(R.drawable.img_intro_2, R.string.intro_title_2));
        slides.add(SlideViewCustom.IntroItemFragment.newInstance(R.drawable.img_intro_3, R.string.intro_title_3));
        slides.add(SlideViewCustom.IntroItemFragment.newInstance(R.drawable.img_intro_4, R.string.intro_title_4));

        slideView.setup(getSupportFragmentManager(), slides, true);
        slideView.setOffscreenPageLimit(4);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void setupViews() {

        // AppInitializer runs before any user check, on every path including the early hand-off to
        // MainActivity.
        AppInitializer.initialize(this);
        if (UserSession.getCurrentUser() != null) {
            CrashReporter.setUser(UserSession.getCurrentUser());
            if (UserSession.isProfileComplete(UserSession.getCurrentUser())) {
                // Extras are forwarded so a notification's redirect target reaches MainActivity;
                // finish and return skip building this screen.
                final Intent intent = getIntent();
                Intent mainIntent = new Intent(this, MainActivity.class);
                if (intent != null && intent.getExtras() != null) {
                    mainIntent.putExtras(intent.getExtras());
                }

                startActivity(mainIntent);
                finish();
                return;
            }
            // A user whose profile is incomplete is logged out and falls through to the welcome
            // screen.
            UserSession.logout(this);
        }

        setupSlides();
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_start).setOnClickListener(this);
        languageFlag = findViewById(R.id.iv_language_flag);
        languageFlag.setImageResource(LanguageHelper.fromValue(LanguageHelper.getLanguageCode()).getIconRes());

        languages = LanguageHelper.LANGUAGES;
        languageAdapter = new LanguageAdapter(this, languages, false, this::onLanguageSelected);
        // The dialog is built once here and reused; each tap on the language row passes it to
        // DialogHelper.positionDialogBelow.
        languageDialog = DialogHelper.createListDialogWithLayout(this, R.layout.dialog_custom_list_language_small, languageAdapter, null, new LinearLayoutManager(this), null);

        findViewById(R.id.ln_language).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start: {
                Intent intent = new Intent(this, UserNameGenderActivity.class);
                // The action only tags this activity intent; the receiver below reacts to a local
                // broadcast with this action, not to this startActivity call.
                intent.setAction(AppBroadcastManager.signIn);
                startActivity(intent);
                break;
            }

            case R.id.tv_login: {
                Intent intent = new Intent(this, LoginMainActivity.class);
                startActivity(intent);
            }
            // The break sits outside the case braces yet still ends the case, so there is no
            // fall-through.
            break;

            case R.id.ln_language: {
                DialogHelper.positionDialogBelow(this, languageDialog, v);
            }
            break;
        }
    }

    /**
     * Resets every locale-dependent text from resources so it follows the locale just set;
     * applyLanguage calls it directly because the activity is not recreated. It reads slides by
     * index, so setupSlides must have run with four slides first.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ((TextView) findViewById(R.id.tv_start)).setText(R.string.start_now);
        ((TextView) findViewById(R.id.tv_login)).setText(R.string.sign_in);

        slides.get(0).setTitle(R.string.intro_title_1);
        slides.get(1).setTitle(R.string.intro_title_2);
        slides.get(2).setTitle(R.string.intro_title_3);
        slides.get(3).setTitle(R.string.intro_title_4);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The token request completes asynchronously; its listener only logs whether a token
        // arrived.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(this::onInstanceIdComplete);

        // Registered here and removed in onDestroy, so the receiver stays active for the
        // activity's whole life, even while stopped.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppBroadcastManager.signIn);
        AppBroadcastManager.getInstance(this).register(languageChangeReceiver, intentFilter);
    }

    /**
     * Initialized with the instance, so it exists before onCreate registers it. It gets only the
     * signIn action, as filtered in onCreate, and then opens MainActivity and finishes this
     * screen; any exception is ignored.
     */
    private BroadcastReceiver languageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null) {
                    String action = intent.getAction();
                    if (AppBroadcastManager.signIn.equals(action)) {
                        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                        finish();
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the onCreate registration; without it LocalBroadcastManager keeps the
        // receiver, and through it this activity, after the screen closes.
        AppBroadcastManager.getInstance(this).unregister(languageChangeReceiver);

        super.onDestroy();
    }
}
