/*
 * Bridges Bukkit objects to the server's internal classes for the v1_13_R1 server internals, and
 * implements the NMS interface. Offline player data is handled as compressed NBT files under the
 * first world's playerdata folder: getNBTTagC reads a file, helpers edit the compound in memory,
 * and saveData writes it back. Item NBT is edited on an internal copy made by asNMSCopy and turned
 * back into a new Bukkit stack, so callers must use the returned stack. Holograms, floating items,
 * clickable and tab list entities are built without being added to a world and are shown to one
 * player by packets alone.
 */
package com.Quarilor.CMI.NBT;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.BlockStateType;
import com.Quarilor.CMI.Containers.CMIHitBox;
import com.Quarilor.CMI.Containers.CMIPlayerInventory;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Modules.Advancements.CMIAdvancement;
import com.Quarilor.CMI.Modules.Attributes.Attribute;
import com.Quarilor.CMI.Modules.CmiItems.CMIEntityType;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.Holograms.CMIDataWatcher;
import com.Quarilor.CMI.Modules.Holograms.CMIHoloLineType;
import com.Quarilor.CMI.Modules.Holograms.CMIHologram;
import com.Quarilor.CMI.Modules.Packets.FakeInfo;
import com.Quarilor.CMI.Modules.Packets.PacketHandler;
import com.Quarilor.CMI.Modules.Particl.CMIEffect;
import com.Quarilor.CMI.Modules.Particl.CMIEffectManager;
import com.Quarilor.CMI.utils.CMIEncoder;
import com.Quarilor.CMI.utils.NBT;
import com.Quarilor.CMI.utils.Util;
import com.google.common.collect.ImmutableMap;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.v1_13_R1.Advancement;
import net.minecraft.server.v1_13_R1.AdvancementDataWorld;
import net.minecraft.server.v1_13_R1.AxisAlignedBB;
import net.minecraft.server.v1_13_R1.BlockDataAbstract;
import net.minecraft.server.v1_13_R1.BlockPosition;
import net.minecraft.server.v1_13_R1.ChatComponentText;
import net.minecraft.server.v1_13_R1.ChatDeserializer;
import net.minecraft.server.v1_13_R1.CriterionTriggers;
import net.minecraft.server.v1_13_R1.DamageSource;
import net.minecraft.server.v1_13_R1.EntityArmorStand;
import net.minecraft.server.v1_13_R1.EntityHuman;
import net.minecraft.server.v1_13_R1.EntityItem;
import net.minecraft.server.v1_13_R1.EntityLiving;
import net.minecraft.server.v1_13_R1.EntityMagmaCube;
import net.minecraft.server.v1_13_R1.EntityPlayer;
import net.minecraft.server.v1_13_R1.EntitySlime;
import net.minecraft.server.v1_13_R1.EnumGamemode;
import net.minecraft.server.v1_13_R1.EnumItemSlot;
import net.minecraft.server.v1_13_R1.EnumProtocolDirection;
import net.minecraft.server.v1_13_R1.FluidCollisionOption;
import net.minecraft.server.v1_13_R1.IBlockData;
import net.minecraft.server.v1_13_R1.IBlockState;
import net.minecraft.server.v1_13_R1.Item;
import net.minecraft.server.v1_13_R1.Items;
import net.minecraft.server.v1_13_R1.MinecraftKey;
import net.minecraft.server.v1_13_R1.MinecraftServer;
import net.minecraft.server.v1_13_R1.MobEffect;
import net.minecraft.server.v1_13_R1.MobEffects;
import net.minecraft.server.v1_13_R1.MojangsonParser;
import net.minecraft.server.v1_13_R1.MovingObjectPosition;
import net.minecraft.server.v1_13_R1.NBTCompressedStreamTools;
import net.minecraft.server.v1_13_R1.NBTTagCompound;
import net.minecraft.server.v1_13_R1.NBTTagDouble;
import net.minecraft.server.v1_13_R1.NBTTagFloat;
import net.minecraft.server.v1_13_R1.NBTTagInt;
import net.minecraft.server.v1_13_R1.NBTTagList;
import net.minecraft.server.v1_13_R1.NBTTagString;
import net.minecraft.server.v1_13_R1.NetworkManager;
import net.minecraft.server.v1_13_R1.PacketPlayOutAbilities;
import net.minecraft.server.v1_13_R1.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_13_R1.PacketPlayOutEntityEquipment;
import net.minecraft.server.v1_13_R1.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_13_R1.PacketPlayOutGameStateChange;
import net.minecraft.server.v1_13_R1.PacketPlayOutMapChunk;
import net.minecraft.server.v1_13_R1.PacketPlayOutMount;
import net.minecraft.server.v1_13_R1.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_13_R1.PacketPlayOutPlayerInfo;
import net.minecraft.server.v1_13_R1.PacketPlayOutPosition;
import net.minecraft.server.v1_13_R1.PacketPlayOutRespawn;
import net.minecraft.server.v1_13_R1.PacketPlayOutScoreboardTeam;
import net.minecraft.server.v1_13_R1.PacketPlayOutSpawnEntity;
import net.minecraft.server.v1_13_R1.PacketPlayOutSpawnEntityLiving;
import net.minecraft.server.v1_13_R1.PacketPlayOutUpdateHealth;
import net.minecraft.server.v1_13_R1.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_13_R1.PlayerAbilities;
import net.minecraft.server.v1_13_R1.PlayerConnection;
import net.minecraft.server.v1_13_R1.PlayerInteractManager;
import net.minecraft.server.v1_13_R1.PlayerList;
import net.minecraft.server.v1_13_R1.StatisticList;
import net.minecraft.server.v1_13_R1.Vec3D;
import net.minecraft.server.v1_13_R1.Vector3f;
import net.minecraft.server.v1_13_R1.WorldServer;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.ShulkerBox;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_13_R1.CraftChunk;
import org.bukkit.craftbukkit.v1_13_R1.CraftParticle;
import org.bukkit.craftbukkit.v1_13_R1.CraftServer;
import org.bukkit.craftbukkit.v1_13_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_13_R1.block.CraftBlock;
import org.bukkit.craftbukkit.v1_13_R1.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_13_R1.chunkio.ChunkIOExecutor;
import org.bukkit.craftbukkit.v1_13_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_13_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_13_R1.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_13_R1.util.CraftNamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Donkey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Llama;
import org.bukkit.entity.Mule;
import org.bukkit.entity.Player;
import org.bukkit.entity.ShulkerBullet;
import org.bukkit.entity.Vex;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Vector;

/**
 * The class has no fields, so one instance can serve every caller. Only getPlayer and
 * createFakeOperator are synchronized.
 */
@SuppressWarnings("deprecation")
public class v1_13_R1 implements NMS {

