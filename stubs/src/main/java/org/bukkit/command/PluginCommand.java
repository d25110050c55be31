// Stand-in for the Bukkit API (org.bukkit.command.PluginCommand): a command a plug-in declares in its plugin.yml.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
	super(name);
	this.owner = owner;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
	// Returns false when the owner is disabled, where Bukkit throws CommandException, and when no
	// executor is set, where Bukkit runs the owning plug-in.
	if (!owner.isEnabled() || executor == null)
	    return false;
	if (!testPermission(sender))
	    return true;
	boolean ok = executor.onCommand(sender, this, commandLabel, args);
	if (!ok && usageMessage != null && !usageMessage.isEmpty())
	    for (String line : usageMessage.replace("<command>", commandLabel).split("\n"))
		sender.sendMessage(line);
	return ok;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
	if (completer != null)
	    return completer.onTabComplete(sender, this, alias, args);
	if (executor instanceof TabCompleter)
	    return ((TabCompleter) executor).onTabComplete(sender, this, alias, args);
	return super.tabComplete(sender, alias, args);
    }

    public Plugin getPlugin() {
	return owner;
    }

    public CommandExecutor getExecutor() {
	return executor;
    }

    public void setExecutor(CommandExecutor executor) {
	this.executor = executor;
    }

    public TabCompleter getTabCompleter() {
	return completer;
    }

    public void setTabCompleter(TabCompleter completer) {
	this.completer = completer;
    }
}
