/*
 * Kicks one named player or everyone online, with an optional custom message. The remaining
 * arguments form the kick reason, and a -s flag suppresses the public announcement. A single kick
 * is announced to all players unless silent, while a multi-player kick only reports the count to
 * the sender.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class kick implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("defaultMessage", "&eKicked from server");
	c.get("cantKick", "&eCan't kick this player");
	c.get("messageToAll", "&6[playerDisplayName] &egot kicked from server.");
	c.get("kickReason", " &eReason: &6[reason]");
	c.get("all", "&eKicked &6[amount] &eplayers from server");
    }

    @Override
    @CAnnotation(info = "&eKick player with custom message", args = "[playerName/all] (message) (-s)", tab = {
	"playername%%all" }, explanation = "cmi.command.kick.bypass - prevents from being kicked out", regVar = -100, consoleVar = -100, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	boolean all = false;

	List<Player> playerList = new ArrayList<Player>();

	// For "all", the bypass permission is honoured only when a player sends the command; console
	// kicks everyone. The sender itself is never added.
	if (args[0].equalsIgnoreCase("all")) {
	    all = true;
	    for (Player oneP : Bukkit.getOnlinePlayers()) {
		if ((!(sender instanceof Player)) || !PermissionsManager.CMIPerm.command_kick_bypass.hasPermission(oneP)) {
		    if (!sender.getName().equals(oneP.getName())) {
			playerList.add(oneP);
		    }
		}
	    }
	} else {
	    Player player = plugin.getPlayer(args[0]);
	    if (player == null) {
		plugin.sendMessage(sender, LC.info_NotOnline);
		return null;
	    }
	    // The bypass protects a target only against player senders; console can still kick them.
	    if (PermissionsManager.CMIPerm.command_kick_bypass.hasPermission(player) && (sender instanceof Player)) {
		plugin.info(this, sender, "cantKick");
		return null;
	    }
	    playerList.add(player);
	}

	if (playerList.isEmpty() && !all) {
	    plugin.sendMessage(sender, LC.info_NotOnline);
	    return null;
	}

	// With "all", an empty list means nobody besides the sender could be kicked.
	if (playerList.isEmpty() && all) {
	    plugin.sendMessage(sender, LC.info_NobodyOnline);
	    return null;
	}

	// -s kicks silently without announcing it to other players
	boolean silent = false;
	String message = plugin.getIM(this, "defaultMessage");
	String reason = "";

	if (args.length > 1) {
	    // Every non -s argument is appended with a trailing space, e.g. "Steve bye -s now" gives
	    // reason "bye now ".
	    for (int i = 1; i < args.length; i++) {
		if (args[i].equalsIgnoreCase("-s")) {
		    silent = true;
		} else {
		    reason += args[i];
		    if (i < args.length)
			reason += " ";
		}
	    }

	    if (!reason.isEmpty())
		message = reason;
	}
	// Removes the one trailing space left by the join loop.
	if (message.endsWith(" ")) {
	    message = message.substring(0, message.length() - 1);
	}

	String final_message = ChatColor.translateAlternateColorCodes('&', message);

	// "all" matching exactly one player takes the single branch, so it is announced unless -s was
	// given.
	if (playerList.size() != 1) {
	    for (Player one : playerList) {
		// A literal backslash-n typed in the message becomes a real line break on the kick screen.
		one.kickPlayer(final_message.replace("\\n", "\n"));
	    }
	    plugin.info(this, sender, "all", "[amount]", playerList.size());
	} else {
	    Player player = playerList.get(0);
	    player.kickPlayer(final_message.replace("\\n", "\n"));

	    if (!silent) {
		for (Player one : Bukkit.getOnlinePlayers()) {
		    Snd snd = new Snd().setSender(sender).setTarget(player);
		    String tempmessage = plugin.getIM(this, "messageToAll", snd);
		    // The reason suffix uses final_message, which equals the coloured reason whenever
		    // reason is non-empty.
		    plugin.sendMessage(one, tempmessage + (reason.isEmpty() ? "" : plugin.getIM(this, "kickReason", "[reason]", final_message)));
		}
	    }
	}
	return true;
    }
}
