package com.dorlalia.app.model;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

/**
 * Reply of an address check. user is null when no account has that address.
 */
public class Login extends BaseModel {
    @SerializedName("user")
    public User user;
}
