package no.qualaza.wall.client.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Thin helpers over Gson for reading and writing the service's JSON.
 */
public final class GsonWrapper {

    private static final Gson GSON = new Gson();

    private GsonWrapper() {
    }

    public static JsonElement parse(String json) {
        return JsonParser.parseString(json);
    }

    /**
     * @return true if the element is an object with a member of that name that is not JSON null.
     */
    public static boolean hasNonNull(JsonElement element, String name) {
        return element != null && element.isJsonObject()
                && element.getAsJsonObject().has(name)
                && !element.getAsJsonObject().get(name).isJsonNull();
    }

    /**
     * @throws MissingPathException if the member is absent or null.
     * @throws NumberFormatException if the member is not a number.
     */
    public static int requireInt(JsonObject object, String name) {
        return require(object, name).getAsInt();
    }

    /**
     * @throws MissingPathException if the member is absent or null.
     */
    public static String requireString(JsonObject object, String name) {
        return require(object, name).getAsString();
    }

    public static String writeAsString(JsonElement element) {
        return GSON.toJson(element);
    }

    private static JsonElement require(JsonObject object, String name) {
        if (!hasNonNull(object, name)) {
            throw new MissingPathException(name);
        }
        return object.get(name);
    }
}
