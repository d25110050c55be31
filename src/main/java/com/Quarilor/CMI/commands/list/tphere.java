/*
 * Brings a player to another player's location. The first argument is the player to move, and the
 * second is the one whose location is used. Online players go through the teleport module with the
 * TpHere type, while for offline ones only their saved location is rewritten. The feedback texts
 * are also used by the tpohere command.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;
import com.Quarilor.CMI.Modules.tp.Teleportations.TeleportType;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class tphere implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
	config.get("feedback.offline",
	    "&eYou have set ([world],[x],[y],[z]) spawn location for &3[playerDisplayName]&e (&3[offon]&e).");
	config.get("feedback.online", "&eYou have teleported &6[playerDisplayName] &eto your location");
	config.get("feedback.player", "&eYou got teleported to &6[sourceDisplayName] &elocation");
	config.get("notAllowed", "&eCan't teleport this player");
    }

    @Override
    @CAnnotation(priority = 50, info = "&eTeleports player to your location", args = "[playerName] (playerName)", tab = {
	"playername", "playername" }, regVar = { 1, 2 }, consoleVar = 2, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	String to = null;
	String from = null;

	// The first name is the player to move and the second is the destination player; with one
	// argument, getTarget gets a null name for the destination.
	for (String one : args) {
	    if (to == null) {
		to = one;
	    } else
		from = one;
	}

	Player p = plugin.getTarget(sender, to, this, false);
	Player fromPlayer = plugin.getTarget(sender, from, this);
	if (p == null || fromPlayer == null)
	    return null;

	Snd source = new Snd().setSender(sender).setTarget(p);
	source.setSource(fromPlayer);

	// The moved player's teleport toggle blocks this unless the sender has the bypass permission.
	if (plugin.getPlayerManager().getUser(p).isTeleportToggled() && !CMIPerm.command_tptoggle_bypass.hasPermission(sender)) {
	    plugin.info(this, sender, "notAllowed");
	    return null;
	}

	// Captured before teleporting so the feedback shows the destination coordinates.
	Location loc = fromPlayer.getLocation();

	if (p.isOnline()) {
	    // If the teleport module refuses, neither the sender nor the moved player gets a message.
	    if (!plugin.getTeleportations().teleport(sender, p, fromPlayer.getLocation(), true, TeleportType.TpHere))
		return null;

	    plugin.info(this, sender, "feedback.online", source, loc);
	    plugin.info(this, p, "feedback.player", source);
	} else {
	    plugin.getNMS().setMiscLocation(p, loc);
	    plugin.info(this, sender, "feedback.offline", source, loc);
	}

	return true;
    }
}
