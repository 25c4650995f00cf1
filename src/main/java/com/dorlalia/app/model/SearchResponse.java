/*
 * Models a search result of studios and sessions plus a meta block whose type holds per-kind
 * counts, shaped like {"total_entries":12,"type":{"studio":{"count":2},"session":{"count":3}}}.
 * Meta is also used by the booking and session list responses.
 */
package com.dorlalia.app.model;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

import java.util.List;

public class SearchResponse extends BaseModel {

    @SerializedName("meta")
    public Meta meta;
    @SerializedName("studios")
    public List<Studio> studios;
    @SerializedName("sessions")
    public List<Session> sessions;

    public static class Meta extends BaseModel {
        @SerializedName("total_entries")
        public int totalEntries;
        @SerializedName("type")
        public Summary type;
    }

    public static class Summary extends BaseModel {
        @SerializedName(value = "studio")
        public Count studioCount;
        @SerializedName(value = "session")
        public Count sessionCount;
    }

    public static class Count extends BaseModel {
        @SerializedName(value = "count")
        public int count;
    }
}
