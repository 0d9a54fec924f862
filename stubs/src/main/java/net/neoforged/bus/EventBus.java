// Stand-in for NeoForge 21.1 written for the girlfriend mod.
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.jodah.typetools.TypeResolver;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

/** Listeners are called in registration order for the event's class and its superclasses. */
public class EventBus implements IEventBus {
    private record Listener(Class<?> eventType, Consumer<Event> handler) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        if (type == TypeResolver.Unknown.class) {
            throw new IllegalArgumentException("Could not resolve the event type of listener " + listener);
        }
        if (!Event.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Listener " + listener + " takes " + type.getName() + ", which is not an Event");
        }
        add(type, listener);
    }

    @Override
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        add(eventType, listener);
    }

    @SuppressWarnings("unchecked")
    private void add(Class<?> eventType, Consumer<? extends Event> listener) {
        listeners.add(new Listener(eventType, (Consumer<Event>) listener));
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        Object receiver = isClass ? null : target;
        List<Method> methods = new ArrayList<>(Arrays.asList(type.getMethods()));
        methods.sort(Comparator.comparing(Method::getName).thenComparing(Method::toString));
        int found = 0;
        for (Method method : methods) {
            if (!method.isAnnotationPresent(SubscribeEvent.class)) {
                continue;
            }
            if (Modifier.isStatic(method.getModifiers()) != isClass) {
                throw new IllegalArgumentException((isClass ? "Expected static method: " : "Expected instance method: ") + method
                        + (isClass ? " (register an instance for instance methods)" : " (register the Class for static methods)"));
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take exactly one Event");
            }
            method.setAccessible(true);
            add(params[0], event -> invoke(method, receiver, event));
            found++;
        }
        if (found == 0) {
            throw new IllegalArgumentException(type + " has no @SubscribeEvent methods, but register was called anyway.");
        }
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T extends Event> T post(T event) {
        // Each matching listener runs in registration order; unlike NeoForge, there are no
        // priorities and a canceled event still reaches every later listener.
        for (Listener listener : listeners) {
            if (listener.eventType().isInstance(event)) {
                listener.handler().accept(event);
            }
        }
        return event;
    }
}
