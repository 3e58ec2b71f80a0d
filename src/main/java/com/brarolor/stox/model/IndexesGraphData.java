/*
 * Holds up to three GraphData series under "firstData", "secondData" and "thirdData";
 * IndexesGraphDataByPeriod keeps one such set per time range. The order the server sends decides
 * which series fills which slot.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IndexesGraphData {

	@SerializedName("firstData")
	private List<GraphData> firstData;

	@SerializedName("secondData")
	private List<GraphData> secondData;

	@SerializedName("thirdData")
	private List<GraphData> thirdData;


	public List<GraphData> getFirstData() {
		return firstData;
	}

	public void setFirstData(List<GraphData> firstData) {
		this.firstData = firstData;
	}

	public List<GraphData> getSecondData() {
		return secondData;
	}

	public void setSecondData(List<GraphData> secondData) {
		this.secondData = secondData;
	}

	public List<GraphData> getThirdData() {
		return thirdData;
	}

	public void setThirdData(List<GraphData> thirdData) {
		this.thirdData = thirdData;
	}
}
