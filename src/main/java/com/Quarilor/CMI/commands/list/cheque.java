/*
 * Turns economy money into a paper item that stores the amount in a custom NBT long value and
 * shows it in its name and lore. perform parses an amount and an optional player name. Without a
 * name, it converts the paper the user holds and withdraws the money. With a name, which needs the
 * admin permission, it stamps a new paper and puts it in that player's inventory. updateLore fills
 * the name and lore from the templates set up in getExtra.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIPlayerInventory.CMIInventorySlot;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.CustomNBT.CustomNBTManager.CustomNBTType;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class cheque implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("transfered", "&eTransfered &6[amount] &eto your account. New balance: &6[balance]");
	c.get("chequeName", "&eCheque for &6[amount]");
	c.get("chequeLore", Arrays.asList("&r&fIssued by &7[senderDisplayName]", "&r&fRight click to deposit"));
	c.get("holdPaper", "&eHold paper in your hand");
	c.get("cantUse", "&eCan't use this piece of paper. It is a cheque already!");
    }

    @Override
    @CAnnotation(priority = 48, info = "&eConvert money into cheque", args = "(playerName) [amount]", explanation = {}, regVar = { 1, 2 }, consoleVar = 2, tab = "playername", others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	Long value = null;

	String targetn = null;

	// The first argument that translateMoney accepts becomes the amount, truncated by longValue
	// (12.9 becomes 12). Every other argument becomes the target name, and any exception counts as
	// a non-amount.
	for (String arg : args) {
	    if (value == null) {
		try {
		    Double amount = CMI.getInstance().getEconomyManager().translateMoney(arg);

		    if (amount != null) {
			value = amount.longValue();
			continue;
		    }
		} catch (Throwable t) {
		}
	    }
	    targetn = arg;
	}

	// The admin permission is checked as soon as a name is given, before the amount is validated.
	if (targetn != null) {
	    if (!CMIPerm.command_cheque_admin.hasPermission(sender, true))
		return null;
	}

	if (value == null)
	    return false;

	CMIUser user = plugin.getUser(sender, targetn, this);
	if (user == null)
	    return null;
	
	Player target = user.getPlayer();


	// The cap applies only when the configured maximum is above zero. For example, a maximum of
	// 1000 turns a request of 5000 into 1000.
	if (plugin.getEconomyManager().getMaxChequeValue() > 0D && value > plugin.getEconomyManager().getMaxChequeValue())
	    value = plugin.getEconomyManager().getMaxChequeValue().longValue();

	// This check comes after capping, so zero and negative amounts are rejected either way.
	if (value <= 0)
	    return false;

	if (!user.hasMoney(value.doubleValue())) {
	    plugin.sendMessage(sender, LC.econ_noMoney);
	    return false;
	}

	ItemStack main = user.getInventory().getItem(CMIInventorySlot.MainHand);

	if (targetn == null) {
	    if (main == null || !main.getType().equals(Material.PAPER)) {
		plugin.info(this, sender, "holdPaper");
		return null;
	    }
	} else {
	    main = new ItemStack(Material.PAPER);
	}

	// Paper that already carries the cheque tag is refused, so an existing cheque can't be stamped
	// again.
	if (plugin.getNMS()
	    .getNBTLong(main, CustomNBTType.MoneyCheque.name()) != null) {
	    plugin.info(this, sender, "cantUse");
	    return null;
	}

	// The clone keeps the untagged stack, which is needed if the held stack has to be split below.
	ItemStack oldItem = main.clone();
	ItemStack current = updateLore(sender, target, plugin.getNMS()
	    .setNBTLong(main, CustomNBTType.MoneyCheque.name(), value), value);

	if (targetn == null) {
	    // Money is withdrawn only when the user converts their own held paper.
	    user.withdraw(value.doubleValue());
	}

	// Only one paper becomes the cheque. For example, with 5 papers held, 4 plain ones go back to
	// the main hand and the single cheque is added to the inventory. A new paper for a named
	// target has amount 1, so it takes the else branch.
	if (current.getAmount() > 1) {
	    current.setAmount(1);
	    oldItem.setAmount(oldItem.getAmount() - 1);
	    plugin.getNMS().setItemInMainHand(target, oldItem);
	    user.getInventory().addItem(current);
	    user.updateInventory();
	} else {
	    if (targetn == null)
		plugin.getNMS().setItemInMainHand(target, current);
	    else {
		user.getInventory().addItem(current);
		user.updateInventory();
	    }
	}

	plugin.save(target);

	return true;
    }

    /**
     * Sets the display name to chequeName with the formatted amount. It then replaces all existing
     * lore with the chequeLore lines, filling [amount] and passing each line through updateSnd
     * with the sender and target.
     */
    private static ItemStack updateLore(CommandSender sender, Player target, ItemStack inHandItem, Long value) {

	ItemMeta meta = inHandItem.getItemMeta();

	meta.setDisplayName(CMI.getInstance().getIM("cheque", "chequeName", "[amount]", CMI.getInstance().getEconomyManager().format(value.doubleValue())));

	List<String> lore = meta.getLore();
	if (lore == null) {
	    lore = new ArrayList<>();
	}

	lore.clear();
	Snd sn = new Snd().setSender(sender).setTarget(target);
	for (String line : CMI.getInstance().getIML("cheque", "chequeLore", "[amount]", CMI.getInstance().getEconomyManager().format(value.doubleValue()))) {
	    lore.add(CMI.getInstance().getLM().updateSnd(sn, line));
	}

	meta.setLore(lore);

	inHandItem.setItemMeta(meta);
	return inHandItem;
    }

}
