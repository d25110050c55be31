/*
 * Copies holograms from HolographicDisplays' database.yml into this plugin's holograms.yml. Each
 * top-level key is one hologram; readLocation parses its location text, and the hologram is
 * written as a Loc string plus its Lines. The target file is loaded, added to and saved once at
 * the end, and the sender gets a message for every skipped hologram and a final count.
 */
package com.Quarilor.CMI.utils;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMILocation;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Takes over HolographicDisplays' holograms from plugins/HolographicDisplays/database.yml (each
 * with its "world, x, y, z" location and lines) into holograms.yml of this plug-in, skipping
 * names already there.
 */
public class HDConverter {

    public static void convert(CommandSender sender) {
	CMI plugin = CMI.getInstance();
	File source = new File(new File(plugin.getDataFolder().getParentFile(), "HolographicDisplays"), "database.yml");
	if (!source.isFile()) {
	    plugin.info("importfrom", sender, "HDfile");
	    return;
	}
	YamlConfiguration hd = YamlConfiguration.loadConfiguration(source);
	File targetFile = new File(plugin.getDataFolder(), "holograms.yml");
	YamlConfiguration target = YamlConfiguration.loadConfiguration(targetFile);
	int amount = 0;
	for (String name : hd.getKeys(false)) {
	    // A hologram already in holograms.yml is left untouched, so running the import twice adds
	    // nothing.
	    if (target.contains(name)) {
		plugin.info("importfrom", sender, "HDexist", "[name]", name);
		continue;
	    }
	    Location loc = readLocation(hd.getString(name + ".location"));
	    if (loc == null) {
		plugin.info("importfrom", sender, "HDfailed", "[name]", name);
		continue;
	    }
	    target.set(name + ".Loc", CMILocation.toDbString(loc));
	    target.set(name + ".Lines", hd.getStringList(name + ".lines"));
	    amount++;
	}
	try {
	    target.save(targetFile);
	} catch (IOException e) {
	    plugin.consoleMessage("&cCan't save " + targetFile + ": " + e);
	}
	plugin.info("importfrom", sender, "HDimported", "[amount]", amount);
    }

    private static Location readLocation(String text) {
	if (text == null)
	    return null;
	// Splits on commas followed by any spaces; "world, 10.5, 64, -3" gives four parts, and any
	// fifth or later part is ignored.
	String[] split = text.split(",\\s*");
	if (split.length < 4)
	    return null;
	World w = Bukkit.getWorld(split[0].trim());
	if (w == null)
	    return null;
	try {
	    return new Location(w, Double.parseDouble(split[1]), Double.parseDouble(split[2]), Double.parseDouble(split[3]));
	} catch (NumberFormatException e) {
	    return null;
	}
    }
}