    /**
     * Builds a player entity for a user who may be offline, bound to the world at index 0, and
     * fills it from that user's saved data. Nothing here puts it in the player list, and
     * unloadData is the matching release step. Any exception, or a null Bukkit view, gives null.
     */
    @Override
    public synchronized Player getPlayer(CMIUser user) {
	try {
	    // The profile takes the user's UUID and name, so loadData finds the saved file that
	    // belongs to this user.
	    GameProfile gameProfile = new GameProfile(user.getUniqueId(), user.getName(false));
	    MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
	    PlayerInteractManager interactManager = new PlayerInteractManager(server.getWorldServer(0));

	    EntityPlayer entityHuman = new EntityPlayer(server, server.getWorldServer(0), gameProfile, interactManager);

	    Player target = entityHuman.getBukkitEntity();

	    if (target == null)
		return null;
	    // loadData reads the saved player file into the entity. Without it the returned player
	    // would carry only default state.
	    target.loadData();
	    return target;
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * Creates an operator-flagged player that uses the fake UUID and name from the player manager.
     * It gets a server-bound connection, so code that reads the player's connection finds a
     * non-null one. Any exception gives null.
     */
    @Override
    public synchronized Player createFakeOperator() {
	try {
	    GameProfile gameProfile = new GameProfile(CMI.getInstance().getPlayerManager().getFakeUserUUID(), CMI.getInstance().getPlayerManager().getFakeUserName());
	    MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
	    PlayerInteractManager interactManager = new PlayerInteractManager(server.getWorldServer(0));

	    EntityPlayer entityHuman = new EntityPlayer(server, server.getWorldServer(0), gameProfile, interactManager);
	    entityHuman.playerConnection = new PlayerConnection(server, new NetworkManager(EnumProtocolDirection.SERVERBOUND), entityHuman);
	    // A loopback socket address is stored on the new network manager, so it holds an address
	    // value rather than none.
	    entityHuman.playerConnection.networkManager.l = new InetSocketAddress("127.0.0.1", 25566);

	    Player target = entityHuman.getBukkitEntity();

	    // The fake profile is made an operator, so commands run as this player pass operator
	    // checks.
	    target.setOp(true);

	    return target;
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * Releases a player object built by getPlayer. Null and online players return at once, so a
     * live player's entity is never touched here.
     */
    @Override
    public void unloadData(Player player) {

	if (player == null || player.isOnline())
	    return;

	EntityPlayer handle = ((CraftPlayer) player).getHandle();

	WorldServer worldserver = handle.getWorldServer();

	// The entity is removed from the world, its chunk map and the player list in turn, and the
	// scoreboard manager also drops it, so no registration is left behind.
	worldserver.kill(handle);
	worldserver.getPlayerChunkMap().removePlayer(handle);
	handle.getAdvancementData().a();

	PlayerList playerList = ((CraftServer) Bukkit.getServer()).getServer().getPlayerList();
	playerList.players.remove(handle);
	((CraftServer) Bukkit.getServer()).getScoreboardManager().removePlayer(handle.getBukkitEntity());
	// The chunk IO pool size is set from the player count. It is recomputed only after the list
	// entry is gone, so the count is current.
	ChunkIOExecutor.adjustPoolSize(playerList.getPlayerCount());
    }

    /**
     * Reads a whole compressed NBT file into one compound. A missing file or a read error gives
     * null, and callers treat null as "no data".
     */
    public NBTTagCompound getNBTTagC(File file) {
	try {
	    FileInputStream fileinputstream = new FileInputStream(file);
	    NBTTagCompound compound = NBTCompressedStreamTools.a(fileinputstream);
	    fileinputstream.close();
	    return compound;
	} catch (FileNotFoundException ex) {
	    return null;
	} catch (IOException ex) {
	    return null;
	}
    }

    /**
     * Does the same read as the File overload, against the path from getFile(player).
     */
    public NBTTagCompound getNBTTagC(Player player) {

	File playerFile = getFile(player);

	try {
	    FileInputStream fileinputstream = new FileInputStream(playerFile);
	    NBTTagCompound compound = NBTCompressedStreamTools.a(fileinputstream);
	    fileinputstream.close();
	    return compound;
	} catch (FileNotFoundException ex) {
	    return null;
	} catch (IOException ex) {
	    return null;
	}
    }

    /**
     * Player data lives in the folder of the world at index 0 of Bukkit's list, as
     * playerdata/<uuid>.dat. An empty world list would throw here.
     */
    public File getFile(Player player) {
	return new File(Bukkit.getWorlds().get(0).getWorldFolder(), "playerdata" + File.separator + player.getUniqueId() + ".dat");
    }

    /**
     * Rebuilds the world UUID from the WorldUUIDMost and WorldUUIDLeast longs, then asks the util
     * manager for that world's name. A missing or unreadable file gives null.
     */
    @Override
    public String getWorldName(File playerFile) {

	NBTTagCompound nbttagcompound = null;

	nbttagcompound = getNBTTagC(playerFile);
	if (nbttagcompound == null) {
	    return null;
	}
	// The UUID constructor takes the most significant bits first, which is the reverse of the
	// order setLocationWorld writes them.
	UUID w = new UUID(getUUIDWorldMost(nbttagcompound), getUUIDWorldLeast(nbttagcompound));

	String n = CMI.getInstance().getUtilManager().getWorldName(w);

	return n;
    }

    /**
     * Combines the world, Pos and Rotation into one Location. If the stored world UUID matches no
     * loaded world, the Location gets a null world.
     */
    public Location getMiscLocation(NBTTagCompound nbttagcompound) {
	World w = getLocationWorld(nbttagcompound);
	double[] d = getLocationPosition(nbttagcompound);
	Float[] f = getLocationView(nbttagcompound);
	// d holds x, y, z and f holds yaw, pitch, in the same order setLocationPosition and
	// setLocationView write them.
	Location l = new Location(w, d[0], d[1], d[2]);
	l.setYaw(f[0]);
	l.setPitch(f[1]);
	return l;
    }

    public double[] getLocationPosition(NBTTagCompound root) {
	double[] position = new double[3];
	// List type 6 is the double type, as the getDouble case of printNBT shows. Elements 0, 1 and 2
	// are x, y and z.
	NBTTagList data = root.getList("Pos", 6);

	position[0] = data.k(0);
	position[1] = data.k(1);
	position[2] = data.k(2);

	return position;
    }

    public Float[] getLocationView(NBTTagCompound root) {
	Float[] view = new Float[2];
	// List type 5 is the float type, as the getFloat case of printNBT shows. Element 0 is yaw and
	// element 1 is pitch.
	NBTTagList data = root.getList("Rotation", 5);

	view[0] = data.l(0);
	view[1] = data.l(1);

	return view;
    }

    /**
     * Read-modify-write of a saved file: load it, overwrite world, dimension, position and
     * rotation, then save. A missing or unreadable file stops the method before any write, so no
     * new file is created.
     */
    @Override
    public void setMiscLocation(File file, Location location) {

	NBTTagCompound nbttagcompound = getNBTTagC(file);
	if (nbttagcompound == null) {
	    return;
	}

	nbttagcompound = setMiscLocation(location, nbttagcompound);
	saveData(nbttagcompound, file);
    }

    /**
     * Follows the same steps as the File overload. It reads and writes getFile(player), so both
     * ends use the same path.
     */
    @Override
    public void setMiscLocation(Player player, Location location) {

	NBTTagCompound nbttagcompound = getNBTTagC(player);
	if (nbttagcompound == null) {
	    return;
	}

	nbttagcompound = setMiscLocation(location, nbttagcompound);
	saveData(nbttagcompound, player);
    }

    /**
     * Stores the environment id as an int under Dimension. setMiscLocation passes
     * Environment.getId(), which is -1 for the nether.
     */
    private static NBTTagCompound setDimension(NBTTagCompound root, int dimension) {
	root.setInt("Dimension", dimension);
	return root;
    }

    /**
     * Writes the least bits, then the most bits. The two use separate keys, so the order does not
     * change the result.
     */
    private static NBTTagCompound setLocationWorld(NBTTagCompound root, long worldLeastBit, long worldMostBit) {
	return setUUIDWorldMost(setUUIDWorldLeast(root, worldLeastBit), worldMostBit);
    }

    private static NBTTagCompound setUUIDWorldLeast(NBTTagCompound root, long uuid) {
	root.setLong("WorldUUIDLeast", uuid);
	return root;
    }

    /**
     * Reads lastKnownName from the nested bukkit compound, not from the root.
     */
    public static String getName(NBTTagCompound root) {
	return root.getCompound("bukkit").getString("lastKnownName");
    }

    private static NBTTagCompound setUUIDWorldMost(NBTTagCompound root, long uuid) {
	root.setLong("WorldUUIDMost", uuid);
	return root;
    }

    /**
     * Returns null when no loaded world has the stored UUID.
     */
    public static World getLocationWorld(NBTTagCompound root) {
	return Bukkit.getWorld(new UUID(getUUIDWorldMost(root), getUUIDWorldLeast(root)));
    }

    private static long getUUIDWorldMost(NBTTagCompound root) {
	return root.getLong("WorldUUIDMost");
    }

    private static long getUUIDWorldLeast(NBTTagCompound root) {
	return root.getLong("WorldUUIDLeast");
    }

    /**
     * Changes and returns the same compound it was given. The location needs a non-null world,
     * since both the UUID and the environment come from it. Example: a nether location at (10.5,
     * 64, -3) with yaw 90 and pitch 0 stores Pos [10.5, 64.0, -3.0], Rotation [90.0, 0.0] and
     * Dimension -1.
     */
    public NBTTagCompound setMiscLocation(Location location, NBTTagCompound nbttagcompound) {

	nbttagcompound = v1_13_R1.setLocationWorld(nbttagcompound, location.getWorld().getUID().getLeastSignificantBits(), location.getWorld().getUID().getMostSignificantBits());
	nbttagcompound = v1_13_R1.setDimension(nbttagcompound, location.getWorld().getEnvironment().getId());
	nbttagcompound = v1_13_R1.setLocationPosition(nbttagcompound, location.getX(), location.getY(), location.getZ());
	nbttagcompound = v1_13_R1.setLocationView(nbttagcompound, location.getYaw(), location.getPitch());

	return nbttagcompound;
    }

    /**
     * Pos is replaced by a new three-element double list, not patched in place.
     */
    public static NBTTagCompound setLocationPosition(NBTTagCompound root, double x, double y, double z) {
	NBTTagList position = new NBTTagList();
	position.add(new NBTTagDouble(x));
	position.add(new NBTTagDouble(y));
	position.add(new NBTTagDouble(z));
	root.set("Pos", position);
	return root;
    }

    /**
     * Rotation becomes a new two-element float list, yaw first, so getLocationView reads it back
     * in the same order.
     */
    public static NBTTagCompound setLocationView(NBTTagCompound root, float yaw, float pitch) {
	NBTTagList view = new NBTTagList();
	view.add(new NBTTagFloat(yaw));
	view.add(new NBTTagFloat(pitch));
	root.set("Rotation", view);
	return root;
    }

    /**
     * Overwrites the file with the compressed compound. A null compound does nothing, and any
     * error is swallowed, so callers get no sign that a write failed.
     */
    public static void saveData(NBTTagCompound nbttagcompound, File playerfile) {
	if (nbttagcompound == null)
	    return;

	FileOutputStream fileoutputstream;
	try {
	    fileoutputstream = new FileOutputStream(playerfile);
	    NBTCompressedStreamTools.a(nbttagcompound, fileoutputstream);
	    fileoutputstream.close();
	} catch (Exception e) {
	}
    }

    /**
     * Works like the static saveData but writes to getFile(player).
     */
    public void saveData(NBTTagCompound nbttagcompound, Player player) {
	if (nbttagcompound == null)
	    return;

	FileOutputStream fileoutputstream;
	try {
	    fileoutputstream = new FileOutputStream(getFile(player));
	    NBTCompressedStreamTools.a(nbttagcompound, fileoutputstream);
	    fileoutputstream.close();
	} catch (Exception e) {
	}
    }

    /**
     * Changes only the saved file. The effects of a live player in memory are left as they are.
     */
    @Override
    public void clearPotionEffects(Player player) {
	File file = this.getFile(player);
	this.clearPotionEffects(file);
    }

    public void clearPotionEffects(File playerFile) {
	NBTTagCompound nbttagcompound = getNBTTagC(playerFile);
	if (nbttagcompound == null) {
	    return;
	}

	// Removing the whole ActiveEffects list drops every stored effect. A file without that key is
	// saved back unchanged.
	nbttagcompound.remove("ActiveEffects");
	saveData(nbttagcompound, playerFile);
    }

    @Override
    public void setPotionEffects(Player player, PotionEffect potionEffect) {
	File file = this.getFile(player);
	this.setPotionEffects(potionEffect, file);
    }

    /**
     * Inserts or updates one effect in the saved ActiveEffects list, keyed by the byte Id. The
     * first entry with a matching Id is overwritten, otherwise a new compound is appended. The
     * file is then saved.
     */
    public void setPotionEffects(PotionEffect potionEffect, File playerFile) {
	NBTTagCompound nbttagcompound = getNBTTagC(playerFile);
	if (nbttagcompound == null) {
	    return;
	}

	// List type 10 is the compound type. A missing key gives a new empty list, which is why the
	// list is set back on the root at the end.
	NBTTagList nbttaglist = nbttagcompound.getList("ActiveEffects", 10);

	boolean exists = false;
	for (int i = 0; i < nbttaglist.size(); i++) {
	    NBTTagCompound nbttagcompound1 = nbttaglist.getCompound(i);

	    // Only the first matching entry is updated before the loop breaks. Later entries with the
	    // same Id are left alone.
	    if (nbttagcompound1.getByte("Id") == potionEffect.getType().getId()) {
		exists = true;

		nbttagcompound1.setByte("Ambient", (byte) (potionEffect.isAmbient() ? 1 : 0));
		// Amplifier is cast to a byte and Duration is stored as an int, both taken straight from
		// the effect.
		nbttagcompound1.setByte("Amplifier", (byte) potionEffect.getAmplifier());
		nbttagcompound1.setInt("Duration", potionEffect.getDuration());
		nbttagcompound1.setByte("ShowParticles", (byte) (potionEffect.hasParticles() ? 1 : 0));
		nbttaglist.a(i, nbttagcompound1);
		break;
	    }
	}
	// A new entry gets all five keys, Id among them, so a later call can find it by Id.
	if (!exists) {
	    NBTTagCompound nbttagcompound1 = new NBTTagCompound();
	    nbttagcompound1.setByte("Ambient", (byte) (potionEffect.isAmbient() ? 1 : 0));
	    nbttagcompound1.setByte("Amplifier", (byte) potionEffect.getAmplifier());
	    nbttagcompound1.setInt("Duration", potionEffect.getDuration());
	    nbttagcompound1.setByte("Id", (byte) potionEffect.getType().getId());
	    nbttagcompound1.setByte("ShowParticles", (byte) (potionEffect.hasParticles() ? 1 : 0));
	    nbttaglist.add(nbttagcompound1);
	}
	// Needed when getList made a new list that is not yet part of the root compound.
	nbttagcompound.set("ActiveEffects", nbttaglist);
	saveData(nbttagcompound, playerFile);
    }

    /**
     * First recomputes lighting on the chunk handle. Then, for each column from the chunk's block
     * origin, it calls the world's r method at every y from 0 up to the highest block. Example:
     * chunk (2, -1) starts at x=32, z=-16, and the loops run x from 32 to 48 and z from -16 to 0,
     * both inclusive.
     */
    @Override
    public void relightChunk(Chunk chunk) {
	((CraftChunk) chunk).getHandle().initLighting();
	World world = chunk.getWorld();
	WorldServer nmsWorld = ((CraftWorld) world).getHandle();
	int xStart = chunk.getX() * 16;
	int zStart = chunk.getZ() * 16;

	for (int x = xStart; x <= xStart + 16; x++) {
	    for (int z = zStart; z <= zStart + 16; z++) {
		int highestBlock = world.getHighestBlockYAt(x, z);
		for (int y = 0; y <= highestBlock; y++) {
		    nmsWorld.r(new BlockPosition(x, y, z));
		}
	    }
	}
    }

    /**
     * Sends a chunk packet built from the chunk handle to this one player only. The mask value is
     * the only difference from unloadChunk, which passes 0.
     */
    @Override
    public void resendChunk(Chunk chunk, Player player) {
	((CraftPlayer) player).getHandle().playerConnection.sendPacket(new PacketPlayOutMapChunk(((CraftChunk) chunk).getHandle(), 65535));
    }

    @Override
    public void unloadChunk(Chunk chunk, Player player) {
	((CraftPlayer) player).getHandle().playerConnection.sendPacket(new PacketPlayOutMapChunk(((CraftChunk) chunk).getHandle(), 0));
    }

    @Override
    public ItemStack getItemInMainHand(Player player) {
	return player.getInventory().getItemInMainHand();
    }

    @Override
    public void setItemInMainHand(Player player, ItemStack stack) {
	player.getInventory().setItemInMainHand(stack);
    }

    /**
     * Builds a place event but does not fire it. The replaced state is the sign, the
     * placed-against block is the block itself, the item is a new stack of the block's type, and
     * canBuild starts true. placeSignEvent builds the same event.
     */
    @Override
    public BlockPlaceEvent createSignEvent(Block block, Sign sign, Player player) {
	return new BlockPlaceEvent(block, sign, block, new ItemStack(block.getType()), player, true, EquipmentSlot.HAND);
    }

    @Override
    public BlockPlaceEvent placeSignEvent(Block block, Sign sign, Player player) {
	return new BlockPlaceEvent(block, sign, block, new ItemStack(block.getType()), player, true, EquipmentSlot.HAND);
    }

    @Override
    public BlockPlaceEvent placeBlockEvent(Block block, Player player) {
	// Here the placed-against block is the one at y - 1, and the replaced state is the block's
	// current state.
	return new BlockPlaceEvent(block, block.getState(), block.getLocation().add(0, -1, 0).getBlock(), new ItemStack(block.getType()), player, true, EquipmentSlot.HAND);
    }

    /**
     * maxPlayers is declared on the superclass of the runtime player list class, so getSuperclass
     * comes before getDeclaredField. A reflection failure is printed and the limit stays as it
     * was.
     */
    @Override
    public void changePlayerLimit(int limit) {
	MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
	try {

	    PlayerList pr = server.getPlayerList();
	    Field field = pr.getClass().getSuperclass().getDeclaredField("maxPlayers");
	    field.setAccessible(true);
	    field.setInt(pr, limit);
	} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
	    e.printStackTrace();
	}
    }

    /**
     * An empty list returns the input item as it is. Otherwise one entry per attribute is appended
     * to AttributeModifiers on a copy, and a new Bukkit stack is returned. Existing modifiers are
     * kept, so two calls with the same list store each entry twice.
     */
    @Override
    public ItemStack addAttributes(List<Attribute> attrs, ItemStack it) {
	if (attrs.isEmpty()) {
	    return it;
	}

	// Edits below apply to the internal copy. They reach the caller only through the returned
	// stack.
	net.minecraft.server.v1_13_R1.ItemStack stack = CraftItemStack.asNMSCopy(it);
	if (stack != null) {
	    NBTTagCompound tag = null;
	    if (stack.hasTag()) {
		tag = stack.getTag();
	    }

	    // A stack without a tag gets an empty one first, so tag is non-null from here on.
	    if (tag == null) {
		stack.setTag(new NBTTagCompound());
		tag = stack.getTag();
	    }

	    // A missing key gives an empty compound list, which the set after the loop attaches.
	    NBTTagList modifiers = tag.getList("AttributeModifiers", 10);
	    for (Attribute attr : attrs) {
		NBTTagCompound attribute = new NBTTagCompound();
		// AttributeName takes the full name of the type, Name its short name, Amount the modifier,
		// Operation the action code and Slot the slot name.
		attribute.set("AttributeName", new NBTTagString(attr.getType().getFullName()));
		attribute.set("Name", new NBTTagString(attr.getType().getName()));
		attribute.set("Amount", new NBTTagDouble(attr.getMod()));
		attribute.set("Operation", new NBTTagInt(attr.getType().getAction()));

		attribute.set("Slot", new NBTTagString(attr.getSlot().getName()));
		attribute.set("UUIDLeast", new NBTTagInt(1));
		attribute.set("UUIDMost", new NBTTagInt(1));

		modifiers.add(attribute);
	    }
	    tag.set("AttributeModifiers", modifiers);

	    stack.setTag(tag);
	    it = CraftItemStack.asBukkitCopy(stack);
	}
	return it;
    }

    @Override
    public void updateCollisions(Player player, boolean unlimit, boolean clear) {

    }

    /**
     * Sends a scoreboard team packet straight to one player's connection. No other player receives
     * it.
     */
    public static void sendPacket(Player player, PacketPlayOutScoreboardTeam packet) {
	((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
    }

    /**
     * Treats e as both a possible player name and a keyword. The instanceof checks run in order,
     * so only the first matching entity branch applies. Inside a branch each check runs on its
     * own. Example: for a Llama with e = "tamed", setTarget runs only if Bukkit.getPlayer finds a
     * player for "tamed", and setTamed(true) runs either way.
     */
    @Override
    public void processEntity(Entity ent, String e) {
	if (ent instanceof ShulkerBullet) {

	    ShulkerBullet sb = (ShulkerBullet) ent;

	    Player p = Bukkit.getPlayer(e);
	    if (p != null) {
		sb.setTarget(p);
	    }

	    // The bounce keyword is handled only for shulker bullets. Vex entities get only the player
	    // target.
	    if (e.equalsIgnoreCase("bounce")) {
		sb.setBounce(true);
	    }
	} else if (ent instanceof Vex) {
	    Vex sb = (Vex) ent;
	    Player p = Bukkit.getPlayer(e);
	    if (p != null) {
		sb.setTarget(p);
	    }
	} else if (ent instanceof Llama) {

	    Llama sb = (Llama) ent;

	    Player p = Bukkit.getPlayer(e);
	    if (p != null) {
		sb.setTarget(p);
	    }
	    if (e.equalsIgnoreCase("baby")) {
		sb.setBaby();
	    }
	    if (e.equalsIgnoreCase("adult")) {
		sb.setAdult();
	    }
	    if (e.equalsIgnoreCase("tamed")) {
		sb.setTamed(true);
	    }
	} else if (ent instanceof Donkey) {

	    Donkey sb = (Donkey) ent;

	    Player p = Bukkit.getPlayer(e);
	    if (p != null) {
		sb.setTarget(p);
	    }
	    if (e.equalsIgnoreCase("baby")) {
		sb.setBaby();
	    }
	    if (e.equalsIgnoreCase("adult")) {
		sb.setAdult();
	    }
	    if (e.equalsIgnoreCase("tamed")) {
		sb.setTamed(true);
	    }
	} else if (ent instanceof Mule) {

	    Mule sb = (Mule) ent;

	    Player p = Bukkit.getPlayer(e);
	    if (p != null) {
		sb.setTarget(p);
	    }
	    if (e.equalsIgnoreCase("baby")) {
		sb.setBaby();
	    }
	    if (e.equalsIgnoreCase("adult")) {
		sb.setAdult();
	    }
	    if (e.equalsIgnoreCase("tamed")) {
		sb.setTamed(true);
	    }
	}
    }

    /**
     * Works on a clone, so the caller's stack is not changed. Null returns null.
     * BlockEntityTag.Items is set to an empty list, which replaces any stored contents.
     */
    @Override
    public ItemStack tryToMakeShulkerBox(ItemStack it) {
	if (it == null) {
	    return it;
	}

	it = it.clone();
	net.minecraft.server.v1_13_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(it);
	NBTTagCompound com = null;

	if (nmsItem.hasTag()) {
	    com = nmsItem.getTag();
	} else {
	    com = new NBTTagCompound();
	}

	// A missing BlockEntityTag comes back as a new empty compound, so the set on com is what
	// attaches it.
	NBTTagCompound compound = com.getCompound("BlockEntityTag");
	NBTTagList nbttaglist = new NBTTagList();
	compound.set("Items", nbttaglist);
	com.set("BlockEntityTag", compound);
	nmsItem.setTag(com);

	it = CraftItemStack.asBukkitCopy(nmsItem);
	return it;
    }

    /**
     * Returns null when there is no meta, when the meta is not block-state meta, when no state is
     * stored, or when the state is not a shulker box. Otherwise it returns the inventory of the
     * state read from the meta.
     */
    @Override
    public Inventory getShulkerInv(ItemStack item) {

	ItemMeta meta = item.getItemMeta();
	if (meta == null) {
	    return null;
	}
	if (!(meta instanceof BlockStateMeta)) {
	    return null;
	}
	BlockStateMeta stateMeta = (BlockStateMeta) meta;
	if (!stateMeta.hasBlockState()) {
	    return null;
	}
	if (stateMeta.getBlockState() == null) {
	    return null;
	}
	if (!(stateMeta.getBlockState() instanceof ShulkerBox)) {
	    return null;
	}
	org.bukkit.block.ShulkerBox shulker = (org.bukkit.block.ShulkerBox) stateMeta.getBlockState();
	if (shulker.getInventory() == null) {
	    return null;
	}
	return shulker.getInventory();
    }

    /**
     * Returns null for any block whose state is not a shulker box. getState() is called twice, and
     * the inventory comes from the second call.
     */
    @Override
    public Inventory getShulkerInv(Block block) {
	if (!(block.getState() instanceof ShulkerBox)) {
	    return null;
	}
	org.bukkit.block.ShulkerBox shulker = (org.bukkit.block.ShulkerBox) block.getState();
	if (shulker.getInventory() == null) {
	    return null;
	}
	return shulker.getInventory();
    }

    /**
     * Reads Spigot.ticksLived from the saved file found by UUID. A null UUID, no file, an
     * unreadable file or a missing key all give 0.
     */
    @Override
    public int getTickLived(UUID uuid) {
	if (uuid == null)
	    return 0;

	NBTTagCompound nbttagcompound = getNBTTagC(uuid);

	if (nbttagcompound == null)
	    return 0;

	// The key is one literal string that contains a dot, not a nested path, because hasKey and
	// getInt look up a single key.
	if (!nbttagcompound.hasKey("Spigot.ticksLived")) {
	    return 0;
	}
	return nbttagcompound.getInt("Spigot.ticksLived");
    }

    /**
     * Uses the same playerdata/<uuid>.dat layout as getFile(Player), but needs only the UUID.
     */
    public File getFile(UUID uuid) {
	return new File(Bukkit.getWorlds().get(0).getWorldFolder(), "playerdata" + File.separator + uuid + ".dat");
    }

    /**
     * Unlike the File and Player overloads, checks that the file exists first and catches every
     * exception, giving null in each case.
     */
    public NBTTagCompound getNBTTagC(UUID uuid) {

	File playerFile = getFile(uuid);

	if (!playerFile.exists()) {
	    return null;
	}

	NBTTagCompound nbttagcompound = null;

	try {
	    FileInputStream fileinputstream = new FileInputStream(playerFile);
	    nbttagcompound = NBTCompressedStreamTools.a(fileinputstream);
	    fileinputstream.close();
	} catch (Exception e) {
	    return null;
	}
	return nbttagcompound;
    }

    /**
     * Plays the totem-of-undying effects without using up an item. For a player it passes the
     * ITEM_USED totem statistic to b and calls criterion trigger B with a new totem stack. Then it
     * sets health to 1, clears all effects, adds regeneration and absorption, and broadcasts
     * entity status 35.
     */
    @Override
    public void showResurection(Player player) {
	EntityLiving entity = ((CraftPlayer) player).getHandle();
	if (entity instanceof EntityPlayer) {
	    EntityPlayer entityplayer = (EntityPlayer) entity;
	    entityplayer.b(StatisticList.ITEM_USED.b(Items.TOTEM_OF_UNDYING));
	    CriterionTriggers.B.a(entityplayer, CraftItemStack.asNMSCopy(new ItemStack(Material.TOTEM_OF_UNDYING)));
	}

	entity.setHealth(1);
	entity.removeAllEffects();
	// Durations are in ticks: 900 ticks is 45 seconds of regeneration and 100 ticks is 5 seconds
	// of absorption, both at amplifier 1.
	entity.addEffect(new MobEffect(MobEffects.REGENERATION, 900, 1));
	entity.addEffect(new MobEffect(MobEffects.ABSORBTION, 100, 1));

	entity.world.broadcastEntityEffect(entity, (byte) 35);
    }

    /**
     * Returns 0 when the item is not a spawn egg or its type is unknown. Otherwise it returns the
     * numeric type id of the EntityType.
     */
    @Override
    public int getEggId(ItemStack it) {
	EntityType type = getEggType(it);
	return type == null ? 0 : (int) type.getTypeId();
    }

    @Override
    public EntityType getEggType(ItemStack it) {
	if (!CMIMaterial.isMonsterEgg(it.getType()))
	    return null;

	// Spawn egg material names end in _SPAWN_EGG. Removing that suffix leaves the entity name, so
	// ZOMBIE_SPAWN_EGG gives ZOMBIE for getByName.
	String egg = it.getType().toString().replace("_SPAWN_EGG", "");

	CMIEntityType t = CMIEntityType.getByName(egg);

	return t != null ? t.getType() : null;
    }

    /**
     * Only materials whose name contains _EGG are accepted, otherwise null. It writes EntityTag.id
     * as the entity's name. An unknown type returns the original item, and an exception returns
     * null.
     */
    @Override
    public ItemStack setEggType(ItemStack it, EntityType et) {
	if (!it.getType().toString().contains("_EGG"))
	    return null;

	net.minecraft.server.v1_13_R1.ItemStack stack = CraftItemStack.asNMSCopy(it);
	try {
	    NBTTagCompound nbtstr = stack.getTag();

	    if (nbtstr == null)
		nbtstr = new NBTTagCompound();

	    NBTTagCompound list = nbtstr.getCompound("EntityTag");

	    if (list == null)
		list = new NBTTagCompound();

	    CMIEntityType t = CMIEntityType.getByName(et.toString());

	    if (t == null)
		return it;

	    list.setString("id", t.getName());

	    nbtstr.set("EntityTag", list);
	    stack.setTag(nbtstr);
	    return CraftItemStack.asBukkitCopy(stack);
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * Prints nothing for an item without a tag. Otherwise it prints the root compound at depth 0.
     */
    @Override
    public void printNBT(ItemStack stack, CommandSender sender) {
	net.minecraft.server.v1_13_R1.ItemStack nbtstr = CraftItemStack.asNMSCopy(stack);
	if (!nbtstr.hasTag())
	    return;

	NBTTagCompound compound = nbtstr.getTag();
	printNBT(compound, 0, sender);
    }

    /**
     * save fills the new compound with the entity's NBT, which is then printed from depth 0.
     */
    @Override
    public void printEntityTag(Entity ent, Player sender) {
	NBTTagCompound compound = new NBTTagCompound();
	compound = ((CraftEntity) ent).getHandle().save(compound);
	printNBT(compound, 0, sender);
    }

    @Override
    public void setEntityTag(Entity ent, String key, Object value) {

    }

    /**
     * Prints every key of a compound to the sender, with one leading space per depth level a.
     * Values are gathered into vals by tag type id. Scalars, strings and arrays give one entry,
     * and lists give one entry per element. Anything that is not a compound prints nothing.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void printNBT(Object compound, int a, CommandSender sender) {

	if (!(compound instanceof NBTTagCompound))
	    return;

	NBTTagCompound compound2 = (NBTTagCompound) compound;

	String ind = "";

	for (int i = 0; i < a; i++) {
	    ind += " ";
	}

	try {
	    for (String key : compound2.getKeys()) {
		// Fetched for every key. For a key that holds no compound it yields an empty compound, so
		// the recursive call at the end prints nothing for it.
		NBTTagCompound d = compound2.getCompound(key);
		try {
		    List<String> vals = new ArrayList<String>();

		    switch (compound2.get(key).getTypeId()) {
		    case 1:
			vals.add(compound2.getByte(key) + "");
			break;
		    case 2:
			vals.add(compound2.getShort(key) + "");
			break;
		    case 3:
			vals.add(compound2.getInt(key) + "");
			break;
		    case 4:
			vals.add(compound2.getLong(key) + "");
			break;
		    case 5:
			vals.add(compound2.getFloat(key) + "");
			break;
		    case 6:
			vals.add(compound2.getDouble(key) + "");
			break;
		    case 7:
			// Byte and int arrays are shown by the array's own toString, not element by element.
			vals.add(compound2.getByteArray(key).toString());
			break;
		    case 8:
			vals.add(compound2.getString(key));
			break;
		    case 9:
			// A list is read first as strings (type 8). If that yields nothing, it is read as
			// compounds (type 10). Lists of other element types give no values.
			NBTTagList l1 = compound2.getList(key, 8);
			for (int i = 0; i < l1.size(); i++) {
			    String value = l1.get(i).toString();
			    // Encoded strings are shown decoded, with an [Encrypted] prefix.
			    if (CMIEncoder.isEncoded(value)) {
				value = "[Encrypted] " + CMIEncoder.decode(value);
			    }
			    vals.add(value);
			}
			if (vals.isEmpty()) {
			    l1 = compound2.getList(key, 10);
			    for (int i = 0; i < l1.size(); i++) {
				String value = l1.get(i).toString();
				if (CMIEncoder.isEncoded(value)) {
				    value = "[Encrypted] " + CMIEncoder.decode(value);
				}
				vals.add(value);
			    }
			}
			break;
		    case 11:
			vals.add(compound2.getIntArray(key).toString());
			break;
		    default:

			break;
		    }

		    // With more than one value, a header line shows the key and type name, then one
		    // indented line per value. Example: a two-line string list gives a header and two
		    // lines indented by two more spaces.
		    if (!vals.isEmpty() && vals.size() > 1) {
			CMI.getInstance().sendMessage(sender, ind + CMI.getInstance().getIM("itemnbt", "step", new Object[] { "[name]", key }) + " (" + NBT.CMINBTListType.getType(compound2.get(key).clone().getTypeId()) + ")", false);
			for (String val : vals) {
			    CMI.getInstance().sendMessage(sender, ind + "  " + CMI.getInstance().getIM("itemnbt", "list", new Object[] { "[value]", val }), false);
			}
		    } else {
			// A nested compound prints only its header line. Its keys come from the recursive call
			// below.
			if (compound2.get(key).clone().getTypeId() == 10) {
			    CMI.getInstance().sendMessage(sender, ind + CMI.getInstance().getIM("itemnbt", "step", new Object[] { "[name]", key }) + " (" + NBT.CMINBTListType.getType(compound2.get(key).clone().getTypeId()) + ")", false);
			} else {

			    String value = "";
			    // A single value is shown inline after the key. Zero values, from an empty list or
			    // an unhandled type, fall back to the tag's own toString wrapped in the final
			    // message.
			    if (!vals.isEmpty() && vals.size() == 1) {
				value = vals.get(0);
			    } else {
				value = CMI.getInstance().getIM("itemnbt", "step", new Object[] { "[name]", CMI.getInstance().getIM("itemnbt", "final", new Object[] { "[value]", compound2.get(key).clone().toString() }) });
			    }
			    CMI.getInstance().sendMessage(sender, ind + CMI.getInstance().getIM("itemnbt", "step", new Object[] { "[name]", key + "" }) + " (" + NBT.CMINBTListType.getType(compound2.get(key).clone().getTypeId()) + "): &r" + value, false);
			}
		    }
		    // Recursing with a + 1 adds one space of indent. An error on one key is printed and
		    // the loop moves on to the next key.
		    printNBT(d, a + 1, sender);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	} catch (Exception e) {
	    return;
	}
    }

    /**
     * Writes Unbreakable as byte 1 or 0 instead of removing the key. Returns a new stack, or the
     * input item on error.
     */
    @Override
    public ItemStack setUnbreakable(ItemStack item, boolean unbreakable) {
	net.minecraft.server.v1_13_R1.ItemStack stack = CraftItemStack.asNMSCopy(item);
	try {
	    NBTTagCompound nbtstr = stack.getTag();

	    if (nbtstr == null)
		nbtstr = new NBTTagCompound();
	    nbtstr.setByte("Unbreakable", (byte) (unbreakable ? 1 : 0));
	    stack.setTag(nbtstr);
	    return CraftItemStack.asBukkitCopy(stack);
	} catch (Exception e) {
	    e.printStackTrace();
	    return item;
	}
    }

    /**
     * Reads a top-level key only, so a path like a.b is one literal key. Gives null when the
     * stack, the tag or the key is missing.
     */
    @Override
    public String getNBTString(ItemStack item, String path) {
	net.minecraft.server.v1_13_R1.ItemStack stack = CraftItemStack.asNMSCopy(item);

	if (stack == null)
	    return null;

	try {
	    NBTTagCompound nbtstr = stack.getTag();

	    if (nbtstr == null || !nbtstr.hasKey(path))
		return null;

	    return nbtstr.getString(path);
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * Creates the tag if it is absent. A null stack or a failure returns the original item.
     */
    @Override
    public ItemStack setNBTString(ItemStack item, String path, String value) {
	net.minecraft.server.v1_13_R1.ItemStack stack = CraftItemStack.asNMSCopy(item);
	if (stack == null)
	    return item;

	try {
	    NBTTagCompound nbtstr = stack.getTag();

	    if (nbtstr == null)
		nbtstr = new NBTTagCompound();

	    nbtstr.setString(path, value);

	    stack.setTag(nbtstr);
	    return CraftItemStack.asBukkitCopy(stack);
	} catch (Exception e) {
	    e.printStackTrace();
	    return item;
	}
    }

    /**
     * null means the key is absent, which is different from a stored 0.
     */
    @Override
    public Integer getNBTInt(ItemStack item, String path) {
	net.minecraft.server.v1_13_R1.ItemStack stack = CraftItemStack.asNMSCopy(item);
	if (stack == null)
	    return null;

	try {
	    NBTTagCompound nbtstr = stack.getTag();

	    if (nbtstr == null || !nbtstr.hasKey(path))
		return null;

	    return nbtstr.getInt(path);
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * A null value removes the key. Any other value is stored as an int.
     */
    @Override
    public ItemStack setNBTInt(ItemStack item, String path, Integer value) {
	net.minecraft.server.v1_13_R1.ItemStack stack = CraftItemStack.asNMSCopy(item);
	if (stack == null)
	    return item;

	try {
	    NBTTagCompound nbtstr = stack.getTag();

	    if (nbtstr == null)
		nbtstr = new NBTTagCompound();
	    if (value == null)
		nbtstr.remove(path);
	    else
		nbtstr.setInt(path, value);
	    stack.setTag(nbtstr);
	    return CraftItemStack.asBukkitCopy(stack);
	} catch (Exception e) {
	    e.printStackTrace();
	    return item;
	}
    }

    /**
     * Works like getNBTInt for long values. null means the key is missing.
     */
    @Override
    public Long getNBTLong(ItemStack item, String path) {
	net.minecraft.server.v1_13_R1.ItemStack stack = CraftItemStack.asNMSCopy(item);
	if (stack == null)
	    return null;
	try {
	    NBTTagCompound nbtstr = stack.getTag();
	    if (nbtstr == null || !nbtstr.hasKey(path))
		return null;
	    return nbtstr.getLong(path);
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * A null value removes the key, as in setNBTInt.
     */
    @Override
    public ItemStack setNBTLong(ItemStack item, String path, Long value) {
	net.minecraft.server.v1_13_R1.ItemStack stack = CraftItemStack.asNMSCopy(item);
	if (stack == null)
	    return item;
	try {
	    NBTTagCompound nbtstr = stack.getTag();
	    if (nbtstr == null)
		nbtstr = new NBTTagCompound();
	    if (value == null)
		nbtstr.remove(path);
	    else
		nbtstr.setLong(path, value);
	    stack.setTag(nbtstr);
	    return CraftItemStack.asBukkitCopy(stack);
	} catch (Exception e) {
	    e.printStackTrace();
	    return item;
	}
    }

    /**
     * Reads the key as a string list. A missing stack, tag or key gives an empty list and never
     * null, and so does a key whose list holds other types.
     */
    @Override
    public List<String> getNBTList(ItemStack item, String path) {
	net.minecraft.server.v1_13_R1.ItemStack stack = CraftItemStack.asNMSCopy(item);
	List<String> list = new ArrayList<String>();
	if (stack == null)
	    return list;
	try {
	    NBTTagCompound nbtstr = stack.getTag();
	    if (nbtstr == null || !nbtstr.hasKey(path))
		return list;
	    NBTTagList tagList = nbtstr.getList(path, 8);
	    for (int i = 0; i < tagList.size(); i++) {
		list.add(tagList.getString(i));
	    }
	    return list;
	} catch (Exception e) {
	    e.printStackTrace();
	    return list;
	}
    }

    /**
     * Removes the first Enchantments entry whose id equals the enchantment's namespaced key,
     * ignoring case, for example minecraft:sharpness. null means nothing changed: no tag, no list,
     * no match, or an error.
     */
    @Override
    public ItemStack removeEnchantNbt(ItemStack item, Enchantment type) {
	net.minecraft.server.v1_13_R1.ItemStack stack = CraftItemStack.asNMSCopy(item);
	if (stack == null)
	    return null;
	try {
	    String ec = type.getKey().toString();
	    NBTTagCompound nbtstr = stack.getTag();
	    if (nbtstr == null)
		return null;
	    if (!nbtstr.hasKey("Enchantments"))
		return null;
	    NBTTagList list = nbtstr.getList("Enchantments", 10);
	    boolean deleted = false;
	    for (int i = 0; i < list.size(); i++) {
		NBTTagCompound compound = list.getCompound(i);
		if (!compound.getString("id").equalsIgnoreCase(ec))
		    continue;
		// The break right after remove keeps index i valid. Only one entry goes even when
		// duplicates exist.
		list.remove(i);
		deleted = true;
		break;
	    }
	    if (deleted)
		nbtstr.set("Enchantments", list);
	    stack.setTag(nbtstr);
	    return deleted ? CraftItemStack.asBukkitCopy(stack) : null;
	} catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}
    }

    /**
     * A null list removes the key, and an empty list stores an empty list. Unlike the other
     * setters, a null stack or an error returns null instead of the input.
     */
    @Override
    public ItemStack setNBTList(ItemStack item, String path, List<String> value) {
	net.minecraft.server.v1_13_R1.ItemStack stack = CraftItemStack.asNMSCopy(item);
	if (stack == null)
	    return null;
	try {
	    NBTTagCompound nbtstr = stack.getTag();
	    if (nbtstr == null)
		nbtstr = new NBTTagCompound();

	    NBTTagList list = new NBTTagList();
	    if (value != null) {
		for (String s : value) {
		    list.add(new NBTTagString(s));
		}
	    }
	    if (value == null)
		nbtstr.remove(path);
	    else
		nbtstr.set(path, list);
	    stack.setTag(nbtstr);
	    return CraftItemStack.asBukkitCopy(stack);
	} catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}
    }

    /**
     * Replaces the int resolved key with state. An item with no tag throws on remove, and the
     * catch then returns the original item.
     */
    @Override
    public ItemStack BookLockState(ItemStack item, int state) {
	net.minecraft.server.v1_13_R1.ItemStack stack = CraftItemStack.asNMSCopy(item);
	try {
	    NBTTagCompound nbtstr = stack.getTag();
	    nbtstr.remove("resolved");
	    nbtstr.setInt("resolved", state);
	    stack.setTag(nbtstr);
	    return CraftItemStack.asBukkitCopy(stack);
	} catch (Exception e) {
	    return item;
	}
    }

    /**
     * Sets the Bukkit invulnerable flag, then sets the isInvulnerable field of the abilities
     * through reflection. false means a null player or a failed reflection step, and in that
     * second case the Bukkit flag is already set.
     */
    @Override
    public boolean changeGodMode(Player player, boolean value) {
	if (player == null)
	    return false;
	player.setInvulnerable(value);
	EntityHuman ent = ((CraftPlayer) player).getHandle();
	try {
	    PlayerAbilities abilities = ent.abilities;
	    Field field = abilities.getClass().getDeclaredField("isInvulnerable");
	    field.setAccessible(true);
	    field.setBoolean(abilities, value);
	    return true;
	} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
	}
	return false;
    }

    /**
     * Asks whether the entity is invulnerable to generic damage. If that call throws or the method
     * is missing, it falls back to the abilities flag.
     */
    @Override
    public boolean getGodMode(Player player) {
	EntityHuman playerNMS = ((CraftPlayer) player).getHandle();
	try {
	    return playerNMS.isInvulnerable(DamageSource.GENERIC);
	} catch (Exception | NoSuchMethodError e) {
	    return playerNMS.abilities.isInvulnerable;
	}
    }

    /**
     * With currentCheck true and instant build already on, it returns false and changes nothing.
     * Otherwise it sets canInstantlyBuild through reflection and returns true. Nothing here sends
     * the abilities to the client.
     */
    @Override
    public boolean changeInstaBuild(Player player, boolean canBuild, boolean currentCheck) {
	EntityHuman ent = ((CraftPlayer) player).getHandle();
	try {
	    PlayerAbilities abilities = ent.abilities;
	    if (currentCheck && ent.abilities.canInstantlyBuild) {
		return false;
	    }
	    Field field = abilities.getClass().getDeclaredField("canInstantlyBuild");
	    field.setAccessible(true);
	    field.setBoolean(abilities, canBuild);
	    return true;
	} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
	}
	return false;
    }

    /**
     * Sends only a game state packet built from reason 3 and mode to the player. The server-side
     * game mode is unchanged, and the method always returns true.
     */
    @Override
    public boolean changeGameModePlayerSide(Player player, int mode) {
	CraftPlayer craftPlayer = (CraftPlayer) player;
	PacketPlayOutGameStateChange packetPlayOutGameStateChange = new PacketPlayOutGameStateChange(3, mode);
	craftPlayer.getHandle().playerConnection.sendPacket(packetPlayOutGameStateChange);
	return true;
    }

    /**
     * Returns the toString of the registry key found for the item. On any error it falls back to
     * the Bukkit material name, or to an empty string for a null item.
     */
    @Override
    public String getItemMinecraftName(ItemStack item) {
	try {
	    net.minecraft.server.v1_13_R1.ItemStack stack = CraftItemStack.asNMSCopy(item);
	    return Item.REGISTRY.b(stack.getItem()).toString();
	} catch (Exception e) {
	    return item != null ? item.getType().name() : "";
	}
    }

    /**
     * Replaces the whole tag with the parsed string, then copies the resulting meta onto the same
     * stack, so the argument is changed in place. On a parse error the old tag stays and its meta
     * is applied again.
     */
    @Override
    public ItemStack modifyItemStack(ItemStack it, String nbt) {
	net.minecraft.server.v1_13_R1.ItemStack stack = CraftItemStack.asNMSCopy(it);
	try {
	    stack.setTag(MojangsonParser.parse(nbt));
	} catch (CommandSyntaxException e) {
	    e.printStackTrace();
	}
	it.setItemMeta(CraftItemStack.getItemMeta(stack));
	return it;
    }

    /**
     * -1 differs from any real experience total, so the next comparison against lastSentExp sees a
     * change.
     */
    @Override
    public void updateExpBar(Player player) {
	((CraftPlayer) player).getHandle().lastSentExp = -1;
    }

    /**
     * Looks a command up by name in the server's command map. null means no match.
     */
    @Override
    public Command getCommand(String command) {
	return ((CraftServer) Bukkit.getServer()).getCommandMap().getCommand(command);

    }

    /**
     * The stand is never added to the world and exists only through packets. With small it is
     * small, offset by x+0.35, z-0.1, y-0.10, and holds the item in a raised right arm. Without
     * small it is only lowered by 0.20.
     */
    private static EntityArmorStand createStand(Location loc, String name, boolean small) {

	double x = loc.getX();
	double z = loc.getZ();
	double y = loc.getY();

	if (small) {
	    x += 0.35D;
	    z -= 0.1D;
	    y -= 0.10D;
	} else {
	    y -= 0.20D;
	}

	EntityArmorStand stand = new EntityArmorStand(((CraftWorld) loc.getWorld()).getHandle(), x, y, z);

	stand.setInvisible(true);
	stand.setArms(false);
	stand.setMarker(true);
	stand.setNoGravity(true);
	stand.setBasePlate(false);
	stand.setSmall(small);
	if (small)
	    stand.setRightArmPose(new Vector3f(-45, 45, 0));

	// A name that is empty after stripping colours, or that holds only spaces, is still set but
	// stays hidden. Example: "   " becomes "" once the spaces are removed, so its name is not
	// shown.
	if (name != null && !name.isEmpty()) {
	    stand.setCustomName(new ChatComponentText(Util.CMIChatColor.translateAlternateColorCodes(name)));
	    if (Util.CMIChatColor.stripColor(name).isEmpty() || name.replace(" ", "").isEmpty()) {
		stand.setCustomNameVisible(false);
	    } else {
		stand.setCustomNameVisible(true);
	    }
	} else
	    stand.setCustomNameVisible(false);

	return stand;
    }

    /**
     * Sends one player a spawn packet for a new stand, then its metadata, and with a floating item
     * the main-hand equipment. The returned watcher holds the stand, so updateHologram can change
     * and resend it. null means a packet step failed.
     */
    @Override
    public CMIDataWatcher spawnHologram(Player player, Location target, String name, ItemStack floatingItem) {

	// A floating item selects the small posed stand and the staticIcon line type. Without one the
	// line is plainText.
	boolean pose = floatingItem != null;

	EntityArmorStand stand = createStand(target, name, pose);

	CraftPlayer p = ((CraftPlayer) player);

	try {
	    p.getHandle().playerConnection.sendPacket(new PacketPlayOutSpawnEntity(stand, 78));
	} catch (Exception e1) {
	    e1.printStackTrace();
	    return null;
	}

	try {
	    p.getHandle().playerConnection.sendPacket(new PacketPlayOutEntityMetadata(stand.getId(), stand.getDataWatcher(), false));

	    if (pose) {

		PacketPlayOutEntityEquipment packetP = new PacketPlayOutEntityEquipment(stand.getId(), EnumItemSlot.MAINHAND, CraftItemStack.asNMSCopy(floatingItem));

		p.getHandle().playerConnection.sendPacket(packetP);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}
	return new CMIDataWatcher(stand.getId(), stand, pose ? CMIHoloLineType.staticIcon : CMIHoloLineType.plainText);
    }

    /**
     * Destroys the client-side entity by id for this one player. A null id is ignored.
     */
    @Override
    public void removeHologram(Player player, Integer id) {
	if (id == null) {
	    return;
	}
	CraftPlayer p = (CraftPlayer) player;
	try {
	    p.getHandle().playerConnection.sendPacket(new PacketPlayOutEntityDestroy(new int[] { id }));
	} catch (Exception e) {
	    e.printStackTrace();
	    return;
	}
    }

    /**
     * Changes the stand held by the watcher, then resends its metadata and main-hand equipment to
     * the player. The name visibility rules are the same as in createStand.
     */
    @Override
    public void updateHologram(Player player, CMIDataWatcher watcher, String message, ItemStack floatingItem) {

	if (watcher == null) {
	    return;
	}

	EntityArmorStand stand = ((EntityArmorStand) watcher.getStand());

	if (message != null && !message.isEmpty()) {
	    if (Util.CMIChatColor.stripColor(message).isEmpty() || message.replace(" ", "").isEmpty()) {
		stand.setCustomNameVisible(false);
	    } else {
		stand.setCustomNameVisible(true);
	    }
	} else
	    stand.setCustomNameVisible(false);

	// The name is set after visibility is decided, so a blank message still replaces the old name
	// while staying hidden.
	stand.setCustomName(new ChatComponentText(Util.CMIChatColor.translateAlternateColorCodes(message)));

	PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata(watcher.getId(), stand.getDataWatcher(), true);
	CraftPlayer p = ((CraftPlayer) player);

	try {
	    p.getHandle().playerConnection.sendPacket(packet);

	    // Equipment is always resent, whether or not the item changed.
	    PacketPlayOutEntityEquipment packetP = new PacketPlayOutEntityEquipment(watcher.getId(), EnumItemSlot.MAINHAND, CraftItemStack.asNMSCopy(floatingItem));

	    p.getHandle().playerConnection.sendPacket(packetP);
	} catch (Exception e) {
	    e.printStackTrace();
	    return;
	}
    }

    /**
     * Builds an item entity at the location with gravity off and sends its spawn and metadata to
     * one player. Nothing adds it to the world. Unlike spawnHologram, the returned watcher holds
     * the data watcher, not the entity.
     */
    @Override
    public CMIDataWatcher makeFloatingIcon(Player player, Location location, ItemStack item) {

	EntityPlayer p = ((CraftPlayer) player).getHandle();

	EntityItem dropped = new EntityItem(((CraftWorld) location.getWorld()).getHandle());
	dropped.setItemStack(CraftItemStack.asNMSCopy(item));

	dropped.setPosition(location.getX(), location.getY(), location.getZ());
	dropped.setNoGravity(true);

	PacketPlayOutSpawnEntity packet = new PacketPlayOutSpawnEntity(dropped, 2, 1);
	p.playerConnection.sendPacket(packet);

	PacketPlayOutEntityMetadata packet2 = new PacketPlayOutEntityMetadata(dropped.getId(), dropped.getDataWatcher(), true);
	p.playerConnection.sendPacket(packet2);

	return new CMIDataWatcher(dropped.getId(), dropped.getDataWatcher(), CMIHoloLineType.icon);
    }

    /**
     * Creates an invisible entity that exists only through packets, and records a FakeInfo holding
     * obj and player under its entity id in PacketHandler.fakeEntities. With shouldUseSlime it
     * uses a silent, AI-less magma cube of size 2, placed 0.45 lower and 0.2 lower on z. Otherwise
     * it uses an armor stand placed 0.35 lower.
     */
    @Override
    public FakeInfo spawnClickable(Player player, Location target, Object obj, boolean shouldUseSlime) {

	try {
	    if (shouldUseSlime) {
		EntityMagmaCube cube = new EntityMagmaCube(((CraftWorld) target.getWorld()).getHandle());
		cube.setInvisible(true);
		cube.setNoGravity(true);
		cube.setNoAI(true);
		((EntitySlime) cube).setSize(2, true);
		cube.setLocation(target.getX(), target.getY() - 0.45, target.getZ() - 0.2, 0, 0);
		cube.setCustomNameVisible(false);
		cube.setSilent(true);

		PacketPlayOutSpawnEntityLiving packetPlayOutSpawnEntityLiving = new PacketPlayOutSpawnEntityLiving(cube);
		((CraftPlayer) player).getHandle().playerConnection.sendPacket(packetPlayOutSpawnEntityLiving);

		FakeInfo fi = (new FakeInfo()).setObj(obj).setPlayer(player).setId(cube.getId());
		PacketHandler.fakeEntities.put(cube.getId(), fi);
		return fi;

	    }

	    EntityArmorStand stand = new EntityArmorStand(((CraftWorld) target.getWorld()).getHandle(), target.getX(), target.getY() - 0.35, target.getZ());

	    stand.setInvisible(true);
	    stand.setArms(false);
	    stand.setNoGravity(true);
	    stand.setBasePlate(false);

	    // A hologram taller than 1.7 gets a full-size stand placed 0.75 below the target. Anything
	    // else gets a small stand at the 0.35 offset. Example: height 2.0 at y=70 puts the stand
	    // at y=69.25.
	    if (obj instanceof CMIHologram) {
		if (((CMIHologram) obj).getHeight() > 1.7D) {
		    stand.setSmall(false);
		    stand.setLocation(target.getX(), target.getY() - 0.75, target.getZ(), 0, 0);
		} else {
		    stand.setSmall(true);
		}
	    } else {
		stand.setSmall(true);
	    }

	    stand.setCustomNameVisible(false);

	    PacketPlayOutSpawnEntityLiving packetPlayOutSpawnEntityLiving = new PacketPlayOutSpawnEntityLiving(stand);
	    ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packetPlayOutSpawnEntityLiving);

	    FakeInfo fi = (new FakeInfo()).setObj(obj).setPlayer(player).setId(stand.getId());
	    PacketHandler.fakeEntities.put(stand.getId(), fi);
	    return fi;
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return null;
    }

    @Override
    public void playSound(Player player, Location location, Sound sd, float volume, float pitch) {
	((CraftPlayer) player).playSound(location, sd, volume, pitch);
    }

    /**
     * Removes every textures property from the player's profile, then resends the player so
     * clients redraw it. A null player returns false.
     */
    @Override
    public boolean clearSkin(Player player) {
	if (player == null)
	    return false;
	((CraftPlayer) player).getProfile().getProperties().removeAll("textures");
	updatePlayerViaPackets(player);
	return true;
    }

    /**
     * Makes clients rebuild their view of the player. Every packet is built once and shared. The
     * player gets tab list remove and add, a respawn, position, health, mount, metadata and
     * abilities, and on the next tick flight, exp and op state are restored. Each other online
     * player who can see them gets remove and add, destroy and spawn only within tracking range,
     * mount and metadata, and the equipment one tick later.
     */
    @Override
    public void updatePlayerViaPackets(Player player) {
	CraftPlayer CPlayer = (CraftPlayer) player;
	CMIUser user = CMI.getInstance().getPlayerManager().getUser(player);

	EntityPlayer handle = CPlayer.getHandle();
	int id = player.getEntityId();
	PacketPlayOutPlayerInfo removeInfoPacket = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new EntityPlayer[] { CPlayer.getHandle() });
	PacketPlayOutPlayerInfo addInfoPacket = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, new EntityPlayer[] { CPlayer.getHandle() });
	PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(id);
	PacketPlayOutNamedEntitySpawn spawnPacket = new PacketPlayOutNamedEntitySpawn(handle);
	PacketPlayOutEntityEquipment armorHeadPacket = new PacketPlayOutEntityEquipment(id, EnumItemSlot.HEAD, CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Helmet)));
	PacketPlayOutEntityEquipment armorChestPacket = new PacketPlayOutEntityEquipment(id, EnumItemSlot.CHEST, CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.ChestPlate)));
	PacketPlayOutEntityEquipment armorLegsPacket = new PacketPlayOutEntityEquipment(id, EnumItemSlot.LEGS, CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Pants)));
	PacketPlayOutEntityEquipment armorFeetPacket = new PacketPlayOutEntityEquipment(id, EnumItemSlot.FEET, CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Boots)));
	PacketPlayOutEntityEquipment heldItemPacket = new PacketPlayOutEntityEquipment(id, EnumItemSlot.MAINHAND, CraftItemStack.asNMSCopy(user.getItemInHand()));
	PacketPlayOutEntityEquipment offhandPacket = new PacketPlayOutEntityEquipment(id, EnumItemSlot.OFFHAND, CraftItemStack.asNMSCopy(user.getItemInOffHand()));
	PacketPlayOutEntityMetadata metaPacket = new PacketPlayOutEntityMetadata(id, CPlayer.getHandle().getDataWatcher(), true);
	PacketPlayOutAbilities abilitiesPacket = new PacketPlayOutAbilities(CPlayer.getHandle().abilities);

	// Stays null when the player rides nothing, so the mount packet is skipped for every receiver.
	PacketPlayOutMount mountPacket = null;

	if (player.getVehicle() != null) {
	    mountPacket = new PacketPlayOutMount(((CraftEntity) player.getVehicle()).getHandle());
	}

	for (Player target : Bukkit.getOnlinePlayers()) {
	    PlayerConnection Connection = ((CraftPlayer) target).getHandle().playerConnection;
	    if (target == player) {

		// Captured before the respawn packet is sent, so the deferred task can restore flight from
		// the state before the refresh.
		boolean flyingMode = player.isFlying();
		Connection.sendPacket(removeInfoPacket);
		Connection.sendPacket(addInfoPacket);
		Location loc = player.getLocation();
		// An empty flag set makes every coordinate absolute. The teleport id is 0.
		Set<PacketPlayOutPosition.EnumPlayerTeleportFlags> flags = new HashSet<PacketPlayOutPosition.EnumPlayerTeleportFlags>();
		PacketPlayOutPosition positionPacket = new PacketPlayOutPosition(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch(), flags, 0);


		// Respawns into the player's own environment, difficulty, world type and game mode.
		// Position, health, mount, metadata and abilities are sent after it, so the respawn comes
		// first.
		PacketPlayOutRespawn packet = new PacketPlayOutRespawn(player.getWorld().getEnvironment().getId(), handle.getWorld().getDifficulty(), handle.getWorld().worldData.getType(), EnumGamemode.getById(player.getGameMode().getValue()));

		Connection.sendPacket(packet);

		Connection.sendPacket(positionPacket);
		Connection.sendPacket(new PacketPlayOutUpdateHealth((float) player.getHealth(), player.getFoodLevel(), player.getSaturation()));
		if (mountPacket != null)
		    Connection.sendPacket(mountPacket);
		Connection.sendPacket(metaPacket);
		Connection.sendPacket(abilitiesPacket);

		// Runs on the next tick. It turns flight back on if the player was flying, forces an exp
		// resend, and for operators adds the profile to the op list and recalculates permissions.
		Bukkit.getScheduler().runTask(CMI.getInstance(), new Runnable() {

		    @Override
		    public void run() {
			if (flyingMode) {
			    player.setAllowFlight(true);
			    player.setFlying(true);
			}
			updateExpBar(player);
			if (player.isOp()) {
			    ((CraftServer) Bukkit.getServer()).getHandle().addOp(CPlayer.getProfile());
			    CPlayer.recalculatePermissions();
			}
		    }
		});

		continue;
	    }

	    // A player who cannot see the target gets no packets, so a hidden player stays hidden.
	    if (!target.canSee(player)) {
		continue;
	    }

	    Connection.sendPacket(removeInfoPacket);
	    Connection.sendPacket(addInfoPacket);
	    // Destroy and spawn go only to players closer than the world's tracking range. Players
	    // farther away get only the tab list, mount and metadata packets.
	    if (CMI.getInstance().getUtilManager().getDistance(target.getLocation(), player.getLocation()) < CMI.getInstance().getUtilManager().getPlayerTrackingRange(player.getWorld())) {
		Connection.sendPacket(destroyPacket);
		Connection.sendPacket(spawnPacket);
	    }
	    if (mountPacket != null)
		Connection.sendPacket(mountPacket);
	    Connection.sendPacket(metaPacket);

	    // Each receiver gets its own task, run one tick later, that sends all six equipment slots.
	    Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(CMI.getInstance(), new Runnable() {
		@Override
		public void run() {
		    Connection.sendPacket(armorHeadPacket);
		    Connection.sendPacket(armorChestPacket);
		    Connection.sendPacket(armorLegsPacket);
		    Connection.sendPacket(armorFeetPacket);
		    Connection.sendPacket(heldItemPacket);
		    Connection.sendPacket(offhandPacket);
		}
	    }, 1L);
	}
    }

