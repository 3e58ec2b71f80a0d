// Stand-in for the app's backend: the market data it ships.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The market data of backend/market.json: instruments (stocks, coins, funds, indexes) with their
 * daily closes, currencies with their rates (units per USD), market hours and texts. Each series is
 * stored as a first close, a step in percent and one character per day: the day's change is
 * (index of the character in ALPHA - 31) * step percent.
 */
class Market {

  private static final String ALPHA = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

  static class Instrument {
    String code;
    String name;
    /** stock, coin, fund, index or currency */
    String type;
    /** us, europe, asia, coin or tr (a key of "markets"); null for currencies */
    String market;
    String exchange;
    String currency;
    /** Oldest first; the last is today's. For a currency, units per USD. */
    double[] closes;
    /** The instrument's whole entry in the data file (tags, news, metrics, fund, ...). */
    JsonObject data;
  }

  /** Every instrument and currency by code, in the file's order. */
  final Map<String, Instrument> byCode = new LinkedHashMap<>();
  final JsonObject markets;
  final JsonObject documents;
  /** Number of daily closes per series */
  final int days;
  private final LocalDate endDate;

  private Market(JsonObject root) {
    days = root.get("days").getAsInt();
    endDate = LocalDate.parse(root.get("endDate").getAsString());
    markets = root.getAsJsonObject("markets");
    documents = root.getAsJsonObject("documents");
    for (JsonElement e : root.getAsJsonArray("currencies")) {
      JsonObject o = e.getAsJsonObject();
      Instrument i = add(o);
      i.name = Json.str(o, "filterName");
      i.type = "currency";
      i.currency = i.code;
    }
    for (JsonElement e : root.getAsJsonArray("instruments")) {
      JsonObject o = e.getAsJsonObject();
      Instrument i = add(o);
      i.name = Json.str(o, "name");
      i.type = Json.str(o, "type");
      i.market = Json.str(o, "market");
      i.exchange = Json.str(o, "exchange");
      i.currency = Json.str(o, "currency");
    }
  }

  static Market load() {
    try (Reader reader = new InputStreamReader(Market.class.getResourceAsStream("/backend/market.json"), StandardCharsets.UTF_8)) {
      return new Market(new JsonParser().parse(reader).getAsJsonObject());
    } catch (Exception e) {
      throw new IllegalStateException("Cannot read backend/market.json", e);
    }
  }

  private Instrument add(JsonObject o) {
    Instrument i = new Instrument();
    i.code = Json.str(o, "code");
    i.data = o;
    i.closes = new double[days];
    i.closes[0] = o.get("first").getAsDouble();
    String moves = o.has("moves") ? o.get("moves").getAsString() : "";
    double step = o.has("step") ? o.get("step").getAsDouble() : 0;
    for (int k = 1; k < days; k++) {
      int move = k - 1 < moves.length() ? ALPHA.indexOf(moves.charAt(k - 1)) - 31 : 0;
      i.closes[k] = i.closes[k - 1] * (1 + move * step / 100);
    }
    for (int k = 0; k < days; k++) {
      i.closes[k] = Json.round(i.closes[k], i.closes[k] < 1 ? 6 : 4);
    }
    byCode.put(i.code, i);
    return i;
  }

  // ---- dates

  LocalDate today() {
    return LocalDate.now();
  }

  /** The date of close number k. */
  LocalDate date(int k) {
    return today().minusDays(days - 1 - k);
  }

  /** The number of the last close on or before the date; -1 before the history starts. */
  int index(LocalDate date) {
    long back = Math.max(0, ChronoUnit.DAYS.between(date, today()));
    return back > days - 1 ? -1 : (int) (days - 1 - back);
  }

  /** A date of the data file, shifted as all its dates are (its endDate becomes today). */
  LocalDate shift(String fileDate) {
    return LocalDate.parse(fileDate).plusDays(ChronoUnit.DAYS.between(endDate, today()));
  }

  /** The app's date format (yyyy-MM-dd'T'HH:mm:ss.SSS), at midnight. */
  static String json(LocalDate date) {
    return date + "T00:00:00.000";
  }

  /** A day from "yyyy-MM-dd...", "yyyy/MM/dd" or "yyyy-MM-dd'T'HH:mm:ss.SSS". */
  static LocalDate day(String text) {
    try {
      return LocalDate.parse(text.substring(0, 10).replace('/', '-'));
    } catch (RuntimeException e) {
      throw new Req.Fail(400, "Bad date " + text);
    }
  }

  /** The number of the first close of a period: d, w, m or 1m, 3m, y. */
  int start(String period) {
    LocalDate today = today();
    switch (period == null ? "" : period) {
      case "d":
        return days - 2;
      case "w":
        return index(today.minusWeeks(1));
      case "m":
      case "1m":
        return index(today.minusMonths(1));
      case "3m":
        return index(today.minusMonths(3));
      case "y":
        return Math.max(0, index(today.minusYears(1)));
      default:
        throw new Req.Fail(400, "Unknown period " + period);
    }
  }

  // ---- instruments and prices

  Instrument get(String code) {
    return code == null ? null : byCode.get(code);
  }

