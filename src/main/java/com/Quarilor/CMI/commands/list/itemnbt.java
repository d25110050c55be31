/*
 * Prints the NBT data of the item in a target player's main hand to the sender, framed by splitter
 * lines. Only the first argument is used, as the target player name. An empty hand, an item
 * without NBT and an item the item manager cannot resolve each end the command early.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class itemnbt implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("step", " &6->: &6[name]");
	c.get("final", "&e[value]");
	c.get("list", "&e- &r[value]");
	c.get("noNbt", "&eItem does not contain any NBT data");
    }

    @Override
    @CAnnotation(priority = 47, info = "&eShow item NBT information", args = "(playerName)", tab = "playername", explanation = {}, regVar = {
	0, 1, 2 }, consoleVar = 1, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	String player = null;

	for (String one : args) {
	    // Later arguments are ignored once the first one is taken.
	    if (player == null) {
		player = one;
	    }
	}

	Player otherPlayer = plugin.getTarget(sender, player, this);

	if (otherPlayer == null)
	    return null;

	ItemStack item = plugin.getNMS().getItemInMainHand(otherPlayer);
	if (item == null || item.getType() == Material.AIR) {
	    plugin.sendMessage(sender, LC.info_nothingInHand);
	    return null;
	}

	if (!plugin.getRef().hasNbt(item)) {
	    plugin.info(this, sender, "noNbt");
	    // Having no NBT still returns true, unlike the unresolved-item case below, which returns
	    // false.
	    return true;
	}

	if (plugin.getItemManager().getItem(item) == null) {
	    return false;
	}

	plugin.sendMessage(sender, LC.info_Spliter);

	plugin.getNMS().printNBT(item, sender);

	plugin.sendMessage(sender, LC.info_Spliter);

	return true;
    }

}
