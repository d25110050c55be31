/*
 * Reads Essentials' YAML files from the folder next to this plugin's data folder and copies the
 * parts chosen in importSettings into this plugin's managers. Warps go first and are counted on
 * their own. After that, each userdata file named by a UUID is loaded, matched to a user (created
 * if needed), filled with the chosen fields and queued for a delayed save. readLocation turns the
 * location sections of both kinds of file into Bukkit locations, and anything whose world isn't
 * loaded is left out. Existing warps and homes with the same name are never replaced.
 */
package com.Quarilor.CMI.utils;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMILocation;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.PlayerMail;
import com.Quarilor.CMI.Modules.Homes.CmiHome;
import com.Quarilor.CMI.Modules.Warps.CmiWarp;

import java.io.File;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Takes over the data Essentials keeps in plugins/Essentials: warps from warps/[name].yml and, per
 * player, homes, nickname, logout location, money and mail from userdata/[uuid].yml.
 */
public class EssentialsConverter {

    public enum importType {
	homes, warps, nickname, logoutlocation, money, mail;
    }

    public static void convert(CommandSender sender, importSettings settings) {
	CMI plugin = CMI.getInstance();
	File folder = new File(plugin.getDataFolder().getParentFile(), "Essentials");
	if (settings.is(importType.warps)) {
	    int amount = 0;
	    // listFiles gives null when the folder is missing; the loop below treats that as no files.
	    File[] files = new File(folder, "warps").listFiles((d, n) -> n.endsWith(".yml"));
	    for (File one : files == null ? new File[0] : files) {
		YamlConfiguration cfg = YamlConfiguration.loadConfiguration(one);
		// Without a name key, the file name minus its ".yml" is used, so "spawn.yml" becomes the
		// warp spawn.
		String name = cfg.getString("name", one.getName().substring(0, one.getName().length() - 4));
		Location loc = readLocation(cfg);
		if (loc == null || plugin.getWarpManager().getWarp(name) != null)
		    continue;
		CmiWarp warp = new CmiWarp(name);
		warp.setLoc(new CMILocation(loc));
		warp.setCreator(plugin.getServerUUID());
		plugin.getWarpManager().addWarp(warp);
		amount++;
	    }
	    plugin.info("importfrom", sender, "convertedWarps", "[amount]", amount);
	}

	File[] users = new File(folder, "userdata").listFiles((d, n) -> n.endsWith(".yml"));
	// Stops here when there is no userdata folder or none of the per-player types was picked, so
	// users are only looked up or created when something will be copied into them.
	if (users == null || !(settings.is(importType.homes) || settings.is(importType.nickname) || settings.is(importType.logoutlocation)
	    || settings.is(importType.money) || settings.is(importType.mail)))
	    return;
	int done = 0;
	for (File one : users) {
	    UUID uuid;
	    try {
		// A file whose name before ".yml" is not a UUID is skipped instead of stopping the import.
		uuid = UUID.fromString(one.getName().substring(0, one.getName().length() - 4));
	    } catch (IllegalArgumentException e) {
		continue;
	    }
	    YamlConfiguration cfg = YamlConfiguration.loadConfiguration(one);
	    // lastAccountName may be absent, in which case null is passed as the name.
	    CMIUser user = plugin.getPlayerManager().getOrCreateUser(uuid, cfg.getString("lastAccountName"));
	    if (user == null)
		continue;
	    ConfigurationSection homes = cfg.getConfigurationSection("homes");
	    if (settings.is(importType.homes) && homes != null) {
		for (String name : homes.getKeys(false)) {
		    Location loc = readLocation(homes.getConfigurationSection(name));
		    if (loc != null && user.getHome(name) == null)
			user.addHome(new CmiHome(name, new CMILocation(loc), false), false);
		}
	    }
	    if (settings.is(importType.nickname) && cfg.getString("nickname") != null)
		user.setNickName(cfg.getString("nickname"), false);
	    if (settings.is(importType.logoutlocation) && cfg.getConfigurationSection("logoutlocation") != null)
		user.setLogOutLocation(readLocation(cfg.getConfigurationSection("logoutlocation")));
	    // A money value that doesn't parse as a number leaves the balance as it was.
	    if (settings.is(importType.money) && cfg.getString("money") != null) {
		try {
		    user.getEconomyAccount().setBalance(Double.parseDouble(cfg.getString("money")));
		} catch (NumberFormatException e) {
		}
	    }
	    if (settings.is(importType.mail)) {
		// Each mail line reads "[sender]: [message]"
		for (String line : cfg.getStringList("mail")) {
		    int i = line.indexOf(": ");
		    // indexOf greater than 0 requires a sender before ": ", so "ab: hi" gives sender ab
		    // and text hi. A line without that separator is kept whole, with "Essentials" as the
		    // sender. Every mail is stamped with the time of the import.
		    user.addMail(new PlayerMail(i > 0 ? line.substring(0, i) : "Essentials", System.currentTimeMillis(), i > 0 ? line.substring(i + 2) : line), false);
		}
	    }
	    // Saving is left to the delayed save queue, which is why the last message reports saving
	    // as still in progress.
	    user.addForDelayedSave();
	    done++;
	}
	// done counts the users handled and total counts every .yml file, so skipped files show up as
	// the difference.
	plugin.info("importfrom", sender, "converted", "[done]", done, "[total]", users.length);
	plugin.info("importfrom", sender, "savingInProgress");
    }

    /**
     * A location as Essentials writes it: world (a name or id, or world-name), x, y, z, yaw, pitch;
     * null when its world isn't loaded.
     */
    private static Location readLocation(ConfigurationSection sec) {
	if (sec == null)
	    return null;
	String w = sec.getString("world-name", sec.getString("world"));
	if (w == null)
	    return null;
	World world = Bukkit.getWorld(w);
	// The world value may be a name or a UUID string; the name is tried first, and a value that is
	// neither leaves world null.
	if (world == null) {
	    try {
		world = Bukkit.getWorld(UUID.fromString(w));
	    } catch (IllegalArgumentException e) {
	    }
	}
	if (world == null)
	    return null;
	return new Location(world, sec.getDouble("x"), sec.getDouble("y"), sec.getDouble("z"), (float) sec.getDouble("yaw"), (float) sec.getDouble("pitch"));
    }
}
