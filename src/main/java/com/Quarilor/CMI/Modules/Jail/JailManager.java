/*
 * Loads jails and cells from Jails.yml, rebuilds each cell's set of prisoners from the user data,
 * and moves users in and out of cells. A user's jail name and cell id are the record, and the cell
 * sets mirror them. jail and unjail update the record and the sets together. tick releases expired
 * prisoners and pulls back online ones who got out.
 */
package com.Quarilor.CMI.Modules.Jail;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;

/**
 * The jail manager: the jails and cells of Jails.yml, who is held in which cell, and the
 * jailing and release of users.
 */
public class JailManager {

    private final CMI plugin;
    /**
     * Keyed by lowercased jail name, so lookups through getByName ignore case.
     */
    private final Map<String, CMIJail> jails = new LinkedHashMap<>();

    public JailManager(CMI plugin) {
	this.plugin = plugin;
    }

    /**
     * Reads the jails (an example one is written when the file has none), then puts every jailed
     * user back in the cell the database names.
     */
    public void load() {
	// Cleared first so a reload drops jails that were removed from the file.
	jails.clear();
	ConfigReader c;
	try {
	    c = new ConfigReader("Jails.yml");
	} catch (Exception e) {
	    e.printStackTrace();
	    return;
	}
	if (c.getC().getConfigurationSection("Jails") == null) {
	    c.addComment("Jails", "Each jail: its world, its area as x;y;z;x;y;z corners that prisoners can't leave, and cells by id as x;y;z;yaw;pitch");
	    c.get("Jails.Jail.World", Bukkit.getWorlds().get(0).getName());
	    c.get("Jails.Jail.Area", "100;60;100;120;80;120");
	    c.get("Jails.Jail.Cells.1", "105.5;64;105.5;0;0");
	    c.get("Jails.Jail.Cells.2", "115.5;64;115.5;0;0");
	    c.save();
	}
	ConfigurationSection section = c.getC().getConfigurationSection("Jails");
	for (String name : section.getKeys(false)) {
	    // An unknown or missing world name makes Bukkit.getWorld return null, and the jail is then
	    // skipped with a console message.
	    World world = Bukkit.getWorld(section.getString(name + ".World", ""));
	    String[] a = section.getString(name + ".Area", "").split(";");
	    if (world == null || a.length != 6) {
		plugin.consoleMessage("&cJail " + name + " has no valid world or area");
		continue;
	    }
	    // The area is six numbers, one corner then the other; a value that is not a number throws
	    // NumberFormatException out of load.
	    CMIJail jail = new CMIJail(name, new CMIJail.JailArea(world, Double.parseDouble(a[0]), Double.parseDouble(a[1]), Double.parseDouble(a[2]),
		Double.parseDouble(a[3]), Double.parseDouble(a[4]), Double.parseDouble(a[5])));
	    ConfigurationSection cells = section.getConfigurationSection(name + ".Cells");
	    if (cells != null)
		for (String id : cells.getKeys(false)) {
		    String[] l = cells.getString(id).split(";");
		    // Yaw and pitch are optional: "105.5;64;105.5" gives a cell facing yaw 0 and pitch 0.
		    jail.getCells().put(Integer.parseInt(id), new CMIJailCell(jail, Integer.parseInt(id), new Location(world, Double.parseDouble(l[0]),
			Double.parseDouble(l[1]), Double.parseDouble(l[2]), l.length > 3 ? Float.parseFloat(l[3]) : 0, l.length > 4 ? Float.parseFloat(l[4]) : 0)));
		}
	    jails.put(name.toLowerCase(), jail);
	}
	for (CMIUser one : plugin.getPlayerManager().getAllUsers().values()) {
	    if (one.getJailName() == null)
		continue;
	    // A user who names a jail or cell that no longer exists joins no set. getCell then returns
	    // null for him, so he counts as free, though his record keeps the names.
	    CMIJailCell cell = getCell(one.getJailName(), one.getJailCellId());
	    if (cell != null)
		cell.getJailed().add(one.getUniqueId());
	}
	plugin.loadMessage(jails.size(), "jails", 0);
    }

    public CMIJail getByName(String name) {
	return name == null ? null : jails.get(name.toLowerCase());
    }

    public Map<String, CMIJail> getJails() {
	return jails;
    }

    public CMIJailCell getCell(String jailName, int cellId) {
	CMIJail jail = getByName(jailName);
	return jail == null ? null : jail.getCells().get(cellId);
    }

    /**
     * The cell holding the user, null when free.
     */
    public CMIJailCell getCell(CMIUser user) {
	return user.getJailName() == null ? null : getCell(user.getJailName(), user.getJailCellId());
    }

    /**
     * Puts the user in the cell (the emptiest of the jail without one) for the time (null until
     * released), and an online player there; false when the jail has no such cell.
     */
    public boolean jail(CMIUser user, CMIJail jail, Integer cellId, Long millis, String reason) {
	// Without an id the emptiest cell is chosen; an unknown id, or a jail with no cells, gives
	// null and nothing changes.
	CMIJailCell cell = cellId == null ? jail.getFreeCell() : jail.getCells().get(cellId);
	if (cell == null)
	    return false;
	CMIJailCell old = getCell(user);
	// Removed from any previous cell first, so the user sits in only one cell's set.
	if (old != null)
	    old.getJailed().remove(user.getUniqueId());
	cell.getJailed().add(user.getUniqueId());
	// Stored as an absolute end time: millis 600000 ends the sentence ten minutes from now.
	user.setJailed(jail.getName(), cell.getId(), millis == null ? null : System.currentTimeMillis() + millis, reason);
	Player player = user.getPlayer(false);
	if (player != null) {
	    player.teleport(cell.getLocation(), TeleportCause.PLUGIN);
	    plugin.info("jail", player, "jailed", "[jailName]", jail.getName(), "[time]", millis == null ? "-" : plugin.getTimeManager().to24hourShort(millis));
	}
	return true;
    }

    /**
     * Frees the user: out of the cell, and an online player to the spawn of the jail's world.
     */
    public void unjail(CMIUser user) {
	CMIJailCell cell = getCell(user);
	// Cleared before the cell check, so a user whose cell has vanished is freed too.
	user.setJailed(null, 0, null, null);
	if (cell == null)
	    return;
	cell.getJailed().remove(user.getUniqueId());
	Player player = user.getPlayer(false);
	if (player != null) {
	    player.teleport(cell.getLocation().getWorld().getSpawnLocation(), TeleportCause.PLUGIN);
	    plugin.info("unjail", player, "released");
	}
    }

    /**
     * Each second: frees the prisoners whose time is up, and puts back in their cell the online
     * ones found outside their jail.
     */
    public void tick() {
	for (Player one : Bukkit.getOnlinePlayers()) {
	    CMIUser user = plugin.getPlayerManager().getUser(one);
	    CMIJailCell cell = getCell(user);
	    if (cell == null)
		continue;
	    // Expired prisoners are released before the area check, so they are not teleported back.
	    if (user.getJailedUntil() != null && user.getJailedForTime() <= 0)
		unjail(user);
	    else if (!cell.getJail().getArea().contains(one.getLocation()))
		one.teleport(cell.getLocation(), TeleportCause.PLUGIN);
	}
    }
}
