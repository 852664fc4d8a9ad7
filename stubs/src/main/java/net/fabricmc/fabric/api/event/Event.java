// Stand-in for Fabric API's event (net.fabricmc.fabric.api.event.Event): keeps its listeners, the invoker calls them in order.
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
    protected volatile T invoker;

    public final T invoker() {
        return invoker;
    }

    public abstract void register(T listener);
}