  /** The instrument, or 404. */
  Instrument need(String code) {
    Instrument i = get(code);
    if (i == null) {
      throw new Req.Fail(404, "Unknown code " + code);
    }
    return i;
  }

  List<Instrument> ofType(String type) {
    List<Instrument> list = new ArrayList<>();
    for (Instrument i : byCode.values()) {
      if (i.type.equals(type)) {
        list.add(i);
      }
    }
    return list;
  }

  Collection<Instrument> all() {
    return byCode.values();
  }

  /** Today's price in the instrument's currency. */
  double price(Instrument i) {
    return i.closes[days - 1];
  }

  /** Units of the currency per USD on day k. */
  double rate(String currency, int k) {
    return need(currency).closes[k];
  }

  /** The price on day k converted to a currency (a currency instrument is worth one unit of itself). */
  double priceIn(Instrument i, String currency, int k) {
    double usd = "currency".equals(i.type) ? 1 / i.closes[k] : i.closes[k] / rate(i.currency, k);
    return usd * rate(currency, k);
  }

  /** Change in percent over a period, in a currency. */
  double change(Instrument i, String currency, String period) {
    return Json.round((priceIn(i, currency, days - 1) / priceIn(i, currency, start(period)) - 1) * 100, 2);
  }

  /** The closes of a period as the app's GraphData list, oldest first. */
  List<JsonObject> graph(Instrument i, String period) {
    List<JsonObject> list = new ArrayList<>();
    for (int k = start(period); k < days; k++) {
      list.add(Json.obj("date", json(date(k)), "value", i.closes[k]));
    }
    return list;
  }

  /** A period as GraphData of the change in percent since its first day, in a currency. */
  List<JsonObject> changes(Instrument i, String currency, String period) {
    List<JsonObject> list = new ArrayList<>();
    int start = start(period);
    for (int k = start; k < days; k++) {
      double value = (priceIn(i, currency, k) / priceIn(i, currency, start) - 1) * 100;
      list.add(Json.obj("date", json(date(k)), "value", Json.round(value, 2)));
    }
    return list;
  }

  /** Open by the market's hours (UTC, Monday to Friday; coins always); currencies always. */
  boolean isOpen(Instrument i) {
    JsonObject hours = i.market == null ? null : markets.getAsJsonObject(i.market);
    if (hours == null || "coin".equals(i.market)) {
      return true;
    }
    ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
    LocalTime time = now.toLocalTime();
    return now.getDayOfWeek() != DayOfWeek.SATURDAY && now.getDayOfWeek() != DayOfWeek.SUNDAY
            && !time.isBefore(LocalTime.parse(Json.str(hours, "open")))
            && time.isBefore(LocalTime.parse(Json.str(hours, "close")));
  }

  String symbol(String currency) {
    return Json.str(need(currency).data, "symbol");
  }

  /** The day's traded value, e.g. "2.4B"; null when the data has none. */
  String volumeName(Instrument i) {
    if (!i.data.has("volume")) {
      return null;
    }
    double volume = i.data.get("volume").getAsDouble();
    String[] units = {"", "K", "M", "B", "T"};
    int unit = 0;
    while (volume >= 1000 && unit < units.length - 1) {
      volume /= 1000;
      unit++;
    }
    return Json.round(volume, 1) + units[unit];
  }

  /** The app's Stock (also MarketIndex) for an instrument, at today's price. */
  JsonObject stock(Instrument i) {
    double value = price(i);
    double previous = i.closes[days - 2];
    return Json.obj("code", i.code, "name", i.name, "value", value,
            "diffValue", Json.round(value - previous, value < 1 ? 6 : 4),
            "diffPercentage", Json.round((value / previous - 1) * 100, 2),
            "volumeName", volumeName(i), "currencySymbol", symbol(i.currency), "isMarketOpen", isOpen(i) ? 1 : 0,
            "currency", i.currency, "stockType", i.type, "marketName", i.exchange, "countryCode", i.market);
  }

  /** The app's SearchStock. */
  JsonObject searchStock(Instrument i) {
    return Json.obj("code", i.code, "name", i.name, "isMarketOpen", isOpen(i) ? 1 : 0);
  }

  /** The app's Transaction for a stored one; percentage is today's change against its price. */
  JsonObject transaction(UserState.Tx t) {
    Instrument i = need(t.code);
    return Json.obj("transactionid", t.id, "code", t.code, "type", t.type, "price", t.price, "currency", i.currency,
            "numberOfShares", t.quantity, "dateExecuted", json(t.date),
            "percentage", Json.round((price(i) / t.price - 1) * 100, 2), "note", t.note,
            "currencySymbol", symbol(i.currency), "stockType", i.type, "commissionAmount", t.commission);
  }

  /** The user's transactions of one instrument, newest first. */
  List<JsonObject> transactions(UserState user, String code) {
    List<UserState.Tx> txs = user.transactionsOf(code);
    txs.sort((a, b) -> b.date.compareTo(a.date));
    List<JsonObject> list = new ArrayList<>();
    for (UserState.Tx t : txs) {
      list.add(transaction(t));
    }
    return list;
  }
}
