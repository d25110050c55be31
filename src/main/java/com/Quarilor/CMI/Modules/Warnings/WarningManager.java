/*
 * Loads warning categories and the warning-count-to-command table from the main config, then
 * serves lookups against them. loadConfig must run before any getter, since both maps start empty.
 * Categories are keyed by lower-cased name, so lookups ignore case. Command lists are stored per
 * exact warning count and handed out as copies, either for one count or with player details filled
 * in across a range of counts.
 */
package com.Quarilor.CMI.Modules.Warnings;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;

public class WarningManager {

    private CMI plugin;
    /**
     * Keyed by warning count; LinkedHashMap keeps the order the counts were read from config,
     * which is the order range lookups return commands in.
     */
    private LinkedHashMap<Integer, List<String>> commands = new LinkedHashMap<Integer, List<String>>();
    private HashMap<String, CMIWarningCategory> Categories = new HashMap<String, CMIWarningCategory>();

    public WarningManager(CMI plugin) {
	this.plugin = plugin;
    }

    public void loadConfig() {
	Long time = System.currentTimeMillis();
	// Only the command table is cleared here; categories are put by key, so a category that is
	// read again replaces its earlier entry.
	commands.clear();
	ConfigReader c = CMI.getInstance().getConfigManager().getConfig();

	// Default Category
	CMIWarningCategory def = new CMIWarningCategory("Default");
	// LifeTime is read in seconds and stored in milliseconds, so the default 86400 becomes
	// 86,400,000.
	def.setLifeTime(c.get("Warnings.Default.LifeTime", 86400) * 1000L);
	def.setPoints(c.get("Warnings.Default.Points", 1));
	def.setDefaultReason(c.get("Warnings.Default.DefaultReason", "&7Violated server rules"));
	Categories.put(def.getName().toLowerCase(), def);

	// Custom categories
	if (c.getC().isConfigurationSection("Warnings.Categories")) {
	    // The per-category defaults here (600 seconds, 5 points) differ from the built-in
	    // categories, which use 86400 seconds and their own points.
	    for (String one : c.getC().getConfigurationSection("Warnings.Categories").getKeys(false)) {
		try {
		    CMIWarningCategory cat = new CMIWarningCategory(one);
		    cat.setLifeTime(c.get("Warnings.Categories." + one + ".LifeTime", 600) * 1000L);
		    cat.setPoints(c.get("Warnings.Categories." + one + ".Points", 5));
		    cat.setDefaultReason(c.get("Warnings.Categories." + one + ".DefaultReason", "&7Violated server rules"));
		    Categories.put(cat.getName().toLowerCase(), cat);
		} catch (Exception e) {
		    // A category that fails to load is skipped, and the rest still load.
		    continue;
		}
	    }
	} else {
	    // Used only when no Categories section exists; the four built-in categories are read with
	    // their own fallback values.
	    def = new CMIWarningCategory("Swear");
	    def.setLifeTime(c.get("Warnings.Categories.Swear.LifeTime", 86400) * 1000L);
	    def.setPoints(c.get("Warnings.Categories.Swear.Points", 3));
	    def.setDefaultReason(c.get("Warnings.Categories.Swear.DefaultReason", "&7Swearing"));
	    Categories.put(def.getName().toLowerCase(), def);

	    def = new CMIWarningCategory("Grief");
	    def.setLifeTime(c.get("Warnings.Categories.Grief.LifeTime", 86400) * 1000L);
	    def.setPoints(c.get("Warnings.Categories.Grief.Points", 10));
	    def.setDefaultReason(c.get("Warnings.Categories.Grief.DefaultReason", "&7Griefing"));
	    Categories.put(def.getName().toLowerCase(), def);

	    def = new CMIWarningCategory("Bug");
	    def.setLifeTime(c.get("Warnings.Categories.Bug.LifeTime", 86400) * 1000L);
	    def.setPoints(c.get("Warnings.Categories.Bug.Points", 30));
	    def.setDefaultReason(c.get("Warnings.Categories.Bug.DefaultReason", "&7Using bugs"));
	    Categories.put(def.getName().toLowerCase(), def);

	    def = new CMIWarningCategory("Cheat");
	    def.setLifeTime(c.get("Warnings.Categories.Cheat.LifeTime", 86400) * 1000L);
	    def.setPoints(c.get("Warnings.Categories.Cheat.Points", 50));
	    def.setDefaultReason(c.get("Warnings.Categories.Cheat.DefaultReason", "&7Using cheats"));
	    Categories.put(def.getName().toLowerCase(), def);
	}

	plugin.loadMessage(Categories.size(), "warning categories", System.currentTimeMillis() - time);

	time = System.currentTimeMillis();
	// warning to command map
	if (c.getC().isConfigurationSection("Warnings.Perform")) {
	    for (String one : c.getC().getConfigurationSection("Warnings.Perform").getKeys(false)) {
		try {
		    // Keys must parse as integers; a key such as "abc" throws and is skipped.
		    commands.put(Integer.parseInt(one), c.get("Warnings.Perform." + one, Arrays.asList("")));
		} catch (Exception e) {
		    continue;
		}
	    }
	} else {
	    commands.put(3, c.get("Warnings.Perform.3", Arrays.asList("cmi mute [playerName] 10m", "cmi msg [playerName] !&cMuted for &710 &cminutes for getting &73 &cwarnings!")));
	    commands.put(5, c.get("Warnings.Perform.5", Arrays.asList("cmi kick [playerName] &cKicked for getting 5 warnings!")));
	    commands.put(10, c.get("Warnings.Perform.10", Arrays.asList("cmi tempban [playerName] 5m &cTemporary banned for getting 10 warnings!")));
	}
	plugin.loadMessage(commands.size(), "warning commands", System.currentTimeMillis() - time);
    }

    public CMIWarningCategory getDefaultCategory() {
	return Categories.get("default");
    }

    /**
     * Returns null for a null name or an unknown category; "SWEAR" and "swear" find the same
     * entry.
     */
    public CMIWarningCategory getCategory(String name) {
	if (name == null) {
	    return null;
	}
	return Categories.get(name.toLowerCase());
    }

    /**
     * Both bounds are inclusive: with the default table, 4 to 10 collects the commands for 5 and
     * 10 but not 3.
     */
    public List<String> getCommandsByWarns(Player player, int minWarns, int maxWarns) {
	List<String> list = new ArrayList<String>();

	Snd sn = new Snd();
	sn.setSource(player);
	sn.setTarget(player);

	for (Map.Entry<Integer, List<String>> one : commands.entrySet()) {
	    if (one.getKey() < minWarns || one.getKey() > maxWarns) {
		continue;
	    }
	    // A copy is passed to updateSnd so the stored list is not handed over; the player is both
	    // source and target.
	    list.addAll(plugin.getLM().updateSnd(sn, new ArrayList<String>(one.getValue())));
	}
	return list;
    }

    public List<String> getCommandsByWarns(int warns) {
	// Matches only an exact count and returns null when none is set; 4 gives null with the default
	// table.
	return commands.get(warns) != null ? new ArrayList<String>(commands.get(warns)) : null;
    }

    public HashMap<String, CMIWarningCategory> getCategories() {
	// Returns the live map, so changes by callers affect later lookups.
	return Categories;
    }

}
