/*
 * Gson holder for the portfolio reply: the list of holdings and the balance block, each left null
 * when its key is absent.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Portfolio {
    @SerializedName("portfolioList")
    private List<PortfolioItem> portfolioList;
    @SerializedName("portfolioBalance")
    private PortfolioBalance portfolioBalance;

    public List<PortfolioItem> getPortfolioList() {
        return portfolioList;
    }

    public PortfolioBalance getPortfolioBalance() {
        return portfolioBalance;
    }
}
