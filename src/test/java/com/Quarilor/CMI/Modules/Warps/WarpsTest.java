/*
 * Seeds Warps.yml with shop and mine before the start, each location written as world and
 * coordinates separated by semicolons. It then renames and removes warps through commands and
 * restarts on the same directory, which shows the file kept the changes. The second test opens the
 * warp editor, clicks its slots by number and checks the warp's fields.
 */
package com.Quarilor.CMI.Modules.Warps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * editwarp and removewarp on warps kept in Warps.yml; Bob holds only cmi.command.removewarp.
 */
class WarpsTest {

    private static List<String> run(CraftPlayer who, String line) {
	who.getReceived().clear();
	who.getServer().handleLine(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void warpsAreRenamedRemovedAndKept() throws Exception {
	File dir = Files.createTempDirectory("cmi-test").toFile();
	new File(dir, "plugins/CMI").mkdirs();
	Files.writeString(new File(dir, "plugins/CMI/Warps.yml").toPath(),
	    "Warps:\n  shop:\n    Name: shop\n    Location: world;10.5;64.0;10.5;0.0;0.0\n  mine:\n    Name: mine\n    Location: world;-20.5;40.0;5.5;0.0;0.0\n");
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    bob.addAttachment(CMI.getInstance(), "cmi.command.removewarp", true);

	    assertEquals(List.of("Updated name from shop into market"), run(alex, "/cmi editwarp shop market"));
	    // Renaming onto a name already taken is refused.
	    assertEquals(List.of("Warp by this name (mine) already exists. Pick different one"), run(alex, "/cmi editwarp market mine"));
	    // Holding removewarp is not enough for a warp Bob does not own; op Alex can remove it.
	    assertEquals(List.of("This warp doesn't belong to you!"), run(bob, "/cmi removewarp mine"));
	    assertEquals(List.of("Warp (mine) removed"), run(alex, "/cmi removewarp mine"));
	}
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    // With no name given, removewarp lists the warps left, numbered from 1.
	    assertEquals(List.of("1. market"), run(alex, "/cmi removewarp"));
	    assertTrue(CMI.getInstance().getWarpManager().getWarp("mine") == null);
	}
    }

    @Test
    void editorChangesIconLocationSlotPermissionAndAutoLore() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    run(alex, "/cmi setwarp w3");
	    run(alex, "/cmi editwarp w3");
	    // The clicks have to run in this order; together they leave permission required and auto
	    // lore off, as the final check shows.
	    for (String one : new String[] { "2", "2", "2 right", "3", "4" })
		ts.line("click Alex " + one);
	    alex.teleport(new Location(Bukkit.getWorlds().get(0), 7.5, 64, 8.5));
	    // The location is taken from where Alex stands when slot 1 is clicked, so block X becomes
	    // 7.
	    ts.line("click Alex 1");
	    alex.getInventory().setItem(0, new ItemStack(Material.DIAMOND));
	    // Clicking 36 takes the diamond put in his first inventory slot as the warp's icon.
	    ts.line("click Alex 36");
	    ts.line("click Alex 0");
	    CmiWarp w3 = CMI.getInstance().getWarpManager().getWarp("w3");
	    assertTrue(w3.getSlot() == 0 && w3.isReqPerm() && !w3.isAutoLore() && w3.getLoc().getBlockX() == 7 && w3.getItem().getType() == Material.DIAMOND);
	    // Slot 0 is shown counting from 1, as "Slot: 1".
	    assertEquals("Slot: 1", ChatColor.stripColor(alex.getOpenInventory().getTopInventory().getItem(2).getItemMeta().getDisplayName()));
	}
    }
}
