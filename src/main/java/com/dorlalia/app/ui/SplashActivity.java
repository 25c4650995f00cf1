/*
 * Forwards launch to WelcomeActivity, copying any extras such as a notification's redirect target,
 * and finishes so the splash does not stay on the back stack.
 */
package com.dorlalia.app.ui;

import android.content.Intent;

import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.ui.base.BaseActivity;

public class SplashActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void setupViews() {
        // With no current user, the stored account is saved as null before moving on.
        if (UserSession.getCurrentUser() == null) {
            UserSession.saveAccount(null);
        }

        final Intent intent = getIntent();
        Intent welcomeActivity = new Intent(this, WelcomeActivity.class);
        if (intent != null && intent.getExtras() != null) {
            welcomeActivity.putExtras(intent.getExtras());
        }

        startActivity(welcomeActivity);
        finish();
    }
}
