/*
 * Marks the item in the target player's main hand as unbreakable, or breakable again with "false".
 * The word true or false sets the state, defaulting to true, and any other token names the target,
 * the last one winning. An empty hand stops with a message and false.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.VersionChecker;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class unbreakable implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
        c.get("noitem", "&cNot holding any item in hand.");
        c.get("feedback", "&eYou made item [state] &efor &3[playerDisplayName]&e (&3[offon]&e).");
        c.get("breakable", "&6breakable");
        c.get("unbreakable", "&6unbreakable");
    }

    @Override
    @CAnnotation(priority = 67, info = "&eMakes item unbreakable", args = "(playerName) (true/false)", tab = { "playerName%%true%%false",
	"true%%false" }, explanation = {}, regVar = { 0, 1, 2 }, consoleVar = { 1, 2 }, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	String name = null;
	boolean unbreakable = true;

	for (String one : args) {
	    if (one.equalsIgnoreCase("true"))
		unbreakable = true;
	    else if (one.equalsIgnoreCase("false"))
		unbreakable = false;
	    else
		name = one;
	}

	Player player = plugin.getTarget(sender, name, this);
	if (player == null)
	    return null;

	ItemStack item = plugin.getNMS().getItemInMainHand(player);
	if (item == null || item.getType() == Material.AIR) {
	    plugin.info(this, sender, "noitem");
	    return false;
	}

	// From 1.13 the stack returned by setUnbreakable is put back into the hand; on older versions
	// only its meta is copied onto the held stack.
	if (VersionChecker.Version.isCurrentEqualOrHigher(VersionChecker.Version.v1_13_R1)) {
	    plugin.getNMS().setItemInMainHand(player, plugin.getNMS().setUnbreakable(item, unbreakable));
	} else {
	    item.setItemMeta(plugin.getNMS().setUnbreakable(item, unbreakable).getItemMeta());
	}

	// The player is saved and, if online, their inventory is resent to the client so the change
	// shows.
	plugin.save(player);
	if (player.isOnline())
	    player.updateInventory();

	Snd snd = new Snd().setSender(sender).setTarget(player);

	// [state] is filled with the configured breakable or unbreakable word.
	plugin.info(this, sender, "feedback", snd, "[state]", unbreakable ? plugin.getIM(this, "unbreakable") : plugin.getIM(this, "breakable"));
	return true;
    }
}
