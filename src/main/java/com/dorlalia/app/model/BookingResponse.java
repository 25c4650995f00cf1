/*
 * Wraps one page of bookings decoded from JSON, with totals in the shared SearchResponse.Meta
 * shape.
 */
package com.dorlalia.app.model;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

import java.util.List;

public class BookingResponse extends BaseModel {

    @SerializedName("data")
    public List<Booking> data;
    @SerializedName("meta")
    public SearchResponse.Meta meta;

}
