// Stand-in for the Bukkit API (org.bukkit.command.SimpleCommandMap): commands by label, with "prefix:label" fallbacks.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Server;

public class SimpleCommandMap implements CommandMap {
    protected final HashMap<String, Command> knownCommands = new HashMap<>();
    private final Server server;

    /**
     * Starts empty, where Bukkit's constructor also registers its built-in commands.
     */
    public SimpleCommandMap(Server server) {
	this.server = server;
    }

    @Override
    public boolean register(String fallbackPrefix, Command command) {
	return register(command.getName(), fallbackPrefix, command);
    }

    @Override
    public boolean register(String label, String fallbackPrefix, Command command) {
	label = label.toLowerCase().trim();
	fallbackPrefix = fallbackPrefix.toLowerCase().trim();
	boolean registered = register(label, command, false, fallbackPrefix);
	for (String alias : command.getAliases())
	    register(alias.toLowerCase(), command, true, fallbackPrefix);
	if (!registered)
	    command.setLabel(fallbackPrefix + ":" + label);
	return registered;
    }

    private boolean register(String label, Command command, boolean isAlias, String fallbackPrefix) {
	knownCommands.put(fallbackPrefix + ":" + label, command);
	if (knownCommands.containsKey(label) && (isAlias || knownCommands.get(label).getLabel().equals(label)))
	    return false;
	knownCommands.put(label, command);
	return true;
    }

    @Override
    public Command getCommand(String name) {
	return knownCommands.get(name.toLowerCase());
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
	String[] parts = commandLine.split(" ");
	if (parts.length == 0)
	    return false;
	Command target = getCommand(parts[0]);
	if (target == null)
	    return false;
	try {
	    target.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
	} catch (Throwable ex) {
	    throw new CommandException("Unhandled exception executing '" + commandLine + "' in " + target, ex);
	}
	return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String commandLine) {
	int space = commandLine.indexOf(' ');
	List<String> result = new ArrayList<>();
	if (space == -1) {
	    // Skips the permission check and sorting that Bukkit does, always adds "/", and drops
	    // "prefix:label" keys.
	    for (String label : knownCommands.keySet())
		if (label.startsWith(commandLine.toLowerCase()) && !label.contains(":"))
		    result.add("/" + label);
	    return result;
	}
	Command target = getCommand(commandLine.substring(0, space));
	if (target == null)
	    return null;
	String[] args = commandLine.substring(space + 1).split(" ", -1);
	return target.tabComplete(sender, commandLine.substring(0, space), args);
    }

    public Server getServer() {
	return server;
    }
}
