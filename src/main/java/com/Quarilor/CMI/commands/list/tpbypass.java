/*
 * Teleports a player to the location getBadTp returns for their UUID, which the feedback text
 * calls an unsafe location, and reports back to the sender with that location.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class tpbypass implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
	config.get("noSavedTp", "&cThere is no saved bad teleport locations");
	config.get("feedback", "&eTeleported to unsafe location");
    }

    @Override
    @CAnnotation(priority = 40, info = "&eBypass teleportation to unsafe location", args = "(playername)", tab = "playername", explanation = {}, regVar = {
	0, 1 }, consoleVar = 1, alias = true, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	String search = null;

	// The last argument is used as the player name, and a call with no arguments passes null to
	// getTarget.
	for (String one : args) {
	    search = one;
	}

	Player target = plugin.getTarget(sender, search, this);

	if (target == null)
	    return null;

	Location loc = plugin.getTeleportations().getBadTp(target.getUniqueId());

	if (loc == null) {
	    plugin.info(this, sender, "noSavedTp");
	    return null;
	}

	// The stored location is looked up before the online check, so an offline player with nothing
	// stored gets the noSavedTp message.
	if (!target.isOnline()) {
	    plugin.sendMessage(sender, LC.info_NoPlayer);
	    return null;
	}

	Snd source = new Snd().setSender(sender).setTarget(target);

	target.teleport(loc);

	plugin.info(this, sender, "feedback", source, loc);

	return true;
    }
}
