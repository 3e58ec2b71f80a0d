// Stand-in for the app's backend: its search and stock detail endpoints.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Search, the search screen's latest and top items, and the stock detail page. */
class MarketRoutes {

  static void register(StandInServer server) {
    server.on("GET", "/search", MarketRoutes::search);
    server.on("POST", "/api/transaction/latestAndTopItems", MarketRoutes::latestAndTopItems);
    server.on("GET", "/api/detail/more", MarketRoutes::detail);
    server.on("GET", "/api/detail/getGraphByPeriodAndCountry",
            req -> req.market.graph(req.market.need(req.need("code")), req.need("period")));
    server.on("GET", "/api/detail/getValueByDate", MarketRoutes::valueByDate);
    server.on("GET", "/api/detail/getCompareGraphByPeriodAndCountry", MarketRoutes::compare);
    server.on("GET", "/api/detail/tags", MarketRoutes::tags);
  }

  /** Instruments of stockType (stock or coin) whose code or name contains the text. */
  private static Object search(Req req) {
    String text = req.q("searchtext") == null ? "" : req.q("searchtext").toLowerCase();
    List<JsonObject> list = new ArrayList<>();
    for (Market.Instrument i : req.market.ofType(req.need("stockType"))) {
      if (i.code.toLowerCase().contains(text) || i.name.toLowerCase().contains(text)) {
        list.add(req.market.searchStock(i));
      }
    }
    return list;
  }

  /** latestItems as sent (known codes), and the five best of the day of stockType. */
  private static Object latestAndTopItems(Req req) {
    JsonObject body = req.json();
    Market market = req.market;
    List<JsonObject> latest = new ArrayList<>();
    if (body.has("latestItems")) {
      for (JsonElement code : body.getAsJsonArray("latestItems")) {
        Market.Instrument i = market.get(code.getAsString());
        if (i != null) {
          latest.add(market.searchStock(i));
        }
      }
    }
    List<Market.Instrument> top = market.ofType(Json.str(body, "stockType") == null ? "stock" : Json.str(body, "stockType"));
    top.sort((a, b) -> Double.compare(dayChange(market, b), dayChange(market, a)));
    List<JsonObject> topItems = new ArrayList<>();
    for (Market.Instrument i : top.subList(0, Math.min(5, top.size()))) {
      topItems.add(market.searchStock(i));
    }
    return Json.obj("topItemData", topItems, "latestItemData", latest);
  }

  private static double dayChange(Market market, Market.Instrument i) {
    return market.price(i) / i.closes[market.days - 2];
  }

  /** The app's StockDetail for code, with the caller's transactions, holding and watch list flag. */
  private static Object detail(Req req) {
    Market market = req.market;
    Market.Instrument i = market.need(req.need("code"));
    String symbol = market.symbol(i.currency);
    double low = Double.MAX_VALUE;
    double high = 0;
    for (int k = market.start("y"); k < market.days; k++) {
      low = Math.min(low, i.closes[k]);
      high = Math.max(high, i.closes[k]);
    }
    List<JsonObject> attributes = new ArrayList<>();
    attributes.add(Json.obj("name", "Market", "stringValue", i.exchange, "isMarketAttribute", true));
    attributes.add(Json.obj("name", "Previous close", "decimalValue", i.closes[market.days - 2], "isDecimal", true));
    attributes.add(Json.obj("name", "1M change", "decimalValue", market.change(i, i.currency, "m"), "isPercentage", true));
    attributes.add(Json.obj("name", "1Y change", "decimalValue", market.change(i, i.currency, "y"), "isPercentage", true));
    if (market.volumeName(i) != null) {
      attributes.add(Json.obj("name", "Volume", "stringValue", symbol + market.volumeName(i)));
    }
    List<JsonObject> right = new ArrayList<>();
    right.add(Json.obj("name", "52W high", "decimalValue", high, "isDecimal", true));
    right.add(Json.obj("name", "52W low", "decimalValue", low, "isDecimal", true));
    JsonObject information = Json.obj("information", market.stock(i), "detailAttributes", attributes, "rightDetailAttributes", right);

    List<JsonObject> news = new ArrayList<>();
    int n = 0;
    for (JsonElement e : array(i.data, "news")) {
      JsonObject item = e.getAsJsonObject();
      news.add(Json.obj("newsDate", Market.json(market.shift(Json.str(item, "date"))), "content", Json.str(item, "content"),
              "linkUrl", "https://example.com/news/" + i.code.toLowerCase() + "/" + (++n)));
    }
    List<JsonObject> metrics = new ArrayList<>();
    for (JsonElement e : array(i.data, "metrics")) {
      JsonArray metric = e.getAsJsonArray();
      if (metric.size() > 2) {
        metrics.add(Json.obj("name", metric.get(0).getAsString(), "decimalValue", metric.get(1).getAsDouble(), "isPercentage", true));
      } else if (metric.get(1).getAsJsonPrimitive().isNumber()) {
        metrics.add(Json.obj("name", metric.get(0).getAsString(), "decimalValue", metric.get(1).getAsDouble(), "isDecimal", true));
      } else {
        metrics.add(Json.obj("name", metric.get(0).getAsString(), "stringValue", metric.get(1).getAsString()));
      }
    }
    JsonObject totalOwned = null;
    if (!req.user.transactionsOf(i.code).isEmpty()) {
      double value = req.user.quantity(i.code) * market.price(i);
      totalOwned = Json.obj("totalOwned", req.user.quantity(i.code), "totalValue", Json.round(value, 2),
              "totalProfit", Json.round(value - req.user.netCost(i.code), 2));
    }
    // The rating is the share of buy advice in percent; the gauge's needle turns from -90 to 90 degrees.
    Double rating = i.data.has("rating") ? Json.round(i.data.get("rating").getAsDouble() * 1.8 - 90, 1) : null;
    String moving = Json.str(i.data, "moving");
    boolean firstTabIsDay = "us".equals(i.market) || "coin".equals(i.type);
    return Json.obj("detailData", information, "graphData", market.graph(i, firstTabIsDay ? "d" : "w"), "newsData", news,
            "transactionData", market.transactions(req.user, i.code), "tagsData", array(i.data, "tags"),
            "similarStocksData", similar(req, i), "advancedMetrics", metrics, "totalOwnedData", totalOwned,
            "ratingsData", rating, "isExistWatchlist", req.user.watchList.contains(i.code),
            "movingReasonData", moving == null ? null : Json.obj("title", moving));
  }

