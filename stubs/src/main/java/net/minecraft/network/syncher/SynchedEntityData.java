// Stand-in for Minecraft 1.20.1 (not the real game): an entity's synched values, kept in a map.
package net.minecraft.network.syncher;

import java.util.*;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    /** Ids continue after those of the nearest superclass that defined any. */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int id;
        if (LAST_ID.containsKey(owner)) {
            id = LAST_ID.get(owner) + 1;
        } else {
            id = 0;
            for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (LAST_ID.containsKey(c)) { id = LAST_ID.get(c) + 1; break; }
            }
        }
        // Unlike the game, no upper bound is checked here: the game refuses ids above 254 with an
        // IllegalArgumentException.
        LAST_ID.put(owner, id);
        return serializer.createAccessor(id);
    }

    public static final class DataItem<T> {
        public final EntityDataAccessor<T> accessor;
        T value;
        boolean dirty;
        DataItem(EntityDataAccessor<T> accessor, T value) { this.accessor = accessor; this.value = value; }
        public T getValue() { return value; }
    }

    private final Entity entity;
    private final Map<Integer, DataItem<?>> items = new TreeMap<>();
    private boolean dirty;

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (items.containsKey(key.getId())) throw new IllegalArgumentException("data key " + key.getId() + " defined twice");
        items.put(key.getId(), new DataItem<>(key, value));
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> key) {
        DataItem<?> item = items.get(key.getId());
        if (item == null) throw new IllegalArgumentException("Unknown data key " + key.getId() + " on " + entity.getClass().getName());
        return (DataItem<T>) item;
    }

    public <T> T m_135370_(EntityDataAccessor<T> key) { return item(key).value; }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) { set(key, value, false); }

    public <T> void set(EntityDataAccessor<T> key, T value, boolean force) {
        DataItem<T> item = item(key);
        if (force || !Objects.equals(item.value, value)) {
            item.value = value;
            item.dirty = true;
            dirty = true;
            entity.m_7350_(key);
        }
    }

    /** Every value, as id -> copied value. */
    public Map<Integer, Object> snapshot() {
        Map<Integer, Object> out = new TreeMap<>();
        for (DataItem<?> item : items.values()) out.put(item.accessor.getId(), copyOf(item));
        return out;
    }

    /** Applies values from {@link #packDirty}/{@link #snapshot} (e.g. on a client copy of the entity). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void assignValues(Map<Integer, Object> values) {
        for (Map.Entry<Integer, Object> e : values.entrySet()) {
            DataItem item = items.get(e.getKey());
            // Only changed values are written and reported here; the game reports every received
            // id, changed or not, rejects a value whose serializer does not match, and then passes
            // the whole list to the entity.
            if (item != null && !Objects.equals(item.value, e.getValue())) {
                item.value = e.getValue();
                entity.m_7350_(item.accessor);
            }
        }
    }

    private static <T> Object copyOf(DataItem<T> item) {
        return item.value == null ? null : item.accessor.getSerializer().copy(item.value);
    }
}
