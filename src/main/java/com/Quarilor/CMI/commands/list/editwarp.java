/*
 * Renames a warp when a second name is given, and otherwise opens the warp editor for the player
 * running the command. getExtra registers the rename messages along with further message keys
 * under this command.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Warps.CmiWarp;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class editwarp implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("exists", "&cWarp by this name (&7[newName]&c) already exists. Pick different one");
	c.get("updated", "&eUpdated name from &7[oldName]&e into &7[newName]");

	c.get("placeItem", "&2Place item to set custom icon");
	c.get("placeOffItem", "&2Place item to set custom off icon");
	c.get("autoLore", "&2Auto lore generation: [state]");
	c.get("randomizeYaw", "&2Randomize direction: [state]");
	c.get("permission", "&2Requires permission to use: [state]");
	c.get("reqPermission", "&2Show without permission: [state]");

	c.get("location", "&2Set new location");
	c.get("slot", "&2Slot: &6[slot]");
	c.get("page", "&2Page: &6[page]");
	c.get("overllaps", "&2Overllaps with:");

	c.get("notSet", "&eNot set");
    }

    @Override
    @CAnnotation(info = "&eEdit warps", args = "(warpName) (newName)", tab = "allwarps", regVar = { 0, 1, 2 }, consoleVar = 2, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	String warpName = null;
	String newWarpName = null;

	// The first argument names the warp; every later argument overwrites the new name, so the last
	// one wins.
	for (String one : args) {
	    if (warpName == null) {
		warpName = one;
	    } else {
		newWarpName = one;
	    }
	}

	CmiWarp warp = plugin.getWarpManager().getWarp(warpName);

	if (warp == null)
	    return false;

	String oldName = warp.getName();

	// A clash with any existing warp, found through the manager's lookup, aborts before anything
	// changes.
	if (newWarpName != null) {
	    CmiWarp w = plugin.getWarpManager().getWarp(newWarpName);
	    if (w != null) {
		plugin.info(this, sender, "exists", "[newName]", w.getName());
		return null;
	    }
	    // The warp is removed before setName and re-added after it, so the manager drops the old
	    // entry and stores the warp under its new name.
	    plugin.getWarpManager().remove(warp);
	    warp.setName(newWarpName);
	    plugin.getWarpManager().addWarp(warp);
	    plugin.info(this, sender, "updated", "[oldName]", oldName, "[newName]", warp.getName());
	    return true;
	}

	// The cast assumes a player sender; this editor branch runs only when no new name is given.
	plugin.getWarpManager().openWarpEditor((Player) sender, warp);

	return true;
    }

}
