/*
 * Sets the mob type of the spawner block a player is looking at, or opens a spawner picker when a
 * "-p:" charge count is given. getExtra supplies default messages under keys that perform later
 * passes to plugin.info. perform parses the arguments, checks a per-type permission and finds the
 * targeted spawner. It then fires a block place event so other listeners can veto the change, and
 * asks the spawner charges manager to change the type.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;

public class spawner implements Cmd {

	@Override
	public void getExtra(ConfigReader config) {
		config.get("feedback", "&eSpawner is set to &6[type] &etype");
		config.get("wrongEntityIdName", "&cWrong entity id or name");
		config.get("cantSet", "&cCan't set this type spawner");
		config.get("cantDetect", "&cCan't detect spawner block");
		config.get("pickOne", "&8Pick spawner type");
	}

	@Override
	@CAnnotation(priority = 100, regVar = 1, consoleVar = 666, info = "&eSets spawner", tab = "EntityType", args = "[EntityType]", others = false)
	public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
		// The sender is cast to Player without a check, so it must be a player.
		Player player = (Player) sender;

		EntityType type = null;

		if (args.length > 0) {
			for (EntityType one : EntityType.values()) {
				if (one.name().equalsIgnoreCase(args[0])) {
					type = one;
					break;
				}
			}
		}

		Integer charges = null;
		// Every argument is scanned, so with "-p:3 -p:5" the last parsable value, 5, wins; a value
		// like "-p:x" fails parsing and is skipped.
		for (String one : args) {
			if (one.startsWith("-p:")) {
				try {
					charges = Integer.parseInt(one.substring("-p:".length()));
				} catch (Exception e) {
				}
			}
		}

		// A charge count takes precedence, so the picker opens even when no valid entity type was
		// given.
		if (charges != null) {
			plugin.getSpawnerChargesManager().openSpawnerPickerUI(player, charges);
			return true;
		}

		if (type == null) {
			return false;
		}

		// The permission suffix is the lowercased type name, for example "pig" for PIG.
		if (!PermissionsManager.CMIPerm.command_spawner_$1.hasPermission(sender, true, type.name().toLowerCase())) {
			return null;
		}

		Block b = plugin.getUtilManager().getTargetBlock(player, CMIMaterial.SPAWNER.getMaterial(), 10);

		if (b == null || !CMIMaterial.SPAWNER.equals(b.getState().getType())) {
			plugin.info(this, sender, "cantDetect");
			return null;
		}

		BlockPlaceEvent bplaceEvent = plugin.getNMS().placeBlockEvent(b, player);
		Bukkit.getServer().getPluginManager().callEvent(bplaceEvent);
		// If a listener cancels the event, the command returns before the spawner type is changed.
		if (bplaceEvent.isCancelled())
			return null;

		bplaceEvent.setCancelled(true);

		if (plugin.getSpawnerChargesManager().changeSpawnerType(b, type)) {
			plugin.info(this, sender, "feedback", "[type]", type.name().toLowerCase());
		} else {
			plugin.info(this, sender, "cantSet");
		}

		return true;
	}
}
