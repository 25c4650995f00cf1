/*
 * Collects a gender and a city for the signed-in user, plus a name when an existing profile is
 * edited. handleIntent fixes the mode: only the userChangedInfo action selects edit mode, and a
 * missing session user forces signIn. setupViews prefills and locks stored values in edit mode,
 * and otherwise shows a tappable policy line and hides the name field. Cities arrive through
 * CityCache into a list dialog; picks and matches set cityId, which isFormValid uses to gate Next.
 * On Next, edit mode sends a multipart request and reloads the profile before saving, while the
 * other mode saves a local User without any network call.
 */
package com.dorlalia.app.ui.profile;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.CityCache;
import com.dorlalia.app.helper.LanguageHelper;
import com.dorlalia.app.helper.TermsLauncher;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.model2.Gender;
import com.dorlalia.app.config.AppConfig;
import com.dorlalia.app.model.Region;
import com.dorlalia.app.model.User;
import com.dorlalia.app.parser.JsonResponseParser;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.request.UpdateUserRequest;
import com.dorlalia.app.receiver.AppBroadcastManager;
import com.dorlalia.app.ui.base.BaseActivity;
import com.dorlalia.app.ui.comon.adapter.TextAdapter;
import com.dorlalia.app.ui.custom.TextButtonCustom;
import com.dorlalia.app.ui.login.StyledTextBuilder;
import com.dorlalia.app.util2.DialogHelper;
import com.dorlalia.app.util2.StringUtils;

import java.util.ArrayList;
import java.util.List;

import app.http.MultipartRequest;
import app.http.TaggedValue;
import app.net.upload.FileUploadParams;

public class UserNameGenderActivity extends BaseActivity {

    private TextButtonCustom nameInput;
    private TextButtonCustom cityButton;
    private View maleLayout, femaleLayout, nextButton;
    private ImageView maleCheck, femaleCheck;
    private View maleText, femaleText;

    //for city feature
    private AlertDialog cityDialog;
    private TextAdapter cityAdapter;
    private List<Region> cities;
    /**
     * Stays null until a city is picked from the list or matched to the stored one; isFormValid
     * treats null, empty and "0" alike as no city.
     */
    private String cityId = null;
    /**
     * Every edit-mode check in this class compares this field to userChangedInfo, so any other
     * action, including the forced signIn, takes the new-profile path.
     */
    private String action;

    private User user;
    /**
     * Only the gender field of this payload is used: it is filled from the stored gender in
     * setupViews and overwritten from the selection in submitProfile.
     */
    private UpdateUserRequest.UpdateUserPayload draft = new UpdateUserRequest.UpdateUserPayload();

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        action = intent.getAction();
        user = UserSession.getCurrentUser();
        // Forcing signIn here means the edit-mode branches, which dereference user, never run with
        // a null user.
        if (user == null) {
            action = AppBroadcastManager.signIn;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_name_gender;
    }

    @Override
    protected void setupViews() {
        nameInput = (TextButtonCustom) findViewById(R.id.tbc_full_name);
        cityButton = (TextButtonCustom) findViewById(R.id.tbc_select_city);
        cityButton.setOnClickListener(this);
        maleLayout = findViewById(R.id.iv_gender_male);
        femaleLayout = findViewById(R.id.iv_gender_female);
        maleLayout.setOnClickListener(this);
        femaleLayout.setOnClickListener(this);

        maleCheck = (ImageView) findViewById(R.id.iv_check_gender_male);
        maleCheck.setOnClickListener(this);
        femaleCheck = (ImageView) findViewById(R.id.iv_check_gender_female);
        femaleCheck.setOnClickListener(this);
        maleText = findViewById(R.id.tv_gender_male);
        maleText.setOnClickListener(this);
        femaleText = findViewById(R.id.tv_gender_female);
        femaleText.setOnClickListener(this);
        nextButton = findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);

        // The city callback reads action and user, which handleIntent has already set, to match
        // the stored city.
        setupCityPicker();

