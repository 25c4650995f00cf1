/*
 * Holds the app version record that RemoteConfigManager parses with Gson from the remote config
 * "version" JSON string; each field is filled from the key named in its annotation.
 */
package com.dorlalia.app.firebase;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

public class AppVersionInfo extends BaseModel {


    @SerializedName("version_code")
    public long versionCode;
    @SerializedName("title_vi")
    public String titleVi;
    @SerializedName("title_en")
    public String titleEn;
    @SerializedName("message_vi")
    public String messageVi;
    @SerializedName("message_en")
    public String messageEn;
    @SerializedName("option")
    public int option;
}
