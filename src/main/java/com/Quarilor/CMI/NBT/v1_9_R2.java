/*
 * Bridges the plugin's NMS interface to the server classes imported from
 * net.minecraft.server.v1_9_R2 and the matching CraftBukkit packages. Saved player data follows
 * one path: getFile builds the path under the first world's playerdata folder, getNBTTagC reads
 * the file into an NBTTagCompound, the setters edit that compound in place, and saveData writes it
 * back. Item helpers take a Bukkit stack, make an NMS copy, edit its tag and return a new Bukkit
 * copy, so callers must keep the returned stack. Client-only effects such as holograms, skin
 * refreshes, chunk resends, particles and tablist entries are sent as packets to chosen players.
 * Several interface methods are empty or return fixed values here.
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
import com.mojang.authlib.GameProfile;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.v1_9_R2.AxisAlignedBB;
import net.minecraft.server.v1_9_R2.BlockPosition;
import net.minecraft.server.v1_9_R2.ChatComponentText;
import net.minecraft.server.v1_9_R2.DamageSource;
import net.minecraft.server.v1_9_R2.EntityArmorStand;
import net.minecraft.server.v1_9_R2.EntityHuman;
import net.minecraft.server.v1_9_R2.EntityPlayer;
import net.minecraft.server.v1_9_R2.EnumItemSlot;
import net.minecraft.server.v1_9_R2.EnumParticle;
import net.minecraft.server.v1_9_R2.EnumProtocolDirection;
import net.minecraft.server.v1_9_R2.IBlockData;
import net.minecraft.server.v1_9_R2.Item;
import net.minecraft.server.v1_9_R2.MinecraftServer;
import net.minecraft.server.v1_9_R2.MojangsonParseException;
import net.minecraft.server.v1_9_R2.MojangsonParser;
import net.minecraft.server.v1_9_R2.MovingObjectPosition;
import net.minecraft.server.v1_9_R2.NBTCompressedStreamTools;
import net.minecraft.server.v1_9_R2.NBTTagCompound;
import net.minecraft.server.v1_9_R2.NBTTagDouble;
import net.minecraft.server.v1_9_R2.NBTTagFloat;
import net.minecraft.server.v1_9_R2.NBTTagInt;
import net.minecraft.server.v1_9_R2.NBTTagList;
import net.minecraft.server.v1_9_R2.NBTTagString;
import net.minecraft.server.v1_9_R2.NetworkManager;
import net.minecraft.server.v1_9_R2.PacketPlayOutAbilities;
import net.minecraft.server.v1_9_R2.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment;
import net.minecraft.server.v1_9_R2.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_9_R2.PacketPlayOutGameStateChange;
import net.minecraft.server.v1_9_R2.PacketPlayOutMapChunk;
import net.minecraft.server.v1_9_R2.PacketPlayOutMount;
import net.minecraft.server.v1_9_R2.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo;
import net.minecraft.server.v1_9_R2.PacketPlayOutPosition;
import net.minecraft.server.v1_9_R2.PacketPlayOutRespawn;
import net.minecraft.server.v1_9_R2.PacketPlayOutSpawnEntity;
import net.minecraft.server.v1_9_R2.PacketPlayOutSpawnEntityLiving;
import net.minecraft.server.v1_9_R2.PacketPlayOutUpdateHealth;
import net.minecraft.server.v1_9_R2.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_9_R2.PlayerAbilities;
import net.minecraft.server.v1_9_R2.PlayerConnection;
import net.minecraft.server.v1_9_R2.PlayerInteractManager;
import net.minecraft.server.v1_9_R2.PlayerList;
import net.minecraft.server.v1_9_R2.Vec3D;
import net.minecraft.server.v1_9_R2.Vector3f;
import net.minecraft.server.v1_9_R2.WorldServer;
import net.minecraft.server.v1_9_R2.WorldSettings;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_9_R2.CraftChunk;
import org.bukkit.craftbukkit.v1_9_R2.CraftServer;
import org.bukkit.craftbukkit.v1_9_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Vector;

/**
 * Keeps no instance state; each method works from its arguments, from server objects reached
 * through Bukkit.getServer() or CMI.getInstance(), or from the static PacketHandler.fakeEntities
 * map.
 */
public class v1_9_R2 implements NMS {

    @Override
    public synchronized org.bukkit.entity.Player getPlayer(CMIUser user) {
	try {
	    final GameProfile gameProfile = new GameProfile(user.getUniqueId(), user.getName());
	    MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
	    EntityPlayer entity = new EntityPlayer(server, server.getWorldServer(0), gameProfile,
		new PlayerInteractManager(server.getWorldServer(0)));
	    final Player target = entity.getBukkitEntity();
	    if (target == null)
		return null;
	    // loadData must run after the Bukkit entity exists; without it the returned player would
	    // carry the defaults of a freshly constructed EntityPlayer instead of the user's saved
	    // state.
	    target.loadData();
	    return target;
	} catch (Exception e) {
	}
	return null;
    }

    @Override
    public synchronized org.bukkit.entity.Player createFakeOperator() {
	try {
	    final GameProfile gameProfile = new GameProfile(CMI.getInstance().getPlayerManager().getFakeUserUUID(),
		CMI.getInstance().getPlayerManager().getFakeUserName());
	    MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
	    EntityPlayer entity = new EntityPlayer(server, server.getWorldServer(0), gameProfile,
		new PlayerInteractManager(server.getWorldServer(0)));
	    entity.playerConnection = new PlayerConnection(server,
		new NetworkManager(EnumProtocolDirection.SERVERBOUND), entity);
	    entity.playerConnection.networkManager.l = new InetSocketAddress("127.0.0.1", 25566);
	    final CraftPlayer target = entity.getBukkitEntity();
	    // Operator status is set on the returned player, so permission checks made against it pass
	    // as they would for an operator.
	    target.setOp(true);
	    return target;
	} catch (Exception e) {
	}
	return null;
    }

    @Override
    public void unloadData(org.bukkit.entity.Player player) {
    }

    /**
     * Returns the compound that NBTCompressedStreamTools.a produces from the file's stream. A
     * missing file or an IOException gives null, which every caller here treats as "leave the data
     * alone".
     */
    public NBTTagCompound getNBTTagC(File f) {
	FileInputStream fileinputstream;
	try {
	    fileinputstream = new FileInputStream(f);
	    NBTTagCompound nbttagcompound = NBTCompressedStreamTools.a(fileinputstream);
	    fileinputstream.close();
	    return nbttagcompound;
	} catch (FileNotFoundException e) {
	    return null;
	} catch (IOException e) {
	    return null;
	}
    }

    /**
     * Same read as the File overload, with the path taken from getFile(player); it reads the saved
     * file on disk, not the live entity.
     */
    public NBTTagCompound getNBTTagC(org.bukkit.entity.Player player) {
	File f = getFile(player);
	FileInputStream fileinputstream;
	try {
	    fileinputstream = new FileInputStream(f);
	    NBTTagCompound nbttagcompound = NBTCompressedStreamTools.a(fileinputstream);
	    fileinputstream.close();
	    return nbttagcompound;
	} catch (FileNotFoundException e) {
	    return null;
	} catch (IOException e) {
	    return null;
	}

    }

    /**
     * Path is <first loaded world folder>/playerdata/<player UUID>.dat; Bukkit.getWorlds().get(0)
     * throws if no world is loaded.
     */
    public File getFile(org.bukkit.entity.Player player) {
	return new File(Bukkit.getWorlds().get(0).getWorldFolder(),
	    "playerdata" + File.separator + player.getUniqueId() + ".dat");
    }

    @Override
    public String getWorldName(File file) {
	NBTTagCompound nbttc = getNBTTagC(file);
	if (nbttc == null)
	    return null;
	UUID world = new UUID(getUUIDWorldMost(nbttc), getUUIDWorldLeast(nbttc));
	return CMI.getInstance().getUtilManager().getWorldName(world);
    }

