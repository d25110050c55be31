/*
 * Replies to the last person who messaged the sender by running "cmi msg" with the stored name and
 * the joined arguments. It first looks up the reply name and stops when there is none. Under
 * BungeeCord, a name known on some server is forwarded with no local check. Otherwise the
 * recipient must be online here, or be console or server.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class reply implements Cmd {

    @Override
    public void getExtra(ConfigReader cfg) {
	cfg.get("noOneToReplay", "&eThere is no one to replay");
    }

    @Override
    @CAnnotation(priority = 48,
	info = "&eReplay to last message sender",
	args = "[message]",
	tab = {},
	explanation = {},
	customAlias = "r",
	ignoreHelpPage = true,
	regVar = -100,
	consoleVar = -100,
	others = false)
    public Boolean perform(CMI plugin, final CommandSender sender, final String[] args) {

	String rep = plugin.getUtilManager().getMessageReplayTo(sender.getName());
	if (rep == null) {
	    plugin.info(this, sender, "noOneToReplay");
	    return null;
	}

	// The arguments are joined with single spaces; no arguments gives an empty message.
	List<String> arg = Arrays.asList(Arrays.copyOfRange(args, 0, args.length));

	String msg = "";

	for (String one : arg) {
	    if (!msg.isEmpty())
		msg += " ";
	    msg += one;
	}

	// When BungeeCord knows a server for the name, the message is forwarded without any local
	// online check.
	if (plugin.getBungeeCordManager().isBungeeCord() && plugin.getBungeeCordManager().getPlayerServer(rep) != null) {
	    plugin.performCommand(sender, "cmi msg " + rep + " " + msg);
	} else {
	    CMIUser user = plugin.getPlayerManager().getUser(rep);
	    Player player = user == null ? null : user.getPlayer(false);
	    // Locally the name must be an online player, unless it is "console" or "server" in any
	    // case.
	    if (player == null && !rep.equalsIgnoreCase("console") && !rep.equalsIgnoreCase("server")) {
		plugin.sendMessage(sender, LC.info_NoPlayer);
		return null;
	    }
	    plugin.performCommand(sender, "cmi msg " + rep + " " + msg);
	}
	return true;
    }
}
