/*
 * Tops up the stack held in a target player's main hand. The -clone or -c flag adds a copy of the
 * held stack to the inventory, a positive number adds that many items, and otherwise the stack is
 * filled to its maximum. The oversize permission replaces the item's maximum with 64. Afterwards
 * an online target's inventory is refreshed and an offline one is saved, and the sender gets
 * feedback with the held stack's amount.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class more implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
	config.get("feedback", "&eFilled stack to &3[amount]&e for &3[playerDisplayName]&e (&3[offon]&e).");
    }

    @Override
    @CAnnotation(priority = 65, info = "&eFills item stack to maximum amount", args = "(playerName) (-clone/[amount])", tab = "playername", explanation = {
	"&ePermissions:",
	" &6cmi.command.more.oversize &e- to get oversized stacks" }, regVar = { 0, 1, 2 }, consoleVar = { 1,
	    2 }, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	String playerName = null;

	boolean clone = false;
	int amount = 0;

	for (String one : args) {
	    if (one.equalsIgnoreCase("-clone") || one.equalsIgnoreCase("-c"))
		clone = true;
	    else {
		try {
		    // When several integers are given, the last one wins; the first non-number token
		    // becomes the player name.
		    amount = Integer.parseInt(one);
		} catch (Exception e) {
		    if (playerName == null)
			playerName = one;
		}
	    }
	}

	// The method returns null when no target player is resolved.
	Player player = plugin.getTarget(sender, playerName, this);
	if (player == null)
	    return null;

	ItemStack itemInUse = plugin.getNMS().getItemInMainHand(player);
	if (itemInUse == null || CMIMaterial.isAir(itemInUse.getType())) {
	    plugin.sendMessage(sender, LC.info_nothingInHand);
	    return null;
	}

	if (clone) {
	    player.getInventory().addItem(itemInUse.clone());
	} else {
	    // With a max of 16 and 10 held, adding 5 gives 15 in hand; adding 10 would give 26, so a
	    // separate stack of 10 goes to the inventory and the hand stays at 10.
	    if (amount > 0) {
		int maxSize = itemInUse.getMaxStackSize();
		if (PermissionsManager.CMIPerm.command_more_oversize.hasPermission(sender)) {
		    maxSize = 64;
		}
		if (maxSize >= itemInUse.getAmount() + amount) {
		    itemInUse.setAmount(itemInUse.getAmount() + amount);
		} else {
		    ItemStack one = itemInUse.clone();
		    one.setAmount(amount);
		    player.getInventory().addItem(one);
		}
	    } else {
		// Zero, a negative number or no amount at all fills the held stack to the maximum.
		int maxSize = itemInUse.getMaxStackSize();
		if (PermissionsManager.CMIPerm.command_more_oversize.hasPermission(sender)) {
		    maxSize = 64;
		}
		itemInUse.setAmount(maxSize);
	    }
	}
	// An offline target cannot be refreshed, so the player is saved instead.
	if (player.isOnline()) {
	    player.updateInventory();
	} else {
	    plugin.save(player);
	}
	Snd send = new Snd().setSender(sender).setTarget(player);
	// The amount reported is the held stack's count, which the clone and overflow paths leave
	// unchanged.
	plugin.info(this, sender, "feedback", "[amount]", itemInUse.getAmount(), send);
	return true;
    }
}
