/*
 * Sells items for money. The gui argument opens a sell inventory and returns; otherwise a worth
 * type picks which inventory items are gathered. Each priced item adds to a running total and to a
 * per-item count, then the items are taken and the total is deposited. Creative mode is refused
 * before anything else, and a sale worth nothing leaves the inventory untouched.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.GUI.CMIGui;
import com.Quarilor.CMI.Modules.GUI.GUIManager;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.Worth.WorthItem;
import com.Quarilor.CMI.Modules.Worth.WorthManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class sell implements Cmd {

    @Override
    public void getExtra(ConfigReader cfg) {
	cfg.get("total", "&eEarned &6[total] &eby selling &6[amount] &eitems. New balance &6[balance]");
	cfg.get("close", "&8Place items you want to sell");
	cfg.get("sellInfo", "&8Sell for: &2[price]");
    }

    @Override
    @CAnnotation(info = "&eSell items from inventory", regVar = { 0, 1 }, consoleVar = 666, others = false, priority = 125, args = "(all/blocks/hand/same/gui)", tab = "all%%blocks%%hand%%same%%gui")
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	Player player = (Player) sender;
	if (player.getGameMode().equals(GameMode.CREATIVE)) {
	    plugin.sendMessage(sender, LC.Information_BadGameMode);
	    return null;
	}

	if (args.length > 0 && args[0].equalsIgnoreCase("gui")) {
	    if (!PermissionsManager.CMIPerm.command_sell_$1.hasPermission(player, true, "gui"))
		return null;

	    CMIGui q = new CMIGui(player);
	    q.setCmiInventoryType(GUIManager.CmiInventoryType.SellHand);
	    q.setInvSize(GUIManager.GUIRows.r4);
	    q.setAllowShift(true);
	    q.setAllowPickUpAll(true);
	    q.setTitle(plugin.getIM(this, "close"));
	    q.open();

	    return true;
	}

	// An unknown or missing argument falls back to hand, which needs no extra permission check
	// below.
	WorthManager.worthType type = WorthManager.worthType.hand;
	if (args.length > 0) {
	    if (WorthManager.worthType.getByname(args[0]) != null)
		type = WorthManager.worthType.getByname(args[0]);
	}

	if (!type.equals(WorthManager.worthType.hand) && !PermissionsManager.CMIPerm.command_sell_$1.hasPermission(player, true, type.name()))
	    return null;

	List<ItemStack> itemList = plugin.getWorthManager().getItems(player, type);

	double total = 0d;
	int amount = 0;

	List<ItemStack> soldItems = new ArrayList<>();

	// Holds the amount sold per worth entry, summed over stacks, and is passed to the sell log at
	// the end.
	HashMap<WorthItem, Integer> sellMap = new HashMap<>();

	for (ItemStack one : itemList) {
	    if (one == null)
		continue;
	    WorthItem it = plugin.getWorthManager().getWorth(one);
	    if (it == null)
		continue;
	    // Example: a sell price of 2.5 and a stack of 64 add 160 to total and 64 to amount; stacks
	    // with no worth entry are skipped and stay in the inventory.
	    total += it.getSellPrice() * one.getAmount();
	    amount += one.getAmount();
	    soldItems.add(one);
	    Integer o = sellMap.get(it);
	    if (o == null)
		o = 0;
	    sellMap.put(it, o + one.getAmount());
	}

	plugin.sendMessage(sender, LC.info_Spliter);

	// Returning here, before any removal or deposit, means nothing is taken when no item has a
	// price.
	if (total == 0) {
	    plugin.info("worth", sender, "worthless");
	    return true;
	}

	// Other types remove each priced stack from the inventory; hand clears the main hand slot
	// instead.
	if (!type.equals(WorthManager.worthType.hand)) {
	    for (ItemStack stack : soldItems) {
		player.getInventory().remove(stack);
	    }
	} else
	    plugin.getNMS().setItemInMainHand(player, null);

	CMIUser user = plugin.getPlayerManager().getUser(player);
	// The deposit follows the removal, and the message reads the balance after the deposit.
	user.deposit(total);
	plugin.info(this, sender, "total", "[total]", plugin.getEconomyManager().format(total), "[amount]", amount, "[balance]", user.getFormatedBalance());

	if (plugin.getConfigManager().isSellLog()) {
	    plugin.getWorthManager().sellLog(player, sellMap);
	}
	return true;
    }

}
