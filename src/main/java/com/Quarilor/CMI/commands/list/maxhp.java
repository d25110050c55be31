/*
 * Changes a player's maximum health by setting, adding, taking or resetting it, then adjusts
 * current health to fit the new limit. perform scans every argument in any order to pick the
 * action, the amount, the silent flag and the target name. It then bounds the amount between 1 and
 * the configured maximum before writing to the Damageable. After the change it saves the player
 * and reports to the sender and, unless silenced or self-targeted, to the target.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Player;

public class maxhp implements Cmd {

    private enum Action {
	Set, Add, Take, Clear
    }

    @Override
    public void getExtra(ConfigReader c) {
        c.get("feedback", "&eYou have set &3[maxHp] &emax hp for &3[playerDisplayName]&e (&3[offon]&e).");
        c.get("targetfeedback", "&eYour max HP was set to &3[maxHp] &eby &3[senderDisplayName]&e.");
    }

    @Override
    @CAnnotation(priority = 60, info = "&eSet a player's max hp", args = "set/add/take/clear [playerName] [amount] (-s)",
	    tab = {"set%%add%%take%%clear", "playername"}, explanation = {}, regVar = {1, 2, 3, 4}, consoleVar = {2, 3}, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	int silent = 0;
	Action action = Action.Set;
	int amount = 0;
	Player target = null;
	String targetName = null;

	for (String arg : args) {
	    switch (arg.toLowerCase()) {
	    case "set":
		action = Action.Set;
		break;
	    case "add":
		action = Action.Add;
		break;
	    case "take":
		action = Action.Take;
		break;
	    case "clear":
		action = Action.Clear;
		break;
	    case "-s":
		if (PermissionsManager.CMIPerm.command_silent.hasPermission(sender))
		    silent = 1;
		break;
	    default:
		try {
		    int am = Integer.parseInt(arg);
		    // A number above 2048 is not rejected as an amount: it drops into the catch and
		    // becomes the target name instead.
		    if (am > 2048)
			throw new NumberFormatException();
		    amount = am;
		} catch (NumberFormatException e) {
		    // Any word that is not a keyword and not a usable number becomes the target name, so
		    // the last such word wins.
		    targetName = arg;
		}
	    }
	}

	target = plugin.getTarget(sender, targetName, this);

	if (target == null)
	    return null;

	int a = 1;
	// Clear ignores the amount, so it needs no number; every other action needs at least 1.
	if (amount < a && action != Action.Clear) {
	    plugin.sendMessage(sender, LC.info_NoLessThan, "[amount]", a);
	    return null;
	}

	a = plugin.getConfigManager().getMaxHp();
	if (amount > a) {
	    plugin.sendMessage(sender, LC.info_NoMoreThan, "[amount]", a);
	    return null;
	}

	Damageable dt = (Damageable) target;

	double oldMaxhp = dt.getMaxHealth();
	double oldHp = dt.getHealth();

	double f;
	switch (action) {
	case Set:
	    f = amount;
	    if (amount < 1) f = 1;
	    if (amount > 2048) f = 2048;
	    dt.setMaxHealth(f);
	    break;
	case Add:
	    // Add caps at the configured maximum a: with a = 40, current max 30 and amount 20, f
	    // becomes 40.
	    f = dt.getMaxHealth() + amount > a ? a : dt.getMaxHealth() + amount;
	    if (f < 1) f = 1;
	    if (f > 2048) f = 2048;
	    dt.setMaxHealth(f);
	    break;
	case Take:
	    // Take floors at 1: a current max of 10 minus amount 15 gives 1.
	    f = dt.getMaxHealth() - amount < 1 ? 1 : dt.getMaxHealth() - amount;
	    if (f < 1) f = 1;
	    if (f > 2048) f = 2048;
	    dt.setMaxHealth(f);
	    break;
	case Clear:
	    dt.setMaxHealth(20);
	    break;
	}

	// A lower max pulls current health down only when it exceeds the new limit. Otherwise health
	// rises by amount up to the new max: old hp 15, amount 10 and new max 20 give 20.
	if (dt.getMaxHealth() < oldMaxhp) {
	    if (oldHp > dt.getMaxHealth()) {
		dt.setHealth(dt.getMaxHealth());
	    }
	} else {
	    f = dt.getMaxHealth() < oldHp + amount ? dt.getMaxHealth() : oldHp + amount;
	    if (f < 1) f = 1;
	    if (f > 2048) f = 2048;
	    dt.setHealth(f);
	}
	plugin.save(target);

	Snd send = new Snd().setSender(sender).setTarget(target);
	plugin.info(this, sender, "feedback", send, "[maxHp]", dt.getMaxHealth());
	// Self-targeting is detected by name comparison; -s suppresses only the target's message,
	// never the sender's.
	if (!target.getName().equalsIgnoreCase(sender.getName()) && silent == 0)
	    plugin.info(this, target, "targetfeedback", send, "[maxHp]", dt.getMaxHealth());
	return true;
    }
}
