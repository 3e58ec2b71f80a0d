/*
 * Holds the details of one fund as the server sends them: its name, id and code, a value, texts
 * for purpose, strategy and comparison, a history URL, two dates, and figures for share count,
 * totals, returns, participants and risk. Gson fills each field from the key of the same name. The
 * class has no logic, so any formatting, parsing or unit conversion is left to the caller.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

public class FundAdditionalData {
	@SerializedName("name")
	private String name;

	@SerializedName("id")
	private String id;

	@SerializedName("code")
	private String code;

	/**
	 * Primitive double: a missing "value" key reads as 0.0, which cannot be told apart from a real
	 * zero; the same holds for every double and int field here.
	 */
	@SerializedName("value")
	private double value;

	@SerializedName("fundPurpose")
	private String fundPurpose;

	@SerializedName("fundStrategy")
	private String fundStrategy;

	@SerializedName("fundCompare")
	private String fundCompare;

	/**
	 * Kept as a plain string; nothing in this class checks that it is a well-formed URL.
	 */
	@SerializedName("fundHistoryUrl")
	private String fundHistoryUrl;

	/**
	 * Both dates stay raw strings exactly as sent; they are not parsed here, so callers must parse
	 * them in whatever format the server uses.
	 */
	@SerializedName("publicOfferingDate")
	private String publicOfferingDate;

	@SerializedName("establishmentDate")
	private String establishmentDate;

	@SerializedName("shareCount")
	private double shareCount;

	@SerializedName("fundGrandTotal")
	private double fundGrandTotal;

	@SerializedName("fundReturnAll")
	private double fundReturnAll;

	/**
	 * fundReturnAll and fundReturnRatio are separate values from the payload; this class does not
	 * derive one from the other.
	 */
	@SerializedName("fundReturnRatio")
	private double fundReturnRatio;

	/**
	 * Typed as double although it holds a count, so Gson accepts the number whether or not it has
	 * a fractional part; round it before showing it as a whole number.
	 */
	@SerializedName("numberOfParticipants")
	private double numberOfParticipants;

	/**
	 * An int, so a fractional number under "riskValue" fails to parse; riskInfo holds separate
	 * text from its own key.
	 */
	@SerializedName("riskValue")
	private int riskValue;

	@SerializedName("riskInfo")
	private String riskInfo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public String getFundPurpose() {
		return fundPurpose;
	}

	public void setFundPurpose(String fundPurpose) {
		this.fundPurpose = fundPurpose;
	}

	public String getFundStrategy() {
		return fundStrategy;
	}

	public void setFundStrategy(String fundStrategy) {
		this.fundStrategy = fundStrategy;
	}

	public String getFundCompare() {
		return fundCompare;
	}

	public void setFundCompare(String fundCompare) {
		this.fundCompare = fundCompare;
	}

	public String getFundHistoryUrl() {
		return fundHistoryUrl;
	}

	public void setFundHistoryUrl(String fundHistoryUrl) {
		this.fundHistoryUrl = fundHistoryUrl;
	}

	public String getPublicOfferingDate() {
		return publicOfferingDate;
	}

	public void setPublicOfferingDate(String publicOfferingDate) {
		this.publicOfferingDate = publicOfferingDate;
	}

	public String getEstablishmentDate() {
		return establishmentDate;
	}

	public void setEstablishmentDate(String establishmentDate) {
		this.establishmentDate = establishmentDate;
	}

	public double getShareCount() {
		return shareCount;
	}

	public void setShareCount(double shareCount) {
		this.shareCount = shareCount;
	}

	public double getFundGrandTotal() {
		return fundGrandTotal;
	}

	public void setFundGrandTotal(double fundGrandTotal) {
		this.fundGrandTotal = fundGrandTotal;
	}

	public double getFundReturnAll() {
		return fundReturnAll;
	}

	public void setFundReturnAll(double fundReturnAll) {
		this.fundReturnAll = fundReturnAll;
	}

	public double getFundReturnRatio() {
		return fundReturnRatio;
	}

	public void setFundReturnRatio(double fundReturnRatio) {
		this.fundReturnRatio = fundReturnRatio;
	}

	public double getNumberOfParticipants() {
		return numberOfParticipants;
	}

	public void setNumberOfParticipants(double numberOfParticipants) {
		this.numberOfParticipants = numberOfParticipants;
	}

	public String getRiskInfo() {
		return riskInfo;
	}

	public void setRiskInfo(String riskInfo) {
		this.riskInfo = riskInfo;
	}

	public int getRiskValue() {
		return riskValue;
	}

	public void setRiskValue(int riskValue) {
		this.riskValue = riskValue;
	}
}
