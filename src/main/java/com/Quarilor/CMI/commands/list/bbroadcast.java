/*
 * Sends a broadcast message to servers on a BungeeCord network. A player sender who is muted is
 * stopped when Config.MuteNoPm is set. Arguments starting with "-s:" pick the target servers, and
 * all other arguments are joined into the message. Color codes are translated only for senders
 * with the colors permission, and a leading "!" marks the message as clean. The local server gets
 * the message through the broadcast command, while each remote server gets it through the
 * BungeeCord manager, which skips servers reporting no players.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Config;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.BungeeCord.BungeeCordServer;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class bbroadcast implements Cmd {

    @Override
    public void getExtra(ConfigReader cfg) {
	cfg.get("format", "&e[&4Broadcast&e] &2[message]");

    }

    @Override
    @CAnnotation(priority = 48, info = "&eSends special message to all players on all servers", args = "(!) [message] (-s:[serverName,serverName])", explanation = { "If message starts with ! then clean message will be shown",
	"Servers can be defined to broadcast messages only in those servers" }, others = false, regVar = -100, consoleVar = -100, ignoreHelpPage = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	String message = "";

	List<BungeeCordServer> servers = new ArrayList<>();

	if (sender instanceof Player) {
	    CMIUser user = plugin.getPlayerManager().getUser((Player) sender);
	    // The mute block applies only when Config.MuteNoPm is set, and the reply shows the
	    // remaining mute time plus the reason if there is one.
	    if (user.isMuted() && Config.MuteNoPm) {
		plugin.info("mute", sender, "muted", "[time]", plugin.getTimeManager().to24hourShort(user.getMutedUntil() - System.currentTimeMillis()) + (user.getMutedReason() == null ? "" : plugin.getIM("mute", "reason", "[reason]", user.getMutedReason())));
		return null;
	    }
	}

	for (String arg : args) {
	    // "-s:lobby,survival" yields the names lobby and survival; unknown names are dropped, and
	    // several "-s:" arguments add up.
	    if (arg.startsWith("-s:")) {
		arg = arg.substring("-s:".length());
		List<String> servs = new ArrayList<>();
		if (arg.contains(",")) {
		    servs.addAll(Arrays.asList(arg.split(",")));
		} else
		    servs.add(arg);

		for (String one : servs) {
		    BungeeCordServer BC = plugin.getBungeeCordManager().getServer(one);
		    if (BC == null)
			continue;
		    servers.add(BC);
		}
		continue;
	    }

	    if (!message.isEmpty())
		message += " ";

	    message += arg;
	}

	// Colors are translated before the "!" check, so "&c!hi" becomes a colored string that does
	// not start with "!" and is not treated as clean.
	if (PermissionsManager.CMIPerm.command_broadcast_colors.hasPermission(sender))
	    message = ChatColor.translateAlternateColorCodes('&', message);

	boolean clean = false;
	if (message.startsWith("!")) {
	    message = message.substring(1, message.length());
	    clean = true;
	}

	// When no listed server resolved, or none was given, every server known to the manager is
	// targeted.
	if (servers.isEmpty())
	    servers.addAll(plugin.getBungeeCordManager().getServers().values());

	for (BungeeCordServer bs : servers) {
	    if (bs.getName().equalsIgnoreCase(plugin.getBungeeCordManager().getThisServerName())) {
		// The local server is matched by name ignoring case and handled by the broadcast command,
		// with "!" restored so that command sees the clean flag.
		plugin.getCommandManager().performCMICommand(sender, broadcast.class, (clean ? "!" : "") + message);
		continue;
	    }

	    // Remote servers reporting zero or fewer players are skipped.
	    if (bs.getCurrentPlayers() <= 0)
		continue;
	    plugin.getBungeeCordManager().sendBroadcastMessage(sender.getName(), bs, (clean ? "!" : "") + message);
	}

	return true;
    }
}
