/*
 * Handles the kit command by parsing a kit name, an optional target player, a -preview flag and a
 * -p: page, then either listing kits, opening a preview or giving the kit. getExtra supplies
 * default message texts under keys that perform later passes to plugin.info, together with
 * placeholder/value pairs. When a player claims a kit for themselves, perform checks money, exp,
 * permission conditions, usage limit and cooldown in that order, and charges only after every
 * check passes. Console senders and players giving a kit to someone else skip every check and
 * charge, but the use is still recorded before the items are handed out.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Kits.Kit;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class kit implements Cmd {

	@Override
	public void getExtra(ConfigReader c) {
		c.get("noMoney", "&eNot enough money. Cost: &6[cost] &eyou have &6[balance]");
		c.get("noExp", "&eNot enough exp. Cost: &6[cost] &eyou have &6[balance]");
		c.get("noCondition", "&eYou dont have special condition permission to use this kit: &6[condition]");

		c.get("oneTime", "&cThis is a one time use kit and you have already used it!");
		c.get("cantUseNow", "&cYou can't use this kit for the next [time]");
		c.get("limitedTimeUseError", "&eCan't use more than &6[times] &etimes");
		c.get("limitedTimeUse", "&7Can use for &c[times] &7times");
		c.get("limitedTimeAllUsed", "&cYou can't get another one");
		c.get("canUseIn", "&eCan use again in: \n[time]");
		c.get("cooldown", "&eCooldown: \n[time]");
		c.get("noKit", "&eCan't find kit by this name");
		c.get("kitDoesntExist", "&eCan't find kit ([kitName])");

		c.get("noKitAccess", "&cYou don't have access to this kit");

		c.get("noFoundKit", "&eCan't find any kits");

		c.get("givenKit", "&eYou have given &6[kit] &eto &6[playerDisplayName]");

		c.get("title", "&8Kits");
		c.get("nameCanUse", "&6[kitName]");
		c.get("nameCantUse", "&7[kitName]");
		c.get("group", "&eGroup: &6[group]");
		c.get("left", "&6Left &eclick to claim");
		c.get("right", "&6Right &eclick to preview");
		c.get("take", "&6Take this kit!");
	}

	@Override
	@CAnnotation(priority = 170, info = "&eGives predefined kit.",
	args = "[kitName] (playerName)",
	tab = { "kit", "playername" }, explanation = { "&ePermissions:", "&6cmi.kit.[kitName] &e- allows to use particular kit", "&6cmi.kit.bypass.money &e- bypass money requirement",
					"&6cmi.kit.bypass.exp &e- bypass exp requirement", "&6cmi.kit.bypass.onetimeuse &e- bypass one time use", "&6/cmi kit [kitName] [playerName] &e- will give kit to another player" },
	regVar = {
					0, 1, 2, 3 }, consoleVar = { 0, 2, 3 }, paccess = true, others = true, customAlias = "!+-preview:kitpreview")
	public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
		String playerName = null;

		boolean preview = false;
		
		String kitName = null;

		int page = 1;

		// Flags can appear anywhere; the first other argument is the kit name and each later one
		// overwrites playerName, so the last wins. Example: {"starter", "-p:2", "Steve"} gives
		// kitName starter, page 2 and playerName Steve.
		for (String one : args) {
			if (one.equalsIgnoreCase("-preview")) {
				preview = true;
				continue;
			} else if (one.startsWith("-p:")) {
				try {
					// A non-numeric page is ignored and leaves page at its previous value rather
					// than failing the command.
					page = Integer.parseInt(one.substring("-p:".length()));
				} catch (Throwable e) {
				}
				continue;
			} else if (kitName == null) {
				kitName = one;
				continue;
			}
			
			playerName = one;
		}

		Player target = plugin.getTarget(sender, playerName, this);
		if (target == null)
			return null;

		boolean otherTarget = !target.getName().equals(sender.getName());
		
		// With no kit name the command lists the target's kits instead, as a GUI page or as text.
		if (kitName == null) {
			if (plugin.getConfigManager().isKitsGUI()) {
				plugin.getKitsManager().listPlayersKitsInGUI(target, page);
			} else {
				
				String kitList = plugin.getKitsManager().listPlayersKits(target);
				if (kitList.isEmpty()) {
					plugin.info(this, sender, "noFoundKit");
					return null;
				}
				
				// Players receive the list through the console's tellraw command, so kitList is
				// sent as tellraw JSON; a console sender receives the same string directly.
				if (sender instanceof Player) {
					Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "tellraw " + sender.getName() + " " + kitList);
				} else {
					sender.sendMessage(kitList);
				}
				
			}

			return true;
		}

		Kit kit = plugin.getKitsManager().getKit(target, kitName, otherTarget, preview);

		// Disabled kits are refused only for player senders lacking the wildcard kit permission.
		// The second lookup, by name alone, separates a kit that exists but is not accessible from
		// one that does not exist at all.
		if (kit == null || (!kit.isEnabled() && (sender instanceof Player) && !CMIPerm.kit_$1.hasPermission(sender, "*"))) {
			if (plugin.getKitsManager().getKit(kitName, false) != null)
				plugin.info(this, sender, "noKitAccess");
			else
				plugin.info(this, sender, "kitDoesntExist", "[kitName]", kitName);
			return null;
		}

		if (preview) {
			if (target.isOnline())
				plugin.getKitsManager().openGuiEditorMain(kit, target, false);
			return true;
		}

		CMIUser user = plugin.getPlayerManager().getUser(target);
		Long t = user.getKitTime(kit);

		// Requirements and charges apply only when a player claims a kit for themselves.
		if ((sender instanceof Player) && target.getName().equals(sender.getName())) {

			if (kit.getCost() > 0D && !CMIPerm.kit_bypass_money.hasPermission(target) && !user.hasMoney(kit.getCost())) {
				plugin.info(this, target, "noMoney", "[cost]", kit.getCost(), "[balance]", user.getFormatedBalance());
				return null;
			}

			if (kit.getExpCost() > 0D && !CMIPerm.kit_bypass_exp.hasPermission(target) && user.getExp() < kit.getExpCost()) {
				plugin.info(this, target, "noExp", "[cost]", kit.getExpCost(), "[balance]", user.getExp());
				return null;
			}

			if (!kit.getConditions().isEmpty()) {
				// Every condition permission is required, and the first missing one is the one
				// reported.
				for (String perm : kit.getConditions()) {
					if (!target.hasPermission(perm)) {
						plugin.info(this, target, "noCondition", "[condition]", perm);
						return null;
					}
				}
			}

			// The bypass is checked on sender, which in this branch is the same player as target.
			if (user.getLeftKitUseTimes(kit) == 0 && !CMIPerm.kit_bypass_onetimeuse.hasPermission(sender)) {
				plugin.info(this, target, "limitedTimeUseError", "[times]", kit.getMaxUsages());
				return null;
			}

			if (t != null) {
				// Example: t = 1,000,000 ms and a delay of 60 s give ctime 1,060,000; at 1,030,000
				// ms the player is told to wait 30,000 ms.
				long ctime = t + kit.getDelay() * 1000L;
				if (ctime > System.currentTimeMillis() && !CMIPerm.kit_bypass_time.hasPermission(target)) {
					String time = plugin.getTimeManager().to24hourShort(ctime - System.currentTimeMillis());
					plugin.info(this, target, "cantUseNow", "[time]", time);
					return null;
				}
			}

			// Charging happens only after all the checks above have passed, so a refused claim
			// costs nothing.
			if (kit.getCost() > 0D && !CMIPerm.kit_bypass_money.hasPermission(target))
				user.withdraw(kit.getCost());

			if (kit.getExpCost() > 0D && !CMIPerm.kit_bypass_exp.hasPermission(target))
				user.takeExp(kit.getExpCost());
		}

		// Negative delay marks the kit as used without a cooldown timestamp
		Long a = System.currentTimeMillis();
		if (kit.getDelay() < 0) {
			a = -1L;
		}

		// The use is recorded before the items are given, on every path that reaches here,
		// including console and other-player gives.
		user.addKit(kit, a, false);
		user.addForDelayedSave();

		plugin.getKitsManager().giveKit(target, kit);

		Snd snd = new Snd().setSender(sender).setTarget(target);

		// Only a sender giving the kit to someone else gets a confirmation.
		if (!sender.getName().equals(target.getName())) {
			plugin.info(this, sender, "givenKit", snd, "[kit]", kit.getConfigName());
		}

		return true;
	}
}
