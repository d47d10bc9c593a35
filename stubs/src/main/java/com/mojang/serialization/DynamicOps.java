// Stand-in for DataFixerUpper (not the real library): reads and builds values of one tree format (JSON here).
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<Stream<T>> getStream(T input);

    /** The entries of a map value, keyed by their string keys, in order. */
    DataResult<Map<String, T>> getMap(T input);

    T createNumeric(Number n);

    T createString(String s);

    T createBoolean(boolean b);

    T createList(Stream<T> values);

    T createMap(Map<String, T> entries);
}
