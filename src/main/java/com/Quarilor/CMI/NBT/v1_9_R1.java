/*
 * Implements the NMS adapter against one CraftBukkit build, reaching server internals by casting
 * Bukkit objects to their CraftBukkit handles. Offline player data is edited in the compressed NBT
 * .dat files under the first world's playerdata folder. Those edits follow a read, change, save
 * cycle, and a failed read turns the change into a no-op. Item NBT helpers turn the stack into a
 * native stack, edit its tag and return a Bukkit stack built from it. Hologram, tab-list,
 * skin-refresh and particle methods build packets and send them straight to chosen players'
 * connections. Several interface methods here are empty or return fixed values.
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
import com.Quarilor.CMI.Modules.Packets.FakeInfo;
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

import net.minecraft.server.v1_9_R1.AxisAlignedBB;
import net.minecraft.server.v1_9_R1.BlockPosition;
import net.minecraft.server.v1_9_R1.ChatComponentText;
import net.minecraft.server.v1_9_R1.DamageSource;
import net.minecraft.server.v1_9_R1.EntityArmorStand;
import net.minecraft.server.v1_9_R1.EntityHuman;
import net.minecraft.server.v1_9_R1.EntityPlayer;
import net.minecraft.server.v1_9_R1.EnumItemSlot;
import net.minecraft.server.v1_9_R1.EnumParticle;
import net.minecraft.server.v1_9_R1.EnumProtocolDirection;
import net.minecraft.server.v1_9_R1.IBlockData;
import net.minecraft.server.v1_9_R1.Item;
import net.minecraft.server.v1_9_R1.MinecraftServer;
import net.minecraft.server.v1_9_R1.MojangsonParseException;
import net.minecraft.server.v1_9_R1.MojangsonParser;
import net.minecraft.server.v1_9_R1.MovingObjectPosition;
import net.minecraft.server.v1_9_R1.NBTCompressedStreamTools;
import net.minecraft.server.v1_9_R1.NBTTagCompound;
import net.minecraft.server.v1_9_R1.NBTTagDouble;
import net.minecraft.server.v1_9_R1.NBTTagFloat;
import net.minecraft.server.v1_9_R1.NBTTagInt;
import net.minecraft.server.v1_9_R1.NBTTagList;
import net.minecraft.server.v1_9_R1.NBTTagString;
import net.minecraft.server.v1_9_R1.NetworkManager;
import net.minecraft.server.v1_9_R1.PacketPlayOutAbilities;
import net.minecraft.server.v1_9_R1.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment;
import net.minecraft.server.v1_9_R1.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_9_R1.PacketPlayOutGameStateChange;
import net.minecraft.server.v1_9_R1.PacketPlayOutMapChunk;
import net.minecraft.server.v1_9_R1.PacketPlayOutMount;
import net.minecraft.server.v1_9_R1.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo;
import net.minecraft.server.v1_9_R1.PacketPlayOutPosition;
import net.minecraft.server.v1_9_R1.PacketPlayOutRespawn;
import net.minecraft.server.v1_9_R1.PacketPlayOutSpawnEntity;
import net.minecraft.server.v1_9_R1.PacketPlayOutUpdateHealth;
import net.minecraft.server.v1_9_R1.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_9_R1.PlayerAbilities;
import net.minecraft.server.v1_9_R1.PlayerConnection;
import net.minecraft.server.v1_9_R1.PlayerInteractManager;
import net.minecraft.server.v1_9_R1.PlayerList;
import net.minecraft.server.v1_9_R1.Vec3D;
import net.minecraft.server.v1_9_R1.Vector3f;
import net.minecraft.server.v1_9_R1.WorldServer;
import net.minecraft.server.v1_9_R1.WorldSettings;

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
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_9_R1.CraftChunk;
import org.bukkit.craftbukkit.v1_9_R1.CraftServer;
import org.bukkit.craftbukkit.v1_9_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_9_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_9_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Vector;

/**
 * Holds no fields, so every method works only from its arguments and global server state; the two
 * synchronized methods lock on this instance.
 */
public class v1_9_R1 implements NMS {

    @Override
    public synchronized Player getPlayer(CMIUser user) {
	try {
	    GameProfile gameProfile = new GameProfile(user.getUuid(), user.getName());
	    MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
	    EntityPlayer entity = new EntityPlayer(server, server.getWorldServer(0), gameProfile, new PlayerInteractManager(server.getWorldServer(0)));
	    Player target = entity == null ? null : (Player) entity.getBukkitEntity();

	    if (target == null)
		return null;

	    // loadData must run before returning, otherwise the Player carries only the defaults of a
	    // freshly constructed entity instead of the saved inventory, location and stats.
	    target.loadData();
	    return target;
	} catch (Exception e) {
	}
	return null;
    }

    @Override
    public synchronized Player createFakeOperator() {
	try {
	    GameProfile gameProfile = new GameProfile(CMI.getInstance().getPlayerManager().getFakeUserUUID(), CMI.getInstance().getPlayerManager().getFakeUserName());
	    MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
	    EntityPlayer entity = new EntityPlayer(server, server.getWorldServer(0), gameProfile, new PlayerInteractManager(server.getWorldServer(0)));
	    // Attaching a connection lets code that sends through playerConnection, as most packet
	    // methods in this class do, run against the fake player as well.
	    entity.playerConnection = new PlayerConnection(server, new NetworkManager(EnumProtocolDirection.SERVERBOUND), entity);
	    // Assigns a fixed local socket address to the network manager's l field.
	    entity.playerConnection.networkManager.l = new InetSocketAddress("127.0.0.1", 25566);

	    Player target = entity == null ? null : (Player) entity.getBukkitEntity();

	    target.setOp(true);
	    return target;
	} catch (Exception e) {
	}
	return null;
    }

    @Override
    public void unloadData(Player player) {
    }

    /**
     * Reads a compressed NBT compound from the given file; a missing or unreadable file gives
     * null, and every caller of this overload in the class treats null as leaving the file alone.
     */
    public NBTTagCompound getNBTTagC(File dataFile) {
	try {
	    FileInputStream stream = new FileInputStream(dataFile);
	    NBTTagCompound tag = NBTCompressedStreamTools.a(stream);
	    stream.close();
	    return tag;
	} catch (FileNotFoundException e) {
	} catch (IOException e) {
	}
	return null;
    }

    /**
     * Same read as the File overload, but the path comes from getFile(player), the UUID-named file
     * in the first world's playerdata folder.
     */
    public NBTTagCompound getNBTTagC(Player player) {
	File dataFile = this.getFile(player);
	try {
	    FileInputStream stream = new FileInputStream(dataFile);
	    NBTTagCompound tag = NBTCompressedStreamTools.a(stream);
	    stream.close();
	    return tag;
	} catch (FileNotFoundException e) {
	} catch (IOException e) {
	}
	return null;

    }

    /**
     * Player data is looked up only under the first world in Bukkit.getWorlds(), whichever world
     * the player is in; a player with UUID u maps to worldFolder/playerdata/u.dat.
     */
    public File getFile(Player player) {
	World world = Bukkit.getWorlds().get(0);
	return new File(world.getWorldFolder(), "playerdata" + File.separator + player.getUniqueId() + ".dat");
    }

    @Override
    public String getWorldName(File file) {
	NBTTagCompound ret = this.getNBTTagC(file);
	if (ret == null) {
	    return null;
	}
	// The UUID constructor takes the most significant half first, so the Most value must come
	// before the Least value here.
	UUID worldUUID = new UUID(v1_9_R1.getUUIDWorldMost(ret), v1_9_R1.getUUIDWorldLeast(ret));

	return CMI.getInstance().getUtilManager().getWorldName(worldUUID);
    }

