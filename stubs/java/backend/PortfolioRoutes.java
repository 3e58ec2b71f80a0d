// Stand-in for the app's backend: its portfolio endpoints.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The caller's dashboard: holdings, balance, value graphs and the market index strip (valued by Portfolio). */
class PortfolioRoutes {

  static void register(StandInServer server) {
    server.on("GET", "/api/portfolio", req -> Json.obj("portfolioData", Portfolio.data(req.user, req.market, req.server.port()),
            "indexData", indexes(req), "graphData", Portfolio.graph(req.user, req.market)));
    server.on("GET", "/api/portfolio/graphHistory", req -> Portfolio.series(req.user, req.market, req.need("period")));
    server.on("GET", "/api/portfolio/getValuesByPeriod", PortfolioRoutes::valuesByPeriod);
    server.on("GET", "/api/portfolio/stockGraphs", PortfolioRoutes::stockGraphs);
    server.on("DELETE", "/api/portfolio", PortfolioRoutes::delete);
  }

  /** The indexes of the market holding the biggest part of the portfolio (us when none). */
  private static List<JsonObject> indexes(Req req) {
    Market market = req.market;
    Map<String, Double> values = new LinkedHashMap<>();
    values.put("us", 0.0);
    for (String code : req.user.holdings()) {
      Market.Instrument i = market.need(code);
      if (i.market != null && market.markets.getAsJsonObject(i.market).getAsJsonArray("indexes").size() > 0) {
        values.merge(i.market, req.user.quantity(code) * market.priceIn(i, "USD", market.days - 1), Double::sum);
      }
    }
    String top = Collections.max(values.entrySet(), Map.Entry.comparingByValue()).getKey();
    List<JsonObject> list = new ArrayList<>();
    for (JsonElement code : market.markets.getAsJsonObject(top).getAsJsonArray("indexes")) {
      list.add(market.stock(market.need(code.getAsString())));
    }
    return list;
  }

  /**
   * Each holding's price at the start of the period: type portfolio in the base currency (a cash row: one
   * unit in the base currency), type watchlist in the instrument's currency.
   */
  private static Object valuesByPeriod(Req req) {
    Market market = req.market;
    UserState u = req.user;
    int k = market.start(req.need("period"));
    List<JsonObject> list = new ArrayList<>();
    if ("watchlist".equals(req.q("type"))) {
      for (String code : u.watchList) {
        list.add(Json.obj("code", code, "value", market.need(code).closes[k]));
      }
      return list;
    }
    List<String> codes = new ArrayList<>(u.holdings());
    codes.addAll(Portfolio.currencies(u));
    for (String code : codes) {
      double value = market.priceIn(market.need(code), Portfolio.base(u), k);
      list.add(Json.obj("code", code, "value", Json.round(value, value < 1 ? 6 : 4)));
    }
    return list;
  }

  /** The week's price of each instrument held, in the base currency, oldest first. */
  private static Object stockGraphs(Req req) {
    Market market = req.market;
    String base = Portfolio.base(req.user);
    List<JsonObject> list = new ArrayList<>();
    for (String code : req.user.holdings()) {
      Market.Instrument i = market.need(code);
      List<JsonObject> graph = new ArrayList<>();
      for (int k = market.start("w"); k < market.days; k++) {
        double value = market.priceIn(i, base, k);
        graph.add(Json.obj("date", Market.json(market.date(k)), "value", Json.round(value, value < 1 ? 6 : 4)));
      }
      list.add(Json.obj("code", code, "graphDataList", graph));
    }
    return Json.obj("graphInformation", list);
  }

  /** Drops the holding of code with all its transactions (and their cash), or the cash of a currency. */
  private static Object delete(Req req) {
    UserState u = req.user;
    String code = req.need("code");
    List<UserState.CashMove> moves = new ArrayList<>();
    List<UserState.Tx> removed = new ArrayList<>(u.transactionsOf(code));
    for (UserState.Tx t : removed) {
      moves.addAll(TransactionRoutes.remove(u, t));
    }
    TransactionRoutes.undoIfNegative(u, req.market, code, removed, moves);
    for (UserState.CashMove move : new ArrayList<>(u.cashMoves)) {
      if (move.code.equals(code)) {
        u.cashMoves.remove(move);
      }
    }
    boolean any = !removed.isEmpty() || u.cash.remove(code) != null;
    return Json.ok(any);
  }
}
