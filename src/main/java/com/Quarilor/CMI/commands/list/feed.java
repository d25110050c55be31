package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class feed implements Cmd {

	@Override
	public void getExtra(ConfigReader cfg) {
		cfg.get("feedback", "&eYou have fed &3[playerDisplayName]&e (&3[offon]&e).");
		cfg.get("targetfeedback", "&eYou have been fed by &3[senderDisplayName]&e.");
	}

	@Override
	@CAnnotation(info = "&eFeed player", args = "(playerName/all) (-s)",
			tab = {"playername", "-s%%"},
			regVar = { 0, 1, 2 },
			consoleVar = { 1, 2 },
			others = true)
	public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
		boolean silent = false;
		String n = null;
		List<Player> ps = new ArrayList<Player>();

		for (String one : args) {
			switch (one.toLowerCase()) {
			case "-s":
				if (PermissionsManager.CMIPerm.command_silent.hasPermission(sender))
					silent = true;
				continue;
			default:
				break;
			}
			// Any non-flag argument becomes the target name, and the last one wins.
			n = one;
		}

		if (n != null && (n.equalsIgnoreCase("*") || n.equalsIgnoreCase("all"))) {
			// Feeding everyone needs its own permission; without it the command stops with null.
			if (!PermissionsManager.CMIPerm.command_feed_all.hasPermission(sender, true)) {
				return null;
			}

			for (Player one : Bukkit.getOnlinePlayers()) {
				ps.add(one);
			}

		} else {
			Player target = plugin.getTarget(sender, n, this);
			if (target == null) {
				return null;
			}
			ps.add(target);
		}

		// The list can be empty only in the all case, when nobody is online.
		if (ps.isEmpty()) {
			return null;
		}

		for (Player one : ps) {

			Snd snd = new Snd().setSender(sender).setTarget(one);

			// Silent suppresses the sender's message as well as the target's.
			if (!silent)
				plugin.info(this, sender, "feedback", snd);

			if (!one.getName().equalsIgnoreCase(sender.getName()) && !silent)
				plugin.info(this, one, "targetfeedback", snd);

			// Saturation is only raised, never lowered: a player at 14 keeps 14, while one at 3
			// goes to 10.
			if (one.getSaturation() < 10)
				one.setSaturation(10);

			one.setFoodLevel(20);
			plugin.save(one);
		}
		return true;
	}

}
