package com.dorlalia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.http.ApiCache;

import com.dorlalia.app.config.AppPreferences;
import com.dorlalia.app.helper.AmenityCache;
import com.dorlalia.app.helper.AppInitializer;
import com.dorlalia.app.helper.CityCache;
import com.dorlalia.app.helper.DistrictCache;
import com.dorlalia.app.helper.ServiceCache;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.model.User;
import com.dorlalia.app.model.base.AccountInfo;
import com.dorlalia.app.receiver.AppBroadcastManager;
import com.dorlalia.app.ui.custom.SectionHeaderLayout;
import com.dorlalia.backend.BackendState;
import com.dorlalia.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Base of the tests that run the app's screens against the stand-in backend: it starts the server on the port of
 * the backend setting and resets the app's statics, which outlive a Robolectric test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        for (Class<?> type : new Class<?>[]{UserSession.class, AppPreferences.class, AppInitializer.class, CityCache.class,
                DistrictCache.class, AmenityCache.class, ServiceCache.class, ApiCache.class, ApiCache.ApiConfig.class,
                AppBroadcastManager.class}) {
            clearStatics(type);
        }
        // The receivers of earlier tests' screens stay registered in the broadcast manager's instance.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        server = new BackendServer();
        // The port of the backend setting the app itself reads.
        server.start(java.net.URI.create(com.dorlalia.app.config.AppConfig.getBaseUrl()).getPort(),
                new File("src/main/res/raw/local_api"));
    }

    @After
    public void stopBackend() throws Exception {
        server.shutdown();
    }

    /**
     * Stores the server's user as a finished sign-in leaves it on the device: the account info with
     * a new access token, and the user with the picture URL every user has.
     */
    protected void storeSignedIn(BackendState.User serverUser) {
        AccountInfo info = new AccountInfo();
        info.id = serverUser.id;
        info.userId = serverUser.id;
        info.email = serverUser.email;
        info.loginIdentifier = server.state().issueAccessToken(serverUser);
        User user = new User();
        user.id = serverUser.id;
        user.name = serverUser.name;
        user.email = serverUser.email;
        user.gender = serverUser.gender;
        user.city.id = serverUser.cityId;
        user.avatar = new User.Avatar();
        user.avatar.url = server.baseUrl() + "/avatars/default.png";
        UserSession.saveUser(user);
        UserSession.setLoginInfo(info);
    }

    /** A user made in the server's state (Lan, in the default city), signed in the way the app stores a login. */
    protected BackendState.User signIn() {
        BackendState.User account = server.state().createUser();
        account.name = "Lan";
        account.email = "lan@example.com";
        account.gender = "female";
        account.cityId = "1";
        storeSignedIn(account);
        return account;
    }

    /** Nulls the mutable object statics (cached users, caches, shared preferences, the HTTP client, broadcasts). */
    private static void clearStatics(Class<?> type) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()
                    && field.getType() != String.class && !java.util.List.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    /** Runs the main looper until the condition holds: replies come on background threads. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The next activity the given one started, waiting for it. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // waitFor checks the condition once more at the end: an intent already taken must count.
        waitFor(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** True when a visible view of the activity shows exactly this text. */
    protected static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    protected static boolean shows(View view, String text) {
        return textView(view, text) != null;
    }

    /** The first visible text view under view that shows exactly this text, or null. */
    protected static TextView textView(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of the type under root, or null. */
    protected static <T extends View> T find(View root, Class<T> type) {
        return find(root, type, view -> true);
    }

    /** The first view of the type under root that passes the test, or null. */
    protected static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A row of the list in a dialog, once the list has it. */
    protected static View row(Dialog dialog, int position) {
        RecyclerView list = find(dialog.getWindow().getDecorView(), RecyclerView.class);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The action (see all, see map...) of the section header with this title, or null. */
    protected static View sectionAction(View root, String title) {
        SectionHeaderLayout header = find(root, SectionHeaderLayout.class, view -> title.contentEquals(
                ((TextView) view.findViewById(R.id.tv_section_header_title)).getText()));
        return header == null ? null : header.findViewById(R.id.tv_section_header_action);
    }
}