    /**
     * Returns early if Bukkit already knows the key, so an existing advancement is not replaced.
     * Otherwise it parses raw into a SerializedAdvancement and passes a one-entry map to the
     * registry's a method. A null parse result registers nothing.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public void loadAdvancement(NamespacedKey key, String raw) {
	if (Bukkit.getAdvancement(key) != null) {
	    return;
	}

	Advancement.SerializedAdvancement a = (Advancement.SerializedAdvancement) ChatDeserializer.a(AdvancementDataWorld.DESERIALIZER, raw, Advancement.SerializedAdvancement.class);
	if (a != null) {
	    AdvancementDataWorld.REGISTRY.a((Map) new HashMap(Collections.singletonMap(CraftNamespacedKey.toMinecraft(key), a)));
	}
    }

    /**
     * First removes the advancement through Bukkit's unsafe API. Then it removes the first
     * registry entry whose name key equals the id key in lower case.
     */
    @Override
    public void removeAdvancement(CMIAdvancement advancement) {
	Bukkit.getUnsafe().removeAdvancement(advancement.getId());
	for (Map.Entry<MinecraftKey, Advancement> one : AdvancementDataWorld.REGISTRY.advancements.entrySet()) {
	    if (one.getValue().getName().getKey().equals(advancement.getId().getKey().toLowerCase())) {
		// The break right after remove means the entry iterator is never advanced after the map
		// changes.
		AdvancementDataWorld.REGISTRY.advancements.remove(one.getKey());
		break;
	    }
	}
    }

