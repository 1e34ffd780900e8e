/*
 * Wraps one shared Gson instance. fromJson logs malformed input through EnjoyLog.error and returns
 * null, and toJson returns null for a null source.
 */
package app.stats;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public final class JsonUtil {
    public static Gson gson = new Gson();

    /**
     * The result is typed Object, so callers must cast it to T.
     */
    public static <T> Object fromJson(String json, Class<T> c) {
        Object obj = null;
        try {
            obj = gson.fromJson(json, c);
        } catch (JsonSyntaxException e) {
            EnjoyLog.error(e.getMessage());
        }
        return obj;
    }

    public static String toJson(Object src) {
        String json = null;
        if (src == null) {
            return json;
        }
        try {
            return gson.toJson(src);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
