/*
 * Creates a named warp at the sender's location. The first argument is always the name, and the
 * rest are matched by content: "true"/"false" first set the permission requirement, "hand" takes
 * the held item as the GUI icon, a number sets the slot, and a second "true"/"false" sets
 * auto-lore. Options left unset get their defaults. The warp is created only after redefinition
 * rights, name length and the per-player warp count all pass. It is then registered with the warp
 * manager, and the editor GUI opens if the manager is set to do so.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMILocation;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.Warps.CmiWarp;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.Util;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class setwarp implements Cmd {
	@Override
	public void getExtra(ConfigReader cfg) {
		cfg.get("newSet", "&eNew warp (&6[warp]&e) set");
		cfg.get("noSet", "&cWarp with this name already exists");
		cfg.get("noMore", "&cYou have reached max allowed warp limit. ([max])");
	}

	@Override
	@CAnnotation(priority = 115, info = "&eSets warp location", args = "[warpName] (reqPermission) (hand) (slot) (autoLore)", explanation = { "Examples:", "/cmi setwarp spawn - simple warp to spawn", "/cmi setwarp spawn true - creates warp and will require cmi.command.warp.[warpname] permission node to use it", "/cmi setwarp spawn hand - creates warp will take item from hand to display in gui for this warp", "/cmi setwarp spawn 13 - creates warp and sets gui slot to be used in gui (1-54)",
			"/cmi setwarp spawn true hand 13 - creates warp with icon from hand, slot 13 and requires permission", "/cmi setwarp spawn true hand 13 false - same as previous, but doesn't generate lore" }, consoleVar = 666, regVar = { 1, 2, 3, 4, 5 }, others = false)
	public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
		// The sender is cast to a player without a check.
		Player p = (Player) sender;

		String name = null;
		Boolean reqPerm = null;
		ItemStack item = null;
		Integer slot = null;
		Boolean autoLore = null;

		for (String one : args) {
			// The first token always becomes the name, even if it is "true" or "hand".
			if (name == null) {
				name = one;
				continue;
			} else if (reqPerm == null && one.equalsIgnoreCase("true")) {
				reqPerm = true;
				continue;
			} else if (reqPerm == null && one.equalsIgnoreCase("false")) {
				reqPerm = false;
				continue;
			} else if (one.equalsIgnoreCase("hand")) {
				item = plugin.getNMS().getItemInMainHand(p);
				continue;
			} else {
				try {
					// Slots are given 1-based and stored 0-based, so "13" becomes 12; a token that
					// isn't a number leaves the slot as it was.
					slot = Integer.parseInt(one) - 1;
				} catch (Exception e) {

				}
			}
			// Reached only after reqPerm is already set, so in "spawn true hand 13 false" the
			// first boolean sets the permission and the second sets auto-lore.
			if (autoLore == null && one.equalsIgnoreCase("true")) {
				autoLore = true;
				continue;
			} else if (autoLore == null && one.equalsIgnoreCase("false")) {
				autoLore = false;
				continue;
			}
		}

		// Without an explicit flag, the permission requirement follows the warp manager's default.
		if (reqPerm == null) {
			reqPerm = plugin.getWarpManager().isWarpRequirePerm();
		}

		if (autoLore == null) {
			autoLore = true;
		}
		// Colour codes are stripped, so names that differ only in colour count as the same warp,
		// and length is measured on the plain text.
		String wName = Util.CMIChatColor.stripColor(name);
		// An existing name can be overwritten only by holders of the redefine permission.
		if (plugin.getWarpManager().getWarp(wName) != null && !PermissionsManager.CMIPerm.command_warp_redefine.hasPermission(p)) {
			plugin.info(this, sender, "noSet");
			return null;
		}

		if (wName.length() < plugin.getWarpManager().getMinLenght()) {
			plugin.sendMessage(sender, LC.info_valueToShort, "[min]", plugin.getWarpManager().getMinLenght());
			return null;
		}
		if (wName.length() > plugin.getWarpManager().getMaxLenght()) {
			plugin.sendMessage(sender, LC.info_valueToLong, "[max]", plugin.getWarpManager().getMaxLenght());
			return null;
		}

		int count = plugin.getWarpManager().getWarpCount(p);
		int max = plugin.getWarpManager().getMaxWarps(p);
		// With count equal to max the player is already at the limit, so a max of 5 allows warps
		// until 5 exist.
		if (count >= max) {
			plugin.info(this, sender, "noMore", "[max]", max);
			return null;
		}

		CmiWarp w = new CmiWarp(wName);
		w.setReqPerm(reqPerm);
		w.setLoc(new CMILocation(p.getLocation()));
		w.setSlot(slot);
		w.setAutoLore(autoLore);
		// Creator is the player's UUID, or the server's UUID for a non-player sender.
		w.setCreator(sender instanceof Player ? ((Player) sender).getUniqueId() : plugin.getServerUUID());
		// An empty hand yields AIR, which is skipped so the warp keeps its default icon.
		if (item != null && item.getType() != Material.AIR) {
			w.setItem(item);
		}
		plugin.getWarpManager().addWarp(w);
		plugin.info(this, sender, "newSet", "[warp]", w.getName());
		if (plugin.getWarpManager().isGUIOnCreation()) {
			plugin.getWarpManager().openWarpEditor(p, w);
		}
		return true;
	}
}
