/*
 * Toggles a login alert on a player. The first call stores an expiry time and an optional reason,
 * and a second call on a player who already has an alert clears it. The sender cannot target
 * themself. A player who is already online gets an online notice instead of being marked.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Config;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.Arrays;

import org.bukkit.command.CommandSender;

public class alert implements Cmd {
    @Override
    public void getExtra(ConfigReader config) {
	config.get("inform", Arrays.asList("&e!Alert!******** &6[name] &4just logged in! &e*******!Alert!"));
	config.get("reason", "&eAlert reason: &6[reason]");
	config.get("removed", "&6[playerDisplayName] &eremoved from alert list");
	config.get("added", "&eAlert message will be sent to all administrators, if &6[playerDisplayName] &ejoin's in next 24Hours");
	config.get("online", "&6[playerDisplayName] &ealready online");
    }

    @Override
    @CAnnotation(priority = 70, info = "&eAlerts administration on players login", args = "[playerName] (reason)", tab = "playerName", explanation = { "&ePermissions:", "&6command.alert.info.inform &e- to see alerts on player login" }, regVar = -100, consoleVar = -100, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	String name = null;
	if (args.length > 0)
	    name = args[0];

	CMIUser user = plugin.getPlayerManager().getUser(name);
	if (user == null) {
	    plugin.sendMessage(sender, LC.info_NoPlayer);
	    return false;
	}

	// Words from index 1 onward form the reason, and an empty result is stored as null.
	String reason = plugin.getUtilManager().getMessageFromArray(args, 1, null);

	if (reason.isEmpty())
	    reason = null;

	// Names are compared ignoring case, so targeting oneself returns false before anything
	// changes.
	if (user.getName().equalsIgnoreCase(sender.getName())) {
	    return false;
	}

	// Any stored alert is removed here, expired or not, and this check comes before the online
	// check, so an online player's alert can still be cleared.
	if (user.getAlertUntil() != null) {
	    user.setAlertUntil(null, false);
	    user.setAlertReason(null);
	    plugin.info(this, sender, "removed", user);
	    return true;
	}

	if (user.isOnline()) {
	    plugin.info(this, sender, "online", user);
	    return null;
	}

	// Config.alertTimer counts minutes, since 1000 ms times 60 is one minute. For example, a value
	// of 1440 sets the expiry 24 hours from now.
	user.setAlertUntil(System.currentTimeMillis() + 1000L * 60 * Config.alertTimer);
	user.setAlertReason(reason);

	plugin.info(this, sender, "added", user);

	return true;
    }

}
