/*
 * Request body that pairs a purchased product id with its purchase token. Gson writes each field
 * under its annotated JSON name.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

public class PurchaseValidate {
    @SerializedName("productId")
    private String productId;
    @SerializedName("purchaseToken")
    private String purchaseToken;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
