/*
 * Shows and edits the signed-in user's profile: name, phone, email, city, gender, birthday and
 * avatar, and offers account linking. setupViews fills fields from the user passed in the intent
 * and builds the gender and city pickers, and city data arrives asynchronously through
 * onRegionsLoaded. Edits accumulate in editRequest until saveProfile sends them as a multipart
 * request; its response is parsed, the profile is reloaded through UserSession, broadcast as
 * updated, and the activity finishes. Phone, email and password flows run in other activities
 * under request code 111, and Facebook linking runs through the Facebook login SDK; both paths end
 * in onProfileSaved, which refreshes the cached user and broadcasts a reload.
 */
package com.dorlalia.app.ui.profile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dorlalia.app.R;
import com.dorlalia.app.config.ActionConstants;
import com.dorlalia.app.config.AppConfig;
import com.dorlalia.app.helper.CityCache;
import com.dorlalia.app.helper.LanguageHelper;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.model.Identity;
import com.dorlalia.app.model.Region;
import com.dorlalia.app.model.User;
import com.dorlalia.app.model2.Gender;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.request.UpdateUserRequest;
import com.dorlalia.app.receiver.AppBroadcastManager;
import com.dorlalia.app.ui.base.BaseActivity;
import com.dorlalia.app.ui.comon.adapter.TextAdapter;
import com.dorlalia.app.ui.custom.TextButtonCustom;
import com.dorlalia.app.ui.login.LoginMainActivity;
import com.dorlalia.app.ui.login.LoginOptionsFragment;
import com.dorlalia.app.ui.main.MainActivity;
import com.dorlalia.app.util2.BitmapUtil;
import com.dorlalia.app.util2.CameraPermission;
import com.dorlalia.app.util2.DatePatterns;
import com.dorlalia.app.util2.DialogHelper;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.StringUtils;
import com.dorlalia.app.parser.JsonResponseParser;

import app.http.MultipartRequest;
import app.http.TaggedValue;
import app.net.upload.FileUploadParams;

