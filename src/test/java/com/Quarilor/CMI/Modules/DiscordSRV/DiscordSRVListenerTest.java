/*
 * Builds a CraftServer by hand rather than through TestServer, so DiscordSRV, described by an
 * inline plugin.yml, can be loaded beside CMI. After Discord id "42" is linked to Alex, a
 * pre-process event from that id is cancelled and CMI shows it in game in Alex's chat format, with
 * the tag resolved and a bell sound for Bob. An event from an unlinked id is left uncancelled. The
 * finally block shuts the server down even when an assertion fails.
 */
package com.Quarilor.CMI.Modules.DiscordSRV;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.TestServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.craftbukkit.v1_15_R1.CraftServer;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.jupiter.api.Test;

import github.scarsz.discordsrv.DiscordSRV;
import github.scarsz.discordsrv.api.events.DiscordGuildMessagePreProcessEvent;

/**
 * A Discord message of a linked account shows in the player's chat format, with @ tags; one of an
 * unlinked account is left to DiscordSRV. In-game chat gets the same format and tags.
 */
class DiscordSRVListenerTest {

    @Test
    void linkedDiscordMessageGetsTheChatFormat() throws Exception {
	File dir = Files.createTempDirectory("cmi-dsrv").toFile();
	CraftServer server = new CraftServer(dir);
	try {
	    // loaded before DiscordSRV, the plugin is still enabled after it and hooks it
	    server.loadPlugin(getClass().getClassLoader());
	    String yml = "name: DiscordSRV\nmain: github.scarsz.discordsrv.DiscordSRV\nversion: 1\n";
	    server.getPluginManager().loadPlugin(new PluginDescriptionFile(new ByteArrayInputStream(yml.getBytes(StandardCharsets.UTF_8))),
		getClass().getClassLoader(), new File(dir, "plugins/DiscordSRV"), null);
	    server.start();
	    server.enablePlugins();
	    CraftPlayer alex = server.join("Alex");
	    CraftPlayer bob = server.join("Bob");
	    DiscordSRV.getPlugin().getAccountLinkManager().link("42", alex.getUniqueId());
	    bob.getReceived().clear();
	    // The author id and the message text are given as lambdas.
	    DiscordGuildMessagePreProcessEvent ev = DiscordSRV.api.callEvent(new DiscordGuildMessagePreProcessEvent(() -> "42", () -> "hi @bob"));
	    assertTrue(ev.isCancelled());
	    // "@bob" becomes "@Bob", the tagged player's own name.
	    TestServer.await(bob.getReceived(), "Alex: hi @Bob"::equals);
	    assertTrue(bob.getEffectsSeen().contains("SOUND BLOCK_NOTE_BLOCK_BELL"));
	    // Id "7" is linked to nobody, so the event is left to DiscordSRV.
	    assertFalse(DiscordSRV.api.callEvent(new DiscordGuildMessagePreProcessEvent(() -> "7", () -> "who?")).isCancelled());
	    // chat in the game: the group format and the tag
	    bob.getReceived().clear();
	    server.handleLine("Bob: look @Alex");
	    assertEquals(List.of("Bob: look @Alex"), bob.getReceived());
	} finally {
	    server.shutdown();
	}
    }
}
