/*
 * Wraps the list of StockGraphInformation found under the key "graphInformation"; the list is
 * null, not empty, when that key is absent.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DashBoardStockGraphs{
	@SerializedName("graphInformation")
	private List<StockGraphInformation> graphInformations;

	public List<StockGraphInformation> getGraphInformations() {
		return graphInformations;
	}

	public void setGraphInformations(List<StockGraphInformation> graphInformations) {
		this.graphInformations = graphInformations;
	}
}
