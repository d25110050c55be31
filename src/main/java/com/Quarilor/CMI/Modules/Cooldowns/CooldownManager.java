package com.Quarilor.CMI.Modules.Cooldowns;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Command cooldowns from config.yml (Cooldowns.Commands: "command:seconds"), kept per player.
 */
public class CooldownManager {

    private final CMI plugin;
    private final LinkedHashMap<String, Integer> cooldowns = new LinkedHashMap<String, Integer>();
    private final Map<UUID, Map<String, Long>> used = new HashMap<UUID, Map<String, Long>>();

    public CooldownManager(CMI plugin) {
	this.plugin = plugin;
    }

    public void load() {
	cooldowns.clear();
	ConfigReader c = plugin.getConfigManager().getConfig();
	c.addComment("Cooldowns.Commands", "Commands with a cooldown as command:seconds, e.g. cmi heal:30 (cmi.cooldownbypass skips them)");
	for (String one : c.get("Cooldowns.Commands", new ArrayList<String>())) {
	    int at = one.lastIndexOf(':');
	    if (at <= 0)
		continue;
	    try {
		cooldowns.put(one.substring(0, at).trim().toLowerCase(), Integer.parseInt(one.substring(at + 1).trim()));
	    } catch (NumberFormatException e) {
	    }
	}
	c.save();
    }

    private String cooldownKey(String cmd) {
	String lower = (cmd.startsWith("/") ? cmd.substring(1) : cmd).toLowerCase();
	for (String one : cooldowns.keySet())
	    if (lower.equals(one) || lower.startsWith(one + " "))
		return one;
	return null;
    }

    /**
     * False, telling the player how long to wait, while the command's cooldown runs; otherwise
     * the use is recorded and true returned.
     */
    public boolean canUseCmd(CommandSender sender, String cmd) {
	if (!(sender instanceof Player) || cmd == null || sender.hasPermission("cmi.cooldownbypass"))
	    return true;
	String key = cooldownKey(cmd);
	if (key == null)
	    return true;
	Map<String, Long> mine = used.computeIfAbsent(((Player) sender).getUniqueId(), k -> new HashMap<String, Long>());
	Long last = mine.get(key);
	long left = last == null ? 0 : last + cooldowns.get(key) * 1000L - System.currentTimeMillis();
	if (left > 0) {
	    plugin.sendMessage(sender, LC.info_CommandCooldown, "[time]", (left + 999) / 1000);
	    return false;
	}
	mine.put(key, System.currentTimeMillis());
	return true;
    }
}
