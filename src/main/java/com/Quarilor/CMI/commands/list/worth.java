/*
 * Prices the items in a player's hand, inventory or block selection, using the worth manager. It
 * prints one line per priced stack with a hover breakdown, followed by a total. Items without a
 * worth entry are skipped. If nothing has a value, the worthless message is shown instead of the
 * total.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.CmiItems.CMIItemStack;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.Modules.Worth.WorthItem;
import com.Quarilor.CMI.Modules.Worth.WorthItemCheck;
import com.Quarilor.CMI.Modules.Worth.WorthManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class worth implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
        config.get("worthless", "&eWorthless");
        config.get("basePrice", "&6[itemName]&e(&7[amount]&e) -> &f[price]");
        config.get("fullPrice", "&7[price]");
        config.get("total", "&eTotal worth: &7[total]");
    }

    @Override
    @CAnnotation(priority = 125, info = "&eCheck item worth", args = "(all/blocks/hand)", tab = "all%%blocks%%hand", explanation = {}, regVar = { 0, 1 }, consoleVar = 666, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	Player p = (Player) sender;

	// The held item is the default, and a first argument that names no known type also falls back
	// to hand.
	WorthManager.worthType type = WorthManager.worthType.hand;

	if (args.length > 0) {
	    if (WorthManager.worthType.getByname(args[0]) != null)
		type = WorthManager.worthType.getByname(args[0]);
	}

	List<ItemStack> items = plugin.getWorthManager().getItems(p, type);

	double total = 0D;
	HashMap<WorthItemCheck, Integer> its = new HashMap<WorthItemCheck, Integer>();

	for (ItemStack ii : items) {
	    if (ii == null)
		continue;
	    WorthItem it = CMI.getInstance().getWorthManager().getWorth(ii);
	    if (it == null)
		continue;
	    WorthItemCheck wItem = new WorthItemCheck(ii);
	    wItem.setWorth(it);
	    // Each priced stack is stored as a key with its amount; null and unpriced stacks never
	    // reach the map.
	    its.put(wItem, ii.getAmount());
	}

	plugin.sendMessage(sender, LC.info_Spliter);
	for (Map.Entry<WorthItemCheck, Integer> it : its.entrySet()) {

	    int amount = it.getValue();

	    WorthItemCheck worth = it.getKey();
	    // The line price is the per-unit sell price times the stack amount, for example 2.5 × 16 =
	    // 40, and it is added to the running total.
	    double p1 = worth.getSellPrice(true) * amount;

	    total += p1;

	    CMIItemStack im = plugin.getItemManager().getItem(worth.getItem());

	    String msg = plugin.getIM(this, "basePrice", "[itemName]", im.getRealName(), "[amount]",
		    amount, "[price]", plugin.getEconomyManager().format(worth.getSellPrice(true) * amount));
	    // The hover shows the getSellPrice(false) unit price and, when it is positive, the
	    // enchantment price on a new line.
	    String hover = plugin.getIM(this, "fullPrice", "[price]", plugin.getEconomyManager().format(worth.getSellPrice(false)))
		    + (worth.getEnchantSellPrice() > 0.00D ? " \nEnchant price: " + plugin.getEconomyManager().format(worth.getEnchantSellPrice()) : "");

	    RawMessage rm = new RawMessage();
	    rm.add(msg, hover);
	    rm.show(sender);
	}
	// A zero total means no stack had a price.
	if (total == 0.0D) {
	    plugin.info(this, sender, "worthless");
	    return true;
	}

	// The check uses the gathered list's size, which also counts null and unpriced entries.
	if (items.size() > 1)
	    plugin.info(this, sender, "total", "[total]", plugin.getEconomyManager().format(total));

	return true;
    }
}
