// Stand-in for CraftBukkit's player: a fake connected player; what it is sent prints as "[NAME] text" and is kept for tests.
package org.bukkit.craftbukkit.v1_15_R1.entity;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.BanList;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_15_R1.CraftPermissible;
import org.bukkit.craftbukkit.v1_15_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_15_R1.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.v1_15_R1.EntityPlayer;
import net.minecraft.server.v1_15_R1.EnumProtocolDirection;
import net.minecraft.server.v1_15_R1.NetworkManager;
import net.minecraft.server.v1_15_R1.PlayerConnection;
import net.minecraft.server.v1_15_R1.PlayerInteractManager;
import net.minecraft.server.v1_15_R1.WorldServer;

public class CraftPlayer extends CraftPermissible implements Player {
    private final CraftServer server;
    private final String name;
    private final UUID uuid;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final Set<UUID> hidden = new HashSet<>();
    private final InetSocketAddress address;
    private String displayName;
    private String listName;
    private String customName;
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private double health = 20;
    private boolean online = true;

    public CraftPlayer(CraftServer server, String name, UUID uuid, InetSocketAddress address, Location location) {
	this.server = server;
	this.name = name;
	this.uuid = uuid;
	this.displayName = name;
	this.listName = name;
	this.address = address;
	this.location = location;
    }

    /** Every message this player was sent, colours stripped, oldest first. */
    public List<String> getReceived() {
	return received;
    }

    public void setOnline(boolean online) {
	this.online = online;
    }

    @Override
    public void sendMessage(String message) {
	if (message == null)
	    return;
	String plain = ChatColor.stripColor(message);
	received.add(plain);
	System.out.println("[" + name + "] " + plain);
    }

    @Override
    public void sendMessage(String[] messages) {
	for (String m : messages)
	    sendMessage(m);
    }

    @Override
    public CraftServer getServer() {
	return server;
    }

    @Override
    public String getName() {
	return name;
    }

    @Override
    public UUID getUniqueId() {
	return uuid;
    }

    @Override
    public int getEntityId() {
	return getHandle().getId();
    }

    @Override
    public String getDisplayName() {
	return displayName;
    }

    @Override
    public void setDisplayName(String name) {
	this.displayName = name == null ? this.name : name;
    }

    @Override
    public String getPlayerListName() {
	return listName;
    }

    @Override
    public void setPlayerListName(String name) {
	this.listName = name == null ? this.name : name;
    }

    @Override
    public InetSocketAddress getAddress() {
	return address;
    }

    @Override
    public void kickPlayer(String message) {
	sendMessage("Kicked: " + message);
	server.quit(name, message);
    }

    @Override
    public void chat(String msg) {
	server.playerInput(this, msg);
    }

    @Override
    public boolean performCommand(String command) {
	return server.dispatchCommand(this, command);
    }

    @Override
    public boolean canSee(Player player) {
	return !hidden.contains(player.getUniqueId());
    }

    @Override
    public void hidePlayer(Plugin plugin, Player player) {
	hidden.add(player.getUniqueId());
    }

    @Override
    public void showPlayer(Plugin plugin, Player player) {
	hidden.remove(player.getUniqueId());
    }

    @Override
    public boolean isOnline() {
	return online;
    }

    @Override
    public boolean isBanned() {
	return server.getBanList(BanList.Type.NAME).isBanned(name);
    }

    @Override
    public Player getPlayer() {
	return online ? this : null;
    }

    @Override
    public long getFirstPlayed() {
	return server.getOfflinePlayer(uuid).getFirstPlayed();
    }

    @Override
    public long getLastPlayed() {
	return server.getOfflinePlayer(uuid).getLastPlayed();
    }

    @Override
    public boolean hasPlayedBefore() {
	return server.getOfflinePlayer(uuid).hasPlayedBefore();
    }

    @Override
    public Location getLocation() {
	return location.clone();
    }

    @Override
    public World getWorld() {
	return location.getWorld();
    }

    @Override
    public boolean teleport(Location location) {
	this.location = location.clone();
	return true;
    }

    @Override
    public boolean isDead() {
	return health <= 0;
    }

    @Override
    public boolean isValid() {
	return online && !isDead();
    }

    @Override
    public void remove() {
    }

    @Override
    public String getCustomName() {
	return customName;
    }

    @Override
    public void setCustomName(String name) {
	customName = name;
    }

    @Override
    public double getHealth() {
	return health;
    }

    @Override
    public void setHealth(double health) {
	if (health < 0 || health > getMaxHealth())
	    throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth());
	this.health = health;
    }

    @Override
    public double getMaxHealth() {
	return 20;
    }

    @Override
    public GameMode getGameMode() {
	return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
	gameMode = mode;
    }

    @Override
    public boolean isOp() {
	return server.isOp(uuid);
    }

    @Override
    public void setOp(boolean value) {
	server.setOp(uuid, value);
    }


    @Override
    public String toString() {
	return "CraftPlayer{name=" + name + "}";
    }

    // ---- NMS ----
    private EntityPlayer handle;

    /** A Bukkit player for a server-side player built without a connection (not online). */
    public CraftPlayer(CraftServer server, EntityPlayer entity) {
	this(server, entity.getProfile().getName(), entity.getProfile().getId(),
		entity.playerConnection != null && entity.playerConnection.networkManager.socketAddress instanceof InetSocketAddress ? (InetSocketAddress) entity.playerConnection.networkManager.socketAddress : null,
		new Location(entity.getWorld().getWorld(), entity.locX(), entity.locY(), entity.locZ(), entity.yaw, entity.pitch));
	this.handle = entity;
	this.online = false;
	entity.bukkitEntity = this;
    }

    /** The server-side player, made with its connection the first time it is asked for. */
    public synchronized EntityPlayer getHandle() {
	if (handle == null) {
	    WorldServer world = ((CraftWorld) location.getWorld()).getHandle();
	    EntityPlayer entity = new EntityPlayer(server.getServer(), world, new GameProfile(uuid, name), new PlayerInteractManager(world));
	    entity.bukkitEntity = this;
	    entity.setLocation(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
	    NetworkManager network = new NetworkManager(EnumProtocolDirection.SERVERBOUND);
	    network.socketAddress = address;
	    new PlayerConnection(server.getServer(), network, entity);
	    handle = entity;
	}
	return handle;
    }

    public GameProfile getProfile() {
	return getHandle().getProfile();
    }
}
