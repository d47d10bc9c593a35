// Stand-in for DataFixerUpper (not the real library): DynamicOps over Gson's JsonElement tree.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {}

    @Override public JsonElement empty() { return JsonNull.INSTANCE; }

    @Override
    public DataResult<Number> getNumberValue(JsonElement in) {
        if (in instanceof JsonPrimitive p && p.isNumber()) return DataResult.success(p.getAsNumber());
        if (in instanceof JsonPrimitive p && p.isBoolean()) return DataResult.success(p.getAsBoolean() ? 1 : 0);
        return DataResult.error(() -> "Not a number: " + in);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement in) {
        if (in instanceof JsonPrimitive p && p.isString()) return DataResult.success(p.getAsString());
        return DataResult.error(() -> "Not a string: " + in);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement in) {
        if (in instanceof JsonPrimitive p && p.isBoolean()) return DataResult.success(p.getAsBoolean());
        // Uses intValue() where DataFixerUpper's JsonOps uses byteValue(), so 256 reads as true
        // here (256 != 0) but as false in the library (its low byte is 0).
        if (in instanceof JsonPrimitive p && p.isNumber()) return DataResult.success(p.getAsNumber().intValue() != 0);
        return DataResult.error(() -> "Not a boolean: " + in);
    }

    @Override
    public DataResult<Stream<JsonElement>> getStream(JsonElement in) {
        if (in instanceof JsonArray a) return DataResult.success(StreamSupport.stream(a.spliterator(), false));
        return DataResult.error(() -> "Not a list: " + in);
    }

    @Override
    public DataResult<Map<String, JsonElement>> getMap(JsonElement in) {
        if (!(in instanceof JsonObject o)) return DataResult.error(() -> "Not a map: " + in);
        Map<String, JsonElement> m = new LinkedHashMap<>();
        for (var e : o.entrySet()) m.put(e.getKey(), e.getValue());
        return DataResult.success(m);
    }

    @Override public JsonElement createNumeric(Number n) { return new JsonPrimitive(n); }
    @Override public JsonElement createString(String s) { return new JsonPrimitive(s); }
    @Override public JsonElement createBoolean(boolean b) { return new JsonPrimitive(b); }

    @Override
    public JsonElement createList(Stream<JsonElement> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a;
    }

    @Override
    public JsonElement createMap(Map<String, JsonElement> entries) {
        JsonObject o = new JsonObject();
        entries.forEach(o::add);
        return o;
    }

    @Override
    public String toString() { return "JSON"; }
}
