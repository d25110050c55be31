/*
 * Starts a test server twice on one data folder. The first run uses the generated config and
 * checks the greeting for a new player, the quit and join lines another player sees, and the
 * server's own death line. Between the runs config.yml is edited on disk to stop hiding join
 * messages and turn on custom death messages. The first server must be closed before the edit so
 * the second one reads the changed file.
 */
package com.Quarilor.CMI.AllListeners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * Join, first join, quit and death messages, with custom death messages and join messages hidden
 * above one online player in config.yml.
 */
class CustomMessagesTest {

    @Test
    void joinQuitFirstJoinAndDeathMessages() throws Exception {
	File dir = Files.createTempDirectory("cmi-msgs").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    assertEquals(List.of("Welcome Alex to the server!"), alex.getReceived());
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("quit Bob");
	    assertEquals(" Bob left the game", alex.getReceived().get(alex.getReceived().size() - 1));
	    ts.join("Bob");
	    assertEquals(" Bob joined the game", alex.getReceived().get(alex.getReceived().size() - 1));
	    // the server's death message stays while custom ones are off
	    alex.getReceived().clear();
	    alex.damage(100, bob);
	    assertEquals(List.of("Alex died"), alex.getReceived());
	}
	File config = new File(dir, "plugins/CMI/config.yml");
	String text = Files.readString(config.toPath());
	// The replacements match the generated file's exact text, comment lines included. If that text
	// differs, replace does nothing and the later asserts fail.
	text = text.replace("  Login:\n    # No join message at all\n    Disabled: false", "  Login:\n    Disabled: false").replaceFirst("AutoHideFrom: 0", "AutoHideFrom: 1");
	text = text.replace("DeathMessages:\n  # Enable or disable custom death messages\n  Enabled: false", "DeathMessages:\n  Enabled: true");
	Files.writeString(config.toPath(), text);
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.join("Bob");
	    // With the hide limit at one online player, the second player's join is not shown to the
	    // first.
	    assertFalse(alex.getReceived().stream().anyMatch(l -> l.contains("Bob joined")), alex.getReceived().toString());
	    CraftPlayer bob = (CraftPlayer) ts.server.getPlayerExact("Bob");
	    alex.getReceived().clear();
	    alex.damage(100, bob);
	    // The custom death line is pinned exactly as rendered and must reach the console as well
	    // as the player.
	    assertEquals(List.of("fall downBob"), alex.getReceived());
	    assertTrue(ts.console().contains("fall downBob"));
	}
    }
}
