/*
 * Gson fills the four server fields, which have only getters; the list screen toggles the extra
 * flag through setChecked.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

public class Currency {
    @SerializedName("code")
    private String code;
    @SerializedName("symbol")
    private String symbol;
    @SerializedName("filterName")
    private String filterName;
    @SerializedName("currencyImageUrl")
    private String currencyImageUrl;
    /**
     * Selection state of the currency list, set on the client only.
     */
    private boolean isChecked;

    public String getCode() {
        return code;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getFilterName() {
        return filterName;
    }

    public String getCurrencyImageUrl() {
        return currencyImageUrl;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * The field has no annotation, but Gson still matches it by its name, so a reply or request
     * body can carry isChecked too.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
