/*
 * Adapts plugin requests to one server version's internals: reading and rewriting offline players'
 * saved data files, editing item tags, sending client-only packets for holograms, clickable
 * entities, particles and player refreshes, and making reflective changes to abilities and server
 * limits. Offline edits follow a read-modify-write path: getNBTTagC loads the compressed compound
 * from playerdata in the first world's folder, a setter changes keys, and saveData writes it back,
 * with failures ending in null or a silent no-op. Most item helpers change a server copy of the
 * stack and return a new Bukkit copy, so callers must use the return value. Hologram, icon and
 * clickable helpers build entities that are never added to a world and announce them to one player
 * only.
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
import com.google.common.collect.Multimap;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.v1_14_R1.Advancement;
import net.minecraft.server.v1_14_R1.AdvancementDataWorld;
import net.minecraft.server.v1_14_R1.Advancements;
import net.minecraft.server.v1_14_R1.AxisAlignedBB;
import net.minecraft.server.v1_14_R1.BlockPosition;
import net.minecraft.server.v1_14_R1.ChatComponentText;
import net.minecraft.server.v1_14_R1.ChatDeserializer;
import net.minecraft.server.v1_14_R1.CriterionTriggers;
import net.minecraft.server.v1_14_R1.DamageSource;
import net.minecraft.server.v1_14_R1.DimensionManager;
import net.minecraft.server.v1_14_R1.EntityArmorStand;
import net.minecraft.server.v1_14_R1.EntityHuman;
import net.minecraft.server.v1_14_R1.EntityItem;
import net.minecraft.server.v1_14_R1.EntityLiving;
import net.minecraft.server.v1_14_R1.EntityPlayer;
import net.minecraft.server.v1_14_R1.EntitySlime;
import net.minecraft.server.v1_14_R1.EntityTypes;
import net.minecraft.server.v1_14_R1.EnumDirection;
import net.minecraft.server.v1_14_R1.EnumGamemode;
import net.minecraft.server.v1_14_R1.EnumItemSlot;
import net.minecraft.server.v1_14_R1.EnumProtocolDirection;
import net.minecraft.server.v1_14_R1.IBlockData;
import net.minecraft.server.v1_14_R1.IBlockState;
import net.minecraft.server.v1_14_R1.Items;
import net.minecraft.server.v1_14_R1.LocaleLanguage;
import net.minecraft.server.v1_14_R1.MinecraftKey;
import net.minecraft.server.v1_14_R1.MinecraftServer;
import net.minecraft.server.v1_14_R1.MobEffect;
import net.minecraft.server.v1_14_R1.MobEffects;
import net.minecraft.server.v1_14_R1.MojangsonParser;
import net.minecraft.server.v1_14_R1.NBTCompressedStreamTools;
import net.minecraft.server.v1_14_R1.NBTTagCompound;
import net.minecraft.server.v1_14_R1.NBTTagDouble;
import net.minecraft.server.v1_14_R1.NBTTagFloat;
import net.minecraft.server.v1_14_R1.NBTTagInt;
import net.minecraft.server.v1_14_R1.NBTTagList;
import net.minecraft.server.v1_14_R1.NBTTagString;
import net.minecraft.server.v1_14_R1.NetworkManager;
import net.minecraft.server.v1_14_R1.PacketPlayOutAbilities;
import net.minecraft.server.v1_14_R1.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_14_R1.PacketPlayOutEntityEffect;
import net.minecraft.server.v1_14_R1.PacketPlayOutEntityEquipment;
import net.minecraft.server.v1_14_R1.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_14_R1.PacketPlayOutEntityVelocity;
import net.minecraft.server.v1_14_R1.PacketPlayOutGameStateChange;
import net.minecraft.server.v1_14_R1.PacketPlayOutMapChunk;
import net.minecraft.server.v1_14_R1.PacketPlayOutMount;
import net.minecraft.server.v1_14_R1.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_14_R1.PacketPlayOutPlayerInfo;
import net.minecraft.server.v1_14_R1.PacketPlayOutPosition;
import net.minecraft.server.v1_14_R1.PacketPlayOutRespawn;
import net.minecraft.server.v1_14_R1.PacketPlayOutScoreboardTeam;
import net.minecraft.server.v1_14_R1.PacketPlayOutSpawnEntity;
import net.minecraft.server.v1_14_R1.PacketPlayOutSpawnEntityLiving;
import net.minecraft.server.v1_14_R1.PacketPlayOutUpdateHealth;
import net.minecraft.server.v1_14_R1.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_14_R1.PlayerAbilities;
import net.minecraft.server.v1_14_R1.PlayerConnection;
import net.minecraft.server.v1_14_R1.PlayerInteractManager;
import net.minecraft.server.v1_14_R1.PlayerList;
import net.minecraft.server.v1_14_R1.RayTrace;
import net.minecraft.server.v1_14_R1.StatisticList;
import net.minecraft.server.v1_14_R1.Vec3D;
import net.minecraft.server.v1_14_R1.Vector3f;
import net.minecraft.server.v1_14_R1.VoxelShape;
import net.minecraft.server.v1_14_R1.WorldServer;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Effect;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.ShulkerBox;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_14_R1.CraftChunk;
import org.bukkit.craftbukkit.v1_14_R1.CraftParticle;
import org.bukkit.craftbukkit.v1_14_R1.CraftServer;
import org.bukkit.craftbukkit.v1_14_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_14_R1.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_14_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_14_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_14_R1.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_14_R1.util.CraftNamespacedKey;
import org.bukkit.craftbukkit.v1_14_R1.util.CraftRayTraceResult;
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
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Holds no fields, so every method works only on its arguments, the server singleton and CMI's
 * shared managers, and one instance can serve all callers.
 */
public class v1_14_R1 implements NMS {

	/**
	 * Builds a server-side player for an offline user so its saved data can be read through the
	 * Bukkit Player API. It returns null for fake accounts, when CMI has no readable data file for
	 * the UUID, or on any exception, whose trace is printed. The entity is created against the
	 * overworld but is not added to it here, and loadData then fills its state from the saved
	 * file. The method is synchronized, so two lookups never build players at the same time.
	 */
	@SuppressWarnings("resource")
    @Override
    public synchronized Player getPlayer(CMIUser user) {
	try {

	    if (user.isFakeAccount())
		return null;

	    File f = CMI.getInstance().getFile(user.getUniqueId());
	    // A file that does not exist also fails canRead, so a missing save returns null through
	    // the first test.
	    if (!f.canRead() || !f.exists())
		return null;

	    MinecraftServer nmsServer = ((CraftServer) Bukkit.getServer()).getServer();

	    GameProfile gp = new GameProfile(user.getUniqueId(), user.getName(false));

	    WorldServer nmsWorld = nmsServer.getWorldServer(DimensionManager.OVERWORLD);
	    EntityPlayer nmsPlayer = new EntityPlayer(nmsServer, nmsWorld, gp, new PlayerInteractManager(nmsWorld));
	    Player p = nmsPlayer.getBukkitEntity();

	    if (p == null)
		return null;
	    p.loadData();
	    return p;

	} catch (Exception e) {
	    e.printStackTrace();
	}
	return null;
    }