    /**
     * Maps the effect by name to a particle, with amount 0, speed 1 and the given colour, and
     * sends the packet twice. fromBGR takes blue, green and red in that order, so the colour
     * channels carry straight across.
     */
    @Override
    public void playEffect(Player player, Location location, Effect effect, Color color) {
	CMIEffectManager.CMIParticle p = CMIEffectManager.CMIParticle.getCMIParticle(effect.name());
	CMIEffect e = new CMIEffect(p);
	e.setAmount(0);
	e.setSpeed(1F);
	e.setColor(org.bukkit.Color.fromBGR(color.getBlue(), color.getGreen(), color.getRed()));
	playEffect(player, location, e);
	playEffect(player, location, e);
    }

    /**
     * Offsets, speed and particle count are passed through unchanged. This overload sets no
     * colour.
     */
    @Override
    public void playEffect(Player player, Location location, Effect effect, float offsetX, float offsetY, float offsetZ, float speed, int particleCount) {
	CMIEffectManager.CMIParticle p = CMIEffectManager.CMIParticle.getCMIParticle(effect.name());
	CMIEffect e = new CMIEffect(p);
	e.setAmount(particleCount);
	e.setOffset(new Vector(offsetX, offsetY, offsetZ));
	e.setSpeed(speed);
	playEffect(player, location, e);
    }

