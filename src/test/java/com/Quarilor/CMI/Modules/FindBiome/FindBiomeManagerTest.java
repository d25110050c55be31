/*
 * Runs FindBiomeManager searches, both directly and through /cmi findbiome, then polls every 20 ms
 * for up to 3 seconds, since results come from scheduled work. A search stays in the manager's
 * FindBiomeInfo map, keyed by the player's UUID, until it ends. Tests paint a desert over one
 * chunk's columns and put sand in its middle so there is a spot to land; the teleport lands one
 * block above that sand.
 */
package com.Quarilor.CMI.Modules.FindBiome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;
import com.Quarilor.CMI.Modules.Region.WorldInfo;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * A search for a desert 10 chunks east of Alex takes him there; one for a biome the scanned
 * chunks don't have ends without moving him. The findbiome command searches around the player.
 */
class FindBiomeManagerTest {

    @Test
    void searchTeleportsToTheBiomeFound() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    World w = Bukkit.getWorlds().get(0);
	    alex.teleport(new Location(w, 0.5, 64, 0.5));
	    FindBiomeManager fm = new FindBiomeManager(CMI.getInstance());

	    // No jungle has been painted, so this search must end with Alex still at x 0.
	    fm.start(new FindBiomeInfo(alex, Biome.JUNGLE, new WorldInfo(w, 0, 0, 3)));
	    long until = System.currentTimeMillis() + 3000;
	    while (fm.FindBiomeInfo.containsKey(alex.getUniqueId()) && System.currentTimeMillis() < until)
		Thread.sleep(20);
	    assertFalse(fm.FindBiomeInfo.containsKey(alex.getUniqueId()));
	    assertEquals(0, alex.getLocation().getBlockX());

	    // Blocks 160 to 175 are chunk 10 (160 / 16 = 10), and 168, 8 is its middle.
	    for (int x = 160; x < 176; x++)
		for (int z = 0; z < 16; z++)
		    w.setBiome(x, z, Biome.DESERT);
	    w.getBlockAt(168, 63, 8).setType(Material.SAND);
	    fm.start(new FindBiomeInfo(alex, Biome.DESERT, new WorldInfo(w, 0, 0, 12)));
	    until = System.currentTimeMillis() + 3000;
	    while (alex.getLocation().getBlockX() != 168 && System.currentTimeMillis() < until)
		Thread.sleep(20);
	    assertEquals(168, alex.getLocation().getBlockX());
	    // He lands at y 64, one above the sand at 63.
	    assertEquals(64, alex.getLocation().getBlockY());
	}
    }

    @Test
    void commandSearchesAroundThePlayer() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    World w = Bukkit.getWorlds().get(0);
	    // x 400 lies in chunk 25, and the desert at 256 to 271 is chunk 16, nine chunks west and
	    // so within a radius of 10.
	    alex.teleport(new Location(w, 400.5, 64, 0.5));
	    for (int x = 256; x < 272; x++)
		for (int z = 0; z < 16; z++)
		    w.setBiome(x, z, Biome.DESERT);
	    w.getBlockAt(264, 63, 8).setType(Material.SAND);
	    alex.getReceived().clear();
	    ts.line("Alex: /cmi findbiome desert 10");
	    TestServer.await(alex.getReceived(), "Teleported to desert biome"::equals);
	    // 441 = 21 × 21 = (2 × 10 + 1)², every chunk within 10 of his own on each axis.
	    assertEquals("Looking for desert in 441 chunks", alex.getReceived().get(0));
	    assertEquals(264, alex.getLocation().getBlockX());
	    // With radius 0 the search covers (2 × 0 + 1)² = 1 chunk, in world_nether.
	    ts.line("Alex: /cmi findbiome nether 0 world_nether");
	    TestServer.await(alex.getReceived(), "Teleported to nether biome"::equals);

	    alex.getReceived().clear();
	    ts.line("Alex: /cmi findbiome sahara");
	    ts.line("Alex: /cmi findbiome desert 2 nowhere");
	    // An unknown biome is refused before an unknown world, and each gives its own message.
	    assertEquals(List.of("There is no biome by this name", "Can't find world with this name!"), alex.getReceived());
	}
    }
}