    /**
     * Creates a player under CMI's configured fake UUID and name, placed in the first loaded
     * world, and makes it an operator. It gets a PlayerConnection over a fresh server-bound
     * NetworkManager with a loopback socket address, so playerConnection and its address are set
     * rather than left empty. Each call builds a new entity, which is not put in the player list
     * here. Exceptions are printed and give null.
     */
    @SuppressWarnings("resource")
    @Override
    public synchronized Player createFakeOperator() {
	try {

	    GameProfile gp = new GameProfile(CMI.getInstance().getPlayerManager().getFakeUserUUID(), CMI.getInstance().getPlayerManager().getFakeUserName());

	    MinecraftServer nmsServer = ((CraftServer) Bukkit.getServer()).getServer();

	    WorldServer world = (WorldServer) nmsServer.getWorlds().iterator().next();
	    EntityPlayer nmsPlayer = new EntityPlayer(nmsServer, world, gp, new PlayerInteractManager(world));
	    nmsPlayer.playerConnection = new PlayerConnection(nmsServer, new NetworkManager(EnumProtocolDirection.SERVERBOUND), nmsPlayer);
	    nmsPlayer.playerConnection.networkManager.socketAddress = new InetSocketAddress("127.0.0.1", 25566);
	    Player p = nmsPlayer.getBukkitEntity();
	    p.setOp(true);
	    return p;

	} catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}

    }

    /**
     * Tears down a player built by getPlayer. A null player or an online player returns at once.
     * For an offline handle, the entity is removed from its world, a() is called on its
     * advancement data, and the handle is dropped from the player list's players and from the
     * scoreboard manager. Any Exception or Error is swallowed, so a teardown that stops partway
     * gives no sign of it.
     */
    @Override
    public void unloadData(Player player) {
	try {
	    if (player == null)
		return;

	    if (player.isOnline()) {
		return;
	    }

	    EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
	    if (nmsPlayer == null)
		return;

	    WorldServer nmsWorld = nmsPlayer.getWorldServer();

	    if (nmsWorld == null)
		return;
	    nmsWorld.removePlayer(nmsPlayer);
	    nmsPlayer.getAdvancementData().a();

	    MinecraftServer nmsServer = ((CraftServer) Bukkit.getServer()).getServer();
	    PlayerList pl = nmsServer.getPlayerList();
	    pl.players.remove(nmsPlayer);
	    ((CraftServer) Bukkit.getServer()).getScoreboardManager().removePlayer(nmsPlayer.getBukkitEntity());
	} catch (Exception | Error e) {
	}
    }

    /**
     * Reads a compressed NBT compound from the given file with NBTCompressedStreamTools. A missing
     * file or any read error gives null, and each caller in this class treats null as a reason to
     * leave the file alone.
     */
    public NBTTagCompound getNBTTagC(File file) {
	FileInputStream streamer;
	try {
	    streamer = new FileInputStream(file);
	    NBTTagCompound nbttagcompound = NBTCompressedStreamTools.a(streamer);
	    streamer.close();
	    return nbttagcompound;
	} catch (FileNotFoundException e) {
	    return null;
	} catch (IOException e1) {
	    return null;
	}
    }

    /**
     * Same read as the File overload, with the path taken from getFile(player), so it returns the
     * last saved copy and not the live player's state.
     */
    public NBTTagCompound getNBTTagC(Player player) {

	File file = getFile(player);

	FileInputStream streamer;
	try {
	    streamer = new FileInputStream(file);

	    NBTTagCompound nbttagcompound = NBTCompressedStreamTools.a(streamer);
	    streamer.close();

	    return nbttagcompound;

	} catch (FileNotFoundException e) {
	    return null;
	} catch (IOException e1) {
	    return null;
	}
    }

    /**
     * Resolves playerdata/<uuid>.dat inside the folder of the first loaded world; the File is
     * returned whether or not it exists. getFile(UUID) builds the same path.
     */
    public File getFile(Player player) {
	File file = new File(Bukkit.getWorlds().get(0).getWorldFolder(), "playerdata" + File.separator + player.getUniqueId() + ".dat");
	return file;
    }

    /**
     * Rebuilds the world UUID from the saved WorldUUIDMost and WorldUUIDLeast longs and lets CMI's
     * util manager turn it into a name; an unreadable file gives null.
     */
    @Override
    public String getWorldName(File file) {
	NBTTagCompound tag = getNBTTagC(file);
	if (tag == null)
	    return null;
	UUID uuid = new UUID(getUUIDWorldMost(tag), getUUIDWorldLeast(tag));

	return CMI.getInstance().getUtilManager().getWorldName(uuid);
    }

    /**
     * Combines the saved world, Pos and Rotation into one Location. Yaw and pitch are set after
     * construction because the constructor used takes only coordinates. If the saved world is not
     * loaded, getLocationWorld returns null and the Location has no world.
     */
    public Location getMiscLocation(NBTTagCompound tag) {
	World world = getLocationWorld(tag);

	double[] pos = getLocationPosition(tag);
	Float[] view = getLocationView(tag);

	Location loc = new Location(world, pos[0], pos[1], pos[2]);
	loc.setYaw(view[0]);
	loc.setPitch(view[1]);

	return loc;
    }

    /**
     * Reads Pos as a list of NBT doubles (type 6) and copies entries 0, 1 and 2 as x, y and z, the
     * order setLocationPosition writes.
     */
    public double[] getLocationPosition(NBTTagCompound tag) {
	double[] pos = new double[3];

	NBTTagList list = tag.getList("Pos", 6);

	pos[0] = list.h(0);
	pos[1] = list.h(1);
	pos[2] = list.h(2);
	return pos;
    }

    /**
     * Reads Rotation as a list of NBT floats (type 5); index 0 is yaw and index 1 is pitch,
     * matching setLocationView.
     */
    public Float[] getLocationView(NBTTagCompound tag) {

	Float[] pos = new Float[2];

	NBTTagList list = tag.getList("Rotation", 5);
	pos[0] = list.i(0);
	pos[1] = list.i(1);
	return pos;
    }

    /**
     * Read-modify-write on an offline save: load it, overwrite world, dimension, position and
     * rotation, and write it back. An unreadable file is left as it is.
     */
    @Override
    public void setMiscLocation(File file, Location loc) {
	NBTTagCompound nbtTagC = getNBTTagC(file);
	if (nbtTagC == null)
	    return;

	saveData(setMiscLocation(loc, nbtTagC), file);
    }

    /**
     * Same flow as the File overload, with both the read and the write going through
     * getFile(player).
     */
    @Override
    public void setMiscLocation(Player player, Location loc) {
	NBTTagCompound nbtTagC = getNBTTagC(player);
	if (nbtTagC == null)
	    return;
	NBTTagCompound newtag = setMiscLocation(loc, nbtTagC);
	if (newtag == null)
	    return;
	saveData(newtag, player);
    }

    /**
     * Stores the Bukkit environment id under Dimension; setMiscLocation supplies it from
     * World.Environment.getId.
     */
    private static NBTTagCompound setDimension(NBTTagCompound nbttagcompound, int dimension) {
	nbttagcompound.setInt("Dimension", dimension);
	return nbttagcompound;
    }

    /**
     * The arguments come least then most, the reverse of the UUID constructor's order, so callers
     * must pass getLeastSignificantBits first.
     */
    private static NBTTagCompound setLocationWorld(NBTTagCompound nbttagcompound, long least, long most) {
	return setUUIDWorldMost(setUUIDWorldLeast(nbttagcompound, least), most);
    }

    private static NBTTagCompound setUUIDWorldLeast(NBTTagCompound nbttagcompound, long worldUUIDLeast) {
	nbttagcompound.setLong("WorldUUIDLeast", worldUUIDLeast);
	return nbttagcompound;
    }

    public static String getName(NBTTagCompound nbttagcompound) {
	return nbttagcompound.getCompound("bukkit").getString("lastKnownName");
    }

    private static NBTTagCompound setUUIDWorldMost(NBTTagCompound nbttagcompound, long worldUUIDMost) {
	nbttagcompound.setLong("WorldUUIDMost", worldUUIDMost);
	return nbttagcompound;
    }

    /**
     * Rebuilds the world UUID from the two saved longs and looks it up among loaded worlds; Bukkit
     * returns null when no loaded world has that UUID.
     */
    public static World getLocationWorld(NBTTagCompound nbttagcompound) {
	return Bukkit.getWorld(new UUID(getUUIDWorldMost(nbttagcompound), getUUIDWorldLeast(nbttagcompound)));
    }

    private static long getUUIDWorldMost(NBTTagCompound nbttagcompound) {
	return nbttagcompound.getLong("WorldUUIDMost");
    }

    private static long getUUIDWorldLeast(NBTTagCompound nbttagcompound) {
	return nbttagcompound.getLong("WorldUUIDLeast");
    }

    /**
     * Mutates and returns the same compound, so the caller's tag and the result are one object.
     * World UUID halves, Dimension, Pos and Rotation are overwritten, while other keys such as
     * inventory stay as read. loc must have a world, or the getWorld calls throw a
     * NullPointerException.
     */
    public NBTTagCompound setMiscLocation(Location loc, NBTTagCompound nbtTagC) {

	nbtTagC = setLocationWorld(nbtTagC, loc.getWorld().getUID().getLeastSignificantBits(), loc.getWorld().getUID().getMostSignificantBits());
	nbtTagC = setDimension(nbtTagC, loc.getWorld().getEnvironment().getId());

	nbtTagC = setLocationPosition(nbtTagC, loc.getX(), loc.getY(), loc.getZ());
	nbtTagC = setLocationView(nbtTagC, loc.getYaw(), loc.getPitch());

	return nbtTagC;
    }

    /**
     * Replaces Pos with a new three-element double list in x, y, z order, the layout
     * getLocationPosition reads back.
     */
    public static NBTTagCompound setLocationPosition(NBTTagCompound nbttagcompound, double x, double y, double z) {
	NBTTagList nbttaglist = new NBTTagList();
	nbttaglist.add(new NBTTagDouble(x));
	nbttaglist.add(new NBTTagDouble(y));
	nbttaglist.add(new NBTTagDouble(z));
	nbttagcompound.set("Pos", nbttaglist);
	return nbttagcompound;
    }

    /**
     * Replaces Rotation with a new two-element float list, yaw first and pitch second.
     */
    public static NBTTagCompound setLocationView(NBTTagCompound nbttagcompound, float yaw, float pitch) {
	NBTTagList nbttaglist = new NBTTagList();
	nbttaglist.add(new NBTTagFloat(yaw));
	nbttaglist.add(new NBTTagFloat(pitch));
	nbttagcompound.set("Rotation", nbttaglist);
	return nbttagcompound;
    }

    /**
     * Writes the compound compressed to the file, replacing its contents. A null compound writes
     * nothing, and any exception during the write is caught and ignored, so callers get no result
     * either way.
     */
    @SuppressWarnings("resource")
    public static void saveData(NBTTagCompound nbttagcompound, File file) {

	if (nbttagcompound != null) {

	    try {
		FileOutputStream streamer = new FileOutputStream(file);

		NBTCompressedStreamTools.a(nbttagcompound, streamer);
		streamer.close();
	    } catch (Exception e1) {
	    }
	}
    }

    /**
     * Same write as the static overload, with the target taken from getFile(player).
     */
    @SuppressWarnings("resource")
    public void saveData(NBTTagCompound nbttagcompound, Player player) {

	if (nbttagcompound != null) {

	    try {
		File file = getFile(player);

		FileOutputStream streamer = new FileOutputStream(file);

		NBTCompressedStreamTools.a(nbttagcompound, streamer);
		streamer.close();
	    } catch (Exception e1) {
	    }
	}
    }

    /**
     * Only the saved file changes; the effects on an online player's live entity are not touched
     * by this path.
     */
    @Override
    public void clearPotionEffects(Player player) {
	File file = getFile(player);
	clearPotionEffects(file);
    }

    /**
     * Removes the whole ActiveEffects list from the save rather than emptying it, so the player
     * loads with no effects.
     */
    public void clearPotionEffects(File file) {
	NBTTagCompound nbtTagC = getNBTTagC(file);
	if (nbtTagC == null)
	    return;
	nbtTagC.remove("ActiveEffects");
	saveData(nbtTagC, file);
    }

    @Override
    public void setPotionEffects(Player player, PotionEffect pe) {
	File file = getFile(player);
	setPotionEffects(pe, file);
    }

    /**
     * Updates or adds one effect in the saved ActiveEffects list, matched on its byte Id; type 10
     * makes getList return the compound entries. A matching entry has Ambient, Amplifier, Duration
     * and ShowParticles overwritten and is written back at the same index, otherwise a new
     * compound is appended. Amplifier and Id are narrowed to byte, so an amplifier of 300 is
     * stored as 44.
     */
    public void setPotionEffects(PotionEffect pe, File file) {
	NBTTagCompound nbtTagC = getNBTTagC(file);
	if (nbtTagC == null)
	    return;
	NBTTagList list = nbtTagC.getList("ActiveEffects", 10);

	boolean found = false;

	int id = 0;

	while (id < list.size()) {
	    NBTTagCompound effect = list.getCompound(id);
	    if (effect.getByte("Id") == pe.getType().getId()) {
		found = true;
		effect.setByte("Ambient", (byte) (pe.isAmbient() ? 1 : 0));
		effect.setByte("Amplifier", (byte) pe.getAmplifier());
		effect.setInt("Duration", pe.getDuration());
		effect.setByte("ShowParticles", (byte) (pe.hasParticles() ? 1 : 0));
		list.a(id, effect);
		// Only the first entry with a matching Id is updated, because the loop stops here.
		break;
	    }
	    id++;
	}

	if (!found) {
	    NBTTagCompound effect = new NBTTagCompound();
	    effect.setByte("Ambient", (byte) (pe.isAmbient() ? 1 : 0));
	    effect.setByte("Amplifier", (byte) pe.getAmplifier());
	    effect.setInt("Duration", pe.getDuration());
	    effect.setByte("Id", (byte) pe.getType().getId());
	    effect.setByte("ShowParticles", (byte) (pe.hasParticles() ? 1 : 0));
	    list.add(effect);
	}

	// Putting the list back under ActiveEffects ensures it is stored in the compound even when the
	// key was absent before.
	nbtTagC.set("ActiveEffects", list);

	saveData(nbtTagC, file);
    }

    @Override
    public void relightChunk(Chunk c) {
    }

    /**
     * Sends this one player the chunk's data again, passing 65535 (all 16 low bits set) as the int
     * argument; unloadChunk sends the same packet with 0.
     */
    @Override
    public void resendChunk(Chunk c, Player player) {
	((CraftPlayer) player).getHandle().playerConnection.sendPacket(new PacketPlayOutMapChunk(((CraftChunk) c).getHandle(), 65535));
    }

    /**
     * Same packet as resendChunk with 0 as the int argument, so none of those bits are set; the
     * server-side chunk is not touched.
     */
    @Override
    public void unloadChunk(Chunk c, Player player) {
	((CraftPlayer) player).getHandle().playerConnection.sendPacket(new PacketPlayOutMapChunk(((CraftChunk) c).getHandle(), 0));
    }

    /**
     * Thin pass-through to the inventory's main-hand slot; setItemInMainHand below is its
     * counterpart.
     */
    @SuppressWarnings("deprecation")
    @Override
    public ItemStack getItemInMainHand(Player player) {
	return player.getInventory().getItemInMainHand();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setItemInMainHand(Player player, ItemStack tool) {
	player.getInventory().setItemInMainHand(tool);
    }

    /**
     * Builds, but does not fire, a BlockPlaceEvent for a sign. The sign is passed as the replaced
     * state, the block itself as the placed-against block, a new stack of the block's current type
     * as the item, and canBuild is true. placeSignEvent builds the same event.
     */
    @Override
    public BlockPlaceEvent createSignEvent(Block block, Sign sign, Player player) {
	BlockPlaceEvent event = new BlockPlaceEvent(block, sign, block, new ItemStack(block.getType()), player, true, EquipmentSlot.HAND);
	return event;
    }

    @Override
    public BlockPlaceEvent placeSignEvent(Block block, Sign sign, Player player) {
	return new BlockPlaceEvent(block, sign, block, new ItemStack(block.getType()), player, true, EquipmentSlot.HAND);
    }

    /**
     * The placed-against block is the one directly below (y - 1), and the block's current state is
     * passed as the replaced state.
     */
    @Override
    public BlockPlaceEvent placeBlockEvent(Block block, Player player) {
	return new BlockPlaceEvent(block, block.getState(), block.getLocation().add(0, -1, 0).getBlock(), new ItemStack(block.getType()), player, true, EquipmentSlot.HAND);
    }

    /**
     * Writes maxPlayers by reflection on the superclass of the player list's runtime class, where
     * getDeclaredField finds it. setAccessible opens the field whatever its access modifier. A
     * missing field prints the stack trace and leaves the limit unchanged.
     */
    @Override
    public void changePlayerLimit(int newlimit) {

	MinecraftServer mcServer = ((CraftServer) Bukkit.getServer()).getServer();

	try {
	    PlayerList pl = mcServer.getPlayerList();
	    Field maxPlayers = pl.getClass().getSuperclass().getDeclaredField("maxPlayers");
	    maxPlayers.setAccessible(true);
	    maxPlayers.setInt(pl, newlimit);
	} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
	    e.printStackTrace();
	}

    }

    /**
     * Appends one AttributeModifiers entry per Attribute to the tag of a server copy and returns a
     * new Bukkit copy. An empty list or a null server copy returns the input stack unchanged.
     * Existing modifiers are kept because the list read with getList (compound type 10) is added
     * to, not replaced. Each entry is written with UUIDLeast and UUIDMost set to 1.
     */
    @Override
    public ItemStack addAttributes(List<Attribute> ats, ItemStack stack) {

	if (ats.isEmpty())
	    return stack;

	net.minecraft.server.v1_14_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(stack);
	if (nmsItem != null) {
	    NBTTagCompound tag = null;
	    if (nmsItem.hasTag()) {
		tag = nmsItem.getTag();
	    }
	    // A stack with no tag gets an empty compound first, so the following getTag returns an
	    // object that can be filled.
	    if (tag == null) {
		nmsItem.setTag(new NBTTagCompound());
		tag = nmsItem.getTag();
	    }

	    NBTTagList l = tag.getList("AttributeModifiers", 10);
	    for (Attribute att : ats) {
		NBTTagCompound attributeMod = new NBTTagCompound();
		attributeMod.set("AttributeName", new NBTTagString(att.getType().getFullName()));
		attributeMod.set("Name", new NBTTagString(att.getType().getName()));
		attributeMod.set("Amount", new NBTTagDouble(att.getMod()));
		attributeMod.set("Operation", new NBTTagInt(att.getType().getAction()));
		attributeMod.set("Slot", new NBTTagString(att.getSlot().getName()));
		attributeMod.set("UUIDLeast", new NBTTagInt(1));
		attributeMod.set("UUIDMost", new NBTTagInt(1));
		l.add(attributeMod);
	    }

	    tag.set("AttributeModifiers", l);
	    nmsItem.setTag(tag);
	    stack = CraftItemStack.asBukkitCopy(nmsItem);
	}
	return stack;
    }

    @Override
    public void updateCollisions(Player p, boolean enable, boolean friendlyFire) {
    }

    /**
     * Sends a scoreboard team packet straight to one player's connection, bypassing any
     * server-side team state.
     */
    public static void sendPacket(Player player, PacketPlayOutScoreboardTeam packet) {
	((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
    }

    /**
     * Interprets the action string by entity type. If Bukkit.getPlayer finds a player for it, that
     * player becomes the target for shulker bullets, vexes, llamas, donkeys and mules. The keyword
     * bounce applies only to shulker bullets, and baby, adult and tamed apply only to llamas,
     * donkeys and mules. Keywords are matched ignoring case, and one action can both find a player
     * and match a keyword. Other entity types are left unchanged.
     */
    @Override
    public void processEntity(Entity en, String action) {

	if (en instanceof ShulkerBullet) {
	    ShulkerBullet sb = (ShulkerBullet) en;
	    Player p = Bukkit.getPlayer(action);
	    if (p != null) {
		sb.setTarget(p);
	    }
	    if (action.equalsIgnoreCase("bounce")) {
		sb.setBounce(true);
	    }
	} else if (en instanceof Vex) {
	    Vex sb = (Vex) en;
	    Player p = Bukkit.getPlayer(action);
	    if (p != null) {
		sb.setTarget(p);
	    }
	} else if (en instanceof Llama) {
	    Llama ll = (Llama) en;
	    Player p = Bukkit.getPlayer(action);
	    if (p != null) {
		ll.setTarget(p);
	    }
	    if (action.equalsIgnoreCase("baby"))
		ll.setBaby();
	    if (action.equalsIgnoreCase("adult"))
		ll.setAdult();
	    if (action.equalsIgnoreCase("tamed"))
		ll.setTamed(true);
	} else if (en instanceof Donkey) {
	    Donkey ll = (Donkey) en;
	    Player p = Bukkit.getPlayer(action);
	    if (p != null) {
		ll.setTarget(p);
	    }
	    if (action.equalsIgnoreCase("baby"))
		ll.setBaby();
	    if (action.equalsIgnoreCase("adult"))
		ll.setAdult();
	    if (action.equalsIgnoreCase("tamed"))
		ll.setTamed(true);
	} else if (en instanceof Mule) {
	    Mule ll = (Mule) en;
	    Player p = Bukkit.getPlayer(action);
	    if (p != null) {
		ll.setTarget(p);
	    }
	    if (action.equalsIgnoreCase("baby"))
		ll.setBaby();
	    if (action.equalsIgnoreCase("adult"))
		ll.setAdult();
	    if (action.equalsIgnoreCase("tamed"))
		ll.setTamed(true);
	}
    }

    /**
     * Works on a clone, so the caller's stack is untouched, and returns a new copy whose
     * BlockEntityTag has an empty Items list, which replaces any stored contents. Other
     * BlockEntityTag keys are kept, and a null item is returned as it came.
     */
    @Override
    public ItemStack tryToMakeShulkerBox(ItemStack item) {

	if (item == null)
	    return item;

	net.minecraft.server.v1_14_R1.ItemStack itemNMS = CraftItemStack.asNMSCopy(item.clone());

	NBTTagCompound tag = itemNMS.hasTag() ? itemNMS.getTag() : new NBTTagCompound();

	NBTTagCompound nbt = tag.getCompound("BlockEntityTag");

	nbt.set("Items", new NBTTagList());

	tag.set("BlockEntityTag", nbt);

	itemNMS.setTag(tag);

	return CraftItemStack.asBukkitCopy(itemNMS);
    }

    /**
     * Walks from the item's meta to its stored block state and returns that shulker box's
     * inventory. Any step that is absent or is not a shulker box returns null.
     */
    @Override
    public Inventory getShulkerInv(ItemStack item) {
	ItemMeta meta = item.getItemMeta();
	if (meta == null)
	    return null;
	if (!(meta instanceof BlockStateMeta))
	    return null;
	BlockStateMeta bsm = (BlockStateMeta) meta;
	if (!bsm.hasBlockState())
	    return null;
	if (bsm.getBlockState() == null)
	    return null;
	if (!(bsm.getBlockState() instanceof ShulkerBox))
	    return null;
	ShulkerBox box = (ShulkerBox) bsm.getBlockState();
	if (box.getInventory() == null)
	    return null;
	return box.getInventory();
    }

    /**
     * Returns null unless the block's current state is a shulker box, in which case that state's
     * inventory is returned.
     */
    @Override
    public Inventory getShulkerInv(Block bl) {
	if (!(bl.getState() instanceof ShulkerBox))
	    return null;
	ShulkerBox box = (ShulkerBox) bl.getState();
	if (box.getInventory() == null)
	    return null;
	return box.getInventory();
    }

    /**
     * Reads Spigot.ticksLived from the user's saved file and returns 0 for a null UUID, a missing
     * or unreadable file, or a save without that key. The dotted name is looked up as one flat
     * key, not as a nested path.
     */
    @Override
    public int getTickLived(UUID user) {
	if (user == null)
	    return 0;

	NBTTagCompound tag = getNBTTagC(user);
	if (tag == null)
	    return 0;

	if (!tag.hasKey("Spigot.ticksLived"))
	    return 0;

	return tag.getInt("Spigot.ticksLived");
    }

    /**
     * Same path rule as getFile(Player), built from a bare UUID so an offline user can be looked
     * up without a Player object.
     */
    public File getFile(UUID uuid) {
	File file = new File(Bukkit.getWorlds().get(0).getWorldFolder(), "playerdata" + File.separator + uuid + ".dat");
	return file;
    }

    /**
     * Unlike the File and Player overloads, this one checks that the file exists before opening it
     * and catches every Exception, still returning null on any failure.
     */
    public NBTTagCompound getNBTTagC(UUID uuid) {

	File file = getFile(uuid);
	if (file == null || !file.exists())
	    return null;

	FileInputStream streamer;
	try {

	    streamer = new FileInputStream(file);

	    NBTTagCompound nbttagcompound = NBTCompressedStreamTools.a(streamer);
	    streamer.close();

	    return nbttagcompound;

	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * Replays a totem save on a player without consuming an item. It records a totem use in the
     * item-used statistic, passes a new totem stack to CriterionTriggers.B and sets health to 1.
     * It then clears all effects, so only the new ones remain, and adds Regeneration for 900 ticks
     * and Absorption for 100 ticks, both at amplifier 1. Last, it broadcasts entity status byte 35
     * from the player's world.
     */
    @Override
    public void showResurection(Player player) {
	net.minecraft.server.v1_14_R1.Entity entity = ((CraftPlayer) player).getHandle();

	if (entity instanceof EntityPlayer) {
	    EntityPlayer entityplayer = (EntityPlayer) entity;
	    entityplayer.b(StatisticList.ITEM_USED.b(Items.TOTEM_OF_UNDYING));
	    CriterionTriggers.B.a(entityplayer, CraftItemStack.asNMSCopy(new ItemStack(Material.TOTEM_OF_UNDYING)));
	}

	((EntityLiving) entity).setHealth(1.0F);
	((EntityLiving) entity).removeAllEffects();
	((EntityLiving) entity).addEffect(new MobEffect(MobEffects.REGENERATION, 900, 1));
	((EntityLiving) entity).addEffect(new MobEffect(MobEffects.ABSORBTION, 100, 1));
	((EntityLiving) entity).world.broadcastEntityEffect(entity, (byte) 35);
    }

    /**
     * Returns 0 when the item is not a known spawn egg; otherwise it returns the entity type's
     * numeric id, widened from short to int.
     */
    @Override
    public int getEggId(ItemStack item) {
	EntityType type = getEggType(item);
	return type == null ? 0 : (int) type.getTypeId();
    }

    /**
     * Derives the entity from the material name by cutting _SPAWN_EGG, so ZOMBIE_SPAWN_EGG becomes
     * ZOMBIE before CMIEntityType.getByName looks it up. Non-eggs and names with no match give
     * null.
     */
    @Override
    public EntityType getEggType(ItemStack item) {

	if (!CMIMaterial.isMonsterEgg(item.getType()))
	    return null;

	CMIEntityType t = CMIEntityType.getByName(item.getType().toString().replace("_SPAWN_EGG", ""));

	if (t != null)
	    return t.getType();
	return null;
    }

    /**
     * Gives the egg an EntityTag whose id is CMI's name for the entity type, and keeps all other
     * EntityTag keys. The gate is a substring test, so any material whose name contains _EGG
     * passes. It returns null for other materials and after an exception, and returns the original
     * item when CMI has no entry for the type.
     */
    @Override
    public ItemStack setEggType(ItemStack item, EntityType type) {

	if (!item.getType().toString().contains("_EGG"))
	    return null;

	net.minecraft.server.v1_14_R1.ItemStack itemNMS = CraftItemStack.asNMSCopy(item);

	try {
	    NBTTagCompound tag = itemNMS.getTag();

	    if (tag == null)
		tag = new NBTTagCompound();

	    NBTTagCompound nbt = tag.getCompound("EntityTag");

	    if (nbt == null)
		nbt = new NBTTagCompound();

	    CMIEntityType eType = CMIEntityType.getByName(type.toString());
	    if (eType == null)
		return item;

	    nbt.setString("id", eType.getName());

	    tag.set("EntityTag", nbt);

	    itemNMS.setTag(tag);

	    return CraftItemStack.asBukkitCopy(itemNMS);
	} catch (Exception e) {
	}

	return null;
    }

    /**
     * Items without a tag print nothing; otherwise the root compound is walked at indent 0.
     */
    @Override
    public void printNBT(ItemStack item, CommandSender sender) {
	net.minecraft.server.v1_14_R1.ItemStack itemNMS = CraftItemStack.asNMSCopy(item);

	if (itemNMS.hasTag())
	    printNBT(itemNMS.getTag(), 0, sender);
    }

    /**
     * Serialises the live entity into a fresh compound with save and prints it, so the output
     * shows the entity's current in-memory state.
     */
    @Override
    public void printEntityTag(Entity en, Player player) {
	NBTTagCompound tag = new NBTTagCompound();
	printNBT(((CraftEntity) en).getHandle().save(tag), 0, player);
    }

    /**
     * Round-trips the entity: its full state is saved to a compound, one top-level key is
     * overwritten with a String or Short, and the compound is handed back through entity.f. Any
     * other value type leaves the compound as saved, though it is still handed back. path is a
     * single flat key, not a dotted path.
     */
    @Override
    public void setEntityTag(Entity en, String path, Object obj) {

	NBTTagCompound tag = new NBTTagCompound();
	net.minecraft.server.v1_14_R1.Entity entity = ((CraftEntity) en).getHandle();
	tag = entity.save(tag);

	if (obj instanceof String) {
	    tag.setString(path, ((String) obj));
	} else if (obj instanceof Short) {
	    tag.setShort(path, (short) obj);
	}

	entity.f(tag);
    }

    /**
     * Recursively sends a compound to the sender, one message per key, indented one space per
     * nesting level. Each value is rendered by its NBT type id: 1 to 6 are numbers, 7 and 11 are
     * byte and int arrays, 8 is a string with colors removed and 9 is a list. Lists become one
     * line per element, and encoded strings are decoded and shown with an [Encrypted] prefix.
     */
    @Override
    public void printNBT(Object tg, int indent, CommandSender player) {
	if (!(tg instanceof NBTTagCompound))
	    return;
	NBTTagCompound tag = (NBTTagCompound) tg;
	String ind = "";
	for (int i = 0; i < indent; i++) {
	    ind += " ";
	}
	try {
	    for (String key : tag.getKeys()) {
		// Every key is also read as a compound and passed to the recursive call at the end; for a
		// value that is not a compound this gives one with no keys, so the recursion prints
		// nothing more.
		NBTTagCompound inTag = tag.getCompound(key);
		// Each key has its own try, so a failure on one key prints its trace and the loop moves on
		// to the next key.
		try {
		    List<String> showText = new ArrayList<>();
		    switch (tag.get(key).getTypeId()) {
		    case 1:
			showText.add(tag.getByte(key) + "");
			break;
		    case 2:
			showText.add(tag.getShort(key) + "");
			break;
		    case 3:
			showText.add(tag.getInt(key) + "");
			break;
		    case 4:
			showText.add(tag.getLong(key) + "");
			break;
		    case 5:
			showText.add(tag.getFloat(key) + "");
			break;
		    case 6:
			showText.add(tag.getDouble(key) + "");
			break;
		    case 7:
			showText.add(tag.getByteArray(key).toString());
			break;
		    case 8:
			showText.add(Util.CMIChatColor.deColorize(tag.getString(key)));
			break;
		    case 9:
			NBTTagList list = tag.getList(key, 8);
			for (int i = 0; i < list.size(); i++) {
			    String str = list.get(i).asString();
			    if (CMIEncoder.isEncoded(str)) {
				str = "[Encrypted] " + CMIEncoder.decode(str);
			    }
			    showText.add(str);
			}
			// A list is read first as strings (type 8); when that yields nothing it is read again
			// as compounds (type 10), each shown in string form. Empty lists and lists of other
			// element types produce no lines.
			if (showText.isEmpty()) {
			    list = tag.getList(key, 10);
			    for (int i = 0; i < list.size(); i++) {
				String str = list.get(i).asString();
				if (CMIEncoder.isEncoded(str)) {
				    str = "[Encrypted] " + CMIEncoder.decode(str);
				}
				showText.add(str);
			    }
			}
			break;
		    case 11:
			showText.add(tag.getIntArray(key).toString());
			break;
		    default:
			break;
		    }
		    // The first test reduces to size greater than one. Such values print a header with the
		    // key and type name followed by one line per entry. A non-compound with zero or one
		    // line prints key, type and value on one line. A compound prints only its header, and
		    // its children follow from the recursion.
		    if (!showText.isEmpty() && showText.size() > 1) {
			CMI.getInstance().sendMessage(player, ind + CMI.getInstance().getIM("itemnbt", "step", "[name]", key) + " " + "(" + NBT.CMINBTListType.getType(tag.get(key).clone().getTypeId()) + ")", false);
			for (String str : showText) {
			    CMI.getInstance().sendMessage(player, ind + "  " + CMI.getInstance().getIM("itemnbt", "list", "[value]", str), false);
			}
		    } else if (tag.get(key).clone().getTypeId() != 10) {
			String s = "";
			// With no rendered line, for example an empty list or type id 12, the raw tag's string
			// form is wrapped in the final and step messages instead.
			if (showText.isEmpty() || showText.size() != 1) {
			    s = CMI.getInstance().getIM("itemnbt", "step", "[name]", CMI.getInstance().getIM("itemnbt", "final", "[value]", tag.get(key).clone().toString()));
			} else {
			    s = showText.get(0);
			}
			CMI.getInstance().sendMessage(player, ind + CMI.getInstance().getIM("itemnbt", "step", "[name]", key) + " (" + NBT.CMINBTListType.getType(tag.get(key).clone().getTypeId()) + ")" + ": " + Util.CMIChatColor.translateAlternateColorCodes("&r") + Util.CMIChatColor.deColorize(s), false, false);
		    } else {
			CMI.getInstance().sendMessage(player, ind + CMI.getInstance().getIM("itemnbt", "step", "[name]", key) + " " + "(" + NBT.CMINBTListType.getType(tag.get(key).clone().getTypeId()) + ")", false);
		    }

		    this.printNBT(inTag, indent + 1, player);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	} catch (Exception e) {
	}
    }

    /**
     * Disabling writes Unbreakable as byte 0 rather than removing the key. The result is a new
     * copy; on an exception the trace is printed and the input stack is returned.
     */
    @Override
    public ItemStack setUnbreakable(ItemStack item, boolean enable) {
	net.minecraft.server.v1_14_R1.ItemStack itemNMS = CraftItemStack.asNMSCopy(item);
	try {
	    NBTTagCompound tag = itemNMS.getTag();

	    if (tag == null)
		tag = new NBTTagCompound();

	    tag.setByte("Unbreakable", (byte) (enable ? 1 : 0));

	    itemNMS.setTag(tag);

	    item = CraftItemStack.asBukkitCopy(itemNMS);
	    return item;

	} catch (Exception e) {
	    e.printStackTrace();
	}

	return item;
    }

    /**
     * Reads one top-level string key. It returns null when there is no server copy, no tag or no
     * such key, and also on an exception, which is ignored.
     */
    @Override
    public String getNBTString(ItemStack item, String key) {
	net.minecraft.server.v1_14_R1.ItemStack itemNMS = CraftItemStack.asNMSCopy(item);
	if (itemNMS == null)
	    return null;
	try {

	    NBTTagCompound tag = itemNMS.getTag();
	    if (tag == null || !tag.hasKey(key))
		return null;

	    return tag.getString(key);
	} catch (Exception e) {
	}
	return null;
    }

    /**
     * Adds or replaces one top-level string key on a copy and returns that copy. A null server
     * copy or a failure returns the input unchanged.
     */
    @Override
    public ItemStack setNBTString(ItemStack item, String key, String value) {
	net.minecraft.server.v1_14_R1.ItemStack itemNMS = CraftItemStack.asNMSCopy(item);
	if (itemNMS == null)
	    return item;
	try {

	    NBTTagCompound tag = itemNMS.getTag();
	    if (tag == null)
		tag = new NBTTagCompound();

	    tag.setString(key, value);

	    itemNMS.setTag(tag);

	    item = CraftItemStack.asBukkitCopy(itemNMS);

	    return item;

	} catch (Exception e) {
	    e.printStackTrace();
	}
	return item;
    }

    /**
     * Same pattern as getNBTString for an int key; the boxed Integer lets callers tell a missing
     * key (null) from a stored 0.
     */
    @Override
    public Integer getNBTInt(ItemStack item, String key) {
	net.minecraft.server.v1_14_R1.ItemStack itemNMS = CraftItemStack.asNMSCopy(item);
	if (itemNMS == null)
	    return null;
	try {

	    NBTTagCompound tag = itemNMS.getTag();
	    if (tag == null || !tag.hasKey(key))
		return null;

	    return tag.getInt(key);
	} catch (Exception e) {
	}
	return null;
    }

    /**
     * A null value removes the key instead of writing it, so this setter also works as a remover.
     */
    @Override
    public ItemStack setNBTInt(ItemStack item, String key, Integer value) {
	net.minecraft.server.v1_14_R1.ItemStack itemNMS = CraftItemStack.asNMSCopy(item);
	if (itemNMS == null)
	    return item;
	try {

	    NBTTagCompound tag = itemNMS.getTag();
	    if (tag == null)
		tag = new NBTTagCompound();

	    if (value == null)
		tag.remove(key);
	    else
		tag.setInt(key, value);

	    itemNMS.setTag(tag);

	    return CraftItemStack.asBukkitCopy(itemNMS);
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return item;
    }

    /**
     * Long counterpart of getNBTInt, where null again means the key is absent.
     */
    @Override
    public Long getNBTLong(ItemStack item, String key) {
	net.minecraft.server.v1_14_R1.ItemStack itemNMS = CraftItemStack.asNMSCopy(item);
	if (itemNMS == null)
	    return null;
	try {

	    NBTTagCompound tag = itemNMS.getTag();
	    if (tag == null || !tag.hasKey(key))
		return null;

	    return tag.getLong(key);
	} catch (Exception e) {
	}
	return null;
    }

    /**
     * As with setNBTInt, null removes the key and any other value is stored as a long.
     */
    @Override
    public ItemStack setNBTLong(ItemStack item, String key, Long value) {
	net.minecraft.server.v1_14_R1.ItemStack itemNMS = CraftItemStack.asNMSCopy(item);
	if (itemNMS == null)
	    return item;
	try {

	    NBTTagCompound tag = itemNMS.getTag();
	    if (tag == null)
		tag = new NBTTagCompound();

	    if (value == null)
		tag.remove(key);
	    else
		tag.setLong(key, value);

	    itemNMS.setTag(tag);

	    return CraftItemStack.asBukkitCopy(itemNMS);
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return item;
    }

    /**
     * Returns the key's list as strings, read with element type 8. A missing server copy, tag or
     * key, or an exception, gives an empty list, never null. The result is a new ArrayList that
     * the caller owns.
     */
    @Override
    public List<String> getNBTList(ItemStack item, String key) {
	net.minecraft.server.v1_14_R1.ItemStack itemNMS = CraftItemStack.asNMSCopy(item);
	List<String> dataList = new ArrayList<String>();
	if (itemNMS == null)
	    return dataList;
	try {

	    NBTTagCompound tag = itemNMS.getTag();
	    if (tag == null || !tag.hasKey(key))
		return dataList;

	    NBTTagList dataRealList = tag.getList(key, 8);
	    for (int sd = 0; sd < dataRealList.size(); sd++) {
		dataList.add(dataRealList.getString(sd));
	    }

	    return dataList;

	} catch (Exception e) {
	    e.printStackTrace();
	}
	return dataList;
    }

    /**
     * Matches the full enchantment key, ignoring case, against entries in "Enchantments", and
     * removes the first match only. Returns null when nothing matched or on failure.
     */
    @Override
    public ItemStack removeEnchantNbt(ItemStack item, Enchantment enchant) {
	net.minecraft.server.v1_14_R1.ItemStack itemNMS = CraftItemStack.asNMSCopy(item);
	if (itemNMS == null)
	    return null;
	try {
	    // NamespacedKey.toString gives the namespace:key form, for example minecraft:sharpness,
	    // which is compared against each entry's id.
	    String en = enchant.getKey().toString();
	    NBTTagCompound tag = itemNMS.getTag();
	    boolean found = false;
	    if (tag != null && tag.hasKey("Enchantments")) {
		NBTTagList nbtList = tag.getList("Enchantments", 10);
		for (int sd = 0; sd < nbtList.size(); sd++) {
		    NBTTagCompound curData = nbtList.getCompound(sd);
		    if (!curData.getString("id").equalsIgnoreCase(en))
			continue;
		    // Removing by index and breaking at once keeps the loop from skipping the element that
		    // shifts into index sd.
		    nbtList.remove(sd);
		    found = true;
		    break;
		}
		if (found)
		    tag.set("Enchantments", nbtList);
		// setTag runs even without a match, but the null return for no match then discards this
		// copy.
		itemNMS.setTag(tag);
	    }

	    if (!found)
		return null;
	    return CraftItemStack.asBukkitCopy(itemNMS);

	} catch (Exception e) {
	    e.printStackTrace();
	}
	return null;
    }

    /**
     * Replaces the key with a new string list built from value in order, or removes the key when
     * value is null. An empty value list stores an empty list rather than removing the key. Unlike
     * the other setters, a missing server copy or an exception returns null instead of the input.
     */
    @Override
    public ItemStack setNBTList(ItemStack item, String key, List<String> value) {
	net.minecraft.server.v1_14_R1.ItemStack itemNMS = CraftItemStack.asNMSCopy(item);
	if (itemNMS == null)
	    return null;
	try {

	    NBTTagCompound tag = itemNMS.getTag();
	    if (tag == null)
		tag = new NBTTagCompound();

	    NBTTagList dataList = new NBTTagList();

	    if (value != null)
		for (String one : value) {
		    dataList.add(new NBTTagString(one));
		}

	    if (value == null)
		tag.remove(key);
	    else
		tag.set(key, dataList);

	    itemNMS.setTag(tag);

	    return CraftItemStack.asBukkitCopy(itemNMS);

	} catch (Exception e) {
	    e.printStackTrace();
	}

	return null;
    }

    /**
     * Overwrites resolved with the given int on a copy. On an item with no tag, getTag gives null,
     * the next call throws, and the catch returns the input unchanged.
     */
    @Override
    public ItemStack BookLockState(ItemStack item, int state) {
	net.minecraft.server.v1_14_R1.ItemStack itemNMS = CraftItemStack.asNMSCopy(item);
	try {
	    NBTTagCompound tag = itemNMS.getTag();
	    tag.remove("resolved");
	    tag.setInt("resolved", state);
	    itemNMS.setTag(tag);
	    item = CraftItemStack.asBukkitCopy(itemNMS);
	    return item;
	} catch (Exception e) {
	}
	return item;
    }

    /**
     * Sets invulnerability in two places: the Bukkit entity flag and, through reflection, the
     * isInvulnerable field of the player's abilities. Returns true only when the reflective write
     * succeeds. A null player gives false, and so does a reflection failure, which comes after the
     * Bukkit flag has already been set.
     */
    @Override
    public boolean changeGodMode(Player player, boolean state) {

	if (player == null)
	    return false;

	player.setInvulnerable(state);

	EntityHuman nms = ((CraftPlayer) player).getHandle();
	try {
	    PlayerAbilities abilities = nms.abilities;
	    Field field = abilities.getClass().getDeclaredField("isInvulnerable");
	    field.setAccessible(true);
	    field.setBoolean(abilities, state);

	    return true;
	} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
	}
	return false;
    }

    /**
     * Asks the entity whether it is invulnerable to the generic damage source. If that throws or
     * the method is missing, it falls back to the abilities flag that changeGodMode writes.
     */
    @Override
    public boolean getGodMode(Player player) {
	EntityHuman nms = ((CraftPlayer) player).getHandle();
	try {
	    return nms.isInvulnerable(DamageSource.GENERIC);
	} catch (Exception | NoSuchMethodError e) {
	}
	return nms.abilities.isInvulnerable;
    }

    /**
     * Writes canInstantlyBuild on the abilities by reflection. With ignoreIfHas set and the flag
     * already true, it returns false without writing. Otherwise it returns true after a successful
     * write and false on a reflection failure. Only the server-side flag changes here.
     */
    @Override
    public boolean changeInstaBuild(Player player, boolean state, boolean ignoreIfHas) {

	EntityHuman nms = ((CraftPlayer) player).getHandle();
	try {
	    PlayerAbilities abilities = nms.abilities;
	    if (ignoreIfHas && nms.abilities.canInstantlyBuild)
		return false;
	    Field field = abilities.getClass().getDeclaredField("canInstantlyBuild");
	    field.setAccessible(true);
	    field.setBoolean(abilities, state);

	    return true;
	} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
	}
	return false;
    }

    /**
     * Sends a game state change packet with 3 and modeId to this player's client only. The
     * server-side game mode is left as it was, and the method always returns true.
     */
    @Override
    public boolean changeGameModePlayerSide(Player player, int modeId) {
	CraftPlayer nms = (CraftPlayer) player;
	PacketPlayOutGameStateChange changeMode = new PacketPlayOutGameStateChange(3, modeId);
	nms.getHandle().playerConnection.sendPacket(changeMode);
	return true;
    }

    /**
     * Looks up the item's name key in the server's locale table through LocaleLanguage.a().a. On
     * any exception it falls back to the material's enum name, or to an empty string when the
     * stack is null.
     */
    @Override
    public String getItemMinecraftName(ItemStack stack) {
	try {
	    String origName = CraftItemStack.asNMSCopy(stack).getItem().getName();
	    return LocaleLanguage.a().a(origName);
	} catch (Exception e) {
	}
	return stack != null ? stack.getType().name() : "";
    }

    /**
     * Parses args as SNBT with MojangsonParser and sets it as the whole tag of a server copy,
     * replacing the old tag. The resulting meta is then written onto the caller's stack, which is
     * changed in place and returned. On a syntax error the trace is printed and the copy keeps its
     * old tag, so the meta written back matches the original.
     */
    @Override
    public ItemStack modifyItemStack(ItemStack stack, String args) {
	net.minecraft.server.v1_14_R1.ItemStack itemNMS = CraftItemStack.asNMSCopy(stack);
	try {
	    itemNMS.setTag(MojangsonParser.parse(args));
	} catch (CommandSyntaxException e1) {
	    e1.printStackTrace();
	}
	stack.setItemMeta(CraftItemStack.getItemMeta(itemNMS));
	return stack;
    }

    /**
     * Sets the cached lastSentExp to -1 so it no longer matches the player's real experience,
     * which lets the bar be sent again on a later update.
     */
    @Override
    public void updateExpBar(Player player) {
	((CraftPlayer) player).getHandle().lastSentExp = -1;
    }

    /**
     * Looks the name up in the server's command map, which returns null when no command is
     * registered under it.
     */
    @Override
    public Command getCommand(String cmd) {
	Command command = ((CraftServer) Bukkit.getServer()).getCommandMap().getCommand(cmd);
	return command;
    }

    /**
     * Builds a marker armor stand that is never added to the world, for use as a hologram line:
     * invisible, without gravity, base plate or arms. Text lines sit 0.2 below loc. Item lines are
     * also shifted +0.05 in x and -0.2 in z, made small and given a right-arm pose of -15, -45, 0.
     */
    private static EntityArmorStand createStand(Location loc, String line, boolean item) {

	double x = loc.getX();
	double z = loc.getZ();
	double y = loc.getY();

	if (item) {
	    x += 0.05;
	    z -= 0.2;
	    y -= 0.2;
	} else {
	    y -= 0.2;
	}

	EntityArmorStand as1 = new EntityArmorStand(((CraftWorld) loc.getWorld()).getHandle(), x, y, z);

	as1.setInvisible(true);
	as1.setArms(false);
	as1.setMarker(true);
	as1.setNoGravity(true);
	as1.setBasePlate(false);
	as1.setSmall(item);

	if (item) {
	    as1.setRightArmPose(new Vector3f(-15, -45, 0));
	}
	// The name is shown only when the line has visible text: a null, empty or all-space line such
	// as "   ", or one left empty by stripColor, keeps it hidden.
	if (line != null && !line.isEmpty()) {
	    as1.setCustomName(new ChatComponentText(Util.CMIChatColor.translateAlternateColorCodes(line)));
	    if (Util.CMIChatColor.stripColor(line).isEmpty() || line.replace(" ", "").isEmpty()) {
		as1.setCustomNameVisible(false);
	    } else {
		as1.setCustomNameVisible(true);
	    }
	} else {
	    as1.setCustomNameVisible(false);
	}

	return as1;
    }

    /**
     * Shows one hologram line to one player: the stand from createStand is announced with a spawn
     * packet, then its metadata, and for item lines a main-hand equipment packet. Metadata and
     * equipment follow the spawn because they refer to the entity id. The returned CMIDataWatcher
     * keeps the id and stand for updateHologram and removeHologram and is marked staticIcon for
     * item lines, plainText otherwise. A failed send gives null.
     */
    @Override
    public CMIDataWatcher spawnHologram(Player player, Location loc, String line, ItemStack item) {
	EntityArmorStand as = createStand(loc, line, item != null);

	CraftPlayer nms = (CraftPlayer) player;
	try {
	    nms.getHandle().playerConnection.sendPacket(new PacketPlayOutSpawnEntity(as, 78));
	} catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}
	try {
	    nms.getHandle().playerConnection.sendPacket(new PacketPlayOutEntityMetadata(as.getId(), as.getDataWatcher(), false));
	    if (item != null) {
		PacketPlayOutEntityEquipment packt = new PacketPlayOutEntityEquipment(as.getId(), EnumItemSlot.MAINHAND, CraftItemStack.asNMSCopy(item));

		nms.getHandle().playerConnection.sendPacket(packt);
	    }
	    return new CMIDataWatcher(as.getId(), as, item != null ? CMIHoloLineType.staticIcon : CMIHoloLineType.plainText);
	} catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}
    }

    /**
     * Spawns an invisible living entity for this player only and registers a FakeInfo that ties
     * obj and the player to its entity id in PacketHandler.fakeEntities. With slime set it is a
     * silent magma cube without AI, setSize(2, true), placed 0.45 lower and 0.2 back in z.
     * Otherwise it is an invisible armor stand 0.35 lower which, unlike the hologram stands, is
     * not a marker. Exceptions are printed and give null.
     */
    @Override
    public FakeInfo spawnClickable(Player player, Location loc, Object obj, boolean slime) {

	try {
	    if (slime) {
		EntitySlime sl = new EntitySlime(EntityTypes.MAGMA_CUBE, ((CraftWorld) loc.getWorld()).getHandle());
		sl.setInvisible(true);
		sl.setNoGravity(true);
		sl.setNoAI(true);
		sl.setSize(2, true);
		sl.setLocation(loc.getX(), loc.getY() - 0.45, loc.getZ() - 0.2, 0, 0);
		sl.setCustomNameVisible(false);
		sl.setSilent(true);

		PacketPlayOutSpawnEntityLiving slm = new PacketPlayOutSpawnEntityLiving(sl);
		((CraftPlayer) player).getHandle().playerConnection.sendPacket(slm);
		FakeInfo fi = new FakeInfo().setObj(obj).setPlayer(player).setId(sl.getId());
		PacketHandler.fakeEntities.put(sl.getId(), fi);
		return fi;
	    }
	    EntityArmorStand as = new EntityArmorStand(((CraftWorld) loc.getWorld()).getHandle(), loc.getX(), loc.getY() - 0.35, loc.getZ());
	    as.setInvisible(true);
	    as.setArms(false);
	    as.setNoGravity(true);
	    as.setBasePlate(false);
	    if (obj instanceof CMIHologram) {
		// A hologram height of 2.0 gives a full-size stand moved to y - 0.75, while 1.5 keeps a
		// small stand at y - 0.35; any obj that is not a CMIHologram also gets a small stand.
		if (((CMIHologram) obj).getHeight() > 1.7) {
		    as.setSmall(false);
		    as.setLocation(loc.getX(), loc.getY() - 0.75, loc.getZ(), 0f, 0f);
		} else {
		    as.setSmall(true);
		}
	    } else {
		as.setSmall(true);
	    }

	    as.setCustomNameVisible(false);

	    PacketPlayOutSpawnEntityLiving stand = new PacketPlayOutSpawnEntityLiving(as);
	    ((CraftPlayer) player).getHandle().playerConnection.sendPacket(stand);
	    FakeInfo fi = new FakeInfo().setObj(obj).setPlayer(player).setId(as.getId());
	    PacketHandler.fakeEntities.put(as.getId(), fi);
	    return fi;
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return null;
    }

    /**
     * Sends a destroy packet for the id to this player only, so it can clear any of the
     * client-only entities made here; a null id is ignored.
     */
    @Override
    public void removeHologram(Player player, Integer id) {

	if (id == null)
	    return;

	CraftPlayer nms = (CraftPlayer) player;
	try {
	    PacketPlayOutEntityDestroy destroy = new PacketPlayOutEntityDestroy(id);
	    nms.getHandle().playerConnection.sendPacket(destroy);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Null watchers are ignored. As in createStand, the line's color codes are translated.
     */
    @Override
    public void updateHologram(Player player, CMIDataWatcher watcher, String line, ItemStack item) {

	if (watcher == null)
	    return;

	// The line's visibility follows the same rule as createStand, and the name is then replaced on
	// every call.
	EntityArmorStand as = (EntityArmorStand) watcher.getStand();
	if (line != null && !line.isEmpty()) {
	    if (Util.CMIChatColor.stripColor(line).isEmpty() || line.replace(" ", "").isEmpty()) {
		as.setCustomNameVisible(false);
	    } else {
		as.setCustomNameVisible(true);
	    }
	} else {
	    as.setCustomNameVisible(false);
	}

	as.setCustomName(new ChatComponentText(Util.CMIChatColor.translateAlternateColorCodes(line)));

	// Metadata is sent first, then a main-hand equipment packet built from item on every update,
	// both to this player only.
	PacketPlayOutEntityMetadata meta = new PacketPlayOutEntityMetadata(watcher.getId(), as.getDataWatcher(), true);

	CraftPlayer nms = (CraftPlayer) player;
	try {
	    nms.getHandle().playerConnection.sendPacket(meta);
	    PacketPlayOutEntityEquipment packt = new PacketPlayOutEntityEquipment(watcher.getId(), EnumItemSlot.MAINHAND, CraftItemStack.asNMSCopy(item));

	    nms.getHandle().playerConnection.sendPacket(packt);

	} catch (Exception e) {
	    e.printStackTrace();
	}

    }

    /**
     * Shows a dropped-item entity holding a copy of item at loc, with gravity off, to this one
     * player. It sends spawn, then metadata, then a zero-velocity packet, in that order. The
     * entity is never added to the world, and the returned CMIDataWatcher carries its id and the
     * icon type.
     */
    @Override
    public CMIDataWatcher makeFloatingIcon(Player player, Location loc, ItemStack item) {

	EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();

	EntityItem entityItem = new EntityItem(((CraftWorld) loc.getWorld()).getHandle(), loc.getX(), loc.getY(), loc.getZ());
	entityItem.setItemStack(CraftItemStack.asNMSCopy(item));
	entityItem.setPosition(loc.getX(), loc.getY(), loc.getZ());
	entityItem.setNoGravity(true);
	PacketPlayOutEntityVelocity velp = new PacketPlayOutEntityVelocity(entityItem.getId(), new Vec3D(0, 0, 0));

	PacketPlayOutSpawnEntity packet = new PacketPlayOutSpawnEntity(entityItem);
	nmsPlayer.playerConnection.sendPacket(packet);

	PacketPlayOutEntityMetadata meta = new PacketPlayOutEntityMetadata(entityItem.getId(), entityItem.getDataWatcher(), true);

	nmsPlayer.playerConnection.sendPacket(meta);

	nmsPlayer.playerConnection.sendPacket(velp);

	return new CMIDataWatcher(entityItem.getId(), entityItem.getDataWatcher(), CMIHoloLineType.icon);
    }

    /**
     * Plays the sound at target for this player only.
     */
    @Override
    public void playSound(Player player, Location target, Sound sound, float volume, float pitch) {
	((CraftPlayer) player).playSound(target, sound, volume, pitch);
    }

    /**
     * Removes every textures property from the player's live game profile, then resends the player
     * to viewers with updatePlayerViaPackets so the change is shown. Returns false only for a null
     * player.
     */
    @Override
    public boolean clearSkin(Player player) {
	if (player == null)
	    return false;

	GameProfile gameProfile = ((CraftPlayer) player).getProfile();
	Multimap<String, Property> gameProperties = gameProfile.getProperties();
	gameProperties.removeAll("textures");
	updatePlayerViaPackets(player);
	return true;
    }

    /**
     * Refreshes how a player appears without a reconnect by resending their tab entry and entity.
     * The player receives remove and add, a respawn into the matching dimension, then position,
     * effects, health, mount, metadata and abilities, plus a next-tick task. Every other online
     * player who can see them receives remove and add, a destroy and spawn when within tracking
     * range, mount and metadata, and the six equipment slots one tick later. A player with no
     * CMIUser is skipped entirely.
     */
    @Override
    public void updatePlayerViaPackets(Player player) {
	CraftPlayer CPlayer = (CraftPlayer) player;

	CMIUser user = CMI.getInstance().getPlayerManager().getUser(player);
	if (user == null)
	    return;

	EntityPlayer customProfilePlayer = null;

	// When CMI's tag name differs from the real name, a second EntityPlayer is built with the
	// translated tag name, the same UUID and the real profile's properties, skin included. e is
	// called on it with the real entity id, and only the ADD_PLAYER packet uses it, so the tab
	// entry carries the tag name.
	if (!user.getTagName().equals(player.getName())) {
	    MinecraftServer mcServer = ((CraftServer) Bukkit.getServer()).getServer();
	    GameProfile gameProfile = new GameProfile(player.getUniqueId(), Util.CMIChatColor.translate(user.getTagName()));
	    gameProfile.getProperties().putAll(CPlayer.getHandle().getProfile().getProperties());
	    WorldServer world = mcServer.getWorldServer(CPlayer.getHandle().dimension);
	    customProfilePlayer = new EntityPlayer(mcServer, world, gameProfile, new PlayerInteractManager(world));
	    customProfilePlayer.getBukkitEntity().getHandle().e(player.getEntityId());
	}

	EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
	int entityId = player.getEntityId();

	final PacketPlayOutPlayerInfo remove = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new EntityPlayer[] { entityPlayer });
	final PacketPlayOutPlayerInfo add;

	if (customProfilePlayer != null)
	    add = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, new EntityPlayer[] { customProfilePlayer });
	else
	    add = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, new EntityPlayer[] { entityPlayer });

	final PacketPlayOutEntityDestroy destroy = new PacketPlayOutEntityDestroy(entityId);
	final PacketPlayOutNamedEntitySpawn spawn = new PacketPlayOutNamedEntitySpawn(entityPlayer);
	// Armor and hand items are read from CMI's user inventory, not from the live entity, and
	// converted to server stacks once for every viewer.
	final PacketPlayOutEntityEquipment headItemPacket = new PacketPlayOutEntityEquipment(entityId, EnumItemSlot.HEAD, CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Helmet)));
	final PacketPlayOutEntityEquipment chestItemPacket = new PacketPlayOutEntityEquipment(entityId, EnumItemSlot.CHEST, CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.ChestPlate)));
	final PacketPlayOutEntityEquipment legsItemPacket = new PacketPlayOutEntityEquipment(entityId, EnumItemSlot.LEGS, CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Pants)));
	final PacketPlayOutEntityEquipment feetItemPacket = new PacketPlayOutEntityEquipment(entityId, EnumItemSlot.FEET, CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Boots)));
	final PacketPlayOutEntityEquipment handItemPacket = new PacketPlayOutEntityEquipment(entityId, EnumItemSlot.MAINHAND, CraftItemStack.asNMSCopy(user.getItemInHand()));
	final PacketPlayOutEntityEquipment offHandItemPacket = new PacketPlayOutEntityEquipment(entityId, EnumItemSlot.OFFHAND, CraftItemStack.asNMSCopy(user.getItemInOffHand()));
	final PacketPlayOutEntityMetadata metadata = new PacketPlayOutEntityMetadata(entityId, CPlayer.getHandle().getDataWatcher(), true);
	final PacketPlayOutAbilities abilities = new PacketPlayOutAbilities(CPlayer.getHandle().abilities);

	PacketPlayOutMount mount = null;

	if (player.getVehicle() != null) {
	    mount = new PacketPlayOutMount(((CraftEntity) player.getVehicle()).getHandle());
	}

	CraftWorld wld = (CraftWorld) player.getWorld();

	// The world falls back to the first loaded one if the lookup by UID fails, but the dimension
	// below is chosen from the player's own world environment.
	World world = Bukkit.getWorld(player.getWorld().getUID());

	if (world == null)
	    world = Bukkit.getWorlds().get(0);

	CraftWorld craftworld = (CraftWorld) world;
	WorldServer nmsWorld = craftworld.getHandle();

	DimensionManager dimensionmanager = DimensionManager.OVERWORLD;
	// NORMAL, NETHER and THE_END map to the three dimension managers; any other environment keeps
	// OVERWORLD.
	switch (player.getWorld().getEnvironment()) {
	case NORMAL:
	    dimensionmanager = DimensionManager.OVERWORLD;
	    break;
	case NETHER:
	    dimensionmanager = DimensionManager.NETHER;

	    break;
	case THE_END:
	    dimensionmanager = DimensionManager.THE_END;
	    break;
	default:
	    break;
	}

	for (Player players : Bukkit.getOnlinePlayers()) {
	    PlayerConnection Connection = ((CraftPlayer) players).getHandle().playerConnection;

	    if (players == player) {
		// refresh player for himself (including skin)

		boolean isFlying = player.isFlying();

		Connection.sendPacket(remove);
		Connection.sendPacket(add);

		// refresh player (same as respawning after dying)
		Location loc = player.getLocation();
		// An empty flag set makes every coordinate absolute, and 0 is passed as the teleport id.
		final PacketPlayOutPosition position = new PacketPlayOutPosition(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch(), new HashSet<>(), 0);

		// The respawn uses the dimension chosen above, the current world's type and the player's
		// Bukkit game mode converted by its value; position, effects, health, mount, metadata and
		// abilities are sent after it.
		Connection.sendPacket(new PacketPlayOutRespawn(dimensionmanager, (entityPlayer.getWorld()).worldData.getType(), EnumGamemode.getById(player.getGameMode().getValue())));
		Connection.sendPacket(position);

		for (MobEffect effect : entityPlayer.getEffects()) {
		    final PacketPlayOutEntityEffect effectPacket = new PacketPlayOutEntityEffect(entityId, effect);
		    Connection.sendPacket(effectPacket);
		}

		// update health and hunger
		PacketPlayOutUpdateHealth updateHealth = new PacketPlayOutUpdateHealth((float) player.getHealth(), player.getFoodLevel(), player.getSaturation());
		Connection.sendPacket(updateHealth);

		if (mount != null)
		    Connection.sendPacket(mount);
		// update rest things (like flying)
		Connection.sendPacket(metadata);
		Connection.sendPacket(abilities);

		// Runs on the next tick through runTask. Flight is restored if it was on before the
		// refresh, since isFlying was captured beforehand. The exp bar is then forced to resend,
		// and an operator is re-added through the server handle before permissions are
		// recalculated.
		Bukkit.getScheduler().runTask(CMI.getInstance(), new Runnable() {
		    @Override
		    public void run() {
			if (isFlying) {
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

	    } else if (players.canSee(player)) {

		Connection.sendPacket(remove);
		Connection.sendPacket(add);
		// update client side of player
		if (CMI.getInstance().getUtilManager().getDistance(players.getLocation(), player.getLocation()) < CMI.getInstance().getUtilManager().getPlayerTrackingRange(player.getWorld())) {
		    Connection.sendPacket(destroy);
		    Connection.sendPacket(spawn);
		}

		if (mount != null)
		    Connection.sendPacket(mount);

		Connection.sendPacket(metadata);

		// Equipment packets are sent from a task delayed by one tick, so they go out after the
		// spawn and metadata sent here.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(CMI.getInstance(), new Runnable() {
		    @Override
		    public void run() {
			Connection.sendPacket(headItemPacket);
			Connection.sendPacket(chestItemPacket);
			Connection.sendPacket(legsItemPacket);
			Connection.sendPacket(feetItemPacket);
			Connection.sendPacket(handItemPacket);
			Connection.sendPacket(offHandItemPacket);
		    }
		}, 1);

	    }
	}
    }

    /**
     * Registers an advancement from its JSON text unless Bukkit already knows one under key. The
     * JSON is deserialised into a SerializedAdvancement and passed to the registry's a in a
     * single-entry map. A null parse result is skipped, and any Exception or Error from the
     * registry is printed.
     */
    @Override
    public void loadAdvancement(NamespacedKey key, String advancement) {
	if (Bukkit.getAdvancement(key) != null) {
	    return;
	}
	Advancement.SerializedAdvancement adv = ChatDeserializer.a(AdvancementDataWorld.DESERIALIZER, advancement, Advancement.SerializedAdvancement.class);
	if (adv != null) {
	    try {
		((CraftServer) Bukkit.getServer()).getServer().getAdvancementData().REGISTRY.a(new HashMap<>(Collections.singletonMap(CraftNamespacedKey.toMinecraft(key), adv)));
	    } catch (Exception | Error e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Removes the advancement through Bukkit's unsafe API, then deletes the first registry entry
     * whose key path, without namespace, equals the id's key in lower case. Breaking right after
     * the remove stops iteration over a map that has just changed.
     */
    @Override
    public void removeAdvancement(CMIAdvancement advancement) {
	Bukkit.getUnsafe().removeAdvancement(advancement.getId());
	try {
	    Advancements advancements = ((CraftServer) Bukkit.getServer()).getServer().getAdvancementData().REGISTRY;

	    for (Map.Entry<MinecraftKey, Advancement> entry : advancements.advancements.entrySet()) {
		if (!entry.getValue().getName().getKey().equals(advancement.getId().getKey().toLowerCase()))
		    continue;
		advancements.advancements.remove(entry.getKey());
		break;
	    }

	} catch (Exception | Error e) {
	    e.printStackTrace();
	}

    }

    /**
     * Converts a Bukkit Effect by name to CMI's particle, with amount 0 and speed 1. The AWT
     * color's components go to Color.fromBGR in blue, green, red order, so red 255, green 0, blue
     * 0 stays pure red; the final overload uses the color only for REDSTONE.
     */
    @Override
    public void playEffect(Player toPlayer, Location location, Effect eff, Color color) {
	CMIEffectManager.CMIParticle par = CMIEffectManager.CMIParticle.getCMIParticle(eff.name());
	CMIEffect eft = new CMIEffect(par);
	eft.setAmount(0);
	eft.setSpeed(1F);
	eft.setColor(org.bukkit.Color.fromBGR(color.getBlue(), color.getGreen(), color.getRed()));
	playEffect(toPlayer, location, eft);
    }

    /**
     * Offsets become the effect's offset vector, while amount and speed are passed through
     * unchanged.
     */
    @Override
    public void playEffect(Player toPlayer, Location location, Effect eff, float offsetX, float offsetY, float offsetZ, float speed, int amount) {
	CMIEffectManager.CMIParticle par = CMIEffectManager.CMIParticle.getCMIParticle(eff.name());
	CMIEffect eft = new CMIEffect(par);
	eft.setAmount(amount);
	eft.setOffset(new Vector(offsetX, offsetY, offsetZ));
	eft.setSpeed(speed);
	playEffect(toPlayer, location, eft);
    }

    @Override
    public void playEffect(Player toPlayer, Location location, CMIEffectManager.CMIParticle eff, float offsetX, float offsetY, float offsetZ, float speed, int amount) {
	CMIEffect eft = new CMIEffect(eff);
	eft.setAmount(amount);
	eft.setOffset(new Vector(offsetX, offsetY, offsetZ));
	eft.setSpeed(speed);
	playEffect(toPlayer, location, eft);
    }

    /**
     * Every playEffect overload ends here. Nothing is sent when the location, its world, the
     * effect or its particle is missing, when the CMI particle is not a real particle, when the
     * player has no connection, or when the player is in another world. Only REDSTONE gets
     * DustOptions from the effect's color and size; other particles pass null. Coordinates and
     * offsets are narrowed to float for the packet.
     */
    @Override
    public void playEffect(Player toPlayer, Location location, CMIEffect cEffect) {

	if (location == null || cEffect == null || location.getWorld() == null)
	    return;

	CMIEffectManager.CMIParticle cParticle = cEffect.getParticle();

	if (cParticle == null)
	    return;

	if (!cParticle.isParticle())
	    return;

	Particle particle = cParticle.getParticle();

	if (particle == null)
	    return;

	Particle.DustOptions options = null;

	if (particle.equals(Particle.REDSTONE)) {
	    options = new Particle.DustOptions(cEffect.getColor(), cEffect.getSize());
	}

	final PacketPlayOutWorldParticles packet = new PacketPlayOutWorldParticles(CraftParticle.toNMS(particle, options), true, (float) location.getX(), (float) location.getY(), (float) location.getZ(), (float) cEffect.getOffset().getX(),
	        (float) cEffect.getOffset().getY(), (float) cEffect.getOffset().getZ(), cEffect.getSpeed(), cEffect.getAmount());

	CraftPlayer nmsPlayer = (CraftPlayer) toPlayer;

	if (nmsPlayer.getHandle().playerConnection == null)
	    return;

	if (!location.getWorld().equals(nmsPlayer.getWorld()))
	    return;

	nmsPlayer.getHandle().playerConnection.sendPacket(packet);
    }

    /**
     * Moves a player and returns whether it tried. It returns false for a dead player or one at
     * zero health, for one without a connection, or when isVehicle is true. Otherwise it dismounts
     * the player and closes any open container other than their own inventory. In the same world
     * it teleports through the connection; across worlds it calls moveToWorld with the target's
     * dimension.
     */
    @Override
    public boolean forceTeleport(Player player, Location loc) {

	final EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();

	if (nmsPlayer.getHealth() == 0 || nmsPlayer.dead)
	    return false;

	if (nmsPlayer.playerConnection == null)
	    return false;

	if (nmsPlayer.isVehicle())
	    return false;

	// store Locations
	Location from = player.getLocation();
	Location to = loc;

	nmsPlayer.stopRiding();

	WorldServer cws = ((CraftWorld) from.getWorld()).getHandle();
	WorldServer newWorld = ((CraftWorld) to.getWorld()).getHandle();

	// check if world changes
	World world = Bukkit.getWorld(to.getWorld().getUID());

	// The target world is looked up again by UID and falls back to the first world if unloaded;
	// cws == newWorld then compares server world objects to choose between a same-world and a
	// cross-world move.
	if (world == null)
	    world = Bukkit.getWorlds().get(0);
	newWorld = ((CraftWorld) world).getHandle();

	if (((CraftPlayer) player).getHandle().activeContainer != ((CraftPlayer) player).getHandle().defaultContainer) {
	    ((CraftPlayer) player).getHandle().closeInventory();
	}

	if (cws == newWorld) {
	    ((CraftPlayer) player).getHandle().playerConnection.teleport(to);

	} else {
	    DimensionManager dimensionmanager = DimensionManager.OVERWORLD;
	    switch (to.getWorld().getEnvironment()) {
	    case NORMAL:
		dimensionmanager = DimensionManager.OVERWORLD;
		break;
	    case NETHER:
		dimensionmanager = DimensionManager.NETHER;

		break;
	    case THE_END:
		dimensionmanager = DimensionManager.THE_END;
		break;
	    default:
		break;
	    }

	    // change world and make respawn
	    ((CraftServer) Bukkit.getServer()).getHandle().moveToWorld(nmsPlayer, dimensionmanager, true, to, true);
	}
	return true;
    }

    /**
     * Collects the block's state properties keyed by CMI's BlockStateType, with values as strings;
     * properties CMI has no type for are skipped. getStateMap is called by reflection, and if that
     * throws, the method b is tried instead. Only when both fail are both traces printed, and
     * whatever was already collected is returned.
     */
    @Override
    public HashMap<BlockStateType, String> getBlockStates(Block block) {
	HashMap<BlockStateType, String> data = new HashMap<>();
	try {
	    IBlockData blockData = ((CraftBlockData) block.getBlockData()).getState();
	    Map<IBlockState<?>, Comparable<?>> s = (ImmutableMap<IBlockState<?>, Comparable<?>>) blockData.getClass().getMethod("getStateMap").invoke(blockData);
	    for (Map.Entry<IBlockState<?>, Comparable<?>> h : s.entrySet()) {
		BlockStateType t = BlockStateType.getByName(h.getKey().a());
		if (t == null)
		    continue;
		data.put(t, h.getValue().toString());
	    }
	} catch (Exception e) {
	    try {
		IBlockData blockData = ((CraftBlockData) block.getBlockData()).getState();
		Map<IBlockState<?>, Comparable<?>> s = (Map<IBlockState<?>, Comparable<?>>) blockData.getClass().getMethod("b").invoke(blockData);
		for (Map.Entry<IBlockState<?>, Comparable<?>> h : s.entrySet()) {
		    BlockStateType t = BlockStateType.getByName(h.getKey().a());
		    if (t == null)
			continue;
		    data.put(t, h.getValue().toString());
		}
	    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e1) {
		e.printStackTrace();
		e1.printStackTrace();
	    }
	}
	return data;
    }

    /**
     * Fills box with the block's collision bounds relative to the block, taken from the shape's
     * bounding box. Air, and blocks with an empty collision shape, get min (1,1,1) and max
     * (0,0,0), an inverted box. If the direct calls throw, it retries reflectively with g and a. A
     * NoSuchMethodError is caught at the top and leaves box as it was.
     */
    @SuppressWarnings("null")
    @Override
    public CMIHitBox getBlockHitBox(CMIHitBox box) {
	try {
	    Block bl = box.getBlock();
	    if (bl == null)
		return box;
	    BlockPosition bp = new BlockPosition(bl.getX(), bl.getY(), bl.getZ());
	    WorldServer nmsWs = ((CraftWorld) bl.getWorld()).getHandle();
	    if (CMIMaterial.isAir(bl.getType())) {
		box.setMin(new Vector(1, 1, 1));
		box.setMax(new Vector(0, 0, 0));
	    } else {
		try {
		    IBlockData bd = nmsWs.getType(bp);
		    VoxelShape vs = bd.getCollisionShape(nmsWs, bp);
		    if (!vs.isEmpty()) {
			AxisAlignedBB boundingBox = vs.getBoundingBox();
			box.setMin(new Vector(boundingBox.a(EnumDirection.EnumAxis.X), boundingBox.a(EnumDirection.EnumAxis.Y), boundingBox.a(EnumDirection.EnumAxis.Z)));
			box.setMax(new Vector(boundingBox.b(EnumDirection.EnumAxis.X), boundingBox.b(EnumDirection.EnumAxis.Y), boundingBox.b(EnumDirection.EnumAxis.Z)));
		    } else {
			box.setMin(new Vector(1, 1, 1));
			box.setMax(new Vector(0, 0, 0));
		    }
		} catch (Exception e) {
		    try {
			IBlockData block = nmsWs.getType(bp);
			Object vs = block.getClass().getMethod("g", nmsWs.getClass(), bp.getClass()).invoke(block, nmsWs, bp);
			AxisAlignedBB boundingBox = (AxisAlignedBB) vs.getClass().getMethod("a").invoke(vs);

			box.setMin(new Vector(boundingBox.a(EnumDirection.EnumAxis.X), boundingBox.a(EnumDirection.EnumAxis.Y), boundingBox.a(EnumDirection.EnumAxis.Z)));
			box.setMax(new Vector(boundingBox.b(EnumDirection.EnumAxis.X), boundingBox.b(EnumDirection.EnumAxis.Y), boundingBox.b(EnumDirection.EnumAxis.Z)));
		    } catch (Exception e1) {
			e1.printStackTrace();
			e.printStackTrace();
		    }
		}
	    }
	} catch (NoSuchMethodError e) {
	}

	return box;
    }

    /**
     * Copies the entity's current bounding box in world coordinates; a missing entity gets the
     * same inverted (1,1,1) to (0,0,0) box as air does in getBlockHitBox.
     */
    @Override
    public CMIHitBox getEntityHitBox(CMIHitBox box) {
	try {
	    Entity ent = box.getEntity();
	    if (ent == null) {
		box.setMin(new Vector(1, 1, 1));
		box.setMax(new Vector(0, 0, 0));
		return box;
	    }
	    net.minecraft.server.v1_14_R1.Entity nmsent = ((CraftEntity) ent).getHandle();
	    AxisAlignedBB aab = nmsent.getBoundingBox();
	    box.setMin(new Vector(aab.minX, aab.minY, aab.minZ));
	    box.setMax(new Vector(aab.maxX, aab.maxY, aab.maxZ));
	} catch (NoSuchMethodError e) {
	}
	return box;
    }

    /**
     * Ray-traces from eye height along the view direction, with distance clamped to 1..120, so 500
     * becomes 120 and 0 becomes 1. Liquids stop the ray only when getLiquids is set. With no hit
     * it falls back to getTargetBlock with a null transparent set, which can return an air block
     * at the end of the range.
     */
    @Override
    public Block getBlockLookingAt(Player player, int distance, boolean getLiquids) {
	if (player == null)
	    return null;
	if (distance < 1)
	    distance = 1;
	if (distance > 120)
	    distance = 120;
	Location loc = player.getLocation().clone().add(0, player.getEyeHeight(), 0);
	// rayTraceBlocks takes this vector as the direction; the reach comes from the separate
	// distance argument.
	Vector vec = loc.getDirection().normalize().multiply(distance);
	RayTraceResult rt = ((CraftWorld) player.getWorld()).rayTraceBlocks(loc, vec, distance, getLiquids ? FluidCollisionMode.ALWAYS : FluidCollisionMode.NEVER);
	Block block = null;
	if (rt == null)
	    block = player.getTargetBlock(null, distance);
	else {
	    block = rt.getHitBlock();
	}
	return block;
    }

    /**
     * end is passed as the second point of the trace. Returns null when nothing is hit.
     */
    @Override
    public Block getBlockLookingAt(World world, Vector start, Vector end, boolean getLiquids) {
	CraftWorld wd = (CraftWorld) world;
	// COLLIDER uses collision shapes, so blocks without one do not stop the ray, and null is
	// passed as the entity context.
	RayTrace rt = new RayTrace(new Vec3D(start.getX(), start.getY(), start.getZ()), new Vec3D(end.getX(), end.getY(), end.getZ()), RayTrace.BlockCollisionOption.COLLIDER,
	        getLiquids ? RayTrace.FluidCollisionOption.ANY : RayTrace.FluidCollisionOption.NONE, null);
	RayTraceResult rs = CraftRayTraceResult.fromNMS(wd, wd.getHandle().rayTrace(rt));
	return rs == null ? null : rs.getHitBlock();
    }

    /**
     * Builds an EntityPlayer used only for a tab list entry. Its UUID comes from
     * UUID.nameUUIDFromBytes on the name, so the same name always gives the same UUID. e is called
     * with the real player's entity id, and listName is the user's display name with color codes
     * translated. It is returned as Object, and sendPacketsForTablistSort casts it back.
     */
    @Override
    public Object createFakeEntityForTablist(Player player, String name) {

	CMIUser user = CMI.getInstance().getPlayerManager().getUser(player);

	MinecraftServer mcServer = ((CraftServer) Bukkit.getServer()).getServer();
	WorldServer world = (WorldServer) mcServer.getWorlds().iterator().next();
	GameProfile gameProfile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name);
	EntityPlayer customProfilePlayer = new EntityPlayer(mcServer, world, gameProfile, new PlayerInteractManager(world));
	customProfilePlayer.getBukkitEntity().getHandle().e(player.getEntityId());
	try {
	    customProfilePlayer.listName = new ChatComponentText(Util.CMIChatColor.translateAlternateColorCodes(user.getDisplayName()));
	} catch (IllegalArgumentException | SecurityException e) {
	    e.printStackTrace();
	}
	return customProfilePlayer;
    }

    /**
     * When player can see cur, this sets the listName of the shared fake entry to cur's current
     * display name and sends player an UPDATE_DISPLAY_NAME packet for it. fakePlayerObj must come
     * from createFakeEntityForTablist, because it is cast to EntityPlayer.
     */
    @Override
    public void sendPacketsForTablistSort(Player player, Player cur, Object fakePlayerObj) {

	if (player.canSee(cur)) {
	    EntityPlayer fakePlayer = (EntityPlayer) fakePlayerObj;

	    fakePlayer.listName = new ChatComponentText(Util.CMIChatColor.translateAlternateColorCodes(CMI.getInstance().getPlayerManager().getUser(cur).getDisplayName()));
	    final PacketPlayOutPlayerInfo update = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.UPDATE_DISPLAY_NAME, new EntityPlayer[] { fakePlayer });

	    final EntityPlayer user = ((CraftPlayer) player).getHandle();

	    user.playerConnection.sendPacket(update);
	}

    }
}
