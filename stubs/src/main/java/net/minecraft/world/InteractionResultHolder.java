// Stand-in for Minecraft 1.20.1 (not the real game): an interaction outcome together with its object (usually the stack).
package net.minecraft.world;

public class InteractionResultHolder<T> {
    private final InteractionResult result;
    private final T object;

    public InteractionResultHolder(InteractionResult result, T object) {
        this.result = result;
        this.object = object;
    }

    public InteractionResult getResult() { return result; }
    public T getObject() { return object; }

    /** success */
    public static <T> InteractionResultHolder<T> m_19090_(T t) { return new InteractionResultHolder<>(InteractionResult.SUCCESS, t); }
    /** sidedSuccess */
    public static <T> InteractionResultHolder<T> m_19092_(T t, boolean clientSide) {
        return clientSide ? m_19090_(t) : m_19096_(t);
    }
    /** consume */
    public static <T> InteractionResultHolder<T> m_19096_(T t) { return new InteractionResultHolder<>(InteractionResult.CONSUME, t); }
    /** pass */
    public static <T> InteractionResultHolder<T> m_19098_(T t) { return new InteractionResultHolder<>(InteractionResult.PASS, t); }
    /** fail */
    public static <T> InteractionResultHolder<T> m_19100_(T t) { return new InteractionResultHolder<>(InteractionResult.FAIL, t); }

    @Override public String toString() { return result + "(" + object + ")"; }
}
