package backend;

import java.util.Set;

/** Test access to what the stand-in keeps for a user. */
public final class ServerState {

  private ServerState() {
  }

  public static Set<String> watchList(StandInServer server, String uid) {
    return server.user(uid).watchList;
  }
}
