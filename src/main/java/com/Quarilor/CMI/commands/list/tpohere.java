/*
 * Forces one player to another player's location, like tphere but without the teleport module. The
 * first argument is the player to move and the second is the destination player. The moved
 * player's teleport toggle blocks it unless the sender has the bypass permission. All messages
 * reuse the tphere texts, and offline players get their saved location rewritten.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class tpohere implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
    }

    @Override
    @CAnnotation(priority = 50, info = "&eTeleports player to your location by force", args = "[playerName] (playerName)", tab = {
	"playername", "playername" }, explanation = {}, regVar = { 1, 2 }, consoleVar = 2, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	String to = null;
	String from = null;
	// The first name is the player to move and the second is the destination player.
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

	CMIUser user = plugin.getPlayerManager().getUser(p);

	if (user.isTeleportToggled() && !CMIPerm.command_tptoggle_bypass.hasPermission(sender)) {
	    plugin.info("tphere", sender, "notAllowed");
	    return null;
	}

	// Captured up front so the feedback shows the destination coordinates.
	Location loc = fromPlayer.getLocation();

	if (p.isOnline()) {
	    // The messages that follow are sent whatever forceTeleport returns.
	    plugin.getNMS().forceTeleport(user.getPlayer(), fromPlayer.getLocation());
	    plugin.info("tphere", sender, "feedback.online", source, loc);
	    plugin.info("tphere", p, "feedback.player", source);
	} else {
	    plugin.getNMS().setMiscLocation(p, loc);
	    plugin.info("tphere", sender, "feedback.offline", source, loc);
	}
	return true;
    }
}
