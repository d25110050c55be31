/*
 * Starts two servers in turn on the same directory, so the vanish state saved by the first is
 * applied when Alex joins the second. start() loads dynmap from an inline description, then CMI,
 * enables both and joins Alex. Visibility is read back through DynmapPlugin.getPlayerVisbility.
 */
package com.Quarilor.CMI.Modules.DynMap;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.craftbukkit.v1_15_R1.CraftServer;
import org.bukkit.plugin.PluginDescriptionFile;
import org.dynmap.bukkit.DynmapPlugin;
import org.junit.jupiter.api.Test;

/**
 * A vanished player (who may be hidden on the map) is hidden on the dynmap when he vanishes and
 * when he joins, and shown again when he comes back from vanish.
 */
class DynMapManagerTest {

    private static CraftServer start(File dir) throws Exception {
	CraftServer server = new CraftServer(dir);
	String yml = "name: dynmap\nmain: org.dynmap.bukkit.DynmapPlugin\nversion: 1\n";
	server.getPluginManager().loadPlugin(new PluginDescriptionFile(new ByteArrayInputStream(yml.getBytes(StandardCharsets.UTF_8))),
	    DynMapManagerTest.class.getClassLoader(), new File(dir, "plugins/dynmap"), null);
	// Here dynmap is loaded before CMI.
	server.loadPlugin(DynMapManagerTest.class.getClassLoader());
	server.start();
	server.enablePlugins();
	server.join("Alex");
	return server;
    }

    @Test
    void vanishedPlayerIsHiddenOnTheMap() throws Exception {
	File dir = Files.createTempDirectory("cmi-dynmap").toFile();
	CraftServer server = start(dir);
	try {
	    server.handleLine("op Alex");
	    // vanishedit sets Alex's isVanished flag directly, which is what should hide him on the
	    // map.
	    server.handleLine("Alex: /cmi vanishedit Alex isVanished true");
	    assertFalse(((DynmapPlugin) server.getPluginManager().getPlugin("dynmap")).getPlayerVisbility("Alex"));
	} finally {
	    server.shutdown();
	}
	// The restart keeps the directory, so his saved vanish state is read when he joins.
	server = start(dir);
	try {
	    DynmapPlugin dynmap = (DynmapPlugin) server.getPluginManager().getPlugin("dynmap");
	    assertFalse(dynmap.getPlayerVisbility("Alex"), "hidden when he joins");
	    server.handleLine("Alex: /cmi vanishedit Alex isVanished false");
	    assertTrue(dynmap.getPlayerVisbility("Alex"));
	} finally {
	    server.shutdown();
	}
    }
}
