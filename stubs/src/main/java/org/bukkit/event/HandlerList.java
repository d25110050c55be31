// Stand-in for the Bukkit API (org.bukkit.event.HandlerList): the listeners of one event class, in priority order.
package org.bukkit.event;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    private static final List<HandlerList> all = new CopyOnWriteArrayList<>();
    private final List<RegisteredListener> listeners = new CopyOnWriteArrayList<>();

    public HandlerList() {
	all.add(this);
    }

    /** The handler list that an event class (or the nearest superclass declaring one) keeps in its static getHandlerList(). */
    public static HandlerList of(Class<?> eventClass) {
	// Bukkit's HandlerList has no such lookup; any reflection failure except a missing method
	// becomes an IllegalStateException.
	for (Class<?> c = eventClass; c != null && Event.class.isAssignableFrom(c); c = c.getSuperclass()) {
	    try {
		Method m = c.getDeclaredMethod("getHandlerList");
		m.setAccessible(true);
		return (HandlerList) m.invoke(null);
	    } catch (NoSuchMethodException e) {
		continue;
	    } catch (Exception e) {
		throw new IllegalStateException(e);
	    }
	}
	throw new IllegalStateException("No static getHandlerList method in " + eventClass.getName());
    }

    /**
     * Bukkit throws IllegalStateException when a listener is registered twice, while this stub
     * simply adds it again.
     */
    public void register(RegisteredListener listener) {
	List<RegisteredListener> copy = new ArrayList<>(listeners);
	copy.add(listener);
	copy.sort(Comparator.comparingInt(l -> l.getPriority().getSlot()));
	listeners.clear();
	listeners.addAll(copy);
    }

    public void unregister(Listener listener) {
	listeners.removeIf(l -> l.getListener() == listener);
    }

    public void unregister(Plugin plugin) {
	listeners.removeIf(l -> l.getPlugin() == plugin);
    }

    public static void unregisterAll(Plugin plugin) {
	for (HandlerList h : all)
	    h.unregister(plugin);
    }

    public static void unregisterAll(Listener listener) {
	for (HandlerList h : all)
	    h.unregister(listener);
    }

    public RegisteredListener[] getRegisteredListeners() {
	return listeners.toArray(new RegisteredListener[0]);
    }
}
