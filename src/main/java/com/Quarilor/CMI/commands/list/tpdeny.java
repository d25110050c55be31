/*
 * Turns down a teleport request made to the sender, either the one from a named player or the
 * newest one, and tells both the sender and the player who made the offer.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.tp.TpInfo;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class tpdeny implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("denied", "&eTeleportation request denied");
	c.get("youDenied", "&6[playerDisplayName] &edenied your teleportation request");
    }

    @Override
    @CAnnotation(priority = 40, info = "&eDeny teleport request", args = "(playerName)", tab = "playername", explanation = {}, regVar = { 0, 1 }, consoleVar = 666, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	Player who = (Player) sender;
	// With no argument, null is passed on to denyRequest.
	Player where = args.length > 0 ? plugin.getPlayer(args[0]) : null;

	// The newest request is turned down when no name is given.
	TpInfo tp = plugin.getTpManager().denyRequest(who, where);
	if (tp == null) {
	    // Reuses the noRequest text of the tpaccept command rather than defining one here.
	    plugin.info("tpaccept", sender, "noRequest");
	    return null;
	}

	plugin.info(this, sender, "denied");
	// The second message goes to the player who made the offer, with the denier set as target.
	plugin.info(this, tp.getWhoOffers(), "youDenied", new Snd().setSender(sender).setTarget(who));
	return true;
    }
}
