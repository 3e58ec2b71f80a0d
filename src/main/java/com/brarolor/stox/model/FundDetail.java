/*
 * Gathers a fund's data into one Gson-parsed object: the base Stock record, a watchlist flag, its
 * transactions, extra fund facts, the portfolio split, two comparison series and benchmarks. Each
 * part comes from its own key and is null when that key is absent, except the watchlist flag,
 * which defaults to false.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FundDetail {
	/**
	 * The "detailData" key is read into the declared type Stock, so Gson keeps only the fields
	 * Stock itself declares.
	 */
	@SerializedName("detailData")
	private Stock stock;

	/**
	 * Primitive boolean, so a missing key reads as false, the same value as "not on the
	 * watchlist".
	 */
	@SerializedName("isExistWatchlist")
	private boolean isExistWatchlist;

	@SerializedName("transactionData")
	private List<Transaction> transactionList;

	@SerializedName("additionalData")
	private FundAdditionalData additionalData;

	@SerializedName("fundPortfolioData")
	private List<FundPortfolioData> fundPortfolioData;

	@SerializedName("compareData")
	private FundCompare compareData;

	@SerializedName("benchmarkData")
	private List<FundBenchmark> benchmarkData;

	public Stock getStock() {
		return stock;
	}

	public void setStock(Stock stock) {
		this.stock = stock;
	}

	/**
	 * The accessors use bean-style names without the "is" prefix in the setter; Gson reads and
	 * writes the field directly, so renaming the accessors does not affect parsing.
	 */
	public boolean isExistWatchlist() {
		return isExistWatchlist;
	}

	public void setExistWatchlist(boolean isExistWatchlist) {
		this.isExistWatchlist = isExistWatchlist;
	}

	public List<Transaction> getTransactionList() {
		return transactionList;
	}

	public void setTransactionList(List<Transaction> transactionList) {
		this.transactionList = transactionList;
	}

	public FundAdditionalData getAdditionalData() {
		return additionalData;
	}

	public void setAdditionalData(FundAdditionalData additionalData) {
		this.additionalData = additionalData;
	}

	public List<FundPortfolioData> getFundPortfolioData() {
		return fundPortfolioData;
	}

	public void setFundPortfolioData(List<FundPortfolioData> fundPortfolioData) {
		this.fundPortfolioData = fundPortfolioData;
	}

	public FundCompare getCompareData() {
		return compareData;
	}

	public void setCompareData(FundCompare compareData) {
		this.compareData = compareData;
	}

	public List<FundBenchmark> getBenchmarkData() {
		return benchmarkData;
	}

	public void setBenchmarkData(List<FundBenchmark> benchmarkData) {
		this.benchmarkData = benchmarkData;
	}
}
