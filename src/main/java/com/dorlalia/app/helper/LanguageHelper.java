/*
 * Decides which language code the app uses and applies it to Android resources. getLanguageCode
 * prefers the language in the current user's settings, then the account's, and falls back to the
 * code stored in app preferences. getLocale and applyLocale turn that code into a Locale for the
 * resource configuration. saveLanguage only writes the preference, so it changes getLanguageCode's
 * result only while neither user setting has a language.
 */
package com.dorlalia.app.helper;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.dorlalia.app.MyApplication;
import com.dorlalia.app.R;
import com.dorlalia.app.config.AppPreferences;
import com.dorlalia.app.model.User;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LanguageHelper {

    /**
     * Fixed order of supported languages, VI first; fromValue searches only this list.
     */
    public static List<Language> LANGUAGES = Arrays.asList(Language.VI, Language.EN);

    public enum Language {
        VI(R.string.language_vi, "vi", R.drawable.ic_flag_vi),
        EN(R.string.language_en, "en", R.drawable.ic_flag_en);

        private int resName;
        private String value;
        private int iconRes;

        Language(int resName, String value, int iconRes) {
            this.resName = resName;
            this.value = value;
            this.iconRes = iconRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getResName() {
            return resName;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Exact, case-sensitive match on the code, "vi" or "en"; any other value, including null,
     * gives null.
     */
    public static Language fromValue(String value) {
        for (Language language : LANGUAGES) {
            if (language.getValue().equals(value)) return language;
        }

        return null;
    }


    public static Locale getLocale() {
        return new Locale(getLanguageCode());
    }

    public static void applyLocale(Resources resources) {
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        // Changing the resources' Configuration and passing it to updateConfiguration makes later
        // lookups through these resources use the chosen language.
        conf.setLocale(getLocale());
        resources.updateConfiguration(conf, dm);
    }

    public static String getLanguageCode() {
        String lang = null;
        try {
            final User user = UserSession.getCurrentUser();
            final User account = UserSession.getAccount();
            if (user != null && user.userSetting != null && user.userSetting.language != null) {
                lang = user.userSetting.language;
            } else if (account != null && account.userSetting != null && account.userSetting.language != null) {
                lang = account.userSetting.language;
            }
        } catch (Exception ignored) {
        }
        if (lang == null) {
            lang = AppPreferences.getInstance(MyApplication.getInstance()).getLanguageCode();
        }

        return lang;
    }

    public static void saveLanguage(String language) {
        AppPreferences.getInstance(MyApplication.getInstance()).setLanguageCode(language);
    }
}
