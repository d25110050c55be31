/*
 * Heals one online player or, with "all" or "*" and a separate permission, every online player.
 * Arguments are scanned into a silent flag, a target name and an optional flat or percent amount,
 * and the targets are resolved. Each target then gets health restored, fire cleared, food and
 * saturation topped up and configured negative potion effects removed, and is saved. Unless
 * silent, the sender gets a message naming the single target or a count for several, and each
 * target other than the sender is told who healed them.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Particl.ParticleManager;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;

public class heal implements Cmd {

	@Override
	public void getExtra(ConfigReader cfg) {
		cfg.get("feedback", "&eYou have healed &3[playerDisplayName]&e (&3[offon]&e).");
		cfg.get("feedbackMulti", "&eYou have healed &3[count] &eplayers.");
		cfg.get("targetfeedback", "&eYou have been healed by &3[senderDisplayName]&e.");
	}

	@Override
	@CAnnotation(
	    info = "&eHeal player", 
	    args = "[playerName/all] (healamount/healpercent)",
	    tab = "playername%%all",
	    regVar = {0, 1, 2, 3},
	    consoleVar = {1, 2, 3},
	    others = true
	)
	public Boolean perform(CMI plugin, final CommandSender sender, final String[] args) {

		// An amount of 0 means "not given yet", so an explicit "0" still lets a later number
		// become the amount and results in a full heal.
		Boolean silent = false;
		String targetName = null;
		boolean allFlag = false;
		int percent = 0;
		int amount = 0;

		List<Player> players = new ArrayList<>();

		for (String one : args) {
			// Without the silent permission "-s" is not skipped: it fails to parse as a number and
			// becomes the target name.
			if (one.equalsIgnoreCase("-s") && PermissionsManager.CMIPerm.command_silent.hasPermission(sender))
				silent = true;
			else if (amount == 0 && one.contains("%")) {
				try {
					// For example "25%" sets amount 25 with percent mode; a non-numeric value
					// containing % is dropped and is not taken as a name.
					amount = Integer.parseInt(one.replace("%", ""));
					percent = 1;
				} catch (NumberFormatException ex) {
				}
			} else if (amount == 0) {
				try {
					amount = Integer.parseInt(one);
					// Numbers above 200 are treated as player names, so "150" heals 150 points
					// while "300" looks up a player called 300.
					if (amount > 200) {
						amount = 0;
						targetName = one;
					}
				} catch (NumberFormatException ex) {
					targetName = one;
				}
			} else {
				targetName = one;
			}
		}

		if (targetName != null && (targetName.equalsIgnoreCase("*") || targetName.equalsIgnoreCase("all"))) {
			if (!PermissionsManager.CMIPerm.command_heal_all.hasPermission(sender, true))
				return null;
			allFlag = true;
		}


		if (allFlag) {
			for (Player one : Bukkit.getOnlinePlayers())
				players.add(one);
		} else {
			// A null target ends the command with null, as does an empty online-player list below.
			Player oPlayer = plugin.getTarget(sender, targetName, this);
			if (oPlayer == null) {
				return null;
			}
			players.add(oPlayer);

		}

		if (players.isEmpty())
			return null;

		for (Player oPlayer : players) {
			double maxHealth = oPlayer.getMaxHealth();
			double currentHealth = oPlayer.getHealth();
			double missingHealth = maxHealth - currentHealth;

			if (amount != 0) {
				int healAmount = amount;
				if (percent != 0) {
					// Percent is of max health and truncated: max 20 with "25%" gives 5, while
					// "3%" gives 0 and leaves health unchanged.
					healAmount = (int) (maxHealth * amount / 100D);
				}
				// Clamps to max health, e.g. max 20, current 17, amount 5 sets 20 instead of 22.
				if (healAmount > missingHealth) {
					oPlayer.setHealth(oPlayer.getMaxHealth());
				} else {
					oPlayer.setHealth(currentHealth + healAmount);
				}
			} else {
				oPlayer.setHealth(oPlayer.getMaxHealth());
			}
			oPlayer.setFireTicks(0);

			// Food and saturation are only raised, so values already above 20 and 10 are kept.
			if (oPlayer.getFoodLevel() < 20)
				oPlayer.setFoodLevel(20);

			if (oPlayer.getSaturation() < 10f)
				oPlayer.setSaturation(10f);

			for (PotionEffect o : oPlayer.getActivePotionEffects()) {
				if (o == null || o.getType() == null)
					continue;
				// An effect is removed when its type name matches any configured entry, ignoring
				// case.
				for (String o1 : plugin.getConfigManager().RemoveNegativeEffects)
					if (o.getType().getName().equalsIgnoreCase(o1))
						oPlayer.removePotionEffect(o.getType());
			}
			plugin.save(oPlayer);
			if (ParticleManager.CMIPresetAnimations.Healing.isEnabled())
				ParticleManager.CMIPresetAnimations.Healing.show(oPlayer);

			Snd send = new Snd().setSender(sender).setTarget(oPlayer);
			// Per-target feedback goes to the sender only for a single target. The target is not
			// messaged when its name equals the sender's, as in a self-heal.
			if (players.size() == 1 && !silent)
				plugin.info(this, sender, "feedback", send);
			if (!oPlayer.getName().equalsIgnoreCase(sender.getName()) && !silent)
				plugin.info(this, oPlayer, "targetfeedback", send);
		}

		if (players.size() > 1 && !silent)
			plugin.info(this, sender, "feedbackMulti", "[count]", players.size());

		return true;
	}

}
