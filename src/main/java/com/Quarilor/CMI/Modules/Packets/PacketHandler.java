/*
 * One instance per player reads outgoing packets in write and incoming ones in channelRead.
 * Packets are matched by class simple name, and their fields are read by reflection. Every packet
 * is passed on unchanged. fakeEntities is a concurrent map shared by all handlers and the
 * join/quit listener.
 */
package com.Quarilor.CMI.Modules.Packets;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Modules.Holograms.CMIHologram;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

/**
 * Sits in one player's network pipeline (put there by PacketInjector) and sees every packet sent
 * to that player and read from him. When the client is told to destroy entities, the fake entities
 * of this player among them are forgotten.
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
	// Matching on the simple class name avoids importing a version-specific packet class.
	if (msg != null && msg.getClass().getSimpleName().equals("PacketPlayOutEntityDestroy"))
	    forget(msg);
	// It is always forwarded, so this handler never holds a packet back.
	super.write(ctx, msg, promise);
    }

    /**
     * The client clicked an entity: a click on one of this player's fake hologram boxes runs the
     * hologram's commands for him on the main thread. INTERACT, which a client sends after an
     * INTERACT_AT the entity passed on, is left out so one right click runs them once.
     */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
	if (msg != null && msg.getClass().getSimpleName().equals("PacketPlayInUseEntity"))
	    click(msg);
	super.channelRead(ctx, msg);
    }

    private void click(Object packet) {
	try {
	    // The packet's field "a" holds the entity id. The action field's string form is compared
	    // by name.
	    FakeInfo info = fakeEntities.get(read(packet, "a"));
	    String action = String.valueOf(read(packet, "action"));
	    // Clicks on another player's box are ignored. The hologram's click runs on the main thread
	    // via runTask, because this method runs on the network thread. ATTACK passes true and
	    // INTERACT_AT passes false.
	    if (info != null && info.getObj() instanceof CMIHologram && info.getPlayer().getUniqueId().equals(player.getUniqueId()) && !action.equals("INTERACT"))
		Bukkit.getScheduler().runTask(CMI.getInstance(), () -> ((CMIHologram) info.getObj()).click(player, action.equals("ATTACK")));
	} catch (Exception e) {
	    // Failures are printed, and channelRead still forwards the packet once this returns.
	    e.printStackTrace();
	}
    }

    private static Object read(Object packet, String field) throws Exception {
	// getDeclaredField sees only fields declared by the packet's own class, not inherited ones,
	// and throws when the name is absent.
	Field f = packet.getClass().getDeclaredField(field);
	f.setAccessible(true);
	return f.get(packet);
    }

    private void forget(Object packet) {
	try {
	    // In the destroy packet, "a" is an int array of entity ids.
	    for (int id : (int[]) read(packet, "a")) {
		FakeInfo info = fakeEntities.get(id);
		// Only entries owned by this handler's player are removed; other players' boxes with the
		// same id stay.
		if (info != null && info.getPlayer() != null && info.getPlayer().getUniqueId().equals(player.getUniqueId()))
		    fakeEntities.remove(id);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
