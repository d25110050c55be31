// Stand-in for the Bukkit API (org.bukkit.World).
package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;

public interface World {
    String getName();

    UUID getUID();

    List<Player> getPlayers();

    Location getSpawnLocation();

    boolean setSpawnLocation(int x, int y, int z);

    long getTime();

    void setTime(long time);

    long getFullTime();

    void setFullTime(long time);

    boolean hasStorm();

    void setStorm(boolean hasStorm);

    boolean isThundering();

    void setThundering(boolean thundering);

    Environment getEnvironment();

    long getSeed();

    int getMaxHeight();

    enum Environment {
	NORMAL(0), NETHER(-1), THE_END(1);

	private final int id;

	Environment(int id) {
	    this.id = id;
	}

	public int getId() {
	    return id;
	}
    }

    java.io.File getWorldFolder();

    org.bukkit.block.Block getBlockAt(int x, int y, int z);

    org.bukkit.block.Block getBlockAt(Location location);

    int getHighestBlockYAt(int x, int z);

    int getHighestBlockYAt(Location location);

    org.bukkit.block.Block getHighestBlockAt(int x, int z);

    org.bukkit.block.Block getHighestBlockAt(Location location);

    Chunk getChunkAt(int x, int z);

    Chunk getChunkAt(Location location);

    Chunk getChunkAt(org.bukkit.block.Block block);

    boolean isChunkLoaded(int x, int z);

    Chunk[] getLoadedChunks();

    void loadChunk(int x, int z);

    boolean loadChunk(int x, int z, boolean generate);

    boolean unloadChunk(int x, int z);

    ChunkSnapshot getEmptyChunkSnapshot(int x, int z, boolean includeBiome, boolean includeBiomeTemp);

    org.bukkit.block.Biome getBiome(int x, int z);

    void setBiome(int x, int z, org.bukkit.block.Biome bio);

    boolean setSpawnLocation(Location location);

    java.util.List<org.bukkit.entity.Entity> getEntities();

    java.util.List<org.bukkit.entity.LivingEntity> getLivingEntities();

    <T extends org.bukkit.entity.Entity> java.util.Collection<T> getEntitiesByClass(Class<T> cls);

    java.util.Collection<org.bukkit.entity.Entity> getNearbyEntities(Location location, double x, double y, double z);

    <T extends org.bukkit.entity.Entity> T spawn(Location location, Class<T> clazz);

    org.bukkit.entity.Entity spawnEntity(Location loc, org.bukkit.entity.EntityType type);

    org.bukkit.entity.Item dropItemNaturally(Location location, org.bukkit.inventory.ItemStack item);

    org.bukkit.entity.Entity strikeLightning(Location loc);

    org.bukkit.entity.Entity strikeLightningEffect(Location loc);

    boolean generateTree(Location location, TreeType type);

    org.bukkit.util.RayTraceResult rayTraceBlocks(Location start, org.bukkit.util.Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode);

    String[] getGameRules();

    String getGameRuleValue(String rule);

    boolean setGameRuleValue(String rule, String value);

    boolean isGameRule(String rule);

    <T> T getGameRuleValue(GameRule<T> rule);

    <T> T getGameRuleDefault(GameRule<T> rule);

    <T> boolean setGameRule(GameRule<T> rule, T newValue);

    int getWeatherDuration();

    void setWeatherDuration(int duration);

    int getThunderDuration();

    void setThunderDuration(int duration);

    boolean getPVP();

    void setPVP(boolean pvp);

    boolean regenerateChunk(int x, int z);

    boolean refreshChunk(int x, int z);

    boolean unloadChunkRequest(int x, int z);
}
