/*
 * Implements a command that shows an action bar message to one named player or to every online
 * player. The first argument picks the recipient, an optional -s: token sets the display duration,
 * and all other tokens are joined with spaces into the text. The text is colorized only when the
 * sender holds the color permission. It is then passed through the configured message template for
 * each recipient.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class actionbarmsg implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
	// Registers the default template, whose [messsage] placeholder is replaced with the built text
	// when sending.
	config.get("message", "&f[messsage]");
    }
    
    @Override
    @CAnnotation(info = "&eSends action bar message to player", args = "[playerName/all] (-s:[seconds]) [message]", tab = "playername", regVar = { -100, -1 }, consoleVar = { -100, -1 }, ignoreHelpPage = true, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	String playerName = null;
	Player target = null;

	int duration = 0;

	String message = "";
	for (String Var : args) {
	    if (playerName == null) {
		playerName = Var;
		continue;
	    }

	    // A -s: token whose number fails to parse, such as -s:abc, falls through and is kept as
	    // part of the message text.
	    if (Var.startsWith("-s:")) {
		try {
		    duration = Integer.parseInt(Var.substring("-s:".length()));
		    continue;
		} catch (Throwable e) {
		}
	    }

	    if (!message.isEmpty())
		message += " ";
	    message += Var;
	}

	if (playerName == null)
	    return false;

	// Any casing of all, such as ALL, leaves target null, so the branch below broadcasts to
	// everyone online.
	if (!playerName.equalsIgnoreCase("all")) {

	    target = plugin.getPlayer(playerName);

	    if (target == null) {
		plugin.sendMessage(sender, LC.info_NoPlayer);
		return null;
	    }

	}

	if (PermissionsManager.CMIPerm.actionbar_colors.hasPermission(sender))
	    message = ChatColor.translateAlternateColorCodes('&', message);

	// Duration stays 0 when no valid -s: token was given.
	if (target == null) {
	    for (Player one : Bukkit.getOnlinePlayers()) {
		Snd snd = new Snd().setSender(sender).setTarget(one);
		plugin.getActionBarManager().send(one, plugin.getIM(this, "message", "[messsage]", plugin.getLM().updateSnd(snd, message)), duration);
	    }
	} else {
	    Snd snd = new Snd().setSender(sender).setTarget(target);
	    plugin.getActionBarManager().send(target, plugin.getIM(this, "message", "[messsage]", plugin.getLM().updateSnd(snd, message)), duration);
	}

	return true;
    }

}
