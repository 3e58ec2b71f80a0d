// Stand-in for the app's backend: its fund endpoints.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** The fund detail page, the fund list, benchmarks and fund comparison. */
class FundRoutes {

  static void register(StandInServer server) {
    server.on("GET", "/api/fund", FundRoutes::detail);
    server.on("GET", "/api/fund/all", req -> {
      List<JsonObject> list = new ArrayList<>();
      for (Market.Instrument i : req.market.ofType("fund")) {
        list.add(req.market.searchStock(i));
      }
      return list;
    });
    server.on("GET", "/api/fund/getBenchmarkByPeriod",
            req -> benchmarks(req.market, fund(req, req.need("code")), req.need("period")));
    server.on("GET", "/api/fund/getCompareByPeriod",
            req -> compare(req.market, fund(req, req.need("mainCode")), req.q("secondCode"), req.need("period")));
  }

  private static Market.Instrument fund(Req req, String code) {
    Market.Instrument i = req.market.need(code);
    if (!"fund".equals(i.type)) {
      throw new Req.Fail(404, code + " is not a fund");
    }
    return i;
  }

  /** The app's FundDetail; its compare and benchmark data are for one month. */
  private static Object detail(Req req) {
    Market market = req.market;
    Market.Instrument i = fund(req, req.need("code"));
    JsonObject f = i.data.getAsJsonObject("fund");
    double value = market.price(i);
    double shares = f.get("shareCount").getAsDouble();
    JsonObject additional = Json.obj("name", i.name, "id", i.code, "code", i.code, "value", value,
            "fundPurpose", Json.str(f, "purpose"), "fundStrategy", Json.str(f, "strategy"), "fundCompare", Json.str(f, "compare"),
            "fundHistoryUrl", "https://example.com/funds/" + i.code.toLowerCase(),
            "publicOfferingDate", Json.str(f, "publicOfferingDate"), "establishmentDate", Json.str(f, "establishmentDate"),
            "shareCount", shares, "fundGrandTotal", Json.round(shares * value, 2),
            "fundReturnAll", Json.round((value / i.closes[0] - 1) * 100, 2), "fundReturnRatio", market.change(i, i.currency, "y"),
            "numberOfParticipants", f.get("participants").getAsDouble(), "riskValue", f.get("risk").getAsInt(),
            "riskInfo", Json.str(f, "riskInfo"));
    List<JsonObject> split = new ArrayList<>();
    for (JsonElement e : f.getAsJsonArray("split")) {
      JsonArray part = e.getAsJsonArray();
      split.add(Json.obj("portfolioName", part.get(0).getAsString(), "value", part.get(1).getAsDouble()));
    }
    return Json.obj("detailData", market.stock(i), "isExistWatchlist", req.user.watchList.contains(i.code),
            "transactionData", market.transactions(req.user, i.code), "additionalData", additional,
            "fundPortfolioData", split, "compareData", compare(market, i, null, "1m"),
            "benchmarkData", benchmarks(market, i, "1m"));
  }

  /** The fund's return and its benchmarks' over the period, in percent, in the fund's currency and in USD. */
  private static List<JsonObject> benchmarks(Market market, Market.Instrument fund, String period) {
    List<JsonObject> list = new ArrayList<>();
    list.add(Json.obj("originalName", fund.code, "originalValue", market.change(fund, fund.currency, period),
            "type", "fund", "fundValueUsd", market.change(fund, "USD", period), "benchmarkValueUsd", 0));
    for (JsonElement code : fund.data.getAsJsonObject("fund").getAsJsonArray("benchmarks")) {
      Market.Instrument b = market.need(code.getAsString());
      list.add(Json.obj("originalName", b.name, "originalValue", market.change(b, fund.currency, period),
              "type", "benchmark", "fundValueUsd", 0, "benchmarkValueUsd", market.change(b, "USD", period)));
    }
    return list;
  }

  /** Both funds' change in percent over the period, oldest first; no second fund gives an empty list. */
  private static JsonObject compare(Market market, Market.Instrument main, String secondCode, String period) {
    Market.Instrument second = secondCode == null ? null : market.need(secondCode);
    return Json.obj("mainValues", market.changes(main, main.currency, period),
            "secondValues", second == null ? new ArrayList<>() : market.changes(second, main.currency, period));
  }
}
