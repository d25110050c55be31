// Stand-in for the Bukkit API (org.bukkit.plugin.ServicesManager): services plug-ins offer each other, by class.
package org.bukkit.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServicesManager {
    /**
     * Keeps one provider per service, dropping a lower-priority one, where Bukkit keeps every
     * registration.
     */
    private final Map<Class<?>, RegisteredServiceProvider<?>> providers = new ConcurrentHashMap<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
	RegisteredServiceProvider<?> old = providers.get(service);
	if (old == null || old.getPriority().ordinal() <= priority.ordinal())
	    providers.put(service, new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
	return (RegisteredServiceProvider<T>) providers.get(service);
    }

    public void unregisterAll(Plugin plugin) {
	providers.values().removeIf(p -> p.getPlugin() == plugin);
    }
}
