/*
 * Watches outgoing chunk-unload packets through ProtocolLib and turns those in the player's row or
 * column into a CMIChunkChangeEvent naming the chunk they left and the one they entered. It acts
 * only for players with an entry in the view range manager's Info map, keyed by player name. If
 * the unload packet type can't be resolved, ProtocolLib use is switched off and no listener is
 * registered.
 */
package com.Quarilor.CMI.AllListeners;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Modules.ViewRange.ViewRangeInfo;
import com.Quarilor.CMI.events.CMIChunkChangeEvent;
import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.StructureModifier;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.entity.Player;

public class ProtocolEvent {

    public static void includeViewRange(final CMI main) {

	PacketType unloadChunk = null;

	// Older ProtocolLib versions lack this packet type
	try {
	    unloadChunk = PacketType.Play.Server.UNLOAD_CHUNK;
	} catch (Exception | Error e) {
	}

	if (unloadChunk == null) {
	    Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "[CMI] ERROR, updgrade your protocollib version to support 1.9+ minecraft. Dynamic view range will be disabled!");
	    CMI.getInstance().setUseProtocollib(false);
	    return;
	}

	ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();
	protocolManager.addPacketListener(new PacketAdapter(main, ListenerPriority.HIGH, unloadChunk) {
	    @Override
	    public void onPacketSending(PacketEvent event) {

		StructureModifier<Integer> ints = event.getPacket().getIntegers();
		Integer chunkX = ints.read(0);
		Integer chunkZ = ints.read(1);

		Player p = event.getPlayer();

		if (CMI.getInstance().getViewRangeManager().Info.isEmpty())
		    return;
		if (!CMI.getInstance().getViewRangeManager().Info.containsKey(event.getPlayer().getName()))
		    return;
		ViewRangeInfo vri = CMI.getInstance().getViewRangeManager().Info.get(event.getPlayer().getName());
		// Unloads within 2000 ms of a flagged teleport are ignored; after that window the flag is
		// cleared below.
		if (vri.isTeleporting() && System.currentTimeMillis() - vri.getTeleportingTime() < 2000L)
		    return;

		vri.setTeleporting(false);

		int playerChunkX = p.getLocation().getChunk().getX();
		int playerChunkZ = p.getLocation().getChunk().getZ();

		int fromChunkX = playerChunkX;
		int fromChunkZ = playerChunkZ;

		int toChunkX = playerChunkX;
		int toChunkZ = playerChunkZ;

		// Diagonal unloads carry no single movement axis, so they are dropped.
		if (chunkX != playerChunkX && chunkZ != playerChunkZ)
		    return;

		// The unloaded chunk lies one past the view distance behind the player. For example, with
		// the player at z 0, a view distance of 10 and an unload at z -11, to = -11 + 10 + 1 = 0
		// and from = -1, which is a step in +z.
		if (chunkX == playerChunkX && chunkZ < playerChunkZ) {
		    toChunkZ = chunkZ + Bukkit.getViewDistance() + 1;
		    fromChunkZ = toChunkZ - 1;
		} else if (chunkX == playerChunkX && chunkZ > playerChunkZ) {
		    toChunkZ = chunkZ - Bukkit.getViewDistance() - 1;
		    fromChunkZ = toChunkZ + 1;
		} else if (chunkX > playerChunkX && chunkZ == playerChunkZ) {
		    toChunkX = chunkX - Bukkit.getViewDistance() - 1;
		    fromChunkX = toChunkX + 1;
		} else if (chunkX < playerChunkX && chunkZ == playerChunkZ) {
		    toChunkX = chunkX + Bukkit.getViewDistance() + 1;
		    fromChunkX = toChunkX - 1;
		}

		// If the unloaded chunk is the player's own, no branch matches and both chunks equal the
		// player's chunk.
		Chunk oldChunk = p.getWorld().getChunkAt(fromChunkX, fromChunkZ);
		Chunk newChunk = p.getWorld().getChunkAt(toChunkX, toChunkZ);

		CMIChunkChangeEvent pe = new CMIChunkChangeEvent(event.getPlayer(), oldChunk, newChunk);
		Bukkit.getServer().getPluginManager().callEvent(pe);

	    }
	});
    }
}
