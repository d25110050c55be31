// Stand-in for CraftBukkit's player: a fake connected player; what it is sent prints as "[NAME] text" and is kept for tests.
package org.bukkit.craftbukkit.v1_15_R1.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_15_R1.CraftPermissible;
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftInventoryPlayer;
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftInventoryView;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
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

/**
 * A player kept entirely in memory: what a real server would send to a client (chat, titles,
 * action bar text, sounds, particles, effects, toasts, books and plugin messages) is instead
 * recorded in lists that tests can read back. The server-side player and its connection are built
 * only when getHandle is first called. Deaths, teleports, moves and inventory opening and closing
 * fire their Bukkit events here rather than in the game logic, and data is saved and loaded
 * through world/playerdata and world/stats files.
 */
public class CraftPlayer extends CraftLivingEntity implements Player {
    private final CraftServer server;
    private final String name;
    private final UUID uuid;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final Set<UUID> hidden = new HashSet<>();
    private final InetSocketAddress address;
    private String displayName;
    private String listName;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean online = true;

    public CraftPlayer(CraftServer server, String name, UUID uuid, InetSocketAddress address, Location location) {
	super(location, org.bukkit.entity.EntityType.PLAYER);
	this.server = server;
	this.name = name;
	this.uuid = uuid;
	this.displayName = name;
	this.listName = name;
	this.address = address;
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

    /**
     * The plugin argument is ignored here, so a single showPlayer call from any plugin makes the
     * player visible again. CraftBukkit instead keeps a set of hiding plugins per player and keeps
     * the player hidden until every one of them has shown it again.
     */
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
	return server.getOfflineRecord(uuid).getFirstPlayed();
    }

    @Override
    public long getLastPlayed() {
	return server.getOfflineRecord(uuid).getLastPlayed();
    }

    @Override
    public boolean hasPlayedBefore() {
	return server.getOfflineRecord(uuid).hasPlayedBefore();
    }

    @Override
    public boolean isValid() {
	return online && !isDead();
    }

    @Override
    public void remove() {
    }

