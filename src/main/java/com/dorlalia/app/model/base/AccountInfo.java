package com.dorlalia.app.model.base;

import com.google.gson.annotations.SerializedName;

/**
 * The sign-in reply, stored as JSON by AppPreferences. loginIdentifier is the access token sent as
 * "Authorization: Bearer"; loginToken is the secret of the check-in QR code.
 */
public class AccountInfo extends BaseModel {
    @SerializedName("id")
    public String id;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("access_token")
    public String loginIdentifier;

    @SerializedName("login_token")
    public String loginToken;

    @SerializedName("email")
    public String email;

    @SerializedName("phone")
    public String phone;
}
