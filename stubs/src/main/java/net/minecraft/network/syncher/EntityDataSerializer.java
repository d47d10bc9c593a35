// Stand-in for Minecraft 1.20.1 (not the real game): how a synched value is copied.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

public interface EntityDataSerializer<T> {
    T copy(T value);

    default EntityDataAccessor<T> createAccessor(int id) { return new EntityDataAccessor<>(id, this); }

    static <T> EntityDataSerializer<T> simple(UnaryOperator<T> copier) { return copier::apply; }
}
