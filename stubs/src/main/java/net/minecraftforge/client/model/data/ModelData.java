// Stand-in for Forge 47 (not the real thing): extra per-block data handed to a model when it builds quads; a plain immutable map.
package net.minecraftforge.client.model.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData(Map.of());

    private final Map<Object, Object> values;

    private ModelData(Map<Object, Object> values) { this.values = values; }

    public boolean has(Object key) { return values.containsKey(key); }

    public Object get(Object key) { return values.get(key); }

    public ModelData with(Object key, Object value) {
        Map<Object, Object> copy = new HashMap<>(values);
        copy.put(key, value);
        return new ModelData(Collections.unmodifiableMap(copy));
    }
}
