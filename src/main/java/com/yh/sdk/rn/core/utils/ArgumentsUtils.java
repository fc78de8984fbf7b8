/*
 * Converts data in both directions between React Native bridge containers and org.json or Gson
 * trees, with each pair of methods calling one another for nested maps and arrays. Methods that
 * read a ReadableMap or ReadableArray switch on the bridge's ReadableType and turn whole-valued
 * numbers into Integer. Methods that fill a WritableMap or WritableArray test each value's Java
 * class or Gson kind. A null input gives null and an empty one gives a new empty container; the
 * class keeps no state between calls.
 */
package com.yh.sdk.rn.core.utils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArgumentsUtils {

    /**
     * Private because the class only holds static helpers.
     */
    private ArgumentsUtils() {}

    /**
     * Builds a HashMap whose values come from toObject, so nested maps become Map values and
     * nested arrays become List values.
     */
    public static Map<String, Object> toMap(ReadableMap map) {
        if (map == null) return null;

        ReadableMapKeySetIterator iterator = map.keySetIterator();
        // An empty input gives a new empty map, the same result the loop below would give.
        if (!iterator.hasNextKey()) {
            return new HashMap<String, Object>();
        }

        Map<String, Object> params = new HashMap<>();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            params.put(key, ArgumentsUtils.toObject(map, key));
        }

        return params;
    }

    /**
     * Returns null when map is null or when the key's type is Null, because no case assigns obj
     * for Null; toMap then stores the key with a null value.
     */
    public static Object toObject(ReadableMap map, String key) {
        if (map == null) return null;

        Object obj = null;
        ReadableType type = map.getType(key);

        switch (type) {

            case Boolean:
                obj = map.getBoolean(key);
                break;

            // Numbers cross the bridge as doubles, and the cast back to int separates whole
            // values. 3.0 casts to 3 and compares equal, giving Integer 3. 2.5 casts to 2, giving
            // Double 2.5. 3e10 saturates to 2147483647, which is unequal, so it stays a Double.
            case Number:
                double value = map.getDouble(key);
                int intValue = (int)value;
                if (value == intValue) {
                    obj = intValue;
                } else {
                    obj = value;
                }
                break;

            case String:
                obj = map.getString(key);
                break;

            case Map:
                obj = ArgumentsUtils.toMap(map.getMap(key));
                break;

            case Array:
                obj = ArgumentsUtils.toList(map.getArray(key));
                break;
        }

        return obj;
    }

    /**
     * Keeps index order and presizes the list to the array's size. Null entries are added as null
     * elements, so every position matches the source array.
     */
    public static List<Object> toList(ReadableArray array) {
        if (array == null) return null;

        List<Object> list = new ArrayList<>(array.size());

        for (int i = 0; i < array.size(); i++) {

            switch (array.getType(i)) {

                case Boolean:
                    list.add(array.getBoolean(i));
                    break;

                case Number:
                    double value = array.getDouble(i);
                    int intValue = (int)value;
                    if (value == intValue) {
                        list.add(intValue);
                    } else {
                        list.add(value);
                    }
                    break;

                case String:
                    list.add(array.getString(i));
                    break;

                case Map:
                    list.add(ArgumentsUtils.toMap(array.getMap(i)));
                    break;

                case Array:
                    list.add(ArgumentsUtils.toList(array.getArray(i)));
                    break;

                case Null:
                    list.add(null);
                    break;
            }
        }

        return list;
    }

    /**
     * Copies the map into a JSONObject key by key, using the same whole-number narrowing as
     * toObject and calling readableArrayToJson for nested arrays.
     */
    public static JSONObject readableMapToJson(ReadableMap map) {
        if (map == null) return null;

        ReadableMapKeySetIterator iterator = map.keySetIterator();
        if (!iterator.hasNextKey()) {
            return new JSONObject();
        }

        JSONObject object = new JSONObject();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = map.getType(key);

            // A JSONException, such as Android's JSONObject.put refusing NaN or infinity, is
            // swallowed. Only that key is lost and the loop carries on with the rest.
            try {
                switch (type) {

                    case Boolean:
                        object.put(key, map.getBoolean(key));
                        break;

                    case Number:
                        double value = map.getDouble(key);
                        int intValue = (int)value;
                        if (value == intValue) {
                            object.put(key, intValue);
                        } else {
                            object.put(key, value);
                        }
                        break;

                    case String:
                        object.put(key, map.getString(key));
                        break;

                    case Map:
                        object.put(key, ArgumentsUtils.readableMapToJson(map.getMap(key)));
                        break;

                    case Array:
                        object.put(key, ArgumentsUtils.readableArrayToJson(map.getArray(key)));
                        break;

                    // org.json's put with a null value removes the key, so a Null entry leaves the
                    // key absent instead of storing JSONObject.NULL.
                    case Null:
                        object.put(key, null);
                        break;
                }
            } catch (JSONException e) {
            }
        }

        return object;
    }

    /**
     * Array counterpart of readableMapToJson: it appends in index order with the same number
     * narrowing and calls readableMapToJson for nested maps.
     */
    public static JSONArray readableArrayToJson(ReadableArray array) {
        if (array == null) return null;

        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < array.size(); i++) {

            // When a JSONException is caught, such as a put of NaN, the element is not appended,
            // and every later element moves down one index.
            try {
                switch (array.getType(i)) {

                    case Boolean:
                        jsonArray.put(array.getBoolean(i));
                        break;

                    case Number:
                        double value = array.getDouble(i);
                        int intValue = (int)value;
                        if (value == intValue) {
                            jsonArray.put(intValue);
                        } else {
                            jsonArray.put(value);
                        }
                        break;

                    case String:
                        jsonArray.put(array.getString(i));
                        break;

                    case Map:
                        jsonArray.put(ArgumentsUtils.readableMapToJson(array.getMap(i)));
                        break;

                    case Array:
                        jsonArray.put(ArgumentsUtils.readableArrayToJson(array.getArray(i)));
                        break;

                    // Unlike the map case, null is appended as an element here, so the array keeps
                    // its length.
                    case Null:
                        jsonArray.put(null);
                        break;
                }
            } catch (JSONException e) {
            }
        }

        return jsonArray;
    }

    /**
     * Walks the JSONObject keys and picks a WritableMap setter from each value's Java class,
     * calling itself and jsonArrayToWritableArray for nested containers.
     */
    public static WritableMap jsonToWritableMap(JSONObject object) {
        if (object == null) return null;

        Iterator<String> iterator = object.keys();
        if (!iterator.hasNext()) {
            return Arguments.createMap();
        }

        WritableMap map = Arguments.createMap();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // A value of any class not tested below, for example a BigDecimal, matches no branch,
            // and its key is left out of the result.
            Object obj = object.opt(key);

            // opt returns null or the JSONObject.NULL sentinel for null values, and both become a
            // bridge null.
            if (obj == null || obj == JSONObject.NULL) {
                map.putNull(key);
            } else if (obj instanceof Boolean) {
                map.putBoolean(key, (Boolean) obj);
            } else if (obj instanceof Integer) {
                map.putInt(key, (Integer) obj);
            } else if (obj instanceof Long) {
                map.putDouble(key, (Long) obj);
            } else if (obj instanceof Double) {
                map.putDouble(key, (Double) obj);
            } else if (obj instanceof String) {
                map.putString(key, (String) obj);
            } else if (obj instanceof JSONObject) {
                map.putMap(key, ArgumentsUtils.jsonToWritableMap((JSONObject) obj));
            } else if (obj instanceof JSONArray) {
                map.putArray(key, ArgumentsUtils.jsonArrayToWritableArray((JSONArray) obj));
            }
        }

        return map;
    }

    /**
     * Array counterpart of jsonToWritableMap with the same class tests. An element of a class not
     * tested is not pushed, so later elements move down one index.
     */
    public static WritableArray jsonArrayToWritableArray(JSONArray array) {
        if (array == null) return null;

        if (array.length() <= 0) {
            return Arguments.createArray();
        }

        WritableArray writableArray = Arguments.createArray();
        for (int i = 0; i < array.length(); i++) {
            Object obj = array.opt(i);

            if (obj == null || obj == JSONObject.NULL) {
                writableArray.pushNull();
            } else if (obj instanceof Boolean) {
                writableArray.pushBoolean((Boolean) obj);
            } else if (obj instanceof Integer) {
                writableArray.pushInt((Integer) obj);
            } else if (obj instanceof Long) {
                // A Long is widened to double here too, with the same rounding beyond 2^53.
                writableArray.pushDouble((Long) obj);
            } else if (obj instanceof Double) {
                writableArray.pushDouble((Double) obj);
            } else if (obj instanceof String) {
                writableArray.pushString((String) obj);
            } else if (obj instanceof JSONObject) {
                writableArray.pushMap(ArgumentsUtils.jsonToWritableMap((JSONObject) obj));
            } else if (obj instanceof JSONArray) {
                writableArray.pushArray(ArgumentsUtils.jsonArrayToWritableArray((JSONArray) obj));
            }
        }

        return writableArray;
    }

    /**
     * Gson counterpart of readableMapToJson, with the same whole-number narrowing. A Null entry is
     * kept as JsonNull.INSTANCE instead of dropping the key.
     */
    public static JsonObject readableMapToGson(ReadableMap map) {
        if (map == null) return null;

        ReadableMapKeySetIterator iterator = map.keySetIterator();
        if (!iterator.hasNextKey()) {
            return new JsonObject();
        }

        JsonObject object = new JsonObject();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = map.getType(key);

            // Any exception thrown while adding a property drops only the current key, and the
            // loop goes on.
            try {

                switch (type) {

                    case Boolean:
                        object.addProperty(key, map.getBoolean(key));
                        break;

                    case Number:
                        double value = map.getDouble(key);
                        int intValue = (int)value;
                        if (value == intValue) {
                            object.addProperty(key, intValue);
                        } else {
                            object.addProperty(key, value);
                        }
                        break;

                    case String:
                        object.addProperty(key, map.getString(key));
                        break;

                    case Map:
                        object.add(key, ArgumentsUtils.readableMapToGson(map.getMap(key)));
                        break;

                    case Array:
                        object.add(key, ArgumentsUtils.readableArrayToGson(map.getArray(key)));
                        break;

                    case Null:
                        object.add(key, JsonNull.INSTANCE);
                        break;
                }
            } catch (Exception e) {
            }
        }

        return object;
    }

    /**
     * Builds a JsonArray in index order with the same rules as readableMapToGson. Null entries
     * become JsonNull, so the length matches the source.
     */
    public static JsonArray readableArrayToGson(ReadableArray array) {
        if (array == null) return null;

        JsonArray jsonArray = new JsonArray();

        for (int i = 0; i < array.size(); i++) {

            try {
                switch (array.getType(i)) {

                    case Boolean:
                        jsonArray.add(array.getBoolean(i));
                        break;

                    case Number:
                        double value = array.getDouble(i);
                        int intValue = (int)value;
                        if (value == intValue) {
                            jsonArray.add(intValue);
                        } else {
                            jsonArray.add(value);
                        }
                        break;

                    case String:
                        jsonArray.add(array.getString(i));
                        break;

                    case Map:
                        jsonArray.add(ArgumentsUtils.readableMapToGson(array.getMap(i)));
                        break;

                    case Array:
                        jsonArray.add(ArgumentsUtils.readableArrayToGson(array.getArray(i)));
                        break;

                    case Null:
                        jsonArray.add(JsonNull.INSTANCE);
                        break;
                }
            } catch (Exception e) {
            }
        }
        return jsonArray;
    }

    /**
     * Returns null for null input and for any element that is not a JSON object, such as a
     * primitive or an array.
     */
    public static WritableMap gsonToWritableMap(JsonElement element) {
        if (element == null || !element.isJsonObject()) return null;

        JsonObject object = element.getAsJsonObject();
        Iterator<String> iterator = object.keySet().iterator();
        if (!iterator.hasNext()) {
            return Arguments.createMap();
        }

        WritableMap map = Arguments.createMap();
        while (iterator.hasNext()) {
            String key = iterator.next();
            JsonElement value = object.get(key);

            if (value == null || value.isJsonNull()) {
                map.putNull(key);
            } else if (value.isJsonPrimitive()) {
                JsonPrimitive primitive = value.getAsJsonPrimitive();
                if (primitive.isBoolean()) {
                    map.putBoolean(key, primitive.getAsBoolean());
                } else if (primitive.isNumber()) {
                    map.putDouble(key, primitive.getAsDouble());
                } else if (primitive.isString()) {
                    map.putString(key, primitive.getAsString());
                }
            } else if (value.isJsonObject()) {
                map.putMap(key, ArgumentsUtils.gsonToWritableMap(value.getAsJsonObject()));
            } else if (value.isJsonArray()) {
                map.putArray(key, ArgumentsUtils.gsonArrayToWritableArray(value.getAsJsonArray()));
            }
        }

        return map;
    }

    /**
     * Accepts any JsonElement but returns null unless it is a JSON array. An empty array gives a
     * new empty WritableArray.
     */
    public static WritableArray gsonArrayToWritableArray(JsonElement element) {
        if (element == null || !element.isJsonArray()) return null;

        JsonArray array = element.getAsJsonArray();
        if (array.size() <= 0) {
            return Arguments.createArray();
        }

        WritableArray writableArray = Arguments.createArray();
        for (int i = 0; i < array.size(); i++) {
            JsonElement value = array.get(i);

            if (value == null || value.isJsonNull()) {
                writableArray.pushNull();
            } else if (value.isJsonPrimitive()) {
                JsonPrimitive primitive = value.getAsJsonPrimitive();
                if (primitive.isBoolean()) {
                    writableArray.pushBoolean(primitive.getAsBoolean());
                } else if (primitive.isNumber()) {
                    // Numbers are pushed as doubles here as well. A primitive that is none of
                    // boolean, number or string is not pushed.
                    writableArray.pushDouble(primitive.getAsDouble());
                } else if (primitive.isString()) {
                    writableArray.pushString(primitive.getAsString());
                }
            } else if (value.isJsonObject()) {
                writableArray.pushMap(ArgumentsUtils.gsonToWritableMap(value.getAsJsonObject()));
            } else if (value.isJsonArray()) {
                writableArray.pushArray(ArgumentsUtils.gsonArrayToWritableArray(value.getAsJsonArray()));
            }
        }

        return writableArray;
    }
}
