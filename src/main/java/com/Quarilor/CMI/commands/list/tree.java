/*
 * Grows a tree at the block the target player is looking at, within 50 blocks. A block-place event
 * is fired first, and a cancelled event stops the command with nothing changed. Snow and the
 * listed small plants are replaced with air so the tree grows in their place; on any other block
 * it grows one block above. The tree type defaults to birch.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.TreeType;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;

public class tree implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
        c.get("feedback", "&6[tree] &espawned.");
        c.get("cantSpawn", "&cCant spawn (&e[tree]&c) on this block.");
    }

    @Override
    @CAnnotation(priority = 65, info = "&eSpawn tree where you are looking", args = "(TreeType) (-p:[playerName])", tab = "treeType", regVar = { 0, 1, 2 }, consoleVar = { 1, 2 }, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	TreeType type = null;
	Player player = null;
	String name = null;

	for (String one : args) {
	    // Type names match ignoring case and underscores, so "bigtree" matches BIG_TREE; once a
	    // type is set, later tokens are not tried as types, and only a -p: token sets the target
	    // name.
	    if (type == null) {
		for (TreeType ttype : TreeType.values()) {
		    if (one.replace("_", "").equalsIgnoreCase(ttype.name().replace("_", ""))) {
			type = ttype;
		    }
		}
	    }
	    if (one.startsWith("-p:")) {
		name = one.substring("-p:".length());
		continue;
	    }
	}

	if (type == null) {
	    type = TreeType.BIRCH;
	}

	player = plugin.getTarget(sender, name, this);
	if (player == null)
	    return null;

	Block block = plugin.getUtilManager().getTargetBlock(player, 50);
	if (block == null) {
	    plugin.sendMessage(sender, LC.info_lookAtBlock);
	    return null;
	}

	BlockPlaceEvent event = plugin.getNMS().placeBlockEvent(block, player);

	Bukkit.getServer().getPluginManager().callEvent(event);

	if (event.isCancelled()) {
	    plugin.sendMessage(player, LC.info_protectedArea);
	    return null;
	}

	Location l = block.getLocation().clone();
	// Replaceable blocks are cleared, anything else gets the tree on top of it
	switch (l.getBlock().getType().toString()) {
	case "SNOW":
	case "DOUBLE_PLANT":
	case "LONG_GRASS":
	case "YELLOW_FLOWER":
	case "RED_ROSE":
	    l.getBlock().setType(Material.AIR);
	    break;
	default:
	    l = l.add(0, 1, 0);
	}
	// A failed generation still returns true after the cantSpawn message.
	if (player.getWorld().generateTree(l, type))
	    plugin.info(this, sender, "feedback", "[tree]", type.name().toLowerCase());
	else
	    plugin.info(this, sender, "cantSpawn", "[tree]", type.name().toLowerCase());
	return true;
    }
}
