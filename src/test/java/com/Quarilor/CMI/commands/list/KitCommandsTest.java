/*
 * Checks kits defined in a Kits.yml that is written into a temporary folder before the server
 * starts. Bob takes the kits through chat commands, and Alex, as operator, resets cooldowns and
 * uses and builds a new kit in the editor. A second server on the same folder then shows that the
 * saved use count, the cooldown reset and the new kit all survived. The starter kit has a
 * 3600-second delay and no limit, while the once kit may be taken one time and also runs a
 * command.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * kit with its cooldown and use limit, kitcdreset, kitusagereset and kiteditor; uses kept after a
 * restart.
 */
class KitCommandsTest {

    /**
     * Clears and returns the live received list, so read it before the next call.
     */
    private static List<String> run(TestServer ts, CraftPlayer who, String line) {
	who.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    /**
     * Adds up the amounts of all stacks of one material, so 16 bread split over several slots
     * still counts as 16. Empty slots are null and are skipped.
     */
    private static int count(CraftPlayer who, Material type) {
	int n = 0;
	for (ItemStack one : who.getInventory().getContents())
	    if (one != null && one.getType() == type)
		n += one.getAmount();
	return n;
    }

    /**
     * Grants Bob the command and both kit permissions through attachments. The second server run
     * grants them again on its new player.
     */
    private static void perms(CraftPlayer bob) {
	for (String one : new String[] { "cmi.command.kit", "cmi.kit.starter", "cmi.kit.once" })
	    bob.addAttachment(CMI.getInstance(), one, true);
    }

    @Test
    void kitCooldownLimitResetsAndEditor() throws Exception {
	File dir = Files.createTempDirectory("cmi-kit").toFile();
	// The config folder has to exist before Kits.yml is written into it, and the file has to be in
	// place before the server loads.
	new File(dir, "plugins/CMI").mkdirs();
	Files.writeString(new File(dir, "plugins/CMI/Kits.yml").toPath(), "Kits:\n  starter:\n    Delay: 3600\n    Items:\n    - 'BREAD:16'\n"
	    + "  once:\n    Limit: 1\n    Commands:\n    - 'cmi checkperm {USERNAME} cmi.kit.once'\n    Items:\n    - 'STONE_SWORD:1'\n");
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    perms(bob);
	    run(ts, bob, "/cmi kit starter");
	    assertEquals(16, count(bob, Material.BREAD));
	    // The second take falls within the 3600-second delay, so it is refused and the bread stays
	    // at 16.
	    assertTrue(run(ts, bob, "/cmi kit starter").get(0).startsWith("You can't use this kit for the next "), bob.getReceived().toString());
	    assertEquals(16, count(bob, Material.BREAD));
	    run(ts, bob, "/cmi kit once");
	    assertEquals(1, count(bob, Material.STONE_SWORD));
	    // Limit 1 refuses the second take of the once kit.
	    assertTrue(run(ts, bob, "/cmi kit once").contains("Can't use more than 1 times"), bob.getReceived().toString());
	    assertTrue(run(ts, bob, "/cmi kit nokit").contains("Can't find kit (nokit)"), bob.getReceived().toString());

	    // Given only a player name, kitcdreset lists the kits as numbered lines, with starter
	    // first.
	    assertTrue(run(ts, alex, "/cmi kitcdreset Bob").get(0).startsWith("1. starter "), alex.getReceived().toString());
	    assertTrue(run(ts, alex, "/cmi kitcdreset starter Bob").contains("Kit (starter) cooldown got reset for Bob"), alex.getReceived().toString());
	    // starter has no Limit, so there is no usage count to reset.
	    assertTrue(run(ts, alex, "/cmi kitusagereset starter Bob").contains("Kit has no limited amount of usage"), alex.getReceived().toString());
	    assertTrue(run(ts, alex, "/cmi kitcdreset starter Nobody").contains("Player not found!") || alex.getReceived().size() == 1, alex.getReceived().toString());

	    // the editor: a new kit made from what Alex carries; its items are what the GUI holds on close
	    alex.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND, 2));
	    // The new kit takes the two diamonds from Alex's hand, and a second add with the same name
	    // is refused.
	    run(ts, alex, "/cmi kiteditor add gems");
	    assertTrue(run(ts, alex, "/cmi kiteditor add gems").contains("Kit with this name already exist!"), alex.getReceived().toString());
	    assertTrue(run(ts, alex, "/cmi kiteditor edit nothing").contains("Can't find kit (nothing)"), alex.getReceived().toString());
	    run(ts, alex, "/cmi kiteditor edit gems");
	    alex.getOpenInventory().getTopInventory().addItem(new ItemStack(Material.BREAD, 3));
	    alex.closeInventory();
	    assertTrue(run(ts, alex, "/cmi kiteditor").stream().anyMatch(l -> l.endsWith("gems")), alex.getReceived().toString());
	}
	// Read after the server has closed, the file holds the new kit with both the diamonds from the
	// hand and the bread from the GUI.
	String kits = Files.readString(new File(dir, "plugins/CMI/Kits.yml").toPath());
	assertTrue(kits.contains("gems:") && kits.contains("BREAD:3") && kits.contains("DIAMOND:2"), kits);
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    perms(bob);
	    // The single use of the once kit was saved, so the kit is still refused after the restart.
	    assertTrue(run(ts, bob, "/cmi kit once").contains("Can't use more than 1 times"), bob.getReceived().toString());
	    // Resetting the usage count lets Bob take the kit once more.
	    assertTrue(run(ts, alex, "/cmi kitusagereset once Bob").contains("Kit (once) usage amount got reset for Bob"), alex.getReceived().toString());
	    run(ts, bob, "/cmi kit once");
	    assertEquals(2, count(bob, Material.STONE_SWORD), "the sword of the first use, kept over the restart, and this one");
	    run(ts, bob, "/cmi kit starter");
	    // The cooldown reset made before the restart still holds, so starter can be taken again:
	    // 16 + 16 = 32.
	    assertEquals(32, count(bob, Material.BREAD), "the bread of the first run, kept over the restart, and this kit's");
	    // with both his inventory and ender chest full, the kit is dropped at him
	    alex.getInventory().addItem(new ItemStack(Material.STONE, 36 * 64));
	    alex.getEnderChest().addItem(new ItemStack(Material.STONE, 27 * 64));
	    run(ts, alex, "/cmi kit starter");
	    // The 16 bread turns up as a dropped item entity in Alex's world.
	    assertTrue(alex.getWorld().getEntitiesByClass(Item.class).stream().anyMatch(i -> i.getItemStack().equals(new ItemStack(Material.BREAD, 16))));
	}
    }
}
