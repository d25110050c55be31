/*
 * Toggles the afk state of the sender or of a player named with -p:, storing an optional reason
 * built from the remaining words.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.events.CMIAfkEnterEvent;

import org.bukkit.command.CommandSender;

public class afk implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
    }

    @Override
    @CAnnotation(info = "&eToggle afk mode. Reason could be provided", args = "(-p:playerName) (reason)", tab = "playername", consoleVar = 1, explanation = { }, modules = "afk", others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	String name = null;
	String reason = "";

	for (String one : args) {
	    // A later -p: token overrides an earlier one, so only the last name given is used.
	    if (one.startsWith("-p:")) {
		one = one.substring("-p:".length());
		name = one;
		continue;
	    }
	    if (!reason.isEmpty())
		reason += " ";
	    reason += one;
	}

	CMIUser user = plugin.getUser(sender, name, this);

	if (user == null)
	    return null;

	// An empty reason leaves any previously stored reason unchanged.
	if (!reason.isEmpty())
	    user.setAfkReason(reason);

	// The new state is the opposite of the current one, so running the command twice returns the
	// user to where they started.
	user.setAfk(!user.isAfk(), CMIAfkEnterEvent.AfkType.manual);
	return true;
    }

}
