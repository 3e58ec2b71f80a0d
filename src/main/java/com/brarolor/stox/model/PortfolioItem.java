/*
 * Extends Stock with the figures for one holding: the average buy price, the share count, the
 * holder amount, the sell totals, the profit after selling, a progress value and a currency image
 * URL. Gson reads each annotated field from its named key and leaves a missing number at 0.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PortfolioItem extends Stock {

	@SerializedName("buyPriceAvg")
	private double buyPriceAvg;

	/**
	 * A double, so fractional share counts are kept as sent.
	 */
	@SerializedName("totalNumberOfShares")
	private double totalNumberOfShares;

	@SerializedName("holderAmount")
	private double holderAmount;

	/**
	 * An int flag, not a boolean, so the payload must send a number here; a missing key reads as
	 * 0.
	 */
	@SerializedName("isHolderCurrency")
	private int isHolderCurrency;

	@SerializedName("totalSellAmount")
	private double totalSellAmount;

	@SerializedName("totalProfitAfterSell")
	private double totalProfitAfterSell;

	/**
	 * Taken as sent; nothing here limits it to a range.
	 */
	@SerializedName("itemProgressValue")
	private double itemProgressValue;

	@SerializedName("currencyImageUrl")
	private String currencyImageUrl;

	private List<GraphData> graphDataList;

	public double getBuyPriceAvg() {
		return buyPriceAvg;
	}

	public void setBuyPriceAvg(double buyPriceAvg) {
		this.buyPriceAvg = buyPriceAvg;
	}

	public double getTotalNumberOfShares() {
		return totalNumberOfShares;
	}

	public void setTotalNumberOfShares(double totalNumberOfShares) {
		this.totalNumberOfShares = totalNumberOfShares;
	}

	public int getIsHolderCurrency() {
		return isHolderCurrency;
	}

	public void setIsHolderCurrency(int isHolderCurrency) {
		this.isHolderCurrency = isHolderCurrency;
	}

	public double getHolderAmount() {
		return holderAmount;
	}

	public void setHolderAmount(double holderAmount) {
		this.holderAmount = holderAmount;
	}

	public double getTotalSellAmount() {
		return totalSellAmount;
	}

	public void setTotalSellAmount(double totalSellAmount) {
		this.totalSellAmount = totalSellAmount;
	}

	public double getTotalProfitAfterSell() {
		return totalProfitAfterSell;
	}

	public void setTotalProfitAfterSell(double totalProfitAfterSell) {
		this.totalProfitAfterSell = totalProfitAfterSell;
	}

	public double getItemProgressValue() {
		return itemProgressValue;
	}

	public void setItemProgressValue(double itemProgressValue) {
		this.itemProgressValue = itemProgressValue;
	}

	public String getCurrencyImageUrl() {
		return currencyImageUrl;
	}

	public void setCurrencyImageUrl(String currencyImageUrl) {
		this.currencyImageUrl = currencyImageUrl;
	}

	public List<GraphData> getGraphDataList() {
		return graphDataList;
	}

	public void setGraphDataList(List<GraphData> graphDataList) {
		this.graphDataList = graphDataList;
	}
}
