/*
 * Reads or changes the anvil base repair cost stored in the Repairable meta of the item in a
 * player's main hand. The arguments, in any order, give an action, an amount, a target and a
 * silent flag. With no action the current cost is only reported. Otherwise the new cost is
 * computed, clamped at zero and written back to the item, then the target is saved and both sides
 * are told.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.Repairable;

public class repaircost implements Cmd {

    /**
     * None means no action word was given, which leads to a read-only report.
     */
    private static enum Action {
	Set,
	Add,
	Clear,
	Take,
	None;
    }

    @Override
    public void getExtra(ConfigReader cfg) {
	cfg.get("current", "&eCurrent items base repair cost: &6[cost]&e.");

	cfg.get("noitem", "&cNot holding any item in hand.");
	cfg.get("cantDetermineCost", "&cCan't determine base repair cost for this item.");

	cfg.get("selffeedback", "&eBase repair cost was set to &3[amount] &efor &3[playerDisplayName]&e item in hand (&3[offon]&e).");
	cfg.get("targetfeedback", "&eYour item repair cost was set to &3[amount]&e by &3[senderDisplayName]&e.");
    }

    @Override
    @CAnnotation(priority = 280,
	info = "&eSet items repair cost",
	args = "(playerName) [amount]",
	tab = "playername",
	explanation = {
	    "Example:",
	    "/repaircost 10",
	    "/repaircost set 10",
	    "/repaircost add 10",
	    "/repaircost take 10",
	    "/repaircost PlayerOne clear",
	    "/repaircost PlayerOne add 10",
	},
	regVar = {0, 1, 2, 3},
	consoleVar = {2, 3},
	alias = true,
	others = true)
    public Boolean perform(CMI plugin, final CommandSender sender, final String[] args) {

	boolean silent = false;
	Action action = Action.None;

	int amount = 0;

	String targeter = null;
	// Tokens are -s (honoured only with the silent permission), an action word, a whole number
	// taken as the amount, or else a target name; "PlayerOne add 10" gives target PlayerOne, Add,
	// 10.
	for (String one : args) {
	    switch (one.toLowerCase()) {
	    case "-s":
		if (PermissionsManager.CMIPerm.command_silent.hasPermission(sender))
		    silent = true;
		break;
	    case "set":
		action = Action.Set;
		break;
	    case "add":
		action = Action.Add;
		break;
	    case "clear":
		action = Action.Clear;
		break;
	    case "take":
		action = Action.Take;
		break;
	    default:
		try {
		    amount = Integer.parseInt(one);
		} catch (NumberFormatException e) {
		    targeter = one;
		}
		break;
	    }
	}

	int min = 0;

	// A negative amount is raised to 0 and the sender is warned, before the action is applied.
	if (amount < min) {
	    amount = min;
	    plugin.sendMessage(sender, LC.info_NoLessThan, "[amount]", min);
	}

	Player target = plugin.getTarget(sender, targeter, this);
	if (target == null)
	    return null;

	ItemStack item = plugin.getNMS().getItemInMainHand(target);

	if (item == null || item.getType() == Material.AIR) {
	    plugin.info(this, sender, "noitem");
	    return null;
	}

	ItemMeta meta = item.getItemMeta();

	// Only Repairable meta holds a base repair cost, so other items stop here.
	if (meta == null || !(meta instanceof Repairable)) {
	    plugin.info(this, sender, "cantDetermineCost");
	    return null;
	}

	Repairable r = (org.bukkit.inventory.meta.Repairable) meta;

	// With no arguments or no action word, the current cost is shown and nothing is changed.
	if (args.length == 0 || action == Action.None) {
	    plugin.info(this, sender, "current", "[cost]", r.getRepairCost());
	    return true;
	}

	// Set keeps the parsed amount while Add and Take work from the current cost; with cost 5,
	// "take 8" gives -3, which the next check clamps to 0.
	switch (action) {
	case Add:
	    amount = r.getRepairCost() + amount;
	    break;
	case Clear:
	    amount = 0;
	    break;
	case Take:
	    amount = r.getRepairCost() - amount;
	    break;
	default:
	    break;
	}

	if (amount < 0)
	    amount = 0;

	r.setRepairCost(amount);
	// getItemMeta returns a copy, so the changed meta must be set back on the item to take effect.
	item.setItemMeta(r);

	plugin.save(target);

	Snd send = new Snd().setSender(sender).setTarget(target);

	plugin.info(this, sender, "selffeedback", send, "[amount]", r.getRepairCost());
	// The target is told only when the target is someone other than the sender and -s was not
	// used.
	if (!target.getName().equalsIgnoreCase(sender.getName()) && !silent)
	    plugin.info(this, target, "targetfeedback", send, "[amount]", r.getRepairCost());

	return true;
    }
}
