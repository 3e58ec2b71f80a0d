// Stand-in for the app's backend (not available here): its HTTP server.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend (not available): a small HTTP server on 127.0.0.1 only. It keeps
 * users, transactions, cash, watch lists and alarms in memory, keyed by the user of the
 * x-access-token header ("id-token:" + uid; any other token on /api/* gets 401), and computes every
 * answer from that state and from the market data in backend/market.json.
 *
 * Dates: the data's daily closes end at its "endDate". The server shifts every date of the data by
 * (today - endDate), so the last close is today's price, the one before it yesterday's, and the
 * periods d, w, m (1m), 3m and y count back from today.
 *
 * Each area's routes live in their own class (UserRoutes, MarketRoutes, ...), registered below
 * with on(method, path, handler). Requests are served one at a time, so the state needs no locks.
 */
public class StandInServer {

  /** One route's work: the returned object is sent as JSON with status 200 (a byte[] as PNG). */
  interface Handler {
    Object handle(Req req) throws Exception;
  }

  final Market market = Market.load();
  private final Map<String, UserState> users = new ConcurrentHashMap<>();
  private final Map<String, Handler> routes = new HashMap<>();
  private HttpServer http;

  private StandInServer() {
    UserRoutes.register(this);
    MarketRoutes.register(this);
    FundRoutes.register(this);
    TransactionRoutes.register(this);
    PortfolioRoutes.register(this);
    WatchListRoutes.register(this);
    AlarmRoutes.register(this);
    AnalyticsRoutes.register(this);
  }

  public static StandInServer start(int port) throws IOException {
    StandInServer server = new StandInServer();
    server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.http.createContext("/", server::serve);
    server.http.start();
    return server;
  }

  public int port() {
    return http.getAddress().getPort();
  }

  public void stop() {
    http.stop(0);
  }

  /** Forgets every user and everything stored for them. */
  public void reset() {
    users.clear();
  }

  public static void main(String[] args) throws IOException {
    StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 3000);
    System.out.println("Backend stand-in listening on http://127.0.0.1:" + server.port() + "/");
  }

  void on(String method, String path, Handler handler) {
    routes.put(method + " " + path, handler);
  }

  /** The state of the user with this uid, made empty on first use. */
  UserState user(String uid) {
    return users.computeIfAbsent(uid, UserState::new);
  }

  Collection<UserState> users() {
    return users.values();
  }

  private void serve(HttpExchange exchange) throws IOException {
    int status = 200;
    Object body;
    try {
      Handler handler = routes.get(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
      if (handler == null) {
        throw new Req.Fail(404, "No such route");
      }
      body = handler.handle(new Req(this, exchange));
    } catch (Req.Fail fail) {
      status = fail.status;
      body = fail.body;
    } catch (Exception e) {
      status = 500;
      body = Json.obj("message", String.valueOf(e));
    }
    boolean image = body instanceof byte[];
    byte[] bytes = image ? (byte[]) body : Json.GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", image ? "image/png" : "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
