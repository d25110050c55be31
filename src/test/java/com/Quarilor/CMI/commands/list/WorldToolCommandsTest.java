/*
 * Checks smite, shoot, entityinfo and solve, with an operator Alex and a second player Bob as
 * target, through chat and console lines on a TestServer. Each test reads the player's received
 * messages or the console log, and then the world state: Bob's health, the projectiles spawned and
 * their velocity, or what a wolf in Alex's view reports.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.TestServer;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LargeFireball;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.Tameable;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * smite, shoot, entityinfo and solve.
 */
class WorldToolCommandsTest {

    /**
     * Clears the player's received messages, runs the line as typed by that player through the
     * server, and returns that same list without copying it.
     */
    private static List<String> run(TestServer ts, CraftPlayer who, String line) {
	who.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void smiteStrikesThePlayerUnlessTheConsoleNamesNone() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    double health = bob.getHealth();
	    run(ts, alex, "/cmi smite Bob");
	    assertTrue(bob.getReceived().contains("You got smited!"));
	    // Bob stands next to Alex's target, so the bolt takes 5 health from him.
	    assertEquals(health - 5, bob.getHealth(), 0.001, "the bolt hurts those near it");
	    bob.getReceived().clear();
	    // With -s, Alex gets no reply and Bob gets no message.
	    assertEquals(List.of(), run(ts, alex, "/cmi smite Bob -s"));
	    assertTrue(bob.getReceived().isEmpty(), "-s keeps the target's message back");
	    assertEquals(List.of("Can't find player with this name!"), run(ts, alex, "/cmi smite Nobody"));
	    // Moving Alex 100 blocks up leaves no block in view to strike, so a plain smite falls back
	    // to the usage line.
	    alex.teleport(alex.getLocation().add(0, 100, 0));
	    assertEquals("/cmi smite (playerName) (-s)", run(ts, alex, "/cmi smite").get(0), "nothing in view: no strike");
	    ts.console().clear();
	    // The console has no eyes to aim with, so an untargeted smite prints usage there too.
	    ts.line("cmi smite");
	    assertTrue(ts.console().get(0).startsWith("/cmi smite"));
	}
    }

    @Test
    void shootFiresTheTypeAtTheTargetWithTheSpeed() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    // Bob is now 10 blocks along +X at the same height, so a shot aimed at him moves almost
	    // entirely along X.
	    bob.teleport(bob.getLocation().add(10, 0, 0));
	    run(ts, alex, "/cmi shoot snowball -t:Bob 3");
	    Snowball ball = alex.getWorld().getEntitiesByClass(Snowball.class).iterator().next();
	    assertEquals(alex, ball.getShooter());
	    // The trailing 3 sets the speed: the velocity's length is 3 and, aimed at Bob, its X part
	    // is just under 3.
	    assertEquals(3, ball.getVelocity().length(), 0.001);
	    assertTrue(ball.getVelocity().getX() > 2.9, "aimed at Bob: " + ball.getVelocity());
	    // With no arguments the command fires a large fireball along Alex's view.
	    run(ts, alex, "/cmi shoot");
	    assertEquals(1, alex.getWorld().getEntitiesByClass(LargeFireball.class).size());
	    assertEquals(List.of("Can't find player with this name!"), run(ts, alex, "/cmi shoot Nobody"));
	}
    }

    @Test
    void entityinfoDescribesTheEntityLookedAt() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    Location at = alex.getLocation();
	    // Yaw 0 and pitch 0 make Alex look straight south, at the spot 4 blocks along +Z where the
	    // wolf is spawned.
	    at.setYaw(0);
	    at.setPitch(0);
	    alex.teleport(at);
	    assertEquals(List.of("Look at an entity"), run(ts, alex, "/cmi entityinfo"));
	    Tameable wolf = (Tameable) alex.getWorld().spawnEntity(at.clone().add(0, 0, 4), EntityType.WOLF);
	    wolf.setOwner(alex);
	    wolf.setTamed(true);
	    List<String> got = run(ts, alex, "/cmi entityinfo");
	    // The type is checked on the second line of the reply.
	    assertEquals("Entity Type: WOLF", got.get(1));
	    assertTrue(got.contains("Tamed: true") && got.contains("Owner: Alex"), got.toString());
	}
    }

    @Test
    void solveWorksOutTheEquationOrNamesTheBadInput() throws Exception {
	try (TestServer ts = new TestServer()) {
	    // 3*(4-1)^2 is 3*9 = 27, so the result is 29.0.
	    ts.line("cmi solve 2+3*(4-1)^2");
	    // sqrt(16) is 4, and -4/0.5 gives -8; the remainder of -8 by 3 keeps the sign of the
	    // dividend, so the result is -2.0.
	    ts.line("cmi solve -sqrt(16)/0.5%3");
	    // An operator with no operand, or an unclosed bracket, is reported as incorrect input.
	    ts.line("cmi solve 2+*3");
	    ts.line("cmi solve (1+2");
	    // The four replies are the last four console lines, in the order the lines were sent.
	    assertEquals(List.of("Result: 29.0", "Result: -2.0", "Incorrect input: 2+*3", "Incorrect input: (1+2"), ts.console().subList(ts.console().size() - 4, ts.console().size()));
	}
    }
}
