// Stand-in for the app's backend: JSON helpers.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** JSON helpers of the stand-in backend. */
final class Json {

  static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

  private Json() {
  }

  /** An object from key, value pairs; a null value leaves its key out, as Gson does with null fields. */
  static JsonObject obj(Object... keysAndValues) {
    JsonObject object = new JsonObject();
    for (int k = 0; k < keysAndValues.length; k += 2) {
      if (keysAndValues[k + 1] != null) {
        object.add((String) keysAndValues[k], GSON.toJsonTree(keysAndValues[k + 1]));
      }
    }
    return object;
  }

  /** The app's BaseResponse. */
  static JsonObject ok(boolean success) {
    return obj("isSuccess", success);
  }

  /** A string member, or null when absent or JSON null. */
  static String str(JsonObject object, String key) {
    JsonElement element = object == null ? null : object.get(key);
    return element == null || element.isJsonNull() ? null : element.getAsString();
  }

  static double round(double value, int decimals) {
    double scale = Math.pow(10, decimals);
    return Math.round(value * scale) / scale;
  }
}