import org.joda.time.DateTime;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserProfileActivity extends BaseActivity {
    private User user;
    /**
     * Regions in the same order as the city picker's items, so a picker position indexes straight
     * into this list.
     */
    private List<Region> linkPhoneAccount;
    /**
     * Parallel to the gender picker's items; a picker position maps to the gender key sent to the
     * server.
     */
    private List<Gender> genders;
    private TextButtonCustom nameButton, phoneButton, cityButton, emailButton, genderButton,
        birthdayButton;
    private ImageView avatarView;

    /**
     * Collects the values to send on save; fields are filled by the pickers, by populateFields and
     * by saveProfile itself.
     */
    private UpdateUserRequest.UpdateUserPayload editRequest = new UpdateUserRequest.UpdateUserPayload();
    /**
     * Compressed copy of the picked avatar; when non-null it is attached to the next save as a
     * file part.
     */
    private File avatarFile;

    private AlertDialog cityDialog;
    private TextAdapter cityAdapter;
    private AlertDialog genderDialog;
    private TextAdapter genderAdapter;

    private CallbackManager callbackManager;
    private LoginManager facebookManager;
    private TextView facebookLinkView;
    private LoginOptionsFragment.FailureListener loginListener = this::showError;

    protected com.google.android.gms.tasks.OnFailureListener locationListener = (e) -> handleFacebookError(e);

    private void startPhoneLink() {
        Intent intent = new Intent(this, LinkProviderAccountActivity.class);
        intent.putExtra("SIGN_IN_TYPE", "phone");
        startActivityForResult(intent, 111);
    }

    private void startFacebookLink() {
        // Fails early with a network error instead of opening the Facebook login screen.
        if (!app.AppConfig.companion.isNetworkAvailable(this)) {
            loginListener.onFailure(getResources().getString(R.string.error_network));
            return;
        }

        // Logging out first clears any cached Facebook session, so the user is asked to pick an
        // account. The progress dialog shown here is hidden in the callback's cancel or error
        // branch, or after the identity link finishes.
        facebookManager.logOut();
        showProgressDialog();
        facebookManager.setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);
        facebookManager.logInWithReadPermissions(this, AppConfig.loginPermissions);
    }

    private void initFacebookCallback() {
        // Register the Facebook login callback
        callbackManager = CallbackManager.Factory.create();
        facebookManager = LoginManager.getInstance();
        facebookManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The access token string, not a numeric user id, is what gets sent to the server
                // for linking.
                String userId = loginResult.getAccessToken().getToken();
                loadIdentity(userId);
            }

            @Override
            public void onCancel() {
                hideProgress();
                Log.d(className, "facebook:onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                hideProgress();
                handleLoginException(error);
            }
        });
    }

    /**
     * Reloads the user from the session rather than trusting the local copy, so a newly linked
     * account is reflected; the Facebook link is hidden once the account counts as active.
     */
    private void onProfileSaved() {
        user = UserSession.getCurrentUser();
        updateFacebookLinkVisibility(user);
        hideProgress();
        showMessageRes(2, R.string.update_user_success);

        Intent intent = new Intent();
        intent.setAction(AppBroadcastManager.userReloadInfo);
        AppBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void onEmailLinkClick(View view) {
        startEmailLink();
    }

    /**
     * In case user birthday click change birthday.
     */
    private void onBirthdayPicked(DatePicker view, int year, int monthOfYear, final int dayOfMonth) {
        // DatePicker months are zero-based and Joda months are one-based: picking March gives
        // monthOfYear 2, stored as month 3.
        DateTime birthday =
                new DateTime().withDate(year, monthOfYear + 1, dayOfMonth);
        // The button shows the locale's slash format, while the request keeps the ISO form the
        // server receives.
        birthdayButton.setText(birthday.toString(DatePatterns.DATE_SLASH,
                LanguageHelper.getLocale()));
        editRequest.birthday = birthday.toString(DatePatterns.DATE_ISO,
                LanguageHelper.getLocale());
    }

    private void updateFacebookLinkVisibility(User u) {
        facebookLinkView.setVisibility(UserSession.isAccountActive(u) ? View.GONE : View.VISIBLE);
    }

    /**
     * Called after the profile reload that follows a save. On error or a null user nothing is
     * saved and the activity stays open; on success the user is cached, other screens are told to
     * refresh and show an alert, and the screen closes.
     */
    private void onUserSaved(User u, String updateError) {
        hideProgress();
        if (updateError != null || u == null) {
            if (updateError != null) {
                showError(updateError);
            }
            return;
        }
        UserSession.saveUser(u);

        Intent intent = new Intent();
        intent.setAction(AppBroadcastManager.userUpdateInfo);
        ArrayList<String> stringArrayList = new ArrayList<>();
        stringArrayList.add("SHOW_ALERT");
        intent.putStringArrayListExtra("ACTIONS", stringArrayList);
        AppBroadcastManager.getInstance(this).sendBroadcast(intent);

        finish();
    }

    /**
     * Result of linking a Facebook identity. Every branch hides the progress dialog, either
     * directly or through onProfileSaved.
     */
    private void onIdentityLoaded(Identity identity, String error) {
        if (error != null) {
            hideProgress();
            showError(error);
        } else if (identity != null) {
            onProfileSaved();
        } else {
            hideProgress();
        }
    }

    private void onAvatarPicked(java.io.File avatarFile) {
        try {
            // The field is assigned before decoding, so if only the preview decode fails the
            // compressed file is still uploaded on save.
            this.avatarFile = BitmapUtil.compressImageFile(this, avatarFile);
            Bitmap bitmap = ImageUtils.decodeSampledBitmap(this.avatarFile);
            avatarView.setImageBitmap(bitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void handleLoginException(Exception e) {
        // Rethrowing the exception lets the catch clauses log Facebook failures apart from other
        // errors after the full stack trace has been logged.
        try {
            Log.e(className, e.getMessage(), e);
            throw e;
        } catch (FacebookException fbex) {
            Log.d(className, "handleAuthenticationException: " + fbex.getMessage());
        } catch (Exception ex) {
            Log.d(className, "handleAuthenticationException: " + ex.getMessage());
        }
    }

    /**
     * Runs on the UI thread after a save response. A parsed user triggers a fresh profile load
     * whose result lands in onUserSaved, so the session reflects what the server now holds.
     */
    private void onUserFetched(String fetchError, final User u) {
        if (fetchError != null) {
            hideProgress();
            showError(fetchError);
        } else if (u != null) {
            UserSession.loadUserProfile(this, this::onUserSaved);
        } else {
            hideProgress();
        }
    }

    /**
     * Fills the city picker with each region's first translated name. When a region id matches the
     * user's city id, compared as strings, that name is preselected and its id is copied into the
     * request. Example: user.city.id 7 matches the region whose id is "7", and cityId becomes 7.
     */
    private void onRegionsLoaded(List regions, String error) {
        try {
            if (regions != null) {
                linkPhoneAccount = regions;
                List<String> phoneAccounts = new ArrayList<>();
                String selectedCity = null;
                for (Region region : linkPhoneAccount) {
                    phoneAccounts.add(region.cityTranslations.get(0).name);
                    if (user.city != null
                            && region.id.equals(
                            String.valueOf(user.city.id))) {
                        selectedCity = region.cityTranslations.get(0).name;
                        editRequest.cityId =
                                Integer.parseInt(region.id);
                    }
                }

                cityAdapter.setItems(phoneAccounts);
                cityButton.setText(selectedCity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onPhoneLinkClick(View view) {
        startPhoneLink();
    }

    private void handleFacebookError(Exception e) {
        handleLoginException(e);
        hideProgress();
    }

    private void loadIdentity(String userId) {
        // Fetch user info from facebook user.
        ApiRequests.linkFacebookIdentity(this, userId, this::onIdentityLoaded);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Parses off the UI thread's callback. The parser returns the error as the tag and the data
     * payload as the value, and both are handed to the UI thread together.
     */
    private void parseProfileResponse(String response) {
        // Parse the update response and pass the result to the UI thread.
        JsonResponseParser rp = new JsonResponseParser("data");
        TaggedValue<String> tv = rp.load(response);
        String error = tv.getTag();
        final User u = new UpdateUserRequest(this).parseSpec(tv.getValue());

        runOnUiThread(() -> onUserFetched(error, u));
    }

    /**
     * The position is used for both the adapter text and linkPhoneAccount, which onRegionsLoaded
     * built in the same order.
     */
    private void onCitySelected(int position) {
        cityDialog.dismiss();
        cityButton.setText(cityAdapter.getItem(position));
        editRequest.cityId = Integer.parseInt(linkPhoneAccount.get(position).id);
    }

    private void onGenderSelected(int position) {
        genderDialog.dismiss();
        genderButton.setText(genderAdapter.getItem(position));
        editRequest.gender = genders.get(position).key;
    }

    /**
     * Fields that already hold a value are locked so they cannot be edited. An empty phone or
     * email instead gets a click handler that starts the matching link flow. A null user leaves
     * every field as laid out and only updates the Facebook link visibility.
     */
    private void populateFields() {
        if (user != null) {

            if (!TextUtils.isEmpty(this.user.name)) {
                nameButton.setEnabled(false);
                nameButton.setEditAble(false);
                nameButton.setText(StringUtils.format((CharSequence) this.user.name));
            }

            if (!TextUtils.isEmpty(this.user.phone)) {
                phoneButton.setEnabled(false);
                phoneButton.setText(StringUtils.format((CharSequence) this.user.phone));
            } else {
                phoneButton.setOnClickListener(this::onPhoneLinkClick);
            }

            if (!TextUtils.isEmpty(this.user.email)) {
                emailButton.setEnabled(false);
                emailButton.setText(StringUtils.format((CharSequence) this.user.email));
            } else {
                emailButton.setOnClickListener(this::onEmailLinkClick);
            }

            // Load and show user avatar.
            ImageUtils.loadImage(this, this.user.avatarImageUrl, avatarView);
            // A stored birthday is kept in the request in ISO form, so a save resends it
            // unchanged; the button loses its click handler so the date picker cannot open.
            if (!TextUtils.isEmpty(this.user.birthday)) {
                DateTime dateOfBirth = new DateTime(this.user.birthday);
                birthdayButton.setText(dateOfBirth.toString(DatePatterns.DATE_SLASH,
                        LanguageHelper.getLocale()));
                editRequest.birthday = dateOfBirth.toString(DatePatterns.DATE_ISO);
                birthdayButton.setEnabled(false);
                birthdayButton.setEditAble(false);
                birthdayButton.setOnClickListener(null);
            }
        }

        updateFacebookLinkVisibility(user);
    }

    /**
     * Must run after populateFields: clearing the gender button's listener here overrides the
     * generic listener set in setupViews.
     */
    private void setupPickers() {
        // Populate gender values to gender view.
        genders = Gender.VALUES;
        List<String> genderNames = new ArrayList<>();
        String selectedGenderName = null;
        for (Gender g : genders) {
            genderNames.add(getString(g.labelRes));

            // Matching ignores case, so a stored "Male" selects the key "male". A match locks the
            // gender button the same way populateFields locks other known values.
            if (g.key.equalsIgnoreCase(user.gender)) {
                selectedGenderName = getString(g.labelRes);
                editRequest.gender = g.key;
            }
        }

        if (!TextUtils.isEmpty(selectedGenderName)) {
            genderButton.setText(selectedGenderName);
            genderButton.setEnabled(false);
            genderButton.setOnClickListener(null);
        }

        genderAdapter = new TextAdapter(this, genderNames,
                this::onGenderSelected);
        genderDialog = DialogHelper
                .createListDialog(this, genderAdapter,
                        null, new LinearLayoutManager(this),
                        null);

        // Load cities and populate them to the city picker.
        cityAdapter = new TextAdapter(this,
                new ArrayList<String>(), this::onCitySelected);
        cityDialog = DialogHelper.createListDialog(this,
                cityAdapter, null,
                new LinearLayoutManager(this), null);
        CityCache.getCities(this::onRegionsLoaded);
    }

    /**
     * Checks run in a fixed order, network first, then name, city and gender, and each failure
     * shows one message and stops. The request is sent only when a user is loaded and a login
     * identifier exists; otherwise nothing is sent and no message appears.
     */
    private void saveProfile() {
        try {
            if (!app.AppConfig.companion.isNetworkAvailable(this)) {
                showErrorRes(R.string.error_network);
                return;
            }

            // User name is required to fill out.
            if (TextUtils.isEmpty(nameButton.getText())) {
                showWarning(R.string.name_empty_message);
                return;
            }

            // City code is required to fill out.
            if (TextUtils.isEmpty(cityButton.getText())) {
                showWarning(R.string.city_empty_message);
                return;
            }

            // Gender code is required to fill out.
            if (TextUtils.isEmpty(genderButton.getText())) {
                showWarning(R.string.gender_empty_message);
                return;
            }

            editRequest.name = nameButton.getText().toString();

            if (user != null && !TextUtils
                    .isEmpty(
                            UserSession.getLoginIdentifier())) {
                showProgressDialog();

                // An empty array means no file part is sent; a picked avatar becomes the single
                // part under "user[avatar_image]".
                FileUploadParams[] params = new FileUploadParams[0];
                if (this.avatarFile != null) {
                    params = new FileUploadParams[]{new FileUploadParams()
                            .setKey("user[avatar_image]")
                            .setName(this.avatarFile.getName())
                            .setFile(this.avatarFile)};
                }

                // Handle update user in response for received callback.
                MultipartRequest request = new MultipartRequest(this,
                        AppConfig.getBaseUrl()
                                + "/v2/users/"
                                + UserSession.getCurrentUser().id)
                        .addHeader("Accept", "application/json")
                        .addHeader("Accept-Language",
                                ApiRequests.getLanguageCode())
                        .addHeader("Authorization",
                                "Bearer "
                                        + UserSession
                                        .getLoginIdentifier())
                        .setCallback(this::parseProfileResponse);

                // Add data params to request.
                if (!TextUtils.isEmpty(editRequest.name)) {
                    request.addParam("user[name]",
                            editRequest.name);
                }

                if (!TextUtils.isEmpty(String.valueOf(editRequest.cityId))) {
                    request.addParam("user[city_id]",
                            String.valueOf(editRequest.cityId));
                }

                if (!TextUtils.isEmpty(editRequest.gender)) {
                    request.addParam("user[gender]",
                            editRequest.gender);
                }

                if (!TextUtils.isEmpty(editRequest.birthday)) {
                    request.addParam("user[birthday]",
                            editRequest.birthday);
                }

                // Update user profile.
                request.put2(params);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shares request code 111 with the link flows, so returning with data also runs the post-link
     * refresh in onActivityResult.
     */
    private void openChangePassword() {
        Intent intent = new Intent(this, LoginMainActivity.class);
        intent.setAction(ActionConstants.changePasswordAction);
        startActivityForResult(intent, 111);
    }

    private void startEmailLink() {
        Intent intent = new Intent(this, LinkProviderAccountActivity.class);
        intent.putExtra("SIGN_IN_TYPE", "email");
        startActivityForResult(intent, 111);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // The user being edited comes from the intent's "MODEL" parcelable and is read before
        // setupViews fills the fields.
        user = intent.getParcelableExtra("MODEL");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_profile;
    }

    @Override
    protected void setupViews() {
        nameButton = (TextButtonCustom) findViewById(
                R.id.tbc_user_name);
        phoneButton = (TextButtonCustom) findViewById(
                R.id.tbc_user_phone_number);
        cityButton = (TextButtonCustom) findViewById(
                R.id.tbc_user_city);
        emailButton = (TextButtonCustom) findViewById(
                R.id.tbc_user_email);
        genderButton = (TextButtonCustom) findViewById(
                R.id.tbc_user_gender);
        birthdayButton = (TextButtonCustom) findViewById(
                R.id.tbc_user_birth_day);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        facebookLinkView = (TextView) findViewById(R.id.tv_link_facebook);

        // Phone and email get no listener here; populateFields gives them link handlers only when
        // they are empty.
        genderButton.setOnClickListener(this);
        cityButton.setOnClickListener(this);
        birthdayButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
        findViewById(R.id.tv_change_password).setOnClickListener(this);
        facebookLinkView.setOnClickListener(this);

        // Order matters: populateFields and setupPickers can replace the listeners set above, and
        // the Facebook callback must be registered before any login starts.
        populateFields();
        setupPickers();
        initFacebookCallback();
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        toolbarLayout.setLeftActionClickListener(this::onBackClick);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is offered to both the image picker and the Facebook callback manager; each
        // handler acts only on results that belong to it.
        ImageUtils.handleImagePickerResult(this, requestCode, resultCode, data, this::onAvatarPicked);
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Results without data are ignored. With data, request 111 refreshes the profile and locks
        // whichever of email or phone the returned SIGN_IN_TYPE names, showing the returned
        // address.
        if (data != null) {
            // Handle link provider account when user link account.
            if (requestCode == 111) {
                onProfileSaved();
                String flag = data.getStringExtra("SIGN_IN_TYPE");
                String address = data.getStringExtra("ADDRESS");
                if (!TextUtils.isEmpty(address)) {
                    if ("email".equals(flag)) {
                        emailButton.setEnabled(false);
                        emailButton.setText(address);
                    } else if ("phone".equals(flag)) {
                        phoneButton.setEnabled(false);
                        phoneButton.setText(address);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        AlertDialog dialog;
        // Actions that open a screen return straight away; only the gender and city cases break
        // out, to show their dialog placed under the tapped view.
        switch (v.getId()) {
            case R.id.iv_avatar:
                ImageUtils.openImagePicker(this);
                return;

            case R.id.tv_change_password:
                openChangePassword();
                return;

            case R.id.tv_link_facebook:
                startFacebookLink();
                return;

            case R.id.tbc_user_birth_day:
                DateTime dateOfBirth;
                // With no stored birthday the picker opens eighteen years before today. The month
                // is reduced by one because the picker counts months from zero, so a Joda month of
                // 12 opens on picker month 11.
                if (user.birthday == null) {
                    dateOfBirth = new DateTime()
                            .plusYears(-18);
                } else {
                    dateOfBirth = new DateTime(user.birthday);
                }

                DatePickerDialog datePicker = new DatePickerDialog(this, this::onBirthdayPicked,
                        dateOfBirth.getYear(), dateOfBirth.getMonthOfYear() - 1, dateOfBirth.getDayOfMonth());
                datePicker.show();
                return;

            case R.id.tbc_user_gender:
                dialog = genderDialog;
                break;

            case R.id.tbc_user_city:
                dialog = cityDialog;
                break;

            case R.id.tv_next:
                saveProfile();
                return;

            default:
                return;
        }

        DialogHelper.positionDialogBelow(this, dialog, v);
    }


    /**
     * Once a sign-in broadcast arrives, this screen gives way to the main screen and closes.
     */
    private BroadcastReceiver profileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null) {
                    if (AppBroadcastManager.signIn.equals(intent.getAction())) {
                        startActivity(new Intent(UserProfileActivity.this, MainActivity.class));
                        finish();
                    }
                }
            } catch (Exception ex) {

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction(AppBroadcastManager.signIn);
        // Registered for the activity's whole lifetime; onDestroy unregisters it before calling
        // super.
        AppBroadcastManager.getInstance(this).register(profileReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        AppBroadcastManager.getInstance(this).unregister(profileReceiver);

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 2 reopens the image picker only when results were returned and the camera
        // permission is now held.
        if (requestCode == 2) {
            if (grantResults.length > 0 && CameraPermission
                    .hasCameraPermission((Context) this)) {
                ImageUtils.openImagePicker(this);
            }
        }
    }
}
