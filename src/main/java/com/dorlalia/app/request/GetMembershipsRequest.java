/*
 * Sends the "get_memberships" request and decodes the JSON array it returns into a list of
 * Membership through GsonUtils. The parse override forwards to parseResponse.
 */
package com.dorlalia.app.request;

import android.content.Context;

import java.util.List;

import app.http.RequestBuilder;
import com.dorlalia.app.model.Membership;
import com.dorlalia.app.util2.GsonUtils;

public class GetMembershipsRequest extends RequestBuilder {
    public GetMembershipsRequest(Context context) {
        super(context, "get_memberships");
    }

    /**
     * Delegates to GsonUtils.fromJsonList with Membership.class. Null or whitespace-only input
     * yields null, as does any exception after its stack trace is printed.
     */
    public List<Membership> parseResponse(String content) {
        try {
            if (content != null && content.trim().length() > 0) {
                try {
                    return GsonUtils.fromJsonList(content, Membership.class);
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
    public Object parse(String content) {
        return parseResponse(content);
    }
}