    @Override
    public GameMode getGameMode() {
	return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
	// No PlayerGameModeChangeEvent is fired and a null mode is stored as it is. CraftBukkit throws
	// IllegalArgumentException for null and fires the event before changing the mode.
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

    private final java.util.Map<String, Integer> statistics = new java.util.HashMap<>();
    private final List<String> effectsSeen = new CopyOnWriteArrayList<>();
    private boolean flying, allowFlight, sneaking, sprinting, sleepingIgnored;
    private float flySpeed = 0.1f, walkSpeed = 0.2f, saturation = 5, exhaustion, exp;
    private int foodLevel = 20, level, totalExperience;
    private Location compassTarget, bedSpawn;
    private long playerTime;
    private boolean playerTimeRelative = true;
    private org.bukkit.WeatherType playerWeather;
    private String title, subtitle;

    /** Sounds, particles and effects this player was shown ("SOUND ENTITY_PLAYER_LEVELUP"), oldest first. */
    public List<String> getEffectsSeen() {
	return effectsSeen;
    }

    /** The title and subtitle on screen (null when none was sent or it was reset). */
    public String[] getTitle() {
	return title == null ? null : new String[] { title, subtitle };
    }

    @Override
    public void tick() {
	super.tick();
	incrementStatistic(org.bukkit.Statistic.PLAY_ONE_MINUTE);
	incrementStatistic(org.bukkit.Statistic.TIME_SINCE_DEATH);
	incrementStatistic(org.bukkit.Statistic.TIME_SINCE_REST);
    }

    @Override
    public org.bukkit.entity.EntityType getType() {
	return org.bukkit.entity.EntityType.PLAYER;
    }

    @Override
    public boolean isDead() {
	return getHealth() <= 0;
    }

    /** PlayerDeathEvent and its message, then the player is back at the bed or world spawn with full health and food. */
    @Override
    protected void die() {
	incrementStatistic(org.bukkit.Statistic.DEATHS);
	setStatistic(org.bukkit.Statistic.TIME_SINCE_DEATH, 0);
	org.bukkit.event.entity.PlayerDeathEvent ev = new org.bukkit.event.entity.PlayerDeathEvent(this, Math.min(level * 7, 100), name + " died");
	server.getPluginManager().callEvent(ev);
	if (ev.getDeathMessage() != null && !ev.getDeathMessage().isEmpty())
	    server.broadcastMessage(ev.getDeathMessage());
	if (!ev.getKeepLevel()) {
	    level = ev.getNewLevel();
	    exp = 0;
	    totalExperience = ev.getNewTotalExp();
	}
	setFireTicks(0);
	foodLevel = 20;
	saturation = 5;
	setHealth(getMaxHealth());
	setLocation(bedSpawn != null ? bedSpawn : server.getWorlds().get(0).getSpawnLocation());
    }

    /** Fires PlayerTeleportEvent (and PlayerChangedWorldEvent when the world changes); a cancelled teleport leaves the player. */
    @Override
    public boolean teleport(Location location, org.bukkit.event.player.PlayerTeleportEvent.TeleportCause cause) {
	if (isDead() || !getPassengers().isEmpty())
	    return false;
	Location from = getLocation();
	org.bukkit.event.player.PlayerTeleportEvent ev = new org.bukkit.event.player.PlayerTeleportEvent(this, from, location.clone(), cause);
	server.getPluginManager().callEvent(ev);
	if (ev.isCancelled() || ev.getTo() == null)
	    return false;
	leaveVehicle();
	setLocation(ev.getTo());
	setFallDistance(0);
	if (from.getWorld() != ev.getTo().getWorld())
	    server.getPluginManager().callEvent(new org.bukkit.event.player.PlayerChangedWorldEvent(this, from.getWorld()));
	return true;
    }

    @Override
    public boolean isSleeping() {
	// This stub always gives false, and getSleepTicks always gives 0. CraftBukkit reads both from
	// the server-side entity, so a player in a bed reports true and a rising tick count.
	return false;
    }

    @Override
    public int getSleepTicks() {
	return 0;
    }

    @Override
    public boolean isFlying() {
	return flying;
    }

    @Override
    public void setFlying(boolean value) {
	if (value && !allowFlight)
	    throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
	flying = value;
    }

    @Override
    public boolean getAllowFlight() {
	return allowFlight;
    }

    @Override
    public void setAllowFlight(boolean flight) {
	if (!flight)
	    flying = false;
	allowFlight = flight;
    }

    private static void checkSpeed(float value) {
	if (value < -1 || value > 1)
	    throw new IllegalArgumentException(value + " is too high");
    }

    @Override
    public float getFlySpeed() {
	return flySpeed;
    }

    @Override
    public void setFlySpeed(float value) {
	checkSpeed(value);
	flySpeed = value;
    }

    @Override
    public float getWalkSpeed() {
	return walkSpeed;
    }

    @Override
    public void setWalkSpeed(float value) {
	checkSpeed(value);
	walkSpeed = value;
    }

    @Override
    public int getFoodLevel() {
	return foodLevel;
    }

    @Override
    public void setFoodLevel(int value) {
	foodLevel = value;
    }

    @Override
    public float getSaturation() {
	return saturation;
    }

    @Override
    public void setSaturation(float value) {
	saturation = Math.min(value, foodLevel);
    }

    @Override
    public float getExhaustion() {
	return exhaustion;
    }

    @Override
    public void setExhaustion(float value) {
	exhaustion = value;
    }

    @Override
    public float getExp() {
	return exp;
    }

    @Override
    public void setExp(float exp) {
	this.exp = exp;
    }

    @Override
    public int getLevel() {
	return level;
    }

    @Override
    public void setLevel(int level) {
	this.level = level;
    }

    @Override
    public int getTotalExperience() {
	return totalExperience;
    }

    @Override
    public void setTotalExperience(int exp) {
	if (exp < 0)
	    throw new IllegalArgumentException("Total experience points must not be negative (" + exp + ")");
	totalExperience = exp;
    }

    /** Experience a level needs: 2L+7 up to level 15, 5L-38 up to 30, then 9L-158. */
    @Override
    public int getExpToLevel() {
	return level >= 30 ? 112 + (level - 30) * 9 : level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
    }

    /** Adds points: the progress bar fills and rolls over into levels. */
    @Override
    public void giveExp(int amount) {
	exp += (float) amount / getExpToLevel();
	totalExperience = Math.max(0, totalExperience + amount);
	while (exp < 0) {
	    float points = exp * getExpToLevel();
	    if (level <= 0) {
		exp = 0;
		break;
	    }
	    level--;
	    exp = 1 + points / getExpToLevel();
	}
	while (exp >= 1) {
	    exp = (exp - 1) * getExpToLevel();
	    level++;
	    exp /= getExpToLevel();
	}
    }

    @Override
    public void giveExpLevels(int amount) {
	level = Math.max(0, level + amount);
    }

    @Override
    public boolean isSneaking() {
	return sneaking;
    }

    @Override
    public void setSneaking(boolean sneak) {
	sneaking = sneak;
    }

    @Override
    public boolean isSprinting() {
	return sprinting;
    }

    @Override
    public void setSprinting(boolean sprinting) {
	this.sprinting = sprinting;
    }

    @Override
    public boolean isSleepingIgnored() {
	return sleepingIgnored;
    }

    @Override
    public void setSleepingIgnored(boolean isSleeping) {
	sleepingIgnored = isSleeping;
    }

    @Override
    public Location getCompassTarget() {
	return compassTarget != null ? compassTarget.clone() : getWorld().getSpawnLocation();
    }

    @Override
    public void setCompassTarget(Location loc) {
	compassTarget = loc == null ? null : loc.clone();
    }

    @Override
    public Location getBedSpawnLocation() {
	return bedSpawn == null ? null : bedSpawn.clone();
    }

    @Override
    public void setBedSpawnLocation(Location location) {
	setBedSpawnLocation(location, false);
    }

    /**
     * The force flag is ignored and any location is kept as it is. In Bukkit, force decides
     * whether the spawn is used even when no bed is present there.
     */
    @Override
    public void setBedSpawnLocation(Location location, boolean force) {
	bedSpawn = location == null ? null : location.clone();
    }

    @Override
    public void setPlayerTime(long time, boolean relative) {
	playerTime = time;
	playerTimeRelative = relative;
    }

    /** The time the player sees: the world's plus the offset when relative, else the fixed time. */
    @Override
    public long getPlayerTime() {
	return playerTimeRelative ? getWorld().getFullTime() + playerTime : playerTime;
    }

    @Override
    public long getPlayerTimeOffset() {
	return playerTime;
    }

    @Override
    public boolean isPlayerTimeRelative() {
	return playerTimeRelative;
    }

    @Override
    public void resetPlayerTime() {
	setPlayerTime(0, true);
    }

    @Override
    public void setPlayerWeather(org.bukkit.WeatherType type) {
	playerWeather = type;
    }

    @Override
    public org.bukkit.WeatherType getPlayerWeather() {
	return playerWeather;
    }

    @Override
    public void resetPlayerWeather() {
	playerWeather = null;
    }

    @Override
    public void sendTitle(String title, String subtitle) {
	sendTitle(title, subtitle, 10, 70, 20);
    }

    /** Shows the title; it prints as "[NAME] (title) title / subtitle". */
    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
	// fadeIn, stay and fadeOut are ignored here, and getTitle keeps returning the text until
	// resetTitle is called. CraftBukkit sends these times to the client, which drops the title
	// once they have run out.
	this.title = title == null ? "" : ChatColor.stripColor(title);
	this.subtitle = subtitle == null ? "" : ChatColor.stripColor(subtitle);
	System.out.println("[" + name + "] (title) " + this.title + " / " + this.subtitle);
    }

