/*
 * Gson holder for one news item: its date, text, image link and link to open, all read-only after
 * parsing.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class News {
    /**
     * Parsed with the Gson instance's date settings; a missing key leaves it null.
     */
    @SerializedName("newsDate")
    private Date newsDate;
    @SerializedName("content")
    private String content;
    @SerializedName("newsImageUrl")
    private String newsImageUrl;
    @SerializedName("linkUrl")
    private String linkUrl;

    public Date getNewsDate() {
        return newsDate;
    }

    public String getContent() {
        return content;
    }

    public String getNewsImageUrl() {
        return newsImageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
