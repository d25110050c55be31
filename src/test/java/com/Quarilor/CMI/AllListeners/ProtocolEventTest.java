/*
 * Builds a server by hand and loads a plugin description named ProtocolLib so the plugin finds it
 * present. It then loads and enables the plugin and listens for its chunk change event. Chunk
 * unload packets are sent straight into a joined player's connection. The test checks which of
 * them raise the event and that they are still delivered. The plugin must be enabled before the
 * listener is registered, since the listener is registered under the plugin's instance.
 */
package com.Quarilor.CMI.AllListeners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.events.CMIChunkChangeEvent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.v1_15_R1.PacketPlayOutUnloadChunk;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.craftbukkit.v1_15_R1.CraftServer;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.jupiter.api.Test;

/**
 * With ProtocolLib on the server, a chunk the client is told to drop in the player's row or
 * column tells which chunk the player walked from and into; diagonal ones and those right after a
 * teleport tell nothing.
 */
class ProtocolEventTest {

    @Test
    void unloadedChunkTellsTheChunkChange() throws Exception {
	File dir = Files.createTempDirectory("cmi-plib").toFile();
	CraftServer server = new CraftServer(dir);
	try {
	    // A plugin.yml text with just name, main and version is enough for PluginDescriptionFile.
	    String yml = "name: ProtocolLib\nmain: com.comphenix.protocol.ProtocolLib\nversion: 1\n";
	    server.getPluginManager().loadPlugin(new PluginDescriptionFile(new ByteArrayInputStream(yml.getBytes(StandardCharsets.UTF_8))), getClass().getClassLoader(),
		new File(dir, "plugins/ProtocolLib"), null);
	    server.loadPlugin(getClass().getClassLoader());
	    server.start();
	    server.enablePlugins();
	    List<String> changes = new ArrayList<>();
	    Bukkit.getPluginManager().registerEvents(new Listener() {
		@EventHandler
		public void on(CMIChunkChangeEvent e) {
		    changes.add(e.getPlayer().getName() + " " + text(e.getFrom()) + " -> " + text(e.getTo()));
		}
	    }, CMI.getInstance());
	    CraftPlayer alex = server.join("Alex");
	    Chunk at = alex.getLocation().getChunk();
	    int view = Bukkit.getViewDistance();

	    // Walking north: the chunk view+1 south of the new one is dropped.
	    alex.getHandle().playerConnection.sendPacket(new PacketPlayOutUnloadChunk(at.getX(), at.getZ() + view + 1));
	    // The event names the chunk one step south as the origin and the player's own chunk as the
	    // destination. With the player in chunk (0,0) and view 10, dropping (0,11) reports "0,1 ->
	    // 0,0".
	    assertEquals(List.of("Alex " + at.getX() + "," + (at.getZ() + 1) + " -> " + at.getX() + "," + at.getZ()), changes);
	    // The packet still reaches the player.
	    assertTrue(alex.getHandle().playerConnection.getSentPackets().stream().anyMatch(p -> p instanceof PacketPlayOutUnloadChunk));

	    // A diagonal chunk, three off on both axes, must raise no event.
	    alex.getHandle().playerConnection.sendPacket(new PacketPlayOutUnloadChunk(at.getX() + 3, at.getZ() + 3));
	    alex.teleport(alex.getLocation().add(0, 1, 0));
	    // Right after a teleport even a drop in the player's row, view+1 to the west, is ignored,
	    // so the count stays at the single earlier event.
	    alex.getHandle().playerConnection.sendPacket(new PacketPlayOutUnloadChunk(at.getX() - view - 1, at.getZ()));
	    assertEquals(1, changes.size());
	} finally {
	    server.shutdown();
	}
    }

    private static String text(Chunk c) {
	return c.getX() + "," + c.getZ();
    }
}
