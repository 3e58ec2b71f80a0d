// Stand-in for the app's backend: what it keeps per user.
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** What the stand-in backend keeps for one user (the uid of the token): profile, transactions, cash, watch list, alarms. */
class UserState {

  /** A recorded buy or sell. price and commission are in the instrument's currency. */
  static class Tx {
    String id;
    String code;
    /** "buy" or "sell" */
    String type;
    double price;
    double quantity;
    double commission;
    LocalDate date;
    String note;

    /** Money put in: a buy's price with commission; a sell's takings after commission count as minus. */
    double cost() {
      return "sell".equals(type) ? -(price * quantity - commission) : price * quantity + commission;
    }
  }

  /** A price alarm on an instrument. */
  static class Alarm {
    String id;
    String code;
    /** "price" or "percentage" */
    String type;
    double value;
    boolean leftCurrency;
    int repeat;
    int active;
  }

  /** A dated change of a cash balance: a deposit (+), a withdrawal (-), or the cash side of transaction txId. */
  static class CashMove {
    String code;
    double amount;
    LocalDate date;
    String txId;
  }

  final String uid;
  String firstName;
  String fullName;
  String email;
  String phone;
  String loginMethod;
  String deviceType;
  /** Base currency code */
  String currency;
  String homeScreen;
  String registrationId;
  final List<Tx> transactions = new ArrayList<>();
  /** Cash balance per currency code */
  final Map<String, Double> cash = new LinkedHashMap<>();
  /** Every change of the cash balances, in the order made */
  final List<CashMove> cashMoves = new ArrayList<>();
  /** Instrument codes, in the order added */
  final Set<String> watchList = new LinkedHashSet<>();
  final List<Alarm> alarms = new ArrayList<>();
  private int lastId;

  UserState(String uid) {
    this.uid = uid;
  }

  /** A new id, unique among this user's transactions and alarms. */
  String newId() {
    return uid + "-" + (++lastId);
  }

  List<Tx> transactionsOf(String code) {
    List<Tx> list = new ArrayList<>();
    for (Tx t : transactions) {
      if (t.code.equals(code)) {
        list.add(t);
      }
    }
    return list;
  }

  /** Units held now: bought minus sold. */
  double quantity(String code) {
    double quantity = 0;
    for (Tx t : transactionsOf(code)) {
      quantity += "sell".equals(t.type) ? -t.quantity : t.quantity;
    }
    return quantity;
  }

  /** Money put in: buys with commission, less sells after commission (instrument's currency). */
  double netCost(String code) {
    double cost = 0;
    for (Tx t : transactionsOf(code)) {
      cost += t.cost();
    }
    return cost;
  }

  /** Codes of the instruments held now. */
  Set<String> holdings() {
    Set<String> codes = new LinkedHashSet<>();
    for (Tx t : transactions) {
      if (quantity(t.code) > 0) {
        codes.add(t.code);
      }
    }
    return codes;
  }

  /** Changes the cash balance of a currency from a date on; txId is the transaction it belongs to, or null. */
  void moveCash(String code, double amount, LocalDate date, String txId) {
    CashMove move = new CashMove();
    move.code = code;
    move.amount = amount;
    move.date = date;
    move.txId = txId;
    cashMoves.add(move);
    cash.merge(code, amount, Double::sum);
  }

  /** Forgets transactions and cash (on a change of base currency). */
  void resetPortfolio() {
    transactions.clear();
    cash.clear();
    cashMoves.clear();
  }
}
