/*
 * Wraps a page of sessions decoded from JSON, with totals in the shared SearchResponse.Meta shape.
 */
package com.dorlalia.app.model;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

import java.util.List;

public class SessionListResponse extends BaseModel {

    @SerializedName("data")
    public List<Session> data;
    @SerializedName("meta")
    public SearchResponse.Meta meta;

}
