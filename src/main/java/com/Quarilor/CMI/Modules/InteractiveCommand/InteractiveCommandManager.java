/*
 * Indexes interactive commands three ways, by lowercase name, by block key and by entity id, so a
 * click on a block or entity finds its command without a scan. load rebuilds all three maps from
 * InteractiveCommands.yml, and addInteractiveCommand adds a command's current bindings and saves.
 * removeLoc and deleteIC drop entries without saving, so a save must follow for the file to
 * change. save writes from byName and checks each block against byLoc.
 */
package com.Quarilor.CMI.Modules.InteractiveCommand;

import com.Quarilor.CMI.CMI;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;

/**
 * The interactive commands by name, and which one each bound block and entity runs; kept in
 * InteractiveCommands.yml.
 */
public class InteractiveCommandManager {

    private final CMI plugin;
    private final Map<String, CMIInteractiveCommand> byName = new LinkedHashMap<>();
    /**
     * Keys come from key: the world name and block coordinates joined by ";", as in
     * "world;10;64;-3".
     */
    private final Map<String, CMIInteractiveCommand> byLoc = new HashMap<>();
    /**
     * May keep an entry after the command drops the entity; getByUUID checks for that.
     */
    private final Map<UUID, CMIInteractiveCommand> byUUID = new HashMap<>();

    public InteractiveCommandManager(CMI plugin) {
	this.plugin = plugin;
    }

    private File getFile() {
	return new File(plugin.getDataFolder(), "InteractiveCommands.yml");
    }

    private static String key(Location loc) {
	// Needs a location with a world; callers test for it first.
	return loc.getWorld().getName() + ";" + loc.getBlockX() + ";" + loc.getBlockY() + ";" + loc.getBlockZ();
    }

    public Map<String, CMIInteractiveCommand> getAll() {
	return byName;
    }

    public CMIInteractiveCommand getByName(String name) {
	// Names are stored lowercase, so lookups ignore case.
	return name == null ? null : byName.get(name.toLowerCase());
    }

    public CMIInteractiveCommand getByLoc(Location loc) {
	return loc == null || loc.getWorld() == null ? null : byLoc.get(key(loc));
    }

    /**
     * The command bound to the entity; none once the command dropped it.
     */
    public CMIInteractiveCommand getByUUID(UUID uuid) {
	CMIInteractiveCommand ic = byUUID.get(uuid);
	// removeEntity touches only the command's own map, so an id can still sit in byUUID; it counts
	// only while the command still holds it.
	return ic != null && ic.getUUIDMap().containsKey(uuid) ? ic : null;
    }

    public CMIInteractiveCommand getByCitizensId(int id) {
	for (CMIInteractiveCommand one : byName.values()) {
	    // Scans in name order and returns the first command holding that NPC id.
	    if (one.getUUIDMap().containsValue(id))
		return one;
	}
	return null;
    }

    public Entity getEntityByUUID(UUID uuid) {
	// Only loaded entities are found, and each call walks every entity of every world.
	for (World world : Bukkit.getWorlds()) {
	    for (Entity one : world.getEntities()) {
		if (one.getUniqueId().equals(uuid))
		    return one;
	    }
	}
	return null;
    }

    /**
     * Adds the command, or takes in the blocks and entities bound to it since, and saves.
     */
    public void addInteractiveCommand(CMIInteractiveCommand ic) {
	// A command with the same lowercase name replaces the earlier one in byName.
	byName.put(ic.getName().toLowerCase(), ic);
	for (Location one : ic.getLocList())
	    if (one.getWorld() != null)
		byLoc.put(key(one), ic);
	for (UUID one : ic.getUUIDList())
	    byUUID.put(one, ic);
	save();
    }

    /**
     * The commands, the one with the nearest bound block or entity in the location's world first;
     * those with none there last, by name.
     */
    public Set<CMIInteractiveCommand> getSortedByDistance(Location loc) {
	Map<CMIInteractiveCommand, Double> dist = new HashMap<>();
	for (CMIInteractiveCommand ic : byName.values()) {
	    // Double.MAX_VALUE marks a command with nothing bound in this world.
	    double best = Double.MAX_VALUE;
	    for (Location one : ic.getLocList())
		if (one.getWorld() == loc.getWorld())
		    best = Math.min(best, one.distanceSquared(loc));
	    for (UUID one : ic.getUUIDList()) {
		// Each bound entity costs a scan over all worlds' entities.
		Entity en = getEntityByUUID(one);
		if (en != null && en.getWorld() == loc.getWorld())
		    best = Math.min(best, en.getLocation().distanceSquared(loc));
	    }
	    dist.put(ic, best);
	}
	List<CMIInteractiveCommand> list = new ArrayList<>(byName.values());
	// Equal distances, including every command with nothing in this world, are ordered by
	// lowercase name.
	list.sort(Comparator.comparingDouble((CMIInteractiveCommand ic) -> dist.get(ic)).thenComparing(ic -> ic.getName().toLowerCase()));
	// The linked set keeps the sorted order for the caller.
	return new LinkedHashSet<>(list);
    }