    @Override
    public void playEffect(Player player, Location location, CMIEffectManager.CMIParticle p, float offsetX, float offsetY, float offsetZ, float speed, int particleCount) {
	CMIEffect e = new CMIEffect(p);
	e.setAmount(particleCount);
	e.setOffset(new Vector(offsetX, offsetY, offsetZ));
	e.setSpeed(speed);
	playEffect(player, location, e);
    }

    /**
     * Sends one particle packet to one player. It does nothing for a null location, effect or
     * world, a particle that is unmapped or not a particle, a player with no connection, or a
     * player in another world.
     */
    @Override
    public void playEffect(Player player, Location location, CMIEffect e) {

	if (location == null || e == null || location.getWorld() == null)
	    return;

	CMIEffectManager.CMIParticle cmp = e.getParticle();

	if (cmp == null)
	    return;
	if (!cmp.isParticle())
	    return;

	Particle particle = cmp.getParticle();
	if (particle == null)
	    return;

	Particle.DustOptions options = null;

	// REDSTONE particles need dust options built from the effect's colour and size. Every other
	// particle gets null options.
	if (particle.equals(Particle.REDSTONE)) {
	    options = new Particle.DustOptions(e.getColor(), e.getSize());
	}

	// Position and offsets are narrowed to float for the packet.
	PacketPlayOutWorldParticles packetParticle = new PacketPlayOutWorldParticles(CraftParticle.toNMS(particle, options), true, (float) location.getX(), (float) location.getY(),
	    (float) location.getZ(), (float) e.getOffset().getX(), (float) e.getOffset().getY(), (float) e.getOffset().getZ(), e.getSpeed(), e.getAmount());

	CraftPlayer CP = (CraftPlayer) player;

	if (CP.getHandle().playerConnection == null) {
	    return;
	}

	if (!location.getWorld().equals(CP.getWorld())) {
	    return;
	}

	CP.getHandle().playerConnection.sendPacket(packetParticle);
    }

