package com.dorlalia.app.model;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

/**
 * A device registered for push messages. Only logged by the app.
 */
public class UserDevice extends BaseModel {
    @SerializedName("id")
    public String id;

    @SerializedName("fcm_token")
    public String fcmToken;
}
