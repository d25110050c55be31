package com.Quarilor.CMI.Modules.Packets;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

/**
 * Sits in one player's network pipeline (put there by PacketInjector) and sees every packet sent
 * to that player. When the client is told to destroy entities, the fake entities of this player
 * among them are forgotten.
 */
public class PacketHandler extends ChannelDuplexHandler {

    /**
     * Client-side entities (clickable hologram boxes) by entity id.
     */
    public static final Map<Integer, FakeInfo> fakeEntities = new ConcurrentHashMap<Integer, FakeInfo>();

    private final Player player;

    public PacketHandler(Player player) {
	this.player = player;
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
	if (msg != null && msg.getClass().getSimpleName().equals("PacketPlayOutEntityDestroy"))
	    forget(msg);
	super.write(ctx, msg, promise);
    }

    private void forget(Object packet) {
	try {
	    Field f = packet.getClass().getDeclaredField("a");
	    f.setAccessible(true);
	    for (int id : (int[]) f.get(packet)) {
		FakeInfo info = fakeEntities.get(id);
		if (info != null && info.getPlayer() != null && info.getPlayer().getUniqueId().equals(player.getUniqueId()))
		    fakeEntities.remove(id);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