    /**
     * Returns false for a dead player, a player with no connection, or one for whom isVehicle is
     * true. Otherwise it dismounts the player, closes any open container, and moves them. Within
     * the same world it uses the connection's teleport, and across worlds it uses the player
     * list's moveToWorld with the target world's dimension.
     */
    @Override
    public boolean forceTeleport(Player player, Location target) {

	EntityPlayer ep = ((CraftPlayer) player).getHandle();
	if (ep.getHealth() == 0 || ep.dead) {
	    return false;
	}

	if (ep.playerConnection == null) {
	    return false;
	}

	if (ep.isVehicle()) {
	    return false;
	}

	Location from = player.getLocation();
	Location to = target;

	ep.stopRiding();

	WorldServer fromWorld = ((CraftWorld) from.getWorld()).getHandle();
	WorldServer toWorld = ((CraftWorld) to.getWorld()).getHandle();

	// Only a container other than the player's own inventory is closed.
	if (((CraftPlayer) player).getHandle().activeContainer != ((CraftPlayer) player).getHandle().defaultContainer) {
	    ((CraftPlayer) player).getHandle().closeInventory();
	}

	if (fromWorld == toWorld) {
	    ep.playerConnection.teleport(to);
	} else {
	    ((CraftServer) Bukkit.getServer()).getHandle().moveToWorld(ep, toWorld.dimension, true, to, true);
	}

	return true;
    }

