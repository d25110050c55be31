/*
 * Releases a named user from jail, replying notJailed when he isn't jailed and unjailed after
 * calling unjail.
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

public class unjail implements Cmd {

    @Override
    public void getExtra(ConfigReader cfg) {
	cfg.get("unjailed", "&6[playerDisplayName] &ehas been released from jail by &6[senderDisplayName]");
	cfg.get("notJailed", "&6[playerDisplayName] &eis not jailed");
	cfg.get("released", "&eYou have been released from jail");
    }

    @Override
    @CAnnotation(priority = 49, info = "&eRelease player from jail", args = "[playerName]", tab = "playername", modules = "jail", others = false, consoleVar = 1, regVar = 1)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	CMIUser user = plugin.getPlayerManager().getUser(args[0]);
	if (user == null) {
	    plugin.sendMessage(sender, LC.info_NoPlayer);
	    return null;
	}
	// Built once and shared by both replies.
	Snd snd = new Snd().setSender(sender).setTarget(user);
	// Checked first, so unjail is called only on a jailed user and the sender gets a separate
	// reply otherwise.
	if (!user.isJailed()) {
	    plugin.info(this, sender, "notJailed", snd);
	    return true;
	}
	user.unjail();
	plugin.info(this, sender, "unjailed", snd);
	return true;
    }
}
