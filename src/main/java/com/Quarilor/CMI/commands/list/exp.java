package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class exp implements Cmd {

	private static enum Action {
		Set, Add, Clear, Take
	}

	@Override
	public void getExtra(ConfigReader cfg) {
		cfg.get("current", "&e[playerDisplayName] &eis at &6[lvl]&elvl with &6[currentExp]&eexp or with &6[exp]&eexp in total.");
		cfg.get("selfFeedback", "&eExp was set to &3[exp] &efor &3[playerDisplayName]&e (&3[offon]&e).");
		cfg.get("targetFeedback", "&eYour exp was set to &3[exp]&e by &3[senderDisplayName]&e.");
	}

	@Override
	@CAnnotation(priority = 180, info = "&eSet players exp. Use L to set levels", args = "[playerName] [add/set/take/clear] [amount]", 
			tab = {"playername"},
			explanation = { "Example:", "/exp 10", "/exp add 10", "/exp set 10L", "/exp take 10", "/exp ExamplePlayer clear", "/exp ExamplePlayer add 10" },
			regVar = {0, 1, 2, 3},
			consoleVar = {1, 2, 3},
			others = true)
	public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
		boolean silent = false;

		// Add is the default when no action word is given, so "/exp 10" adds 10 exp.
		Action a = Action.Add;
		int s = 0;
		// mode 0 means s counts experience points; mode 1 means levels.
		int mode = 0;
		String n = null;
		for (String one : args) {
			switch (one.toLowerCase()) {
			case "-s":
				if (PermissionsManager.CMIPerm.command_silent.hasPermission(sender))
					silent = true;
				// The -s token is consumed either way, but silent is set only with the silent
				// permission.
				continue;

			case "set":
				a = Action.Set;
				continue;
			case "add":
				a = Action.Add;
				continue;
			case "clear":
				a = Action.Clear;
				continue;
			case "take":
				a = Action.Take;
				continue;
			default:
				break;
			}

			// A token containing l is tried as a level count: "10L" becomes 10 with mode 1. If the
			// rest is not a number, the token falls through to name and amount parsing.
			if (one.toLowerCase().contains("l")) {
				try {
					s = Integer.parseInt((one.toLowerCase().replace("l", "")));
					mode = 1;
					continue;
				} catch (NumberFormatException e) {
				}
			}

			// A known user name wins over number parsing, so a player named "10" is taken as a
			// name; a token that is neither a known user nor a number is still taken as a name.
			if (plugin.getPlayerManager().getUser(one) != null) {
				n = one;
			} else {
				try {
					s = Integer.parseInt(one);
				} catch (NumberFormatException e) {
					n = one;
				}
			}
		}

		int min = 0;
		// Negative amounts are raised to 0, with a notice to the sender.
		if (s < min) {
			s = min;
			plugin.sendMessage(sender, LC.info_NoLessThan, "[amount]", min);
		}

		Player target = plugin.getTarget(sender, n, this);
		Snd snd = new Snd().setSender(sender).setTarget(target);

		if (target == null) {
			return null;
		}

		CMIUser u = plugin.getPlayerManager().getUser(target);
		
		// Displaying current exp info
		if (args.length == 0 || args.length == 1 && n != null) {
			plugin.info(this, sender, "current", snd, "[currentExp]", u.getExpForCurrentLevel(), "[lvl]", target.getLevel(), "[exp]", u.getExp());
			return true;
		}

		// Add 50 on a player with 120 total exp gives 170, and Take 200 gives -80, clamped to 0
		// below. Level mode does the same arithmetic on getLevel, and Set keeps s as given.
		if (mode == 0) {
			switch (a) {
			case Add:
				s = (u.getExp()) + s;
				break;
			case Take:
				s = (u.getExp()) - s;
				break;
			case Clear:
				s = 0;
				break;
			default:
				break;
			}
		} else {
			switch (a) {
			case Add:
				s = (target.getLevel()) + s;
				break;
			case Take:
				s = (target.getLevel()) - s;
				break;
			case Clear:
				s = 0;
				break;
			default:
				break;
			}
		}

		if (s < 0) {
			s = 0;
		}

		// Level, progress and total are zeroed first so giveExp or setLevel builds from a clean
		// state instead of adding on top.
		target.setLevel(0);
		target.setExp(0);
		target.setTotalExperience(0);
		if (mode == 0) {
			target.giveExp(s);
		} else
			target.setLevel(s);

		// Offline targets have their data saved explicitly.
		if (!target.isOnline())
			target.saveData();

		// [exp] reports the final computed value, which is a level count in L mode. This sender
		// message is sent even when silent.
		plugin.info(this, sender, "selfFeedback", snd, "[exp]", s);

		if (!target.getName().equalsIgnoreCase(sender.getName()) && !silent)
			plugin.info(this, target, "targetFeedback", snd, "[exp]", s);
		return true;
	}

}
