package com.Quarilor.CMI.Modules.FindBiome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;
import com.Quarilor.CMI.Modules.Region.WorldInfo;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * A search for a desert 10 chunks east of Alex takes him there; one for a biome the scanned
 * chunks don't have ends without moving him.
 */
class FindBiomeManagerTest {

    @Test
    void searchTeleportsToTheBiomeFound() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    World w = Bukkit.getWorlds().get(0);
	    alex.teleport(new Location(w, 0.5, 64, 0.5));
	    FindBiomeManager fm = new FindBiomeManager(CMI.getInstance());

	    fm.start(new FindBiomeInfo(alex, Biome.JUNGLE, new WorldInfo(w, 0, 0, 3)));
	    long until = System.currentTimeMillis() + 3000;
	    while (fm.FindBiomeInfo.containsKey(alex.getUniqueId()) && System.currentTimeMillis() < until)
		Thread.sleep(20);
	    assertFalse(fm.FindBiomeInfo.containsKey(alex.getUniqueId()));
	    assertEquals(0, alex.getLocation().getBlockX());

	    for (int x = 160; x < 176; x++)
		for (int z = 0; z < 16; z++)
		    w.setBiome(x, z, Biome.DESERT);
	    w.getBlockAt(168, 63, 8).setType(Material.SAND);
	    fm.start(new FindBiomeInfo(alex, Biome.DESERT, new WorldInfo(w, 0, 0, 12)));
	    until = System.currentTimeMillis() + 3000;
	    while (alex.getLocation().getBlockX() != 168 && System.currentTimeMillis() < until)
		Thread.sleep(20);
	    assertEquals(168, alex.getLocation().getBlockX());
	    assertEquals(64, alex.getLocation().getBlockY());
	}
    }
}
