// Stand-in for the DiscordSRV plug-in (github.scarsz.discordsrv.api.ApiManager): subscribed listeners get each event in their @Subscribe methods, by priority.
package github.scarsz.discordsrv.api;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import github.scarsz.discordsrv.api.events.Event;

public class ApiManager {
    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    public void subscribe(Object listener) {
	listeners.add(listener);
    }

    public <E extends Event> E callEvent(E event) {
	List<Object[]> calls = new ArrayList<>();
	for (Object l : listeners)
	    for (Method m : l.getClass().getMethods())
		if (m.isAnnotationPresent(Subscribe.class) && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(event))
		    calls.add(new Object[] { l, m });
	calls.sort(Comparator.comparingInt(c -> ((Method) c[1]).getAnnotation(Subscribe.class).priority().ordinal()));
	for (Object[] c : calls) {
	    try {
		((Method) c[1]).invoke(c[0], event);
	    } catch (ReflectiveOperationException e) {
		throw new RuntimeException(e.getCause() == null ? e : e.getCause());
	    }
	}
	return event;
    }
}
