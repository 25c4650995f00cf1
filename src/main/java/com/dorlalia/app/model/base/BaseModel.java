/*
 * Shared JSON base that records each instance's runtime class name and an optional error message.
 */
package com.dorlalia.app.model.base;

import app.http.JsonBean;

public abstract class BaseModel extends JsonBean {
    public final String tag = getClass().getSimpleName();

    protected String errorMessage = null;

}
