/*
 * Saves a player's current inventory through the saved-inventory manager, optionally under a
 * numeric id and optionally without feedback. Arguments may come in any order: a number becomes
 * the id, "-s" turns on silent mode for senders with the silent permission, and anything else is
 * the target name. Unless silent, the sender gets a confirmation and, if a player, the inventory
 * list.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.SavedInv.CMIInventory;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.DateFormat;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class invsave implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
    }

    @Override
    @CAnnotation(priority = 200, info = "&eSave inventory", args = "(playerName) (id) (-s)", alias = true, tab = { "playername", "-s%%" }, regVar = { 0, 1, 2, 3 }, consoleVar = { 1, 2,
							    3 }, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	String target = null;
	Integer id = null;
	boolean sil = false;
	// Later matches overwrite earlier ones, e.g. "Steve 3 4" saves with id 4.
	for (String s : args) {

	    try {
		id = Integer.parseInt(s);
		continue;
	    } catch (Exception e) {
	    }

	    // Without the silent permission, "-s" falls through and is taken as the target name.
	    if (s.equalsIgnoreCase("-s") && PermissionsManager.CMIPerm.command_silent.hasPermission(sender))
		sil = true;
	    else
		target = s;
	}

	// A null target leaves the choice of player to getTarget.
	Player player = plugin.getTarget(sender, target, this);
	if (player == null)
	    return null;

	CMIInventory saved = plugin.getSavedInventoryManager().saveInv(player, null, null, id);

	if (!sil) {
	    // The saved message appears only when saveInv returned an inventory.
	    if (saved != null)
		plugin.sendMessage(sender, LC.info_InventorySave_saved, "[time]", DateFormat.MiliToDate(System.currentTimeMillis()), "[id]", saved.getId());

	    if (sender instanceof Player)
		plugin.getSavedInventoryManager().InvList(sender, player);
	}
	return true;
    }
}
