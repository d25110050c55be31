// Stand-in for CraftBukkit's world: a named world with time, weather and spawn; time moves one tick per server tick.
// As a flat world, it has ground up to y 63 under the spawn, and a folder with its region/ folder as a saved world has.
package org.bukkit.craftbukkit.v1_15_R1;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

import net.minecraft.server.v1_15_R1.DimensionManager;
import net.minecraft.server.v1_15_R1.WorldServer;

public class CraftWorld implements World {
    private final CraftServer server;
    private final String name;
    private final UUID uid;
    private final Environment environment;
    private long fullTime = 0;
    private boolean storm = false;
    private boolean thundering = false;
    private int spawnX = 0, spawnY = 64, spawnZ = 0;
    private static final int GROUND_TOP = 63;

    public CraftWorld(CraftServer server, String name, Environment environment) {
	this.server = server;
	this.name = name;
	this.environment = environment;
	this.uid = UUID.nameUUIDFromBytes(("World:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
	new java.io.File(getWorldFolder(), (environment == Environment.NETHER ? "DIM-1/" : environment == Environment.THE_END ? "DIM1/" : "") + "region").mkdirs();
    }

    void tick() {
	if (getGameRuleValue(org.bukkit.GameRule.DO_DAYLIGHT_CYCLE))
	    fullTime++;
	tickWorld();
    }

    @Override
    public String getName() {
	return name;
    }

    @Override
    public UUID getUID() {
	return uid;
    }

    @Override
    public List<Player> getPlayers() {
	List<Player> list = new ArrayList<>();
	for (Player p : server.getOnlinePlayers())
	    if (p.getWorld() == this)
		list.add(p);
	return list;
    }

    @Override
    public Location getSpawnLocation() {
	return new Location(this, spawnX + 0.5, spawnY, spawnZ + 0.5);
    }

    @Override
    public boolean setSpawnLocation(int x, int y, int z) {
	// Only the three fields change here, and no SpawnChangeEvent is fired, unlike CraftBukkit,
	// which calls SpawnChangeEvent with the old spawn before returning true.
	spawnX = x;
	spawnY = y;
	spawnZ = z;
	return true;
    }

    @Override
    public long getTime() {
	return fullTime % 24000;
    }

    @Override
    public void setTime(long time) {
	long margin = (time - getFullTime()) % 24000;
	if (margin < 0)
	    margin += 24000;
	setFullTime(getFullTime() + margin);
    }

    @Override
    public long getFullTime() {
	return fullTime;
    }

    @Override
    public void setFullTime(long time) {
	// Only the counter is set, unlike CraftBukkit, which also sends the new time to the world's
	// players.
	fullTime = time;
    }

    @Override
    public boolean hasStorm() {
	return storm;
    }

    @Override
    public void setStorm(boolean hasStorm) {
	// Only the flag flips, and the weather duration is left as it was, unlike CraftBukkit, which
	// fires WeatherChangeEvent and resets the duration; setThundering below likewise fires no
	// ThunderChangeEvent.
	storm = hasStorm;
    }

    @Override
    public boolean isThundering() {
	return thundering;
    }

    @Override
    public void setThundering(boolean thundering) {
	this.thundering = thundering;
    }

    @Override
    public Environment getEnvironment() {
	return environment;
    }

    @Override
    public long getSeed() {
	// The seed here is the name's hashCode(), so two worlds with one name share it, unlike
	// CraftBukkit, which returns the seed kept in the world's level data.
	return name.hashCode();
    }

    @Override
    public int getMaxHeight() {
	return 256;
    }

    @Override
    public String toString() {
	return "CraftWorld{name=" + name + "}";
    }

    private final java.util.Map<Long, org.bukkit.craftbukkit.v1_15_R1.block.CraftBlockState> blocks = new java.util.HashMap<>();
    private final java.util.Map<Long, org.bukkit.block.Biome> biomes = new java.util.HashMap<>();
    private final java.util.Map<Long, CraftChunk> loadedChunks = new java.util.LinkedHashMap<>();
    private final java.util.Set<Long> generatedChunks = new java.util.HashSet<>();
    private final List<org.bukkit.craftbukkit.v1_15_R1.entity.CraftEntity> entities = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final java.util.Map<String, Object> gameRules = new java.util.HashMap<>();
    private int weatherDuration = 12000, thunderDuration = 12000;
    private boolean pvp = true;

    private static long blockKey(int x, int y, int z) {
	return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | y & 0xFFF;
    }

    private static long columnKey(int x, int z) {
	return (long) x << 32 | z & 0xFFFFFFFFL;
    }

    /** The rest of a tick: entities age, and unless doWeatherCycle is off the weather changes when its time runs out. */
    void tickWorld() {
	for (org.bukkit.craftbukkit.v1_15_R1.entity.CraftEntity e : entities)
	    e.tick();
	for (Player p : getPlayers())
	    ((org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer) p).tick();
	if (!getGameRuleValue(org.bukkit.GameRule.DO_WEATHER_CYCLE))
	    return;
	if (--weatherDuration <= 0) {
	    storm = !storm;
	    weatherDuration = storm ? 12000 : 168000;
	}
	if (--thunderDuration <= 0) {
	    thundering = !thundering;
	    thunderDuration = thundering ? 3600 : 168000;
	}
    }

    /** The live state at a position (the ground or air where nothing was set); callers copy it before handing it out. */
    public org.bukkit.craftbukkit.v1_15_R1.block.CraftBlockState getStateAt(int x, int y, int z) {
	org.bukkit.craftbukkit.v1_15_R1.block.CraftBlockState s = blocks.get(blockKey(x, y, z));
	return s != null ? s : org.bukkit.craftbukkit.v1_15_R1.block.CraftBlockState.create(this, x, y, z, org.bukkit.craftbukkit.v1_15_R1.block.data.CraftBlockData.newData(groundAt(y)));
    }

    /** The flat ground as generated: bedrock at the bottom, netherrack in the nether, end stone in the end, else stone under three dirt and grass on top. */
    private String groundAt(int y) {
	if (y < 0 || y > GROUND_TOP)
	    return "AIR";
	if (environment == Environment.THE_END)
	    return "END_STONE";
	if (y == 0)
	    return "BEDROCK";
	if (environment == Environment.NETHER)
	    return "NETHERRACK";
	return y == GROUND_TOP ? "GRASS_BLOCK" : y >= GROUND_TOP - 3 ? "DIRT" : "STONE";
    }

    /** Puts a state into the grid (air above the ground removes the entry) and loads its chunk. */
    public void putState(org.bukkit.craftbukkit.v1_15_R1.block.CraftBlockState state) {
	if (state.getY() < 0 || state.getY() >= getMaxHeight())
	    return;
	getChunkAt(state.getX() >> 4, state.getZ() >> 4);
	if (((org.bukkit.craftbukkit.v1_15_R1.block.data.CraftBlockData) state.getBlockData()).isAir() && state.getY() > GROUND_TOP)
	    blocks.remove(blockKey(state.getX(), state.getY(), state.getZ()));
	else
	    blocks.put(blockKey(state.getX(), state.getY(), state.getZ()), state);
    }

    public List<org.bukkit.craftbukkit.v1_15_R1.block.CraftBlockState> getStatesInChunk(int cx, int cz) {
	List<org.bukkit.craftbukkit.v1_15_R1.block.CraftBlockState> list = new ArrayList<>();
	for (org.bukkit.craftbukkit.v1_15_R1.block.CraftBlockState s : blocks.values())
	    if (s.getX() >> 4 == cx && s.getZ() >> 4 == cz)
		list.add(s);
	return list;
    }

    public void addEntity(org.bukkit.craftbukkit.v1_15_R1.entity.CraftEntity entity) {
	if (!entities.contains(entity))
	    entities.add(entity);
    }

    public void removeEntity(org.bukkit.craftbukkit.v1_15_R1.entity.CraftEntity entity) {
	entities.remove(entity);
    }

    @Override
    public java.io.File getWorldFolder() {
	return new java.io.File(server.getWorldContainer(), name);
    }

    @Override
    public org.bukkit.block.Block getBlockAt(int x, int y, int z) {
	return new org.bukkit.craftbukkit.v1_15_R1.block.CraftBlock(this, x, y, z);
    }

    @Override
    public org.bukkit.block.Block getBlockAt(Location location) {
	return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /** One above the topmost block that is not air (0 for an empty column). */
    @Override
    public int getHighestBlockYAt(int x, int z) {
	for (int y = getMaxHeight() - 1; y >= 0; y--) {
	    org.bukkit.craftbukkit.v1_15_R1.block.CraftBlockState s = blocks.get(blockKey(x, y, z));
	    if (s == null ? y <= GROUND_TOP : !((org.bukkit.craftbukkit.v1_15_R1.block.data.CraftBlockData) s.getBlockData()).isAir())
		return y + 1;
	}
	return 0;
    }

    @Override
    public int getHighestBlockYAt(Location location) {
	return getHighestBlockYAt(location.getBlockX(), location.getBlockZ());
    }

    @Override
    public org.bukkit.block.Block getHighestBlockAt(int x, int z) {
	return getBlockAt(x, getHighestBlockYAt(x, z), z);
    }

    @Override
    public org.bukkit.block.Block getHighestBlockAt(Location location) {
	return getHighestBlockAt(location.getBlockX(), location.getBlockZ());
    }

    /** The chunk, loaded first if it is not (which fires ChunkLoadEvent). */
    @Override
    public org.bukkit.Chunk getChunkAt(int x, int z) {
	loadChunk(x, z, true);
	return loadedChunks.get(columnKey(x, z));
    }

    @Override
    public org.bukkit.Chunk getChunkAt(Location location) {
	return getChunkAt(location.getBlockX() >> 4, location.getBlockZ() >> 4);
    }

    @Override
    public org.bukkit.Chunk getChunkAt(org.bukkit.block.Block block) {
	return getChunkAt(block.getX() >> 4, block.getZ() >> 4);
    }

    @Override
    public boolean isChunkLoaded(int x, int z) {
	return loadedChunks.containsKey(columnKey(x, z));
    }

    @Override
    public org.bukkit.Chunk[] getLoadedChunks() {
	return loadedChunks.values().toArray(new org.bukkit.Chunk[0]);
    }

    @Override
    public void loadChunk(int x, int z) {
	loadChunk(x, z, true);
    }

    @Override
    public boolean loadChunk(int x, int z, boolean generate) {
	long key = columnKey(x, z);
	if (loadedChunks.containsKey(key))
	    return true;
	boolean isNew = !generatedChunks.contains(key);
	if (isNew && !generate)
	    return false;
	generatedChunks.add(key);
	CraftChunk chunk = new CraftChunk(this, x, z);
	loadedChunks.put(key, chunk);
	server.getPluginManager().callEvent(new org.bukkit.event.world.ChunkLoadEvent(chunk, isNew));
	return true;
    }

    @Override
    public boolean unloadChunk(int x, int z) {
	// Drops the chunk at once, with no ChunkUnloadEvent, unlike CraftBukkit, whose unload goes
	// through the chunk provider and fires ChunkUnloadEvent.
	return loadedChunks.remove(columnKey(x, z)) != null;
    }

    @Override
    public org.bukkit.ChunkSnapshot getEmptyChunkSnapshot(int x, int z, boolean includeBiome, boolean includeBiomeTemp) {
	// includeBiome and includeBiomeTemp are ignored here, unlike CraftBukkit, which fills biome
	// data only when they ask for it.
	return CraftChunk.snapshot(this, x, z, false);
    }

    @Override
    public org.bukkit.block.Biome getBiome(int x, int z) {
	org.bukkit.block.Biome b = biomes.get(columnKey(x, z));
	if (b != null)
	    return b;
	return environment == Environment.NETHER ? org.bukkit.block.Biome.NETHER : environment == Environment.THE_END ? org.bukkit.block.Biome.THE_END : org.bukkit.block.Biome.PLAINS;
    }

    @Override
    public void setBiome(int x, int z, org.bukkit.block.Biome bio) {
	biomes.put(columnKey(x, z), bio);
    }

    @Override
    public boolean setSpawnLocation(Location location) {
	return setSpawnLocation(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /** The entities of this world: the spawned ones and the players in it. */
    @Override
    public List<org.bukkit.entity.Entity> getEntities() {
	List<org.bukkit.entity.Entity> list = new ArrayList<>(entities);
	list.addAll(getPlayers());
	return list;
    }

    @Override
    public List<org.bukkit.entity.LivingEntity> getLivingEntities() {
	return new ArrayList<>(getEntitiesByClass(org.bukkit.entity.LivingEntity.class));
    }

    @Override
    public <T extends org.bukkit.entity.Entity> java.util.Collection<T> getEntitiesByClass(Class<T> cls) {
	List<T> list = new ArrayList<>();
	for (org.bukkit.entity.Entity e : getEntities())
	    if (cls.isInstance(e))
		list.add(cls.cast(e));
	return list;
    }

    /** Entities whose position is within x, y and z of the location on each axis. */
    @Override
    public java.util.Collection<org.bukkit.entity.Entity> getNearbyEntities(Location location, double x, double y, double z) {
	List<org.bukkit.entity.Entity> list = new ArrayList<>();
	for (org.bukkit.entity.Entity e : getEntities()) {
	    Location l = e.getLocation();
	    if (Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y && Math.abs(l.getZ() - location.getZ()) <= z)
		list.add(e);
	}
	return list;
    }

    @Override
    public <T extends org.bukkit.entity.Entity> T spawn(Location location, Class<T> clazz) {
	return clazz.cast(spawnEntity(location, org.bukkit.craftbukkit.v1_15_R1.entity.CraftEntityKinds.typeOf(clazz)));
    }

    @Override
    public org.bukkit.entity.Entity spawnEntity(Location loc, org.bukkit.entity.EntityType type) {
	// No CreatureSpawnEvent or EntitySpawnEvent is fired for the new entity, unlike CraftBukkit,
	// which passes spawns through the server world's addEntity and can have them cancelled.
	Location at = loc.clone();
	at.setWorld(this);
	org.bukkit.craftbukkit.v1_15_R1.entity.CraftEntity e = org.bukkit.craftbukkit.v1_15_R1.entity.CraftEntityKinds.create(at, type);
	getChunkAt(at);
	addEntity(e);
	// As the game's entity tracker does, the players of the world are sent the new entity.
	for (Player p : getPlayers())
	    ((org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer) p).getHandle().playerConnection.sendPacket(new net.minecraft.server.v1_15_R1.PacketPlayOutSpawnEntity(e.getHandle()));
	return e;
    }

    /** The stack as a dropped item at the spot. */
    @Override
    public org.bukkit.entity.Item dropItemNaturally(Location location, org.bukkit.inventory.ItemStack item) {
	org.bukkit.entity.Item drop = (org.bukkit.entity.Item) spawnEntity(location, org.bukkit.entity.EntityType.DROPPED_ITEM);
	drop.setItemStack(item);
	return drop;
    }

    /** A bolt at the spot that damages living entities within 3 blocks by 5, through EntityDamageByEntityEvent. */
    @Override
    public org.bukkit.entity.Entity strikeLightning(Location loc) {
	org.bukkit.entity.Entity bolt = strikeLightningEffect(loc);
	for (org.bukkit.entity.Entity e : getNearbyEntities(loc, 3, 3, 3))
	    if (e instanceof org.bukkit.entity.LivingEntity)
		((org.bukkit.entity.LivingEntity) e).damage(5, bolt);
	return bolt;
    }

    /** A bolt that harms nothing; it is gone by the next tick. */
    @Override
    public org.bukkit.entity.Entity strikeLightningEffect(Location loc) {
	org.bukkit.craftbukkit.v1_15_R1.entity.CraftEntity bolt = new org.bukkit.craftbukkit.v1_15_R1.entity.CraftEntityKinds.CraftGenericEntity(loc, org.bukkit.entity.EntityType.LIGHTNING) {
	    @Override
	    public void tick() {
		remove();
	    }
	};
	addEntity(bolt);
	return bolt;
    }

    /** Grows a plain tree (a 5 high trunk, leaves around its top) on dirt or grass with room above; false otherwise. */
    @Override
    public boolean generateTree(Location location, org.bukkit.TreeType type) {
	int x = location.getBlockX(), y = location.getBlockY(), z = location.getBlockZ();
	String ground = getStateAt(x, y - 1, z).getTypeName();
	if (!ground.equals("DIRT") && !ground.equals("GRASS_BLOCK") && !ground.equals("PODZOL") && !ground.equals("COARSE_DIRT"))
	    return false;
	for (int i = 0; i < 7; i++)
	    if (!((org.bukkit.craftbukkit.v1_15_R1.block.data.CraftBlockData) getStateAt(x, y + i, z).getBlockData()).isAir())
		return false;
	String n = type.name();
	String wood = n.contains("BIRCH") ? "BIRCH" : n.contains("REDWOOD") ? "SPRUCE" : n.contains("JUNGLE") || n.equals("COCOA_TREE") ? "JUNGLE"
		: n.equals("ACACIA") ? "ACACIA" : n.equals("DARK_OAK") ? "DARK_OAK" : "OAK";
	String log = n.endsWith("MUSHROOM") ? "MUSHROOM_STEM" : wood + "_LOG";
	String leaves = n.endsWith("MUSHROOM") ? n.substring(0, n.indexOf('_')) + "_MUSHROOM_BLOCK" : wood + "_LEAVES";
	for (int dx = -2; dx <= 2; dx++)
	    for (int dz = -2; dz <= 2; dz++)
		for (int dy = 3; dy <= 5; dy++)
		    if (Math.abs(dx) + Math.abs(dz) <= (dy == 5 ? 1 : 3))
			((org.bukkit.craftbukkit.v1_15_R1.block.CraftBlock) getBlockAt(x + dx, y + dy, z + dz)).setTypeName(leaves);
	for (int i = 0; i < 5; i++)
	    ((org.bukkit.craftbukkit.v1_15_R1.block.CraftBlock) getBlockAt(x, y + i, z)).setTypeName(log);
	return true;
    }

    /** Steps along the ray and returns the first block that is not air (liquids only for ALWAYS). */
    @Override
    public org.bukkit.util.RayTraceResult rayTraceBlocks(Location start, org.bukkit.util.Vector direction, double maxDistance, org.bukkit.FluidCollisionMode fluidCollisionMode) {
	org.bukkit.util.Vector step = direction.clone().normalize().multiply(0.05);
	org.bukkit.util.Vector pos = start.toVector();
	for (double d = 0; d <= maxDistance; d += 0.05, pos.add(step)) {
	    org.bukkit.block.Block b = getBlockAt(pos.getBlockX(), pos.getBlockY(), pos.getBlockZ());
	    if (b.isEmpty() || b.isLiquid() && fluidCollisionMode != org.bukkit.FluidCollisionMode.ALWAYS)
		continue;
	    org.bukkit.util.Vector prev = pos.clone().subtract(step);
	    org.bukkit.block.BlockFace face = b.getFace(getBlockAt(prev.getBlockX(), prev.getBlockY(), prev.getBlockZ()));
	    return new org.bukkit.util.RayTraceResult(pos, b, face);
	}
	return null;
    }

    @Override
    public String[] getGameRules() {
	List<String> names = new ArrayList<>();
	for (org.bukkit.GameRule<?> r : org.bukkit.GameRule.values())
	    names.add(r.getName());
	return names.toArray(new String[0]);
    }

    @Override
    public String getGameRuleValue(String rule) {
	org.bukkit.GameRule<?> r = rule == null ? null : org.bukkit.GameRule.getByName(rule);
	return r == null ? null : String.valueOf(getGameRuleValue(r));
    }

    @Override
    public boolean setGameRuleValue(String rule, String value) {
	org.bukkit.GameRule<?> r = rule == null || value == null ? null : org.bukkit.GameRule.getByName(rule);
	if (r == null)
	    return false;
	if (r.getType() == Boolean.class)
	    gameRules.put(rule, Boolean.parseBoolean(value));
	else {
	    try {
		gameRules.put(rule, Integer.parseInt(value));
	    } catch (NumberFormatException e) {
		return false;
	    }
	}
	return true;
    }

    @Override
    public boolean isGameRule(String rule) {
	return org.bukkit.GameRule.getByName(rule) != null;
    }

    @Override
    public <T> T getGameRuleValue(org.bukkit.GameRule<T> rule) {
	Object v = gameRules.get(rule.getName());
	return v == null ? rule.getDefault() : rule.getType().cast(v);
    }

    @Override
    public <T> T getGameRuleDefault(org.bukkit.GameRule<T> rule) {
	return rule.getDefault();
    }

    @Override
    public <T> boolean setGameRule(org.bukkit.GameRule<T> rule, T newValue) {
	gameRules.put(rule.getName(), newValue);
	return true;
    }

    @Override
    public int getWeatherDuration() {
	return weatherDuration;
    }

    @Override
    public void setWeatherDuration(int duration) {
	weatherDuration = duration;
    }

    @Override
    public int getThunderDuration() {
	return thunderDuration;
    }

    @Override
    public void setThunderDuration(int duration) {
	thunderDuration = duration;
    }

    @Override
    public boolean getPVP() {
	return pvp;
    }

    @Override
    public void setPVP(boolean pvp) {
	this.pvp = pvp;
    }

    private WorldServer handle;

    public synchronized WorldServer getHandle() {
	if (handle == null)
	    handle = new WorldServer(server.getServer(), this, environment == Environment.NETHER ? DimensionManager.NETHER : environment == Environment.THE_END ? DimensionManager.THE_END : DimensionManager.OVERWORLD);
	return handle;
    }

    /** Drops every block set in the chunk, so it is as first generated (its flat ground). */
    @Override
    public boolean regenerateChunk(int x, int z) {
	// Always returns true here, unlike CraftBukkit for this game version, which throws
	// UnsupportedOperationException.
	blocks.values().removeIf(s -> s.getX() >> 4 == x && s.getZ() >> 4 == z);
	return true;
    }

    /** Would send the chunk to the players again; nothing is kept per player here. */
    @Override
    public boolean refreshChunk(int x, int z) {
	return true;
    }

    @Override
    public boolean unloadChunkRequest(int x, int z) {
	// Unloads the chunk at once, unlike CraftBukkit, which only removes the plugin's hold on it
	// and lets the server unload it later.
	unloadChunk(x, z);
	return true;
    }
}