    /**
     * Combines world, position and rotation from the compound; Bukkit.getWorld returns null for an
     * unknown UUID, so the Location can carry a null world when the saved world is not loaded.
     */
    public Location getMiscLocation(NBTTagCompound nbttc) {
	World world = getLocationWorld(nbttc);
	double[] position = getLocationPosition(nbttc);
	Float[] view = getLocationView(nbttc);
	Location loc = new Location(world, position[0], position[1], position[2]);
	// Rotation is stored as yaw, pitch
	loc.setYaw(view[0]);
	loc.setPitch(view[1]);
	return loc;
    }

    /**
     * Reads the "Pos" list with element type 6, the id printNBT reads with getDouble. Indexes 0, 1
     * and 2 are x, y and z, the same order setLocationPosition writes.
     */
    public double[] getLocationPosition(NBTTagCompound nbttc) {
	double[] pos = new double[3];
	NBTTagList list = nbttc.getList("Pos", 6);

	pos[0] = list.e(0);
	pos[1] = list.e(1);
	pos[2] = list.e(2);

	return pos;

    }

    /**
     * Reads "Rotation" with element type 5, the id printNBT reads with getFloat; index 0 is yaw
     * and 1 is pitch, matching setLocationView's order.
     */
    public Float[] getLocationView(NBTTagCompound nbttc) {
	Float[] view = new Float[2];
	NBTTagList list = nbttc.getList("Rotation", 5);

	view[0] = list.f(0);
	view[1] = list.f(1);

	return view;

    }

    @Override
    public void setMiscLocation(File file, Location loc) {
	NBTTagCompound nbttc = getNBTTagC(file);
	if (nbttc == null)
	    return;
	saveData(setMiscLocation(loc, nbttc), file);
    }

    @Override
    public void setMiscLocation(org.bukkit.entity.Player player, Location loc) {
	NBTTagCompound nbttc = getNBTTagC(player);
	if (nbttc == null)
	    return;
	saveData(setMiscLocation(loc, nbttc), player);
    }

    /**
     * Stores the environment id passed in by setMiscLocation.
     */
    private static NBTTagCompound setDimension(NBTTagCompound nbttc, int d) {
	nbttc.setInt("Dimension", d);
	return nbttc;
    }

    /**
     * Takes the least significant half first; setMiscLocation passes getLeastSignificantBits
     * before getMostSignificantBits to match, and getLocationWorld rebuilds the UUID with most
     * first as the UUID constructor requires.
     */
    private static NBTTagCompound setLocationWorld(NBTTagCompound nbttc, long UUIDLeast, long UUIDMost) {
	nbttc = setUUIDWorldLeast(nbttc, UUIDLeast);
	nbttc = setUUIDWorldMost(nbttc, UUIDMost);
	return nbttc;
    }

    private static NBTTagCompound setUUIDWorldLeast(NBTTagCompound nbttc, long n) {
	nbttc.setLong("WorldUUIDLeast", n);
	return nbttc;
    }

    /**
     * Reads lastKnownName from the nested "bukkit" compound.
     */
    public static String getName(NBTTagCompound nbttc) {
	NBTTagCompound modifiers = nbttc.getCompound("bukkit");
	return modifiers.getString("lastKnownName");
    }

    private static NBTTagCompound setUUIDWorldMost(NBTTagCompound nbttc, long n) {
	nbttc.setLong("WorldUUIDMost", n);
	return nbttc;
    }

    /**
     * new UUID(most, least) reverses the split done in setMiscLocation: the half written to
     * WorldUUIDMost becomes the first constructor argument, so a world UUID saved and read back
     * gives the same UUID again.
     */
    public static World getLocationWorld(NBTTagCompound nbttc) {
	UUID world = new UUID(getUUIDWorldMost(nbttc), getUUIDWorldLeast(nbttc));
	return Bukkit.getWorld(world);
    }

    private static long getUUIDWorldMost(NBTTagCompound nbttc) {
	return nbttc.getLong("WorldUUIDMost");
    }

    private static long getUUIDWorldLeast(NBTTagCompound nbttc) {
	return nbttc.getLong("WorldUUIDLeast");
    }

    /**
     * Writes the world UUID halves, Dimension, Pos and Rotation into the given compound and
     * returns that same compound. loc.getWorld() must not be null, since its UID and environment
     * are read first.
     */
    public NBTTagCompound setMiscLocation(Location loc, NBTTagCompound nbttc) {
	nbttc = setLocationWorld(nbttc, loc.getWorld().getUID().getLeastSignificantBits(),
	    loc.getWorld().getUID().getMostSignificantBits());
	// Bukkit environment ids are 0 for NORMAL, -1 for NETHER and 1 for THE_END, so a nether
	// location stores Dimension -1.
	nbttc = setDimension(nbttc, loc.getWorld().getEnvironment().getId());
	nbttc = setLocationPosition(nbttc, loc.getX(), loc.getY(), loc.getZ());
	return setLocationView(nbttc, loc.getYaw(), loc.getPitch());
    }

    /**
     * A fresh three-element list replaces the whole "Pos" entry, so no older entries remain beside
     * the new x, y and z.
     */
    public static NBTTagCompound setLocationPosition(NBTTagCompound nbttc, double x, double y, double z) {
	NBTTagList list = new NBTTagList();
	list.add(new NBTTagDouble(x));
	list.add(new NBTTagDouble(y));
	list.add(new NBTTagDouble(z));
	nbttc.set("Pos", list);
	return nbttc;
    }

    /**
     * x is stored first and y second; setMiscLocation passes yaw and pitch in that order, which
     * getLocationView reads back as indexes 0 and 1.
     */
    public static NBTTagCompound setLocationView(NBTTagCompound nbttc, float x, float y) {
	NBTTagList list = new NBTTagList();
	list.add(new NBTTagFloat(x));
	list.add(new NBTTagFloat(y));
	nbttc.set("Rotation", list);
	return nbttc;
    }

    /**
     * A null compound is skipped. Any exception during the write is swallowed, so callers get no
     * signal that the file was not written.
     */
    public static void saveData(NBTTagCompound nbttc, File file) {
	if (nbttc != null)
	    try {
		FileOutputStream fileoutputstream = new FileOutputStream(file);
		NBTCompressedStreamTools.a(nbttc, fileoutputstream);
		fileoutputstream.close();
	    } catch (Exception ex) {
	    }
    }

    /**
     * Same write as the File overload, with the target taken from getFile(player).
     */
    public void saveData(NBTTagCompound nbttc, org.bukkit.entity.Player player) {
	if (nbttc != null)
	    try {
		FileOutputStream fileoutputstream = new FileOutputStream(getFile(player));
		NBTCompressedStreamTools.a(nbttc, fileoutputstream);
		fileoutputstream.close();
	    } catch (Exception ex) {
	    }
    }

    /**
     * Walks the "Attributes" compounds and, for the entry named generic.maxHealth (case ignored),
     * removes its Modifiers so only the stored base value remains. Entries without Modifiers are
     * left as they are. The compound is changed in place and returned; null input returns null.
     */
    public NBTTagCompound resetMaxHp(NBTTagCompound n) {
	if (n == null)
	    return null;
	NBTTagList list = n.getList("Attributes", 10);
	for (int x = 0; x < list.size(); x++) {
	    NBTTagCompound modifiers = list.get(x);
	    if (modifiers.hasKey("Modifiers")) {
		String name = modifiers.getString("Name");
		if (name.equalsIgnoreCase("generic.maxHealth")) {
		    modifiers.remove("Modifiers");
		    continue;
		}
	    }
	}
	return n;
    }

    @Override
    public void clearPotionEffects(org.bukkit.entity.Player player) {
	clearPotionEffects(getFile(player));
    }

