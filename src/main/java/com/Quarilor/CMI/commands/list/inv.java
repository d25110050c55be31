/*
 * Opens another player's live inventory for the sending player, then reports it with the
 * configurable "feedback" line. perform looks up the target user from args[0] and refuses when the
 * target is the sender. It then opens the view through the chest manager and fills the message
 * placeholders from a Snd built with both sender and target.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class inv implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
	config.get("feedback", "&eYou are editing &3[playerDisplayName] &einventory (&3[offon]&e).");
    }

    @Override
    @CAnnotation(info = "&eOpens players inventory", args = "[playerName]", tab = "playername", explanation = { "cmi.command.inv.preventmodify - prevents inventory editing",
							"cmi.invedit - allows to edit inventory", "cmi.command.inv.location - shows players location" }, regVar = 1, consoleVar = 666, customAlias = { "cinv",
							    "invsee" }, others = false)
    public Boolean perform(CMI plugin, final CommandSender sender, final String[] args) {

	// The sender is cast straight to Player, so this path relies on being run by a player.
	Player player = (Player) sender;

	CMIUser user = plugin.getUser(sender, args[0], this, false);

	if (user == null)
	    return null;

	Player p = user.getPlayer();

	// Names are compared without regard to case, so opening your own inventory sends LC.info_Same
	// and returns null instead of true.
	if (p.getName().equalsIgnoreCase(player.getName())) {
	    plugin.sendMessage(sender, LC.info_Same);
	    return null;
	}

	Snd sn = new Snd().setSender(sender).setTarget(user);

	plugin.getRegChestManager().openInventory(player, p);

	plugin.info(this, sender, "feedback", sn);

	return true;
    }

}
