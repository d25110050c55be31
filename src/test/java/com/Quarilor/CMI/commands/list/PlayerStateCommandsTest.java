/*
 * Runs commands that change a player's state as the operator Alex on Bob, then reads the effect
 * back from the player object or from the replies. The checks cover food, game mode, exp and max
 * health, and the refusals for unknown names and missing permission. They also cover timed flight
 * and god mode (including a restart on a shared directory), sitting, riding, shaking off and
 * particle effects. run clears the sender's messages first, so each returned list holds only that
 * command's replies.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.entity.ArmorStand;
import org.junit.jupiter.api.Test;

/**
 * feed, gm, exp, maxhp, tfly, tgod, sit, ride, shakeitoff and panimation, run by an operator (Alex) on Bob.
 */
class PlayerStateCommandsTest {

    /**
     * The list is cleared before sending, so the returned list holds only replies to this line.
     */
    private static List<String> run(TestServer ts, CraftPlayer who, String line) {
	who.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void feedGmExpAndMaxhpChangeTheTarget() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    bob.setFoodLevel(3);
	    // Only Bob's messages from the feed are left to compare.
	    bob.getReceived().clear();
	    run(ts, alex, "/cmi feed Bob");
	    assertEquals(20, bob.getFoodLevel());
	    assertEquals(List.of("You have been fed by Alex."), bob.getReceived());

	    assertTrue(run(ts, alex, "/cmi gm c Bob").get(0).contains("to gamemode Creative"));
	    assertEquals(GameMode.CREATIVE, bob.getGameMode());

	    run(ts, alex, "/cmi exp Bob add 100");
	    // 100 exp gives level 7. Levels 0 to 6 need 7+9+11+13+15+17+19 = 91 exp, which leaves 9
	    // toward level 8, as the next reply says.
	    assertEquals(7, bob.getLevel());
	    assertEquals(List.of("Bob is at 7lvl with 9exp or with 100exp in total."), run(ts, alex, "/cmi exp Bob"));
	    run(ts, alex, "/cmi exp Bob take 300");
	    // Taking 300 when Bob has 100 leaves him at level 0.
	    assertEquals(0, bob.getLevel());
	    assertEquals(List.of("Can't find player with this name!"), run(ts, alex, "/cmi exp Nobody add 100"));
	    // An unknown target leaves the sender unchanged.
	    assertEquals(0, alex.getLevel());

	    run(ts, alex, "/cmi maxhp Bob set 30");
	    assertEquals(30, bob.getMaxHealth());
	    // Values above 200 are refused, and the earlier 30 stays.
	    assertEquals(List.of("Number can't be more than 200!"), run(ts, alex, "/cmi maxhp Bob set 500"));
	    assertEquals(30, bob.getMaxHealth());
	}
    }

    @Test
    void othersNeedPermissionAndUnknownPlayersAreNamed() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    assertEquals(List.of("Can't find player with this name!"), run(ts, alex, "/cmi feed Zed"));
	    assertEquals(List.of("Can't find player with this name!"), run(ts, alex, "/cmi gm s Zed"));
	    // Bob is not an operator, so he cannot change another player's game mode, and Alex stays
	    // in survival.
	    assertEquals(List.of("You don't have permission!"), run(ts, bob, "/cmi gm c Alex"));
	    assertEquals(GameMode.SURVIVAL, alex.getGameMode());
	}
    }

    @Test
    void timedFlightAndGodAreKeptOverARestartAndEnd() throws Exception {
	File dir = Files.createTempDirectory("cmi-tfly").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    // 60 seconds are shown as 1m.
	    assertEquals(List.of("You have set Bob temporary fly for the next 1m"), run(ts, alex, "/cmi tfly Bob 60"));
	    assertTrue(bob.getAllowFlight());
	    // A second may pass between the two commands, so the new total is 1m 29s or 1m 30s.
	    assertTrue(run(ts, alex, "/cmi tfly Bob +30").get(0).matches("You have added  an additional 30s \\(1m (29|30)s\\) for Bob"));
	    assertEquals(List.of("You have set Bob temporary god for the next 2s"), run(ts, alex, "/cmi tgod Bob 2"));
	    // God mode shows as a very large number of no-damage ticks, and these drop to 0 when it
	    // ends.
	    assertTrue(bob.getNoDamageTicks() > 1000, "ticks " + bob.getNoDamageTicks());
	    TestServer.await(bob.getReceived(), "Temporary god mode is disabled!"::equals);
	    assertEquals(0, bob.getNoDamageTicks());
	    assertEquals(List.of("Temporary god mode is not enabled for player"), run(ts, alex, "/cmi tgod Bob"));
	}
	// Bob is not online on the new server, yet his timed flight was kept. Its end is still more
	// than 80 seconds away.
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    assertTrue(run(ts, alex, "/cmi tfly Bob").get(0).matches("Temporary fly mode enabled for next 1m 2\\ds"));
	    Long until = CMI.getInstance().getPlayerManager().getUser("Bob").getTfly();
	    assertTrue(until > System.currentTimeMillis() + 80000);
	    ts.join("Bob");
	    // A duration of 0 turns timed flight into flight until Bob logs out.
	    run(ts, alex, "/cmi tfly Bob 0");
	    assertEquals(List.of("Temporary fly mode enabled until relog"), run(ts, alex, "/cmi tfly Bob"));
	}
    }

    @Test
    void tgodKeepsOffHitsNoHigherThanTheLast() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    // Alex punches Bob. The hp bar Alex sees shows 19.0, so a punch takes 1.
	    ts.line("useentity Alex " + bob.getEntityId() + " left");
	    assertTrue(CMI.getInstance().getPlayerManager().getUser(alex).getBossBar("CMIHpBar").getBar().getTitle().contains("19.0"));
	    // Waits for the no-damage ticks left by the punch to run down, so they do not hide what
	    // tgod does.
	    while (bob.getNoDamageTicks() > 10)
		Thread.sleep(50);
	    run(ts, alex, "/cmi tgod Bob 1");
	    ts.line("useentity Alex " + bob.getEntityId() + " left");
	    // Under tgod the punch, no higher than the last hit, takes nothing.
	    assertEquals(19, bob.getHealth(), 0.001);
	    // The bolt's 5 counts only by what it is above the last hit.
	    run(ts, alex, "/cmi smite Bob");
	    // The bolt's 5 is 4 above the last hit of 1, so health goes from 19 to 15.
	    assertEquals(15, bob.getHealth(), 0.001);
	    TestServer.await(bob.getReceived(), "Temporary god mode is disabled!"::equals);
	    ts.line("useentity Alex " + bob.getEntityId() + " left");
	    // Once tgod ends, a punch takes 1 again: 15 becomes 14.
	    assertEquals(14, bob.getHealth(), 0.001);
	}
    }

    @Test
    void sitRideAndShakeItOff() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    ts.line("op Bob");
	    Location at = alex.getLocation();
	    // Alex starts on the ground before sitting.
	    assertTrue(alex.isOnGround());
	    run(ts, alex, "/cmi sit");
	    assertTrue(alex.getVehicle() instanceof ArmorStand);
	    TestServer.awaitBar(alex, one -> one.endsWith("You are sitting now"));
	    run(ts, alex, "/cmi sit");
	    assertNull(alex.getVehicle());
	    TestServer.awaitBar(alex, one -> one.endsWith("You are no longer sitting"));
	    // Without a player prefix the line comes from the console, which cannot sit.
	    ts.line("cmi sit");
	    TestServer.await(ts.console(), "You can only use this in game!"::equals);

	    bob.teleport(at.clone().add(0, 0, 2));
	    alex.teleport(at.clone().setDirection(new org.bukkit.util.Vector(0, 0, 1)));
	    // Bob stands 2 blocks along +z and Alex faces +z, so Alex rides Bob.
	    assertEquals(List.of("You are riding Bob"), run(ts, alex, "/cmi ride"));
	    assertEquals(bob, alex.getVehicle());
	    assertEquals(List.of("You have shaken off: Alex"), run(ts, bob, "/cmi shakeitoff"));
	    assertNull(alex.getVehicle());
	    assertEquals(List.of("Nothing to shake off"), run(ts, bob, "/cmi shakeitoff"));
	    alex.teleport(at.clone().setDirection(new org.bukkit.util.Vector(0, 0, -1)));
	    // Facing -z, away from Bob, ride answers with a single line and Alex does not mount Bob.
	    assertEquals(1, run(ts, alex, "/cmi ride").size());
	    assertFalse(bob.getPassengers().contains(alex));
	}
    }

    @Test
    void panimationShowsTheEffectAroundTheTarget() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    run(ts, alex, "/cmi panimation effect:flame;count:5;target:Bob");
	    // The effect is shown around the target and seen by both players.
	    assertEquals(List.of("PARTICLE FLAME x5"), bob.getEffectsSeen());
	    assertEquals(List.of("PARTICLE FLAME x5"), alex.getEffectsSeen());
	    bob.getEffectsSeen().clear();
	    run(ts, alex, "/cmi panimation effect:sparkles;target:Bob");
	    run(ts, alex, "/cmi panimation effect:flame;target:Zed");
	    // An unknown effect name and an unknown target both show nothing.
	    assertEquals(List.of(), bob.getEffectsSeen());
	}
    }
}
