// Stand-in for the app's backend: the portfolio valuation.
package backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The valuation of a user's portfolio in the base currency (dashboard, analytics and widget): holdings of
 * instruments and cash, their value and profit through the data's rates, and the value over a period.
 * Day numbers k are those of Market (0 = first close, market.days - 1 = today); a transaction or cash
 * movement counts from the day of its date on (before the history: from day 0).
 */
final class Portfolio {

  private Portfolio() {
  }

  /** The user's base currency, USD until one is chosen. */
  static String base(UserState u) {
    return u.currency == null ? "USD" : u.currency;
  }

  /** The day number of a date. */
  static int day(Market m, LocalDate date) {
    return Math.max(0, m.index(date));
  }

  /** An amount in a currency on day k, in the base currency of that day. */
  static double toBase(Market m, String currency, double amount, String base, int k) {
    return amount * m.rate(base, k) / m.rate(currency, k);
  }

  /** Units of an instrument held at the end of day k. */
  static double quantity(UserState u, Market m, String code, int k) {
    double quantity = 0;
    for (UserState.Tx t : u.transactionsOf(code)) {
      if (day(m, t.date) <= k) {
        quantity += "sell".equals(t.type) ? -t.quantity : t.quantity;
      }
    }
    return quantity;
  }

  /** The cash of a currency at the end of day k. */
  static double cash(UserState u, Market m, String currency, int k) {
    double amount = 0;
    for (UserState.CashMove move : u.cashMoves) {
      if (move.code.equals(currency) && day(m, move.date) <= k) {
        amount += move.amount;
      }
    }
    return amount;
  }

  /** Currencies with cash now, in the order first moved. */
  static Set<String> currencies(UserState u) {
    Set<String> codes = new LinkedHashSet<>();
    for (UserState.CashMove move : u.cashMoves) {
      if (u.cash.getOrDefault(move.code, 0.0) > 1e-9) {
        codes.add(move.code);
      }
    }
    return codes;
  }

  /** Money put into an instrument in the base currency at each transaction's day: buys with commission less sells after commission. */
  static double cost(UserState u, Market m, String code) {
    Market.Instrument i = m.need(code);
    double cost = 0;
    for (UserState.Tx t : u.transactionsOf(code)) {
      cost += toBase(m, i.currency, t.cost(), base(u), day(m, t.date));
    }
    return cost;
  }

  /** Profit of an instrument in the base currency: today's value of the units held less the net cost (sold units count with what they made). */
  static double profit(UserState u, Market m, String code) {
    Market.Instrument i = m.need(code);
    return u.quantity(code) * m.priceIn(i, base(u), m.days - 1) - cost(u, m, code);
  }

  /** The value of everything held (instruments and cash) at the end of day k, in the base currency. */
  static double value(UserState u, Market m, int k) {
    String base = base(u);
    double value = 0;
    Set<String> codes = new LinkedHashSet<>();
    for (UserState.Tx t : u.transactions) {
      codes.add(t.code);
    }
    for (UserState.CashMove move : u.cashMoves) {
      codes.add(move.code);
    }
    for (String code : codes) {
      Market.Instrument i = m.need(code);
      double units = "currency".equals(i.type) ? cash(u, m, code, k) : quantity(u, m, code, k);
      value += units * m.priceIn(i, base, k);
    }
    return value;
  }

