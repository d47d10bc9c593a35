// Stand-in for Forge 47 (not the real thing): base event with cancelation (for @Cancelable types) and a result.
package net.minecraftforge.eventbus.api;

public class Event {
    public enum Result { DENY, DEFAULT, ALLOW }

    private boolean canceled;
    private Result result = Result.DEFAULT;
    private EventPriority phase;

    public Event() {}

    /** True when this event's class (or a superclass) carries @Cancelable. */
    public boolean isCancelable() {
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass())
            if (c.isAnnotationPresent(Cancelable.class)) return true;
        return false;
    }

    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) {
        if (!isCancelable())
            throw new UnsupportedOperationException(getClass().getName() + " cannot be canceled");
        canceled = cancel;
    }

    public Result getResult() { return result; }
    public void setResult(Result value) { result = value; }

    public void setPhase(EventPriority value) { phase = value; }
}
