/*
 * Reads or creates the user's referral. The constructor flag picks get_user_referral or
 * post_user_referral, ReferralPayload carries referral_code, and either reply is deserialized into
 * Referral.
 */
package com.dorlalia.app.request;

import android.content.Context;

import app.AppConfig;
import app.http.RequestBuilder;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.Referral;
import com.dorlalia.app.model.base.BaseModel;

/**
 * create or get user referral
 */
public class PostReferralRequest extends RequestBuilder {
    /**
     * true selects the read endpoint and false the create endpoint; the choice is fixed once the
     * request is constructed.
     */
    public PostReferralRequest(Context ctx, boolean isGet) {
        super(ctx, isGet ? "get_user_referral" : "post_user_referral");
    }

    /**
     * Returns null for a blank body, a null Gson or a conversion error, which is printed.
     */
    public Referral parseSpec(String responseBody) {
        try {
            if (responseBody != null && responseBody.trim().length() > 0) {
                Gson client = AppConfig.companion.getOrCreateGson();
                if (client != null) {
                    return client.fromJson(responseBody, Referral.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object parse(String responseBody) {
        return parseSpec(responseBody);
    }

    /**
     * Extends BaseModel, so besides referral_code it also inherits the tag and errorMessage
     * fields.
     */
    public static class ReferralPayload extends BaseModel {
        @SerializedName(value = "referral_code")
        private String referralCode;

        public ReferralPayload(String referralCode){
            this.referralCode = referralCode;
        }
    }
}
