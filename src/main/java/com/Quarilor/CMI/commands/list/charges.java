/*
 * Shows or edits a player's spawner charges. Arguments may come in any order: keywords pick the
 * action, -f sets force, numbers become the amount and any other word becomes the target name.
 * Without an action the target's charges and cooldown are shown; any edit needs the edit
 * permission and ends by showing the new charge count.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class charges implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
	config.get("charges", "&e* Charges: &6[current]&e/&6[max] [bypass]");
	config.get("cd", "&e* CD: &6[cdtime] &eNext in: &6[time]");
	config.get("bypass", "&6(Bypass)");
	config.get("allUsed", "&eAll charges used! Next in [time]");
	config.get("noGroup", "&eDon't have assigned charge group");
	config.get("cantBreak", "&eYou can't break until you will have assigned charge group");
	config.get("minusCd", "&e Minus &6[sec]&esec on spawner charge cooldown");
	config.get("add", "&eAdded &6[amount] &espawner charges for &6[playerDisplayName]");
	config.get("set", "&eSet &6[amount] &espawner charges for &6[playerDisplayName]");
	config.get("clear", "&eCleared all spawner charges for &6[playerDisplayName]");
	config.get("reset", "&eReset spawner charge group for &6[playerDisplayName]");
	config.get("take", "&eTook &6[amount] &espawner charges from &6[playerDisplayName]");
    }

    private enum Action {
	Set,
	Add,
	Clear,
	Take,
	Info,
	Reset;
    }

    @Override
    @CAnnotation(info = "&eShows left spawner charges", args = "[playerName] [add/set/take/clear/reset] (-f)",
	tab = {"playername", "add%%set%%take%%clear%%reset"}, regVar = {0, 1, 2, 3, 4}, consoleVar = {1, 2, 3, 4}, alias = true,
	modules = "spawnercharge", others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	String targetName = null;
	Action type = Action.Info;
	int amount = 0;
	boolean force = false;
	// When several values appear, the last one wins, so "Steve add 5" and "add 5 Steve" act the
	// same, and a negative number such as -3 parses as an amount.
	for (String one : args) {
	    switch (one.toLowerCase()) {
	    case "-f":
		force = true;
		break;
	    case "set":
		type = Action.Set;
		break;
	    case "add":
		type = Action.Add;
		break;
	    case "take":
		type = Action.Take;
		break;
	    case "clear":
		type = Action.Clear;
		break;
	    case "reset":
		type = Action.Reset;
		break;
	    default:
		try {
		    amount = Integer.parseInt(one);
		} catch (NumberFormatException e) {
		    targetName = one;
		}
		break;
	    }
	}

	Player target = plugin.getTarget(sender, targetName, this);
	if (target == null) {
	    return null;
	}

	CMIUser user = plugin.getPlayerManager().getUser(target);
	// Bypass only adds a marker to the charges line here; it changes no edit.
	boolean bypass = user.hasPermission(PermissionsManager.CMIPerm.spawners_charge_bypass);

	if (type == Action.Info) {
	    // Players without a charge group get noGroup and no splitter lines.
	    if (!user.getPCharge().have()) {
		plugin.info(this, sender, "noGroup");
		return null;
	    }
	    plugin.sendMessage(sender, LC.info_Spliter);
	    plugin.info(this, sender, "charges", "[current]", user.getPCharge().getCharges(), "[max]", user.getPCharge().getMaxCharges(), "[bypass]",
		bypass ? plugin.getIM(this, "bypass") : "");
	    // The cooldown is multiplied by 1000 before formatting, so 1.5 becomes 1500.
	    plugin.info(this, sender, "cd", "[cdtime]", plugin.getTimeManager().to24hourShort((long) (user.getPCharge().getCooldown() * 1000)), "[time]",
		user.getPCharge().getLeftTime());
	    plugin.sendMessage(sender, LC.info_Spliter);
	    return true;
	}

	// Viewing has already returned above, so this check applies only to edits.
	if (!PermissionsManager.CMIPerm.command_charges_edit.hasPermission(sender, true))
	    return null;

	switch (type) {
	case Set:
	    user.getPCharge().setCharges(amount);
	    plugin.info(this, sender, "set", "[amount]", amount, user);
	    break;
	case Add:
	    // Add ignores zero or negative amounts and sends no message for them, while Set and Take
	    // pass the amount through as given.
	    if (amount > 0) {
		user.getPCharge().addCharge(amount, force);
		plugin.info(this, sender, "add", "[amount]", amount, user);
	    }
	    break;
	case Clear:
	    user.getPCharge().setCharges(0);
	    plugin.info(this, sender, "clear", user);
	    break;
	case Take:
	    // Force is passed on only to takeCharge and addCharge.
	    user.getPCharge().takeCharge(amount, force);
	    plugin.info(this, sender, "take", "[amount]", amount, user);
	    break;
	case Reset:
	    user.getPCharge().reset();
	    plugin.info(this, sender, "reset", user);
	    break;
	default:
	    break;
	}

	// The new totals are shown after every edit, including an Add that did nothing.
	plugin.info(this, sender, "charges", "[current]", user.getPCharge().getCharges(), "[max]", user.getPCharge().getMaxCharges(), "[bypass]",
	    bypass ? plugin.getIM(this, "bypass") : "");

	return true;
    }
}
