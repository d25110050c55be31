/*
 * Spawns fake clickable entities through the plugin's NMS adapter, then checks two things as
 * players join, are sent destroy packets and quit: the static PacketHandler.fakeEntities map and a
 * pipeline entry named CMIPacketInjector. The map is keyed by entity id and shared by all players,
 * so an entry goes only when its own player is sent the destroy packet or quits.
 */
package com.Quarilor.CMI.Modules.Packets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

import io.netty.channel.Channel;

/**
 * The packet handler sits in a joined player's connection, forgets the player's fake entities the
 * client is told to destroy, and is taken out when the player quits.
 */
class PacketInjectorTest {

    @Test
    void handlerFollowsThePlayersConnection() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    // The channel is held before Alex quits, so the pipeline can still be inspected
	    // afterwards.
	    Channel channel = alex.getHandle().playerConnection.networkManager.channel;
	    assertNotNull(channel.pipeline().get("CMIPacketInjector"));

	    Location at = alex.getLocation().add(2, 0, 0);
	    FakeInfo alexBox = CMI.getInstance().getNMS().spawnClickable(alex, at, "sign", false);
	    FakeInfo bobBox = CMI.getInstance().getNMS().spawnClickable(bob, at, "sign", true);
	    assertEquals(alexBox, PacketHandler.fakeEntities.get(alexBox.getId()));
	    assertTrue(alex.getHandle().playerConnection.getSentPackets().stream().anyMatch(p -> p.getClass().getSimpleName().equals("PacketPlayOutSpawnEntityLiving")));

	    // A destroy packet sent to Alex for Bob's entity id leaves Bob's entry alone.
	    CMI.getInstance().getNMS().removeHologram(alex, bobBox.getId());
	    assertNotNull(PacketHandler.fakeEntities.get(bobBox.getId()));
	    CMI.getInstance().getNMS().removeHologram(alex, alexBox.getId());
	    assertNull(PacketHandler.fakeEntities.get(alexBox.getId()));

	    ts.line("quit Bob");
	    // Quitting drops the player's remaining entries even with no destroy packet sent.
	    assertNull(PacketHandler.fakeEntities.get(bobBox.getId()));
	    ts.line("quit Alex");
	    assertFalse(channel.pipeline().names().contains("CMIPacketInjector"));
	}
    }
}