    /**
     * Unbinds the block at the location: clicking it runs nothing, and it is no longer saved.
     */
    public void removeLoc(Location loc) {
	// The index entry decides whose location goes: only the command it pointed to loses the block.
	CMIInteractiveCommand ic = byLoc.remove(key(loc));
	if (ic != null)
	    ic.getLocList().removeIf(one -> one.getWorld() != null && key(one).equals(key(loc)));
    }

    public void deleteIC(CMIInteractiveCommand ic) {
	byName.remove(ic.getName().toLowerCase());
	// Every block and entity index entry pointing at this command goes, so later clicks find
	// nothing.
	byLoc.values().removeIf(v -> v == ic);
	byUUID.values().removeIf(v -> v == ic);
    }

    public void load() {
	byName.clear();
	byLoc.clear();
	byUUID.clear();
	// All three maps stay empty when there is no file.
	if (!getFile().isFile())
	    return;
	YamlConfiguration cfg = YamlConfiguration.loadConfiguration(getFile());
	for (String name : cfg.getKeys(false)) {
	    ConfigurationSection sec = cfg.getConfigurationSection(name);
	    if (sec == null)
		continue;
	    CMIInteractiveCommand ic = new CMIInteractiveCommand(name);
	    ic.setPublic(sec.getBoolean("Public"));
	    ic.setSignRequiresPerm(sec.getBoolean("SignRequiresPerm"));
	    ic.setCommands(sec.getStringList("Commands"));
	    ic.getSignLines().addAll(sec.getStringList("SignLines"));
	    for (String one : sec.getStringList("Blocks")) {
		String[] s = one.split(";");
		// An entry needs exactly four fields and a loaded world; others are dropped, and the next
		// save leaves them out.
		World world = s.length == 4 ? Bukkit.getWorld(s[0]) : null;
		if (world != null)
		    ic.addLoc(new Location(world, Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3])));
	    }
	    for (String one : sec.getStringList("Entities")) {
		String[] s = one.split(";");
		// An entry is an entity id alone or followed by ";" and an NPC id; a malformed entity id
		// throws from UUID.fromString.
		ic.addUUID(UUID.fromString(s[0]), s.length > 1 ? Integer.valueOf(s[1]) : null);
	    }
	    // Stored under the lowercase name, while the command keeps its written name, which save
	    // uses as the section key.
	    byName.put(name.toLowerCase(), ic);
	    for (Location l : ic.getLocList())
		byLoc.put(key(l), ic);
	    for (UUID u : ic.getUUIDList())
		byUUID.put(u, ic);
	}
    }

    public void save() {
	YamlConfiguration cfg = new YamlConfiguration();
	for (CMIInteractiveCommand ic : byName.values()) {
	    String p = ic.getName() + ".";
	    cfg.set(p + "Public", ic.isPublic());
	    cfg.set(p + "SignRequiresPerm", ic.isSignRequiresPerm());
	    cfg.set(p + "Commands", ic.getCommands());
	    cfg.set(p + "SignLines", new ArrayList<>(ic.getSignLines()));
	    List<String> blocks = new ArrayList<>();
	    for (Location one : ic.getLocList())
		if (one.getWorld() != null && byLoc.get(key(one)) == ic)
		    blocks.add(key(one));
	    cfg.set(p + "Blocks", blocks);
	    List<String> entities = new ArrayList<>();
	    for (Map.Entry<UUID, Integer> one : ic.getUUIDMap().entrySet())
		entities.add(one.getKey() + (one.getValue() == null ? "" : ";" + one.getValue()));
	    cfg.set(p + "Entities", entities);
	}
	try {
	    cfg.save(getFile());
	} catch (IOException e) {
	    // A failed write is printed to the console, and the maps stay as they are.
	    e.printStackTrace();
	}
    }
}