    @Override
    public void resetTitle() {
	title = subtitle = null;
    }

    @Override
    public void playSound(Location location, org.bukkit.Sound sound, float volume, float pitch) {
	playSound(location, sound.name(), volume, pitch);
    }

    /**
     * Only the sound name is recorded; location, volume and pitch are dropped and nothing is sent.
     * CraftBukkit sends a sound packet to the player's client.
     */
    @Override
    public void playSound(Location location, String sound, float volume, float pitch) {
	effectsSeen.add("SOUND " + sound);
    }

    @Override
    public void spawnParticle(org.bukkit.Particle particle, Location location, int count) {
	spawnParticle(particle, location, count, 0, 0, 0, 1, null);
    }

    @Override
    public <T> void spawnParticle(org.bukkit.Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
	if (data != null && !particle.getDataType().isInstance(data))
	    throw new IllegalArgumentException("data should be " + particle.getDataType() + " got " + data.getClass());
	effectsSeen.add("PARTICLE " + particle.name() + " x" + count);
	// As CraftBukkit does, the particles go to the player as a packet through his connection.
	if (getHandle().playerConnection != null)
	    getHandle().playerConnection.sendPacket(new net.minecraft.server.v1_15_R1.PacketPlayOutWorldParticles(org.bukkit.craftbukkit.v1_15_R1.CraftParticle.toNMS(particle, data),
		true, location.getX(), location.getY(), location.getZ(), (float) offsetX, (float) offsetY, (float) offsetZ, (float) extra, count));
    }