    /**
     * Turns a player compound into a Location: the world comes from the stored UUID halves, x, y
     * and z from Pos, and yaw and pitch from Rotation. The world is null when no loaded world has
     * that UUID.
     */
    public Location getMiscLocation(NBTTagCompound ret) {
	World world = v1_9_R1.getLocationWorld(ret);

	double[] cords = this.getLocationPosition(ret);
	Float[] direction = this.getLocationView(ret);

	Location loc = new Location(world, cords[0], cords[1], cords[2]);
	loc.setYaw(direction[0]);
	loc.setPitch(direction[1]);

	return loc;
    }

    /**
     * Reads Pos as a list of doubles (NBT type 6); entries 0, 1 and 2 are x, y and z, the same
     * order setLocationPosition writes.
     */
    public double[] getLocationPosition(NBTTagCompound ret) {
	double[] pos = new double[3];

	NBTTagList c = ret.getList("Pos", 6);
	pos[0] = c.e(0);
	pos[1] = c.e(1);
	pos[2] = c.e(2);
	return pos;
    }

    /**
     * Reads Rotation as a list of floats (NBT type 5); index 0 is yaw and index 1 is pitch, the
     * order setLocationView writes.
     */
    public Float[] getLocationView(NBTTagCompound ret) {
	Float[] view = new Float[2];

	NBTTagList c = ret.getList("Rotation", 5);
	view[0] = c.f(0);
	view[1] = c.f(1);
	return view;
    }

    @Override
    public void setMiscLocation(File file, Location loc) {
	NBTTagCompound ret = this.getNBTTagC(file);
	if (ret == null) {
	    return;
	}
	this.saveData(setMiscLocation(loc, ret), file);
    }

    @Override
    public void setMiscLocation(Player pl, Location loc) {
	NBTTagCompound ret = this.getNBTTagC(pl);
	if (ret == null) {
	    return;
	}
	this.saveData(this.setMiscLocation(loc, ret), pl);
    }

    /**
     * Writes the environment id as the Dimension int; setMiscLocation keeps it in step with the
     * world UUID it writes alongside it.
     */
    private static NBTTagCompound setDimension(NBTTagCompound ret, int dId) {
	ret.setInt("Dimension", dId);
	return ret;
    }

    /**
     * The parameter order is least bits first, then most; setMiscLocation passes
     * getLeastSignificantBits before getMostSignificantBits to match.
     */
    private static NBTTagCompound setLocationWorld(NBTTagCompound ret, long lUUID, long mUUID) {
	ret = v1_9_R1.setUUIDWorldLeast(ret, lUUID);
	ret = v1_9_R1.setUUIDWorldMost(ret, mUUID);
	return ret;
    }

    private static NBTTagCompound setUUIDWorldLeast(NBTTagCompound ret, long lUUID) {
	ret.setLong("WorldUUIDLeast", lUUID);
	return ret;
    }

    /**
     * Returns the lastKnownName string kept inside the bukkit sub-compound of a player data
     * compound.
     */
    public static String getName(NBTTagCompound ret) {
	NBTTagCompound c = ret.getCompound("bukkit");
	return c.getString("lastKnownName");
    }

    private static NBTTagCompound setUUIDWorldMost(NBTTagCompound ret, long mUUID) {
	ret.setLong("WorldUUIDMost", mUUID);
	return ret;
    }

    /**
     * Resolves the world by UUID among loaded worlds only, so a file pointing at an unloaded or
     * deleted world yields null.
     */
    public static World getLocationWorld(NBTTagCompound ret) {
	return Bukkit.getWorld(new UUID(v1_9_R1.getUUIDWorldMost(ret), v1_9_R1.getUUIDWorldLeast(ret)));
    }

    private static long getUUIDWorldMost(NBTTagCompound ret) {
	return ret.getLong("WorldUUIDMost");
    }

    private static long getUUIDWorldLeast(NBTTagCompound ret) {
	return ret.getLong("WorldUUIDLeast");
    }

    /**
     * Overwrites every location key in place and returns the same compound; loc and its world must
     * be non-null. Example: a location at 10.5, 64, -3 with yaw 90 and pitch 0 becomes Pos [10.5,
     * 64.0, -3.0] and Rotation [90.0, 0.0].
     */
    public NBTTagCompound setMiscLocation(Location loc, NBTTagCompound ret) {
	ret = v1_9_R1.setLocationWorld(ret, loc.getWorld().getUID().getLeastSignificantBits(), loc.getWorld().getUID().getMostSignificantBits());
	ret = v1_9_R1.setDimension(ret, loc.getWorld().getEnvironment().getId());
	ret = v1_9_R1.setLocationPosition(ret, loc.getX(), loc.getY(), loc.getZ());
	ret = v1_9_R1.setLocationView(ret, loc.getYaw(), loc.getPitch());
	return ret;
    }

    /**
     * Replaces Pos with a new three-element double list, so any earlier entries are dropped rather
     * than merged.
     */
    public static NBTTagCompound setLocationPosition(NBTTagCompound ret, double x, double y, double z) {
	NBTTagList nbt = new NBTTagList();
	nbt.add(new NBTTagDouble(x));
	nbt.add(new NBTTagDouble(y));
	nbt.add(new NBTTagDouble(z));
	ret.set("Pos", nbt);
	return ret;
    }

    /**
     * Replaces Rotation with a new two-element float list of yaw then pitch.
     */
    public static NBTTagCompound setLocationView(NBTTagCompound ret, float yaw, float pitch) {
	NBTTagList nbt = new NBTTagList();
	nbt.add(new NBTTagFloat(yaw));
	nbt.add(new NBTTagFloat(pitch));
	ret.set("Rotation", nbt);
	return ret;
    }

    /**
     * Writes the compound compressed to the file, replacing its content; null tags are skipped and
     * write errors are swallowed, so callers get no signal that saving failed.
     */
    public static void saveData(NBTTagCompound tag, File dataFile) {
	if (tag != null) {
	    try {
		FileOutputStream stream = new FileOutputStream(dataFile);
		NBTCompressedStreamTools.a(tag, stream);
		stream.close();
	    } catch (Exception e) {
	    }
	}
    }

    /**
     * Same write as the static File overload, with the target path resolved through
     * getFile(player).
     */
    public void saveData(NBTTagCompound tag, Player player) {
	if (tag != null) {
	    try {
		File dataFile = this.getFile(player);
		FileOutputStream stream = new FileOutputStream(dataFile);
		NBTCompressedStreamTools.a(tag, stream);
		stream.close();
	    } catch (Exception e) {
	    }
	}
    }

    /**
     * Walks the stored Attributes list (compound entries, type 10) and drops the Modifiers key
     * from any entry named generic.maxHealth, compared without case. The compound is changed in
     * place and returned; nothing is saved here.
     */
    public NBTTagCompound resetMaxHp(NBTTagCompound ret) {
	if (ret == null)
	    return null;

	NBTTagList c = ret.getList("Attributes", 10);

	for (int b0 = 0; b0 < c.size(); b0++) {
	    NBTTagCompound a = c.get(b0);

	    if (a.hasKey("Modifiers") && a.getString("Name").equalsIgnoreCase("generic.maxHealth")) {
		a.remove("Modifiers");
	    }
	}

	return ret;
    }

    @Override
    public void clearPotionEffects(Player player) {
	this.clearPotionEffects(this.getFile(player));
    }

