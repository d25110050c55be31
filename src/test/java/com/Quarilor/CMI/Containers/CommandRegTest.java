/*
 * Writes Alias.yml before the server starts, defining a shout alias that needs its permission and
 * a c alias that does not. It checks both typed in chat and run through dispatchCommand, where the
 * registered command also checks the permission. It then removes one alias, adds another through
 * the alias manager and saves. A second server on the same folder must register only the saved
 * one.
 */
package com.Quarilor.CMI.Containers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * A custom alias needing cmi.customalias.[alias], typed by players with and without it and run as
 * the server command it is registered as.
 */
class CommandRegTest {

    @Test
    void aliasTypedWithAndWithoutItsPermission() throws Exception {
	File dir = Files.createTempDirectory("cmi-reg").toFile();
	new File(dir, "plugins/CMI").mkdirs();
	Files.writeString(new File(dir, "plugins/CMI/Alias.yml").toPath(),
	    "CustomAlias:\n  shout:\n    Cmds:\n    - broadcast! [playerName] shouts $1-\n    Perm: true\n  c:\n    Cmds:\n    - cmi $1-\n");
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    // Opping gives the first player the cmi.customalias.shout permission; the second player
	    // stays without it.
	    ts.line("op Alex");
	    ts.line("Alex: /shout hello all");
	    assertTrue(bob.getReceived().contains("Alex shouts hello all"), bob.getReceived().toString());

	    bob.getReceived().clear();
	    ts.line("Bob: /shout hi");
	    assertTrue(bob.getReceived().contains("You don't have permission!"), bob.getReceived().toString());
	    assertTrue(ts.console().contains("Bob doesn't have permission for: cmi.customalias.shout"), ts.console().toString());
	    // A denied shout must reach nobody else, not just leave a notice for the sender.
	    assertFalse(alex.getReceived().contains("Bob shouts hi"), alex.getReceived().toString());

	    // Run as a server command (not typed in the chat): the registered command checks too.
	    bob.getReceived().clear();
	    // dispatchCommand skips chat handling, so a second denial here shows the registered
	    // command checks the permission on its own.
	    Bukkit.dispatchCommand(bob, "shout again");
	    assertTrue(bob.getReceived().contains("You don't have permission!"), bob.getReceived().toString());
	    Bukkit.dispatchCommand(alex, "shout again");
	    assertTrue(bob.getReceived().contains("Alex shouts again"), bob.getReceived().toString());
	    Bukkit.dispatchCommand(alex, "c version");
	    TestServer.await(alex.getReceived(), l -> l.equals("CMI: 1.0.0"));

	    CMI.getInstance().getAliasManager().removeCustom(CMI.getInstance().getAliasManager().getCustom().get("shout"));
	    // Removing the alias also takes it out of the server's command map at once.
	    assertNull(ts.server.getCommandMap().getCommand("shout"));
	    CMI.getInstance().getAliasManager().addCustom(new CommandAlias("whisper", Arrays.asList("msg! Bob psst"), false));
	    // saveNew writes the change to Alias.yml, which is the only way it reaches the next server
	    // on this folder.
	    CMI.getInstance().getAliasManager().saveNew();
	}
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer bob = ts.join("Bob");
	    assertNotNull(ts.server.getCommandMap().getCommand("whisper"));
	    // The removed alias is still missing after the restart, so the saved file no longer holds
	    // it.
	    assertNull(ts.server.getCommandMap().getCommand("shout"));
	    ts.line("Bob: /whisper");
	    assertTrue(bob.getReceived().contains("psst"), bob.getReceived().toString());
	}
    }
}
