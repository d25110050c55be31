/*
 * Prints the NBT data of the block a player looks at within 20 blocks, between two splitter lines.
 * Air or no block ends the command with false and no message, while a block without a tag sends
 * the noNbt message and returns null.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class blocknbt implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
	config.get("noNbt", "&eBlock does not contain any NBT data");
    }

    @Override
    @CAnnotation(info = "&eShow block NBT information", regVar = 0, consoleVar = 666, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	Player player = (Player) sender;

	Block block = plugin.getUtilManager().getTargetBlock(player, 20);

	if (block == null || block.getType().equals(Material.AIR))
	    return false;

	Object nbtTag = plugin.getRef().getNbt(block);
	if (nbtTag == null) {
	    plugin.info(this, sender, "noNbt");
	    return null;
	}

	plugin.sendMessage(sender, LC.info_Spliter);
	// Printing starts at depth 0 and is sent straight to the sender.
	plugin.getNMS().printNBT(nbtTag, 0, sender);
	plugin.sendMessage(sender, LC.info_Spliter);

	return true;
    }
}
