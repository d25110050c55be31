/*
 * Keeps, per player UUID, the time each cooldown key was last used and compares it with the
 * seconds configured for that key. canUseCmd checks and records a use, while isCmdInCooldown only
 * checks and tells the player the time left. Both first resolve the command to its configured key,
 * so subcommands share the cooldown of a configured parent command.
 */
package com.Quarilor.CMI.Modules.Cooldowns;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Locale.LC;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Command cooldowns from the Cooldowns setting: a command can't run again for its seconds after
 * a player used it. The console has none.
 */
public class CooldownManager {

    private final CMI plugin;
    private final Map<UUID, Map<String, Long>> used = new HashMap<>();

    public CooldownManager(CMI plugin) {
	this.plugin = plugin;
    }

    /**
     * True, and the time left told to the player, while the command cools down.
     */
    public boolean isCmdInCooldown(CommandSender sender, String cmd) {
	long left = getLeft(sender, cmd);
	if (left <= 0)
	    return false;
	plugin.sendMessage(sender, LC.Cooldown_cmd, "[time]", plugin.getTimeManager().to24hourShort(left));
	return true;
    }

    /**
     * Starts the command's cooldown for the player when it has one; false while it still cools
     * down.
     */
    public boolean canUseCmd(CommandSender sender, String cmd) {
	// Non-player senders and commands with no configured seconds always pass, and nothing is
	// recorded for them.
	if (!(sender instanceof Player) || getSeconds(cmd) == null)
	    return true;
	if (getLeft(sender, cmd) > 0)
	    return false;
	// The time is stored under the resolved key: with "cmi home" configured, "cmi home h1" and
	// "cmi home h2" start the same cooldown.
	used.computeIfAbsent(((Player) sender).getUniqueId(), k -> new HashMap<>()).put(key(cmd), System.currentTimeMillis());
	return true;
    }

    private long getLeft(CommandSender sender, String cmd) {
	Integer secs = getSeconds(cmd);
	if (!(sender instanceof Player) || secs == null)
	    return 0L;
	Long at = used.getOrDefault(((Player) sender).getUniqueId(), new HashMap<>()).get(key(cmd));
	// The result is in milliseconds. A use at 1000 with 10 seconds configured, checked at 4000,
	// gives 1000 + 10000 - 4000 = 7000; zero or less means the command is free.
	return at == null ? 0L : at + secs * 1000L - System.currentTimeMillis();
    }

    private Integer getSeconds(String cmd) {
	return plugin.getConfigManager().getCooldowns().get(key(cmd));
    }

    /**
     * The longest setting the command starts with ("cmi home" for "cmi home h1"), else the command.
     */
    private String key(String cmd) {
	String line = cmd.trim().toLowerCase();
	String found = null;
	for (String one : plugin.getConfigManager().getCooldowns().keySet())
	    if ((line + " ").startsWith(one + " ") && (found == null || one.length() > found.length()))
		found = one;
	return found == null ? line : found;
    }

    /**
     * The player's cooldowns: command to the time it was last used. Changes are kept.
     */
    public Map<String, Long> getUsed(UUID uuid) {
	return used.computeIfAbsent(uuid, k -> new HashMap<>());
    }
}