    @Override
    public void playEffect(Location loc, org.bukkit.Effect effect, int data) {
	// Only the effect name is recorded and the data is ignored. CraftBukkit sends a world event
	// packet at that location to the client.
	effectsSeen.add("EFFECT " + effect.name());
    }

    private static String statKey(org.bukkit.Statistic statistic, org.bukkit.entity.EntityType type) {
	return type == null ? statistic.name() : statistic.name() + ":" + type.name();
    }

    @Override
    public int getStatistic(org.bukkit.Statistic statistic) {
	if (statistic.getType() != org.bukkit.Statistic.Type.UNTYPED)
	    throw new IllegalArgumentException("Must supply additional paramater for this statistic");
	return statistics.getOrDefault(statKey(statistic, null), 0);
    }

    @Override
    public int getStatistic(org.bukkit.Statistic statistic, org.bukkit.entity.EntityType entityType) {
	if (statistic.getType() != org.bukkit.Statistic.Type.ENTITY)
	    throw new IllegalArgumentException("This statistic does not take an EntityType parameter");
	return statistics.getOrDefault(statKey(statistic, entityType), 0);
    }

    @Override
    public void setStatistic(org.bukkit.Statistic statistic, int newValue) {
	getStatistic(statistic);
	statistics.put(statKey(statistic, null), newValue);
    }

    @Override
    public void setStatistic(org.bukkit.Statistic statistic, org.bukkit.entity.EntityType entityType, int newValue) {
	getStatistic(statistic, entityType);
	statistics.put(statKey(statistic, entityType), newValue);
    }

    @Override
    public void incrementStatistic(org.bukkit.Statistic statistic) {
	incrementStatistic(statistic, 1);
    }

    @Override
    public void incrementStatistic(org.bukkit.Statistic statistic, int amount) {
	setStatistic(statistic, getStatistic(statistic) + amount);
    }

    private java.io.File dataFile() {
	return new java.io.File(new java.io.File(server.getWorlds().get(0).getWorldFolder(), "playerdata"), uuid + ".dat");
    }

