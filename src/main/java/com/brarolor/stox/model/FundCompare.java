/*
 * Holds two series of FundCompareGraphData, read from "mainValues" and "secondValues"; nothing
 * here requires the two lists to be the same length.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FundCompare {
	@SerializedName("mainValues")
	private List<FundCompareGraphData> mainValues;

	@SerializedName("secondValues")
	private List<FundCompareGraphData> secondValues;


	public List<FundCompareGraphData> getMainValues() {
		return mainValues;
	}

	public void setMainValues(List<FundCompareGraphData> mainValues) {
		this.mainValues = mainValues;
	}

	public List<FundCompareGraphData> getSecondValues() {
		return secondValues;
	}

	public void setSecondValues(List<FundCompareGraphData> secondValues) {
		this.secondValues = secondValues;
	}
}
