/*
 * Exercises tp, tptoggle, tpbypass, tphere, tppos, world, tpallworld and the tpa request family on
 * one server shared by every test. Permissions for Bob and Carl are set once at start. Before each
 * test, reset puts all three players back at (0.5, 64, 0.5) with teleport toggling off, so the
 * tests can run in any order. run clears every player's inbox and then types the line, so each
 * player's list holds just what that command sent them.
 */
package com.Quarilor.CMI.Modules.tp;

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
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Teleports and requests through /cmi: Alex is an operator, Bob and Carl hold only the nodes
 * given below.
 */
class TeleportCommandsTest {

    /**
     * Shared by all tests: it is created in start and shut down in stop, so block changes made by
     * one test stay for the rest.
     */
    static TestServer ts;
    static CraftPlayer alex;
    static CraftPlayer bob;
    static CraftPlayer carl;
    static World world;

    @BeforeAll
    static void start() throws Exception {
	ts = new TestServer();
	alex = ts.join("Alex");
	bob = ts.join("Bob");
	carl = ts.join("Carl");
	ts.line("op Alex");
	// Bob and Carl get the same set of nodes. Neither gets tpbypass or any other command, unlike
	// the operator Alex.
	for (String one : new String[] { "tp", "tpa", "tpahere", "tpaccept", "tpdeny", "tptoggle" }) {
	    bob.addAttachment(CMI.getInstance(), "cmi.command." + one, true);
	    carl.addAttachment(CMI.getInstance(), "cmi.command." + one, true);
	}
	world = Bukkit.getWorlds().get(0);
    }

    @AfterAll
    static void stop() {
	ts.close();
    }

    /** Everyone back on the ground at the spawn, nothing toggled. */
    @BeforeEach
    void reset() {
	for (CraftPlayer one : new CraftPlayer[] { alex, bob, carl }) {
	    one.teleport(new Location(world, 0.5, 64, 0.5));
	    // Turns off any tptoggle that an earlier test left on.
	    CMI.getInstance().getPlayerManager().getUser(one).setTeleportToggled(false, false);
	}
    }

