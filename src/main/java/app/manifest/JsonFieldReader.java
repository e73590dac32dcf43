/*
 * Static helpers that read a typed value from a JsonObject key and return null, rather than
 * throwing, when the key is absent or holds the wrong JSON kind. Each one looks up the key through
 * the object's Map view, narrows the element to the expected kind, and then extracts its content.
 */
package app.manifest;

import java.util.ArrayList;
import java.util.Map;

import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonNull;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;
import kotlin.text.StringsKt;

public final class JsonFieldReader {
    public JsonFieldReader() {
    }

    /**
     * Accepts only unquoted primitives: a quoted "5" or JSON null yields null, while 5 is passed
     * on to IntParser.parseIntOrNull.
     */
    public static Integer getIntOrNull(JsonObject $this$intOrNull, String key) {
        Object value = ((Map) $this$intOrNull).get(key);
        JsonPrimitive primitive;
        if (value instanceof JsonPrimitive) {
            primitive = (JsonPrimitive) value;
        } else {
            primitive = null;
        }
        // In this library JsonNull is itself a JsonPrimitive, so it has to be excluded explicitly.
        if (primitive == null || primitive.isString() || primitive instanceof JsonNull) {
            return null;
        }
        return StringsKt.toIntOrNull(primitive.getContent());
    }

    public static String getStringOrNull(JsonObject $this$stringOrNull, String key) {
        Object value = ((Map) $this$stringOrNull).get(key);
        JsonPrimitive primitive;
        if (value instanceof JsonPrimitive) {
            primitive = (JsonPrimitive) value;
        } else {
            primitive = null;
        }
        // JsonNull is not a string, so it falls out here without a separate check.
        if (primitive == null || !primitive.isString()) {
            return null;
        }
        return primitive.getContent();
    }

    /**
     * All or nothing: the key must hold an array whose elements are all string primitives, and a
     * single non-string element, as in ["a", 1], makes the whole result null rather than a partial
     * list.
     */
    public static ArrayList getStringListOrNull(JsonObject $this$stringListOrNull, String key) {
        Object value = ((Map) $this$stringListOrNull).get(key);
        JsonArray array;
        if (value instanceof JsonArray) {
            array = (JsonArray) value;
        } else {
            array = null;
        }
        if (array != null) {
            // Sized to the array length, since a successful read copies every element.
            ArrayList result = new ArrayList<>(array.size());
            for (JsonElement element : (Iterable<JsonElement>) array) {
                JsonPrimitive primitive;
                if (element instanceof JsonPrimitive) {
                    primitive = (JsonPrimitive) element;
                } else {
                    primitive = null;
                }
                if (primitive == null || !primitive.isString()) {
                    return null;
                }
                result.add(primitive.getContent());
            }
            return result;
        }
        return null;
    }
}
