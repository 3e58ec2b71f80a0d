/*
 * Bundles the portfolio data, the market index list and a graph into one object that Gson reads
 * from a single response.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DashBoard {

	@SerializedName("portfolioData")
	private Portfolio portfolioData;

	/**
	 * The JSON key is "indexData", and although the field holds a list, it and its accessors use
	 * the singular name marketIndex.
	 */
	@SerializedName("indexData")
	private List<MarketIndex> marketIndex;

	@SerializedName("graphData")
	private Graph graph;


	public Portfolio getPortfolioData() {
		return portfolioData;
	}

	public void setPortfolioData(Portfolio portfolioData) {
		this.portfolioData = portfolioData;
	}

	public List<MarketIndex> getMarketIndex() {
		return marketIndex;
	}

	public void setMarketIndex(List<MarketIndex> marketIndex) {
		this.marketIndex = marketIndex;
	}

	public Graph getGraph() {
		return graph;
	}

	public void setGraph(Graph graph) {
		this.graph = graph;
	}
}
