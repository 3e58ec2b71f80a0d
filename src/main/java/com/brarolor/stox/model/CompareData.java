/*
 * Holds up to three CompareGraph series; any slot the payload omits is null. The fields are
 * package-private, so classes in this package can reach them without the accessors.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

public class CompareData {
	@SerializedName("firstData")
	CompareGraph firstData;

	@SerializedName("secondData")
	CompareGraph secondData;

	@SerializedName("thirdData")
	CompareGraph thirdData;

	public CompareGraph getFirstData() {
		return firstData;
	}

	public void setFirstData(CompareGraph firstData) {
		this.firstData = firstData;
	}

	public CompareGraph getSecondData() {
		return secondData;
	}

	public void setSecondData(CompareGraph secondData) {
		this.secondData = secondData;
	}

	public CompareGraph getThirdData() {
		return thirdData;
	}

	public void setThirdData(CompareGraph thirdData) {
		this.thirdData = thirdData;
	}
}
