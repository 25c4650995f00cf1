package com.dorlalia.app.model;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

/**
 * A saved payment card. cardNumber is the masked number; only its last four digits are shown.
 */
public class CreditCard extends BaseModel {
    @SerializedName("id")
    public String id;

    @SerializedName("card_number")
    public String cardNumber;

    @SerializedName("holder_name")
    public String holderName;

    @SerializedName("expiry_month")
    public String expiryMonth;

    @SerializedName("expiry_year")
    public String expiryYear;

    /**
     * "VISA", "MASTERCARD", or anything else for a domestic ATM card.
     */
    @SerializedName("brand")
    public String brand;
}
