package com.Quarilor.CMI.Modules.Warps;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMILocation;
import com.Quarilor.CMI.Locale.LC;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * The warps, kept in Warps.yml: each under its name with its location and creator.
 */
public class WarpManager {

    private final CMI plugin;
    private final Map<String, CmiWarp> warps = new LinkedHashMap<>();

    public WarpManager(CMI plugin) {
	this.plugin = plugin;
    }

    private File getFile() {
	return new File(plugin.getDataFolder(), "Warps.yml");
    }

    /**
     * The warp by name, case ignored; null when there is none.
     */
    public CmiWarp getWarp(String name) {
	return name == null ? null : warps.get(name.toLowerCase());
    }

    /**
     * The warps by lower case name, in the order they were set.
     */
    public Map<String, CmiWarp> getWarps() {
	return warps;
    }

    public void addWarp(CmiWarp warp) {
	warps.put(warp.getName().toLowerCase(), warp);
	save();
    }

    public void remove(CmiWarp warp) {
	warps.remove(warp.getName().toLowerCase());
	save();
    }

    /**
     * The warp's settings as a window. The window needs the GUI framework, which this build doesn't
     * have yet, so its place is sent as a line instead.
     */
    public void openWarpEditor(Player player, CmiWarp warp) {
	CMILocation l = warp.getLoc();
	plugin.sendMessage(player, LC.warp_list, "[pos]", 1, "[warpName]", warp.getName(), "[worldName]", l == null ? "" : l.getWorldName(), "[x]",
	    l == null ? "" : l.getBlockX(), "[y]", l == null ? "" : l.getBlockY(), "[z]", l == null ? "" : l.getBlockZ());
    }

    public void load() {
	warps.clear();
	if (!getFile().isFile())
	    return;
	ConfigurationSection sec = YamlConfiguration.loadConfiguration(getFile()).getConfigurationSection("Warps");
	if (sec == null)
	    return;
	for (String key : sec.getKeys(false)) {
	    CmiWarp w = new CmiWarp(sec.getString(key + ".Name", key));
	    w.setLoc(CMILocation.fromDbString(sec.getString(key + ".Location")));
	    String creator = sec.getString(key + ".Creator");
	    try {
		w.setCreator(creator == null ? plugin.getServerUUID() : UUID.fromString(creator));
	    } catch (IllegalArgumentException e) {
		w.setCreator(plugin.getServerUUID());
	    }
	    warps.put(w.getName().toLowerCase(), w);
	}
    }

    public void save() {
	YamlConfiguration cfg = new YamlConfiguration();
	for (CmiWarp w : warps.values()) {
	    String key = "Warps." + w.getName().replace(".", "_");
	    cfg.set(key + ".Name", w.getName());
	    cfg.set(key + ".Location", CMILocation.toDbString(w.getLoc()));
	    cfg.set(key + ".Creator", w.getCreator() == null ? null : w.getCreator().toString());
	}
	try {
	    cfg.save(getFile());
	} catch (IOException e) {
	    plugin.consoleMessage("&cCan't save " + getFile() + ": " + e);
	}
    }
}
