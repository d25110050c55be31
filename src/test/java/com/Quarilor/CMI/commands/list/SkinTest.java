/*
 * Tests copying one player's skin onto another, the failure for a name never seen, and removing
 * the skin after a restart. A skin is the textures property of the game profile, and Bob and Carl
 * get made-up values so that a copy can be told apart. Two servers share one data folder, so the
 * chosen skin must be applied again when Bob rejoins.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

import com.mojang.authlib.properties.Property;

/**
 * skin, run by an operator (Alex) on Bob, with the skins of players seen on the server.
 */
class SkinTest {

    /**
     * Returns the value of the first textures property. Iterator.next throws if the profile has
     * none.
     */
    private static String textures(CraftPlayer player) {
	return player.getProfile().getProperties().get("textures").iterator().next().getValue();
    }

    @Test
    void skinIsPutOnTakenOffAndKeptOverARestart() throws Exception {
	File dir = Files.createTempDirectory("cmi-skin").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    CraftPlayer carl = ts.join("Carl");
	    ts.line("op Alex");
	    bob.getProfile().getProperties().put("textures", new Property("textures", "bob-skin", "sig"));
	    carl.getProfile().getProperties().put("textures", new Property("textures", "carl-skin", "sig"));
	    // The skin name comes first and the target second, so Carl's look goes onto Bob and Bob's
	    // user record keeps the name Carl. The reply is awaited rather than read straight away.
	    ts.line("Alex: /cmi skin Carl Bob");
	    TestServer.await(alex.getReceived(), "Changed skin to Carl look"::equals);
	    assertEquals("carl-skin", textures(bob));
	    assertEquals("Carl", CMI.getInstance().getPlayerManager().getUser(bob).getSkin());
	    // No skin service: a name never seen here has no skin.
	    ts.line("Alex: /cmi skin Zed Bob");
	    // On failure Bob keeps Carl's textures.
	    TestServer.await(alex.getReceived(), "Failed to apply skin"::equals);
	    assertEquals("carl-skin", textures(bob));
	}
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    // When Bob rejoins, his saved skin name is applied again, so he shows Carl's textures.
	    assertEquals("carl-skin", textures(bob));
	    ts.line("Alex: /cmi skin off Bob");
	    assertEquals("Applied default skin", alex.getReceived().get(alex.getReceived().size() - 1));
	    // off restores bob-skin, a value this second server never set on Bob's profile.
	    assertEquals("bob-skin", textures(bob));
	    alex.getReceived().clear();
	    // With no arguments only the usage line is printed.
	    ts.line("Alex: /cmi skin");
	    assertTrue(alex.getReceived().get(0).startsWith("/cmi skin [skinName/off/update]"));
	}
    }
}
