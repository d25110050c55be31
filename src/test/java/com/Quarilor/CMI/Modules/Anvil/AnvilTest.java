/*
 * Drives anvil renaming through TestServer's "setblock", "interact", "rename" and "click" lines,
 * so the plugin's anvil listeners see the same events as in play, then checks output slot 2, the
 * cursor, levels and messages. A config.yml written before the server starts supplies a Prevent
 * rule for paper names. The last test builds CMIAnvilGUI and CMIFurnaceGUI directly, collects
 * their click events into lists through the callbacks, and checks that closing hands the held
 * items back or drops them when the inventory is full.
 */
package com.Quarilor.CMI.Modules.Anvil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.TestServer;
import com.Quarilor.CMI.Modules.Anvil.CMIAnvilGUI.AnvilClickEvent;
import com.Quarilor.CMI.Modules.Anvil.CMIAnvilGUI.AnvilSlot;
import com.Quarilor.CMI.Modules.Anvil.CMIFurnaceGUI.FurnaceClickEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.entity.Item;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.Repairable;
import org.junit.jupiter.api.Test;

/**
 * The anvil listeners (colours in names, refused names, no cost limit) with names typed through
 * the stand-in's "rename" line, and the anvil and furnace GUIs.
 */
class AnvilTest {

    /** He right-clicks an anvil block, which opens for him. */
    private static Inventory openAnvil(CraftPlayer who, ItemStack left) {
	// The anvil always goes to 3 64 3, so a later call re-places it at the same spot.
	who.getServer().handleLine("setblock 3 64 3 anvil");
	who.getServer().handleLine("interact " + who.getName() + " right 3 64 3");
	// Slot 0 is the left input, and it can be filled only once the view is open.
	who.getOpenInventory().getTopInventory().setItem(0, left);
	return who.getOpenInventory().getTopInventory();
    }

    private static String name(ItemStack item) {
	return item.getItemMeta().getDisplayName();
    }

