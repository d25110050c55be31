/*
 * Keeps spawn points in one static list: load fills it from Spawns.yml, addNew extends it, and
 * save writes the whole list back. getSpawnPoint walks the list to pick a point for a player.
 * Nothing is written until save runs, and load drops anything that was only in memory. The list
 * order is the order in which points were added or stored, and that order decides which of several
 * matching points wins.
 */
package com.Quarilor.CMI.utils;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMILocation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Spawn points set with setspawn, kept in Spawns.yml. A point may be for one permission group
 * only, for some worlds only, scatter within a range and serve as a respawn place.
 */
public class SpawnUtil {

    private static class SpawnPoint {
	String group;
	CMILocation loc;
	boolean respawn;
	Integer range;
	List<String> worlds = new ArrayList<>();
    }

    private static final List<SpawnPoint> points = new ArrayList<>();
    private static final Random random = new Random();

    private static File getFile() {
	return new File(CMI.getInstance().getDataFolder(), "Spawns.yml");
    }

    public static void addNew(String group, CMILocation loc, boolean respawn, Integer range, List<World> worlds) {
	SpawnPoint p = new SpawnPoint();
	p.group = group;
	p.loc = loc;
	p.respawn = respawn;
	p.range = range;
	for (World w : worlds)
	    p.worlds.add(w.getName());
	points.add(p);
    }

    /**
     * Where the player spawns: the newest point of the player's group, else the newest point
     * without a group, among those for the player's world (or for every world); scattered within
     * its range. Null when there is none.
     */
    public static Location getSpawnPoint(Player player) {
	String group = CMI.getInstance().getPermissionsManager().getMainGroup(player);
	SpawnPoint found = null;
	for (SpawnPoint p : points) {
	    if (p.loc == null || p.loc.getWorld() == null)
		continue;
	    // An empty worlds list means the point serves every world.
	    if (!p.worlds.isEmpty() && !p.worlds.contains(player.getWorld().getName()))
		continue;
	    // A point for the player's main group always replaces the current pick, while a group-less
	    // point only replaces another group-less pick. With points [none, admin, none], a player
	    // in admin gets the admin point and other players get the last group-less one. Points for
	    // other groups are never chosen.
	    if (p.group == null && (found == null || found.group == null))
		found = p;
	    else if (p.group != null && p.group.equalsIgnoreCase(group))
		found = p;
	}
	if (found == null)
	    return null;
	// A copy, so the scatter never moves the stored point.
	Location loc = found.loc.clone();
	// nextInt(2r+1)-r spans -r to r, applied to x and z only; a range of 5 gives offsets from -5
	// to 5, and y stays as set.
	if (found.range != null && found.range > 0)
	    loc.add(random.nextInt(found.range * 2 + 1) - found.range, 0, random.nextInt(found.range * 2 + 1) - found.range);
	return loc;
    }

    public static void load() {
	points.clear();
	if (!getFile().isFile())
	    return;
	YamlConfiguration cfg = YamlConfiguration.loadConfiguration(getFile());
	ConfigurationSection sec = cfg.getConfigurationSection("Spawns");
	if (sec == null)
	    return;
	for (String key : sec.getKeys(false)) {
	    SpawnPoint p = new SpawnPoint();
	    p.loc = CMILocation.fromDbString(sec.getString(key + ".Location"));
	    if (p.loc == null)
		continue;
	    p.group = sec.getString(key + ".Group");
	    p.respawn = sec.getBoolean(key + ".Respawn");
	    // A point saved without Range loads with null, which means no scatter.
	    p.range = sec.contains(key + ".Range") ? sec.getInt(key + ".Range") : null;
	    p.worlds.addAll(sec.getStringList(key + ".Worlds"));
	    points.add(p);
	}
    }

    public static void save() {
	YamlConfiguration cfg = new YamlConfiguration();
	int i = 0;
	for (SpawnPoint p : points) {
	    // Keys are 0, 1, 2 and so on in list order, so load restores the same order and therefore
	    // the same choice of point.
	    String key = "Spawns." + i++;
	    cfg.set(key + ".Location", CMILocation.toDbString(p.loc));
	    cfg.set(key + ".Group", p.group);
	    cfg.set(key + ".Respawn", p.respawn);
	    cfg.set(key + ".Range", p.range);
	    // An empty world list is stored as null, which removes the key, and it loads back as an
	    // empty list, which means all worlds.
	    cfg.set(key + ".Worlds", p.worlds.isEmpty() ? null : p.worlds);
	}
	try {
	    cfg.save(getFile());
	} catch (IOException e) {
	    CMI.getInstance().consoleMessage("&cCan't save " + getFile() + ": " + e);
	}
    }
}
