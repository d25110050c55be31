package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.Quarilor.CMI.TestServer;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * mirror: Alex (an operator in survival) picks the Z axis and his place as the center; blocks he
 * places and breaks come and go on the other side, paid from his inventory.
 */
class MirrorTest {

    private static List<String> run(CraftPlayer who, String line) {
	who.getReceived().clear();
	who.getServer().handleLine(who.getName() + ": " + line);
	return who.getReceived();
    }

    private static void place(CraftPlayer who, Block b, Material type) {
	b.setType(type);
	Bukkit.getPluginManager().callEvent(new BlockPlaceEvent(b, b.getState(), b.getRelative(0, -1, 0), who, true));
    }

    @Test
    void placedAndBrokenBlocksAreMirrored() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    World w = Bukkit.getWorlds().get(0);
	    alex.teleport(new Location(w, 0.5, 64, 0.5));
	    alex.getInventory().addItem(new ItemStack(Material.STONE, 1));
	    assertEquals(List.of("Mirroring started"), run(alex, "/cmi mirror"));
	    ts.line("click Alex 1");
	    ts.line("click Alex 8");
	    assertEquals("§2ZAxis", alex.getOpenInventory().getTopInventory().getItem(1).getItemMeta().getDisplayName());

	    place(alex, w.getBlockAt(3, 64, 2), Material.STONE);
	    assertEquals(Material.STONE, w.getBlockAt(-3, 64, 2).getType());
	    assertEquals(false, alex.getInventory().containsAtLeast(new ItemStack(Material.STONE), 1));
	    Bukkit.getPluginManager().callEvent(new BlockBreakEvent(w.getBlockAt(3, 64, 2), alex));
	    assertEquals(Material.AIR, w.getBlockAt(-3, 64, 2).getType());

	    alex.getReceived().clear();
	    place(alex, w.getBlockAt(5, 64, 2), Material.STONE);
	    assertEquals(List.of("Not enough blocks"), alex.getReceived());
	    assertEquals(List.of("Mirroring stopped"), run(alex, "/cmi mirror stop"));
	    alex.getInventory().addItem(new ItemStack(Material.STONE, 1));
	    place(alex, w.getBlockAt(6, 64, 2), Material.STONE);
	    assertEquals(Material.AIR, w.getBlockAt(-6, 64, 2).getType());
	}
    }
}
