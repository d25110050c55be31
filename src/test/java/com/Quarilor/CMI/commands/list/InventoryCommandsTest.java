/*
 * Drives inventory commands on a test server through typed lines and raw-slot clicks, checking the
 * live inventory objects and the saved data. Raw slots count from the top inventory first, so the
 * clicking player's hotbar slot 0 is the top inventory's size plus 27: 68 under a 41-slot player
 * inventory and 72 under a 45-slot one. Opening the ender chest closes the current view, and that
 * close is what writes edits back. The second test restarts three times on one data folder to
 * check what persists.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;
import com.Quarilor.CMI.Modules.SavedInv.CMIInventory;
import com.Quarilor.CMI.Modules.SilentChest.silentChestListener;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * inv, ender, invsave, invremoveall, saveall and silentchest, run by an operator (Alex).
 */
class InventoryCommandsTest {

    /**
     * Clears the player's received messages before sending the line, so the returned list holds
     * only that command's replies.
     */
    private static List<String> run(TestServer ts, CraftPlayer who, String line) {
	who.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void invAndEnderOfPlayersOnlineAndGone() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    CraftPlayer carl = ts.join("Carl");
	    ts.line("op Alex");
	    ts.line("op Carl");
	    bob.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 5));
	    carl.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 2));

	    assertEquals(List.of("Location: world 0:64:0", "You are editing Bob inventory (Online)."), run(ts, alex, "/cmi inv Bob"));
	    // assertSame shows the live inventory object is opened rather than a copy, so edits act on
	    // Bob at once.
	    assertSame(bob.getInventory(), alex.getOpenInventory().getTopInventory());
	    run(ts, alex, "/cmi ender Bob");
	    assertSame(bob.getEnderChest(), alex.getOpenInventory().getTopInventory());
	    assertEquals(List.of(), run(ts, alex, "/cmi ender"));
	    assertSame(alex.getEnderChest(), alex.getOpenInventory().getTopInventory());
	    // Carl, an operator, has cmi.command.inv.preventmodify: his inventory is only shown.
	    run(ts, alex, "/cmi inv Carl");
	    ts.line("click Alex 0");
	    // The click on slot 0 took nothing from Carl's two diamonds.
	    assertEquals(2, carl.getInventory().getItem(0).getAmount());

	    // Bob's inventory is read from his data file once he has quit, and written back on close.
	    ts.line("quit Bob");
	    assertEquals(List.of("Location: world 0:64:0", "You are editing Bob inventory (Offline)."), run(ts, alex, "/cmi inv Bob"));
	    ts.line("click Alex 0");
	    // Together with the click before, this picks up Bob's 5 diamonds and drops them into
	    // Alex's hotbar slot 0, which is raw slot 68 below Bob's 41 slots.
	    ts.line("click Alex 68");
	    // Opening the ender chest closes Bob's offline inventory, which writes it back.
	    run(ts, alex, "/cmi ender");
	    assertEquals(5, alex.getInventory().getItem(0).getAmount());
	    assertEquals(List.of("Player must be online!"), run(ts, alex, "/cmi ender Bob"));
	    bob = ts.join("Bob");
	    // The write-back to Bob's data file shows when he rejoins with slot 0 empty.
	    assertNull(bob.getInventory().getItem(0));

	    assertEquals(List.of("Can't find player with this name!"), run(ts, alex, "/cmi inv Zed"));
	    assertEquals(List.of("This is the same value"), run(ts, alex, "/cmi inv Alex"));
	    assertEquals(List.of("You don't have permission!"), run(ts, bob, "/cmi ender Alex"));
	}
    }

    @Test
    void savedInventoriesAreKeptEditedAndRemoved() throws Exception {
	// One folder is shared by three server starts, so saved inventories must survive each restart.
	File dir = Files.createTempDirectory("cmi-inv").toFile();
	UUID bobId;
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    bobId = bob.getUniqueId();
	    ts.line("op Alex");
	    bob.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 5));
	    assertTrue(run(ts, alex, "/cmi invsave Bob").get(0).endsWith("Inventory saved with id: 1"));
	    // The list of Bob's saved inventories opens; a click opens the first to edit.
	    assertEquals("\u00A78Bob saved inventories", alex.getOpenInventory().getTitle());
	    ts.line("click Alex 0");
	    assertEquals("\u00A78Bob #1", alex.getOpenInventory().getTitle());
	    ts.line("click Alex 0");
	    // Takes the 5 diamonds out of saved inventory #1 into Alex's hotbar. Closing then saves #1
	    // empty while Bob still holds his own diamonds.
	    ts.line("click Alex 72");
	    run(ts, alex, "/cmi ender");
	    assertEquals(5, alex.getInventory().getItem(0).getAmount());
	    // A death saves the inventory with its cause.
	    ts.server.runSync(() -> bob.damage(100));
	    assertEquals("CUSTOM", CMI.getInstance().getSavedInventoryManager().getMap().get(bobId).getInventories().get(2).getReason());
	    assertEquals("Use numbers!", TestServer.await(run(ts, alex, "/cmi saveall abc"), l -> true));
	    // Bob, gone, is saved from his data file; Alex, online, too but uncounted.
	    ts.line("quit Bob");
	    run(ts, alex, "/cmi saveall");
	    // The count of 1 is Bob's save #3, and Alex's uncounted save is the fourth inventory
	    // removed later.
	    assertEquals("Save finished. Saved: 1 Skipped: 0", TestServer.await(alex.getReceived(), l -> l.startsWith("Save finished")));
	}
	try (TestServer ts = new TestServer(dir)) {
	    Map<Integer, CMIInventory> kept = CMI.getInstance().getSavedInventoryManager().getMap().get(bobId).getInventories();
	    // Bob's ids 1 to 3 come in order from invsave, the death and saveall.
	    assertEquals(List.of(1, 2, 3), List.copyOf(kept.keySet()));
	    assertNull(kept.get(1).getItems()[0]);
	    assertEquals(Material.DIAMOND, kept.get(2).getItems()[0].getType());
	    ts.line("cmi invremoveall yes");
	    // The first call only asks for confirmation and names the confirmed form of the command.
	    assertTrue(ts.console().contains("/cmi invremoveall [confirmed]"));
	    ts.line("cmi invremoveall confirmed");
	    assertEquals("All saved inventories removed (4)", ts.console().get(ts.console().size() - 1));
	}
	try (TestServer ts = new TestServer(dir)) {
	    // Nothing is loaded again after the removal.
	    assertTrue(CMI.getInstance().getSavedInventoryManager().getMap().isEmpty());
	}
    }

    @Test
    void silentChestOpensACopyAndWritesItBack() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    Block block = alex.getWorld().getBlockAt(2, 64, 2);
	    block.setType(Material.CHEST);
	    Chest chest = (Chest) block.getState();
	    chest.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 3));
	    // A new player's noisyChest flag is off, so the first toggle reports the mode off.
	    assertEquals(List.of("You toggled silent chest mode to false."), run(ts, alex, "/cmi silentchest"));
	    assertEquals(List.of("You toggled silent chest mode to true."), run(ts, alex, "/cmi silentchest"));
	    assertTrue(silentChestListener.ToggledSilentChest.containsKey(alex.getUniqueId()));
	    alex.getReceived().clear();
	    PlayerInteractEvent click = new PlayerInteractEvent(alex, Action.RIGHT_CLICK_BLOCK, block, BlockFace.UP);
	    ts.server.runSync(() -> ts.server.getPluginManager().callEvent(click));
	    // The cancelled click and the real chest having no viewers show that a copy opened in
	    // place of the chest.
	    assertTrue(click.isCancelled());
	    assertEquals(List.of("Opening chest, silently."), alex.getReceived());
	    assertTrue(chest.getInventory().getViewers().isEmpty());
	    ts.line("click Alex 0");
	    // Moves the 3 diamonds from chest slot 0 to Alex's inventory slot 9, because raw slot 27
	    // is the first slot below the 27-slot chest.
	    ts.line("click Alex 27");
	    run(ts, alex, "/cmi ender");
	    // Closing through /cmi ender wrote the emptied slot 0 back into the real chest.
	    assertNull(chest.getInventory().getItem(0));
	    assertEquals(3, alex.getInventory().getItem(9).getAmount());
	    // What a hopper takes from the chest while the copy is open is not put back on close.
	    chest.getInventory().setItem(1, new ItemStack(Material.STONE, 4));
	    ts.server.runSync(() -> ts.server.getPluginManager().callEvent(new PlayerInteractEvent(alex, Action.RIGHT_CLICK_BLOCK, block, BlockFace.UP)));
	    chest.getInventory().setItem(1, null);
	    run(ts, alex, "/cmi ender");
	    // The stone was in the snapshot and still sat in the copy, so slot 1 counted as unchanged
	    // and stayed empty.
	    assertNull(chest.getInventory().getItem(1));
	    run(ts, alex, "/cmi silentchest");
	    assertFalse(silentChestListener.ToggledSilentChest.containsKey(alex.getUniqueId()));
	    // An unknown player name gets the usage line back.
	    assertTrue(run(ts, alex, "/cmi silentchest Zed").get(0).startsWith("/cmi silentchest"));
	}
    }
}