    /**
     * Drops the whole ActiveEffects entry, then saves; an unreadable file leaves everything
     * untouched.
     */
    public void clearPotionEffects(File file) {
	NBTTagCompound nbttc = getNBTTagC(file);
	if (nbttc == null)
	    return;
	nbttc.remove("ActiveEffects");
	saveData(nbttc, file);
    }

    @Override
    public void setPotionEffects(org.bukkit.entity.Player player, PotionEffect effect) {
	setPotionEffects(effect, getFile(player));
    }

    /**
     * Updates the saved entry whose Id matches the effect type, or appends a new entry when none
     * does. Example: a saved entry with Id 1 and Amplifier 0, given an effect of type id 1 with
     * amplifier 2 and duration 600, is rewritten in place with Amplifier 2 and Duration 600, and
     * the list length stays the same. Only the first matching entry changes.
     */
    public void setPotionEffects(PotionEffect effect, File file) {
	NBTTagCompound nbttc = getNBTTagC(file);
	if (nbttc == null)
	    return;
	NBTTagList l = nbttc.getList("ActiveEffects", 10);
	boolean did = false;
	for (int x = 0; x < l.size(); x++) {
	    NBTTagCompound n = l.get(x);
	    // Id is read as a byte and promoted to int for the comparison with the effect type id.
	    byte id = n.getByte("Id");
	    if (id != effect.getType().getId())
		continue;
	    did = true;
	    n.setByte("Ambient", (byte) (effect.isAmbient() ? 1 : 0));
	    n.setByte("Amplifier", (byte) effect.getAmplifier());
	    n.setInt("Duration", effect.getDuration());
	    n.setByte("ShowParticles", (byte) (effect.hasParticles() ? 1 : 0));
	    l.a(x, n);
	    break;
	}
	if (!did) {
	    NBTTagCompound n = new NBTTagCompound();
	    n.setByte("Ambient", (byte) (effect.isAmbient() ? 1 : 0));
	    n.setByte("Amplifier", (byte) effect.getAmplifier());
	    n.setInt("Duration", effect.getDuration());
	    // Id is only written for new entries; a matched entry keeps the Id it already had.
	    n.setByte("Id", (byte) effect.getType().getId());
	    n.setByte("ShowParticles", (byte) (effect.hasParticles() ? 1 : 0));
	    l.add(n);
	}
	// Storing the list under ActiveEffects makes sure the compound written next holds the edited
	// list, including when the key was absent before.
	nbttc.set("ActiveEffects", l);
	saveData(nbttc, file);
    }

