/*
 * Gson holder for one document's text under the content key, read-only after parsing.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

public class Document {
    @SerializedName("content")
    private String content;

    public String getContent() {
        return content;
    }
}
