/*
 * Shows the package behind an activation code and activates it when the user confirms.
 * handleIntent reads the Subscription, and setupViews fills in the package description. The
 * confirm button then sends the code to ApiRequests.fetchSessionById. activate reloads the user
 * profile for the package type, and the profile callback saves the user and replaces the package
 * panel with the result panel. The resultShown flag, set by showSuccessInfo or showError2, turns
 * the confirm button into a close button, and packageType picks between the "fitness", "pago" and
 * "beauty" texts.
 */
package com.dorlalia.app.ui.main.user;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.LanguageHelper;
import com.dorlalia.app.helper.ProductTypes;
import com.dorlalia.app.helper.TermsLauncher;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.model2.CategoryMapper;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.model.Plans;
import com.dorlalia.app.model.Subscription;
import com.dorlalia.app.model.User;
import com.dorlalia.app.receiver.AppBroadcastManager;
import com.dorlalia.app.ui.base.ThemedActivity;
import com.dorlalia.app.ui.login.StyledTextBuilder;
import com.dorlalia.app.util2.DatePatterns;
import com.dorlalia.app.util2.ImageUtils;

import org.joda.time.DateTime;

public class ActivationCodeActivity extends ThemedActivity {
    private TextView packageName;
    private TextView packageInfo;
    private TextView cancelButton;
    private TextView confirmButton;
    private ImageView packageIcon;

    private View packageInfoLayout;
    private View resultLayout;

    /**
     * Subscription read from the "MODEL" extra in handleIntent. loadPackageInfo, activate and
     * showSuccessInfo all dereference its packageType and serviceDetail.
     */
    private Subscription model;
    /**
     * False while the package panel shows. Once showSuccessInfo or showError2 sets it,
     * onConfirmClicked closes the screen instead of sending the code again.
     */
    private boolean resultShown;

    /**
     * Callback of fetchSessionById. An error goes to showError2. Otherwise the user profile is
     * reloaded. For "fitness" and "pago" this happens only when the returned plans carry a fitness
     * entry, and for "beauty" whenever plans is non-null. A packageType outside these three
     * reloads nothing.
     */
    private void activate(Plans plans, String error) {
        if (error != null) {
            showError2(error);
            return;
        }

        if (plans != null) {
            switch (model.packageType) {
                case "fitness": {
                    if (plans.fitness != null) {
                        UserSession.loadUserProfile(this, this::onActivatedFitness);
                    }
                    break;
                }
                case "pago": {
                    if (plans.fitness != null) {
                        UserSession.loadUserProfile(this, this::onActivatedPago);
                    }
                    break;
                }
                case "beauty": {
                    UserSession.loadUserProfile(this, this::onActivatedBeauty);
                    break;
                }
            }
        }
    }

    /**
     * Profile callback for "beauty". It does the same steps as the fitness and pago callbacks: it
     * hides the progress and, for a non-null user, stores it in UserSession and shows the success
     * panel.
     */
    private void onActivatedBeauty(User user, String error) {
        hideProgress();

        if (user != null) {
            UserSession.saveUser(user);
            showSuccessInfo();
        }
    }

    private void onActivatedPago(User user, String error) {
        hideProgress();

        if (user != null) {
            UserSession.saveUser(user);
            showSuccessInfo();
        }
    }

    /**
     * Switches to the failure form of the result panel. The same error string fills both the title
     * and the message, and the sad icon is loaded. The cancel button is hidden and confirm is
     * relabelled, so the next press finishes the activity.
     */
    private void showError2(String error) {
        hideProgress();

        resultShown = true;
        packageInfoLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        confirmButton.setText(R.string.complete);

        TextView title = (TextView) findViewById(R.id.tv_result_title);
        TextView description = (TextView) findViewById(R.id.tv_result_message);
        ImageView image = (ImageView) findViewById(R.id.iv_result);

        title.setText(error);
        description.setText(error);
        ImageUtils.loadImage(this, R.drawable.ic_sad, image);
    }

    private void onActivatedFitness(User user, String error) {
        hideProgress();

        if (user != null) {
            UserSession.saveUser(user);
            showSuccessInfo();
        }
    }

