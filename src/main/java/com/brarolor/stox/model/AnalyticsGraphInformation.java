/*
 * Holds two extreme GraphData points, mapping the JSON keys "maximumValue" and "minimumValue" to
 * highestData and lowestData; either one is null if its key is missing.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

public class AnalyticsGraphInformation {

	@SerializedName("maximumValue")
	private GraphData highestData;

	@SerializedName("minimumValue")
	private GraphData lowestData;


	public GraphData getLowestData() {
		return lowestData;
	}

	public void setLowestData(GraphData lowestData) {
		this.lowestData = lowestData;
	}

	public GraphData getHighestData() {
		return highestData;
	}

	public void setHighestData(GraphData highestData) {
		this.highestData = highestData;
	}
}