  /** What other holders of i also hold (most holders first), then instruments of its type sharing its tags; at most five. */
  private static List<JsonObject> similar(Req req, Market.Instrument i) {
    Map<String, Integer> score = new LinkedHashMap<>();
    for (UserState u : req.server.users()) {
      if (u != req.user && u.quantity(i.code) > 0) {
        for (String code : u.holdings()) {
          score.merge(code, 100, Integer::sum);
        }
      }
    }
    JsonArray tags = array(i.data, "tags");
    for (Market.Instrument other : req.market.ofType(i.type)) {
      for (JsonElement tag : array(other.data, "tags")) {
        if (tags.contains(tag)) {
          score.merge(other.code, 1, Integer::sum);
        }
      }
    }
    score.remove(i.code);
    List<String> codes = new ArrayList<>(score.keySet());
    codes.sort((a, b) -> score.get(b) - score.get(a));
    List<JsonObject> list = new ArrayList<>();
    for (String code : codes.subList(0, Math.min(5, codes.size()))) {
      list.add(req.market.stock(req.market.need(code)));
    }
    return list;
  }

  /** The close on date (yyyy/MM/dd), or no price before the history starts. */
  private static Object valueByDate(Req req) {
    Market.Instrument i = req.market.need(req.need("code"));
    int k = req.market.index(Market.day(req.need("date")));
    return k < 0 ? new JsonObject() : Json.obj("price", i.closes[k]);
  }

  /** The instrument against two others (its market's indexes, or a fund's benchmarks), in percent, in its currency. */
  private static Object compare(Req req) {
    Market market = req.market;
    Market.Instrument i = market.need(req.need("code"));
    String period = req.need("period");
    JsonArray others = i.data.has("fund") ? array(i.data.getAsJsonObject("fund"), "benchmarks")
            : array(i.market == null ? null : market.markets.getAsJsonObject(i.market), "indexes");
    List<JsonObject> series = new ArrayList<>();
    series.add(Json.obj("label", i.code, "graphData", market.changes(i, i.currency, period)));
    for (JsonElement code : others) {
      if (series.size() < 3 && !code.getAsString().equals(i.code)) {
        series.add(Json.obj("label", code.getAsString(), "graphData", market.changes(market.need(code.getAsString()), i.currency, period)));
      }
    }
    while (series.size() < 3) {
      series.add(Json.obj("label", "", "graphData", new ArrayList<>()));
    }
    return Json.obj("firstData", series.get(0), "secondData", series.get(1), "thirdData", series.get(2));
  }

  /** Other instruments with the tag. */
  private static Object tags(Req req) {
    String code = req.need("code");
    JsonElement tag = Json.GSON.toJsonTree(req.need("tag"));
    List<JsonObject> list = new ArrayList<>();
    for (Market.Instrument i : req.market.all()) {
      if (!i.code.equals(code) && array(i.data, "tags").contains(tag)) {
        list.add(req.market.searchStock(i));
      }
    }
    return list;
  }

  static JsonArray array(JsonObject object, String key) {
    return object != null && object.has(key) ? object.getAsJsonArray(key) : new JsonArray();
  }
}
