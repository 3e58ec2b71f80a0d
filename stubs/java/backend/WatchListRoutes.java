// Stand-in for the app's backend: its watch list endpoints.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** The caller's watch list, its home-screen widget, and the markets' indexes. */
class WatchListRoutes {

  static void register(StandInServer server) {
    server.on("POST", "/api/watchlist", req -> {
      req.user.watchList.add(req.market.need(req.need("code")).code);
      return Json.ok(true);
    });
    server.on("DELETE", "/api/watchlist", req -> Json.ok(req.user.watchList.remove(req.need("code"))));
    server.on("GET", "/api/watchlist", WatchListRoutes::watchList);
    server.on("GET", "/api/watchlist/widget", req -> Json.obj("watchlistData", stocks(req)));
    server.on("GET", "/api/watchlist/graphByPeriod", req -> graphs(req.market, req.need("country"), req.need("period")));
  }

  /** The app's WatchList: the watched instruments, each market's indexes, and the US indexes over one week. */
  private static Object watchList(Req req) {
    Market market = req.market;
    Market.Instrument c = market.get(req.user.currency);
    JsonObject currency = c == null ? null : UserRoutes.currency(req, c);
    JsonObject indexes = Json.obj("usIndexes", indexes(market, "us"), "europeIndexes", indexes(market, "europe"),
            "asiaIndexes", indexes(market, "asia"));
    return Json.obj("indexData", indexes, "watchlistData", stocks(req), "currencyData", currency, "graphData", graphs(market, "us", "w"));
  }

  /** The watched instruments at today's price, in the order added. */
  private static List<JsonObject> stocks(Req req) {
    List<JsonObject> list = new ArrayList<>();
    for (String code : req.user.watchList) {
      list.add(req.market.stock(req.market.need(code)));
    }
    return list;
  }

  private static List<JsonObject> indexes(Market market, String country) {
    List<JsonObject> list = new ArrayList<>();
    for (Market.Instrument i : marketIndexes(market, country)) {
      list.add(market.stock(i));
    }
    return list;
  }

  /** A market's three indexes over the period, as change in percent since its first day (one axis serves all three). */
  private static JsonObject graphs(Market market, String country, String period) {
    List<Market.Instrument> indexes = marketIndexes(market, country);
    return Json.obj("firstData", market.changes(indexes.get(0), indexes.get(0).currency, period),
            "secondData", market.changes(indexes.get(1), indexes.get(1).currency, period),
            "thirdData", market.changes(indexes.get(2), indexes.get(2).currency, period));
  }

  private static List<Market.Instrument> marketIndexes(Market market, String country) {
    JsonObject hours = market.markets.getAsJsonObject(country);
    JsonArray codes = hours == null ? new JsonArray() : hours.getAsJsonArray("indexes");
    if (codes.size() < 3) {
      throw new Req.Fail(400, "No indexes for country " + country);
    }
    List<Market.Instrument> list = new ArrayList<>();
    for (int k = 0; k < 3; k++) {
      list.add(market.need(codes.get(k).getAsString()));
    }
    return list;
  }
}