    @Override
    public boolean changeGodMode(org.bukkit.entity.Player p, boolean god) {
	EntityHuman eh = ((CraftPlayer) p).getHandle();

	try {
	    PlayerAbilities ab = eh.abilities;
	    Field field = ab.getClass().getDeclaredField("isInvulnerable");
	    field.setAccessible(true);
	    field.setBoolean(ab, god);
	} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
	    return false;
	}
	return true;
    }

    @Override
    public boolean getGodMode(org.bukkit.entity.Player p) {
	EntityPlayer eh = ((CraftPlayer) p).getHandle();
	try {
	    return eh.isInvulnerable(DamageSource.GENERIC);
	} catch (Exception | NoSuchMethodError e) {
	    PlayerAbilities ab = eh.abilities;
	    return ab.isInvulnerable;
	}
    }

    @Override
    public void relightChunk(Chunk chunk) {
	CraftChunk craftChunk = (CraftChunk) chunk;
	craftChunk.getHandle().initLighting();
	World w = chunk.getWorld();
	int startX = chunk.getX() * 16;
	int startZ = chunk.getZ() * 16;

	// Recalculate light for every block up to the highest block of each column
	WorldServer nmsw = ((CraftWorld) w).getHandle();
	BlockPosition pos;
	final int endX = startX + 16;
	final int endZ = startZ + 16;

	for (int i = startX, ystart; i <= endX; i++) {
	    for (int j = startZ; j <= endZ; j++) {
		ystart = w.getHighestBlockYAt(i, j);
		for (int k = 0; k <= ystart; k++) {
		    pos = new BlockPosition(i, k, j);
		    nmsw.w(pos);
		}
	    }
	}
    }

    @Override
    public void resendChunk(Chunk chunk, org.bukkit.entity.Player player) {
	CraftChunk chunkc = (CraftChunk) chunk;
	EntityPlayer epw = ((CraftPlayer) player).getHandle();
	epw.playerConnection.sendPacket(new PacketPlayOutMapChunk(chunkc.getHandle(), 65535));
    }

    @Override
    public void unloadChunk(Chunk chunk, org.bukkit.entity.Player player) {
	CraftChunk chunkc = (CraftChunk) chunk;
	EntityPlayer epw = ((CraftPlayer) player).getHandle();
	epw.playerConnection.sendPacket(new PacketPlayOutMapChunk(chunkc.getHandle(), 0));
    }

    @Override
    public ItemStack getItemInMainHand(org.bukkit.entity.Player player) {
	return player.getInventory().getItemInMainHand();
    }

    @Override
    public void setItemInMainHand(org.bukkit.entity.Player player, ItemStack item) {
	player.getInventory().setItemInMainHand(item);
    }

    @Override
    public BlockPlaceEvent createSignEvent(Block block, Sign sign, org.bukkit.entity.Player player) {
	return new BlockPlaceEvent(block, sign, block, new ItemStack(block.getType()), player, true,
	    EquipmentSlot.HAND);
    }

    @Override
    public BlockPlaceEvent placeSignEvent(Block blockPlacedOn, Sign sign, org.bukkit.entity.Player player) {
	return new BlockPlaceEvent(blockPlacedOn, sign, blockPlacedOn, new ItemStack(blockPlacedOn.getType()), player,
	    true, EquipmentSlot.HAND);
    }

    @Override
    public BlockPlaceEvent placeBlockEvent(Block block, org.bukkit.entity.Player player) {
	return new BlockPlaceEvent(block, block.getState(), block, new ItemStack(block.getType()), player, true,
	    EquipmentSlot.HAND);
    }

    @Override
    public void changePlayerLimit(int v) {
	MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
	try {
	    PlayerList pl = server.getPlayerList();
	    Field field = pl.getClass().getSuperclass().getDeclaredField("maxPlayers");
	    field.setAccessible(true);
	    field.setInt(pl, v);
	} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
	    e.printStackTrace();
	}
    }

    @Override
    public ItemStack addAttributes(List<Attribute> attributes, ItemStack item) {

	if (attributes.isEmpty())
	    return item;

	net.minecraft.server.v1_9_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);

	NBTTagCompound tag = null;

	if (nmsStack == null)
	    return item;

	if (nmsStack.hasTag())
	    tag = nmsStack.getTag();

	if (tag == null) {
	    nmsStack.setTag(new NBTTagCompound());
	    tag = nmsStack.getTag();
	}

	// Entries are appended after any modifiers already present, so calling this twice with the
	// same list stores each modifier twice.
	NBTTagList modifiers = tag.getList("AttributeModifiers", 10);

	for (Attribute one : attributes) {
	    NBTTagCompound entry = new NBTTagCompound();
	    entry.set("AttributeName", new NBTTagString(one.getType().getFullName()));
	    entry.set("Name", new NBTTagString(one.getType().getName()));
	    entry.set("Amount", new NBTTagDouble(one.getMod()));
	    // Operation comes from the attribute type's action value and Slot from the slot's name, so
	    // both follow whatever those CMI types return.
	    entry.set("Operation", new NBTTagInt(one.getType().getAction()));
	    entry.set("Slot", new NBTTagString(one.getSlot().getName()));
	    entry.set("UUIDLeast", new NBTTagInt(1));
	    entry.set("UUIDMost", new NBTTagInt(1));
	    modifiers.add(entry);
	}

	tag.set("AttributeModifiers", modifiers);
	nmsStack.setTag(tag);
	item = CraftItemStack.asBukkitCopy(nmsStack);

	return item;
    }

    @Override
    public void updateCollisions(org.bukkit.entity.Player player, boolean from, boolean to) {

    }

    @Override
    public void processEntity(org.bukkit.entity.Entity entity, String string) {

    }

    @Override
    public ItemStack tryToMakeShulkerBox(ItemStack item) {
	return item;
    }

    @Override
    public Inventory getShulkerInv(ItemStack item) {
	return null;
    }

    @Override
    public Inventory getShulkerInv(Block block) {
	return null;
    }

    @Override
    public int getTickLived(UUID uuid) {
	if (uuid == null)
	    return 0;

	NBTTagCompound nbttc = getNBTTagC(uuid);

	if (nbttc == null)
	    return 0;

	if (!nbttc.hasKey("Spigot.ticksLived"))
	    return 0;

	return nbttc.getInt("Spigot.ticksLived");
    }

    /**
     * Same playerdata path scheme as getFile(player), built from a bare UUID so players who are
     * not online can be handled.
     */
    public File getFile(UUID uuid) {
	return new File(Bukkit.getWorlds().get(0).getWorldFolder(),
	    "playerdata" + File.separator + uuid + ".dat");
    }

    /**
     * Checks that the file exists first, so a missing file returns null without opening a stream;
     * any read failure also returns null.
     */
    public NBTTagCompound getNBTTagC(UUID uuid) {
	File f = getFile(uuid);

	if (!f.exists())
	    return null;

	try {
	    FileInputStream fileinputstream = new FileInputStream(f);
	    NBTTagCompound nbttagcompound = NBTCompressedStreamTools.a(fileinputstream);
	    fileinputstream.close();
	    return nbttagcompound;
	} catch (Exception e) {
	}
	return null;
    }

    @Override
    public void showResurection(org.bukkit.entity.Player player) {
    }

    @Override
    public int getEggId(ItemStack item) {
	EntityType entityType = getEggType(item);
	return entityType == null ? 0 : (int) entityType.getTypeId();
    }

    @Override
    public EntityType getEggType(ItemStack item) {
	if (!CMIMaterial.isMonsterEgg(item.getType()))
	    return null;

	CMIEntityType cet = CMIEntityType.getById(item.getData().getData());
	if (cet != null)
	    return cet.getType();

	net.minecraft.server.v1_9_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
	try {
	    NBTTagCompound entityTag = nmsStack.getTag().getCompound("EntityTag");
	    String entityId = entityTag.getString("id");
	    return EntityType.fromName(entityId.replace("minecraft:", "").toUpperCase());
	} catch (Exception e) {
	    return null;
	}
    }

    @Override
    public ItemStack setEggType(ItemStack item, EntityType type) {
	if (!CMIMaterial.isMonsterEgg(item.getType()))
	    return item;

	net.minecraft.server.v1_9_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
	try {
	    NBTTagCompound nbtTag = nmsStack.getTag();
	    if (nbtTag == null)
		nbtTag = new NBTTagCompound();
	    NBTTagCompound entityTag = nbtTag.getCompound("EntityTag");
	    if (entityTag == null)
		entityTag = new NBTTagCompound();
	    CMIEntityType cet = CMIEntityType.getByName(type.toString());
	    if (cet == null)
		return item;
	    entityTag.setString("id", cet.getName());
	    nbtTag.set("EntityTag", entityTag);
	    nmsStack.setTag(nbtTag);
	    item = CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception e) {
	    return null;
	}
	return item;
    }

    @Override
    public void printNBT(ItemStack item, CommandSender sender) {
	net.minecraft.server.v1_9_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
	if (nmsStack.hasTag())
	    printNBT(nmsStack.getTag(), 0, sender);
    }

    @Override
    public void printEntityTag(org.bukkit.entity.Entity entity, org.bukkit.entity.Player player) {
	NBTTagCompound nbt = new NBTTagCompound();
	((CraftEntity) entity).getHandle().e(nbt);
	printNBT(nbt, 0, player);
    }

    @Override
    public void setEntityTag(org.bukkit.entity.Entity entity, String key, Object value) {
    }

    @Override
    public void printNBT(Object c, int step, CommandSender sender) {
	if (!(c instanceof NBTTagCompound))
	    return;
	NBTTagCompound nbttc = (NBTTagCompound) c;
	String st = "";
	for (int x = 0; x < step; x++) {
	    st += " ";
	}
	try {
	    for (String key : nbttc.c()) {
		NBTTagCompound data = nbttc.getCompound(key);
		try {
		    List<String> hlp = new ArrayList<>();
		    // Type ids 1 to 6 go through the matching getter and 8 is read as a string. Ids 7 and
		    // 11 are appended by string concatenation. Any id not listed, including 10, leaves hlp
		    // empty.
		    switch (nbttc.get(key).getTypeId()) {
		    case 1:
			hlp.add("" + nbttc.getByte(key));
			break;
		    case 2:
			hlp.add("" + nbttc.getShort(key));
			break;
		    case 3:
			hlp.add("" + nbttc.getInt(key));
			break;
		    case 4:
			hlp.add("" + nbttc.getLong(key));
			break;
		    case 5:
			hlp.add("" + nbttc.getFloat(key));
			break;
		    case 6:
			hlp.add("" + nbttc.getDouble(key));
			break;
		    case 7:
			hlp.add("" + nbttc.getByteArray(key));
			break;
		    case 8:
			hlp.add(nbttc.getString(key));
			break;
		    case 9:
			// A list is read first as a string list (element type 8); if that yields nothing it is
			// read again as a compound list (type 10). Each element that CMIEncoder.isEncoded
			// accepts is shown decoded with an "[Encrypted]" prefix. Lists of any other element
			// type leave hlp empty.
			NBTTagList li = nbttc.getList(key, 8);
			for (int x = 0; x < li.size(); x++) {
			    String s = li.get(x).toString();
			    if (CMIEncoder.isEncoded(s))
				s = "[Encrypted] " + CMIEncoder.decode(s);
			    hlp.add(s);
			}
			if (hlp.isEmpty()) {
			    li = nbttc.getList(key, 10);
			    for (int x = 0; x < li.size(); x++) {
				String s = li.get(x).toString();
				if (CMIEncoder.isEncoded(s))
				    s = "[Encrypted] " + CMIEncoder.decode(s);
				hlp.add(s);
			    }
			}
			break;
		    case 11:
			hlp.add("" + nbttc.getIntArray(key));
			break;
		    }
		    // Only two or more values get the header-plus-one-line-per-value layout, so a
		    // one-element list prints inline like a plain value.
		    if (!hlp.isEmpty() && hlp.size() > 1) {
			CMI.getInstance().sendMessage(sender,
			    st + CMI.getInstance().getIM("itemnbt", "step", "[name]", key) + " ("
				+ NBT.CMINBTListType.getType(nbttc.get(key).getTypeId()) + ")");
			for (String one : hlp) {
			    CMI.getInstance().sendMessage(sender, st + "  "
				+ CMI.getInstance().getIM("itemnbt", "list", "[value]", one));
			}
		    } else if (nbttc.get(key).getTypeId() != 10) {
			String co = "";
			// With exactly one gathered value that value is shown; with none, for example an empty
			// list or an unhandled type id, the tag's own toString is wrapped in the itemnbt final
			// and step messages instead.
			if (!hlp.isEmpty() && hlp.size() == 1) {
			    co = hlp.get(0);
			} else {
			    co = CMI.getInstance().getIM("itemnbt", "step", "[name]",
				CMI.getInstance().getIM("itemnbt", "final", "[value]",
				    nbttc.get(key).toString()));
			}
			CMI.getInstance().sendMessage(sender,
			    st + CMI.getInstance().getIM("itemnbt", "step", "[name]", key) + " ("
				+ NBT.CMINBTListType.getType(nbttc.get(key).getTypeId()) + "): &r" + co);
		    } else {
			// Compounds get only a header line; their entries are printed by the recursive call
			// one level deeper.
			CMI.getInstance().sendMessage(sender,
			    st + CMI.getInstance().getIM("itemnbt", "step", "[name]", key) + " ("
				+ NBT.CMINBTListType.getType(nbttc.get(key).getTypeId()) + ")");
		    }
		    // Runs for every key; it only prints something when the key holds a compound, because
		    // non-compound input returns at the top of the method.
		    printNBT(data, step + 1, sender);
		} catch (Exception e) {
		    // A failure on one key is printed and the loop moves on to the next key; the outer
		    // catch swallows failures from fetching the key set itself.
		    e.printStackTrace();
		}
	    }
	} catch (Exception e) {
	}

    }

    @Override
    public ItemStack setUnbreakable(ItemStack item, boolean unbreakable) {
	net.minecraft.server.v1_9_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
	try {
	    NBTTagCompound nbtTag = nmsStack.getTag();
	    if (nbtTag == null)
		nbtTag = new NBTTagCompound();

	    nbtTag.setByte("Unbreakable", unbreakable ? (byte) 1 : 0);
	    nmsStack.setTag(nbtTag);
	    item = CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return item;
    }

    @Override
    public String getNBTString(ItemStack item, String key) {
	net.minecraft.server.v1_9_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);

	if (nmsStack == null)
	    return null;

	try {
	    NBTTagCompound nbtTag = nmsStack.getTag();
	    if (nbtTag == null)
		return null;

	    if (!nbtTag.hasKey(key))
		return null;

	    return nbtTag.getString(key);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return null;
    }

    @Override
    public ItemStack setNBTString(ItemStack item, String key, String value) {
	net.minecraft.server.v1_9_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);

	if (nmsStack == null)
	    return item;

	try {
	    NBTTagCompound nbtTag = nmsStack.getTag();
	    if (nbtTag == null)
		nbtTag = new NBTTagCompound();

	    nbtTag.setString(key, value);
	    nmsStack.setTag(nbtTag);
	    item = CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return item;

    }

    @Override
    public Integer getNBTInt(ItemStack item, String key) {
	net.minecraft.server.v1_9_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);

	if (nmsStack == null)
	    return null;

	try {
	    NBTTagCompound nbtTag = nmsStack.getTag();
	    if (nbtTag == null)
		return null;

	    if (!nbtTag.hasKey(key))
		return null;

	    return nbtTag.getInt(key);
	} catch (Exception e) {
	}
	return null;
    }

    @Override
    public ItemStack setNBTInt(ItemStack item, String key, Integer value) {
	net.minecraft.server.v1_9_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);

	if (nmsStack == null)
	    return item;

	try {
	    NBTTagCompound nbtTag = nmsStack.getTag();
	    if (nbtTag == null)
		nbtTag = new NBTTagCompound();

	    if (value == null)
		nbtTag.remove(key);
	    else
		nbtTag.setInt(key, value);
	    nmsStack.setTag(nbtTag);
	    item = CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return item;
    }

    @Override
    public Long getNBTLong(ItemStack item, String key) {
	net.minecraft.server.v1_9_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);

	if (nmsStack == null)
	    return null;

	try {
	    NBTTagCompound nbtTag = nmsStack.getTag();
	    if (nbtTag == null)
		return null;

	    if (!nbtTag.hasKey(key))
		return null;

	    return nbtTag.getLong(key);
	} catch (Exception e) {
	}
	return null;
    }

    @Override
    public ItemStack setNBTLong(ItemStack item, String key, Long value) {
	net.minecraft.server.v1_9_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);

	if (nmsStack == null)
	    return item;

	try {
	    NBTTagCompound nbtTag = nmsStack.getTag();
	    if (nbtTag == null)
		nbtTag = new NBTTagCompound();

	    if (value == null)
		nbtTag.remove(key);
	    else
		nbtTag.setLong(key, value);
	    nmsStack.setTag(nbtTag);
	    item = CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return item;
    }

    @Override
    public ItemStack removeEnchantNbt(ItemStack itemStack, Enchantment enchantment) {
	net.minecraft.server.v1_9_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(itemStack);
	if (nmsStack == null)
	    return null;

	try {
	    Object invoked = enchantment.getClass().getMethod("getId").invoke(enchantment);

	    // The reflective result is unboxed to int; a result of any other type throws here and the
	    // catch turns it into null.
	    int id = (int) invoked;

	    NBTTagCompound nbtTag = nmsStack.getTag();
	    boolean removed = false;

	    if (nbtTag != null && nbtTag.hasKey("ench")) {
		NBTTagList ench = nbtTag.getList("ench", 10);

		for (int i = 0; i < ench.size(); i++) {
		    NBTTagCompound enchTag = ench.get(i);
		    if (enchTag.getShort("id") == id) {
			// Breaking after the first removal keeps the loop index valid; any later entries with
			// the same id stay in the list.
			ench.remove(i);
			removed = true;
			break;
		    }
		}

		if (removed)
		    nbtTag.set("ench", ench);

		nmsStack.setTag(nbtTag);
	    }

	    if (!removed)
		return null;

	    itemStack = CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}

	return itemStack;
    }

    @Override
    public List<String> getNBTList(ItemStack item, String key) {
	net.minecraft.server.v1_9_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
	List<String> list = new ArrayList<String>();

	if (nmsStack == null)
	    return list;

	try {
	    NBTTagCompound nbtTag = nmsStack.getTag();

	    if (nbtTag == null)
		return list;

	    if (!nbtTag.hasKey(key))
		return list;

	    NBTTagList tagList = nbtTag.getList(key, 8);
	    for (int i = 0; i < tagList.size(); i++) {
		list.add(tagList.getString(i));
	    }
	    return list;
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return list;
    }

    @Override
    public ItemStack setNBTList(ItemStack item, String key, List<String> list) {
	net.minecraft.server.v1_9_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
	if (nmsStack == null)
	    return item;
	try {
	    NBTTagCompound nbtTag = nmsStack.getTag();
	    if (nbtTag == null)
		nbtTag = new NBTTagCompound();
	    NBTTagList tagList = new NBTTagList();
	    if (list != null) {
		for (String value : list) {
		    tagList.add(new NBTTagString(value));
		}
	    }
	    if (list == null)
		nbtTag.remove(key);
	    else
		nbtTag.set(key, tagList);
	    nmsStack.setTag(nbtTag);
	    item = CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return item;
    }

    @Override
    public ItemStack BookLockState(ItemStack book, int state) {
	net.minecraft.server.v1_9_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(book);
	try {
	    NBTTagCompound tag = nmsStack.getTag();
	    tag.remove("resolved");
	    tag.setInt("resolved", state);
	    nmsStack.setTag(tag);
	    return CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception ex) {
	    return book;
	}
    }

    @Override
    public boolean changeInstaBuild(org.bukkit.entity.Player player, boolean InstaBuild, boolean originCheck) {
	EntityPlayer p = ((CraftPlayer) player).getHandle();

	try {
	    PlayerAbilities ab = p.abilities;
	    if (originCheck && p.abilities.canInstantlyBuild)
		return false;

	    Field field = ab.getClass().getDeclaredField("canInstantlyBuild");
	    field.setAccessible(true);
	    field.setBoolean(ab, InstaBuild);
	} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
	    return false;
	}
	return true;
    }

    @Override
    public boolean changeGameModePlayerSide(org.bukkit.entity.Player p, int GameMode) {
	CraftPlayer craftPlayer = (CraftPlayer) p;
	PacketPlayOutGameStateChange packet = new PacketPlayOutGameStateChange(3, GameMode);
	craftPlayer.getHandle().playerConnection.sendPacket(packet);
	return true;
    }

    @Override
    public String getItemMinecraftName(ItemStack item) {
	try {
	    net.minecraft.server.v1_9_R2.ItemStack sw = CraftItemStack.asNMSCopy(item);
	    return Item.REGISTRY.b(sw.getItem()).toString();
	} catch (Exception e) {
	}
	return item != null ? item.getType().name() : "";
    }

    @Override
    public ItemStack modifyItemStack(ItemStack stack, String arguments) {
	net.minecraft.server.v1_9_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(stack);
	try {
	    nmsStack.setTag((NBTTagCompound) ((MojangsonParser.parse(arguments))));
	} catch (MojangsonParseException e) {
	}
	stack.setItemMeta(CraftItemStack.getItemMeta(nmsStack));
	return stack;
    }

    @Override
    public void updateExpBar(org.bukkit.entity.Player player) {
	CraftPlayer CPlayer = ((CraftPlayer) player);

	CPlayer.getHandle().lastSentExp = -1;
    }

    @Override
    public Command getCommand(String name) {
	return ((CraftServer) Bukkit.getServer()).getCommandMap().getCommand(name);
    }

    /**
     * Builds an armor stand object that is never added to the world; it exists only to supply an
     * id, a data watcher and a position for packets. Small stands are moved +0.35 on x and -0.1 on
     * z and get a right-arm pose, so location (10, 64, 10) becomes (10.35, 64, 9.9).
     */
    private static EntityArmorStand createStand(Location loc, String name, boolean small) {
	double factor = 0;
	double zfactor = 0;
	if (small) {
	    factor = 0.35;
	    zfactor = -0.1;
	}
	EntityArmorStand stand = new EntityArmorStand(((CraftWorld) loc.getWorld()).getHandle(), loc.getX() + factor,
	    loc.getY(), loc.getZ() + zfactor);
	stand.setInvisible(true);
	stand.setArms(false);
	stand.setMarker(true);
	stand.setBasePlate(false);
	stand.setSmall(small);
	stand.setGravity(false);
	if (small) {
	    stand.setRightArmPose(new Vector3f(-15, 45, 0));
	}

	if (name != null && !name.isEmpty()) {
	    stand.setCustomName(Util.CMIChatColor.translateAlternateColorCodes(name));
	    // The name tag is shown only when text remains after removing color codes and the raw name
	    // has a non-space character; a name made only of spaces is hidden.
	    if (!Util.CMIChatColor.stripColor(name).isEmpty() && !name.replace(" ", "").isEmpty())
		stand.setCustomNameVisible(true);
	    else
		stand.setCustomNameVisible(false);
	} else
	    stand.setCustomNameVisible(false);

	try {
	    Field field = stand.getClass().getDeclaredField("bB");
	    field.setAccessible(true);
	    field.set(stand, 2039583);
	} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
	    // A failed reflective write is printed and the stand is still returned.
	    e.printStackTrace();
	}

	return stand;
    }

    @Override
    public CMIDataWatcher spawnHologram(org.bukkit.entity.Player player, Location loc, String name, ItemStack item) {
	EntityArmorStand stand = createStand(loc, name, item != null);

	CraftPlayer CPlayer = (CraftPlayer) player;
	try {
	    PacketPlayOutSpawnEntity packet = new PacketPlayOutSpawnEntity(stand, 78);
	    CPlayer.getHandle().playerConnection.sendPacket(packet);
	    try {
		PacketPlayOutEntityMetadata metadata = new PacketPlayOutEntityMetadata(stand.getId(),
		    stand.getDataWatcher(), false);
		CPlayer.getHandle().playerConnection.sendPacket(metadata);
		if (item != null) {
		    PacketPlayOutEntityEquipment equp = new PacketPlayOutEntityEquipment(stand.getId(),
			EnumItemSlot.MAINHAND, CraftItemStack.asNMSCopy(item));
		    CPlayer.getHandle().playerConnection.sendPacket(equp);
		}
		// The returned watcher keeps the same stand object, which updateHologram later edits, so
		// the entity id stays the same across updates and removeHologram can destroy it by that
		// id.
		return new CMIDataWatcher(stand.getId(), stand,
		    item != null ? CMIHoloLineType.staticIcon : CMIHoloLineType.plainText);
	    } catch (Exception e) {
		e.printStackTrace();
		return null;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}

    }

    @Override
    public void removeHologram(org.bukkit.entity.Player player, Integer id) {
	if (id == null)
	    return;
	CraftPlayer CPlayer = (CraftPlayer) player;
	try {
	    PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(new int[] {
		id.intValue() });
	    CPlayer.getHandle().playerConnection.sendPacket(packet);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    @Override
    public void updateHologram(org.bukkit.entity.Player player, CMIDataWatcher dw, String name, ItemStack item) {

	if (dw == null)
	    return;
	EntityArmorStand stand = (EntityArmorStand) dw.getStand();
	if (name != null && !name.isEmpty()) {
	    if (!Util.CMIChatColor.stripColor(name).isEmpty() && !name.replace(" ", "").isEmpty())
		stand.setCustomNameVisible(true);
	    else
		stand.setCustomNameVisible(false);
	} else
	    stand.setCustomNameVisible(false);

	stand.setCustomName(Util.CMIChatColor.translateAlternateColorCodes(name));

	PacketPlayOutEntityMetadata metadata = new PacketPlayOutEntityMetadata(dw.getId(), stand.getDataWatcher(),
	    true);
	CraftPlayer CPlayer = (CraftPlayer) player;
	try {
	    CPlayer.getHandle().playerConnection.sendPacket(metadata);
	    PacketPlayOutEntityEquipment equp = new PacketPlayOutEntityEquipment(dw.getId(), EnumItemSlot.MAINHAND,
		CraftItemStack.asNMSCopy(item));
	    CPlayer.getHandle().playerConnection.sendPacket(equp);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    @Override
    public CMIDataWatcher makeFloatingIcon(org.bukkit.entity.Player player, Location loc, ItemStack item) {
	return null;
    }

    @Override
    public FakeInfo spawnClickable(org.bukkit.entity.Player player, Location loc, Object holder, boolean force) {
	try {
	    EntityArmorStand stand = new EntityArmorStand(((CraftWorld) loc.getWorld()).getHandle(), loc.getX(),
		loc.getY() - 0.35, loc.getZ());
	    stand.setInvisible(true);
	    stand.setArms(false);
	    stand.setGravity(false);
	    stand.setBasePlate(false);

	    if (holder instanceof CMIHologram) {
		if (((CMIHologram) holder).getHeight() > 1.7) {
		    stand.setSmall(false);
		    stand.setLocation(loc.getX(), loc.getY() - 0.75, loc.getZ(), 0, 0);
		} else {
		    stand.setSmall(true);
		}
	    } else {
		stand.setSmall(true);
	    }
	    stand.setCustomNameVisible(false);

	    PacketPlayOutSpawnEntityLiving packet = new PacketPlayOutSpawnEntityLiving(stand);
	    CraftPlayer CPlayer = (CraftPlayer) player;
	    CPlayer.getHandle().playerConnection.sendPacket(packet);
	    FakeInfo fi = new FakeInfo().setObj(holder).setPlayer(player).setId(stand.getId());
	    PacketHandler.fakeEntities.put(stand.getId(), fi);
	    return fi;
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return null;
    }

    @Override
    public void playSound(org.bukkit.entity.Player player, Location loc, Sound sound, float volume, float pitch) {
	((CraftPlayer) player).playSound(loc, sound, volume, pitch);
    }

    @Override
    public boolean clearSkin(org.bukkit.entity.Player player) {

	if (player == null)
	    return false;

	((CraftPlayer) player).getProfile().getProperties().removeAll("textures");
	updatePlayerViaPackets(player);
	return true;
    }

    @Override
    public void updatePlayerViaPackets(org.bukkit.entity.Player player) {

	CraftPlayer CPlayer = ((CraftPlayer) player);

	// Equipment is read from the CMI user, so the player manager must have a user for this player.
	final CMIUser user = CMI.getInstance().getPlayerManager().getUser(player);

	EntityPlayer ep = CPlayer.getHandle();

	int id = player.getEntityId();

	final PacketPlayOutPlayerInfo remove = new PacketPlayOutPlayerInfo(
	    PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, CPlayer.getHandle());

	final PacketPlayOutPlayerInfo add = new PacketPlayOutPlayerInfo(
	    PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, CPlayer.getHandle());

	final PacketPlayOutEntityDestroy destroy = new PacketPlayOutEntityDestroy(id);

	final PacketPlayOutNamedEntitySpawn spawn = new PacketPlayOutNamedEntitySpawn(ep);

	final PacketPlayOutEntityEquipment eq0 = new PacketPlayOutEntityEquipment(id, EnumItemSlot.HEAD,
	    CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Helmet)));
	final PacketPlayOutEntityEquipment eq1 = new PacketPlayOutEntityEquipment(id, EnumItemSlot.CHEST,
	    CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.ChestPlate)));
	final PacketPlayOutEntityEquipment eq2 = new PacketPlayOutEntityEquipment(id, EnumItemSlot.LEGS,
	    CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Pants)));
	final PacketPlayOutEntityEquipment eq3 = new PacketPlayOutEntityEquipment(id, EnumItemSlot.FEET,
	    CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Boots)));
	final PacketPlayOutEntityEquipment hand = new PacketPlayOutEntityEquipment(id, EnumItemSlot.MAINHAND,
	    CraftItemStack.asNMSCopy(user.getItemInHand()));
	final PacketPlayOutEntityEquipment offhand = new PacketPlayOutEntityEquipment(id, EnumItemSlot.OFFHAND,
	    CraftItemStack.asNMSCopy(user.getItemInOffHand()));

	final PacketPlayOutEntityMetadata metadata = new PacketPlayOutEntityMetadata(id, CPlayer.getHandle().getDataWatcher(),
	    true);

	PacketPlayOutAbilities abilities = new PacketPlayOutAbilities(CPlayer.getHandle().abilities);

	PacketPlayOutMount mount = null;
	if (player.getVehicle() != null)
	    mount = new PacketPlayOutMount(((CraftEntity) player.getVehicle()).getHandle());

	for (Player pl : Bukkit.getOnlinePlayers()) {

	    PlayerConnection pc = ((CraftPlayer) pl).getHandle().playerConnection;

	    if (pl == player) {

		// Captured before any packet goes out, so the task scheduled below restores the flight
		// state the player had when the refresh began.
		final boolean flying = player.isFlying();

		pc.sendPacket(remove);

		pc.sendPacket(add);

		Location loc = player.getLocation();

		// An empty flag set sends the coordinates as absolute values, not as offsets from the
		// client's current position.
		Set<PacketPlayOutPosition.EnumPlayerTeleportFlags> xyz = new HashSet<>();
		PacketPlayOutPosition locpacket = new PacketPlayOutPosition(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(),
		    loc.getPitch(), xyz, 0);

		PacketPlayOutRespawn dpl = new PacketPlayOutRespawn(player.getWorld().getEnvironment().getId(),
		    ep.getWorld().getDifficulty(),
		    ep.getWorld().worldData.getType(),
		    WorldSettings.EnumGamemode.getById(player.getGameMode().getValue()));
		// After the respawn packet the same connection gets position, health, the mount when
		// present, metadata and abilities, in that order.
		pc.sendPacket(dpl);

		pc.sendPacket(locpacket);

		pc.sendPacket(new PacketPlayOutUpdateHealth((float) player.getHealth(), player.getFoodLevel(), player.getSaturation()));

		if (mount != null)
		    pc.sendPacket(mount);

		pc.sendPacket(metadata);

		pc.sendPacket(abilities);

		// Bukkit runs this task on the main thread on a later tick. It turns flight back on if it
		// was on, resends experience through updateExpBar, and for an operator re-adds the profile
		// to the op list and recalculates permissions.
		Bukkit.getScheduler().runTask(CMI.getInstance(), new Runnable() {
		    @Override
		    public void run() {

			if (flying) {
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

	    } else if (pl.canSee(player) == false) {
		// Viewers for whom canSee is false get nothing, not even the tablist entries.
		continue;
	    } else {
		pc.sendPacket(remove);
		pc.sendPacket(add);

		// Only respawn player if it's close enough to the player
		if (CMI.getInstance().getUtilManager().getDistance(pl.getLocation(),
		    player.getLocation()) < CMI.getInstance().getUtilManager().getPlayerTrackingRange(player.getWorld())) {
		    // Destroy is sent before spawn, so the viewer drops the old entity before the same
		    // entity id arrives again; viewers out of range skip both but still get metadata and
		    // equipment.
		    pc.sendPacket(destroy);
		    pc.sendPacket(spawn);
		}

		if (mount != null)
		    pc.sendPacket(mount);

		pc.sendPacket(metadata);

		pc.sendPacket(eq0);
		pc.sendPacket(eq1);
		pc.sendPacket(eq2);
		pc.sendPacket(eq3);

		pc.sendPacket(hand);
		pc.sendPacket(offhand);

	    }
	}
    }

    @Override
    public void loadAdvancement(org.bukkit.NamespacedKey key, String advancement) {

    }

    @Override
    public void removeAdvancement(CMIAdvancement adv) {

    }

    @Override
    public void playEffect(org.bukkit.entity.Player player, Location loc, Effect effect, Color col) {
	CMIEffectManager.CMIParticle particle = CMIEffectManager.CMIParticle.getCMIParticle(effect.name());
	CMIEffect eff = new CMIEffect(particle);
	eff.setAmount(0);
	eff.setSpeed(1);
	eff.setColor(org.bukkit.Color.fromBGR(col.getBlue(), col.getGreen(), col.getRed()));
	playEffect(player, loc, eff);
	playEffect(player, loc, eff);
    }

    @Override
    public void playEffect(org.bukkit.entity.Player player, Location loc, Effect effect, float offsetX,
	float offsetY, float offsetZ, float speed, int amount) {
	CMIEffectManager.CMIParticle particle = CMIEffectManager.CMIParticle.getCMIParticle(effect.name());
	CMIEffect eff = new CMIEffect(particle);
	eff.setAmount(amount);
	eff.setOffset(new Vector(offsetX, offsetY, offsetZ));
	eff.setSpeed(speed);
	playEffect(player, loc, eff);
    }

    @Override
    public void playEffect(org.bukkit.entity.Player player, Location loc, CMIEffectManager.CMIParticle effect,
	float offsetX, float offsetY, float offsetZ, float speed, int amount) {
	CMIEffect eff = new CMIEffect(effect);
	eff.setAmount(amount);
	eff.setOffset(new Vector(offsetX, offsetY, offsetZ));
	eff.setSpeed(speed);
	playEffect(player, loc, eff);
    }

    @Override
    public void playEffect(org.bukkit.entity.Player player, Location loc, CMIEffect effect) {

	if (loc == null || effect == null)
	    return;

	if (loc.getWorld() == null)
	    return;

	PacketPlayOutWorldParticles packet = null;

	if (effect.getParticle().getEffect() == null)
	    return;

	if (effect.getParticle().isParticle()) {
	    Particle Particle = effect.getParticle().getParticle();

	    EnumParticle particle = effect.getParticle().getEnumParticle() == null ? null : (EnumParticle) effect.getParticle().getEnumParticle();
	    int[] datas = effect.getParticle().getExtra();

	    // With no cached EnumParticle, every EnumParticle is compared against the Bukkit particle
	    // name, then the CMI name, then the secondary name, with underscores removed and case
	    // ignored; the first match wins. "A_B" and "ab" match because both become "ab" when case
	    // is ignored.
	    if (particle == null) {
		for (EnumParticle part : EnumParticle.values()) {
		    if (Particle.name().replace("_", "").equalsIgnoreCase(part.toString().replace("_", ""))) {
			particle = part;
			if (effect.getParticle().getEffect().getData() != null) {
			    if (effect.getParticle().getEffect().equals(Material.class)) {
				datas = new int[1];
			    } else {
				datas = new int[1];
			    }
			}

			break;
		    } else if (effect.getParticle().getName().replace("_", "").equalsIgnoreCase(part.toString()
			.replace("_", ""))) {
			particle = part;
			if (effect.getParticle().getEffect().getData() != null) {
			    if (effect.getParticle().getEffect().equals(Material.class)) {
				datas = new int[1];
			    } else {
				datas = new int[1];
			    }
			}
			break;
		    } else if (effect.getParticle().getSecondaryName().replace("_", "").equalsIgnoreCase(part.toString()
			.replace("_", ""))) {
			particle = part;
			if (effect.getParticle().getEffect().getData() != null) {
			    if (effect.getParticle().getEffect().equals(Material.class)) {
				datas = new int[1];
			    } else {
				datas = new int[1];
			    }
			}
			break;
		    }
		}

		// An empty array replaces a missing one, so the packet gets a non-null data argument.
		if (datas == null)
		    datas = new int[0];

	    }
	    if (particle == null)
		return;
	    // The match and its data are cached on the CMI particle, so later calls skip the scan over
	    // EnumParticle values.
	    if (effect.getParticle().getEnumParticle() == null) {
		effect.getParticle().setEnumParticle(particle);
		effect.getParticle().setExtra(datas);
	    }
	    // Location and offset are narrowed to float for the packet; speed and amount are taken
	    // from the effect as they are.
	    packet = new PacketPlayOutWorldParticles(particle, true, (float) loc.getX(), (float) loc.getY(),
		(float) loc.getZ(), (float) effect.getOffset().getX(), (float) effect.getOffset().getY(), (float) effect.getOffset().getZ(), effect.getSpeed(),
		effect.getAmount(), datas);
	}

	CraftPlayer craftPlayer = (CraftPlayer) player;
	if (craftPlayer.getHandle().playerConnection == null)
	    return;
	if (!loc.getWorld().equals(craftPlayer.getWorld()))
	    return;
	if (packet == null)
	    return;
	craftPlayer.getHandle().playerConnection.sendPacket(packet);

    }

    @Override
    public boolean forceTeleport(org.bukkit.entity.Player player, Location to) {
	final EntityPlayer p = ((CraftPlayer) player).getHandle();
	if (p.getHealth() == 0 || p.dead)
	    return false;
	if (p.playerConnection == null)
	    return false;

	if (p.isVehicle())
	    return false;

	final Location from = player.getLocation();

	p.stopRiding();

	final WorldServer fromWorld = ((CraftWorld) from.getWorld()).getHandle();
	final WorldServer toWorld = ((CraftWorld) to.getWorld()).getHandle();

	// Any container other than the default inventory is closed before the move.
	if (((CraftPlayer) player).getHandle().activeContainer != ((CraftPlayer) player).getHandle().defaultContainer) {
	    ((CraftPlayer) player).getHandle().closeInventory();
	}

	if (fromWorld == toWorld)
	    p.playerConnection.teleport(to);
	else {

	    final CraftServer cserver = (CraftServer) Bukkit.getServer();
	    final PlayerList pl = cserver.getHandle();
	    pl.moveToWorld(p, toWorld.dimension, true, to, true);
	}

	return true;

    }

    @Override
    public HashMap<BlockStateType, String> getBlockStates(Block block) {
	return new HashMap<>();
    }

    @Override
    public CMIHitBox getBlockHitBox(CMIHitBox box) {
	try {

	    Block b = box.getBlock();

	    if (CMIMaterial.isAir(b.getType())) {

		box.setMin(new Vector(1, 1, 1));
		box.setMax(new Vector(0, 0, 0));

	    } else {

		BlockPosition bp = new BlockPosition(b.getX(), b.getY(), b.getZ());

		WorldServer ws = ((CraftWorld) b.getWorld()).getHandle();

		IBlockData ibd = ws.getType(bp);

		AxisAlignedBB blockAABB = ibd.getBlock().a(ibd, ws, bp);
		if (blockAABB != null) {
		    box.setMin(new Vector(blockAABB.a, blockAABB.b, blockAABB.c));
		    box.setMax(new Vector(blockAABB.d, blockAABB.e, blockAABB.f));
		}
	    }
	} catch (NoSuchMethodError e) {

	}
	return box;
    }

    @Override
    public CMIHitBox getEntityHitBox(CMIHitBox box) {
	try {
	    org.bukkit.entity.Entity e = box.getEntity();
	    if (e == null) {
		box.setMin(new Vector(1, 1, 1));
		box.setMax(new Vector(0, 0, 0));
		return box;
	    }

	    net.minecraft.server.v1_9_R2.Entity entity = ((CraftEntity) e).getHandle();
	    final AxisAlignedBB boundingBox = entity.getBoundingBox();
	    box.setMin(new Vector(boundingBox.a, boundingBox.b, boundingBox.c));
	    box.setMax(new Vector(boundingBox.d, boundingBox.e, boundingBox.f));

	} catch (NoSuchMethodError e) {
	}
	return box;
    }

    @Override
    public Block getBlockLookingAt(org.bukkit.entity.Player player, int range, boolean highLiquid) {

	if (player == null)
	    return null;

	if (range < 1)
	    range = 1;
	if (range > 120)
	    range = 120;

	Location pLoc = player.getLocation().clone().add(0, player.getEyeHeight(), 0);

	Vector vec = pLoc.toVector();

	Vector dir = pLoc.getDirection().normalize().multiply(range);

	Vector result = vec.clone().add(dir);

	return getBlockLookingAt(player.getWorld(), vec, result, highLiquid);

    }

    @Override
    public Block getBlockLookingAt(World world, Vector s, Vector e, boolean highLiquid) {
	MovingObjectPosition position = ((CraftWorld) world).getHandle().rayTrace(new Vec3D(s.getX(), s.getY(), s.getZ()),
	    new Vec3D(e.getX(), e.getY(), e.getZ()), highLiquid);
	return position == null ? null
	    : world.getBlockAt(position.a().getX(), position.a().getY(), position.a().getZ());
    }

    @Override
    public Object createFakeEntityForTablist(org.bukkit.entity.Player player, String name) {
	final CMIUser user = CMI.getInstance().getPlayerManager().getUser(player);
	final MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
	final WorldServer world = server.getWorldServer(0);
	final GameProfile gameProfile = new GameProfile(player.getUniqueId(), name);
	final EntityPlayer entity = new EntityPlayer(server, world, gameProfile, new PlayerInteractManager(world));

	entity.getBukkitEntity().getHandle().h(player.getEntityId());
	try {
	    entity.listName = new ChatComponentText(
		Util.CMIChatColor.translateAlternateColorCodes(user.getDisplayName()));
	} catch (IllegalArgumentException | SecurityException e) {
	    e.printStackTrace();
	}
	return entity;
    }

    @Override
    public void sendPacketsForTablistSort(org.bukkit.entity.Player player, org.bukkit.entity.Player owner, Object entity) {
	PacketPlayOutPlayerInfo remove = new PacketPlayOutPlayerInfo(
	    PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, (EntityPlayer) entity);
	((CraftPlayer) player).getHandle().playerConnection.sendPacket(remove);
	if (player.canSee(owner)) {
	    PacketPlayOutPlayerInfo add = new PacketPlayOutPlayerInfo(
		PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, (EntityPlayer) entity);
	    ((CraftPlayer) player).getHandle().playerConnection.sendPacket(add);
	}
    }

}
