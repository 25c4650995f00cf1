/*
 * Checks the two activation-code screens against the inherited server, which refuses each code the
 * tests send: EnterActivationCodeActivity shows the refusal for a typed code and starts nothing,
 * and ActivationCodeActivity, opened with a package and a code, shows the refusal in its result
 * panel and leaves the account without a plan. Expected texts come from BuyMembershipTest.tr in
 * the app's language.
 */
package com.dorlalia.app.ui.main.user;

import static com.dorlalia.app.ui.main.buymembership.BuyMembershipTest.tr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlalia.app.BackendTestCase;
import com.dorlalia.app.R;
import com.dorlalia.app.model.Subscription;
import com.dorlalia.backend.BackendState;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Package codes against the stand-in server, which like a licence server with no valid code refuses
 * every one: the app sends the code and shows the refusal.
 */
public class ActivationCodeTest extends BackendTestCase {

    @Test
    public void enteredCodeIsCheckedAndTheRefusalShown() {
        signIn();
        EnterActivationCodeActivity enter = Robolectric.buildActivity(EnterActivationCodeActivity.class).setup().get();
        ((EditText) enter.findViewById(R.id.edt_code)).setText("DLA-2024-0001");
        // Entering any text enables the next button.
        assertTrue(enter.findViewById(R.id.tv_next).isEnabled());
        enter.findViewById(R.id.tv_next).performClick();

        waitFor(() -> shows(enter, tr("The activation code DLA-2024-0001 is not valid.",
                "Mã kích hoạt DLA-2024-0001 không hợp lệ.")));
        // After the refusal no activity has been started.
        assertNull(shadowOf(enter).getNextStartedActivity());
    }

    @Test
    public void confirmingAPackageSendsTheCodeAndShowsTheRefusal() {
        BackendState.User account = signIn();
        // The package page as the check step opens it (the stand-in's check never gets this far).
        Subscription pkg = new Gson().fromJson(
                "{\"name\":\"DorlaLia Pago 400\",\"package_type\":\"pago\",\"service_detail\":{}}", Subscription.class);
        Intent intent = new Intent().putExtra("MODEL", pkg).putExtra(EnterActivationCodeActivity.EXTRA_CODE, "PAGO-400");
        ActivationCodeActivity page = Robolectric.buildActivity(ActivationCodeActivity.class, intent).setup().get();
        page.findViewById(R.id.tv_confirm).performClick();

        String refusal = tr("The activation code PAGO-400 is not valid.", "Mã kích hoạt PAGO-400 không hợp lệ.");
        TextView message = page.findViewById(R.id.tv_result_message);
        waitFor(() -> refusal.contentEquals(message.getText()));
        // After the refusal the result panel is visible, cancel is hidden and the account's
        // fitnessPlan stays null.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ctl_result_info).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tv_cancel).getVisibility());
        assertNull(account.fitnessPlan);

        // A second tap on confirm, now the only button left, finishes the screen.
        page.findViewById(R.id.tv_confirm).performClick();
        assertTrue(page.isFinishing());
    }
}
