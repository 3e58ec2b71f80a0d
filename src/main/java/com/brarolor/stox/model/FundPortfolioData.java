/*
 * Holds one named share of a fund's portfolio: a name and its value.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

public class FundPortfolioData {
	@SerializedName("portfolioName")
	private String portfolioName;

	/**
	 * A float, unlike the double amounts elsewhere in the model, so only about seven significant
	 * digits survive parsing.
	 */
	@SerializedName("value")
	private float value;

	public String getPortfolioName() {
		return portfolioName;
	}

	public void setPortfolioName(String portfolioName) {
		this.portfolioName = portfolioName;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}
}
