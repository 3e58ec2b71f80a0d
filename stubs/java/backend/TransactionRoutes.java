// Stand-in for the app's backend: its transaction and cash endpoints.
package backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The caller's buy and sell transactions and cash deposits and withdrawals. A transaction posted with
 * isDetuct 1 also moves cash: a buy takes its cost with commission from the cash of the instrument's
 * currency (of the base currency with isDetuctFromBaseCurrency 1, at that day's rate), a sell adds what
 * it made after commission. Units held may never go below zero on any day, and cash may not go below
 * zero: such a sell, buy or withdrawal gets 400 {"errorcode":"A100"}, such a delete {"errorcode":"T100"}.
 */
class TransactionRoutes {

  static void register(StandInServer server) {
    server.on("POST", "/api/transaction", TransactionRoutes::post);
    server.on("GET", "/api/transaction", TransactionRoutes::history);
    server.on("DELETE", "/api/transaction", TransactionRoutes::delete);
    server.on("POST", "/api/currency", TransactionRoutes::cash);
  }

  private static Object post(Req req) {
    JsonObject body = req.json();
    Market market = req.market;
    UserState u = req.user;
    Market.Instrument i = market.need(Json.str(body, "code"));
    String type = Json.str(body, "type");
    double price = number(body, "price");
    double quantity = number(body, "numberOfShares");
    if ("currency".equals(i.type) || !("buy".equals(type) || "sell".equals(type)) || price <= 0 || quantity <= 0) {
      throw new Req.Fail(400, "Bad transaction");
    }
    UserState.Tx t = new UserState.Tx();
    t.id = u.newId();
    t.code = i.code;
    t.type = type;
    t.price = price;
    t.quantity = quantity;
    t.commission = number(body, "commissionType") == 1 ? price * quantity * number(body, "commissionAmount") / 100 : number(body, "commissionAmount");
    t.date = date(req, body);
    t.note = Json.str(body, "note");
    u.transactions.add(t);
    String currency = number(body, "isDetuctFromBaseCurrency") == 1 ? Portfolio.base(u) : i.currency;
    if (number(body, "isDetuct") == 1) {
      u.moveCash(currency, Portfolio.toBase(market, i.currency, -t.cost(), currency, Portfolio.day(market, t.date)), t.date, t.id);
    }
    if (negative(u, market, t.code, Collections.singletonList(currency))) {
      remove(u, t);
      throw new Req.Fail(400, Json.obj("errorcode", "A100"));
    }
    return market.transaction(t);
  }

  /** All transactions (or those of code), newest first, and the same grouped by day. */
  private static Object history(Req req) {
    String code = req.q("code");
    List<UserState.Tx> txs = new ArrayList<>();
    for (UserState.Tx t : req.user.transactions) {
      if (code == null || code.isEmpty() || t.code.equals(code)) {
        txs.add(t);
      }
    }
    Collections.reverse(txs);
    txs.sort((a, b) -> b.date.compareTo(a.date));
    List<JsonObject> all = new ArrayList<>();
    List<JsonObject> groups = new ArrayList<>();
    List<JsonObject> day = new ArrayList<>();
    for (int n = 0; n < txs.size(); n++) {
      day.add(req.market.transaction(txs.get(n)));
      if (n == txs.size() - 1 || !txs.get(n + 1).date.equals(txs.get(n).date)) {
        groups.add(Json.obj("dateExecuted", Market.json(txs.get(n).date), "transactionList", day));
        all.addAll(day);
        day = new ArrayList<>();
      }
    }
    return Json.obj("allTransactions", all, "groupedTransactions", groups);
  }

  private static Object delete(Req req) {
    UserState u = req.user;
    String code = req.q("code");
    for (UserState.Tx t : u.transactions) {
      if (t.id.equals(req.need("transactionid")) && (code == null || code.isEmpty() || t.code.equals(code))) {
        undoIfNegative(u, req.market, t.code, Collections.singletonList(t), remove(u, t));
        return Json.ok(true);
      }
    }
    throw new Req.Fail(404, "No such transaction");
  }

  /** A deposit or withdrawal of cash in a currency. */
  private static Object cash(Req req) {
    JsonObject body = req.json();
    Market.Instrument c = req.market.need(Json.str(body, "code"));
    String type = Json.str(body, "type");
    double amount = number(body, "price");
    if (!"currency".equals(c.type) || !("deposit".equals(type) || "withdraw".equals(type)) || amount <= 0) {
      throw new Req.Fail(400, "Bad cash movement");
    }
    if ("withdraw".equals(type) && amount > req.user.cash.getOrDefault(c.code, 0.0) + 1e-9) {
      throw new Req.Fail(400, Json.obj("errorcode", "A100"));
    }
    req.user.moveCash(c.code, "withdraw".equals(type) ? -amount : amount, date(req, body), null);
    return Json.ok(true);
  }

  /** Takes a transaction out with its cash movements, and gives those back. */
  static List<UserState.CashMove> remove(UserState u, UserState.Tx t) {
    u.transactions.remove(t);
    List<UserState.CashMove> moves = new ArrayList<>();
    for (UserState.CashMove move : new ArrayList<>(u.cashMoves)) {
      if (t.id.equals(move.txId)) {
        u.cashMoves.remove(move);
        u.cash.merge(move.code, -move.amount, Double::sum);
        moves.add(move);
      }
    }
    return moves;
  }

  /** True when the units of code held go below zero on some day, or the cash of one of the currencies does now. */
  private static boolean negative(UserState u, Market market, String code, List<String> currencies) {
    for (int k = 0; k < market.days; k++) {
      if (Portfolio.quantity(u, market, code, k) < -1e-9) {
        return true;
      }
    }
    for (String currency : currencies) {
      if (u.cash.getOrDefault(currency, 0.0) < -1e-9) {
        return true;
      }
    }
    return false;
  }

  /** Puts taken-out transactions and their cash back, and refuses with T100, when without them units of code or cash go below zero. */
  static void undoIfNegative(UserState u, Market market, String code, List<UserState.Tx> txs, List<UserState.CashMove> moves) {
    List<String> currencies = new ArrayList<>();
    for (UserState.CashMove move : moves) {
      currencies.add(move.code);
    }
    if (negative(u, market, code, currencies)) {
      u.transactions.addAll(txs);
      for (UserState.CashMove move : moves) {
        u.moveCash(move.code, move.amount, move.date, move.txId);
      }
      throw new Req.Fail(400, Json.obj("errorcode", "T100"));
    }
  }

  private static double number(JsonObject body, String key) {
    return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsDouble() : 0;
  }

  private static LocalDate date(Req req, JsonObject body) {
    String date = Json.str(body, "dateExecuted");
    return date == null ? req.market.today() : Market.day(date);
  }
}