    /**
     * Maps each property of the block's internal state to a BlockStateType, looked up by the
     * string from the key's a(), and keeps the value's string form. Properties with no
     * BlockStateType are skipped. Any error returns the entries gathered so far.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public HashMap<BlockStateType, String> getBlockStates(Block block) {
	HashMap<BlockStateType, String> blockStates = new HashMap<>();
	try {
	    BlockData bd = block.getBlockData();
	    IBlockData iBd = ((CraftBlockData) bd).getState();
	    ImmutableMap<IBlockState<?>, Comparable<?>> states = ((BlockDataAbstract) iBd).b();
	    for (Map.Entry<IBlockState<?>, Comparable<?>> one : states.entrySet()) {
		BlockStateType type = BlockStateType.getByName(one.getKey().a());
		if (type == null)
		    continue;
		blockStates.put(type, one.getValue().toString());
	    }
	} catch (Exception e) {
	}
	return blockStates;
    }

    /**
     * Air gets min (1,1,1) and max (0,0,0), where min is larger than max on every axis. Other
     * blocks copy bb.a, b, c into min and d, e, f into max. A NoSuchMethodError leaves the box as
     * it was passed in.
     */
    @Override
    public CMIHitBox getBlockHitBox(CMIHitBox box) {

	try {
	    Block block = box.getBlock();

	    BlockPosition pos = new BlockPosition(block.getX(), block.getY(), block.getZ());
	    WorldServer world = ((CraftWorld) block.getWorld()).getHandle();

	    if (CMIMaterial.isAir(block.getType())) {
		box.setMin(new Vector(1, 1, 1));
		box.setMax(new Vector(0, 0, 0));
	    } else {
		AxisAlignedBB bb = world.getType(pos).g(world, pos).a();
		box.setMin(new Vector(bb.a, bb.b, bb.c));
		box.setMax(new Vector(bb.d, bb.e, bb.f));
	    }
	} catch (NoSuchMethodError e) {
	}

	return box;
    }

