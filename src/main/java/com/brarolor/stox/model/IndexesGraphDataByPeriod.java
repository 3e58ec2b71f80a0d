/*
 * Groups IndexesGraphData by time range: weekly, monthly, three-monthly and yearly, each under its
 * own JSON key. A caller picks the range it needs through the matching getter. A range the server
 * leaves out stays null, so check it before reading its series.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

public class IndexesGraphDataByPeriod {
	@SerializedName("weekly")
	private IndexesGraphData weeklyData;

	@SerializedName("monthly")
	private IndexesGraphData monthlyData;

	/**
	 * The key is "threeMonthly" while the field adds a Data suffix, so keep the annotation in step
	 * when renaming.
	 */
	@SerializedName("threeMonthly")
	private IndexesGraphData threeMonthlyData;

	@SerializedName("yearly")
	private IndexesGraphData yearlyData;

	public IndexesGraphData getWeeklyData() {
		return weeklyData;
	}

	public void setWeeklyData(IndexesGraphData weeklyData) {
		this.weeklyData = weeklyData;
	}

	public IndexesGraphData getMonthlyData() {
		return monthlyData;
	}

	public void setMonthlyData(IndexesGraphData monthlyData) {
		this.monthlyData = monthlyData;
	}

	public IndexesGraphData getThreeMonthlyData() {
		return threeMonthlyData;
	}

	public void setThreeMonthlyData(IndexesGraphData threeMonthlyData) {
		this.threeMonthlyData = threeMonthlyData;
	}

	public IndexesGraphData getYearlyData() {
		return yearlyData;
	}

	public void setYearlyData(IndexesGraphData yearlyData) {
		this.yearlyData = yearlyData;
	}
}