        if (AppBroadcastManager.userChangedInfo.equals(action)) {
            // String.equalsIgnoreCase returns false for null, so a missing or unknown stored
            // gender shows female as selected.
            setGender(Gender.MALE.key.equalsIgnoreCase(user.gender));

            nameInput.setVisibility(View.VISIBLE);
            nameInput.setText(user.name);
            nameInput.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
            nameInput.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Rechecked on every edit, so Next turns off as soon as the name is cleared in
                    // edit mode.
                    nextButton.setEnabled(isFormValid());
                }
            });
            // A stored name locks the field; submitProfile sends the name only while
            // nameInput.isEnabled() is true.
            if (!TextUtils.isEmpty(user.name)) {
                nameInput.setEnabled(false);
                nameInput.setEditAble(false);
                nameInput.setText(StringUtils.format((CharSequence) user.name));
            }
            List<String> genders = new ArrayList<>();
            String gender = null;
            // Finds the Gender whose key matches the stored value ignoring case, and keeps its
            // label and key; gender stays null when nothing matches.
            for (Gender g : Gender.VALUES) {
                genders.add(getString(g.labelRes));
                if (g.key.equalsIgnoreCase(user.gender)) {
                    gender = getString(g.labelRes);
                    draft.gender = g.key;
                }
            }
            // a gender already stored on the profile can no longer be changed
            if (!TextUtils.isEmpty(gender)) {
                maleLayout.setEnabled(false);
                maleLayout.setOnClickListener(null);
                femaleLayout.setEnabled(false);
                femaleLayout.setOnClickListener(null);
                maleCheck.setOnClickListener(null);
                femaleCheck.setOnClickListener(null);
                maleText.setOnClickListener(null);
                femaleText.setOnClickListener(null);
            }
        } else {
            TextView policyDorlalia = (TextView) findViewById(R.id.tv_policy_wewow);
            StyledTextBuilder builder = new StyledTextBuilder();
            builder.append(getResources().getString(R.string.next_is_aggree));
            builder.append(getResources().getString(R.string.policy_of_wewow), new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    TermsLauncher.openTermsTou(UserNameGenderActivity.this);
                }
            }, new ForegroundColorSpan(getResources().getColor(R.color.colorHighlightDorlaLia)));
            policyDorlalia.setMovementMethod(LinkMovementMethod.getInstance()); // Attach! or link won't be clickable
            policyDorlalia.setHighlightColor(Color.TRANSPARENT); // no color overlap
            policyDorlalia.setText(builder.build());
            // New profiles start with female selected and no name field; isFormValid needs a name
            // only in edit mode, so the hidden field never blocks Next.
            setGender(false);
            nameInput.setVisibility(View.GONE);
        }
        // Initial state: Next is usually off here, because cityId is still null until the city
        // list loads or a city is picked.
        nextButton.setEnabled(isFormValid());
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        toolbarLayout.setLeftActionClickListener(v -> onBackClick(v));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tbc_select_city:
                // Opens the city list dialog positioned under the tapped button.
                DialogHelper.positionDialogBelow(this, cityDialog, v);
                break;
            // The image, its check mark and its label all select the same gender; in edit mode
            // with a stored gender their listeners were removed, so these cases no longer fire.
            case R.id.iv_gender_male:
            case R.id.iv_check_gender_male:
            case R.id.tv_gender_male:
                setGender(true);
                break;
            case R.id.iv_gender_female:
            case R.id.iv_check_gender_female:
            case R.id.tv_gender_female:
                setGender(false);
                break;
            case R.id.tv_next:
                submitProfile();
                break;
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * On an error it shows the message; on a null account with no error it just returns, leaving
     * the screen open. Only a non-null account is saved, broadcast and closes the screen.
     */
    private void onUserSaved(User account, String error) {
        hideProgress();
        if (error != null || account == null) {
            if (error != null) {
                showError(error);
            }
            return;
        }
        UserSession.saveUser(account);
        UserSession.broadcastRefresh(this);
        finish();
    }

    /**
     * A parsed user keeps the progress indicator up while the full profile is loaded, passing
     * onUserSaved as its callback; the other two cases end the progress here.
     */
    private void onUserLoaded(String error, User data) {
        if (error != null) {
            hideProgress();
            showError(error);
        } else if (data != null) {
            UserSession.loadUserProfile(this, this::onUserSaved);
        } else {
            hideProgress();
        }
    }

    /**
     * Takes each region's name from its first translation, in list order, so adapter position i
     * and cities.get(i) name the same region. In edit mode the region whose id equals the stored
     * city id as a string is kept; for example, stored id 12 matches a region with id "12". Any
     * exception is printed and the rest of the update is skipped.
     */
    private void onCitiesLoaded(List result, String error) {
        String city = null;
        try {
            if (result != null) {
                List<String> names = new ArrayList<>();
                this.cities = result;
                for (Region c : (List<Region>) result) {
                    names.add(c.cityTranslations.get(0).name);

                    if (!AppBroadcastManager.userChangedInfo.equals(action)
                            || user.city == null
                            || !c.id.equals(String.valueOf(user.city.id))) {
                        continue;
                    }
                    city = c.cityTranslations.get(0).name;
                    cityId = c.id;
                }
                // Next is rechecked only when a stored city was matched, since only then does
                // cityId change here.
                if (!TextUtils.isEmpty(city)) {
                    cityButton.setText(city);
                    nextButton.setEnabled(isFormValid());
                }
                cityAdapter.setItems(names);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The "data" parser puts an error in the tag and the payload in the value. runOnUiThread hands
     * both to onUserLoaded, which works with views.
     */
    private void loadUser(String response) {
        TaggedValue<String> parse = new JsonResponseParser("data").load(response);
        String error = parse.getTag();
        UpdateUserRequest request = new UpdateUserRequest(this);
        User data = request.parseSpec(parse.getValue());
        runOnUiThread(() -> onUserLoaded(error, data));
    }

    /**
     * The selection lives only in maleLayout's selected state, which submitProfile reads back. The
     * chosen side is drawn at full alpha and the other at 0.5.
     */
    private void setGender(boolean isMale) {
        maleLayout.setSelected(isMale);
        maleLayout.setAlpha(isMale ? 1 : 0.5f);
        maleCheck.setImageResource(isMale ? R.drawable.ic_check_color_highlight : R.drawable.seek_bar_thumb_white);
        maleCheck.setAlpha(isMale ? 1 : 0.5f);
        maleText.setAlpha(isMale ? 1 : 0.5f);
        femaleLayout.setSelected(!isMale);
        femaleLayout.setAlpha(isMale ? 0.5f : 1);
        femaleCheck.setImageResource(isMale ? R.drawable.seek_bar_thumb_white : R.drawable.ic_check_color_highlight);
        femaleCheck.setAlpha(isMale ? 0.5f : 1);
        femaleText.setAlpha(isMale ? 0.5f : 1);
        nextButton.setEnabled(isFormValid());
    }

    /**
     * Relies on the adapter and cities sharing the same order, as built in onCitiesLoaded.
     */
    private void onCitySelected(int position) {
        try {
            cityDialog.dismiss();
            cityButton.setText(cityAdapter.getItem(position));
            cityId = cities.get(position).id;
            nextButton.setEnabled(isFormValid());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setupCityPicker() {
        cityAdapter = new TextAdapter(this, new ArrayList<>(),
                position -> onCitySelected(position)
        );
        // Built once up front with an empty adapter; onCitiesLoaded fills it later through
        // setItems.
        cityDialog = DialogHelper.createListDialog(this, cityAdapter, null, new LinearLayoutManager(this), null);
        CityCache.getCities((data, error) -> onCitiesLoaded(data, error));
    }

    private void submitProfile() {
        try {
            // The gender sent or saved comes from the selected state set by setGender, not from
            // draft.
            boolean isMale = maleLayout.isSelected();
            if (AppBroadcastManager.userChangedInfo.equals(action)) {
                showProgress();
                draft.gender = (isMale ? Gender.MALE : Gender.FEMALE).key;
                // The endpoint is the base URL plus /v2/users/ and the session user's id, with a
                // bearer token from the login identifier. The response goes to loadUser.
                MultipartRequest request = new MultipartRequest(this, AppConfig.getBaseUrl() + "/v2/users/" + UserSession.getCurrentUser().id)
                        .addHeader("Accept", "application/json")
                        .addHeader("Accept-Language", ApiRequests.getLanguageCode())
                        .addHeader("Authorization", "Bearer " + UserSession.getLoginIdentifier())
                        .setCallback(data -> loadUser(data));

                // Skips a locked stored name, so only a newly typed name is sent.
                if (!TextUtils.isEmpty(nameInput.getText().toString()) && nameInput.isEnabled()) {
                    request.addParam("user[name]", nameInput.getText().toString());
                }
                if (!TextUtils.isEmpty(cityId)) {
                    request.addParam("user[city_id]", cityId);
                }
                if (!TextUtils.isEmpty(draft.gender)) {
                    request.addParam("user[gender]", draft.gender);
                }
                // An empty file array means the request carries only the form fields added above.
                request.put2(new FileUploadParams[0]);
            } else {
                // New-profile mode: the city id, chosen gender and app language code are written
                // to a fresh User, stored with saveAccount and broadcast before the screen closes.
                User user = new User();
                user.city.id = cityId;
                user.gender = (isMale ? Gender.MALE : Gender.FEMALE).key;
                user.userSetting.language = LanguageHelper.getLanguageCode();
                UserSession.saveAccount(user);
                UserSession.broadcastRefresh(this);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isFormValid() {
        // For example, in edit mode an empty name returns false whatever the city. With a name and
        // cityId "12" the result is true, while cityId "0" gives false.
        if (AppBroadcastManager.userChangedInfo.equals(action) && TextUtils.isEmpty(nameInput.getText())) {
            return false;
        }
        // Next is enabled only once a city id is set and is not "0". cityId starts null and is set
        // by a pick from the list or by matching the stored city, so Next stays disabled until a
        // city is known.
        return !(TextUtils.isEmpty(cityId) || cityId.equals("0"));
    }
}
