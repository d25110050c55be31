// Stand-in for the Bukkit API (org.bukkit.plugin.SimplePluginManager): loads plug-ins from plugin.yml and dispatches events.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.zip.ZipFile;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class SimplePluginManager implements PluginManager {
    private final Server server;
    private final SimpleCommandMap commandMap;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    public SimplePluginManager(Server server, SimpleCommandMap commandMap) {
	this.server = server;
	this.commandMap = commandMap;
    }

    /** Loads every jar of the folder from its plugin.yml and calls onLoad. */
    public List<Plugin> loadPlugins(File folder) {
	List<Plugin> loaded = new ArrayList<>();
	File[] files = folder.listFiles((d, n) -> n.endsWith(".jar"));
	if (files == null)
	    return loaded;
	// Jars load in the order listFiles gives and dependencies are not checked; Bukkit loads in
	// dependency order and refuses a plug-in whose hard dependency is absent.
	for (File jar : files) {
	    try (ZipFile zip = new ZipFile(jar)) {
		if (zip.getEntry("plugin.yml") == null)
		    continue;
		PluginDescriptionFile desc;
		try (InputStream in = zip.getInputStream(zip.getEntry("plugin.yml"))) {
		    desc = new PluginDescriptionFile(in);
		}
		ClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		loaded.add(loadPlugin(desc, loader, new File(folder, desc.getName()), jar));
	    } catch (Throwable e) {
		server.getLogger().log(Level.SEVERE, "Could not load " + jar, e);
	    }
	}
	return loaded;
    }

    /** Loads a plug-in whose classes and plugin.yml are already on the given class loader, as tests do. */
    public Plugin loadPlugin(PluginDescriptionFile desc, ClassLoader loader, File dataFolder, File file) throws Exception {
	Class<?> main = Class.forName(desc.getMain(), true, loader);
	JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
	plugin.init(server, desc, dataFolder, file, loader);
	plugins.put(desc.getName(), plugin);
	for (String name : desc.getCommands().keySet()) {
	    PluginCommand cmd = new PluginCommand(name, plugin);
	    Map<String, Object> m = desc.getCommands().get(name);
	    if (m.get("description") != null)
		cmd.setDescription(m.get("description").toString());
	    if (m.get("usage") != null)
		cmd.setUsage(m.get("usage").toString());
	    if (m.get("permission") != null)
		cmd.setPermission(m.get("permission").toString());
	    if (m.get("aliases") instanceof List) {
		List<String> aliases = new ArrayList<>();
		for (Object o : (List<?>) m.get("aliases"))
		    aliases.add(o.toString());
		cmd.setAliases(aliases);
	    }
	    commandMap.register(desc.getName(), cmd);
	}
	server.getLogger().info("[" + desc.getName() + "] Loading " + desc.getFullName());
	// The stub calls onLoad here; in Bukkit the server calls onLoad only after the plug-in manager
	// has loaded every plug-in.
	plugin.onLoad();
	return plugin;
    }

    @Override
    public Plugin getPlugin(String name) {
	return plugins.get(name);
    }

    /** The plug-ins in the order Bukkit loads and enables them: each after the present plug-ins it depends or soft-depends on. */
    @Override
    public Plugin[] getPlugins() {
	Set<Plugin> ordered = new LinkedHashSet<>();
	Set<Plugin> seen = new HashSet<>();
	for (Plugin p : plugins.values())
	    addAfterDependencies(p, ordered, seen);
	return ordered.toArray(new Plugin[0]);
    }

    private void addAfterDependencies(Plugin plugin, Set<Plugin> ordered, Set<Plugin> seen) {
	if (!seen.add(plugin))
	    return;
	List<String> before = new ArrayList<>(plugin.getDescription().getDepend());
	before.addAll(plugin.getDescription().getSoftDepend());
	for (String name : before)
	    if (plugins.containsKey(name))
		addAfterDependencies(plugins.get(name), ordered, seen);
	ordered.add(plugin);
    }

    @Override
    public boolean isPluginEnabled(String name) {
	return isPluginEnabled(getPlugin(name));
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) {
	return plugin != null && plugin.isEnabled();
    }

    @Override
    public void enablePlugin(Plugin plugin) {
	if (plugin.isEnabled())
	    return;
	// Unlike Bukkit, no PluginEnableEvent is fired.
	server.getLogger().info("[" + plugin.getName() + "] Enabling " + plugin.getDescription().getFullName());
	try {
	    ((JavaPlugin) plugin).setEnabled(true);
	} catch (Throwable e) {
	    server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
	    disablePlugin(plugin);
	}
    }

    @Override
    public void disablePlugin(Plugin plugin) {
	if (!plugin.isEnabled())
	    return;
	// Unlike Bukkit, no PluginDisableEvent is fired.
	server.getLogger().info("[" + plugin.getName() + "] Disabling " + plugin.getDescription().getFullName());
	try {
	    ((JavaPlugin) plugin).setEnabled(false);
	} catch (Throwable e) {
	    server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
	}
	HandlerList.unregisterAll(plugin);
	server.getScheduler().cancelTasks(plugin);
	server.getServicesManager().unregisterAll(plugin);
    }

    public void disablePlugins() {
	List<Plugin> list = Arrays.asList(getPlugins());
	for (int i = list.size() - 1; i >= 0; i--)
	    disablePlugin(list.get(i));
    }

    @Override
    public void callEvent(Event event) {
	for (RegisteredListener l : event.getHandlers().getRegisteredListeners()) {
	    if (!l.getPlugin().isEnabled())
		continue;
	    try {
		l.callEvent(event);
	    } catch (Throwable ex) {
		server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + l.getPlugin().getName(), ex);
	    }
	}
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
	if (!plugin.isEnabled())
	    throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
	List<Method> methods = new ArrayList<>();
	// Collects the declared methods of every superclass, non-public ones included; Bukkit takes
	// the listener class's declared methods plus only the public inherited ones.
	for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass())
	    for (Method m : c.getDeclaredMethods())
		methods.add(m);
	for (Method m : methods) {
	    EventHandler eh = m.getAnnotation(EventHandler.class);
	    // Bad handler signatures are skipped silently here; Bukkit logs them as invalid.
	    if (eh == null || m.isBridge() || m.isSynthetic() || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
		continue;
	    Class<?> type = m.getParameterTypes()[0];
	    m.setAccessible(true);
	    EventExecutor exec = (l, e) -> {
		if (!type.isInstance(e))
		    return;
		try {
		    m.invoke(l, e);
		} catch (java.lang.reflect.InvocationTargetException ex) {
		    throw new EventException(ex.getCause());
		} catch (Throwable t) {
		    throw new EventException(t);
		}
	    };
	    HandlerList.of(type).register(new RegisteredListener(listener, exec, eh.priority(), plugin, eh.ignoreCancelled()));
	}
    }
}
