/*
 * Repairs the main-hand item, the armor, or the whole inventory of the sender or a named player.
 * It can charge money for this and can tag each repaired item with a UUID. The arguments set the
 * scope and the target. A permission is checked for that scope, the items are gathered, and the
 * cost is computed once for the whole list. If money is needed, funds are checked, confirmation is
 * asked for and the money is taken before any item is repaired. Last, the inventory is synced or
 * saved and the number of repaired items is reported.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Config;
import com.Quarilor.CMI.Containers.CMIItemRepair;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.CustomNBT.CustomNBTManager;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class repair implements Cmd {

    @Override
    public void getExtra(ConfigReader cfg) {
	// Declares default text for the keys that plugin.info looks up later; placeholders such as
	// [amount] and [cost] are filled in when the message is sent.
	cfg.get("feedback", "&eYou have repaired &3[amount]&e items for &3[playerDisplayName]&e (&3[offon]&e).");
	cfg.get("feedbackMoney", "&eYou have repaired &3[amount]&e items for &3[playerDisplayName]&e (&3[offon]&e). Cost: &7[cost]");

	cfg.get("itemOwner", "&eLast repaired by: &6[owner]");

	cfg.get("cantUse", "!title!&cCan't use this item!!subtitle!&eRepair it your self!");
    }

    @Override
    @CAnnotation(priority = 125,
	info = "&eRepair items",
	args = "[hand/armor/all] (playerName)",
	tab = {"hand%%armor%%all", "playername"},
	explanation = {"cmi.command.repair.hand - allows a user to repair items in their hand",
	    "cmi.command.repair.armor - allows a user to repair items in armor slots",
	    "cmi.command.repair.all - allows a user to repair their whole inventory",
	    "cmi.command.repair.repairshare.bypass - allows a user to repair items without adding repair share protection"},
	regVar = {0, 1, 2, 3},
	consoleVar = {2, 3},
	others = true)
    public Boolean perform(CMI plugin, final CommandSender sender, final String[] args) {

	// Without a scope word the command acts on the main-hand item.
	String repairType = "hand";

	String targeter = null;
	boolean isConfirmed = false;
	// Tokens may come in any order; any token that is not -c or a scope word is taken as the
	// target name, and a later one replaces an earlier one, so "all Steve -c" gives scope all,
	// target Steve, confirmed.
	for (String one : args) {
	    switch (one.toLowerCase()) {
	    case "-c":
		isConfirmed = true;
		break;
	    case "hand":
		repairType = "hand";
		break;
	    case "armor":
		repairType = "armor";
		break;
	    case "all":
		repairType = "all";
		break;
	    default:
		targeter = one;
		break;
	    }
	}

	Player target = plugin.getTarget(sender, targeter, this);
	// An unresolved target ends the command with null before any permission or item work.
	if (target == null)
	    return null;

	// The scope string fills the $1 part of the permission node, so each scope needs its own node.
	if (!PermissionsManager.CMIPerm.command_repair_$1.hasPermission(sender, true, repairType))
	    return null;

	List<ItemStack> items = new ArrayList<ItemStack>();

	switch (repairType) {
	case "all":
	    // getItems drops null and AIR slots, so only real items are priced and repaired.
	    items.addAll(getItems(target.getInventory().getContents()));
	    items.addAll(getItems(target.getInventory().getArmorContents()));

	    // The catch also covers NoSuchMethodError, so on a server API without getExtraContents
	    // "all" still covers the main and armor items.
	    try {
		items.addAll(getItems(target.getInventory().getExtraContents()));
	    } catch (Exception | NoSuchMethodError e) {
	    }
	    break;
	case "hand":
	    // Unlike the other scopes, the hand item goes in unfiltered, even when it is empty.
	    items.add(plugin.getNMS().getItemInMainHand(target));
	    break;
	case "armor":
	    items.addAll(getItems(target.getInventory().getArmorContents()));
	    break;

	default:
	    break;
	}

	UUID uid = null;
	// The tag UUID is the target's, except when a player sender holds the bypass permission;
	// console senders always tag, and a null uid turns tagging off.
	if (sender instanceof Player && !PermissionsManager.CMIPerm.command_repair_repairshare_bypass.hasPermission(sender))
	    uid = target.getUniqueId();
	else if (!(sender instanceof Player))
	    uid = target.getUniqueId();

	int count = 0;

	// The cost is worked out over the whole gathered list, before canRepair filters anything.
	double cost = CMIItemRepair.getRepairCost(items);

	if (cost > 0 && CMIItemRepair.isRepairCostsMoney()) {
	    // A player sender pays; for console the target pays; a null user skips both the funds
	    // check and the withdrawal.
	    CMIUser user = plugin.getPlayerManager().getUser(sender instanceof Player ? (Player) sender : target);
	    if (user != null && !user.hasMoney(cost)) {

		if (sender instanceof Player) {
		    plugin.sendMessage(sender, LC.econ_notEnoughMoney, "[amount]", plugin.getEconomyManager().format(cost));
		} else {
		    // For a console sender the shortage message goes to the target, who would have paid.
		    plugin.sendMessage(user, LC.econ_notEnoughMoney, "[amount]", plugin.getEconomyManager().format(cost));
		}
		return null;
	    }

	    // Only player senders are asked to confirm; the click reruns the same command label and
	    // arguments with -c added, which sets isConfirmed on the second pass.
	    if (Config.ItemRepairRepairConfirmation && !isConfirmed && sender instanceof Player) {
		RawMessage rm = new RawMessage();
		rm.add(plugin.getMsg(LC.info_repairConfirm, "[items]", items.size(), "[cost]", plugin.getEconomyManager().format(cost)), plugin.getMsg(LC.info_Click), plugin.getCommandManager().getLabel() + " " + this.getClass().getSimpleName() + " " + plugin.getUtilManager().arrayToString(args, " ") + " -c");
		rm.show(sender);
		return null;
	    }
	    // Money is withdrawn once for the whole batch, before the repair loop runs.
	    if (user != null)
		user.withdraw(cost);
	}

	for (ItemStack one : items) {
	    // Items that canRepair rejects are skipped and are not counted.
	    if (!plugin.getUtilManager().canRepair(one))
		continue;

	    ItemStack item = one;
	    // setNBTString gives back the tagged item, so the loop finds the first slot whose item
	    // equals the original, checking the main contents before the armor. It repairs the tagged
	    // item and puts it in that slot.
	    if (plugin.getConfigManager().isRepairShareProtectCommandRepair() && uid != null) {
		// Tag the item with the repairer and swap it into the matching inventory or armor slot
		item = plugin.getNMS().setNBTString(one, CustomNBTManager.CustomNBTType.CMIRepairMan.name(), uid.toString());
		boolean done = false;
		boolean armorDone = false;
		ItemStack[] content = target.getInventory().getContents();
		ItemStack[] armor = target.getInventory().getArmorContents();

		for (int i = 0; i < content.length; i++) {
		    ItemStack c = content[i];
		    if (c != null && c.equals(one)) {
			count++;
			plugin.getUtilManager().repairItem(item);
			content[i] = item;
			done = true;
			plugin.getCustomNBTManager().updateRepairLore(item, null);
			break;
		    }
		}

		if (!done) {
		    for (int i = 0; i < armor.length; i++) {
			ItemStack c = armor[i];
			if (c != null && c.equals(one)) {
			    count++;
			    plugin.getUtilManager().repairItem(item);
			    armor[i] = item;
			    armorDone = true;
			    plugin.getCustomNBTManager().updateRepairLore(item, null);
			    break;
			}
		    }
		}

		// The main contents are always written back; the armor is written only when the match was
		// found there.
		target.getInventory().setContents(content);
		if (armorDone)
		    target.getInventory().setArmorContents(armor);

		continue;
	    } else {
		// Without tagging, the item is repaired directly and counts when repairItem returns
		// non-null.
		one = plugin.getUtilManager().repairItem(one);
	    }

	    if (one != null)
		count++;
	}
	// Online targets get a client inventory resync; offline targets are saved through plugin.save
	// instead.
	if (target.isOnline()) {
	    target.updateInventory();
	} else {
	    plugin.save(target);
	}
	if (target.isOnline()) {
	    target.updateInventory();
	} else {
	    plugin.save(target);
	}

	Snd send = new Snd().setSender(sender).setTarget(target);

	// The money message uses the same test as the charge above, so the cost is shown only when it
	// was actually charged.
	if (cost > 0 && CMIItemRepair.isRepairCostsMoney())
	    plugin.info(this, sender, "feedbackMoney", "[amount]", count, "[cost]", plugin.getEconomyManager().format(cost), send);
	else
	    plugin.info(this, sender, "feedback", "[amount]", count, send);

	// Returns true only when at least one item was repaired; otherwise null.
	return count == 0 ? null : true;
    }

    /**
     * Returns a new list with the null and AIR entries of the given array left out.
     */
    private static List<ItemStack> getItems(ItemStack[] items) {
	List<ItemStack> r = new ArrayList<ItemStack>();
	for (ItemStack one : items) {
	    if (one == null || one.getType() == Material.AIR)
		continue;
	    r.add(one);
	}
	return r;
    }
}
