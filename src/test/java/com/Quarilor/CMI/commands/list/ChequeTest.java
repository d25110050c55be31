/*
 * Checks that cheque takes the sum from the balance and turns one held paper into a cheque item
 * carrying that sum. Alex's balance goes from 500 to 400, his stack of three papers drops to two,
 * and the cheque lands in inventory slot 1. A cheque aimed at an unknown player must leave the
 * balance unchanged at 400.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;
import com.Quarilor.CMI.Modules.CustomNBT.CustomNBTManager.CustomNBTType;

import java.util.List;

import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * Builds its own TestServer inside the test, so nothing is shared with other classes.
 */
class ChequeTest {

    private static List<String> run(TestServer ts, CraftPlayer who, String line) {
	who.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    private static double balance(String name) {
	return CMI.getInstance().getPlayerManager().getUser(name).getBalance();
    }

    @Test
    void chequeTurnsHeldPaperIntoMoneyItem() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.join("Bob");
	    ts.line("op Alex");
	    ts.line("cmi money set Alex 500");
	    // With no paper in hand the cheque is refused and no money moves.
	    assertEquals(List.of("Hold paper in your hand"), run(ts, alex, "/cmi cheque 100"));
	    ts.line("cmi give Alex paper 3");
	    run(ts, alex, "/cmi cheque 100");
	    assertEquals(400D, balance("Alex"));
	    assertEquals(2, alex.getInventory().getItemInMainHand().getAmount());
	    ItemStack cheque = alex.getInventory().getItem(1);
	    // The sum is kept on the item as a long under the MoneyCheque name, and the display name
	    // shows it with two decimals.
	    assertEquals(100L, CMI.getInstance().getNMS().getNBTLong(cheque, CustomNBTType.MoneyCheque.name()));
	    assertEquals("\u00A7eCheque for \u00A76$100.00", cheque.getItemMeta().getDisplayName());
	    assertEquals(List.of("Can't find player with this name!"), run(ts, alex, "/cmi cheque Nobody 50"));
	    assertEquals(400D, balance("Alex"));
	}
    }
}
