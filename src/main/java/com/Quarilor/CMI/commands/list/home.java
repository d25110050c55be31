/*
 * Teleports a player to one of a user's saved homes. Up to three positional arguments name the
 * home, the home owner and the player to move, and any further arguments are ignored. If the name
 * matches nothing and the user has exactly one home, that home is used. If no home is found at
 * all, the homes listing command runs for that user instead. Before teleporting, the command
 * checks the moved player for blacklisted items and checks the home's private flag, then plays a
 * success or failure sound.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Homes.CmiHome;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.Sounds.CMISoundPreset;
import com.Quarilor.CMI.Modules.tp.Teleportations;
import com.Quarilor.CMI.Modules.tp.TpManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class home implements Cmd {

	@Override
	public void getExtra(ConfigReader config) {
		// Registers default locale strings. perform reads them by key, and the homes command also
		// reads the 'list', 'listPrivate', 'listNonePrivate', 'click' and 'noHomes' keys from this
		// command's section.
		config.get("list", "&eHomes: &6");
		config.get("listNonePrivate", "&f");
		config.get("listPrivate", "&2");
		config.get("click", "&eClick to teleport to &6[home]");
		config.get("teleported", "&eTeleported to home: &6[home]");
		config.get("noHomes", "&cThere is no saved homes");
		config.get("private", "&cThis home location is private!");
		config.get("remove", "&cShift+Right click to remove home");
		config.get("title", "&0[playerDisplayName] &8homes");
	}

	@Override
	@CAnnotation(info = "&eTeleport to home location", args = "(homeName) (playerName) (whoTeleport)", tab = { "homes", "playername", "playername" }, regVar = {
		0, 1, 2, 3, 4 }, consoleVar = { 3, 4 }, others = true)
	public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
		String homeName = null;

		String targetName = null;
		String toTeleportName = null;

		for (String one : args) {
			if (homeName == null) {
				homeName = one;
			} else if (targetName == null) {
				targetName = one;
			} else if (toTeleportName == null) {
				toTeleportName = one;
			}
		}

		Player toTeleport;
		// The owner of the homes. A null user ends the command here with a null result.
		CMIUser user = plugin.getUser(sender, targetName, this);
		if (user == null)
			return null;

		// The player to move is resolved apart from the owner, so one player can be sent to
		// another user's home.
		toTeleport = plugin.getTarget(sender, toTeleportName, this);

		CmiHome home = user.getHome(homeName);

		// With a single saved home, fall back to it when no matching name was given
		if (home == null && user.getHomes().size() == 1) {
			// The size check means this loop sees one entry at most. If that entry's value is
			// null, home stays null and the listing fallback below runs.
			for (Map.Entry<String, CmiHome> oneHome : user.getHomes().entrySet()) {
				if (oneHome.getValue() == null)
					continue;
				home = oneHome.getValue();
			}
		}

		if (home == null) {
			// Shows this user's homes, or the noHomes message, in place of teleporting, and
			// reports success.
			plugin.getCommandManager().performCMICommand(sender, homes.class, user.getName());
			return true;
		}

		if (plugin.getUtilManager().haveBlackListedItems(toTeleport, TpManager.TpAction.home))
			return null;

		// A private home is blocked only when the sender's name differs from the owner's name and
		// the sender lacks the bypass permission.
		if (home.isPrivate() && !user.getName().equals(sender.getName()) && !PermissionsManager.CMIPerm.command_home_bypassprivate.hasPermission(sender)) {
			plugin.info(this, sender, "private");
			return null;
		}

		if (home.getLoc() != null && home.getLoc().getWorld() != null) {
			// Teleports to a clone raised 0.1 above the saved location, so the stored home
			// location itself is left unchanged.
			if (!plugin.getTeleportations().teleport(sender, toTeleport, home.getLoc().clone().add(0, 0.1, 0), true, Teleportations.TeleportType.Home)) {
				CMISoundPreset.TeleportFail.play(toTeleport);
				return null;
			}
			CMISoundPreset.TeleportHome.play(toTeleport);
			plugin.info(this, sender, "teleported", "[home]", home.getName());
			return true;
		}

		// Reached when the home has no location or that location has no world.
		plugin.sendMessage(sender, LC.info_worldDontExist);
		return null;
	}

}
