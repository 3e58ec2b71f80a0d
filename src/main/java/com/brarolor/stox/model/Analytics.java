/*
 * Gathers what one analytics response carries: the top performers, a graph, the pie chart lists,
 * the previous day's profit and loss, the portfolio data and the extreme graph points. Gson fills
 * each nested object from its own key. Any key the server leaves out makes that part null, so
 * callers check a part before using it.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Analytics {

	@SerializedName("topPerformersList")
	private List<TopPerformersItem> topPerformersList;

	@SerializedName("graphData")
	private Graph graphData;

	@SerializedName("pieChartData")
	private AnalyticsPieChartData pieChartData;

	@SerializedName("yesterdayPnlData")
	private YesterdayPnlData yesterdayPnlData;

	@SerializedName("portfolioData")
	private Portfolio portfolioData;

	/**
	 * Read from "additionalGraphInformation" but named for its content, the highest and lowest
	 * GraphData points held by AnalyticsGraphInformation.
	 */
	@SerializedName("additionalGraphInformation")
	private AnalyticsGraphInformation minMaxInformation;


	public Portfolio getPortfolioData() {
		return portfolioData;
	}

	public void setPortfolioData(Portfolio portfolioData) {
		this.portfolioData = portfolioData;
	}

	public Graph getGraphData() {
		return graphData;
	}

	public void setGraphData(Graph graphData) {
		this.graphData = graphData;
	}

	public AnalyticsPieChartData getPieChartData() {
		return pieChartData;
	}

	public void setPieChartData(AnalyticsPieChartData pieChartData) {
		this.pieChartData = pieChartData;
	}

	public AnalyticsGraphInformation getMinMaxInformation() {
		return minMaxInformation;
	}

	public void setMinMaxInformation(AnalyticsGraphInformation minMaxInformation) {
		this.minMaxInformation = minMaxInformation;
	}

	public YesterdayPnlData getYesterdayPnlData() {
		return yesterdayPnlData;
	}

	public void setYesterdayPnlData(YesterdayPnlData yesterdayPnlData) {
		this.yesterdayPnlData = yesterdayPnlData;
	}

	public List<TopPerformersItem> getTopPerformersList() {
		return topPerformersList;
	}

	public void setTopPerformersList(List<TopPerformersItem> topPerformersList) {
		this.topPerformersList = topPerformersList;
	}
}
