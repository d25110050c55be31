/*
 * Teleports the player onto the block they are looking at. Reach comes from the configured default
 * unless a command_jump permission carries a numeric value. The landing spot is searched upward
 * from the target, centred on the block, and keeps the player's view direction.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Permissions.PermissionInfo;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.tp.Teleportations;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class jump implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("tooFar", "&cNo block in sight or it's too far (max [max] blocks)");
    }

    @Override
    @CAnnotation(info = "&eJump to target block", regVar = 0, consoleVar = 666, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	// Sender is cast straight to Player; nothing here checks for console.
	Player player = (Player) sender;
	int maxDistance = plugin.getConfigManager().getTeleportJumpDefault();
	// A permission value replaces the config default, e.g. a value of 50 allows targets up to 50
	// blocks away.
	PermissionInfo perm = plugin.getPermissionsManager().getPermissionInfo(player, PermissionsManager.CMIPerm.command_jump_$1, 1000L);
	if (perm != null && perm.getMaxValue() != null) {
	    maxDistance = perm.getMaxValue().intValue();
	}
	Block block = plugin.getUtilManager().getTargetBlock(player, maxDistance, true);
	// No block or an air block means nothing solid in reach; the message and null return end the
	// command.
	if (block == null || block.getType().equals(Material.AIR)) {
	    plugin.info(this, sender, "tooFar", "[max]", maxDistance);
	    return null;
	}
	// The search for a free standing spot starts one block below the hit block.
	Location l = plugin.getTeleportations().getUpLocation(player, block.getLocation().clone().add(0, -1, 0));

	if (l == null) {
	    plugin.info(this, sender, "tooFar", "[max]", maxDistance);
	    return null;
	}

	// Block coordinates plus 0.5 centre the player, e.g. x 12.8 becomes 12.5.
	l.setX(l.getBlockX() + 0.5D);
	l.setZ(l.getBlockZ() + 0.5D);

	// Raise the landing spot over fences and walls, which are taller than a full block
	Block under = l.clone().add(0, -1, 0).getBlock();
	// Fences and walls are detected by substring of the material name, so every variant matches.
	if (under.getType().name().contains("FENCE") || under.getType().name().contains("WALL")) {
	    l.add(0, 0.5D, 0);
	}

	// Copying pitch and yaw keeps the player facing where they looked.
	l.setPitch(player.getLocation().getPitch());
	l.setYaw(player.getLocation().getYaw());

	plugin.getTeleportations().teleport(sender, player, l, true, false, Teleportations.TeleportType.Jump);
	return true;
    }
}
