// Stand-in for the app's backend: its analytics and portfolio widget endpoints.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The caller's analytics page and the portfolio home-screen widget (valued by Portfolio, in the base currency). */
class AnalyticsRoutes {

  private static final Map<String, String> COUNTRIES = Map.of("us", "USA", "europe", "Europe", "asia", "Asia",
          "coin", "Crypto", "tr", "Turkey");

  static void register(StandInServer server) {
    server.on("GET", "/api/analytics", AnalyticsRoutes::analytics);
    server.on("GET", "/api/analytics/graphHistory", req -> {
      List<JsonObject> series = Portfolio.series(req.user, req.market, req.need("period"));
      return Json.obj("graphDataList", series, "additionalGraphInformation", lowAndHigh(series));
    });
    server.on("GET", "/api/portfolio/widget", req -> Json.obj("portfolioData",
            Json.obj("portfolioBalance", Portfolio.balance(req.user, req.market)), "graphData", Portfolio.graph(req.user, req.market)));
  }

  /** The app's Analytics. */
  private static Object analytics(Req req) {
    UserState u = req.user;
    Market m = req.market;
    JsonObject portfolio = Portfolio.data(u, m, req.server.port());
    JsonObject graph = Portfolio.graph(u, m);
    // Each row's value in the base currency, grouped by row, by market and by sector (the first tag).
    Map<String, Double> main = new LinkedHashMap<>();
    Map<String, Double> countries = new LinkedHashMap<>();
    Map<String, Double> sectors = new LinkedHashMap<>();
    for (JsonElement e : portfolio.getAsJsonArray("portfolioList")) {
      JsonObject item = e.getAsJsonObject();
      String code = item.get("code").getAsString();
      double value = item.get("totalNumberOfShares").getAsDouble() * item.get("value").getAsDouble();
      Market.Instrument i = m.need(code);
      JsonArray tags = MarketRoutes.array(i.data, "tags");
      boolean cash = "currency".equals(i.type);
      main.merge(code, value, Double::sum);
      countries.merge(cash ? "Cash" : COUNTRIES.getOrDefault(i.market, i.market), value, Double::sum);
      sectors.merge(cash ? "Cash" : tags.size() > 0 ? tags.get(0).getAsString() : "Other", value, Double::sum);
    }
    JsonObject pies = Json.obj("mainChartData", slices(main), "countryChartData", slices(countries), "sectorChartData", slices(sectors));
    return Json.obj("portfolioData", portfolio, "graphData", graph,
            "additionalGraphInformation", lowAndHigh(graph.getAsJsonArray("graphDataList")), "pieChartData", pies,
            "yesterdayPnlData", dailyPnl(u, m), "topPerformersList", topPerformers(u, m));
  }

  private static List<JsonObject> slices(Map<String, Double> values) {
    List<JsonObject> list = new ArrayList<>();
    values.forEach((name, value) -> list.add(Json.obj("name", name, "count", Json.round(value, 2))));
    list.sort((a, b) -> Double.compare(b.get("count").getAsDouble(), a.get("count").getAsDouble()));
    return list;
  }

  /** The lowest and highest points of a series (the first of equal ones); null for an empty series. */
  private static JsonObject lowAndHigh(Iterable<?> series) {
    JsonObject low = null;
    JsonObject high = null;
    for (Object o : series) {
      JsonObject point = (JsonObject) o;
      double value = point.get("value").getAsDouble();
      if (low == null || value < low.get("value").getAsDouble()) {
        low = point;
      }
      if (high == null || value > high.get("value").getAsDouble()) {
        high = point;
      }
    }
    return low == null ? null : Json.obj("minimumValue", low, "maximumValue", high);
  }

  /** What the holdings at yesterday's close made or lost since, in the base currency; null when nothing was held. */
  private static JsonObject dailyPnl(UserState u, Market m) {
    String base = Portfolio.base(u);
    int today = m.days - 1;
    double before = Portfolio.value(u, m, today - 1);
    if (before <= 0) {
      return null;
    }
    double difference = 0;
    for (Market.Instrument i : m.all()) {
      double units = "currency".equals(i.type) ? Portfolio.cash(u, m, i.code, today - 1) : Portfolio.quantity(u, m, i.code, today - 1);
      if (units != 0) {
        difference += units * (m.priceIn(i, base, today) - m.priceIn(i, base, today - 1));
      }
    }
    return Json.obj("differenceAmount", Json.round(difference, 2), "differencePercentage", Json.round(difference / before * 100, 2));
  }

  /** The five holdings with the biggest profit (above zero), biggest first; totalValue is the profit. */
  private static List<JsonObject> topPerformers(UserState u, Market m) {
    List<JsonObject> list = new ArrayList<>();
    for (String code : u.holdings()) {
      double profit = Portfolio.profit(u, m, code);
      if (profit > 0) {
        list.add(Json.obj("code", code, "totalValue", Json.round(profit, 2)));
      }
    }
    list.sort((a, b) -> Double.compare(b.get("totalValue").getAsDouble(), a.get("totalValue").getAsDouble()));
    return new ArrayList<>(list.subList(0, Math.min(5, list.size())));
  }
}