    private static List<String> run(CraftPlayer who, String line) {
	// All three inboxes are cleared, not only the sender's, so messages this command sends to the
	// other players can be checked too.
	alex.getReceived().clear();
	bob.getReceived().clear();
	carl.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    /**
     * Compares each coordinate within 0.01 and puts the player's name and location in the failure
     * message.
     */
    private static void at(CraftPlayer who, double x, double y, double z) {
	assertEquals(x, who.getLocation().getX(), 0.01, who.getName() + " " + who.getLocation());
	assertEquals(y, who.getLocation().getY(), 0.01, who.getName() + " " + who.getLocation());
	assertEquals(z, who.getLocation().getZ(), 0.01, who.getName() + " " + who.getLocation());
    }

    @Test
    void tpGoesToAPlayerOnSafeGround() {
	bob.teleport(new Location(world, 20.5, 64, 20.5));
	assertTrue(run(alex, "/cmi tp Bob").get(0).startsWith("You have been teleported to Bob location"), alex.getReceived().toString());
	at(alex, 20.5, 64, 20.5);
	assertEquals(List.of("Can't find player with this name!"), run(alex, "/cmi tp Nobody"));
    }

    @Test
    void tptoggleRefusesOthersButNotBypass() {
	assertEquals(List.of("Prevented teleportation"), run(bob, "/cmi tptoggle"));
	bob.teleport(new Location(world, 30.5, 64, 30.5));
	// Carl has no way past Bob's toggle, so both a direct tp and a request are refused and Carl
	// stays at spawn. Alex, an operator, still gets through.
	assertEquals(List.of("Can't teleport to this player"), run(carl, "/cmi tp Bob"));
	assertEquals(List.of("Can't teleport to this player"), run(carl, "/cmi tpa Bob"));
	at(carl, 0.5, 64, 0.5);
	run(alex, "/cmi tp Bob");
	at(alex, 30.5, 64, 30.5);
	assertEquals(List.of("Allowed teleportation"), run(bob, "/cmi tptoggle"));
    }

    @Test
    void unsafeSpotIsRefusedUntilTpbypass() {
	// A shaft down to the void under Bob.
	for (int y = 0; y < 64; y++)
	    ((CraftBlock) world.getBlockAt(40, y, 40)).setTypeName("AIR");
	// The column from y 0 to 63 under Bob is all air, so the spot is refused with the Void reason,
	// and Alex stays put until he uses tpbypass.
	bob.teleport(new Location(world, 40.5, 64, 40.5));
	assertEquals(List.of("Teleport location is unsafe. Void", "Use /tpbypass to bypass this. You have 1m"), run(alex, "/cmi tp Bob"));
	at(alex, 0.5, 64, 0.5);
	assertEquals(List.of("Teleported to unsafe location"), run(alex, "/cmi tpbypass"));
	at(alex, 40.5, 64, 40.5);
	((CraftBlock) world.getBlockAt(50, 64, 50)).setTypeName("LAVA");
	bob.teleport(new Location(world, 50.5, 64, 50.5));
	// Lava in the block at Bob's feet gives the Lava reason as the first reply.
	assertEquals("Teleport location is unsafe. Lava", run(alex, "/cmi tp Bob").get(0));
    }

    @Test
    void tphereTpposAndWorld() {
	run(alex, "/cmi tppos 5 64 5");
	at(alex, 5, 64, 5);
	run(alex, "/cmi tphere Bob");
	at(bob, 5, 64, 5);
	assertTrue(bob.getReceived().contains("You got teleported to Alex location"), bob.getReceived().toString());
	assertEquals(List.of("Can't find player with this name!"), run(alex, "/cmi tppos 5 64 5 Nobody"));

	run(alex, "/cmi world nether");
	assertEquals("world_nether", alex.getWorld().getName());
	// In the nether, x and z are scaled by 0.125 and then centred: 5 × 0.125 + 0.5 = 1.125, at
	// height 32.
	at(alex, 5 * 0.125 + 0.5, 32, 5 * 0.125 + 0.5);
	assertEquals(List.of("Already here"), run(alex, "/cmi world nether"));
    }

    @Test
    void tpallworldMovesEveryoneInTheWorld() {
	World end = Bukkit.getWorld("world_the_end");
	alex.teleport(new Location(end, 0.5, 64, 0.5));
	// Alex stands in the end and names world, so everyone in world, meaning Bob and Carl, is moved
	// to the end.
	assertTrue(run(alex, "/cmi tpallworld world").contains("Teleportations started!"));
	assertEquals(end, bob.getWorld());
	assertEquals(end, carl.getWorld());
    }

    @Test
    void tpaAndTpahereAreAcceptedOrDenied() {
	alex.teleport(new Location(world, 60.5, 64, 60.5));
	run(bob, "/cmi tpa Alex");
	assertTrue(alex.getReceived().stream().anyMatch(l -> l.contains("Bob requests teleportation to you!")), alex.getReceived().toString());
	// A second tpa to the same player is refused while the first is still pending.
	assertEquals(List.of("You are already requesting that Alex accepts your teleportation request"), run(bob, "/cmi tpa Alex"));
	assertEquals(List.of("Teleportation accepted"), run(alex, "/cmi tpaccept Bob"));
	at(bob, 60.5, 64, 60.5);
	assertEquals(List.of("There is no teleport requests"), run(alex, "/cmi tpaccept Bob"));

	run(carl, "/cmi tpahere Bob");
	// With no name, tpaccept takes Carl's pending tpahere and brings Bob from 60.5 back to Carl at
	// 0.5.
	run(bob, "/cmi tpaccept");
	at(bob, 0.5, 64, 0.5);

	run(carl, "/cmi tpa Bob");
	assertEquals(List.of("Teleportation request denied"), run(bob, "/cmi tpdeny Carl"));
	assertTrue(carl.getReceived().contains("Bob denied your teleportation request"));
	assertEquals(List.of("There is no teleport requests"), run(bob, "/cmi tpaccept Carl"));
    }

    @Test
    void tpaallAndRequestsRunOut() {
	alex.teleport(new Location(world, 70.5, 64, 70.5));
	assertEquals(List.of("Request sent to all players"), run(alex, "/cmi tpaall"));
	run(carl, "/cmi tpaccept Alex");
	at(carl, 70.5, 64, 70.5);

	long time = CMI.getInstance().getConfigManager().TeleportTpaTime;
	// A request time of 0 makes Carl's request run out at once. The old value is restored in
	// finally because the server and its config are shared with later tests.
	CMI.getInstance().getConfigManager().TeleportTpaTime = 0;
	try {
	    run(carl, "/cmi tpa Bob");
	    // An unrelated command from Bob sits between the request and the accept.
	    ts.line("Bob: /cmi version");
	    assertEquals(List.of("There is no teleport requests"), run(bob, "/cmi tpaccept Carl"));
	} finally {
	    CMI.getInstance().getConfigManager().TeleportTpaTime = time;
	}
    }
}