    /** Writes health, food, experience, game mode, place, inventory and ender chest to world/playerdata/UUID.dat (gzip NBT), statistics to world/stats/UUID.json. */
    @Override
    public void saveData() {
	net.minecraft.server.v1_15_R1.NBTTagCompound nbt = new net.minecraft.server.v1_15_R1.NBTTagCompound();
	Location l = getLocation();
	nbt.set("Health", net.minecraft.server.v1_15_R1.NBTTagFloat.a((float) getHealth()));
	nbt.setInt("foodLevel", foodLevel);
	nbt.setInt("XpLevel", level);
	nbt.set("XpP", net.minecraft.server.v1_15_R1.NBTTagFloat.a(exp));
	nbt.setInt("XpTotal", totalExperience);
	nbt.setInt("playerGameType", gameMode.getValue());
	nbt.setLong("WorldUUIDMost", l.getWorld().getUID().getMostSignificantBits());
	nbt.setLong("WorldUUIDLeast", l.getWorld().getUID().getLeastSignificantBits());
	net.minecraft.server.v1_15_R1.NBTTagList pos = new net.minecraft.server.v1_15_R1.NBTTagList();
	for (double d : new double[] { l.getX(), l.getY(), l.getZ() })
	    pos.add(net.minecraft.server.v1_15_R1.NBTTagDouble.a(d));
	nbt.set("Pos", pos);
	net.minecraft.server.v1_15_R1.NBTTagList rot = new net.minecraft.server.v1_15_R1.NBTTagList();
	rot.add(net.minecraft.server.v1_15_R1.NBTTagFloat.a(l.getYaw()));
	rot.add(net.minecraft.server.v1_15_R1.NBTTagFloat.a(l.getPitch()));
	nbt.set("Rotation", rot);
	nbt.set("Inventory", itemsToNbt(inventory, true));
	nbt.set("EnderItems", itemsToNbt(enderChest, false));
	try {
	    dataFile().getParentFile().mkdirs();
	    try (java.io.FileOutputStream out = new java.io.FileOutputStream(dataFile())) {
		net.minecraft.server.v1_15_R1.NBTCompressedStreamTools.a(nbt, out);
	    }
	    statsFile().getParentFile().mkdirs();
	    java.nio.file.Files.writeString(statsFile().toPath(), new com.google.gson.Gson().toJson(java.util.Map.of("stats", new java.util.TreeMap<>(statistics))));
	} catch (java.io.IOException e) {
	    server.getLogger().warning("Could not save data of " + name + ": " + e);
	}
    }

    /** Reads back what saveData wrote (nothing when there is no file). */
    @Override
    public void loadData() {
	if (!dataFile().isFile())
	    return;
	net.minecraft.server.v1_15_R1.NBTTagCompound nbt;
	try (java.io.FileInputStream in = new java.io.FileInputStream(dataFile())) {
	    nbt = net.minecraft.server.v1_15_R1.NBTCompressedStreamTools.a(in);
	} catch (java.io.IOException e) {
	    server.getLogger().warning("Could not load data of " + name + ": " + e);
	    return;
	}
	if (nbt.hasKey("Health"))
	    setHealth(Math.min(nbt.getFloat("Health"), getMaxHealth()));
	foodLevel = nbt.hasKey("foodLevel") ? nbt.getInt("foodLevel") : foodLevel;
	level = nbt.getInt("XpLevel");
	exp = nbt.getFloat("XpP");
	totalExperience = nbt.getInt("XpTotal");
	gameMode = nbt.hasKey("playerGameType") ? GameMode.getByValue(nbt.getInt("playerGameType")) : gameMode;
	World w = server.getWorld(new UUID(nbt.getLong("WorldUUIDMost"), nbt.getLong("WorldUUIDLeast")));
	net.minecraft.server.v1_15_R1.NBTTagList pos = nbt.getList("Pos", 6);
	net.minecraft.server.v1_15_R1.NBTTagList rot = nbt.getList("Rotation", 5);
	if (w != null && pos.size() == 3)
	    setLocation(new Location(w, number(pos, 0), number(pos, 1), number(pos, 2), rot.size() == 2 ? (float) number(rot, 0) : 0, rot.size() == 2 ? (float) number(rot, 1) : 0));
	itemsFromNbt(inventory, nbt.getList("Inventory", 10), true);
	itemsFromNbt(enderChest, nbt.getList("EnderItems", 10), false);
	statistics.clear();
	if (statsFile().isFile())
	    try {
		com.google.gson.JsonObject stats = com.google.gson.JsonParser.parseString(java.nio.file.Files.readString(statsFile().toPath())).getAsJsonObject().getAsJsonObject("stats");
		for (String k : stats.keySet())
		    statistics.put(k, stats.get(k).getAsInt());
	    } catch (Exception e) {
		server.getLogger().warning("Could not load statistics of " + name + ": " + e);
	    }
    }

