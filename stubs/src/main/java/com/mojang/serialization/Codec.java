// Stand-in for DataFixerUpper (not the real library): a two-way converter between a Java value and a tree (JSON).
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    /** A codec for one kind of tree leaf: reads with {@code read}, writes with {@code write}. */
    abstract class Primitive<A> implements Codec<A> {
        private final String name;

        protected Primitive(String name) { this.name = name; }

        @Override public String toString() { return name; }
    }

    Codec<String> STRING = new Primitive<>("String") {
        public <T> DataResult<String> parse(DynamicOps<T> ops, T in) { return ops.getStringValue(in); }
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String v) { return DataResult.success(ops.createString(v)); }
    };
    Codec<Boolean> BOOL = new Primitive<>("Bool") {
        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T in) { return ops.getBooleanValue(in); }
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean v) { return DataResult.success(ops.createBoolean(v)); }
    };
    Codec<Integer> INT = new Primitive<>("Int") {
        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::intValue); }
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer v) { return DataResult.success(ops.createNumeric(v)); }
    };
    Codec<Long> LONG = new Primitive<>("Long") {
        public <T> DataResult<Long> parse(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::longValue); }
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Long v) { return DataResult.success(ops.createNumeric(v)); }
    };
    Codec<Float> FLOAT = new Primitive<>("Float") {
        public <T> DataResult<Float> parse(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::floatValue); }
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Float v) { return DataResult.success(ops.createNumeric(v)); }
    };
    Codec<Double> DOUBLE = new Primitive<>("Double") {
        public <T> DataResult<Double> parse(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::doubleValue); }
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Double v) { return DataResult.success(ops.createNumeric(v)); }
    };

    private static <N extends Number & Comparable<N>> Function<N, DataResult<N>> range(N min, N max) {
        return v -> v.compareTo(min) >= 0 && v.compareTo(max) <= 0
                ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]");
    }

    static Codec<Integer> intRange(int min, int max) {
        Function<Integer, DataResult<Integer>> check = range(min, max);
        return INT.flatXmap(check, check);
    }

    static Codec<Float> floatRange(float min, float max) {
        Function<Float, DataResult<Float>> check = range(min, max);
        return FLOAT.flatXmap(check, check);
    }

    static Codec<Double> doubleRange(double min, double max) {
        Function<Double, DataResult<Double>> check = range(min, max);
        return DOUBLE.flatXmap(check, check);
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @SuppressWarnings("unchecked")
            public <T> DataResult<S> parse(DynamicOps<T> ops, T in) {
                return self.parse(ops, in).flatMap(a -> (DataResult<S>) to.apply(a));
            }
            @SuppressWarnings("unchecked")
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S v) {
                return ((DataResult<A>) from.apply(v)).flatMap(a -> self.encodeStart(ops, a));
            }
            @Override public String toString() { return self + "[flatXmapped]"; }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatComapMap(Function<? super A, ? extends S> to,
                                      Function<? super S, ? extends DataResult<? extends A>> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), from);
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T in) {
                return ops.getStream(in).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    for (T e : (Iterable<T>) stream::iterator) {
                        DataResult<A> r = self.parse(ops, e);
                        // Stops at the first element that fails and returns no partial list,
                        // unlike DataFixerUpper's list codec, which reads on past bad elements and
                        // can give a partial result with the error.
                        if (!r.isSuccess()) return DataResult.error(() -> r.errorMessage().orElse("?"));
                        out.add(r.orThrow());
                    }
                    return DataResult.success(out);
                });
            }
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> v) {
                List<T> out = new ArrayList<>();
                for (A a : v) {
                    DataResult<T> r = self.encodeStart(ops, a);
                    if (!r.isSuccess()) return r;
                    out.add(r.orThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }
            @Override public String toString() { return "List[" + self + "]"; }
        };
    }

    /** The value under key {@code name} of a map; missing is an error. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> map) {
                T v = map.get(name);
                if (v == null) return DataResult.error(() -> "No key " + name + " in " + map.keySet());
                DataResult<A> r = self.parse(ops, v);
                // The key name is put in front of a failed element's message in this stub;
                // DataFixerUpper's field decoder returns the element codec's result as it is.
                return r.isSuccess() ? r : DataResult.error(() -> name + ": " + r.errorMessage().orElse("?"));
            }
            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> out) {
                return self.encodeStart(ops, value).map(t -> { out.put(name, t); return out; });
            }
        };
    }

    /** The value under key {@code name}, or empty when the key is missing. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> map) {
                T v = map.get(name);
                if (v == null) return DataResult.success(Optional.empty());
                DataResult<A> r = self.parse(ops, v);
                return r.isSuccess() ? r.map(Optional::of) : DataResult.error(() -> name + ": " + r.errorMessage().orElse("?"));
            }
            public <T> DataResult<Map<String, T>> encode(Optional<A> value, DynamicOps<T> ops, Map<String, T> out) {
                if (value.isEmpty()) return DataResult.success(out);
                return self.encodeStart(ops, value.get()).map(t -> { out.put(name, t); return out; });
            }
        };
    }

    /** The value under key {@code name}, or {@code dflt} when the key is missing; dflt is not written back. */
    default MapCodec<A> optionalFieldOf(String name, A dflt) {
        return optionalFieldOf(name).xmap(o -> o.orElse(dflt), a -> Objects.equals(a, dflt) ? Optional.empty() : Optional.of(a));
    }
}
