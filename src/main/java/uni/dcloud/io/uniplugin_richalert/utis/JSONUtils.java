package uni.dcloud.io.uniplugin_richalert.utis;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class JSONUtils {

    /**
     * Reads a JSON text into a bean.
     *
     * @return the bean, or null where the text is no such JSON
     */
    public static <T> T jsonString2Bean(String json, Class<T> clazz) {
        try {
            return new Gson().fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Reads one top-level value of a JSON object as a string.
     *
     * @return the value, or null where the text is no JSON object or has no such key
     */
    public static String getNoteJson(String json, String key) {
        try {
            // getAsJsonObject throws IllegalStateException when the top level is an array or a
            // plain value.
            JsonElement value = JsonParser.parseString(json).getAsJsonObject().get(key);
            // A JSON null counts as absent. A number comes back as its text, e.g. 1 gives "1".
            return value == null || value.isJsonNull() ? null : value.getAsString();
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }
}
