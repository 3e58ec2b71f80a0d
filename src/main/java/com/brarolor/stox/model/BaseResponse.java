package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

/**
 * Generic reply body. Most callers only read the HTTP status; the purchase check reads isSuccess.
 */
public class BaseResponse {
    @SerializedName(value = "isSuccess", alternate = {"success"})
    private boolean isSuccess;

    public boolean isSuccess() {
        return isSuccess;
    }
}
