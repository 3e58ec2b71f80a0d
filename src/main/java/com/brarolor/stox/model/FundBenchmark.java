package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

/**
 * One bar of the fund benchmark chart. type is "fund" or "benchmark" and picks which USD
 * value applies.
 */
public class FundBenchmark {
    @SerializedName("originalName")
    private String originalName;
    @SerializedName("originalValue")
    private float originalValue;
    @SerializedName("type")
    private String type;
    @SerializedName("fundValueUsd")
    private double fundValueUsd;
    @SerializedName("benchmarkValueUsd")
    private double benchmarkValueUsd;

    public String getOriginalName() {
        return originalName;
    }

    public float getOriginalValue() {
        return originalValue;
    }

    public String getType() {
        return type;
    }

    public double getFundValueUsd() {
        return fundValueUsd;
    }

    public double getBenchmarkValueUsd() {
        return benchmarkValueUsd;
    }
}
