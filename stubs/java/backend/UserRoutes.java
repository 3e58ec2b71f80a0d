// Stand-in for the app's backend: its user, currency, document and purchase endpoints.
package backend;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Users, base currency, the currency list and its flag images, documents and the purchase check. */
class UserRoutes {

  static void register(StandInServer server) {
    server.on("POST", "/api/user", UserRoutes::postUser);
    server.on("PUT", "/api/user", UserRoutes::putUser);
    server.on("POST", "/api/user/updateBaseCurrency", UserRoutes::updateBaseCurrency);
    server.on("GET", "/api/currency", UserRoutes::currencies);
    server.on("GET", "/currencyImage", UserRoutes::currencyImage);
    server.on("GET", "/document", UserRoutes::document);
    // The licence check of the stand-in always refuses.
    server.on("POST", "/purchase/validateAndroidPurchase", req -> Json.ok(false));
  }

  /** The app's Users. */
  static JsonObject user(UserState u) {
    return Json.obj("fullName", u.fullName, "firstName", u.firstName, "email", u.email, "phone", u.phone,
            "loginMethod", u.loginMethod, "deviceType", u.deviceType, "currency", u.currency, "homeScreen", u.homeScreen);
  }

  /** Creates or updates the caller from the posted fields. */
  private static Object postUser(Req req) {
    JsonObject body = req.json();
    UserState u = req.user;
    if (Json.str(body, "fullName") != null) {
      u.fullName = Json.str(body, "fullName");
    }
    if (Json.str(body, "email") != null) {
      u.email = Json.str(body, "email");
    }
    if (Json.str(body, "phone") != null) {
      u.phone = Json.str(body, "phone");
    }
    if (Json.str(body, "deviceType") != null) {
      u.deviceType = Json.str(body, "deviceType");
    }
    if (Json.str(body, "loginMethod") != null) {
      u.loginMethod = Json.str(body, "loginMethod");
    } else if (u.loginMethod == null) {
      u.loginMethod = "Phone";
    }
    return user(u);
  }

  /** Form fields registrationid, homescreen, or firstname (the whole name) with email. */
  private static Object putUser(Req req) {
    Map<String, String> form = req.form();
    UserState u = req.user;
    if (form.containsKey("registrationid")) {
      u.registrationId = form.get("registrationid");
    }
    if (form.containsKey("homescreen")) {
      u.homeScreen = form.get("homescreen");
    }
    if (form.containsKey("firstname")) {
      u.fullName = form.get("firstname").trim();
      u.firstName = u.fullName.split("\\s+")[0];
    }
    if (form.containsKey("email")) {
      u.email = form.get("email").trim();
    }
    return user(u);
  }

  /** Sets the base currency; changing one already set resets the portfolio. */
  private static Object updateBaseCurrency(Req req) {
    String code = Json.str(req.json(), "currency");
    Market.Instrument currency = req.market.get(code);
    if (currency == null || !"currency".equals(currency.type)) {
      throw new Req.Fail(400, "Unknown currency " + code);
    }
    if (req.user.currency != null && !req.user.currency.equals(code)) {
      req.user.resetPortfolio();
    }
    req.user.currency = code;
    return user(req.user);
  }

  private static Object currencies(Req req) {
    List<JsonObject> list = new ArrayList<>();
    for (Market.Instrument c : req.market.ofType("currency")) {
      list.add(currency(req, c));
    }
    return list;
  }

  /** The app's Currency. */
  static JsonObject currency(Req req, Market.Instrument c) {
    return Json.obj("code", c.code, "symbol", Json.str(c.data, "symbol"), "filterName", c.name,
            "currencyImageUrl", imageUrl(req.server.port(), c.code));
  }

  /** The address of a currency's flag image. */
  static String imageUrl(int port, String code) {
    return "http://127.0.0.1:" + port + "/currencyImage?code=" + code;
  }

  /** A plain flag placeholder: the currency's colour from the data. */
  private static Object currencyImage(Req req) throws IOException {
    Market.Instrument c = req.market.need(req.need("code"));
    BufferedImage image = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
    int rgb = Color.decode(Json.str(c.data, "color")).getRGB();
    for (int x = 0; x < 48; x++) {
      for (int y = 0; y < 32; y++) {
        image.setRGB(x, y, rgb);
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "png", out);
    return out.toByteArray();
  }

  /** type privacy, term or about; one text for every country. */
  private static Object document(Req req) {
    String content = Json.str(req.market.documents, req.need("type"));
    if (content == null) {
      throw new Req.Fail(404, "No such document");
    }
    return Json.obj("content", content);
  }
}
