/*
 * Builds a CraftServer by hand: the plugin is loaded first, then the two placeholder plugins from
 * the test class path. The checks cover the hook message on the console, each plugin's filling of
 * cmi placeholders, and a broadcast filled by both. Each test starts its own server in a new temp
 * directory and shuts it down in finally, so a failed assert does not leave a server running.
 */
package com.Quarilor.CMI.Modules.Placeholders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.craftbukkit.v1_15_R1.CraftServer;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.jupiter.api.Test;

/**
 * With PlaceholderAPI and MVdWPlaceholderAPI on the server, whatever the load order, both answer the
 * plugin's placeholders, and the plugin's texts take theirs.
 */
class PlaceholderHooksTest {

    private static void load(CraftServer server, String name, String main, File dir) throws Exception {
	// A minimal plugin description is built in memory with only name, main class and version; the
	// plugin's data folder is plugins/<name> under the server directory.
	String yml = "name: " + name + "\nmain: " + main + "\nversion: 1\n";
	PluginDescriptionFile desc = new PluginDescriptionFile(new ByteArrayInputStream(yml.getBytes(StandardCharsets.UTF_8)));
	server.getPluginManager().loadPlugin(desc, PlaceholderHooksTest.class.getClassLoader(), new File(dir, "plugins/" + name), null);
    }

    private static CraftServer start(boolean papi) throws Exception {
	File dir = Files.createTempDirectory("cmi-papi").toFile();
	CraftServer server = new CraftServer(dir);
	// loaded before them, the plugin is still enabled after the plug-ins it soft-depends on
	server.loadPlugin(PlaceholderHooksTest.class.getClassLoader());
	// With papi false only the MVdW plugin is loaded, which the second test needs.
	if (papi)
	    load(server, "PlaceholderAPI", "me.clip.placeholderapi.PlaceholderAPIPlugin", dir);
	load(server, "MVdWPlaceholderAPI", "be.maximvdw.placeholderapi.MVdWPlaceholderAPI", dir);
	server.start();
	server.enablePlugins();
	return server;
    }

    @Test
    void placeholderPluginsAnswerAndFill() throws Exception {
	CraftServer server = start(true);
	try {
	    CraftPlayer alex = server.join("Alex");
	    server.handleLine("op Alex");
	    assertTrue(server.getConsole().getReceived().contains("[CMI] PlaceholderAPI hooked"));
	    // Two placeholders in one string; online is 1 because Alex is the only player.
	    assertEquals("Alex online 1", me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(alex, "%cmi_user_name% online %cmi_server_online%"));
	    // An unknown cmi placeholder is left as typed.
	    assertEquals("%cmi_nothing%", me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(alex, "%cmi_nothing%"));
	    // The MVdW plugin takes the brace form.
	    assertEquals("Alex", be.maximvdw.placeholderapi.PlaceholderAPI.replacePlaceholders(alex, "{cmi_user_name}"));
	    // a broadcast's text goes through the placeholders of both plugins
	    alex.getReceived().clear();
	    // The broadcast holds one placeholder in each form, and both come out filled in the text
	    // Alex gets.
	    server.handleLine("Alex: /cmi broadcast !I am {cmi_user_displayname}, %cmi_user_name%");
	    assertEquals(List.of("I am Alex, Alex"), alex.getReceived());
	} finally {
	    server.shutdown();
	}
    }

    @Test
    void withMVdWAloneTheListShowsItsForm() throws Exception {
	CraftServer server = start(false);
	try {
	    server.getConsole().getReceived().clear();
	    server.handleLine("cmi placeholders");
	    // With only the MVdW plugin present, the numbered list shows placeholders in brace form.
	    assertTrue(server.getConsole().getReceived().contains("1. {cmi_user_name}"), server.getConsole().getReceived().toString());
	} finally {
	    server.shutdown();
	}
    }
}
