// Stand-in for the app's backend: its alarm endpoints.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** The caller's price and percentage alarms. */
class AlarmRoutes {

  static void register(StandInServer server) {
    server.on("GET", "/api/alarm", req -> {
      List<JsonObject> list = new ArrayList<>();
      for (UserState.Alarm a : req.user.alarms) {
        list.add(alarm(req.market, a));
      }
      return list;
    });
    server.on("POST", "/api/alarm", AlarmRoutes::post);
    server.on("PUT", "/api/alarm", AlarmRoutes::put);
    server.on("DELETE", "/api/alarm", req -> {
      int before = req.user.alarms.size();
      for (JsonElement id : MarketRoutes.array(req.json(), "alarmIds")) {
        req.user.alarms.removeIf(a -> a.id.equals(id.getAsString()));
      }
      return Json.ok(req.user.alarms.size() < before);
    });
  }

  /** The app's Alarm: the instrument at today's price with the alarm's fields. */
  private static JsonObject alarm(Market market, UserState.Alarm a) {
    JsonObject o = market.stock(market.need(a.code));
    o.addProperty("alarmid", a.id);
    o.addProperty("alarmValue", a.value);
    o.addProperty("type", a.type);
    o.addProperty("isLeftCurrency", a.leftCurrency);
    o.addProperty("isRepeat", a.repeat);
    o.addProperty("isActive", a.active);
    return o;
  }

  /** A new alarm on code; it is active whatever isActive the body carries. */
  private static Object post(Req req) {
    JsonObject body = req.json();
    UserState.Alarm a = new UserState.Alarm();
    a.id = req.user.newId();
    a.code = req.market.need(Json.str(body, "code")).code;
    if (!body.has("alarmValue")) {
      throw new Req.Fail(400, "Missing alarmValue");
    }
    setValue(a, body);
    a.leftCurrency = body.has("isLeftCurrency") && body.get("isLeftCurrency").getAsBoolean();
    a.active = 1;
    req.user.alarms.add(a);
    return Json.ok(true);
  }

  /**
   * Changes the alarm alarmid: isActive always (the edit form sends the alarm's own flag), value,
   * type and repeat only when the body carries alarmValue (the mute toggle sends only the flag).
   */
  private static Object put(Req req) {
    JsonObject body = req.json();
    String id = Json.str(body, "alarmid");
    for (UserState.Alarm a : req.user.alarms) {
      if (a.id.equals(id)) {
        if (body.has("isActive")) {
          a.active = body.get("isActive").getAsInt() == 0 ? 0 : 1;
        }
        if (body.has("alarmValue")) {
          setValue(a, body);
        }
        return alarm(req.market, a);
      }
    }
    throw new Req.Fail(404, "No alarm " + id);
  }

  private static void setValue(UserState.Alarm a, JsonObject body) {
    a.value = body.get("alarmValue").getAsDouble();
    a.type = "percentage".equals(Json.str(body, "type")) ? "percentage" : "price";
    a.repeat = body.has("isRepeat") && body.get("isRepeat").getAsInt() == 1 ? 1 : 0;
  }
}
