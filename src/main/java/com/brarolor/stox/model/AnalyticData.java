/*
 * Pairs the portfolio totals with the pie chart lists for one analytics response; Gson reads both
 * from keys that differ from the field names.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

public class AnalyticData {

	/**
	 * Read from "portfolioInformation"; stays null when that key is absent.
	 */
	@SerializedName("portfolioInformation")
	private PortfolioBalance portfolioBalance;

	@SerializedName("portfolioListAndPieChartData")
	private AnalyticsPieChartData analyticsPieChartData;

	public PortfolioBalance getPortfolioBalance() {
		return portfolioBalance;
	}

	public void setPortfolioBalance(PortfolioBalance portfolioBalance) {
		this.portfolioBalance = portfolioBalance;
	}

	public AnalyticsPieChartData getAnalyticsPieChartData() {
		return analyticsPieChartData;
	}

	public void setAnalyticsPieChartData(AnalyticsPieChartData analyticsPieChartData) {
		this.analyticsPieChartData = analyticsPieChartData;
	}

}