    /** The command list a client would be re-sent; a fake player has no client to send it to. */
    @Override
    public void updateCommands() {
    }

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
	    Location location = getLocation();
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

    private final CraftInventoryPlayer inventory = new CraftInventoryPlayer(this);
    private final CraftInventory enderChest = new CraftInventory(this, InventoryType.ENDER_CHEST, 27, null);
    private final CraftInventoryView craftingView = new CraftInventoryView(this, new CraftInventory(this, InventoryType.CRAFTING, 5, null));
    private CraftInventoryView openView = craftingView;
    private ItemStack cursor;

    @Override
    public PlayerInventory getInventory() {
	return inventory;
    }

    @Override
    public Inventory getEnderChest() {
	return enderChest;
    }

    /** Closes what is open and opens the inventory, unless InventoryOpenEvent is cancelled (then null). */
    @Override
    public InventoryView openInventory(Inventory inv) {
	closeInventory();
	CraftInventoryView view = new CraftInventoryView(this, inv);
	InventoryOpenEvent open = new InventoryOpenEvent(view);
	server.getPluginManager().callEvent(open);
	if (open.isCancelled())
	    return null;
	inv.getViewers().add(this);
	openView = view;
	return view;
    }

    /** Fires InventoryCloseEvent for what is open; what was on the cursor goes back into the inventory. */
    @Override
    public void closeInventory() {
	if (openView == craftingView)
	    return;
	InventoryView view = openView;
	server.getPluginManager().callEvent(new InventoryCloseEvent(view));
	view.getTopInventory().getViewers().remove(this);
	if (openView == view)
	    openView = craftingView;
	if (cursor != null)
	    inventory.addItem(cursor);
	cursor = null;
    }

    @Override
    public CraftInventoryView getOpenInventory() {
	return openView;
    }

    @Override
    public ItemStack getItemInHand() {
	return inventory.getItemInMainHand();
    }

    @Override
    public void setItemInHand(ItemStack item) {
	inventory.setItemInMainHand(item);
    }

    @Override
    public ItemStack getItemOnCursor() {
	return cursor == null ? new ItemStack(Material.AIR) : cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
	cursor = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item.clone();
    }

    /**
     * Does nothing in this stub. In CraftBukkit it resends the whole inventory contents to the
     * client.
     */
    @Override
    public void updateInventory() {
    }

    private String actionBar;

    @Override
    public void hidePlayer(Player player) {
	hidePlayer(null, player);
    }

    @Override
    public void showPlayer(Player player) {
	showPlayer(null, player);
    }

    /** The last action bar text shown, colours stripped. */
    public String getActionBar() {
	return actionBar;
    }