    /**
     * Builds the styled package description shown before activation. Each branch appends plain
     * text, then the highlighted value (date, count or balance) in bold primary colour, then a
     * pink policy link whose tap opens a terms page.
     */
    private void loadPackageInfo() {
        CategoryMapper categoryMapper = new CategoryMapper(this).setCategory(model.packageType);
        ImageUtils.loadImage(this, categoryMapper.getLogoRes(), packageIcon);
        packageName.setText(model.name);

        // This local String shadows the packageName TextView field for the rest of the method. It
        // holds the category display name that is formatted into the strings below.
        String packageName = categoryMapper.getName();

        StyledTextBuilder builder = new StyledTextBuilder();

        try {
            // the "@@@" marker in the strings separates the text around the highlighted value
            switch (model.packageType) {
                case "fitness": {
                    builder.append(getString(R.string.activation_code_info_time_exp, packageName));
                    // The fitness expiry is formatted with DATE_SLASH in the app locale and
                    // appended after a space, bold and in the primary colour.
                    builder.append(" " + new DateTime(model.serviceDetail.fitness.expiresAt).toString(DatePatterns.DATE_SLASH, LanguageHelper.getLocale()),
                            new ForegroundColorSpan(getResources().getColor(R.color.colorPrimaryDorlaLia)), new StyleSpan(Typeface.BOLD));
                    builder.append(getString(R.string.activation_code_info_policy) + " ");
                    String head = getString(R.string.policy_of, packageName);
                    // The span only reacts to taps because packageInfo is given LinkMovementMethod
                    // after the switch.
                    builder.append(head, new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    TermsLauncher.openTermsOfUse(ActivationCodeActivity.this);
                                }

                            }, new ForegroundColorSpan(getResources().getColor(R.color.pink))
                    );
                    break;
                }
                case "pago": {
                    // When days remain on the fitness plan, a sentence with the bold convertedPago
                    // value comes first. With remainingDays of zero or less, only the new-balance
                    // sentence follows.
                    if (model.serviceDetail.fitness.remainingDays > 0) {
                        // msg[0] is the text before the value and msg[1] the text after it. msg[1]
                        // exists only when the string contains the marker, hence the length check.
                        String[] msg = getString(R.string.pago_remaining_days, model.serviceDetail.fitness.remainingDays).split("@@@");

                        builder.append(msg[0]);
                        builder.append(String.valueOf(model.serviceDetail.fitness.convertedPago),
                                new StyleSpan(Typeface.BOLD),
                                new ForegroundColorSpan(getResources().getColor(R.color.colorPrimaryDorlaLia)));

                        if (msg.length > 1) builder.append(msg[1]);
                    }

                    String[] msg = getString(R.string.pago_new_total_balance).split("@@@");

                    builder.append(msg[0]);
                    builder.append(String.valueOf(model.serviceDetail.fitness.balance),
                            new StyleSpan(Typeface.BOLD),
                            new ForegroundColorSpan(getResources().getColor(R.color.colorPrimaryDorlaLia)));

                    if (msg.length > 1) builder.append(msg[1]);

                    builder.append(getString(R.string.activation_code_info_policy) + " ");
                    String head = getString(R.string.policy_of, packageName);
                    builder.append(head, new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    TermsLauncher.openTermsOfUse(ActivationCodeActivity.this);
                                }

                            }, new ForegroundColorSpan(getResources().getColor(R.color.pink))
                    );
                    break;
                }
                // The beauty text shows the quota, then the expiry in the WeJoy highlight colour,
                // and links to openTermsWejoy rather than openTermsOfUse. msg[1] is used without a
                // length check, so this string must contain the marker.
                case "beauty": {
                    String[] msg = getString(R.string.activation_code_info_count, packageName).split("@@@");

                    builder.append(msg[0]);
                    builder.append(String.valueOf(model.serviceDetail.beauty.quota),
                            new StyleSpan(Typeface.BOLD),
                            new ForegroundColorSpan(getResources().getColor(R.color.colorPrimaryDorlaLia)));
                    builder.append(msg[1]);
                    builder.append(" " + new DateTime(model.serviceDetail.beauty.expiresAt).toString(DatePatterns.DATE_SLASH, LanguageHelper.getLocale()),
                            new ForegroundColorSpan(getResources().getColor(R.color.colorHighlightWeJoy)), new StyleSpan(Typeface.BOLD));
                    builder.append(getString(R.string.activation_code_info_policy) + " ");
                    String head = getString(R.string.policy_of, packageName);
                    builder.append(head, new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    TermsLauncher.openTermsWejoy(ActivationCodeActivity.this);
                                }

                            }, new ForegroundColorSpan(getResources().getColor(R.color.pink))
                    );
                    break;
                }
            }

            // LinkMovementMethod delivers taps to the ClickableSpans, and the transparent
            // highlight keeps a tapped link from being shaded.
            packageInfo.setMovementMethod(LinkMovementMethod.getInstance());
            packageInfo.setHighlightColor(Color.TRANSPARENT);
            packageInfo.setText(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If an exception skipped the setText inside the try, this still puts whatever was
        // appended before the failure into packageInfo.
        if (!TextUtils.isEmpty(builder.build())) {
            packageInfo.setText(builder.build());
        }
    }

    /**
     * Shows the success form of the result panel, writes a short summary of the activated plan
     * into the result message, and broadcasts packageActivatedAction through AppBroadcastManager.
     */
    private void showSuccessInfo() {
        hideProgress();

        resultShown = true;
        packageInfoLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        confirmButton.setText(R.string.complete);

        TextView description = (TextView) findViewById(R.id.tv_result_message);

        StyledTextBuilder builder = new StyledTextBuilder();

        try {
            switch (model.packageType) {
                case "fitness": {
                    // substring(1) drops the first character of the formatted string. Here the
                    // product name comes from ProductTypes, not from CategoryMapper as in
                    // loadPackageInfo.
                    builder.append(getString(R.string.activation_code_info_time_exp, ProductTypes.ProductType.DORLALIA.getName()).substring(1));
                    builder.append(" " + new DateTime(model.serviceDetail.fitness.expiresAt).toString(DatePatterns.DATE_SLASH, LanguageHelper.getLocale()),
                            new ForegroundColorSpan(getResources().getColor(R.color.colorPrimaryDorlaLia)), new StyleSpan(Typeface.BOLD));
                    break;
                }
                case "pago": {
                    String[] msg = getString(R.string.pago_new_total_balance).substring(1).split("@@@");

                    builder.append(msg[0]);
                    builder.append(String.valueOf(model.serviceDetail.fitness.balance),
                            new StyleSpan(Typeface.BOLD),
                            new ForegroundColorSpan(getResources().getColor(R.color.colorPrimaryDorlaLia)));

                    if (msg.length > 1) builder.append(msg[1]);
                    break;
                }
                case "beauty": {
                    // The WEJOY product name is formatted in, the first character is dropped, and
                    // the rest is split at the marker. msg[1] is used directly below, so the
                    // marker must be present.
                    String[] msg = getString(R.string.activation_code_info_count, ProductTypes.ProductType.WEJOY.getName())
                            .substring(1)
                            .split("@@@");

                    builder.append(msg[0]);
                    builder.append(String.valueOf(model.serviceDetail.beauty.quota),
                            new StyleSpan(Typeface.BOLD),
                            new ForegroundColorSpan(getResources().getColor(R.color.colorPrimaryDorlaLia)));
                    builder.append(msg[1]);
                    builder.append(" " + new DateTime(model.serviceDetail.beauty.expiresAt).toString(DatePatterns.DATE_SLASH, LanguageHelper.getLocale()),
                            new ForegroundColorSpan(getResources().getColor(R.color.colorHighlightWeJoy)), new StyleSpan(Typeface.BOLD));
                    break;
                }
            }
            description.setText(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // As in loadPackageInfo, the built text is also written to packageInfo when it is
        // non-empty, even after a failure partway through.
        if (!TextUtils.isEmpty(builder.build())) {
            packageInfo.setText(builder.build());
        }

        Intent i = new Intent();
        i.setAction(AppBroadcastManager.packageActivatedAction);
        AppBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    /**
     * First press shows the progress dialog and sends the code that EnterActivationCodeActivity
     * stored under EXTRA_CODE, and activate handles the reply. Once a result is shown, the same
     * button closes the screen.
     */
    private void onConfirmClicked() {
        if (!resultShown) {
            showProgressDialog();

            String code = getIntent().getStringExtra(EnterActivationCodeActivity.EXTRA_CODE);
            ApiRequests.fetchSessionById(this, code, this::activate);
        } else {
            finish();
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        model = intent.getParcelableExtra("MODEL");
        int serviceTypeId = intent.getIntExtra("SERVICE_TYPE_ID", 1);

        switch (serviceTypeId) {
            case 2: {
                getWindow().setBackgroundDrawableResource(R.drawable.rating_activity_wejoy_background);
                break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_activation_code;
    }

    @Override
    protected void setupViews() {
        packageIcon = (ImageView) findViewById(R.id.iv_icon_package);
        packageName = (TextView) findViewById(R.id.tv_package_name);
        packageInfo = (TextView) findViewById(R.id.tv_package_info);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        packageInfoLayout = findViewById(R.id.ctl_package_info);
        resultLayout = findViewById(R.id.ctl_result_info);

        resultLayout.setVisibility(View.GONE);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        loadPackageInfo();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tv_confirm: {
                onConfirmClicked();
                break;
            }
            case R.id.tv_cancel: {
                finish();
                break;
            }
        }
    }
}
