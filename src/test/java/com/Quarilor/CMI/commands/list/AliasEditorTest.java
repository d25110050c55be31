/*
 * Uses aliaseditor to make an alias hi for cmi version and add a second command to it, and checks
 * the usage and permission replies. After close it reads Alias.yml from disk. After a restart it
 * checks that the alias still runs until it is removed.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * aliaseditor: a new alias made, listed, used, kept in Alias.yml over a restart and removed.
 */
class AliasEditorTest {

    @Test
    void newAliasListedUsedKeptAndRemoved() throws Exception {
	File dir = Files.createTempDirectory("cmi-aliased").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    // The text after new is split at the dash into the alias name hi and its first command.
	    ts.line("Alex: /cmi aliaseditor new hi-cmi version");
	    assertTrue(alex.getReceived().contains("1. cmi version [X]"), alex.getReceived().toString());
	    // The line typed after the add prompt comes back as "<alias> add <text>".
	    ts.line("Alex: /cmi aliaseditor hi add cmi info");
	    alex.getReceived().clear();
	    // A name with no dash gets the usage line instead.
	    ts.line("Alex: /cmi aliaseditor new nodash");
	    assertTrue(alex.getReceived().contains("/cmi aliaseditor (new) (alias-cmd)"), alex.getReceived().toString());
	    alex.getReceived().clear();
	    ts.line("Alex: /cmi aliaseditor");
	    assertTrue(alex.getReceived().stream().anyMatch(l -> l.startsWith("1. hi")), alex.getReceived().toString());
	    ts.line("Bob: /cmi aliaseditor");
	    assertTrue(bob.getReceived().contains("You don't have permission!"), bob.getReceived().toString());
	}
	// Read after the first server is closed; both commands of the alias are in the file.
	assertTrue(Files.readString(new File(dir, "plugins/CMI/Alias.yml").toPath()).contains("cmi version"));
	assertTrue(Files.readString(new File(dir, "plugins/CMI/Alias.yml").toPath()).contains("cmi info"));
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    ts.line("Alex: /hi");
	    // Typing /hi runs cmi version, whose answer comes later, so the test waits for the version
	    // line.
	    TestServer.await(alex.getReceived(), l -> l.equals("CMI: 1.0.0"));
	    ts.line("Alex: /cmi aliaseditor hi remove");
	    // The file is checked right after remove, so the removal must be written at once.
	    assertFalse(Files.readString(new File(dir, "plugins/CMI/Alias.yml").toPath()).contains("cmi version"));
	}
    }
}
