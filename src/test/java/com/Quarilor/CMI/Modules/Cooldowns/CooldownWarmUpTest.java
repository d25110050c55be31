/*
 * Puts cooldown and warm-up seconds straight into the config manager's maps, keyed by the command
 * text without its slash, then types commands as an op'd player and reads the replies. The first
 * test checks that a second run within 30 seconds is refused; the second checks that a 1-second
 * warm-up holds the home teleport back, lets it happen, and that the 60-second cooldown then
 * starts.
 */
package com.Quarilor.CMI.Modules.Cooldowns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_15_R1.block.CraftBlock;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * The Cooldowns and WarmUps settings on the /cmi commands a player types.
 */
class CooldownWarmUpTest {

    @Test
    void cooldownRefusesASecondRun() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Bob");
	    CMI.getInstance().getConfigManager().getCooldowns().put("cmi version", 30);
	    ts.line("Bob: /cmi version");
	    // version answers from a task of its own
	    TestServer.await(bob.getReceived(), l -> l.startsWith("Server version"));
	    bob.getReceived().clear();
	    ts.line("Bob: /cmi version");
	    // The time left is just under the 30 set, and the prefix checks it only to its first
	    // digit.
	    assertTrue(bob.getReceived().size() == 1 && bob.getReceived().get(0).startsWith("You can use this command again in 2"), bob.getReceived().toString());
	}
    }

    @Test
    void warmUpDelaysHomeThenItsCooldownStarts() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Bob");
	    World w = Bukkit.getWorlds().get(0);
	    ((CraftBlock) w.getBlockAt(30, 63, 30)).setTypeName("STONE");
	    bob.teleport(new Location(w, 30.5, 64, 30.5));
	    ts.line("Bob: /cmi sethome h1");
	    bob.teleport(new Location(w, 0.5, 64, 0.5));
	    CMI.getInstance().getConfigManager().getCooldowns().put("cmi home", 60);
	    CMI.getInstance().getConfigManager().getWarmUps().put("cmi home", 1);
	    bob.getReceived().clear();
	    ts.line("Bob: /cmi home h1");
	    // Only the warm-up notice arrives at first, and he hasn't moved yet.
	    assertEquals(List.of("Teleporting in 1 seconds, don't move"), bob.getReceived());
	    assertEquals(0.5, bob.getLocation().getX(), 0.01);
	    TestServer.await(bob.getReceived(), l -> l.equals("Teleported to home: h1"));
	    assertEquals(30.5, bob.getLocation().getX(), 0.01);
	    bob.getReceived().clear();
	    ts.line("Bob: /cmi home h1");
	    // Likewise the time left is just under the 60 set, checked only to its first digit.
	    assertTrue(bob.getReceived().get(0).startsWith("You can use this command again in 5"), bob.getReceived().toString());
	}
    }
}