    @Test
    void namesTakeColoursAndRefusedNamesStayInTheAnvil() throws Exception {
	File dir = Files.createTempDirectory("cmi-test").toFile();
	new File(dir, "plugins/CMI").mkdirs();
	// The Prevent entry pairs a material with a pattern; (?i) makes "Admin" match regardless of
	// case.
	Files.writeString(new File(dir, "plugins/CMI/config.yml").toPath(), "ItemRenaming:\n  Prevent:\n  - paper;(?i)admin\n");
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    alex.setLevel(5);
	    Inventory anvil = openAnvil(alex, new ItemStack(Material.PAPER));
	    ts.line("rename Alex &aAdmin note");
	    // Alex is op, so the &a code is turned into a section-sign colour code.
	    assertEquals("\u00a7aAdmin note", name(anvil.getItem(2)));
	    ts.line("click Alex 2");
	    assertEquals("\u00a7aAdmin note", name(alex.getItemOnCursor()));

	    // Bob may not colour names, nor call paper an admin's.
	    bob.setLevel(5);
	    anvil = openAnvil(bob, new ItemStack(Material.PAPER));
	    ts.line("rename Bob &6Admin pass");
	    // Bob may not colour names, so the & code is kept as plain text.
	    assertEquals("&6Admin pass", name(anvil.getItem(2)));
	    bob.getReceived().clear();
	    ts.line("click Bob 2");
	    // The result is shown, but taking it is refused because the name matches the Prevent
	    // pattern, and the cursor stays empty.
	    assertEquals(List.of("You can't rename an item to this name"), bob.getReceived());
	    assertEquals(Material.AIR, bob.getItemOnCursor().getType());
	    ts.line("rename Bob Letter");
	    ts.line("click Bob 2");
	    assertEquals("Letter", name(bob.getItemOnCursor()));
	    // Bob started at 5 and paid 1 level for the rename, leaving 4.
	    assertEquals(4, bob.getLevel());
	}
    }

    @Test
    void costLimitIsLiftedForPlayersWithPermission() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
	    ItemMeta meta = sword.getItemMeta();
	    ((Repairable) meta).setRepairCost(45);
	    sword.setItemMeta(meta);

	    Inventory anvil = openAnvil(bob, sword);
	    ts.line("rename Bob Blade");
	    // Bob lacks the permission, so no result appears.
	    assertNull(anvil.getItem(2));

	    anvil = openAnvil(alex, sword);
	    ts.line("rename Alex Blade");
	    assertEquals("Blade", name(anvil.getItem(2)));
	    // The test expects the instant-build flag to be on while the costly result is shown and
	    // off again once it is paid.
	    assertTrue(alex.getHandle().abilities.canInstantlyBuild);
	    // 46 levels are asked: with 10 the click is refused, with 50 he pays.
	    alex.setLevel(10);
	    ts.line("click Alex 2");
	    assertEquals(Material.AIR, alex.getItemOnCursor().getType());
	    alex.setLevel(50);
	    ts.line("click Alex 2");
	    assertEquals("Blade", name(alex.getItemOnCursor()));
	    // 50 levels less the 46 asked leaves 4.
	    assertEquals(4, alex.getLevel());
	    assertFalse(alex.getHandle().abilities.canInstantlyBuild);
	}
    }

    @Test
    void anvilAndFurnaceGuisReportClicksAndHandItemsBack() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    List<AnvilClickEvent> anvilClicks = new ArrayList<>();
	    // The callback is the list's add, so every reported click is recorded in order.
	    CMIAnvilGUI anvil = new CMIAnvilGUI(alex, anvilClicks::add);
	    anvil.setSlot(AnvilSlot.INPUT_LEFT, new ItemStack(Material.PAPER));
	    anvil.setSlotName(AnvilSlot.INPUT_LEFT, "&eNote");
	    anvil.open();
	    assertEquals(InventoryType.ANVIL, alex.getOpenInventory().getType());
	    // The first window sent to Alex has id 1 and the anvil's stock title.
	    assertEquals("PacketPlayOutOpenWindow{id=1, type=minecraft:anvil, title=Repair & Name}",
		alex.getHandle().playerConnection.getSentPackets().stream().filter(p -> p.toString().startsWith("PacketPlayOutOpenWindow")).findFirst().get().toString());
	    // Clicking slot 1 is reported as INPUT_RIGHT.
	    ts.line("click Alex 1");
	    assertEquals(AnvilSlot.INPUT_RIGHT, anvilClicks.get(0).getSlot());
	    alex.closeInventory();
	    // Closing returns the left item, with its coloured name, into his first free slot.
	    assertEquals("\u00a7eNote", name(alex.getInventory().getItem(0)));

	    List<FurnaceClickEvent> furnaceClicks = new ArrayList<>();
	    CMIFurnaceGUI furnace = new CMIFurnaceGUI(alex, furnaceClicks::add);
	    furnace.setSlot(CMIFurnaceGUI.AnvilSlot.INPUT_RIGHT, new ItemStack(Material.COAL, 3));
	    furnace.open();
	    assertEquals(InventoryType.FURNACE, alex.getOpenInventory().getType());
	    // A right click on slot 0 of the furnace view is reported as INPUT_LEFT.
	    ts.line("click Alex 0 right");
	    assertEquals(CMIFurnaceGUI.AnvilSlot.INPUT_LEFT, furnaceClicks.get(0).getSlot());
	    alex.closeInventory();
	    // Slot 0 already holds the note, so the coal lands in slot 1.
	    assertEquals(new ItemStack(Material.COAL, 3), alex.getInventory().getItem(1));
	    // Closed, the GUIs no longer listen.
	    alex.openInventory(Bukkit.createInventory(null, InventoryType.ANVIL, null));
	    ts.line("click Alex 1");
	    // The count stays 1, the earlier click; clicks in a plain anvil are not reported to the
	    // closed GUI.
	    assertEquals(1, anvilClicks.size());
	    // With his inventory full, what the views hold is dropped at him.
	    alex.getInventory().addItem(new ItemStack(Material.STONE, 36 * 64));
	    anvil = new CMIAnvilGUI(alex, anvilClicks::add);
	    anvil.setSlot(AnvilSlot.INPUT_LEFT, new ItemStack(Material.BOOK));
	    anvil.open();
	    alex.closeInventory();
	    assertTrue(alex.getWorld().getEntitiesByClass(Item.class).stream().anyMatch(i -> i.getItemStack().getType() == Material.BOOK));
	    furnace = new CMIFurnaceGUI(alex, furnaceClicks::add);
	    furnace.setSlot(CMIFurnaceGUI.AnvilSlot.INPUT_RIGHT, new ItemStack(Material.IRON_ORE, 2));
	    furnace.open();
	    alex.closeInventory();
	    assertTrue(alex.getWorld().getEntitiesByClass(Item.class).stream().anyMatch(i -> i.getItemStack().equals(new ItemStack(Material.IRON_ORE, 2))));
	}
    }
}
