/*
 * Redeems money cheques: interacting while holding paper that carries a MoneyCheque long tag
 * deposits that value to the player, consumes one paper and cancels the interaction. A second
 * handler cancels anvil renames whose result is such a cheque.
 */
package com.Quarilor.CMI.Modules.MoneyCheque;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.CustomNBT.CustomNBTManager;
import com.Quarilor.CMI.events.CMIAnvilItemRenameEvent;
import com.Quarilor.CMI.utils.VersionChecker;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class MoneyChequeListener implements Listener {

    private CMI plugin;

    public MoneyChequeListener(CMI plugin) {
	this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void playerInteractOneTime(PlayerInteractEvent event) {
	try {
	    // On versions above 1.8 R3 the event fires once per hand, so off-hand events are skipped
	    // to avoid paying twice; any exception here is ignored and the check is skipped.
	    if (VersionChecker.Version.isCurrentHigher(VersionChecker.Version.v1_8_R3)) {
		if (event.getHand() != EquipmentSlot.HAND) {
		    return;
		}
	    }
	} catch (Exception e) {
	}

	ItemStack mainHand = plugin.getNMS().getItemInMainHand(event.getPlayer());
	if (mainHand == null || !mainHand.getType().equals(Material.PAPER))
	    return;

	Player p = event.getPlayer();

	Long chequeValue = plugin.getNMS().getNBTLong(plugin.getNMS().getItemInMainHand(p), CustomNBTManager.CustomNBTType.MoneyCheque.name());
	if (chequeValue == null)
	    return;

	CMIMaterial m = CMIMaterial.get(event.getClickedBlock());

	// Clicks on chests, doors, trapdoors, gates and buttons keep their normal use and redeem
	// nothing.
	if (m.equals(CMIMaterial.CHEST) 
		||
		m.equals(CMIMaterial.TRAPPED_CHEST) 
		||
		m.equals(CMIMaterial.ENDER_CHEST) 
		||
		m.isDoor() 
		||
		m.isTrapDoor() 
		||
		m.isGate()
		||
		m.isButton())
	    return;

	CMIUser user = plugin.getPlayerManager().getUser(p);
	if (user == null)
	    return;

	user.deposit(chequeValue.doubleValue());
	plugin.info("cheque", p, "transfered", "[amount]", plugin.getEconomyManager().format(chequeValue.doubleValue()), "[balance]", user.getFormatedBalance());

	// A stack of 3 becomes 2; a single paper is cleared by setting the main hand to null.
	if (mainHand.getAmount() > 1) {
	    mainHand.setAmount(mainHand.getAmount() - 1);
	} else {
	    mainHand = null;
	}

	plugin.getNMS().setItemInMainHand(p, mainHand);

	event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void playerInteractOneTime(CMIAnvilItemRenameEvent event) {
	ItemStack result = event.getItemTo();
	if (result == null || !result.getType().equals(Material.PAPER))
	    return;

	Long chequeValue = plugin.getNMS().getNBTLong(result, CustomNBTManager.CustomNBTType.MoneyCheque.name());
	if (chequeValue == null)
	    return;

	// Blocks the rename so a cheque cannot be altered through an anvil.
	event.setCancelled(true);
    }
}
