/*
 * Resets kit cooldowns for one player or for every known user, or lists a player's kits still in
 * cooldown when no kit is named. A reset stores a last-use time of now minus the kit delay, so the
 * cooldown check in the kit command finds the cooldown already over. The listing lines are
 * clickable and run this command for the shown kit and player.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Kits.Kit;
import com.Quarilor.CMI.Modules.Logs.CMIDebug;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class kitcdreset implements Cmd {

	@Override
	public void getExtra(ConfigReader c) {
		c.get("notCd", "&eKit is not in cooldown stage");
		c.get("reset", "&eKit (&6[kit]&e) cooldown got reset for &6[playerDisplayName]");
		c.get("resetAll", "&eKit (&6[kit]&e) cooldown got reset for &6[count] &eplayers");
		c.get("list", "&e[place]. &6[kit] &e[time]");
		c.get("listHover", "&eClick to reset");
		c.get("noCd", "&eThere are no kit's on cooldown");
	}

	@Override
	@CAnnotation(info = "&eReset kit timer", args = "(kitName) (playerName/all)", tab = {
					"kit", "playername%%all" }, regVar = { 0, 1, 2 }, consoleVar = { 0, 2 }, others = true)
	public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
		String playerName = null;

		Kit foundKit = null;

		// The first argument that resolves to a kit becomes foundKit; every other argument sets
		// playerName, the last one winning.
		for (String one : args) {
			if (foundKit == null) {
				CMIDebug.d(one);
				foundKit = plugin.getKitsManager().getKit(one, true);
				if (foundKit != null)
					continue;
			}
			playerName = one;
		}

		CMIUser user = null;

		// "all" resolves no single target, so user stays null in that case.
		if (playerName == null || !playerName.equalsIgnoreCase("all")) {
			Player target = plugin.getTarget(sender, playerName, this);
			if (target == null)
				return null;

			user = plugin.getPlayerManager().getUser(target);
		}

		CMIDebug.d("kit " + (foundKit == null));

		if (foundKit == null && user != null) {
			int count = 0;
			for (Map.Entry<Kit, ?> one : user.getKits().entrySet()) {
				// Kits with zero remaining cooldown time are skipped, and count numbers only the
				// listed ones.
				if (user.getKitUseTimeIn(one.getKey()) == 0)
					continue;

				count++;
				RawMessage rm = new RawMessage();
				rm.add(plugin.getIM(this, "list", "[place]", count, "[kit]", one.getKey().getConfigName(), "[time]", plugin.getTimeManager().to24hourShort(user.getKitUseTimeIn(one.getKey()))), plugin.getIM(this, "listHover"), "cmi kitcdreset " + one.getKey().getConfigName() + " " + user.getName());
				rm.show(sender);
			}

			if (count == 0) {
				plugin.info(this, sender, "noCd");
			}
			return true;
		}

		// Reached with no kit only when "all" was given; the message comes from the kit command's
		// texts.
		if (foundKit == null) {
			plugin.info(kit.class.getSimpleName(), sender, "noKit");
			return null;
		}

		if (playerName != null && playerName.equalsIgnoreCase("all")) {
			int count = 0;
			for (Map.Entry<?, CMIUser> one : plugin.getPlayerManager().getAllUsers().entrySet()) {
				CMIUser u = one.getValue();
				if (u.getKitUseTimeIn(foundKit) == 0)
					continue;
				// Example: a delay of 300 s stores now minus 300,000 ms, so the last use plus the
				// delay equals now.
				u.addKit(foundKit, System.currentTimeMillis() - foundKit.getDelay() * 1000L, false);
				u.addForDelayedSave();
				count++;
			}

			Snd snd = new Snd();
			snd.setSender(sender);

			plugin.info(this, sender, "resetAll", "[kit]", foundKit.getCommandName(), "[count]", count, snd);

			return true;
		}

		if (user == null)
			return false;

		// A kit that is not in cooldown is left unchanged and reported.
		if (user.getKitUseTimeIn(foundKit) == 0) {
			plugin.info(this, sender, "notCd");
			return true;
		}

		user.addKit(foundKit, System.currentTimeMillis() - foundKit.getDelay() * 1000L, false);

		Snd snd = new Snd();
		snd.setSender(sender);
		snd.setTarget(user);
		plugin.info(this, sender, "reset", "[kit]", foundKit.getCommandName(), snd);
		return true;
	}
}
