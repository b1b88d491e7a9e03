// Stand-in for Fabric API's Event: holds listeners and one invoker that calls them all.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final Class<T> type;
    private final Function<T[], T> combine;
    private final List<T> listeners = new ArrayList<>();
    private volatile T invoker;

    private Event(Class<T> type, Function<T[], T> combine) {
        this.type = type;
        this.combine = combine;
        rebuild();
    }

    /** An event whose invoker is made from the array of its listeners. */
    public static <T> Event<T> createArrayBacked(Class<T> type, Function<T[], T> combine) {
        return new Event<>(type, combine);
    }

    public synchronized void register(T listener) {
        if (listener == null) {
            throw new NullPointerException("Tried to register a null listener");
        }
        listeners.add(listener);
        rebuild();
    }

    public T invoker() {
        return invoker;
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        invoker = combine.apply(listeners.toArray((T[]) Array.newInstance(type, 0)));
    }
}
