package backend;

import java.time.LocalDate;
import java.util.Set;

/** Test access to what the stand-in keeps for a user (this tree has no transaction route yet). */
public final class ServerState {

  private ServerState() {
  }

  public static Set<String> watchList(StandInServer server, String uid) {
    return server.user(uid).watchList;
  }

  /** Stores a buy made some days ago; returns its id. */
  public static String buy(StandInServer server, String uid, String code, double quantity, double price, int daysAgo) {
    UserState.Tx t = new UserState.Tx();
    t.id = server.user(uid).newId();
    t.code = code;
    t.type = "buy";
    t.quantity = quantity;
    t.price = price;
    t.date = LocalDate.now().minusDays(daysAgo);
    server.user(uid).transactions.add(t);
    return t.id;
  }
}
