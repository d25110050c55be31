// Stand-in for the Bukkit API (org.bukkit.command.Command): a named command with aliases and a permission.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private String name;
    private String label;
    private List<String> aliases;
    private String permission;
    private String permissionMessage;
    protected String description;
    protected String usageMessage;

    protected Command(String name) {
	this(name, "", "/" + name, new ArrayList<>());
    }

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
	this.name = name;
	this.label = name;
	this.description = description;
	this.usageMessage = usageMessage;
	this.aliases = new ArrayList<>(aliases);
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    /**
     * Always gives an empty list, where Bukkit suggests matching online player names.
     */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
	return new ArrayList<>();
    }

    public String getName() {
	return name;
    }

    public String getLabel() {
	return label;
    }

    /**
     * Always relabels and returns true, where Bukkit refuses with false once the command is
     * registered.
     */
    public boolean setLabel(String label) {
	this.label = label;
	return true;
    }

    public List<String> getAliases() {
	return aliases;
    }

    public Command setAliases(List<String> aliases) {
	this.aliases = new ArrayList<>(aliases);
	return this;
    }

    public String getPermission() {
	return permission;
    }

    public void setPermission(String permission) {
	this.permission = permission;
    }

    public String getPermissionMessage() {
	return permissionMessage;
    }

    public Command setPermissionMessage(String permissionMessage) {
	this.permissionMessage = permissionMessage;
	return this;
    }

    public String getDescription() {
	return description;
    }

    public Command setDescription(String description) {
	this.description = description;
	return this;
    }

    public String getUsage() {
	return usageMessage;
    }

    public Command setUsage(String usage) {
	this.usageMessage = usage;
	return this;
    }

    public boolean testPermissionSilent(CommandSender target) {
	if (permission == null || permission.isEmpty())
	    return true;
	for (String p : permission.split(";"))
	    if (target.hasPermission(p))
		return true;
	return false;
    }

    public boolean testPermission(CommandSender target) {
	if (testPermissionSilent(target))
	    return true;
	// Sends even an empty message as it is; Bukkit sends nothing then, and otherwise replaces
	// "<permission>".
	target.sendMessage(permissionMessage != null ? permissionMessage
	    : "\u00A7cI'm sorry, but you do not have permission to perform this command. Please contact the server administrators if you believe that this is in error.");
	return false;
    }

    @Override
    public String toString() {
	return getClass().getName() + "(" + name + ")";
    }
}
