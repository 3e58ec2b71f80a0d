/*
 * Sorts market indexes into three regional lists, Europe, US and Asia, each read from its own JSON
 * key. All three hold the same MarketIndex type. A region the payload leaves out is null rather
 * than an empty list, so callers check each list before iterating.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MarketIndexList{

	@SerializedName("europeIndexes")
	private List<MarketIndex> europeIndexes;

	@SerializedName("usIndexes")
	private List<MarketIndex> usIndexes;

	@SerializedName("asiaIndexes")
	private List<MarketIndex> asiaIndexes;

	public List<MarketIndex> getUsIndexes() {
		return usIndexes;
	}

	public void setUsIndexes(List<MarketIndex> usIndexes) {
		this.usIndexes = usIndexes;
	}

	public List<MarketIndex> getEuropeIndexes() {
		return europeIndexes;
	}

	public void setEuropeIndexes(List<MarketIndex> europeIndexes) {
		this.europeIndexes = europeIndexes;
	}

	public List<MarketIndex> getAsiaIndexes() {
		return asiaIndexes;
	}

	public void setAsiaIndexes(List<MarketIndex> asiaIndexes) {
		this.asiaIndexes = asiaIndexes;
	}
}
