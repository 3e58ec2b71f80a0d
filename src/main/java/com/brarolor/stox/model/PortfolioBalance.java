/*
 * Holds the headline portfolio figures: the total amount, the total profit, that profit as a
 * percentage, and the currency as both a symbol and a code.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

public class PortfolioBalance {

	@SerializedName("totalPortfolioAmount")
	private double totalPortfolioAmount;

	@SerializedName("totalProfit")
	private double totalProfit;

	/**
	 * Stored as sent; the class does not recompute it from totalProfit and totalPortfolioAmount,
	 * so the three numbers agree only when the server makes them agree.
	 */
	@SerializedName("totalProfitPercentage")
	private double totalProfitPercentage;

	/**
	 * Symbol and code are kept as separate strings, and each one is null when its key is absent.
	 */
	@SerializedName("currencySymbol")
	private String currencySymbol;

	@SerializedName("currencyCode")
	private String currencyCode;


	public double getTotalPortfolioAmount() {
		return totalPortfolioAmount;
	}

	public void setTotalPortfolioAmount(double totalPortfolioAmount) {
		this.totalPortfolioAmount = totalPortfolioAmount;
	}

	public double getTotalProfit() {
		return totalProfit;
	}

	public void setTotalProfit(double totalProfit) {
		this.totalProfit = totalProfit;
	}

	public double getTotalProfitPercentage() {
		return totalProfitPercentage;
	}

	public void setTotalProfitPercentage(double totalProfitPercentage) {
		this.totalProfitPercentage = totalProfitPercentage;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}
}
