/*
 * Broadcasts a message to online players, optionally limited to named worlds, and echoes it to the
 * console. Muted players are stopped first when the mute also covers private messages. Arguments
 * are then split into world filters and message words, and colors are applied if permitted. Each
 * recipient gets the message with their own placeholders filled in, either bare or wrapped in the
 * format message.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Config;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class broadcast implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
	config.get("format", "&e[&4Broadcast&e] &2[message]");
    }

    @Override
    @CAnnotation(priority = 48,
	info = "&eSends special message to all players",
	args = "(!) [message] (-w:[worldName,worldName])",
	explanation = {"If message starts with ! then clean message will be shown", "Worlds can be defined to broadcast messages only in those worlds"},
	regVar = -100, consoleVar = -100, ignoreHelpPage = true, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	String msg = "";
	List<World> worlds = new ArrayList<World>();

	if (sender instanceof Player) {
	    CMIUser user = plugin.getPlayerManager().getUser((Player) sender);

	    // The muted reply reuses the mute command's messages, showing the remaining time and, when
	    // one is set, the reason.
	    if (user.isMuted() && Config.MuteNoPm) {
		plugin.info("mute", sender, "muted", "[time]",
		    plugin.getTimeManager().to24hourShort(user.getMutedUntil() - System.currentTimeMillis()) + (user.getMutedReason() == null ? ""
			: plugin.getIM("mute", "reason", "[reason]", user.getMutedReason())));
		return null;
	    }
	}

	for (String one : args) {
	    // An argument like -w:world,world_nether adds each known world; unknown names are dropped,
	    // and if no world remains the message goes to players in every world.
	    if (one.startsWith("-w:")) {
		String worldsList = one.substring("-w:".length());
		List<String> wl = new ArrayList<String>();
		if (worldsList.contains(",")) {
		    wl.addAll(Arrays.asList(worldsList.split(",")));
		} else {
		    wl.add(worldsList);
		}
		for (String worldName : wl) {
		    World world = plugin.getUtilManager().getWorld(worldName);
		    if (world != null)
			worlds.add(world);
		}
		continue;
	    }

	    if (!msg.isEmpty())
		msg += " ";

	    msg += one;
	}

	// Colors are translated before the ! check, so the prefix still works for colored messages.
	if (PermissionsManager.CMIPerm.command_broadcast_colors.hasPermission(sender))
	    msg = ChatColor.translateAlternateColorCodes('&', msg);

	Snd info = new Snd().setSender(sender);

	boolean clean = false;
	// A leading ! is stripped and the text is sent without the format wrapper.
	if (msg.startsWith("!")) {
	    msg = msg.substring(1, msg.length());
	    clean = true;
	}

	for (Player player : Bukkit.getOnlinePlayers()) {
	    if (!worlds.isEmpty() && !worlds.contains(player.getWorld()))
		continue;
	    // The shared Snd takes each player as its target before that player's copy is built.
	    info.setTarget(player);
	    if (clean) {
		player.sendMessage(plugin.getLM().updateSnd(info, plugin.getPlaceholderAPIManager().updatePlaceHolders(player, msg)));
	    } else {
		player.sendMessage(plugin.getIM(this, "format", "[message]", plugin.getPlaceholderAPIManager().updatePlaceHolders(player, msg), info));
	    }
	}

	// The console copy is not passed through placeholder replacement.
	info.setTarget(Bukkit.getConsoleSender());
	if (clean) {
	    Bukkit.getConsoleSender().sendMessage(msg);
	} else {
	    Bukkit.getConsoleSender().sendMessage(plugin.getIM(this, "format", "[message]", msg, info));
	}

	return true;
    }
}
