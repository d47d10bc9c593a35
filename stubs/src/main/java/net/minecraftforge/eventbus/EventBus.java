// Stand-in for Forge 47 (not the real thing): a plain synchronous event bus with priorities and cancelation.
package net.minecraftforge.eventbus;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, Object owner, Consumer<Event> call) {}

    private static final Pattern CAST = Pattern.compile("cannot be cast to class (\\S+)");
    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public EventBus() { this("bus"); }
    public EventBus(String name) { this.name = name; }

    @Override
    public void register(Object target) {
        for (Listener l : listeners) if (l.owner == target) return; // already registered
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        for (Class<?> c = cls; c != null && c != Object.class; c = statics ? null : c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
                if (sub == null || Modifier.isStatic(m.getModifiers()) != statics) continue;
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                    throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take exactly one Event");
                m.setAccessible(true);
                Object receiver = statics ? null : target;
                listeners.add(new Listener(m.getParameterTypes()[0], sub.priority(), sub.receiveCanceled(), target, e -> invoke(m, receiver, e)));
            }
        }
    }

    private static void invoke(Method m, Object receiver, Event e) {
        try {
            m.invoke(receiver, e);
        } catch (InvocationTargetException ex) {
            Throwable t = ex.getCause();
            if (t instanceof RuntimeException r) throw r;
            if (t instanceof Error err) throw err;
            throw new RuntimeException(t);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        addListener(priority, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer) {
        @SuppressWarnings("unchecked") Class<T> type = (Class<T>) eventTypeOf(consumer);
        addListener(priority, receiveCanceled, type, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        listeners.add(new Listener(eventType, priority, receiveCanceled, consumer, e -> ((Consumer<Event>) consumer).accept(e)));
    }

    /**
     * The event type a consumer takes. A class that declares accept(SomeEvent) says so directly; a lambda or
     * method reference casts its argument to the target type before running, so it is handed a plain object
     * (which no event listener can take) and the type is read from the ClassCastException it throws.
     */
    static Class<?> eventTypeOf(Consumer<?> consumer) {
        for (Class<?> c = consumer.getClass(); c != null && c != Object.class; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals("accept") && m.getParameterCount() == 1 && !m.isBridge()
                        && Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                    return m.getParameterTypes()[0];
        // Forge reads the event type from the consumer's generic signature without running it, but
        // this stub calls the consumer once with a probe object and takes the type from the
        // ClassCastException message. A consumer that takes the probe without a cast therefore
        // runs its body here and then fails with IllegalArgumentException.
        try {
            @SuppressWarnings("unchecked") Consumer<Object> raw = (Consumer<Object>) consumer;
            raw.accept(new TypeProbe());
        } catch (ClassCastException e) {
            Matcher m = CAST.matcher(String.valueOf(e.getMessage()));
            if (m.find()) {
                try {
                    Class<?> type = Class.forName(m.group(1), false, consumer.getClass().getClassLoader());
                    if (Event.class.isAssignableFrom(type)) return type;
                } catch (ClassNotFoundException ignored) {
                }
            }
        }
        throw new IllegalArgumentException("Cannot tell the event type of listener " + consumer
                + "; use addListener(priority, receiveCanceled, eventType, consumer)");
    }

    private static final class TypeProbe {}

    @Override
    public void unregister(Object target) {
        listeners.removeIf(l -> l.owner == target || l.owner.equals(target));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> matching = new ArrayList<>();
        for (Listener l : listeners) if (l.type.isInstance(event)) matching.add(l);
        matching.sort(Comparator.comparing(Listener::priority));
        for (Listener l : matching) {
            if (event.isCanceled() && !l.receiveCanceled) continue;
            event.setPhase(l.priority);
            l.call.accept(event);
        }
        return event.isCanceled();
    }

    @Override
    public String toString() { return "EventBus[" + name + ", " + listeners.size() + " listeners]"; }
}
