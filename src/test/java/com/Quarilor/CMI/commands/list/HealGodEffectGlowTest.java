/*
 * Checks heal, effect, god and glow as an operator uses them on Bob. Results are read from the
 * Bukkit player and from CMI's user data and version adapter, and each test starts its own server.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/**
 * heal, effect, god and glow, run by an operator (Alex) on Bob.
 */
class HealGodEffectGlowTest {

    /**
     * Clears the player's lines so the list returned holds only this command's replies.
     */
    private static List<String> run(TestServer ts, CraftPlayer who, String line) {
	who.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void healByAmountAndPercent() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    bob.setHealth(4);
	    bob.setFoodLevel(3);
	    // Heal adds the amount to health, so 4 plus 5 gives 9, and fills food to 20 whatever the
	    // amount.
	    assertEquals(List.of("You have healed Bob (Online)."), run(ts, alex, "/cmi heal Bob 5"));
	    assertEquals(9, bob.getHealth());
	    assertEquals(20, bob.getFoodLevel());
	    // A percentage is of maximum health: 25% of 20 is 5, so 9 becomes 14.
	    run(ts, alex, "/cmi heal Bob 25%");
	    assertEquals(14, bob.getHealth());
	    // With no amount Bob is healed to full.
	    run(ts, alex, "/cmi heal Bob");
	    assertEquals(20, bob.getHealth());
	    assertEquals(List.of("Can't find player with this name!"), run(ts, alex, "/cmi heal Zed"));
	    // Bob is not an operator, so he may not heal others.
	    assertEquals(List.of("You don't have permission!"), run(ts, bob, "/cmi heal Alex"));
	}
    }

    @Test
    void effectAddsExtendsAndClears() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    // The alias nightvision is accepted and reported under the effect's own name.
	    assertEquals(List.of("Potion effect night_vision added to Bob for 30sec with power of 2 (Online)."), run(ts, alex, "/cmi effect Bob nightvision 30 2"));
	    // A power of 2 is stored as amplifier 1, since amplifiers count from 0.
	    assertEquals(1, bob.getPotionEffect(PotionEffectType.NIGHT_VISION).getAmplifier());
	    // A leading + adds to the time left: 30 plus 10 seconds is 40, which at 20 ticks a second
	    // is 800 ticks.
	    run(ts, alex, "/cmi effect Bob night_vision +10 2");
	    assertEquals(800, bob.getPotionEffect(PotionEffectType.NIGHT_VISION).getDuration());
	    // An unknown effect name is answered with the usage line.
	    assertEquals("/cmi effect [playername/all] [effect/clear] (duration) (multiplier) (-s) (-visual)", run(ts, alex, "/cmi effect Bob nosuch").get(0));
	    // Taking more than is left ends only that effect.
	    run(ts, alex, "/cmi effect Bob speed 30");
	    run(ts, alex, "/cmi effect Bob night_vision -100");
	    assertNull(bob.getPotionEffect(PotionEffectType.NIGHT_VISION));
	    assertNotNull(bob.getPotionEffect(PotionEffectType.SPEED));
	    assertEquals(List.of("Potion effects have been cleared for Bob (Online)."), run(ts, alex, "/cmi effect Bob clear"));
	    assertTrue(bob.getActivePotionEffects().isEmpty());
	}
    }

    @Test
    void godAndGlow() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    assertEquals(List.of("You have set god to true for Bob (Online)."), run(ts, alex, "/cmi god Bob"));
	    assertTrue(CMI.getInstance().getNMS().getGodMode(bob));
	    // god with no state flips the current one, so this second call turns it off.
	    run(ts, alex, "/cmi god Bob");
	    assertFalse(CMI.getInstance().getNMS().getGodMode(bob));
	    assertEquals(List.of("Can't find player with this name!"), run(ts, alex, "/cmi god Zed"));

	    run(ts, alex, "/cmi glow Bob red");
	    assertTrue(bob.isGlowing());
	    // The glow colour is also stored on the CMI user, and false sets it back to null.
	    assertEquals(ChatColor.RED, CMI.getInstance().getPlayerManager().getUser(bob).getGlow());
	    run(ts, alex, "/cmi glow Bob false");
	    assertFalse(bob.isGlowing());
	    assertNull(CMI.getInstance().getPlayerManager().getUser(bob).getGlow());
	    assertEquals(List.of("You don't have permission!"), run(ts, bob, "/cmi glow Alex red"));
	}
    }
}