    /** Chat messages go to the chat; action bar text prints as "[NAME] [actionbar] text". */
    @Override
    public Player.Spigot spigot() {
	return new Player.Spigot() {
	    @Override
	    public void sendMessage(net.md_5.bungee.api.ChatMessageType position, net.md_5.bungee.api.chat.BaseComponent... components) {
		String text = net.md_5.bungee.api.chat.BaseComponent.toLegacyText(components);
		if (position != net.md_5.bungee.api.ChatMessageType.ACTION_BAR) {
		    CraftPlayer.this.sendMessage(text);
		    return;
		}
		actionBar = ChatColor.stripColor(text);
		System.out.println("[" + name + "] [actionbar] " + actionBar);
	    }
	};
    }

    /** Plugin messages sent to this player's connection, as "channel" and the bytes, in order. */
    private final List<Object[]> pluginMessages = new CopyOnWriteArrayList<>();

    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
	// Every message is recorded, with no check of the channel or the message size and no test of
	// whether the player listens on that channel. CraftBukkit validates the message through the
	// messenger and sends it only on channels the client has registered.
	pluginMessages.add(new Object[] { channel, message });
    }

    private final Map<org.bukkit.advancement.Advancement, java.util.Set<String>> awarded = new java.util.concurrent.ConcurrentHashMap<>();
    private final List<String> toasts = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The toasts shown to the player, newest last. */
    public List<String> getToasts() {
	return toasts;
    }

    /** Criteria awarded or revoked here (an advancement loaded anew starts afresh); once all are awarded an advancement with a toast shows it. */
    @Override
    public org.bukkit.advancement.AdvancementProgress getAdvancementProgress(org.bukkit.advancement.Advancement adv) {
	java.util.Set<String> got = awarded.computeIfAbsent(adv, k -> java.util.concurrent.ConcurrentHashMap.newKeySet());
	return new org.bukkit.advancement.AdvancementProgress() {
	    @Override
	    public boolean awardCriteria(String criteria) {
		if (!adv.getCriteria().contains(criteria) || !got.add(criteria))
		    return false;
		String title = ((org.bukkit.craftbukkit.v1_15_R1.CraftServer) org.bukkit.Bukkit.getServer()).getToastTitle(adv.getKey());
		if (title != null && got.containsAll(adv.getCriteria())) {
		    toasts.add(title);
		    System.out.println("[" + name + "] [toast] " + title);
		}
		return true;
	    }

	    @Override
	    public boolean revokeCriteria(String criteria) {
		return got.remove(criteria);
	    }
	};
    }

    /** The pages of the last book opened for this player (as the client shows it, colours stripped). */
    private List<String> openedBook = null;
    private List<String> openedBookPages = null;

    @Override
    public void openBook(org.bukkit.inventory.ItemStack book) {
	if (book == null || !(book.getItemMeta() instanceof org.bukkit.inventory.meta.BookMeta))
	    return;
	openedBook = new ArrayList<>();
	for (String page : ((org.bukkit.inventory.meta.BookMeta) book.getItemMeta()).getPages())
	    openedBook.add(org.bukkit.ChatColor.stripColor(page));
	System.out.println("[" + name + "] (book) " + String.join(" | ", openedBook));
	net.minecraft.server.v1_15_R1.NBTTagList pages = ((org.bukkit.craftbukkit.v1_15_R1.inventory.CraftMetaItem) book.getItemMeta()).toTag().getList("pages", 8);
	openedBookPages = new ArrayList<>();
	for (int i = 0; i < pages.size(); i++)
	    openedBookPages.add(pages.getString(i));
	System.out.println("[" + name + "] (book pages) " + String.join(" | ", openedBookPages));
    }

    public List<String> getOpenedBook() {
	return openedBook;
    }

    /** The NBT pages of the last book opened for this player, JSON texts as the client gets them. */
    public List<String> getOpenedBookPages() {
	return openedBookPages;
    }

    private java.io.File statsFile() {
	return new java.io.File(new java.io.File(server.getWorlds().get(0).getWorldFolder(), "stats"), uuid + ".json");
    }

    @Override
    public int getStatistic(org.bukkit.Statistic statistic, Material material) {
	if (statistic.getType() != org.bukkit.Statistic.Type.BLOCK && statistic.getType() != org.bukkit.Statistic.Type.ITEM)
	    throw new IllegalArgumentException("This statistic does not take a Material parameter");
	return statistics.getOrDefault(statistic.name() + ":" + material.name(), 0);
    }

    @Override
    public void setStatistic(org.bukkit.Statistic statistic, Material material, int newValue) {
	getStatistic(statistic, material);
	statistics.put(statistic.name() + ":" + material.name(), newValue);
    }

    private static double number(net.minecraft.server.v1_15_R1.NBTTagList list, int i) {
	return ((net.minecraft.server.v1_15_R1.NBTNumber) list.get(i)).j().doubleValue();
    }

    /** As the game writes a player's items: Slot (armour 100-103, off hand -106 in the player's inventory), id, Count, tag. */
    private static net.minecraft.server.v1_15_R1.NBTTagList itemsToNbt(Inventory inv, boolean player) {
	net.minecraft.server.v1_15_R1.NBTTagList list = new net.minecraft.server.v1_15_R1.NBTTagList();
	for (int i = 0; i < inv.getSize(); i++) {
	    net.minecraft.server.v1_15_R1.ItemStack item = org.bukkit.craftbukkit.v1_15_R1.inventory.CraftItemStack.asNMSCopy(inv.getItem(i));
	    if (item.isEmpty())
		continue;
	    net.minecraft.server.v1_15_R1.NBTTagCompound one = new net.minecraft.server.v1_15_R1.NBTTagCompound();
	    one.setByte("Slot", (byte) (!player || i < 36 ? i : i < 40 ? i + 64 : -106));
	    one.setString("id", item.getItem().getKey().getNamespace() + ":" + item.getItem().getKey().getKey());
	    one.setByte("Count", (byte) item.getCount());
	    if (item.hasTag())
		one.set("tag", item.getTag());
	    list.add(one);
	}
	return list;
    }

    private static void itemsFromNbt(Inventory inv, net.minecraft.server.v1_15_R1.NBTTagList list, boolean player) {
	inv.clear();
	for (int i = 0; i < list.size(); i++) {
	    net.minecraft.server.v1_15_R1.NBTTagCompound one = list.getCompound(i);
	    int slot = one.getByte("Slot");
	    slot = !player || slot >= 0 && slot < 36 ? slot : slot == -106 ? 40 : slot - 64;
	    net.minecraft.server.v1_15_R1.ItemStack item = new net.minecraft.server.v1_15_R1.ItemStack(
		net.minecraft.server.v1_15_R1.Items.get(new net.minecraft.server.v1_15_R1.MinecraftKey(one.getString("id")).getKey()), one.getByte("Count"));
	    if (one.hasKey("tag"))
		item.setTag(one.getCompound("tag"));
	    if (slot >= 0 && slot < inv.getSize())
		inv.setItem(slot, org.bukkit.craftbukkit.v1_15_R1.inventory.CraftItemStack.asBukkitCopy(item));
	}
    }

    /**
     * The client walks to the place: PlayerMoveEvent, as a real server fires it for a movement
     * packet. A cancelled move leaves the player where he was; one teleported while the event ran
     * stays there. True when he arrived.
     */
    public boolean move(Location to) {
	Location from = getLocation();
	org.bukkit.event.player.PlayerMoveEvent ev = new org.bukkit.event.player.PlayerMoveEvent(this, from.clone(), to.clone());
	server.getPluginManager().callEvent(ev);
	if (ev.isCancelled() || ev.getTo() == null || !getLocation().equals(from))
	    return false;
	setLocation(ev.getTo());
	return true;
    }

    /** Shows the view of a container the server made as the open inventory, closing what was open. */
    public void openView(CraftInventoryView view) {
	closeInventory();
	view.getTopInventory().getViewers().add(this);
	openView = view;
    }
}
