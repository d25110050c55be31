/*
 * Resets a player's usage counter for a limited-use kit or, when no kit is named, lists that
 * player's limited-use kits with used and maximum counts. Each listed line is clickable and runs
 * this command for that kit and player. The player is resolved before the kit branch, so both
 * paths need a target.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Kits.Kit;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class kitusagereset implements Cmd {

	@Override
	public void getExtra(ConfigReader c) {
		c.get("notLimited", "&eKit has no limited amount of usage");
		c.get("reset", "&eKit (&6[kit]&e) usage amount got reset for &6[playerDisplayName]");
		c.get("list", "&e[place]. &6[kit] &e[used]/[usages]");
		c.get("listHover", "&eClick to reset");
		c.get("noCd", "&eThere are no kit's with usage above 0");
	}

	@Override
	@CAnnotation(info = "&eReset kit usage counter", args = "(kitName) (playerName)", tab = { "kit", "playername" }, regVar = { 0, 1, 2 }, consoleVar = { 0, 2 }, others = true)
	public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
		String playerName = null;
		Kit kit = null;

		for (String one : args) {
			// The assignment inside the condition makes the first argument that resolves to a kit
			// the kit; all other arguments set playerName, the last one winning.
			if (kit == null && (kit = plugin.getKitsManager().getKit(one, true)) != null)
				continue;
			playerName = one;
		}

		Player target = plugin.getTarget(sender, playerName, this);
		if (target == null)
			return null;

		CMIUser user = plugin.getPlayerManager().getUser(target);

		if (kit == null) {
			int count = 0;
			for (Map.Entry<Kit, ?> one : user.getKits().entrySet()) {
				// Listed kits include those with zero uses. Each line's click command is built
				// from the command label, this class's name, the kit's config name and the player
				// name, and its hover text is borrowed from kitcdreset's messages.
				if (one.getKey().isLimitedUse()) {
					count++;
					RawMessage rm = new RawMessage();
					rm.add(plugin.getIM(this, "list", "[place]", count, "[kit]", one.getKey().getConfigName(), "[usages]", one.getKey().getMaxUsages(), "[used]", user.getKitUseTimes(one.getKey())),
									plugin.getIM("kitcdreset", "listHover"), plugin.getCommandManager().getLabel() + " " + this.getClass().getSimpleName() + " " + one.getKey().getConfigName() + " " + user.getName());
					rm.show(sender);
				}
			}

			if (count == 0) {
				plugin.info(this, sender, "noCd");
			}
			return true;
		}

		// Kits without a usage limit have no counter to reset.
		if (!kit.isLimitedUse()) {
			plugin.info(this, sender, "notLimited");
			return true;
		}

		user.resetKitUseTimes(kit);
		user.addForDelayedSave();
		plugin.info(this, sender, "reset", "[kit]", kit.getConfigName(), new Snd().setSender(sender).setTarget(user));
		return true;
	}
}
