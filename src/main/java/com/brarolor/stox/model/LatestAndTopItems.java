/*
 * Keeps "latestItems" as a raw Gson JsonObject instead of a typed model, so its shape is not
 * checked at parse time and callers read its members by name; stockType is a plain string beside
 * it.
 */
package com.brarolor.stox.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class LatestAndTopItems {

	@SerializedName("latestItems")
	JsonObject latestItems;

	@SerializedName("stockType")
	String stockType;

	public JsonObject getLatestItems() {
		return latestItems;
	}

	public void setLatestItems(JsonObject latestItems) {
		this.latestItems = latestItems;
	}

	public String getStockType() {
		return stockType;
	}

	public void setStockType(String stockType) {
		this.stockType = stockType;
	}
}
