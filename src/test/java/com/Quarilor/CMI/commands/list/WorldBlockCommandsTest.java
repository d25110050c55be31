/*
 * Drives the maxplayers, tree, blockinfo and groundclean commands through a TestServer by feeding
 * chat lines as the player Alex and checking the messages sent back. The maxplayers test starts a
 * second server on the same directory to show that the new limit survives a restart. The other
 * test sets up a block in front of Alex and some dropped entities, then checks each command's
 * reply and its effect on the world.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * maxplayers, tree, blockinfo and groundclean; Alex is an operator standing at 0.5,64,0.5 looking
 * south.
 */
class WorldBlockCommandsTest {

    /**
     * Clears the player's received messages, sends the line as typed by that player, and returns
     * the player's live message list. The list is not copied, so the next call clears what an
     * earlier call returned.
     */
    private static List<String> run(CraftPlayer who, String line) {
	who.getReceived().clear();
	who.getServer().handleLine(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void maxplayersIsKeptInServerProperties() throws Exception {
	// The directory is shared by both servers below; that is what lets the second one read the
	// saved limit.
	File dir = Files.createTempDirectory("cmi-test").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    assertEquals("/cmi maxplayers [amount]", run(alex, "/cmi maxplayers").get(0));
	    // The old value 20 comes from the fresh server, and "Online: 1" counts only Alex.
	    assertEquals(List.of("Changed max allowed players from 20 to 7. Online: 1"), run(alex, "/cmi maxplayers 7"));
	    // A non-numeric amount only prints the usage line and leaves the limit at 7, as the next
	    // assertion shows.
	    assertEquals("/cmi maxplayers [amount]", run(alex, "/cmi maxplayers abc").get(0));
	    assertEquals(7, Bukkit.getMaxPlayers());
	}
	// A new server on the same directory reads the limit back from its stored server properties.
	try (TestServer ts = new TestServer(dir)) {
	    assertEquals(7, Bukkit.getMaxPlayers());
	}
    }

    @Test
    void treeBlockinfoAndGroundclean() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    World w = Bukkit.getWorlds().get(0);
	    // Yaw 0 faces south (+Z), so the eye line at about y 65 runs along x 0 toward z 5, where
	    // the block is set below.
	    alex.teleport(new Location(w, 0.5, 64, 0.5, 0, 0));
	    // Nothing is placed in view yet, so both commands refuse.
	    assertEquals(List.of("Look at a block"), run(alex, "/cmi tree"));
	    assertEquals(List.of("Look at a block"), run(alex, "/cmi blockinfo"));

	    ts.line("setblock 0 65 5 stone");
	    // Without a type the tree command uses birch, and stone will not take a tree.
	    assertEquals(List.of("Cant spawn (birch) on this block."), run(alex, "/cmi tree"));
	    List<String> info = run(alex, "/cmi blockinfo");
	    assertTrue(info.contains(" Resistance - Mining: 1.5, Explosion: 6.0"), info.toString());
	    assertTrue(info.contains(" Height: 1.0 Length: 1.0 Width: 1.0"), info.toString());
	    // Grass lets the tree grow, and its first log goes in the block just above, at y 66.
	    w.getBlockAt(0, 65, 5).setType(Material.GRASS_BLOCK);
	    assertEquals(List.of("birch spawned."), run(alex, "/cmi tree birch"));
	    assertEquals(Material.BIRCH_LOG, w.getBlockAt(0, 66, 5).getType());

	    w.spawn(new Location(w, 3, 64, 3), Item.class).setItemStack(new ItemStack(Material.DIAMOND_SWORD));
	    w.spawn(new Location(w, 3, 64, 3), Item.class).setItemStack(new ItemStack(Material.DIRT));
	    w.spawn(new Location(w, 3, 64, 3), Arrow.class);
	    // Of the two items, a plain run removes one together with the arrow.
	    assertEquals(List.of("Removed - Items: 1 Arrows: 1"), run(alex, "/cmi groundclean"));
	    // The +ci flag also takes the item the plain run left behind.
	    assertEquals(List.of("Removed - Items: 1"), run(alex, "/cmi groundclean +ci"));
	    // By now the world holds nothing the command would remove.
	    assertEquals(List.of("Nothing to remove."), run(alex, "/cmi groundclean +ci -w:world"));
	}
    }
}
