/*
 * Writes a config with a one-second warm-up before the server starts. Checks that an accepted tpa
 * first announces the wait and only later moves Bob, and that moving during the wait calls the
 * teleport off.
 */
package com.Quarilor.CMI.Modules.tp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * An accepted request waits Teleport.WarmUp.Seconds (here 1) and is called off when the player
 * moves meanwhile.
 */
class WarmUpTest {

    @Test
    void acceptedRequestWaitsAndMovingCancels() throws Exception {
	File dir = Files.createTempDirectory("cmi-test").toFile();
	new File(dir, "plugins/CMI").mkdirs();
	// The config is written before TestServer is built, so the plugin reads it at startup. The
	// plugins/CMI folder is made first so the file has somewhere to go.
	Files.writeString(new File(dir, "plugins/CMI/config.yml").toPath(), "Teleport:\n  WarmUp:\n    Seconds: 1\n");
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    ts.line("op Bob");
	    World w = Bukkit.getWorlds().get(0);
	    alex.teleport(new Location(w, 20.5, 64, 20.5));

	    ts.line("Bob: /cmi tpa Alex");
	    bob.getReceived().clear();
	    ts.line("Alex: /cmi tpaccept Bob");
	    assertEquals(List.of("Alex accepted request", "Teleporting in 1 seconds, don't move"), bob.getReceived());
	    // Right after the accept Bob has not moved yet. The loop then polls for up to about 5
	    // seconds until he reaches Alex at x 20.5.
	    assertEquals(0.5, bob.getLocation().getX(), 0.01);
	    for (int i = 0; i < 100 && bob.getLocation().getX() != 20.5; i++)
		Thread.sleep(50);
	    assertEquals(20.5, bob.getLocation().getX(), 0.01);

	    bob.teleport(new Location(w, 0.5, 64, 0.5));
	    ts.line("Bob: /cmi tpa Alex");
	    ts.line("Alex: /cmi tpaccept Bob");
	    // Bob moves 5 blocks during the warm-up, so the teleport is canceled and he stays at x
	    // 5.5.
	    bob.teleport(new Location(w, 5.5, 64, 0.5));
	    TestServer.await(bob.getReceived(), l -> l.equals("Teleportation canceled, you moved"));
	    assertEquals(5.5, bob.getLocation().getX(), 0.01);
	}
    }
}
