/*
 * Tests the cheque listener by firing Bukkit events straight through the plugin manager and by
 * typing actions on the test server, then reading Alex's balance after each step. A cheque of 100
 * written against a balance of 500 leaves 400. The checks: an anvil rename of it is cancelled, a
 * click on a chest opens the chest without paying, and only a main-hand click in air cashes it,
 * clears the hand and brings the balance back to 500.
 */
package com.Quarilor.CMI.Modules.MoneyCheque;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;
import com.Quarilor.CMI.events.CMIAnvilItemRenameEvent;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class MoneyChequeListenerTest {

    @Test
    void usingChequePaysItBackOnce() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    ts.line("cmi money set Alex 500");
	    // Alex gets paper first; whatever is in his main hand after the cheque command is taken as
	    // the cheque.
	    ts.line("cmi give Alex paper 1");
	    ts.line("Alex: /cmi cheque 100");
	    ItemStack cheque = alex.getInventory().getItemInMainHand();
	    assertEquals(400D, CMI.getInstance().getPlayerManager().getUser("Alex").getBalance());

	    // The rename event gets a copy of the cheque, and the listener must cancel it.
	    CMIAnvilItemRenameEvent rename = new CMIAnvilItemRenameEvent(alex, cheque.clone());
	    Bukkit.getPluginManager().callEvent(rename);
	    assertTrue(rename.isCancelled());

	    // Clicked on a chest, the cheque pays nothing and the chest opens.
	    ts.line("setblock 2 64 2 chest");
	    ts.line("interact Alex right 2 64 2");
	    assertEquals(InventoryType.CHEST, alex.getOpenInventory().getType());
	    assertEquals(400D, CMI.getInstance().getPlayerManager().getUser("Alex").getBalance());

	    alex.getReceived().clear();
	    // The off-hand event of the same click pays nothing.
	    Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(alex, Action.RIGHT_CLICK_AIR, cheque, null, null, EquipmentSlot.OFF_HAND));
	    PlayerInteractEvent event = new PlayerInteractEvent(alex, Action.RIGHT_CLICK_AIR, cheque, null, null, EquipmentSlot.HAND);
	    Bukkit.getPluginManager().callEvent(event);
	    assertTrue(event.isCancelled());
	    // Exactly one transfer message, so the off-hand event fired first paid nothing.
	    assertEquals(List.of("Transfered $100.00 to your account. New balance: $500.00"), alex.getReceived());
	    assertEquals(org.bukkit.Material.AIR, alex.getInventory().getItemInMainHand().getType());
	    // Once the cheque is gone, an empty-hand click pays nothing more and the balance stays
	    // 500.
	    Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(alex, Action.RIGHT_CLICK_AIR, null, null, null, EquipmentSlot.HAND));
	    assertEquals(500D, CMI.getInstance().getPlayerManager().getUser("Alex").getBalance());
	}
    }
}
