/*
 * Sets or toggles a player's god mode from the command arguments and reports the change. perform
 * reads a silent flag, an explicit true or false and a player name, then resolves the target. It
 * applies the state through the NMS layer, saves the player and mirrors the state into the CMIUser
 * record. Only after that does it send the messages whose defaults getExtra registers.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class god implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("feedback", "&eYou have set god to &3[boolean]&e for &3[playerDisplayName]&e (&3[offon]&e).");
	c.get("targetfeedback", "&eYour god mode was set to &3[boolean]&e by &3[senderDisplayName]&e.");
    }

    @Override
    @CAnnotation(info = "&eSet players god mode to true or false", args = "[playerName] (true/false) (-s)", tab = { "playername",
	    "true%%false" }, regVar = { 0, 1, 2, 3 }, consoleVar = { 2, 3 }, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	boolean silent = false;
	// A null value here means no state was given, so perform later toggles the current mode
	// instead of forcing one.
	Boolean god = null;

	String playerName = null;
	for (String s : args) {
	    // -s only counts as the silent flag when the sender holds the silent permission; otherwise
	    // it falls through and is taken as a player name.
	    if (s.equalsIgnoreCase("-s") && PermissionsManager.CMIPerm.command_silent.hasPermission(sender)) {
		silent = true;
		continue;
	    }

	    if (s.equalsIgnoreCase("true")) {
		god = true;
		continue;
	    }

	    if (s.equalsIgnoreCase("false")) {
		god = false;
		continue;
	    }
	    // Any other argument overwrites playerName, so the last one wins: "Alex true Bob" targets
	    // Bob with god on.
	    playerName = s;
	}

	Player target = plugin.getTarget(sender, playerName, this);
	if (target == null)
	    return null;

	// No explicit state given, toggle the current one
	if (god == null)
	    god = !plugin.getNMS().getGodMode(target);

	// The NMS change comes first, then the save, then the user record; Tgod is reset to null
	// whenever this command sets god.
	plugin.getNMS().changeGodMode(target, god);
	plugin.save(target);
	CMIUser user = plugin.getPlayerManager().getUser(target);
	if (user != null) {
	    user.setGod(god);
	    user.setTgod(null);
	}
	Snd snd = new Snd().setSender(sender).setTarget(target);

	if (!silent)
	    plugin.info(this, sender, "feedback", snd, "[boolean]", god);

	// The target is only messaged when it is someone else by case-insensitive name and the command
	// is not silent.
	if (!target.getName().equalsIgnoreCase(sender.getName()) && !silent)
	    plugin.info(this, target, "targetfeedback", snd, "[boolean]", god);

	return true;
    }
}