    /**
     * Removes the whole ActiveEffects list and saves; a missing or unreadable file leaves
     * everything as it is.
     */
    public void clearPotionEffects(File file) {
	NBTTagCompound ret = this.getNBTTagC(file);
	if (ret == null) {
	    return;
	}
	ret.remove("ActiveEffects");

	this.saveData(ret, file);
    }

    @Override
    public void setPotionEffects(Player player, PotionEffect pe) {
	this.setPotionEffects(pe, this.getFile(player));
    }

    /**
     * Upserts one effect in the stored ActiveEffects list: the first entry whose Id byte matches
     * the effect type is rewritten, otherwise a new entry is appended. Example: amplifier 1 for
     * 200 ticks on a file with no entry of that type appends a compound with Amplifier 1, Duration
     * 200 and that type's Id.
     */
    public void setPotionEffects(PotionEffect pe, File file) {
	NBTTagCompound ret = this.getNBTTagC(file);
	if (ret == null) {
	    return;
	}
	NBTTagList nl = ret.getList("ActiveEffects", 10);

	// notSet becomes true once a matching entry has been rewritten, so despite its name it means
	// the effect was already present.
	boolean notSet = false;
	for (int i = 0; i < nl.size(); i++) {
	    NBTTagCompound a = nl.get(i);

	    // Only the first entry with this Id is updated; the loop breaks right after it.
	    if (a.getByte("Id") != pe.getType().getId())
		continue;
	    notSet = true;
	    a.setByte("Ambient", (byte) (pe.isAmbient() ? 1 : 0));
	    a.setByte("Amplifier", (byte) pe.getAmplifier());
	    a.setInt("Duration", pe.getDuration());
	    a.setByte("ShowParticles", (byte) (pe.hasParticles() ? 1 : 0));
	    nl.a(i, a);
	    break;
	}

	// With no matching entry a compound with all five keys is built and appended, and the list is
	// set back on the root so an absent ActiveEffects key gets created.
	if (!notSet) {
	    NBTTagCompound ce = new NBTTagCompound();
	    ce.setByte("Ambient", (byte) (pe.isAmbient() ? 1 : 0));
	    ce.setByte("Amplifier", (byte) pe.getAmplifier());
	    ce.setInt("Duration", pe.getDuration());
	    ce.setByte("Id", (byte) pe.getType().getId());
	    ce.setByte("ShowParticles", (byte) (pe.hasParticles() ? 1 : 0));
	    nl.add(ce);
	    ret.set("ActiveEffects", nl);
	}

	this.saveData(ret, file);
    }

    @Override
    public boolean changeGodMode(Player player, boolean mod) {
	EntityHuman nmsPlayer = ((CraftPlayer) player).getHandle();

	try {
	    PlayerAbilities capabilities = nmsPlayer.abilities;

	    Field isInvulnerable = capabilities.getClass().getDeclaredField("isInvulnerable");
	    isInvulnerable.setAccessible(true);
	    isInvulnerable.setBoolean(capabilities, mod);
	    return true;

	} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
	}

