// Stand-in for the app's backend: one request.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** One request to the stand-in backend: query, body, and for /api/* the caller's state. */
class Req {

  /** Ends a request with this status and JSON body. */
  static class Fail extends RuntimeException {
    final int status;
    final Object body;

    Fail(int status, Object body) {
      this.status = status;
      this.body = body;
    }

    Fail(int status, String message) {
      this(status, Json.obj("message", message));
    }
  }

  final StandInServer server;
  final Market market;
  /** The caller (from x-access-token); null outside /api/. */
  final UserState user;
  final String body;
  private final Map<String, String> query;

  Req(StandInServer server, HttpExchange exchange) throws IOException {
    this.server = server;
    this.market = server.market;
    query = parse(exchange.getRequestURI().getRawQuery());
    try (InputStream in = exchange.getRequestBody()) {
      body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    if (exchange.getRequestURI().getPath().startsWith("/api/")) {
      String token = exchange.getRequestHeaders().getFirst("x-access-token");
      if (token == null || !token.startsWith("id-token:") || token.length() == "id-token:".length()) {
        throw new Fail(401, "Invalid or missing x-access-token");
      }
      user = server.user(token.substring("id-token:".length()));
    } else {
      user = null;
    }
  }

  /** A query parameter, or null. */
  String q(String name) {
    return query.get(name);
  }

  /** A query parameter that must be there. */
  String need(String name) {
    String value = query.get(name);
    if (value == null || value.isEmpty()) {
      throw new Fail(400, "Missing parameter " + name);
    }
    return value;
  }

  /** The body as a JSON object (empty when there is no body). */
  JsonObject json() {
    try {
      return body.isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
    } catch (RuntimeException e) {
      throw new Fail(400, "Body is not a JSON object");
    }
  }

  /** The body as form fields (application/x-www-form-urlencoded). */
  Map<String, String> form() {
    return parse(body);
  }

  private static Map<String, String> parse(String encoded) {
    Map<String, String> map = new HashMap<>();
    if (encoded == null || encoded.isEmpty()) {
      return map;
    }
    try {
      for (String pair : encoded.split("&")) {
        int eq = pair.indexOf('=');
        String key = eq < 0 ? pair : pair.substring(0, eq);
        map.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
    return map;
  }
}
