/*
 * Puts one item from the sender's main hand on the target's head and returns the target's previous
 * helmet to their inventory. perform reads the silent flag and the target name, checks that the
 * target has a free slot, and takes one item from the hand. It then swaps the helmets, saves the
 * target and sends feedback.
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

public class hat implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("feedback", "!actionbar!&6You have successfully changed hat!");
	c.get("targetfeedback", "&6Your hat was changed by &3[senderDisplayName]&6!");
	c.get("fullinv", "&3[playerDisplayName] &6inventory is full, can't change hat!");
    }

    @Override
    @CAnnotation(info = "&ePlace item like hat", args = "(playerName)", tab = "playername", regVar = { 0, 1, 2 }, consoleVar = 666, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	// The item always comes from the sender's hand, even when the helmet goes on another player.
	Player player = (Player) sender;

	boolean silentTarget = false;

	String playerName = null;

	for (String one : args) {
	    if (one.equalsIgnoreCase("-s") && PermissionsManager.CMIPerm.command_silent.hasPermission(sender)) {
		silentTarget = true;
		continue;
	    }

	    // Any argument other than a permitted -s becomes the target name, and the last one wins.
	    playerName = one;
	}

	Player target = plugin.getTarget(sender, playerName, this);
	if (target == null)
	    return null;

	ItemStack hand = plugin.getNMS().getItemInMainHand(player);
	ItemStack currentH = target.getInventory().getHelmet();

	// firstEmpty() returns -1 when no slot is free; the check runs before anything changes, so the
	// old helmet always has room to go back.
	if (target.getInventory().firstEmpty() == -1) {
	    plugin.info(this, player, "fullinv", target);
	    return null;
	}

	if (hand != null) {
	    // The hand loses exactly one item: a stack of 5 becomes 4, and a single item empties the
	    // hand.
	    if (hand.getAmount() > 1) {
		hand.setAmount(hand.getAmount() - 1);
		plugin.getNMS().setItemInMainHand(player, hand);
	    } else {
		plugin.getNMS().setItemInMainHand(player, null);
	    }
	} else
	    return false;

	// If the hand is air and the target wears nothing, the sender gets the nothing-in-hand
	// message.
	if (hand.getType() == Material.AIR && (currentH == null || currentH.getType() == Material.AIR)) {
	    plugin.sendMessage(sender, LC.info_nothingInHand);
	    return null;
	}

	player.updateInventory();

	// Old helmet goes back into the target's inventory
	if (currentH != null) {
	    target.getInventory().addItem(currentH);
	    target.getInventory().setHelmet(null);
	}
	// The helmet is a copy of the hand stack forced to amount 1, so later changes to the hand
	// stack object do not affect it.
	ItemStack na = hand.clone();
	na.setAmount(1);
	target.getInventory().setHelmet(na);

	// Exceptions from updateInventory are swallowed, so the save and the messages still happen.
	try {
	    target.updateInventory();
	} catch (Exception e2) {
	}
	plugin.save(target);
	Snd snd = new Snd().setSender(sender).setTarget(target);

	// The sender's feedback is always sent; -s only silences the message to the target.
	plugin.info(this, player, "feedback", snd);

	if (!target.getName().equalsIgnoreCase(sender.getName()) && !silentTarget)
	    plugin.info(this, target, "targetfeedback", snd);

	return true;
    }
}