	return false;
    }

    @Override
    public boolean getGodMode(Player player) {
	EntityHuman nmsPlayer = ((CraftPlayer) player).getHandle();
	try {
	    // Asks the entity whether generic damage is blocked; if that call throws or the method
	    // does not exist on the running build, the abilities flag is read directly instead.
	    return nmsPlayer.isInvulnerable(DamageSource.GENERIC);
	} catch (Exception | NoSuchMethodError e) {
	}
	return nmsPlayer.abilities.isInvulnerable;
    }

    @Override
    public void relightChunk(Chunk chunk) {

	net.minecraft.server.v1_9_R1.Chunk nmsChunk = ((CraftChunk) chunk).getHandle();
	nmsChunk.initLighting();
	World world = chunk.getWorld();
	net.minecraft.server.v1_9_R1.World nmsWorld = ((CraftWorld) world).getHandle();

	// Chunk coordinates count in units of 16 blocks; chunk 2, -1 starts at block x 32, z -16.
	int cx = chunk.getX() * 16;
	int cz = chunk.getZ() * 16;

	for (int x = cx; x <= cx + 16; x++) {
	    for (int z = cz; z <= cz + 16; z++) {
		int highest = world.getHighestBlockYAt(x, z);

		for (int y = 0; y <= highest; y++)
		    nmsWorld.w(new BlockPosition(x, y, z));
	    }
	}
    }

    @Override
    public void resendChunk(Chunk chunk, Player player) {
	net.minecraft.server.v1_9_R1.Chunk nmsChunk = ((CraftChunk) chunk).getHandle();
	PacketPlayOutMapChunk packet = new PacketPlayOutMapChunk(nmsChunk, true, 65535);
	((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
    }

    @Override
    public void unloadChunk(Chunk chunk, Player player) {
	net.minecraft.server.v1_9_R1.Chunk nmsChunk = ((CraftChunk) chunk).getHandle();
	PacketPlayOutMapChunk packet = new PacketPlayOutMapChunk(nmsChunk, true, 0);
	((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
    }

    @Override
    public ItemStack getItemInMainHand(Player player) {
	return player.getInventory().getItemInMainHand();
    }

    @Override
    public void setItemInMainHand(Player player, ItemStack item) {
	player.getInventory().setItemInMainHand(item);
    }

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
	return new BlockPlaceEvent(block, block.getState(), block, new ItemStack(block.getType()), player, true, EquipmentSlot.HAND);

    }

    @Override
    public void changePlayerLimit(int toSet) {
	MinecraftServer ms = ((CraftServer) Bukkit.getServer()).getServer();
	try {
	    PlayerList pl = ms.getPlayerList();
	    Field maxField = pl.getClass().getSuperclass().getDeclaredField("maxPlayers");
	    maxField.setAccessible(true);
	    maxField.setInt(pl, toSet);

	} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e1) {
	    e1.printStackTrace();
	}
    }

    @Override
    public ItemStack addAttributes(List<Attribute> attrs, ItemStack stack) {
	if (attrs.isEmpty())
	    return stack;
	net.minecraft.server.v1_9_R1.ItemStack items = CraftItemStack.asNMSCopy(stack);
	if (items != null) {
	    NBTTagCompound rootTag = null;
	    if (items.hasTag()) {
		rootTag = items.getTag();
	    }
	    if (rootTag == null) {
		items.setTag(new NBTTagCompound());
		rootTag = items.getTag();
	    }
	    NBTTagList nbtTags = rootTag.getList("AttributeModifiers", 10);

	    for (Attribute attr : attrs) {
		NBTTagCompound attribute = new NBTTagCompound();
		// AttributeName takes the type's full name and Name its short name; Operation is the
		// type's action int and Slot the slot's name.
		attribute.set("AttributeName", new NBTTagString(attr.getType().getFullName()));
		attribute.set("Name", new NBTTagString(attr.getType().getName()));
		attribute.set("Amount", new NBTTagDouble(attr.getMod()));
		attribute.set("Operation", new NBTTagInt(attr.getType().getAction()));
		attribute.set("Slot", new NBTTagString(attr.getSlot().getName()));
		// Every entry written here gets the same int value of 1 for both UUIDLeast and UUIDMost.
		attribute.set("UUIDLeast", new NBTTagInt(1));
		attribute.set("UUIDMost", new NBTTagInt(1));
		nbtTags.add(attribute);
	    }

	    rootTag.set("AttributeModifiers", nbtTags);
	    items.setTag(rootTag);
	    return CraftItemStack.asBukkitCopy(items);
	}
	return stack;
    }

    @Override
    public void updateCollisions(Player player, boolean safe, boolean exclude) {
	return;
    }

    @Override
    public void processEntity(Entity entity, String path) {
	return;
    }

    @Override
    public ItemStack tryToMakeShulkerBox(ItemStack stack) {
	return stack;
    }

    @Override
    public Inventory getShulkerInv(ItemStack stack) {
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
	NBTTagCompound ret = this.getNBTTagC(uuid);
	if (ret == null)
	    return 0;
	if (!ret.hasKey("Spigot.ticksLived"))
	    return 0;
	return ret.getInt("Spigot.ticksLived");
    }

    /**
     * Same layout as getFile(Player): playerdata/uuid.dat inside the first world's folder.
     */
    public File getFile(UUID uuid) {
	World world = Bukkit.getWorlds().get(0);
	return new File(world.getWorldFolder(), "playerdata" + File.separator + uuid.toString() + ".dat");
    }

    /**
     * Unlike the File and Player overloads, this checks that the file exists first and catches
     * every exception, so a corrupt file also yields null.
     */
    public NBTTagCompound getNBTTagC(UUID uuid) {
	File dataFile = this.getFile(uuid);
	if (!dataFile.exists())
	    return null;
	try {
	    FileInputStream stream = new FileInputStream(dataFile);
	    NBTTagCompound tag = NBTCompressedStreamTools.a(stream);
	    stream.close();
	    return tag;
	} catch (Exception e) {
	}
	return null;

    }

    @Override
    public void showResurection(Player player) {
    }

    @Override
    public int getEggId(ItemStack Item) {
	EntityType type = this.getEggType(Item);
	return type == null ? 0 : (int) type.getTypeId();
    }

    @Override
    public EntityType getEggType(ItemStack Item) {

	if (!CMIMaterial.isMonsterEgg(Item.getType()))
	    return null;

	CMIEntityType et = CMIEntityType.getById(Item.getData().getData());

	if (et != null)
	    return et.getType();

	net.minecraft.server.v1_9_R1.ItemStack items = CraftItemStack.asNMSCopy(Item);

	try {

	    String id = items.getTag().getCompound("EntityTag").getString("id").replace("minecraft:", "").toUpperCase();

	    return EntityType.fromName(id);
	} catch (Exception e) {
	    return null;
	}
    }

    @Override
    public ItemStack setEggType(ItemStack item, EntityType type) {
	if (!CMIMaterial.isMonsterEgg(item.getType()))
	    return item;

	net.minecraft.server.v1_9_R1.ItemStack items = CraftItemStack.asNMSCopy(item);
	try {
	    NBTTagCompound itemTag = items.getTag();
	    if (itemTag == null)
		itemTag = new NBTTagCompound();

	    NBTTagCompound entityTag = itemTag.getCompound("EntityTag");
	    if (entityTag == null)
		entityTag = new NBTTagCompound();
	    CMIEntityType em = CMIEntityType.getByName(type.toString());

	    if (em == null)
		return item;

	    entityTag.setString("id", em.getName());

	    itemTag.set("EntityTag", entityTag);
	    items.setTag(itemTag);

	    return CraftItemStack.asBukkitCopy(items);
	} catch (Exception e) {
	}

	return null;

    }

    @Override
    public void printNBT(ItemStack item, CommandSender sender) {
	net.minecraft.server.v1_9_R1.ItemStack is = CraftItemStack.asNMSCopy(item);

	if (is.hasTag())
	    this.printNBT(is.getTag(), 0, sender);
    }

    @Override
    public void printEntityTag(Entity entity, Player sender) {
	NBTTagCompound tag = new NBTTagCompound();

	net.minecraft.server.v1_9_R1.Entity rawEntity = ((CraftEntity) entity).getHandle();
	rawEntity.e(tag);

	this.printNBT(tag, 0, sender);
    }

    @Override
    public void setEntityTag(Entity entity, String path, Object arg) {
    }

    @Override
    public void printNBT(Object tag, int step, CommandSender sender) {
	if (!(tag instanceof NBTTagCompound))
	    return;

	NBTTagCompound tt = (NBTTagCompound) tag;

	// Indent is one space per depth level; depth 3 gives three leading spaces.
	String steps = "";
	for (int i = 0; i < step; i++) {
	    steps += " ";
	}

	try {

	    Set<String> keys = tt.c();
	    for (String key : keys) {

		NBTTagCompound nbt = tt.getCompound(key);

		try {
		    List<String> endValue = new ArrayList<>();
		    // Cases follow the NBT tag type ids: 1 byte, 2 short, 3 int, 4 long, 5 float, 6
		    // double, 7 byte array, 8 string, 9 list, 10 compound, 11 int array.
		    switch (tt.get(key).getTypeId()) {
		    case 1:
			endValue.add("" + tt.getByte(key));
			break;
		    case 2:
			endValue.add("" + tt.getShort(key));
			break;
		    case 3:
			endValue.add("" + tt.getInt(key));
			break;
		    case 4:
			endValue.add("" + tt.getLong(key));
			break;
		    case 5:
			endValue.add("" + tt.getFloat(key));
			break;
		    case 6:
			endValue.add("" + tt.getDouble(key));
			break;
		    case 7:
			endValue.add(tt.getByteArray(key).toString());
			break;
		    case 8:
			String text = tt.getString(key);
			endValue.add(text);
			break;
		    case 9:
			// A list is first read with string elements (type 8); if that yields nothing it is
			// read again with compound elements (type 10). Each value CMIEncoder recognises is
			// shown decoded behind an [Encrypted] prefix.
			NBTTagList nbtList = tt.getList(key, 8);
			for (int i = 0; i < nbtList.size(); i++) {
			    String val = nbtList.get(i).toString();
			    if (CMIEncoder.isEncoded(val))
				val = "[Encrypted] " + CMIEncoder.decode(val);
			    endValue.add(val);
			}
			if (endValue.isEmpty()) {
			    nbtList = tt.getList(key, 10);
			    for (int i = 0; i < nbtList.size(); i++) {
				String val = nbtList.get(i).toString();
				if (CMIEncoder.isEncoded(val))
				    val = "[Encrypted] " + CMIEncoder.decode(val);
				endValue.add(val);
			    }

			}

			break;
		    case 10:
			break;
		    case 11:
			endValue.add(tt.getIntArray(key).toString());
			break;
		    default:
			break;
		    }

		    // More than one value gives a header with key and type name, then one indented line
		    // per value. Otherwise a non-compound prints one line with key, type and either its
		    // single value or, when nothing was gathered, the tag's own string form; a compound
		    // prints only its header.
		    if (!endValue.isEmpty() && endValue.size() > 1) {

			CMI.getInstance().sendMessage(sender, steps + CMI.getInstance()
			    .getIM("itemnbt", "step", "[name]", key) + " (" + NBT.CMINBTListType.getType(tt.get(key)
				.getTypeId()) + ")");

			for (String val : endValue)
			    CMI.getInstance().sendMessage(sender, steps + "  " + CMI.getInstance().getIM("itemnbt", "list", "[value]", val));
		    } else if (tt.get(key).getTypeId() != 10)
			CMI.getInstance().sendMessage(sender,
			    steps + CMI.getInstance().getIM("itemnbt", "step", "[name]", key) + " (" + NBT.CMINBTListType.getType(tt.get(key)
				.getTypeId()) + "): &r" + (endValue.isEmpty() || endValue.size() > 1 ? CMI.getInstance()
				    .getIM("itemnbt", "step", "[name]", CMI.getInstance().getIM("itemnbt", "final", "[value]", tt.get(key)
					.toString()))
				    : endValue.get(0)));
		    else
			CMI.getInstance().sendMessage(sender, steps + CMI.getInstance()
			    .getIM("itemnbt", "step", "[name]", key) + " (" + NBT.CMINBTListType.getType(tt.get(key)
				.getTypeId()) + ")");

		    // The recursive call runs for every key; a failure on one key prints its stack trace
		    // and the loop moves on to the next key.
		    printNBT(nbt, step + 1, sender);

		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	} catch (Exception e) {
	}

    }

    @Override
    public ItemStack setUnbreakable(ItemStack stack, boolean unbreakable) {
	net.minecraft.server.v1_9_R1.ItemStack items = CraftItemStack.asNMSCopy(stack);
	try {

	    NBTTagCompound rootTag = items.getTag();

	    if (rootTag == null)
		rootTag = new NBTTagCompound();

	    rootTag.setByte("Unbreakable", (byte) (unbreakable ? 1 : 0));

	    items.setTag(rootTag);

	    return CraftItemStack.asBukkitCopy(items);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return stack;
    }

    @Override
    public String getNBTString(ItemStack stack, String path) {
	net.minecraft.server.v1_9_R1.ItemStack items = CraftItemStack.asNMSCopy(stack);

	if (items == null)
	    return null;
	try {
	    NBTTagCompound rootTag = items.getTag();
	    if (rootTag == null || !rootTag.hasKey(path))
		return null;

	    return rootTag.getString(path);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return null;
    }

    @Override
    public ItemStack setNBTString(ItemStack stack, String path, String value) {
	net.minecraft.server.v1_9_R1.ItemStack items = CraftItemStack.asNMSCopy(stack);

	if (items == null)
	    return stack;
	try {
	    NBTTagCompound rootTag = items.getTag();
	    if (rootTag == null)
		rootTag = new NBTTagCompound();

	    rootTag.setString(path, value);
	    items.setTag(rootTag);

	    return CraftItemStack.asBukkitCopy(items);
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return stack;
    }

    @Override
    public Integer getNBTInt(ItemStack stack, String path) {
	net.minecraft.server.v1_9_R1.ItemStack items = CraftItemStack.asNMSCopy(stack);

	if (items == null)
	    return null;
	try {
	    NBTTagCompound rootTag = items.getTag();
	    if (rootTag == null || !rootTag.hasKey(path))
		return null;

	    return rootTag.getInt(path);
	} catch (Exception e) {
	}
	return null;
    }

    @Override
    public ItemStack setNBTInt(ItemStack stack, String path, Integer value) {
	net.minecraft.server.v1_9_R1.ItemStack items = CraftItemStack.asNMSCopy(stack);

	if (items == null)
	    return stack;
	try {
	    NBTTagCompound rootTag = items.getTag();
	    if (rootTag == null)
		rootTag = new NBTTagCompound();

	    if (value == null)
		rootTag.remove(path);
	    else
		rootTag.setInt(path, value);
	    items.setTag(rootTag);

	    return CraftItemStack.asBukkitCopy(items);
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return stack;
    }

    @Override
    public Long getNBTLong(ItemStack stack, String path) {
	net.minecraft.server.v1_9_R1.ItemStack items = CraftItemStack.asNMSCopy(stack);

	if (items == null)
	    return null;
	try {
	    NBTTagCompound rootTag = items.getTag();
	    if (rootTag == null || !rootTag.hasKey(path))
		return null;

	    return rootTag.getLong(path);
	} catch (Exception e) {
	}
	return null;
    }

    @Override
    public ItemStack setNBTLong(ItemStack stack, String path, Long value) {
	net.minecraft.server.v1_9_R1.ItemStack items = CraftItemStack.asNMSCopy(stack);

	if (items == null)
	    return stack;
	try {
	    NBTTagCompound rootTag = items.getTag();
	    if (rootTag == null)
		rootTag = new NBTTagCompound();

	    if (value == null)
		rootTag.remove(path);
	    else
		rootTag.setLong(path, value);
	    items.setTag(rootTag);

	    return CraftItemStack.asBukkitCopy(items);
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return stack;
    }

    @Override
    public List<String> getNBTList(ItemStack stack, String path) {

	net.minecraft.server.v1_9_R1.ItemStack items = CraftItemStack.asNMSCopy(stack);

	List<String> value = new ArrayList<>();

	if (items == null)
	    return value;
	try {
	    NBTTagCompound rootTag = items.getTag();
	    if (rootTag == null || !rootTag.hasKey(path))
		return value;
	    NBTTagList nbtList = rootTag.getList(path, 8);

	    for (int i = 0; i < nbtList.size(); i++)
		value.add(nbtList.getString(i));

	    return value;
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return value;
    }

    @Override
    public ItemStack removeEnchantNbt(ItemStack stack, Enchantment enchantment) {

	net.minecraft.server.v1_9_R1.ItemStack items = CraftItemStack.asNMSCopy(stack);

	if (items == null)
	    return null;
	try {
	    // getId is looked up by name at run time, so a missing method throws into the catch and
	    // the call returns null.
	    int enchId = (Integer) enchantment.getClass().getMethod("getId").invoke(enchantment);
	    NBTTagCompound rootTag = items.getTag();

	    boolean changed = false;

	    if (rootTag != null && rootTag.hasKey("ench")) {

		NBTTagList ench = rootTag.getList("ench", 10);

		for (int i = 0; i < ench.size(); i++) {
		    int id = ench.get(i).getShort("id");

		    if (id != enchId)
			continue;

		    ench.remove(i);

		    changed = true;
		    break;
		}
		if (changed)
		    rootTag.set("ench", ench);

		items.setTag(rootTag);
	    }
	    if (!changed)
		return null;

	    return CraftItemStack.asBukkitCopy(items);
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return null;
    }

    @Override
    public ItemStack setNBTList(ItemStack stack, String path, List<String> value) {
	net.minecraft.server.v1_9_R1.ItemStack items = CraftItemStack.asNMSCopy(stack);

	if (items == null)
	    return stack;
	try {
	    NBTTagCompound rootTag = items.getTag();
	    if (rootTag == null)
		rootTag = new NBTTagCompound();

	    NBTTagList tag = new NBTTagList();
	    if (value != null)
		for (String one : value) {
		    tag.add(new NBTTagString(one));
		}
	    if (value == null)
		rootTag.remove(path);
	    else
		rootTag.set(path, tag);
	    items.setTag(rootTag);

	    return CraftItemStack.asBukkitCopy(items);
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return stack;
    }

    @Override
    public ItemStack BookLockState(ItemStack item, int resolved) {
	net.minecraft.server.v1_9_R1.ItemStack items = CraftItemStack.asNMSCopy(item);
	try {
	    NBTTagCompound itemTag = items.getTag();
	    itemTag.remove("resolved");

	    itemTag.setInt("resolved", resolved);
	    items.setTag(itemTag);
	    return CraftItemStack.asBukkitCopy(items);
	} catch (Exception e) {
	}

	return item;
    }

    @Override
    public boolean changeInstaBuild(Player player, boolean mod, boolean keepIfEnabled) {
	EntityHuman nmsPlayer = ((CraftPlayer) player).getHandle();

	try {
	    PlayerAbilities capabilities = nmsPlayer.abilities;
	    if (keepIfEnabled && nmsPlayer.abilities.canInstantlyBuild)
		return false;

	    Field canInstantlyBuildField = capabilities.getClass().getDeclaredField("canInstantlyBuild");
	    canInstantlyBuildField.setAccessible(true);
	    canInstantlyBuildField.setBoolean(capabilities, mod);
	    return true;

	} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
	}

	return false;
    }

    @Override
    public boolean changeGameModePlayerSide(Player player, int mod) {
	CraftPlayer pl = ((CraftPlayer) player);
	PacketPlayOutGameStateChange packet = new PacketPlayOutGameStateChange(3, mod);

	pl.getHandle().playerConnection.sendPacket(packet);

	return true;
    }

    @Override
    public String getItemMinecraftName(ItemStack item) {
	try {
	    net.minecraft.server.v1_9_R1.ItemStack nms = CraftItemStack.asNMSCopy(item);

	    return Item.REGISTRY.b(nms.getItem()).toString();
	} catch (Exception e) {
	}
	return item == null ? "" : item.getType().name();
    }

    @Override
    public ItemStack modifyItemStack(ItemStack stack, String arg) {
	net.minecraft.server.v1_9_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(stack);
	try {
	    nmsStack.setTag(MojangsonParser.parse(arg));
	} catch (MojangsonParseException e) {
	}
	stack.setItemMeta(CraftItemStack.getItemMeta(nmsStack));
	return stack;
    }

    @Override
    public void updateExpBar(Player player) {
	CraftPlayer cp = ((CraftPlayer) player);
	cp.getHandle().lastSentExp = -1;
    }

    @Override
    public Command getCommand(String command) {
	return ((CraftServer) Bukkit.getServer()).getCommandMap().getCommand(command);
    }

    /**
     * Builds an armor stand for one hologram line without adding it to a world: invisible, a
     * marker, no arms, no base plate, no gravity. An item line (staticIcon) is small, shifted on x
     * and z and given a raised right arm pose; names show only when they have visible characters.
     */
    private static EntityArmorStand makeStand(Location location, String name, boolean staticIcon) {

	double x = location.getX();
	double z = location.getZ();

	// Example: an icon line at x 10, z 5 places the stand at x 10.35, z 4.9.
	if (staticIcon) {
	    x += 0.35;
	    z -= 0.1;
	}

	EntityArmorStand stand = new EntityArmorStand(((CraftWorld) location.getWorld()).getHandle(), x, location.getY(), z);

	stand.setInvisible(true);
	stand.setArms(false);
	stand.setMarker(true);
	stand.setBasePlate(false);
	stand.setSmall(staticIcon);
	stand.setGravity(false);

	if (staticIcon)
	    stand.setRightArmPose(new Vector3f(-15F, 45F, 0F));

	if (name == null || name.isEmpty()) {
	    stand.setCustomNameVisible(false);
	} else {
	    stand.setCustomName(Util.CMIChatColor.translateAlternateColorCodes(name));
	    // A name made only of colour codes or only of spaces keeps the name hidden, though it is
	    // still set on the stand.
	    if (Util.CMIChatColor.stripColor(name).isEmpty() || name.replace(" ", "").isEmpty())
		stand.setCustomNameVisible(false);
	    else
		stand.setCustomNameVisible(true);
	}

	// Writes a fixed value into the declared field bB by reflection; a missing field only prints a
	// stack trace and the stand is still returned.
	try {
	    // field name: bB
	    Field field = stand.getClass().getDeclaredField("bB");
	    field.setAccessible(true);
	    field.set(stand, 2039583);
	} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
	    e.printStackTrace();
	}

	return stand;
    }

    @Override
    public CMIDataWatcher spawnHologram(Player player, Location location, String name, ItemStack item) {
	EntityArmorStand stand = makeStand(location, name, item != null);
	CraftPlayer cp = ((CraftPlayer) player);
	try {
	    // spawn
	    PacketPlayOutSpawnEntity tp = new PacketPlayOutSpawnEntity(stand, 78);
	    cp.getHandle().playerConnection.sendPacket(tp);
	    // update
	    try {
		PacketPlayOutEntityMetadata metadata = new PacketPlayOutEntityMetadata(stand.getId(), stand.getDataWatcher(), false);
		cp.getHandle().playerConnection.sendPacket(metadata);

		if (item != null) {
		    PacketPlayOutEntityEquipment equipment = new PacketPlayOutEntityEquipment(stand.getId(), EnumItemSlot.MAINHAND, CraftItemStack.asNMSCopy(item));
		    cp.getHandle().playerConnection.sendPacket(equipment);
		}

		CMIDataWatcher cdw = new CMIDataWatcher(stand.getId(), stand, item != null ? CMIHoloLineType.staticIcon : CMIHoloLineType.plainText);
		return cdw;
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return null;
    }

    @Override
    public void removeHologram(Player player, Integer id) {
	if (id == null)
	    return;
	CraftPlayer cp = ((CraftPlayer) player);
	try {
	    PacketPlayOutEntityDestroy destroy = new PacketPlayOutEntityDestroy(new int[] { id });
	    cp.getHandle().playerConnection.sendPacket(destroy);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    @Override
    public void updateHologram(Player player, CMIDataWatcher cdw, String name, ItemStack item) {

	if (cdw == null)
	    return;

	EntityArmorStand stand = (EntityArmorStand) cdw.getStand();

	if (name == null || name.isEmpty()) {
	    stand.setCustomNameVisible(false);
	} else {

	    if (Util.CMIChatColor.stripColor(name).isEmpty() || name.replace(" ", "").isEmpty())
		stand.setCustomNameVisible(false);
	    else
		stand.setCustomNameVisible(true);
	}
	stand.setCustomName(Util.CMIChatColor.translateAlternateColorCodes(name));
	// The metadata packet is built after the edits above, so it carries the new name and
	// visibility.
	PacketPlayOutEntityMetadata metadata = new PacketPlayOutEntityMetadata(cdw.getId(), stand.getDataWatcher(), true);
	CraftPlayer cp = ((CraftPlayer) player);
	try {
	    cp.getHandle().playerConnection.sendPacket(metadata);

	    PacketPlayOutEntityEquipment equipment = new PacketPlayOutEntityEquipment(cdw.getId(), EnumItemSlot.MAINHAND, CraftItemStack.asNMSCopy(item));
	    cp.getHandle().playerConnection.sendPacket(equipment);

	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    @Override
    public CMIDataWatcher makeFloatingIcon(Player player, Location location, ItemStack item) {
	return null;
    }

    @Override
    public FakeInfo spawnClickable(Player player, Location location, Object spawnEntity, boolean guide) {
	return null;
    }

    @Override
    public void playSound(Player player, Location loc, Sound sound, float volume, float pitch) {
	((CraftPlayer) player).playSound(loc, sound, volume, pitch);
    }

    @Override
    public boolean clearSkin(Player player) {
	if (player == null)
	    return false;

	GameProfile profile = ((CraftPlayer) player).getProfile();
	profile.getProperties().removeAll("textures");
	updatePlayerViaPackets(player);
	return true;
    }

    @Override
    public void updatePlayerViaPackets(Player player) {
	CraftPlayer CPlayer = (CraftPlayer) player;

	CMIUser user = CMI.getInstance().getPlayerManager().getUser(player);

	EntityPlayer p = CPlayer.getHandle();

	int entId = player.getEntityId();

	// Both info packets are built from the live handle, so the add carries the profile as it
	// stands now, including any properties clearSkin removed.
	PacketPlayOutPlayerInfo removeInfo = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, CPlayer.getHandle());
	PacketPlayOutPlayerInfo addInfo = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, CPlayer.getHandle());

	PacketPlayOutEntityDestroy PPOED = new PacketPlayOutEntityDestroy(new int[] { entId });
	PacketPlayOutNamedEntitySpawn entitySpectate = new PacketPlayOutNamedEntitySpawn(p);

	// Armour and hand items come from the CMIUser's view of the player's inventory, one packet per
	// slot.
	PacketPlayOutEntityEquipment headPacket = new PacketPlayOutEntityEquipment(entId, EnumItemSlot.HEAD, CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Helmet)));
	PacketPlayOutEntityEquipment chestPacket = new PacketPlayOutEntityEquipment(entId, EnumItemSlot.CHEST, CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.ChestPlate)));
	PacketPlayOutEntityEquipment legsPacket = new PacketPlayOutEntityEquipment(entId, EnumItemSlot.LEGS, CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Pants)));
	PacketPlayOutEntityEquipment bootsPacket = new PacketPlayOutEntityEquipment(entId, EnumItemSlot.FEET, CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Boots)));

	PacketPlayOutEntityEquipment mainhandPacket = new PacketPlayOutEntityEquipment(entId, EnumItemSlot.MAINHAND, CraftItemStack.asNMSCopy(user.getItemInHand()));
	PacketPlayOutEntityEquipment offhandPacket = new PacketPlayOutEntityEquipment(entId, EnumItemSlot.OFFHAND, CraftItemStack.asNMSCopy(user.getItemInOffHand()));

	PacketPlayOutEntityMetadata metadata = new PacketPlayOutEntityMetadata(entId, CPlayer.getHandle().getDataWatcher(), true);
	PacketPlayOutAbilities abilities = new PacketPlayOutAbilities(CPlayer.getHandle().abilities);
	PacketPlayOutMount mount = null;

	// A mount packet is only built when the player rides something; both branches send it after
	// the respawn or spawn packets.
	if (player.getVehicle() != null) {
	    mount = new PacketPlayOutMount(((CraftEntity) player.getVehicle()).getHandle());
	}

	for (Player one : Bukkit.getOnlinePlayers()) {
	    EntityPlayer x = ((CraftPlayer) one).getHandle();
	    PlayerConnection playerConnection = x.playerConnection;

	    if (one == player) {
		// Flight state is captured before the respawn packet so the scheduled task can turn flying
		// back on afterwards.
		boolean fly = player.isFlying();
		playerConnection.sendPacket(removeInfo);
		playerConnection.sendPacket(addInfo);
		Location loc = player.getLocation();

		// An empty flag set makes every coordinate and angle in the position packet absolute
		// rather than relative.
		Set<PacketPlayOutPosition.EnumPlayerTeleportFlags> flags = new HashSet<>();

		PacketPlayOutPosition Ploc = new PacketPlayOutPosition(loc.getX(), loc.getY(),
		    loc.getZ(), loc.getYaw(), loc.getPitch(), flags, 0);

		// The respawn reuses the current dimension, difficulty, world type and game mode, so none
		// of these change for the client.
		playerConnection.sendPacket(
		    new PacketPlayOutRespawn(
			player.getWorld().getEnvironment().getId(),
			p.getWorld().getDifficulty(),
			p.getWorld().worldData.getType(),
			WorldSettings.EnumGamemode.getById(player.getGameMode().getValue())));
		playerConnection.sendPacket(Ploc);
		playerConnection.sendPacket(new PacketPlayOutUpdateHealth((float) player.getHealth(), player.getFoodLevel(), player.getSaturation()));

		if (mount != null)
		    playerConnection.sendPacket(mount);
		playerConnection.sendPacket(metadata);
		playerConnection.sendPacket(abilities);
		// Deferred to a task on the main server thread, so flight, the experience bar and the op
		// refresh run after the packets above have been queued.
		Bukkit.getScheduler().runTask(CMI.getInstance(), new Runnable() {
		    @Override
		    public void run() {
			if (fly) {
			    player.setAllowFlight(true);
			    player.setFlying(true);
			}
			updateExpBar(player);
			// Only players who are already op get their op entry re-added and their permissions
			// recalculated.
			if (player.isOp()) {
			    ((CraftServer) Bukkit.getServer()).getHandle().addOp(CPlayer.getProfile());
			    CPlayer.recalculatePermissions();
			}
		    }
		});
		continue;
	    }

	    if (!one.canSee(player))
		continue;

	    playerConnection.sendPacket(removeInfo);
	    playerConnection.sendPacket(addInfo);

	    // Destroy and spawn go only to viewers closer than the world's tracking range; with a
	    // range of 48, a viewer 30 blocks away gets them, while one 60 away gets only tab-list,
	    // mount, metadata and equipment.
	    double maxRadius = CMI.getInstance().getUtilManager().getPlayerTrackingRange(player.getWorld());
	    double radius = CMI.getInstance().getUtilManager().getDistance(one.getLocation(), player.getLocation());

	    if (radius < maxRadius) {
		playerConnection.sendPacket(PPOED);
		playerConnection.sendPacket(entitySpectate);
	    }

	    if (mount != null)
		playerConnection.sendPacket(mount);
	    playerConnection.sendPacket(metadata);

	    playerConnection.sendPacket(headPacket);
	    playerConnection.sendPacket(chestPacket);
	    playerConnection.sendPacket(legsPacket);
	    playerConnection.sendPacket(bootsPacket);

	    playerConnection.sendPacket(mainhandPacket);
	    playerConnection.sendPacket(offhandPacket);
	}
    }

    @Override
    public void loadAdvancement(NamespacedKey key, String advancementString) {
	return;
    }

    @Override
    public void removeAdvancement(CMIAdvancement advancement) {
	return;
    }

    @Override
    public void playEffect(Player player, Location l, Effect effect, Color color) {
	CMIEffectManager.CMIParticle particle = CMIEffectManager.CMIParticle.getCMIParticle(effect.name());

	CMIEffect ceffect = new CMIEffect(particle);
	ceffect.setAmount(0);
	ceffect.setSpeed(1);

	// fromBGR takes blue, green and red in that order, so the components are passed reversed
	// compared with RGB.
	ceffect.setColor(org.bukkit.Color.fromBGR(color.getBlue(), color.getGreen(), color.getRed()));

	this.playEffect(player, l, ceffect);
	this.playEffect(player, l, ceffect);
    }

    @Override
    public void playEffect(Player player, Location l, Effect effect, float offsetX, float offsetY, float offsetZ, float speed, int amount) {

	CMIEffectManager.CMIParticle particle = CMIEffectManager.CMIParticle.getCMIParticle(effect.name());
	CMIEffect ceffect = new CMIEffect(particle);
	ceffect.setAmount(amount);
	ceffect.setOffset(new Vector(offsetX, offsetY, offsetZ));
	ceffect.setSpeed(speed);
	playEffect(player, l, ceffect);
    }

    @Override
    public void playEffect(Player player, Location l, CMIEffectManager.CMIParticle particle, float offsetX, float offsetY, float offsetZ, float speed, int amount) {
	CMIEffect ceffect = new CMIEffect(particle);
	ceffect.setAmount(amount);
	ceffect.setOffset(new Vector(offsetX, offsetY, offsetZ));
	ceffect.setSpeed(speed);
	playEffect(player, l, ceffect);
    }

    @Override
    public void playEffect(Player player, Location loc, CMIEffect effect) {

	if (loc == null || effect == null || loc.getWorld() == null)
	    return;

	PacketPlayOutWorldParticles particles = null;

	if (effect.getParticle().getEffect() == null)
	    return;

	if (effect.getParticle().isParticle()) {
	    Particle par = effect.getParticle().getParticle();
	    EnumParticle ep = (EnumParticle) (effect.getParticle().getEnumParticle() == null ? null : effect.getParticle().getEnumParticle());

	    int[] exparm = effect.getParticle().getExtra();

	    if (ep == null) {

		// Looks for an enum constant whose name equals the Bukkit particle name, the CMI name or
		// the secondary name, ignoring case and underscores; a name such as SMOKE_NORMAL reduces
		// to smokenormal and matches a constant that reduces the same way.
		for (EnumParticle one : EnumParticle.values()) {
		    if (par.name().replace("_", "").equalsIgnoreCase(one.toString().replace("_", ""))) {
			ep = one;

			// for colored particles
			if (effect.getParticle().getEffect().getData() != null) {
			    if (effect.getParticle().getEffect().equals(Material.class))
				exparm = new int[1];
			    else
				exparm = new int[1];

			}

			break;
		    }
		    if (effect.getParticle().getName().replace("_", "").equalsIgnoreCase(one.toString().replace("_", ""))) {
			ep = one;
			if (effect.getParticle().getEffect().getData() != null) {
			    if (effect.getParticle().getEffect().equals(Material.class))
				exparm = new int[1];
			    else
				exparm = new int[1];
			}
			break;
		    }
		    if (effect.getParticle().getSecondaryName().replace("_", "").equalsIgnoreCase(one.toString().replace("_", ""))) {
			ep = one;
			if (effect.getParticle().getEffect().getData() != null) {
			    if (effect.getParticle().getEffect().equals(Material.class))
				exparm = new int[1];
			    else
				exparm = new int[1];
			}
			break;
		    }

		}

		// If the search left no extra array, an empty one is used so the packet never receives
		// null.
		if (exparm == null)
		    exparm = new int[] {};
	    }

	    if (ep == null)
		return;

	    // The cache is written only when no enum had been stored yet, so later calls skip the
	    // search above.
	    if (effect.getParticle().getEnumParticle() == null) {
		effect.getParticle().setEnumParticle(ep);
		effect.getParticle().setExtra(exparm);
	    }
	    // Position and offset are narrowed to float for the packet.
	    particles = new PacketPlayOutWorldParticles(ep, true, (float) loc.getX(), (float) loc.getY(), (float) loc.getZ(), (float) effect.getOffset().getX(), (float) effect.getOffset()
		.getY(), (float) effect.getOffset().getZ(), effect.getSpeed(), effect.getAmount(),
		exparm);
	}

	CraftPlayer craftPlayer = ((CraftPlayer) player);
	if (craftPlayer.getHandle().playerConnection == null) {
	    return;
	}

	// Particles for a world other than the player's are dropped rather than sent.
	if (!loc.getWorld().equals(craftPlayer.getWorld()))
	    return;

	if (particles == null)
	    return;

	craftPlayer.getHandle().playerConnection.sendPacket(particles);

    }

    @Override
    public boolean forceTeleport(Player player, Location loc) {
	EntityPlayer player2 = ((CraftPlayer) player).getHandle();

	if (player2.getHealth() == 0 || player2.dead)
	    return false;

	if (player2.playerConnection == null)
	    return false;

	if (player2.isVehicle())
	    return false;

	Location from = player.getLocation();
	Location to = loc;

	player2.stopRiding();

	WorldServer fromWorld = ((CraftWorld) from.getWorld()).getHandle();
	WorldServer toWorld = ((CraftWorld) to.getWorld()).getHandle();

	// Only a container other than the player's default one is closed; the player's own inventory
	// view is left alone.
	if (((CraftPlayer) player).getHandle().activeContainer != ((CraftPlayer) player).getHandle().defaultContainer) {
	    ((CraftPlayer) player).getHandle().closeInventory();
	}

	if (fromWorld == toWorld) {
	    player2.playerConnection.teleport(to);
	} else {
	    ((CraftServer) Bukkit.getServer()).getHandle().moveToWorld(player2, toWorld.dimension, true, to, true);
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
	    Block block = box.getBlock();
	    if (CMIMaterial.isAir(block.getType())) {
		box.setMin(new Vector(1, 1, 1));
		box.setMax(new Vector(0, 0, 0));
	    } else {
		BlockPosition pos = new BlockPosition(block.getX(), block.getY(), block.getZ());
		WorldServer ws = ((CraftWorld) block.getWorld()).getHandle();
		IBlockData data = ws.getType(pos);
		AxisAlignedBB bb = data.getBlock().a(data, ws, pos);
		if (bb != null) {
		    box.setMin(new Vector(bb.a, bb.b, bb.c));
		    box.setMax(new Vector(bb.d, bb.e, bb.f));
		}
	    }
	} catch (NoSuchMethodError e) {
	}
	return box;
    }

    @Override
    public CMIHitBox getEntityHitBox(CMIHitBox box) {
	try {

	    Entity ent = box.getEntity();
	    if (ent == null) {
		box.setMin(new Vector(1, 1, 1));
		box.setMax(new Vector(0, 0, 0));
	    } else {
		AxisAlignedBB bb = ((CraftEntity) ent).getHandle().getBoundingBox();
		box.setMin(new Vector(bb.a, bb.b, bb.c));
		box.setMax(new Vector(bb.d, bb.e, bb.f));
	    }
	} catch (NoSuchMethodError e) {
	}
	return box;
    }

    @Override
    public Block getBlockLookingAt(Player player, int Radius, boolean processLavaAndWater) {
	if (player == null)
	    return null;

	if (Radius < 1)
	    Radius = 1;
	if (Radius > 120)
	    Radius = 120;

	// The ray starts at the feet location raised by the eye height.
	Location eye = player.getLocation().clone().add(0, player.getEyeHeight(), 0);
	Vector startPos = eye.toVector();
	Vector direction = eye.getDirection().normalize().multiply(Radius);
	Vector endPos = startPos.clone().add(direction);
	return this.getBlockLookingAt(player.getWorld(), startPos, endPos, processLavaAndWater);
    }

    @Override
    public Block getBlockLookingAt(World world, Vector startPos, Vector endPos, boolean processLavaAndWater) {

	net.minecraft.server.v1_9_R1.World worldNmsOb = ((CraftWorld) world).getHandle();
	MovingObjectPosition position = worldNmsOb.rayTrace(new Vec3D(startPos.getX(), startPos.getY(), startPos.getZ()), new Vec3D(endPos.getX(), endPos.getY(), endPos.getZ()),
	    processLavaAndWater);

	return position == null ? null : world.getBlockAt(position.a().getX(), position.a().getY(), position.a().getZ());
    }

    @Override
    public Object createFakeEntityForTablist(Player bukkitPlayer, String name) {

	CMIUser user = CMI.getInstance().getPlayerManager().getUser(bukkitPlayer);
	MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
	WorldServer world = server.getWorldServer(0);
	GameProfile gameProfile = new GameProfile(bukkitPlayer.getUniqueId(), name);

	EntityPlayer entity = new EntityPlayer(server, world, gameProfile, new PlayerInteractManager(world));
	entity.getBukkitEntity().getHandle().h(bukkitPlayer.getEntityId());

	try {
	    entity.listName = new ChatComponentText(Util.CMIChatColor.translateAlternateColorCodes(user.getDisplayName()));
	} catch (IllegalArgumentException | SecurityException e) {
	    e.printStackTrace();
	}

	return entity;
    }

    @Override
    public void sendPacketsForTablistSort(Player viewer, Player target, Object object) {
	EntityPlayer entity = (EntityPlayer) object;

	PacketPlayOutPlayerInfo removeInfo = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, entity);

	((CraftPlayer) viewer).getHandle().playerConnection.sendPacket(removeInfo);

	if (viewer.canSee(target)) {
	    PacketPlayOutPlayerInfo addInfo = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, entity);
	    ((CraftPlayer) viewer).getHandle().playerConnection.sendPacket(addInfo);
	}
    }

}
