// Stand-in for Minecraft's internal server-side player (net.minecraft.server.v1_15_R1): connection, statistics, advancements, tab name.
package net.minecraft.server.v1_15_R1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;

import com.mojang.authlib.GameProfile;

public class EntityPlayer extends EntityHuman {
    public PlayerConnection playerConnection;
    public final MinecraftServer server;
    public final PlayerInteractManager playerInteractManager;
    public int lastSentExp = -99999999;
    public IChatBaseComponent listName;
    public CraftPlayer bukkitEntity;
    private final AdvancementDataPlayer advancementDataPlayer = new AdvancementDataPlayer();
    /**
     * Kept only in memory here, unlike Minecraft, which stores each player's statistics in a file
     * under the world's stats folder.
     */
    private final Map<Statistic<?>, Integer> statistics = new ConcurrentHashMap<>();

    public EntityPlayer(MinecraftServer server, WorldServer world, GameProfile profile, PlayerInteractManager interactManager) {
	super(world, profile);
	this.server = server;
	this.playerInteractManager = interactManager;
	interactManager.player = this;
	Location spawn = world.getWorld().getSpawnLocation();
	setLocation(spawn.getX(), spawn.getY(), spawn.getZ(), 0, 0);
    }

    /** The Bukkit player; made (offline, not in the player list) the first time for a player built here. */
    public CraftPlayer getBukkitEntity() {
	if (bukkitEntity == null) {
	    float health = super.getHealth();
	    new CraftPlayer(server.server, this);
	    bukkitEntity.setHealth(health);
	}
	return bukkitEntity;
    }

    public WorldServer getWorldServer() {
	return (WorldServer) world;
    }

    public AdvancementDataPlayer getAdvancementData() {
	return advancementDataPlayer;
    }

    /** Adds one to the statistic. */
    public void b(Statistic<?> statistic) {
	statistics.merge(statistic, 1, Integer::sum);
    }

    public int getStatisticValue(Statistic<?> statistic) {
	return statistics.getOrDefault(statistic, 0);
    }

    // Health lives in the Bukkit player once there is one, so both sides read the same value.
    @Override
    public float getHealth() {
	return bukkitEntity == null ? super.getHealth() : (float) bukkitEntity.getHealth();
    }

    @Override
    public void setHealth(float health) {
	super.setHealth(health);
	if (bukkitEntity != null)
	    bukkitEntity.setHealth(super.getHealth());
    }

    private int containerCounter;

    /** The id of the next window opened to the player (1 to 100, then again from 1). */
    public int nextContainerCounter() {
	containerCounter = containerCounter % 100 + 1;
	return containerCounter;
    }
}
