/*
 * Replies with a user's formatted balance through the balance text, but only while the economy
 * manager is enabled; the user is the sender or another player named in the first argument,
 * resolved through plugin.getUser.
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

/**
 * Shows the sender's balance, or another user's with the others permission.
 */
public class balance implements Cmd {

    @Override
    public void getExtra(ConfigReader cfg) {
	// Default text for the balance key; perform fills [money] with getFormatedBalance of the
	// resolved user.
	cfg.get("balance", "&6[playerDisplayName] &ebalance: &6[money]");
    }

    @Override
    @CAnnotation(priority = 48, info = "&eCheck money balance", args = "(playerName)", tab = "playername", regVar = { 0, 1 }, consoleVar = 1, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	// Checked before the user is resolved, so nothing is looked up while the economy is off; like
	// the other failures here it returns null.
	if (!plugin.getEconomyManager().isEnabled()) {
	    plugin.sendMessage(sender, LC.econ_disabled);
	    return null;
	}
	// A missing argument is passed as null rather than read from args[0], which would throw on an
	// empty array.
	CMIUser user = plugin.getUser(sender, args.length > 0 ? args[0] : null, this);
	if (user == null)
	    return null;
	plugin.info(this, sender, "balance", new Snd().setSender(sender).setTarget(user), "[money]", user.getFormatedBalance());
	return true;
    }
}