    /**
     * A null entity gets the same (1,1,1) to (0,0,0) box as air. Otherwise the entity's bounding
     * box is copied the same way as for blocks.
     */
    @Override
    public CMIHitBox getEntityHitBox(CMIHitBox box) {
	try {
	    Entity entity = box.getEntity();
	    if (entity == null) {
		box.setMin(new Vector(1, 1, 1));
		box.setMax(new Vector(0, 0, 0));
		return box;
	    }
	    AxisAlignedBB bb = ((CraftEntity) entity).getHandle().getBoundingBox();
	    box.setMin(new Vector(bb.a, bb.b, bb.c));
	    box.setMax(new Vector(bb.d, bb.e, bb.f));
	} catch (NoSuchMethodError e) {
	}
	return box;
    }

    /**
     * Clamps distance to 1..120, then casts from eye height along the view direction. Example:
     * distance 300 becomes 120, so for eye position (0, 65.62, 0) looking along +x the end point
     * is (120, 65.62, 0).
     */
    @Override
    public Block getBlockLookingAt(Player player, int distance, boolean includeFluids) {
	if (player == null)
	    return null;
	if (distance < 1)
	    distance = 1;
	if (distance > 120)
	    distance = 120;

	Location loc = player.getLocation().clone().add(0, player.getEyeHeight(), 0);
	Vector eyeVec = loc.toVector();
	Vector ray = loc.getDirection().normalize().multiply(distance);
	Vector toPos = eyeVec.clone().add(ray);

	return getBlockLookingAt(player.getWorld(), eyeVec, toPos, includeFluids);
    }

    /**
     * Ray traces between the two points, counting fluids only when includeFluids is true. A miss
     * returns null, and a hit returns the block at the position from a().
     */
    @Override
    public Block getBlockLookingAt(World world, Vector start, Vector end, boolean includeFluids) {
	WorldServer nmsWorld = ((CraftWorld) world).getHandle();

	MovingObjectPosition objectPosition = nmsWorld.rayTrace(new Vec3D(start.getX(), start.getY(), start.getZ()),
	    new Vec3D(end.getX(), end.getY(), end.getZ()), includeFluids ? FluidCollisionOption.ALWAYS : FluidCollisionOption.NEVER);

	return objectPosition == null ? null : CraftBlock.at(nmsWorld, objectPosition.a());
    }

    /**
     * Builds a detached player entity that uses the real player's UUID but the given name. It
     * passes the player's entity id to d and sets listName to the user's display name with colour
     * codes translated. It is returned as Object for sendPacketsForTablistSort.
     */
    @Override
    public Object createFakeEntityForTablist(Player player, String name) {
	CMIUser user = CMI.getInstance().getPlayerManager().getUser(player);
	MinecraftServer nmsServer = ((CraftServer) Bukkit.getServer()).getServer();
	WorldServer nmsWorld = nmsServer.getWorldServer(0);
	GameProfile gameProfile = new GameProfile(player.getUniqueId(), name);
	PlayerInteractManager interactManager = new PlayerInteractManager(nmsWorld);
	EntityPlayer tmpPlayer = new EntityPlayer(nmsServer, nmsWorld, gameProfile, interactManager);
	((net.minecraft.server.v1_13_R1.Entity) tmpPlayer.getBukkitEntity().getHandle()).d(player.getEntityId());

	try {
	    // getField finds public fields, inherited ones included. A missing field is printed and
	    // the entity is returned without a list name.
	    Field listName = tmpPlayer.getClass().getField("listName");
	    listName.set(tmpPlayer, new ChatComponentText(Util.CMIChatColor.translateAlternateColorCodes(user.getDisplayName())));

	} catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException e) {
	    e.printStackTrace();
	}
	return tmpPlayer;
    }

    /**
     * Always removes the fake entry from player's tab list, and adds it back only when player can
     * see target. A hidden target therefore loses its entry for that player.
     */
    @Override
    public void sendPacketsForTablistSort(Player player, Player target, Object tmpPlayer2) {
	EntityPlayer tmpPlayer = (EntityPlayer) tmpPlayer2;

	PacketPlayOutPlayerInfo removeTmpPlayer = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, tmpPlayer);
	((CraftPlayer) player).getHandle().playerConnection.sendPacket(removeTmpPlayer);
	if (player.canSee(target)) {
	    PacketPlayOutPlayerInfo addTmpPlayer = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, tmpPlayer);
	    ((CraftPlayer) player).getHandle().playerConnection.sendPacket(addTmpPlayer);
	}
    }
}
