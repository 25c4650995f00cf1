/*
 * Runs a search and splits the mixed result list by each item's type field into sessions and
 * studios. It packs both lists, together with the meta block, into a SearchResponse. org.json
 * walks the structure and the shared Gson converts each piece.
 */
package com.dorlalia.app.request;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.AppConfig;
import app.http.RequestBuilder;
import com.google.gson.Gson;
import com.dorlalia.app.model.SearchResponse;
import com.dorlalia.app.model.Session;
import com.dorlalia.app.model.Studio;

public class SearchRequest extends RequestBuilder {
    public SearchRequest(Context ctx) {
        super(ctx, "search");
    }

    /**
     * Parses by hand because one data array holds two model types, so a single fromJson call into
     * one class would not fit.
     */
    public SearchResponse parseSpec(String responseBody) {
        try {
            if (responseBody != null && responseBody.trim().length() > 0) {
                // Both lists start empty, so a response without data still yields empty lists
                // rather than null.
                List<Session> sessions = new ArrayList<>();
                List<Studio> studios = new ArrayList<>();
                // Stays null when the body has no meta key.
                SearchResponse.Meta meta = null;
                try {
                    // This parser does not check for a null Gson. A null would only surface at the
                    // first fromJson call, which throws and is caught, so the method returns null.
                    Gson client = AppConfig.companion.getOrCreateGson();
                    JSONObject data = new JSONObject(responseBody);
                    if (data.has("meta")) {
                        meta = client.fromJson(
                                data.getJSONObject("meta").toString(),
                                SearchResponse.Meta.class);
                    }
                    if (data.has("data")) {
                        JSONArray list = data.getJSONArray("data");
                        if (list != null && list.length() > 0) {
                            for (int i=0; i<list.length(); i++) {
                                JSONObject obj = list.getJSONObject(i);
                                // getString throws when an item has no type, which abandons the
                                // whole response, not just that item. Types other than session and
                                // studio are skipped. For example, types [session, studio,
                                // session] give two sessions and one studio, in order.
                                if (obj.getString("type").equals("session")) {
                                    sessions.add(client.fromJson(obj.toString(), Session.class));
                                } else if (obj.getString("type").equals("studio")) {
                                    studios.add(client.fromJson(obj.toString(), Studio.class));
                                }
                            }
                        }
                    }
                    // finalize
                    SearchResponse res = new SearchResponse();
                    // meta may be null here, and either list may be empty.
                    res.meta = meta;
                    res.sessions = sessions;
                    res.studios = studios;
                    return res;
                } catch (JSONException j) {
                    // Any JSON error, such as data not being an array, discards all partial
                    // results and the method returns null.
                    j.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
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
}
