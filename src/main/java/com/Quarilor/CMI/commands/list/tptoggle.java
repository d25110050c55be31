/*
 * Flips the teleport toggle of the sender or a named user and reports the resulting state.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;

public class tptoggle implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
        c.get("feedbackNoTp", "&ePrevented teleportation");
        c.get("feedbackTp", "&eAllowed teleportation");
    }

    @Override
    @CAnnotation(info = "&eToggle teleportation access to player", args = "(playerName)", tab = "playername", regVar = { 0, 1 }, consoleVar = 1, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	String name = null;

	// Only the first argument is read; a missing one passes null and leaves the choice of target
	// to getUser.
	if (args.length > 0) {
	    name = args[0];
	}

	CMIUser user = plugin.getUser(sender, name, this);

	if (user == null)
	    return null;

	user.setTeleportToggled(!user.isTeleportToggled(), true);

	Snd snd = new Snd().setSender(sender).setTarget(user);

	// The state is read after the flip, so true here reports that teleportation is now prevented.
	if (user.isTeleportToggled()) {
	    plugin.info(this, sender, "feedbackNoTp", snd);
	} else {
	    plugin.info(this, sender, "feedbackTp", snd);
	}
	return true;
    }
}
