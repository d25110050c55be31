/*
 * Shows a user's homes either as a page of the home GUI or as one chat line of clickable names,
 * chosen by the home manager's setting. Arguments are an optional player name and an optional
 * '-p:N' page number, which only the GUI uses. Message text comes from the home command's locale
 * section.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Homes.CmiHome;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class homes implements Cmd {

	@Override
	public void getExtra(ConfigReader config) {
	}

	@Override
	@CAnnotation(info = "&eA list of homes that you can click to teleport to.", args = "(playerName)", tab = {
		"playername" }, regVar = { 0, 1, 2 }, consoleVar = { 1, 2 }, others = true)
	public Boolean perform(CMI Cmi, CommandSender sender, String[] args) {

		String playerName = null;
		int page = 1;
		for (String one : args) {
			if (one.startsWith("-p:")) {
				try {
					// For example, '-p:3' gives page 3. '-p:x' throws, the error is swallowed, and
					// page keeps its previous value (1 unless an earlier '-p:' set it).
					page = Integer.parseInt(one.substring("-p:".length()));
				} catch (Exception e) {
				}
			} else if (playerName == null) {
				playerName = one;
			}
		}

		CMIUser user = Cmi.getUser(sender, playerName, this);

		if (user == null)
			return null;

		if (user.getHomes().isEmpty()) {
			Cmi.info("home", sender, "noHomes");
			return true;
		}

		if (Cmi.getHomeManager().isHomesGui()) {
			// The GUI needs a player to open for, so in GUI mode a console sender gets no output
			// but the command still returns true.
			if (sender instanceof Player) {
				Cmi.getHomeManager().openHomeGui((Player) sender, user, page);
			}
		} else {
			RawMessage rm = new RawMessage();
			rm.add(Cmi.getIM("home", "list"));
			// Non-empty after the first entry, so later entries get a separator
			String space = "";
			for (Map.Entry<String, CmiHome> one : user.getHomes().entrySet()) {
				rm.add(space.isEmpty() ? "" : ", ");
				String prefix = one.getValue().isPrivate() ? Cmi.getIM("home", "listPrivate") : Cmi.getIM("home", "listNonePrivate");
				// Each name is coloured by its private flag, shows the click text on hover, and
				// when clicked runs the home command with this home name and the owner's name.
				rm.add(prefix + one.getKey(), Cmi.getIM("home", "click", "[home]", one.getKey()), "cmi home " + one.getKey() + " " + user.getName());
				space = space + "s";
			}
			rm.show(sender);
		}
		return true;
	}

}
