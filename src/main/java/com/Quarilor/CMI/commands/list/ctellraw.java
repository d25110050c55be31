/*
 * Sends one formatted raw message to a named online player or to everyone online. The first
 * argument picks the target, and the rest are joined with single spaces into the text. For each
 * recipient, placeholders are filled in for that player. The result is then turned into a raw
 * message and shown to them.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ctellraw implements Cmd {

    @Override
    public void getExtra(ConfigReader cfg) {
    }

    @Override
    @CAnnotation(priority = 48, info = "&eSend tellraw type message", args = "[playerName/all] [formattedMessage]", explanation = "Usage is same as shown in http://www.docs.example/cmi/custom-text/ aka customtext command", regVar = -100, consoleVar = -100, ignoreHelpPage = true, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	String target = null;
	String text = "";

	// Example: "all Hello there" gives target "all" and text "Hello there". With no arguments the
	// target stays null and the command returns at the check below.
	for (String one : args) {
	    if (target == null) {
		target = one;
	    } else {
		if (!text.isEmpty())
		    text += " ";
		text += one;
	    }
	}

	List<Player> players = new ArrayList<Player>();

	if (target == null)
	    return null;

	if (target.equalsIgnoreCase("all")) {
	    players.addAll(Bukkit.getOnlinePlayers());
	} else {
	    CMIUser u = plugin.getUser(sender, target, this);
	    if (u == null)
		return null;

	    if (!u.isOnline()) {
		plugin.sendMessage(sender, LC.info_NotOnline);
		return null;
	    }

	    // A named target must be online. Otherwise the sender is told and nothing is sent.
	    players.add(u.getPlayer(false));
	}

	Snd snd = new Snd();
	snd.setSender(sender);

	// The shared Snd gets a new target each pass, and the message is rebuilt from the unchanged
	// text, so each player gets their own placeholder values.
	for (Player one : players) {
	    snd.setTarget(one);
	    String message = plugin.getLM().updateSnd(snd, text);
	    message = plugin.getPlaceholderAPIManager().translateOwnPlaceHolder(one, message);

	    plugin.getCTextManager().translateRawMessage(sender, message).show(one);
	}

	return true;
    }

}