  /**
   * The app's PortfolioItem list, biggest share first: a row per instrument held (value and day change per
   * unit in the base currency) and a row per currency with cash (isHolderCurrency 1, holderAmount in that
   * currency, value = one unit in the base currency). port serves the currency images.
   */
  static List<JsonObject> items(UserState u, Market m, int port) {
    String base = base(u);
    int today = m.days - 1;
    double total = value(u, m, today);
    List<JsonObject> list = new ArrayList<>();
    for (String code : u.holdings()) {
      Market.Instrument i = m.need(code);
      double value = m.priceIn(i, base, today);
      double previous = m.priceIn(i, base, today - 1);
      double quantity = u.quantity(code);
      double bought = 0;
      double boughtUnits = 0;
      double sold = 0;
      for (UserState.Tx t : u.transactionsOf(code)) {
        double amount = toBase(m, i.currency, t.price * t.quantity, base, day(m, t.date));
        if ("sell".equals(t.type)) {
          sold += amount - toBase(m, i.currency, t.commission, base, day(m, t.date));
        } else {
          bought += amount;
          boughtUnits += t.quantity;
        }
      }
      JsonObject item = m.stock(i);
      item.addProperty("value", Json.round(value, value < 1 ? 6 : 4));
      item.addProperty("diffValue", Json.round(value - previous, value < 1 ? 6 : 4));
      item.addProperty("diffPercentage", Json.round((value / previous - 1) * 100, 2));
      item.addProperty("currencySymbol", m.symbol(base));
      item.addProperty("currency", base);
      item.addProperty("totalNumberOfShares", quantity);
      item.addProperty("buyPriceAvg", Json.round(boughtUnits == 0 ? 0 : bought / boughtUnits, 4));
      item.addProperty("totalSellAmount", Json.round(sold, 2));
      item.addProperty("totalProfitAfterSell", Json.round(profit(u, m, code), 2));
      item.addProperty("isHolderCurrency", 0);
      item.addProperty("itemProgressValue", Json.round(quantity * value / total * 100, 2));
      list.add(item);
    }
    for (String code : currencies(u)) {
      Market.Instrument c = m.need(code);
      double amount = u.cash.get(code);
      double value = m.priceIn(c, base, today);
      double previous = m.priceIn(c, base, today - 1);
      list.add(Json.obj("code", code, "name", c.name, "stockType", "currency", "currency", code, "currencySymbol", m.symbol(code),
              "value", Json.round(value, 6), "diffValue", Json.round(value - previous, 6),
              "diffPercentage", Json.round((value / previous - 1) * 100, 2), "isMarketOpen", 1,
              "totalNumberOfShares", Json.round(amount, 2), "holderAmount", Json.round(amount, 2), "isHolderCurrency", 1,
              "itemProgressValue", Json.round(amount * value / total * 100, 2),
              "currencyImageUrl", UserRoutes.imageUrl(port, code)));
    }
    list.sort((a, b) -> Double.compare(b.get("itemProgressValue").getAsDouble(), a.get("itemProgressValue").getAsDouble()));
    return list;
  }

  /** The app's PortfolioBalance: today's total, and the profit of every instrument ever traded against what its buys cost. */
  static JsonObject balance(UserState u, Market m) {
    String base = base(u);
    double profit = 0;
    double invested = 0;
    Set<String> codes = new LinkedHashSet<>();
    for (UserState.Tx t : u.transactions) {
      codes.add(t.code);
      if (!"sell".equals(t.type)) {
        invested += toBase(m, m.need(t.code).currency, t.cost(), base, day(m, t.date));
      }
    }
    for (String code : codes) {
      profit += profit(u, m, code);
    }
    return Json.obj("totalPortfolioAmount", Json.round(value(u, m, m.days - 1), 2), "totalProfit", Json.round(profit, 2),
            "totalProfitPercentage", Json.round(invested == 0 ? 0 : profit / invested * 100, 2),
            "currencySymbol", m.symbol(base), "currencyCode", base);
  }

  /** The app's Portfolio: {portfolioList, portfolioBalance}. */
  static JsonObject data(UserState u, Market m, int port) {
    return Json.obj("portfolioList", items(u, m, port), "portfolioBalance", balance(u, m));
  }

  /** The first day with a transaction or cash movement; -1 when there is none. */
  static int firstDay(UserState u, Market m) {
    int first = Integer.MAX_VALUE;
    for (UserState.Tx t : u.transactions) {
      first = Math.min(first, day(m, t.date));
    }
    for (UserState.CashMove move : u.cashMoves) {
      first = Math.min(first, day(m, move.date));
    }
    return first == Integer.MAX_VALUE ? -1 : first;
  }

  /**
   * The value at the end of each day of a period (d, w, m, 3m, y) as GraphData, oldest first, from the
   * later of the period's start and the first day with anything held: empty for an empty portfolio.
   */
  static List<JsonObject> series(UserState u, Market m, String period) {
    List<JsonObject> list = new ArrayList<>();
    int first = firstDay(u, m);
    if (first < 0) {
      return list;
    }
    for (int k = Math.max(m.start(period), first); k < m.days; k++) {
      list.add(Json.obj("date", Market.json(m.date(k)), "value", Json.round(value(u, m, k), 2)));
    }
    return list;
  }

  /** The app's Graph: the week's series, and isSameAllPeriod when every period (up to a year) gives that same list. */
  static JsonObject graph(UserState u, Market m) {
    List<JsonObject> week = series(u, m, "w");
    return Json.obj("graphDataList", week, "isSameAllPeriod", week.equals(series(u, m, "y")));
  }
}
