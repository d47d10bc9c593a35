// Stand-in for DataFixerUpper (not the real library): reads and writes a value as some keys of a map.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public abstract class MapCodec<A> {
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> map);

    /** Puts this value's keys into {@code out} and returns it. */
    public abstract <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> out);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> map) {
                return self.decode(ops, map).map(to);
            }
            public <T> DataResult<Map<String, T>> encode(S value, DynamicOps<T> ops, Map<String, T> out) {
                return self.encode(from.apply(value), ops, out);
            }
        };
    }

    /** This map codec as a codec of a whole map value; keys it does not know are ignored. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<A> parse(DynamicOps<T> ops, T in) {
                return ops.getMap(in).flatMap(m -> self.decode(ops, m));
            }
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                return self.encode(value, ops, new LinkedHashMap<>()).map(ops::createMap);
            }
            @Override public String toString() { return "MapCodec[" + self + "]"; }
        };
    }
}
