// Stand-in for the Bukkit API (org.bukkit.plugin.java.JavaPlugin): the base class of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private boolean enabled = false;
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private File file;
    private ClassLoader classLoader;
    private Logger logger;

    public final void init(Server server, PluginDescriptionFile description, File dataFolder, File file, ClassLoader classLoader) {
	this.server = server;
	this.description = description;
	this.dataFolder = dataFolder;
	this.file = file;
	this.classLoader = classLoader;
	// This is a plain named logger; Bukkit's plug-in logger prefixes each message with the plug-in
	// name in brackets.
	this.logger = Logger.getLogger(description.getName());
    }

    @Override
    public final File getDataFolder() {
	return dataFolder;
    }

    @Override
    public final PluginDescriptionFile getDescription() {
	return description;
    }

    @Override
    public final Server getServer() {
	return server;
    }

    @Override
    public final boolean isEnabled() {
	return enabled;
    }

    @Override
    public final String getName() {
	return description.getName();
    }

    @Override
    public Logger getLogger() {
	return logger;
    }

    protected File getFile() {
	return file;
    }

    protected final ClassLoader getClassLoader() {
	return classLoader;
    }

    public InputStream getResource(String filename) {
	return classLoader.getResourceAsStream(filename);
    }

    public PluginCommand getCommand(String name) {
	try {
	    // The stub reads the server's private commandMap field and gives null if the server has no
	    // such field; Bukkit asks Server.getPluginCommand and also tries the name prefixed with
	    // the plug-in name and a colon.
	    java.lang.reflect.Field f = server.getClass().getDeclaredField("commandMap");
	    f.setAccessible(true);
	    Command c = ((SimpleCommandMap) f.get(server)).getCommand(name.toLowerCase());
	    return c instanceof PluginCommand && ((PluginCommand) c).getPlugin() == this ? (PluginCommand) c : null;
	} catch (ReflectiveOperationException e) {
	    return null;
	}
    }

    /** Called by the plug-in manager to enable or disable. */
    public final void setEnabled(boolean enabled) {
	if (this.enabled == enabled)
	    return;
	this.enabled = enabled;
	if (enabled)
	    onEnable();
	else
	    onDisable();
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
	return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
	return null;
    }

    @Override
    public String toString() {
	return description.getFullName();
    }
}
