/*
 * Carries three ChartData lists for pie charts: a main split, a split by country and a split by
 * sector. Gson fills each list from its own key. A missing key gives null rather than an empty
 * list, so callers guard before iterating.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AnalyticsPieChartData {

	@SerializedName("mainChartData")
	private List<ChartData> mainChartData;

	@SerializedName("countryChartData")
	private List<ChartData> countryChartData;

	@SerializedName("sectorChartData")
	private List<ChartData> sectorChartData;

	public List<ChartData> getMainChartData() {
		return mainChartData;
	}

	public void setMainChartData(List<ChartData> mainChartData) {
		this.mainChartData = mainChartData;
	}

	public List<ChartData> getCountryChartData() {
		return countryChartData;
	}

	public void setCountryChartData(List<ChartData> countryChartData) {
		this.countryChartData = countryChartData;
	}

	public List<ChartData> getSectorChartData() {
		return sectorChartData;
	}

	public void setSectorChartData(List<ChartData> sectorChartData) {
		this.sectorChartData = sectorChartData;
	}
}
