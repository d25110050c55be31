/*
 * Renames the item in a target player's main hand, or clears its name when the text is the word
 * remove. A -p: argument anywhere in the arguments picks the target, and every other argument is
 * joined with single spaces into the name. The item is checked against the rename blacklist and
 * updated through CMIItemStack, and the player is saved before the sender gets a confirmation.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.CmiItems.CMIItemStack;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class itemname implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("feedback", "&eYou have renamed item to [itemname]&e for &3[playerDisplayName]&e (&3[offon]&e).");
	c.get("noitem", "&cNot holding any item in hand.");
	c.get("removed", "&eItem name was removed for &3[playerDisplayName]&e (&3[offon]&e).");
	c.get("blocked", "&eThis item is blocked from renaming");
    }

    @Override
    @CAnnotation(info = "&eRename items", args = "(-p:[playerName]) [remove/your new item name]", tab = {
	"playername", "currentItemName"}, regVar = -100, consoleVar = -100, alias = true, customAlias = {
	    "!iname", "rename"}, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	String msg = "";
	String player = null;

	for (String one : args) {

	    // If several -p: arguments appear, the last one wins.
	    if (one.startsWith("-p:")) {
		player = one.replace("-p:", "");
	    } else {
		if (!msg.isEmpty())
		    msg += " ";
		msg += one;
	    }
	}

	Player otherPlayer = plugin.getTarget(sender, player, this);
	if (otherPlayer == null)
	    return null;

	// No name text, for example only a -p: argument, returns false.
	if (msg.isEmpty())
	    return false;

	ItemStack item = plugin.getNMS().getItemInMainHand(otherPlayer);
	if (item == null || item.getType().equals(Material.AIR)) {
	    plugin.info(this, sender, "noitem");
	    return null;
	}

	if (plugin.getConfigManager().getItemNameTypeBlackList().contains(item.getType())) {
	    plugin.info(this, sender, "blocked");
	    return null;
	}

	// The word remove, matched ignoring case, passes null and so clears the display name.
	new CMIItemStack(item).setDisplayName(msg.equalsIgnoreCase("remove") ? null : msg);

	plugin.save(otherPlayer);

	Snd snd = new Snd().setSender(sender).setTarget(otherPlayer);
	if (!msg.equalsIgnoreCase("remove"))
	    plugin.info(this, sender, "feedback", "[itemname]", msg, snd);
	else
	    plugin.info(this, sender, "removed", snd);

	return true;
    }

}
