// Stand-in for Minecraft's internal player connection (net.minecraft.server.v1_15_R1): sends packets to the player, who prints "[NAME] packet X"
// ("[NAME] [particle] TYPE x y z" for particles).
package net.minecraft.server.v1_15_R1;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;

import com.comphenix.protocol.ProtocolLibrary;

public class PlayerConnection {
    public final NetworkManager networkManager;
    private final MinecraftServer minecraftServer;
    public EntityPlayer player;
    private final List<Packet<?>> sent = new CopyOnWriteArrayList<>();
    private final List<Packet<?>> received = new CopyOnWriteArrayList<>();
    private final AtomicInteger teleportId = new AtomicInteger();

    public PlayerConnection(MinecraftServer server, NetworkManager networkManager, EntityPlayer player) {
	this.minecraftServer = server;
	this.networkManager = networkManager;
	this.player = player;
	networkManager.setPacketListener(this);
	player.playerConnection = this;
    }

    /** Passes the packet to ProtocolLib's listeners, then, unless cancelled, through the channel to the player. */
    public void sendPacket(Packet<?> packet) {
	if (packet == null)
	    return;
	if (ProtocolLibrary.getProtocolManager().sending(player.getBukkitEntity(), packet))
	    networkManager.sendPacket(packet);
    }

    /** A packet from the player's client: ProtocolLib's listeners, then the channel's pipeline, then this connection. */
    public void receivePacket(Packet<?> packet) {
	if (ProtocolLibrary.getProtocolManager().receiving(player.getBukkitEntity(), packet))
	    networkManager.receivePacket(packet);
    }

    /**
     * The game's connection keeps no such record; here each delivered packet is stored for
     * getSentPackets and printed.
     */
    void delivered(Packet<?> packet) {
	sent.add(packet);
	boolean spawn = packet instanceof PacketPlayOutSpawnEntity || packet instanceof PacketPlayOutSpawnEntityLiving || packet instanceof PacketPlayOutNamedEntitySpawn;
	System.out.println("[" + player.getProfile().getName() + "] " + (packet instanceof PacketPlayOutWorldParticles ? "[particle] " + packet
	    : "packet " + (spawn ? packet : packet.getClass().getSimpleName())));
    }

    void handled(Packet<?> packet) {
	received.add(packet);
	if (packet instanceof PacketPlayInUseEntity)
	    a((PacketPlayInUseEntity) packet);
    }

    /**
     * A click on an entity of the player's world within 6 blocks: an attack (with the fist, 1 damage, through
     * EntityDamageByEntityEvent) on a living one, or PlayerInteractAtEntityEvent. An id no real entity has (one shown
     * to the client only through packets) does nothing here.
     */
    public void a(PacketPlayInUseEntity packet) {
	org.bukkit.entity.Player p = player.getBukkitEntity();
	for (org.bukkit.entity.Entity e : p.getWorld().getEntities()) {
	    // The reach is always under 6 blocks here, while the game lowers it to 3 (9 squared) when
	    // the player has no line of sight to the entity.
	    if (e.getEntityId() != packet.a || e == p || e.getLocation().distanceSquared(p.getLocation()) >= 36)
		continue;
	    // Every action but ATTACK fires PlayerInteractAtEntityEvent with a zero vector here; the
	    // game fires PlayerInteractEntityEvent for INTERACT and passes the clicked point for
	    // INTERACT_AT.
	    if (packet.b() != PacketPlayInUseEntity.EnumEntityUseAction.ATTACK)
		org.bukkit.Bukkit.getPluginManager().callEvent(new org.bukkit.event.player.PlayerInteractAtEntityEvent(p, e, new org.bukkit.util.Vector()));
	    else if (e instanceof org.bukkit.entity.LivingEntity)
		((org.bukkit.entity.LivingEntity) e).damage(1, p);
	}
    }

    /** Every packet that reached the player, oldest first. */
    public List<Packet<?>> getSentPackets() {
	return Collections.unmodifiableList(sent);
    }

    /** Every packet from the player that reached the server's handler, oldest first. */
    public List<Packet<?>> getReceivedPackets() {
	return Collections.unmodifiableList(received);
    }

    /** Moves the player within its world and sends it the new absolute position. */
    public void teleport(Location dest) {
	player.setLocation(dest.getX(), dest.getY(), dest.getZ(), dest.getYaw(), dest.getPitch());
	player.getBukkitEntity().teleport(dest);
	sendPacket(new PacketPlayOutPosition(dest.getX(), dest.getY(), dest.getZ(), dest.getYaw(), dest.getPitch(), Collections.emptySet(), teleportId.incrementAndGet()));
    }
}
