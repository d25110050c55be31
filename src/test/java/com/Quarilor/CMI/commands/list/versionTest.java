/*
 * Runs the version command from the console, which gets the plugin and server versions, and from a
 * player, who is refused until made operator and then gets the plugin version.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.TestServer;

import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

class versionTest {

    @Test
    void versionAnswersConsoleAndPlayer() throws Exception {
	try (TestServer ts = new TestServer()) {
	    ts.line("cmi version");
	    TestServer.await(ts.console(), l -> l.equals("CMI: 1.0.0"));
	    TestServer.await(ts.console(), l -> l.equals("Server version: Spigot 1.15.2-R0.1-SNAPSHOT"));

	    CraftPlayer alex = ts.join("Alex");
	    ts.line("Alex: /cmi version");
	    assertTrue(alex.getReceived().contains("You don't have permission!"));
	    ts.line("op Alex");
	    ts.line("Alex: /cmi version");
	    TestServer.await(alex.getReceived(), l -> l.equals("CMI: 1.0.0"));
	}
    }
}
