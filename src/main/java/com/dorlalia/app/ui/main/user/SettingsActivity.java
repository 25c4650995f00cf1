/*
 * Lets the user choose the app language and which reminder intervals (15, 30, 60 or 120 minutes
 * before) are set, then saves them. initSettings loads the starting settings from the signed-in
 * user, or for a guest from the locally stored account, and chooses the save path and the sign-in
 * or sign-out action to match. Saving builds a new User.UserSetting from the controls and compares
 * it with the starting settings. Unchanged settings just close the screen; a guest's changes are
 * stored locally at once, while a signed-in user's are sent to the server and stored when
 * onSaveResult receives them. Either save path then sends a broadcast that tells other screens
 * whether the language or other settings changed.
 */
package com.dorlalia.app.ui.main.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.model.User;
import com.dorlalia.app.helper.LanguageHelper;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.receiver.AppBroadcastManager;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.ui.base.BaseActivity;
import com.dorlalia.app.ui.comon.adapter.LanguageAdapter;
import com.dorlalia.app.ui.custom.CustomDialog;
import com.dorlalia.app.ui.login.LoginMainActivity;
import com.dorlalia.app.util2.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity {
    private ImageView flagView;
    private TextView languageNameView;
    private CheckBox remind15;
    private CheckBox remind30;
    private CheckBox remind60;
    private CheckBox remind120;

    private List<LanguageHelper.Language> languages;
    private LanguageAdapter languageAdapter;
    private AlertDialog languageDialog;
    /**
     * Settings as they were when the screen opened; the baseline for detecting changes and for
     * choosing which broadcast to send.
     */
    private User.UserSetting settings;

    /**
     * Language currently chosen on screen, written only by showLanguage and read by saveSettings.
     */
    private LanguageHelper.Language language;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void setupViews() {
        flagView = findViewById(R.id.iv_language_flag);
        languageNameView = findViewById(R.id.tv_language_name);
        remind15 = findViewById(R.id.cb_remind_15);
        remind30 = findViewById(R.id.cb_remind_30);
        remind60 = findViewById(R.id.cb_remind_60);
        remind120 = findViewById(R.id.cb_remind_120);

        languages = LanguageHelper.LANGUAGES;
        languageAdapter = new LanguageAdapter(this, languages, true, this::onLanguageSelected);

        // The language list dialog is built once and reused each time the language row is tapped.
        languageDialog = DialogHelper.createListDialog(this,
                languageAdapter,
                null,
                new LinearLayoutManager(this),
                null);

        TextView versionView = (TextView) findViewById(R.id.tv_version);
        versionView.setText(getString(R.string.wewow_version, "3.0.4"));

        findViewById(R.id.tbc_language).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        initSettings();
    }

    /**
     * Closes this screen when a sign-in is broadcast, so that settings opened as a guest are not
     * left showing after the user signs in.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && AppBroadcastManager.signIn.equals(intent.getAction())) {
                    finish();
                }
            } catch (Exception ignore) {

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppBroadcastManager.signIn);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        AppBroadcastManager.getInstance(this).register(finishReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        AppBroadcastManager.getInstance(this).unregister(finishReceiver);
        super.onDestroy();
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        toolbarLayout.setLeftActionClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tbc_language:
                // Shows the language list anchored under the tapped row.
                DialogHelper.positionDialogBelow(this, languageDialog, v);
                break;
        }
    }

    private void onLanguageSelected(int position) {
        languageDialog.dismiss();
        showLanguage(languages.get(position));
    }

    private void showLanguage(LanguageHelper.Language language) {
        if (language == null) {
            // Null falls back to VI, so language is never null when saveSettings reads it.
            language = LanguageHelper.Language.VI;
        }
        this.language = language;
        languageNameView.setText(language.getResName());
        flagView.setImageResource(language.getIconRes());
    }

    private void onSignOutClick(View view) {
        new CustomDialog.ConfirmDialog(this)
                .setNegativeButton(R.string.cancel, Dialog::dismiss)
                .setPositiveButton(R.string.sign_out, this::confirmSignOut)
                .setTitleResource(R.string.sign_out)
                .setMessageResource(R.string.sign_out_message)
                .show();
    }

    private void confirmSignOut(CustomDialog dialog) {
        dialog.dismiss();
        UserSession.logout(this);
    }

    private void onSaveClick(View view) {
        saveSettings(false);
    }

    private void onGuestSaveClick(View view) {
        saveSettings(true);
    }

    /**
     * localSaving is true for a guest, whose settings are stored only on the device.
     */
    private void saveSettings(boolean localSaving) {
        User.UserSetting newSettings = new User.UserSetting();
        newSettings.language = language.getValue();
        if (remind15.isChecked()) {
            // ArrayUtils.add returns a new array with the value appended and accepts a null array,
            // so checking 15 and 60 gives [15, 60]; values are always added in ascending order.
            newSettings.notifyBefore = org.apache.commons.lang3.ArrayUtils.add(newSettings.notifyBefore, 15);
        }
        if (remind30.isChecked()) {
            newSettings.notifyBefore = org.apache.commons.lang3.ArrayUtils.add(newSettings.notifyBefore, 30);
        }
        if (remind60.isChecked()) {
            newSettings.notifyBefore = org.apache.commons.lang3.ArrayUtils.add(newSettings.notifyBefore, 60);
        }
        if (remind120.isChecked()) {
            newSettings.notifyBefore = org.apache.commons.lang3.ArrayUtils.add(newSettings.notifyBefore, 120);
        }

        if (isSettingsChanged(newSettings)) {
            if (localSaving) {
                // Reuses the locally stored account when one exists, otherwise creates a new one
                // to hold the settings.
                User user = UserSession.getAccount() != null ? UserSession.getAccount() : new User();
                user.userSetting = newSettings;
                UserSession.saveAccount(user);

                sendSettingsBroadcast(newSettings);
            } else {
                showProgressDialog();
                ApiRequests.updateUserSettings(this, newSettings, (updatedProfile, errorMessage) ->
                        onSaveResult(updatedProfile, errorMessage));
                // Returns without finishing; onSaveResult closes the screen once the server
                // replies successfully.
                return;
            }
        }
        // Reached when nothing changed or after a local save.
        finish();
    }

    private void onSaveResult(User.UserSetting updatedSettings, String errorMessage) {
        hideProgress();
        if (errorMessage != null) {
            showError(errorMessage);
        } else {
            if (updatedSettings != null) {
                // Only the signed-in path leads here, so a current user is expected.
                User user = UserSession.getCurrentUser();
                user.userSetting = updatedSettings;
                UserSession.saveUser(user);

                sendSettingsBroadcast(updatedSettings);
                // A null result with no error leaves the screen open.
                finish();
            }
        }
    }

    private void sendSettingsBroadcast(User.UserSetting updatedSettings) {
        Intent intent = new Intent();
        // A language change is announced on its own; any other change is sent as a user update
        // that asks for the alert to be shown.
        if (!updatedSettings.language.equals(settings.language)) {
            intent.setAction(AppBroadcastManager.changedLanguage);
        } else {
            intent.setAction(AppBroadcastManager.userUpdateInfo);
            ArrayList<String> actions = new ArrayList<>();
            actions.add("SHOW_ALERT");
            intent.putStringArrayListExtra("ACTIONS", actions);
        }
        AppBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private boolean isSettingsChanged(User.UserSetting newSettings) {
        try {
            // Null on both sides means unchanged, and null on only one side means changed.
            if (newSettings == null && settings == null) {
                return false;
            }

            if (newSettings == null || settings == null) {
                return true;
            }

            if (!settings.language.equals(newSettings.language)) {
                return true;
            }

            // Empty and null reminder arrays count as equal.
            if (org.apache.commons.lang3.ArrayUtils.isEmpty(settings.notifyBefore) && org.apache.commons.lang3.ArrayUtils.isEmpty(newSettings.notifyBefore)) {
                return false;
            }

            if (org.apache.commons.lang3.ArrayUtils.isEmpty(settings.notifyBefore) || org.apache.commons.lang3.ArrayUtils.isEmpty(newSettings.notifyBefore)) {
                return true;
            }

            // The comparison is order-sensitive; since saveSettings always adds in ascending
            // order, stored arrays in another order count as changed.
            return !java.util.Arrays.equals(org.apache.commons.lang3.ArrayUtils.toObject(newSettings.notifyBefore), org.apache.commons.lang3.ArrayUtils.toObject(settings.notifyBefore));
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        // Reached only when an exception was thrown, which is treated as a change so that the save
        // still runs.
        return true;
    }

    private void onSignInClick(View view) {
        Intent intent = new Intent(this, LoginMainActivity.class);
        startActivityForResult(intent, 111);
    }

    private void initSettings() {
        TextView signInView = findViewById(R.id.tv_sign_in);
        TextView saveView = findViewById(R.id.tv_save);

        View.OnClickListener saveListener;
        // A signed-in user gets sign-out and a server save; a guest gets sign-in and a local save.
        if (UserSession.getCurrentUser() != null) {
            settings = UserSession.getCurrentUser().userSetting;
            signInView.setText(R.string.sign_out);
            signInView.setOnClickListener(this::onSignOutClick);
            saveListener = this::onSaveClick;
        } else {
            settings = UserSession.getAccount() != null ? UserSession.getAccount().userSetting : null;
            signInView.setText(R.string.sign_in);
            signInView.setOnClickListener(this::onSignInClick);
            saveListener = this::onGuestSaveClick;
        }
        saveView.setOnClickListener(saveListener);
        // A guest with no saved account, or a user with no settings yet, starts from empty settings.
        if (settings == null) settings = new User.UserSetting();

        if (settings.language == null) {
            // A missing language defaults to VI before lookup, so the settings passed to fromValue
            // always hold a value.
            settings.language = LanguageHelper.Language.VI.getValue();
        }
        language = LanguageHelper.fromValue(settings.language);
        showLanguage(language);

        // Each box is checked when its minute value is in the stored array; a null array leaves
        // every box unchecked.
        remind15.setChecked(org.apache.commons.lang3.ArrayUtils.contains(settings.notifyBefore, 15));
        remind30.setChecked(org.apache.commons.lang3.ArrayUtils.contains(settings.notifyBefore, 30));
        remind60.setChecked(org.apache.commons.lang3.ArrayUtils.contains(settings.notifyBefore, 60));
        remind120.setChecked(org.apache.commons.lang3.ArrayUtils.contains(settings.notifyBefore, 120));
    }
}
