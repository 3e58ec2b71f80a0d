/*
 * Pairs portfolio data with a graph under the same "portfolioData" and "graphData" keys that
 * DashBoard uses, without the index list.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

public class PortfolioWidget {

	@SerializedName("portfolioData")
	private Portfolio portfolioData;

	@SerializedName("graphData")
	private Graph graph;

	public Portfolio getPortfolioData() {
		return portfolioData;
	}

	public void setPortfolioData(Portfolio portfolioData) {
		this.portfolioData = portfolioData;
	}

	public Graph getGraph() {
		return graph;
	}

	public void setGraph(Graph graph) {
		this.graph = graph;
	}
}
