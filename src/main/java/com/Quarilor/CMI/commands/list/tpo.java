/*
 * Forces one player to another player's location without a request. The argument order depends on
 * the switch-places setting. Only the destination player's teleport toggle and the moved player's
 * blacklisted items can stop it. Offline players get their saved location rewritten, and the
 * feedback message goes to the moved player.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;
import com.Quarilor.CMI.Modules.tp.TpManager.TpAction;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class tpo implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
    }

    @Override
    @CAnnotation(priority = 40, info = "&eTeleports to player's location by force", args = "[playerName] (playerName)", tab = {
	"playername", "playername" }, explanation = {}, regVar = { 1, 2 }, consoleVar = 2, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	String from = null;
	String to = null;
	// Default order: first name is the destination and second is the player moved. Switched: "tpo
	// A B" moves A to B, and a single name is always the destination, with the moved player
	// resolved from a null name.
	if (!plugin.getConfigManager().isTeleportSwitchPlaces()) {
	    for (String one : args) {
		if (from == null) {
		    from = one;
		} else
		    to = one;
	    }
	} else {
	    for (String one : args) {
		if (to == null) {
		    to = one;
		} else
		    from = one;
	    }
	    if (from == null) {
		from = to;
		to = null;
	    }
	}

	Player p = plugin.getTarget(sender, from, this, false);
	Player fromPlayer = plugin.getTarget(sender, to, this);

	if (p == null || fromPlayer == null)
	    return null;
	// Refuses the case where the sender would be moved onto themselves.
	if (p.getName().equalsIgnoreCase(sender.getName()) && fromPlayer.getName().equalsIgnoreCase(sender.getName())) {
	    plugin.info("tp", sender, "notAllowed");
	    return null;
	}

	CMIUser user = plugin.getPlayerManager().getUser(p);

	// The toggle checked is the destination player's.
	if (user != null && user.isTeleportToggled() && !CMIPerm.command_tptoggle_bypass.hasPermission(sender)) {
	    plugin.info("tp", sender, "notAllowed");
	    return null;
	}

	if (plugin.getUtilManager().haveBlackListedItems(fromPlayer, TpAction.tp))
	    return null;

	Location loc = p.getLocation();

	// A sitting destination player is raised one block so the arriving player lands above them.
	if (plugin.getAnimationManager().isSitting(p)) {
	    loc = loc.clone().add(0, 1, 0);
	}

	if (fromPlayer.isOnline()) {
	    if (!plugin.getNMS().forceTeleport(fromPlayer, loc))
		return null;
	} else {
	    plugin.getNMS().setMiscLocation(fromPlayer, loc);
	}

	Snd source = new Snd().setSender(sender).setTarget(p).setSource(p);

	// Feedback goes to the moved player rather than the sender, using the shared tp texts.
	plugin.info("tp", fromPlayer, "feedback", source, loc);

	return true;
    }
}
