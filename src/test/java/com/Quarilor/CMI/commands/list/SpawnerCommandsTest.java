/*
 * Tests the spawner type command, its editor GUI and the charge limits on breaking spawners. A
 * spawner is placed where Alex looks. Alex sets its type and edits it through the GUI, then Bob's
 * break attempts are checked with no charge group, with the default group, and with charges set to
 * 0 and then raised. The data folder is reused so the charge count is checked after a restart.
 */
package com.Quarilor.CMI.commands.list;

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
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.event.block.BlockBreakEvent;
import org.junit.jupiter.api.Test;

/**
 * spawner, spawnereditor and charges on a spawner 3 blocks south of Alex (an operator); Bob is
 * in the default charge group (3 charges) and may see his charges.
 */
class SpawnerCommandsTest {

    /**
     * Sends the line through the player's own server, then returns that player's reply.
     */
    private static List<String> run(CraftPlayer who, String line) {
	who.getReceived().clear();
	who.getServer().handleLine(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void spawnerTypeEditorAndCharges() throws Exception {
	File dir = Files.createTempDirectory("cmi-test").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    World w = Bukkit.getWorlds().get(0);
	    // Facing south on a level view, Alex looks at y 65, z 3, which is empty until the spawner
	    // is placed.
	    alex.teleport(new Location(w, 0.5, 64, 0.5, 0, 0));
	    assertEquals(List.of("Can't detect spawner block"), run(alex, "/cmi spawner zombie"));
	    Block b = w.getBlockAt(0, 65, 3);
	    b.setType(Material.SPAWNER);

	    // An unknown entity type prints the usage first.
	    assertEquals("/cmi spawner [EntityType]", run(alex, "/cmi spawner nothing").get(0));
	    assertEquals(List.of("Spawner is set to zombie type"), run(alex, "/cmi spawner zombie"));
	    assertEquals(EntityType.ZOMBIE, ((CreatureSpawner) b.getState()).getSpawnedType());

	    // The -p:1 form opens the type picker GUI instead of setting a type.
	    run(alex, "/cmi spawner -p:1");
	    assertEquals("Pick spawner type", ChatColor.stripColor(alex.getOpenInventory().getTitle()));

	    run(alex, "/cmi spawnereditor");
	    assertEquals("ZOMBIE", alex.getOpenInventory().getTitle());
	    // Slot 15 shows the spawn count, 4 at the start.
	    assertEquals("§7Spawn Count: §e4", alex.getOpenInventory().getTopInventory().getItem(15).getItemMeta().getDisplayName());
	    // A right click on slot 15 and a shift-left click on slot 11 leave the spawn count at 5
	    // and max nearby entities at 1. The label is redrawn with the new count.
	    ts.line("click Alex 15 right");
	    ts.line("click Alex 11 shift_left");
	    assertEquals(5, ((CreatureSpawner) b.getState()).getSpawnCount());
	    assertEquals(1, ((CreatureSpawner) b.getState()).getMaxNearbyEntities());
	    assertEquals("§7Spawn Count: §e5", alex.getOpenInventory().getTopInventory().getItem(15).getItemMeta().getDisplayName());

	    // Without cmi.command.charges Bob is refused. With it but with no charge group, he is told
	    // so and his break is cancelled.
	    assertEquals(List.of("You don't have permission!"), run(bob, "/cmi charges"));
	    bob.addAttachment(CMI.getInstance(), "cmi.command.charges", true);
	    assertEquals(List.of("Don't have assigned charge group"), run(bob, "/cmi charges"));
	    BlockBreakEvent ev = new BlockBreakEvent(b, bob);
	    Bukkit.getPluginManager().callEvent(ev);
	    assertTrue(ev.isCancelled());
	    // In the default group the break is allowed. The admin then sets his charges to 0, so the
	    // next break is cancelled with a wait message.
	    bob.addAttachment(CMI.getInstance(), "cmi.spawners.charge.default", true);
	    Bukkit.getPluginManager().callEvent(new BlockBreakEvent(b, bob));
	    assertEquals(List.of("Set 0 spawner charges for Bob", "* Charges: 0/3 "), run(alex, "/cmi charges Bob set 0"));
	    ev = new BlockBreakEvent(b, bob);
	    Bukkit.getPluginManager().callEvent(ev);
	    assertTrue(ev.isCancelled() && bob.getReceived().get(bob.getReceived().size() - 1).startsWith("All charges used! Next in "));
	    // Adding 2 to 0 gives 2 of the group's 3. An unknown name is refused.
	    assertEquals(List.of("Added 2 spawner charges for Bob", "* Charges: 2/3 "), run(alex, "/cmi charges Bob add 2"));
	    assertEquals(List.of("Can't find player with this name!"), run(alex, "/cmi charges Nobody add 2"));
	}
	// Bob's attachments are granted again on this server. His second reply line must still show
	// 2/3 from the saved data.
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer bob = ts.join("Bob");
	    bob.addAttachment(CMI.getInstance(), "cmi.command.charges", true);
	    bob.addAttachment(CMI.getInstance(), "cmi.spawners.charge.default", true);
	    List<String> out = run(bob, "/cmi charges");
	    assertEquals("* Charges: 2/3 ", out.get(1));
	}
    }
}
