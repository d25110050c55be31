package com.Quarilor.CMI.Modules.Homes;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Modules.Permissions.PermissionInfo;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.utils.SpawnUtil;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Home settings and limits. A player may have Homes.DefaultMax homes, the highest
 * cmi.command.sethome.[amount] node raises it and cmi.command.sethome.unlimited lifts it.
 */
public class HomeManager {

    private final CMI plugin;

    public HomeManager(CMI plugin) {
	this.plugin = plugin;
    }

    public String getDefaultHomeName() {
	return plugin.getConfigManager().getHomesDefaultName();
    }

    public int getMaxHomes(CommandSender sender) {
	if (!(sender instanceof Player) || sender.hasPermission("cmi.command.sethome.unlimited"))
	    return Integer.MAX_VALUE;
	int max = plugin.getConfigManager().getHomesDefaultMax();
	PermissionInfo info = plugin.getPermissionsManager().getPermissionInfo((Player) sender, "cmi.command.sethome.");
	if (info != null && info.getMaxValue() != null)
	    max = Math.max(max, info.getMaxValue().intValue());
	return max;
    }

    public boolean isCheckBlockbreak() {
	return plugin.getConfigManager().isHomesCheckBlockBreak();
    }

    public String getHomeNameRegex() {
	return plugin.getConfigManager().getHomesNameRegex();
    }

    public boolean isHomesGui() {
	return plugin.getConfigManager().isHomesGui();
    }

    /**
     * The homes as a window of icons. The window needs the GUI framework, which this build doesn't
     * have yet, so the clickable list is sent instead.
     */
    public void openHomeGui(Player player, CMIUser user, int page) {
	RawMessage rm = new RawMessage();
	rm.add(plugin.getIM("home", "list"));
	String sep = "";
	for (CmiHome one : user.getHomes().values()) {
	    rm.add(sep);
	    rm.add(plugin.getIM("home", one.isPrivate() ? "listPrivate" : "listNonePrivate") + one.getName(), plugin.getIM("home", "click", "[home]", one.getName()),
		"cmi home " + one.getName() + " " + user.getName());
	    sep = ", ";
	}
	rm.show(player);
    }

    /**
     * Where the player comes back after dying: the bed, else the spawn point set for the player,
     * else the world's spawn.
     */
    public org.bukkit.Location getReSpawnLocation(Player player) {
	org.bukkit.Location loc = player.getBedSpawnLocation();
	if (loc == null)
	    loc = SpawnUtil.getSpawnPoint(player);
	if (loc == null && player.getWorld() != null)
	    loc = player.getWorld().getSpawnLocation();
	return loc;
    }
}
