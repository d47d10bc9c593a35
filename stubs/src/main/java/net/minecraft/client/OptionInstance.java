// Stand-in for Minecraft 1.20.1 (not the real game): one option value with a name and an optional change listener.
package net.minecraft.client;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

public class OptionInstance<T> {
    private final String key;
    private final UnaryOperator<T> clamp;
    private final Consumer<T> onChange;
    private T value;

    public OptionInstance(String key, T initial) { this(key, initial, v -> v, v -> {}); }

    public OptionInstance(String key, T initial, UnaryOperator<T> clamp, Consumer<T> onChange) {
        this.key = key;
        this.clamp = clamp;
        this.onChange = onChange;
        this.value = clamp.apply(initial);
    }

    public T m_231551_() { return value; }
    public void m_231514_(T value) {
        // An out-of-range value is clamped here, while Minecraft logs it and uses the initial
        // value instead.
        T v = clamp.apply(value);
        if (!v.equals(this.value)) { this.value = v; onChange.accept(v); }
    }
    public String key() { return key; }
    @Override public String toString() { return key + "=" + value; }
}
