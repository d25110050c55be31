/*
 * Tests worth, setworth and sell by running chat lines as the operator Alex on a TestServer and
 * reading his replies, inventory and balance. The first test sets a price and restarts on the same
 * directory to show the price and Alex's items persist. The second sets a price and then sells
 * from the hand, from the whole inventory and through the sell GUI, checking that worthless dirt
 * always stays behind.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * worth, setworth and sell, run by an operator (Alex).
 */
class WorthCommandsTest {

    /**
     * Clears the player's messages, runs the line as typed by that player, and returns that same
     * live list.
     */
    private static List<String> run(TestServer ts, CraftPlayer who, String line) {
	who.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void setworthKeepsPriceInItsFileAndWorthShowsIt() throws Exception {
	File dir = Files.createTempDirectory("cmi-worth").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    // The empty hand leaves no item to price, so the two usage lines come back.
	    assertEquals(List.of("/cmi setworth (itemname) -s:(sellPrice)", "Change item worth"), run(ts, alex, "/cmi setworth -s:3"));
	    ts.line("cmi give Alex diamond 10");
	    // The price check reads the second reply line, after the header.
	    assertEquals("Worthless", run(ts, alex, "/cmi worth").get(1));
	    // With no item named, the price goes to the diamonds in Alex's hand.
	    assertEquals(List.of("Set item sell price 2.5"), run(ts, alex, "/cmi setworth -s:2.5"));
	}
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    ts.line("cmi give Alex dirt 4");
	    // The price and the 10 diamonds were kept: 10 at 2.5 each makes $25.00.
	    assertEquals(List.of("Diamond(10) -> $25.00"), run(ts, alex, "/cmi worth").subList(1, 2));
	    // The dirt has no price, so the total counts only the diamonds.
	    assertEquals("Total worth: $25.00", run(ts, alex, "/cmi worth all").get(2));
	}
    }

    @Test
    void sellPaysWorthForHandAllAndGui() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    ts.line("cmi give Alex dirt 5");
	    // The dirt goes into slot 0 and is held, so a plain sell finds nothing of worth.
	    assertEquals("Worthless", run(ts, alex, "/cmi sell").get(1));
	    run(ts, alex, "/cmi setworth diamond -s:2");
	    ts.line("cmi give Alex diamond 10");
	    // The diamonds landed in slot 1; holding that slot is what lets "sell hand" take them.
	    alex.getInventory().setHeldItemSlot(1);
	    // 10 diamonds at 2 each earn $20.00, and the slot is empty afterward.
	    assertEquals("Earned $20.00 by selling 10 items. New balance $20.00", run(ts, alex, "/cmi sell hand").get(1));
	    assertNull(alex.getInventory().getItem(1));
	    ts.line("cmi give Alex diamond 1");
	    // Only the single new diamond has a price: $2.00, taking the balance from 20 to 22.
	    assertEquals("Earned $2.00 by selling 1 items. New balance $22.00", run(ts, alex, "/cmi sell all").get(1));
	    assertEquals(Material.DIRT, alex.getInventory().getItem(0).getType());

	    ts.line("cmi give Alex diamond 3");
	    run(ts, alex, "/cmi sell gui");
	    // Shift-clicking moves the player's items into the sell window.
	    ts.line("click Alex 63 shift_left");
	    ts.line("click Alex 64 shift_left");
	    alex.getReceived().clear();
	    // Closing the window is what sells: 3 diamonds at 2 each make $6.00, and the balance goes
	    // from 22 to 28.
	    alex.closeInventory();
	    assertEquals(List.of("Earned $6.00 by selling 3 items. New balance $28.00"), alex.getReceived());
	    assertEquals(Material.DIRT, alex.getInventory().getItem(0).getType());
	}
    }
}
