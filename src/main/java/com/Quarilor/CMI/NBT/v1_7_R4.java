/*
 * Adapts the plugin's NMS interface to the v1_7_R4 CraftBukkit and server classes by casting
 * Bukkit objects to their Craft types and working on the server handles. Saved player data is
 * handled as compressed NBT files under the first world's playerdata folder, on a read, change,
 * write path of getFile, getNBTTagC, an edit, then saveData. Item helpers copy a Bukkit ItemStack
 * to a server stack, edit its tag and copy it back as a new Bukkit stack. Other methods act on a
 * live player through packets, reflection on ability fields, or the player list. No state is kept
 * between calls, and many interface methods here are empty or return null or their input
 * unchanged.
 */
package com.Quarilor.CMI.NBT;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.BlockStateType;
import com.Quarilor.CMI.Containers.CMIHitBox;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Modules.Advancements.CMIAdvancement;
import com.Quarilor.CMI.Modules.Attributes.Attribute;
import com.Quarilor.CMI.Modules.CmiItems.CMIEntityType;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.Holograms.CMIDataWatcher;
import com.Quarilor.CMI.Modules.Packets.FakeInfo;
import com.Quarilor.CMI.Modules.Particl.CMIEffect;
import com.Quarilor.CMI.Modules.Particl.CMIEffectManager;
import com.Quarilor.CMI.utils.Util;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.v1_7_R4.AxisAlignedBB;
import net.minecraft.server.v1_7_R4.EntityHuman;
import net.minecraft.server.v1_7_R4.EntityPlayer;
import net.minecraft.server.v1_7_R4.MinecraftServer;
import net.minecraft.server.v1_7_R4.MojangsonParser;
import net.minecraft.server.v1_7_R4.NBTCompressedStreamTools;
import net.minecraft.server.v1_7_R4.NBTTagCompound;
import net.minecraft.server.v1_7_R4.NBTTagDouble;
import net.minecraft.server.v1_7_R4.NBTTagFloat;
import net.minecraft.server.v1_7_R4.NBTTagInt;
import net.minecraft.server.v1_7_R4.NBTTagList;
import net.minecraft.server.v1_7_R4.NBTTagString;
import net.minecraft.server.v1_7_R4.NetworkManager;
import net.minecraft.server.v1_7_R4.PacketPlayOutGameStateChange;
import net.minecraft.server.v1_7_R4.PacketPlayOutMapChunk;
import net.minecraft.server.v1_7_R4.PacketPlayOutPlayerInfo;
import net.minecraft.server.v1_7_R4.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_7_R4.PlayerAbilities;
import net.minecraft.server.v1_7_R4.PlayerConnection;
import net.minecraft.server.v1_7_R4.PlayerInteractManager;
import net.minecraft.server.v1_7_R4.PlayerList;
import net.minecraft.server.v1_7_R4.WorldServer;
import net.minecraft.util.com.mojang.authlib.GameProfile;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_7_R4.CraftChunk;
import org.bukkit.craftbukkit.v1_7_R4.CraftServer;
import org.bukkit.craftbukkit.v1_7_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_7_R4.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.Vector;

/**
 * Declares no fields, so each result comes only from the arguments, the server and the files on
 * disk.
 */
public class v1_7_R4 implements NMS {

    /**
     * Builds an unconnected EntityPlayer in world 0 from the user's UUID and name, and returns its
     * Bukkit view. Because the method is synchronized on this adapter, it and createFakeOperator
     * run one at a time. Any exception, or a missing Bukkit entity, gives null.
     */
    @Override
    public synchronized Player getPlayer(CMIUser user) {
	try {
	    GameProfile profile = new GameProfile(user.getUniqueId(), user.getName());
	    MinecraftServer cbserver = ((CraftServer) Bukkit.getServer()).getServer();
	    WorldServer cbworld = cbserver.getWorldServer(0);
	    EntityPlayer ep = new EntityPlayer(cbserver, cbworld, profile, new PlayerInteractManager(cbserver.getWorldServer(0)));
	    Player player = ep.getBukkitEntity();
	    if (player == null)
		return null;
	    // Fills the new player from its saved data; without it the returned Player would hold only
	    // default state.
	    player.loadData();
	    return player;
	} catch (Exception e) {
	}
	return null;
    }

    /**
     * Builds a player in the same way as getPlayer, but under the plugin's fake user UUID and
     * name, and makes it an operator.
     */
    @Override
    public synchronized Player createFakeOperator() {
	try {
	    GameProfile profile = new GameProfile(CMI.getInstance().getPlayerManager().getFakeUserUUID(), CMI.getInstance().getPlayerManager().getFakeUserName());
	    MinecraftServer cbserver = ((CraftServer) Bukkit.getServer()).getServer();
	    WorldServer cbworld = cbserver.getWorldServer(0);
	    EntityPlayer ep = new EntityPlayer(cbserver, cbworld, profile, new PlayerInteractManager(cbserver.getWorldServer(0)));
	    // Attaches a PlayerConnection over a new NetworkManager, so code that reaches the player's
	    // connection finds one instead of null.
	    ep.playerConnection = new PlayerConnection(cbserver, new NetworkManager(false), ep);
	    ep.playerConnection.networkManager.n = new InetSocketAddress("127.0.0.1", 25566);
	    Player player = ep.getBukkitEntity();
	    if (player == null)
		return null;
	    // Grants operator status on the returned Player; null is returned instead whenever any
	    // step above throws.
	    player.setOp(true);
	    return player;
	} catch (java.lang.Exception e) {
	}
	return null;
    }

    @Override
    public void unloadData(Player player) {
    }

    /**
     * Parses the given file into a compound. A missing or unreadable file raises an IOException,
     * which ends in null.
     */
    public NBTTagCompound getNBTTagC(File file) {
	try {
	    FileInputStream fis = new FileInputStream(file);
	    NBTTagCompound cmp = NBTCompressedStreamTools.a(fis);
	    fis.close();
	    return cmp;
	} catch (IOException e) {
	}
	return null;
    }

    /**
     * Works like the File overload, on the path getFile(player) builds from the player's UUID.
     */
    public NBTTagCompound getNBTTagC(Player player) {
	File file = getFile(player);
	try {
	    FileInputStream fis = new FileInputStream(file);
	    NBTTagCompound cmp = NBTCompressedStreamTools.a(fis);
	    fis.close();
	    return cmp;
	} catch (IOException e) {
	}
	return null;
    }

    /**
     * Path is <first loaded world folder>/playerdata/<uuid>.dat. For example, a UUID u and a world
     * folder named world give world/playerdata/u.dat.
     */
    public File getFile(Player player) {
	return new File(Bukkit.getWorlds().get(0).getWorldFolder(), "playerdata" + File.separator + player.getUniqueId() + ".dat");
    }

    /**
     * Returns null when the file cannot be read; otherwise it asks the util manager for the name
     * of the world whose UUID is stored in the file.
     */
    @Override
    public String getWorldName(File file) {
	NBTTagCompound cmp = getNBTTagC(file);

	if (cmp == null)
	    return null;

	// The UUID constructor takes the most significant half first, which matches the two keys
	// setLocationWorld writes.
	UUID uuid = new UUID(getUUIDWorldMost(cmp), getUUIDWorldLeast(cmp));

	return CMI.getInstance().getUtilManager().getWorldName(uuid);
    }

    /**
     * Joins the stored world, Pos and Rotation into one Location. The world is null when no loaded
     * world has the stored UUID.
     */
    public Location getMiscLocation(NBTTagCompound cmp) {
	World world = getLocationWorld(cmp);
	double[] pos = getLocationPosition(cmp);
	Float[] view = getLocationView(cmp);
	// The indexes 0, 1 and 2 hold x, y and z, in the order setLocationPosition writes them.
	Location loc = new Location(world, pos[0], pos[1], pos[2]);
	// Rotation is stored as [yaw, pitch]
	loc.setPitch(view[1]);
	loc.setYaw(view[0]);
	return loc;
    }

    /**
     * Reads entries 0 to 2 of the Pos list through the list's d accessor, relying on
     * setLocationPosition's x, y, z order.
     */
    public double[] getLocationPosition(NBTTagCompound cmp) {
	double[] dcrd = new double[3];
	NBTTagList crd = cmp.getList("Pos", 6);
	dcrd[0] = crd.d(0);
	dcrd[1] = crd.d(1);
	dcrd[2] = crd.d(2);
	return dcrd;
    }

    /**
     * Reads entries 0 and 1 of the Rotation list through the list's e accessor, as yaw then pitch
     * in setLocationView's order, boxed into a Float array.
     */
    public Float[] getLocationView(NBTTagCompound cmp) {
	Float[] fView = new Float[2];
	NBTTagList flv = cmp.getList("Rotation", 5);
	fView[0] = flv.e(0);
	fView[1] = flv.e(1);
	return fView;
    }

    /**
     * Reads the file, rewrites its location and saves it back to the same file. When the file
     * cannot be read, nothing is written.
     */
    @Override
    public void setMiscLocation(File file, Location loc) {
	NBTTagCompound cmp = getNBTTagC(file);
	if (cmp == null)
	    return;
	saveData(setMiscLocation(loc, cmp), file);
    }

    /**
     * The same read, change and write as the File overload, on the player's data file.
     */
    @Override
    public void setMiscLocation(Player player, Location loc) {
	NBTTagCompound cmp = getNBTTagC(player);
	if (cmp == null)
	    return;
	saveData(setMiscLocation(loc, cmp), player);
    }

    /**
     * Stores the environment id of the target world, so Dimension agrees with the world UUID
     * written next to it.
     */
    private static NBTTagCompound setDimension(NBTTagCompound cmp, int dim) {
	cmp.setInt("Dimension", dim);
	return cmp;
    }

    /**
     * Splits a world UUID into two long keys and returns the same compound, so calls can be
     * nested.
     */
    private static NBTTagCompound setLocationWorld(NBTTagCompound cmp, long least, long most) {
	return setUUIDWorldMost(setUUIDWorldLeast(cmp, least), most);
    }

    private static NBTTagCompound setUUIDWorldLeast(NBTTagCompound cmp, long least) {
	cmp.setLong("WorldUUIDLeast", least);
	return cmp;
    }

    /**
     * Reads lastKnownName from the nested bukkit compound of the saved data.
     */
    public static String getName(NBTTagCompound cmp) {
	NBTTagCompound bukkitNode = cmp.getCompound("bukkit");
	String name = bukkitNode.getString("lastKnownName");
	return name;
    }

    private static NBTTagCompound setUUIDWorldMost(NBTTagCompound cmp, long most) {
	cmp.setLong("WorldUUIDMost", most);
	return cmp;
    }

    /**
     * Rebuilds the world UUID from the two stored longs and looks up the loaded world that has it.
     */
    public static World getLocationWorld(NBTTagCompound cmp) {
	return Bukkit.getWorld(new UUID(getUUIDWorldMost(cmp), getUUIDWorldLeast(cmp)));
    }

    private static long getUUIDWorldMost(NBTTagCompound cmp) {
	return cmp.getLong("WorldUUIDMost");
    }

    private static long getUUIDWorldLeast(NBTTagCompound cmp) {
	return cmp.getLong("WorldUUIDLeast");
    }

    /**
     * The nested calls run from the inside out on one compound: world UUID first, then Dimension,
     * then Pos, then Rotation. loc must have a world, because getWorld() is dereferenced three
     * times.
     */
    public NBTTagCompound setMiscLocation(Location loc, NBTTagCompound cmp) {
	return setLocationView(setLocationPosition(setDimension(
	    setLocationWorld(cmp,
		loc.getWorld().getUID().getLeastSignificantBits(),
		loc.getWorld().getUID().getMostSignificantBits()),
	    loc.getWorld().getEnvironment().getId()),
	    loc.getX(), loc.getY(), loc.getZ()),
	    loc.getYaw(), loc.getPitch());
    }

    /**
     * Replaces the whole Pos list with a new three-entry list, so no earlier coordinates remain.
     */
    public static NBTTagCompound setLocationPosition(NBTTagCompound cmp, double x, double y, double z) {
	NBTTagList crd = new NBTTagList();
	crd.add(new NBTTagDouble(x));
	crd.add(new NBTTagDouble(y));
	crd.add(new NBTTagDouble(z));
	cmp.set("Pos", crd);
	return cmp;
    }

    /**
     * Writes yaw before pitch, the order getLocationView and getMiscLocation read back.
     */
    public static NBTTagCompound setLocationView(NBTTagCompound cmp, float yaw, float pitch) {
	NBTTagList flt = new NBTTagList();
	flt.add(new NBTTagFloat(yaw));
	flt.add(new NBTTagFloat(pitch));
	cmp.set("Rotation", flt);
	return cmp;
    }

    /**
     * Overwrites the file with the compressed compound. A null compound writes nothing and leaves
     * the file as it was, and a failed write is discarded.
     */
    public static void saveData(NBTTagCompound cmp, File file) {
	if (cmp != null)
	    try {
		FileOutputStream fos = new FileOutputStream(file);
		NBTCompressedStreamTools.a(cmp, fos);
		fos.close();
	    } catch (Exception e) {
	    }
    }

    /**
     * Works like the File overload, on the path getFile(player) gives.
     */
    public void saveData(NBTTagCompound cmp, Player player) {
	if (cmp != null)
	    try {
		FileOutputStream fos = new FileOutputStream(getFile(player));
		NBTCompressedStreamTools.a(cmp, fos);
		fos.close();
	    } catch (Exception e) {
	    }
    }

    /**
     * Removes MaxHP modifiers
     *
     * @param cmp
     * @return the same compound, or null if none was given
     */
    public NBTTagCompound resetMaxHp(NBTTagCompound cmp) {
	// Only entries in Attributes whose Name matches generic.maxHealth, ignoring case, and that
	// have Modifiers lose them; the entry itself stays. Nothing is saved here, so the caller must
	// pass the result to saveData.
	if (cmp == null)
	    return null;
	NBTTagList crd = cmp.getList("Attributes", 10);
	for (int i = 0; i < crd.size(); i++) {
	    NBTTagCompound headNode = crd.get(i);
	    if (headNode.hasKey("Modifiers") && headNode.getString("Name").equalsIgnoreCase("generic.maxHealth")) {
		headNode.remove("Modifiers");
	    }
	}
	return cmp;
    }

    @Override
    public void clearPotionEffects(Player player) {
	clearPotionEffects(getFile(player));
    }

    /**
     * Removes the whole ActiveEffects entry and saves; an unreadable file is left untouched.
     */
    public void clearPotionEffects(File file) {
	NBTTagCompound cmp = getNBTTagC(file);
	if (cmp == null)
	    return;
	cmp.remove("ActiveEffects");
	saveData(cmp, file);
    }

    @Override
    public void setPotionEffects(Player player, PotionEffect effect) {
	setPotionEffects(effect, getFile(player));
    }

    /**
     * Updates the first saved effect whose Id matches, or appends a new entry when none matches,
     * then saves. For example, an effect with id 1, amplifier 2 and duration 200 overwrites the
     * Ambient, Amplifier and Duration of an existing Id 1 entry, or adds a new Id 1 entry.
     */
    public void setPotionEffects(PotionEffect effect, File file) {
	NBTTagCompound cmp = getNBTTagC(file);
	if (cmp == null)
	    return;
	NBTTagList crd = cmp.getList("ActiveEffects", 10);
	boolean applyed = false;
	for (int i = 0; i < crd.size(); i++) {
	    NBTTagCompound headNode = crd.get(i);
	    if (headNode.getByte("Id") != effect.getType().getId())
		continue;
	    applyed = true;
	    headNode.setByte("Ambient", effect.isAmbient() ? (byte) 1 : (byte) 0);
	    // The amplifier is narrowed to a byte, so values above 127 wrap; for example, 200 is
	    // stored as -56.
	    headNode.setByte("Amplifier", (byte) effect.getAmplifier());
	    headNode.setInt("Duration", effect.getDuration());
	    headNode.setByte("ShowParticles", (byte) 1);
	    // Stops at the first match, so any later entries with the same Id keep their old values.
	    break;
	}
	if (!applyed) {
	    NBTTagCompound nbt = new NBTTagCompound();
	    nbt.setByte("Ambient", effect.isAmbient() ? (byte) 1 : (byte) 0);
	    nbt.setByte("Amplifier", (byte) effect.getAmplifier());
	    nbt.setInt("Duration", effect.getDuration());
	    nbt.setByte("Id", (byte) effect.getType().getId());
	    nbt.setByte("ShowParticles", (byte) 1);
	    crd.add(nbt);
	    cmp.set("ActiveEffects", crd);
	}
	saveData(cmp, file);
    }

    @Override
    public boolean changeGodMode(Player p, boolean mode) {
	if (p == null)
	    return false;
	EntityPlayer entity = ((CraftPlayer) p).getHandle();
	try {
	    PlayerAbilities ability = entity.abilities;
	    Field f = ability.getClass().getDeclaredField("isInvulnerable");
	    f.setAccessible(true);
	    f.setBoolean(ability, mode);
	    return true;
	} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
	}
	return false;
    }

    @Override
    public boolean getGodMode(Player player) {
	return ((CraftPlayer) player).getHandle().abilities.isInvulnerable;
    }

    @Override
    public void relightChunk(Chunk chunk) {
	((CraftChunk) chunk).getHandle().initLighting();
	((CraftChunk) chunk).getHandle().n();
    }

    @Override
    public void resendChunk(Chunk chunk, Player player) {
	try {
	    ((CraftPlayer) player).getHandle().playerConnection.sendPacket(new PacketPlayOutMapChunk(((CraftChunk) chunk).getHandle(), true, 65535, 0));
	} catch (NoSuchMethodError e) {
	}
    }

    @Override
    public void unloadChunk(Chunk chunk, Player player) {
	((CraftPlayer) player).getHandle().playerConnection.sendPacket(new PacketPlayOutMapChunk(((CraftChunk) chunk).getHandle(), true, 0, 0));
    }

    @Override
    public ItemStack getItemInMainHand(Player p) {
	return p.getInventory().getItemInHand();
    }

    @Override
    public void setItemInMainHand(Player p, ItemStack item) {
	p.getInventory().setItemInHand(item);
    }

    @Override
    public BlockPlaceEvent createSignEvent(Block b, Sign sign, Player p) {
	return new BlockPlaceEvent(b, sign, b, new ItemStack(b.getType()), p, true);
    }

    @Override
    public BlockPlaceEvent placeSignEvent(Block b, Sign sign, Player p) {
	return new BlockPlaceEvent(b, sign, b, new ItemStack(b.getType()), p, true);
    }

    @Override
    public BlockPlaceEvent placeBlockEvent(Block b, Player p) {
	return new BlockPlaceEvent(b, b.getState(), b, new ItemStack(b.getType()), p, true);
    }

    @Override
    public void changePlayerLimit(int limit) {
	MinecraftServer cbserver = ((CraftServer) Bukkit.getServer()).getServer();
	try {
	    PlayerList list = cbserver.getPlayerList();
	    Field f = list.getClass().getSuperclass().getDeclaredField("maxPlayers");
	    f.setAccessible(true);
	    f.setInt(list, limit);
	} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
	    e.printStackTrace();
	}
    }

    @Override
    public org.bukkit.inventory.ItemStack addAttributes(List<Attribute> attributes, org.bukkit.inventory.ItemStack is) {
	if (attributes.isEmpty()) {
	    return is;
	}
	net.minecraft.server.v1_7_R4.ItemStack nmsStack = CraftItemStack.asNMSCopy(is);
	if (nmsStack == null)
	    return is;
	NBTTagCompound rootTag = null;

	if (nmsStack.hasTag()) {
	    rootTag = nmsStack.getTag();
	}

	// Makes sure a root tag exists, so getList and set below never run on null.
	if (rootTag == null) {
	    nmsStack.setTag(new NBTTagCompound());
	    rootTag = nmsStack.getTag();
	}

	NBTTagList attributeList = rootTag.getList("AttributeModifiers", 10);

	for (Attribute attribute : attributes) {
	    NBTTagCompound attributeTag = new NBTTagCompound();

	    attributeTag.set("AttributeName", new NBTTagString(attribute.getType().getFullName()));
	    attributeTag.set("Name", new NBTTagString(attribute.getType().getName()));
	    attributeTag.set("Amount", new NBTTagDouble(attribute.getMod()));
	    attributeTag.set("Operation", new NBTTagInt(attribute.getType().getAction()));
	    attributeTag.set("Slot", new NBTTagString(attribute.getSlot().getName()));
	    // Each added entry gets the fixed values 1 for UUIDLeast and UUIDMost.
	    attributeTag.set("UUIDLeast", new NBTTagInt(1));
	    attributeTag.set("UUIDMost", new NBTTagInt(1));

	    attributeList.add(attributeTag);
	}
	rootTag.set("AttributeModifiers", attributeList);

	nmsStack.setTag(rootTag);
	is = CraftItemStack.asBukkitCopy(nmsStack);
	return is;
    }

    @Override
    public void updateCollisions(Player p, boolean flag, boolean flag1) {
    }

    @Override
    public void processEntity(Entity entity, String string) {
    }

    @Override
    public org.bukkit.inventory.ItemStack tryToMakeShulkerBox(org.bukkit.inventory.ItemStack is) {
	return is;
    }

    @Override
    public Inventory getShulkerInv(org.bukkit.inventory.ItemStack is) {
	return null;
    }

    @Override
    public Inventory getShulkerInv(Block b) {
	return null;
    }

    @Override
    public int getTickLived(UUID uuid) {
	if (uuid == null)
	    return 0;
	NBTTagCompound cmp = getNBTTagC(uuid);
	if (cmp == null)
	    return 0;
	// The key Spigot.ticksLived is looked up as one key containing a dot, on the root compound.
	if (!cmp.hasKey("Spigot.ticksLived"))
	    return 0;
	return cmp.getInt("Spigot.ticksLived");
    }

    /**
     * Builds the same playerdata path as getFile(Player), from a UUID alone.
     */
    public File getFile(UUID uuid) {
	return new File(Bukkit.getWorlds().get(0).getWorldFolder(), "playerdata" + File.separator + uuid + ".dat");
    }

    /**
     * Returns null early when the file does not exist. Unlike the File overload, it catches every
     * exception.
     */
    public NBTTagCompound getNBTTagC(UUID uuid) {
	File file = getFile(uuid);
	if (!file.exists())
	    return null;
	try {
	    FileInputStream fis = new FileInputStream(file);
	    NBTTagCompound cmp = NBTCompressedStreamTools.a(fis);
	    fis.close();
	    return cmp;
	} catch (Exception e) {
	}
	return null;
    }

    @Override
    public void showResurection(Player player) {
    }

    @Override
    public int getEggId(org.bukkit.inventory.ItemStack is) {
	EntityType type = getEggType(is);
	return type == null ? 0 : type.getTypeId();
    }

    @Override
    public EntityType getEggType(org.bukkit.inventory.ItemStack is) {
	if (!CMIMaterial.isMonsterEgg(is.getType()))
	    return null;
	CMIEntityType type = CMIEntityType.getById(is.getData().getData());
	if (type != null)
	    return type.getType();

	net.minecraft.server.v1_7_R4.ItemStack nmsStack = CraftItemStack.asNMSCopy(is);
	try {
	    // A missing tag or EntityTag raises an exception here, and that ends in null.
	    return EntityType.fromName(nmsStack.getTag().getCompound("EntityTag").getString("id").replace("minecraft:", "").toUpperCase());
	} catch (Exception e) {
	}

	return null;
    }

    @Override
    public org.bukkit.inventory.ItemStack setEggType(org.bukkit.inventory.ItemStack is, EntityType type) {
	if (!CMIMaterial.isMonsterEgg(is.getType()))
	    return is;

	net.minecraft.server.v1_7_R4.ItemStack nmsStack = CraftItemStack.asNMSCopy(is);
	try {
	    NBTTagCompound rootTag = nmsStack.getTag();
	    if (rootTag == null)
		rootTag = new NBTTagCompound();
	    NBTTagCompound entityTag = rootTag.getCompound("EntityTag");
	    if (entityTag == null)
		entityTag = new NBTTagCompound();
	    CMIEntityType temp = CMIEntityType.getByName(type.toString());
	    if (temp == null)
		return is;
	    entityTag.setString("id", temp.getName());
	    rootTag.set("EntityTag", entityTag);
	    nmsStack.setTag(rootTag);
	    return CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception e) {
	}
	return null;
    }

    @Override
    public void printNBT(org.bukkit.inventory.ItemStack item, CommandSender sender) {
    }

    @Override
    public void printEntityTag(Entity ent, Player p) {
    }

    @Override
    public void setEntityTag(Entity ent, String key, Object value) {
    }

    @Override
    public void printNBT(Object obj, int tab, CommandSender sender) {
    }

    @Override
    public org.bukkit.inventory.ItemStack setUnbreakable(org.bukkit.inventory.ItemStack is, boolean state) {
	net.minecraft.server.v1_7_R4.ItemStack nmsStack = CraftItemStack.asNMSCopy(is);
	try {
	    NBTTagCompound rootTag = nmsStack.getTag();
	    if (rootTag == null)
		rootTag = new NBTTagCompound();
	    rootTag.setByte("Unbreakable", (byte) (state ? 1 : 0));
	    nmsStack.setTag(rootTag);
	    return CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return is;
    }

    @Override
    public String getNBTString(org.bukkit.inventory.ItemStack is, String strKey) {
	net.minecraft.server.v1_7_R4.ItemStack nmsStack = CraftItemStack.asNMSCopy(is);
	try {
	    NBTTagCompound rootTag = nmsStack.getTag();
	    if (rootTag == null || !rootTag.hasKey(strKey))
		return null;
	    return rootTag.getString(strKey);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return null;
    }

    @Override
    public org.bukkit.inventory.ItemStack setNBTString(org.bukkit.inventory.ItemStack is, String key, String value) {
	net.minecraft.server.v1_7_R4.ItemStack nmsStack = CraftItemStack.asNMSCopy(is);
	if (nmsStack == null)
	    return null;
	try {
	    NBTTagCompound rootTag = nmsStack.getTag();
	    if (rootTag == null)
		rootTag = new NBTTagCompound();
	    rootTag.setString(key, value);
	    nmsStack.setTag(rootTag);
	    return CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return is;
    }

    @Override
    public Integer getNBTInt(org.bukkit.inventory.ItemStack is, String key) {
	net.minecraft.server.v1_7_R4.ItemStack nmsStack = CraftItemStack.asNMSCopy(is);
	if (nmsStack == null)
	    return null;
	try {
	    NBTTagCompound rootTag = nmsStack.getTag();
	    if (rootTag == null || !rootTag.hasKey(key))
		return null;
	    else
		return rootTag.getInt(key);
	} catch (Exception e) {
	}
	return null;
    }

    @Override
    public org.bukkit.inventory.ItemStack setNBTInt(org.bukkit.inventory.ItemStack is, String key, Integer value) {
	net.minecraft.server.v1_7_R4.ItemStack nmsStack = CraftItemStack.asNMSCopy(is);
	if (nmsStack == null)
	    return is;
	try {
	    NBTTagCompound rootTag = nmsStack.getTag();
	    if (rootTag == null)
		rootTag = new NBTTagCompound();
	    if (value == null) {
		rootTag.remove(key);
	    } else {
		rootTag.setInt(key, value);
	    }
	    nmsStack.setTag(rootTag);
	    return CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return is;
    }

    @Override
    public Long getNBTLong(org.bukkit.inventory.ItemStack is, String key) {
	net.minecraft.server.v1_7_R4.ItemStack nmsStack = CraftItemStack.asNMSCopy(is);
	if (nmsStack == null)
	    return null;
	try {
	    NBTTagCompound rootTag = nmsStack.getTag();
	    if (rootTag == null || !rootTag.hasKey(key))
		return null;
	    return rootTag.getLong(key);
	} catch (Exception e) {
	}
	return null;
    }

    @Override
    public org.bukkit.inventory.ItemStack setNBTLong(org.bukkit.inventory.ItemStack is, String key, Long value) {
	net.minecraft.server.v1_7_R4.ItemStack nmsStack = CraftItemStack.asNMSCopy(is);
	if (nmsStack == null)
	    return is;
	try {
	    NBTTagCompound rootTag = nmsStack.getTag();
	    if (rootTag == null)
		rootTag = new NBTTagCompound();
	    if (value == null) {
		rootTag.remove(key);
	    } else {
		rootTag.setLong(key, value);
	    }
	    nmsStack.setTag(rootTag);
	    return CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return is;
    }

    @Override
    public List<String> getNBTList(org.bukkit.inventory.ItemStack is, String key) {
	net.minecraft.server.v1_7_R4.ItemStack nmsStack = CraftItemStack.asNMSCopy(is);
	List<String> l = new ArrayList<>();
	if (nmsStack == null)
	    return l;
	try {
	    NBTTagCompound rootTag = nmsStack.getTag();
	    if (rootTag != null && rootTag.hasKey(key)) {
		NBTTagList tag = rootTag.getList(key, 8);
		for (int i = 0; i < tag.size(); i++) {
		    l.add(tag.getString(i));
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return l;
    }

    @Override
    public org.bukkit.inventory.ItemStack removeEnchantNbt(org.bukkit.inventory.ItemStack is, Enchantment enchant) {
	return is;
    }

    @Override
    public org.bukkit.inventory.ItemStack setNBTList(org.bukkit.inventory.ItemStack is, String key, List<String> l) {
	net.minecraft.server.v1_7_R4.ItemStack nmsStack = CraftItemStack.asNMSCopy(is);
	if (nmsStack == null)
	    return is;
	try {
	    NBTTagCompound rootTag = nmsStack.getTag();
	    if (rootTag == null)
		rootTag = new NBTTagCompound();
	    NBTTagList array = new NBTTagList();
	    if (l != null)
		for (String string : l)
		    array.add(new NBTTagString(string));
	    if (l == null) {
		rootTag.remove(key);
	    } else {
		rootTag.set(key, array);
	    }
	    nmsStack.setTag(rootTag);
	    return CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return is;
    }

    @Override
    public org.bukkit.inventory.ItemStack BookLockState(org.bukkit.inventory.ItemStack is, int state) {
	net.minecraft.server.v1_7_R4.ItemStack nmsStack = CraftItemStack.asNMSCopy(is);
	if (nmsStack == null)
	    return is;
	try {
	    NBTTagCompound rootTag = nmsStack.getTag();
	    rootTag.remove("resolved");
	    rootTag.setInt("resolved", state);
	    nmsStack.setTag(rootTag);
	    return CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception e) {
	}
	return is;
    }

    @Override
    public boolean changeInstaBuild(Player p, boolean mode, boolean justtest) {
	EntityPlayer entity = ((CraftPlayer) p).getHandle();
	try {
	    PlayerAbilities ability = entity.abilities;
	    if (justtest && ((EntityHuman) entity).abilities.canInstantlyBuild)
		return false;
	    Field f = ability.getClass().getDeclaredField("canInstantlyBuild");
	    f.setAccessible(true);
	    f.setBoolean(ability, mode);
	    return true;
	} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
	}
	return false;
    }

    @Override
    public boolean changeGameModePlayerSide(Player player, int gameMode) {
	CraftPlayer cp = (CraftPlayer) player;
	PacketPlayOutGameStateChange p = new PacketPlayOutGameStateChange(3, gameMode);
	cp.getHandle().playerConnection.sendPacket(p);
	return true;
    }

    @Override
    public String getItemMinecraftName(ItemStack is) {
	return is.getType().name();
    }

    @Override
    public org.bukkit.inventory.ItemStack modifyItemStack(org.bukkit.inventory.ItemStack is, String arguments) {
	net.minecraft.server.v1_7_R4.ItemStack nmsStack = CraftItemStack.asNMSCopy(is);
	nmsStack.setTag((NBTTagCompound) MojangsonParser.parse(arguments));
	is.setItemMeta(CraftItemStack.getItemMeta(nmsStack));
	return is;
    }

    @Override
    public void updateExpBar(Player player) {
	((CraftPlayer) player).getHandle().lastSentExp = -1;
    }

    @Override
    public Command getCommand(String cmd) {
	return ((CraftServer) Bukkit.getServer()).getCommandMap().getCommand(cmd);
    }

    @Override
    public CMIDataWatcher spawnHologram(final Player player, Location loc, String line, org.bukkit.inventory.ItemStack item) {
	return null;
    }

    @Override
    public void removeHologram(final Player p, Integer id) {
    }

    @Override
    public void updateHologram(Player p, CMIDataWatcher watcher, String line, org.bukkit.inventory.ItemStack item) {
    }

    @Override
    public CMIDataWatcher makeFloatingIcon(Player p, Location loc, org.bukkit.inventory.ItemStack item) {
	return null;
    }

    @Override
    public FakeInfo spawnClickable(Player p, Location loc, Object obj, boolean isSlime) {
	return null;
    }

    @Override
    public void playSound(Player p, Location loc, Sound sound, float vol, float pitch) {
	CraftPlayer cp = (CraftPlayer) p;
	cp.playSound(loc, sound, vol, pitch);
    }

    @Override
    public boolean clearSkin(Player p) {
	return false;
    }

    @Override
    public void updatePlayerViaPackets(Player p) {
    }

    @Override
    public void loadAdvancement(NamespacedKey advName, String advJson) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void removeAdvancement(CMIAdvancement word) {
    }

    @Override
    public void playEffect(Player p, org.bukkit.Location loc, Effect effect, Color color) {
	CMIEffectManager.CMIParticle eff = CMIEffectManager.CMIParticle.getCMIParticle(effect.name());
	CMIEffect cEffect = new CMIEffect(eff);
	cEffect.setAmount(0);
	cEffect.setSpeed(1f);
	cEffect.setColor(org.bukkit.Color.fromBGR(color.getBlue(), color.getGreen(), color.getRed()));
	playEffect(p, loc, cEffect);
	playEffect(p, loc, cEffect);
    }

    @Override
    public void playEffect(Player p, org.bukkit.Location loc, Effect effect, float offsetx, float offsety, float offsetz, float speed, int amount) {
	CMIEffectManager.CMIParticle eff = CMIEffectManager.CMIParticle.getCMIParticle(effect.name());
	CMIEffect cEffect = new CMIEffect(eff);
	cEffect.setAmount(amount);
	cEffect.setOffset(new Vector(offsetx, offsety, offsetz));
	cEffect.setSpeed(speed);
	playEffect(p, loc, cEffect);
    }

    @Override
    public void playEffect(Player p, org.bukkit.Location loc, CMIEffectManager.CMIParticle effect, float offsetx, float offsety, float offsetz, float speed, int amount) {
	CMIEffect cEffect = new CMIEffect(effect);
	cEffect.setAmount(amount);
	cEffect.setOffset(new Vector(offsetx, offsety, offsetz));
	cEffect.setSpeed(speed);
	playEffect(p, loc, cEffect);
    }

    @Override
    public void playEffect(Player p, org.bukkit.Location loc, CMIEffect effectData) {
	// Returns without sending when the location, effect data or world is missing, the player has
	// no connection, or the particle has no matching Bukkit particle effect.
	if (loc == null || effectData == null || loc.getWorld() == null)
	    return;
	CraftPlayer cp = (CraftPlayer) p;
	if (cp.getHandle().playerConnection == null)
	    return;
	Effect eff = effectData.getParticle().getEffect();
	if (eff == null || eff.getName() == null)
	    return;
	// Coordinates and offsets are narrowed to float, and the particle is named by the Bukkit
	// effect's name.
	PacketPlayOutWorldParticles packet = new PacketPlayOutWorldParticles(eff.getName(), (float) loc.getX(), (float) loc.getY(), (float) loc.getZ(), (float) effectData.getOffset().getX(),
	    (float) effectData.getOffset().getY(), (float) effectData.getOffset().getZ(), effectData.getSpeed(), effectData.getAmount());
	// Only the given player receives the packet.
	cp.getHandle().playerConnection.sendPacket(packet);
    }

    @Override
    public boolean forceTeleport(Player player, org.bukkit.Location to) {
	EntityPlayer entity = ((CraftPlayer) player).getHandle();
	if (entity.getHealth() == 0.0F || entity.dead)
	    return false;
	if (entity.playerConnection == null)
	    return false;
	if (entity.vehicle != null) {
	    return false;
	}
	org.bukkit.Location from = player.getLocation();
	org.bukkit.Location to2 = to;
	WorldServer WorldFrom = ((CraftWorld) from.getWorld()).getHandle();
	WorldServer WorldTo = ((CraftWorld) to2.getWorld()).getHandle();
	// Closes any open container other than the player's own inventory before the move.
	if (((CraftPlayer) player).getHandle().activeContainer != ((CraftPlayer) player).getHandle().defaultContainer) {
	    ((CraftPlayer) player).getHandle().closeInventory();
	}
	// Within one world it teleports through the connection. Across worlds it moves the player to
	// the target world's dimension through the player list.
	if (WorldFrom == WorldTo) {
	    entity.playerConnection.teleport(to2);
	} else {
	    ((CraftServer) Bukkit.getServer()).getHandle().moveToWorld(entity, WorldTo.dimension, true, to2, true);
	}
	return true;
    }

    @Override
    public HashMap<BlockStateType, String> getBlockStates(Block block) {
	return new HashMap<BlockStateType, String>();
    }

    @Override
    public CMIHitBox getBlockHitBox(CMIHitBox box) {
	box.setMin(new Vector(1, 1, 1));
	box.setMax(new Vector(0, 0, 0));
	return box;
    }

    @Override
    public CMIHitBox getEntityHitBox(CMIHitBox box) {
	try {
	    Entity e = box.getEntity();
	    if (e == null) {
		box.setMin(new Vector(1, 1, 1));
		box.setMax(new Vector(0, 0, 0));
		return box;
	    }
	    net.minecraft.server.v1_7_R4.Entity entity = ((CraftEntity) e).getHandle();
	    AxisAlignedBB aabb = entity.boundingBox;
	    box.setMin(new Vector(aabb.a, aabb.b, aabb.c));
	    box.setMax(new Vector(aabb.d, aabb.e, aabb.f));
	} catch (NoSuchMethodError e) {
	}
	return box;
    }

    @Override
    public Block getBlockLookingAt(Player pl, int distance, boolean transparent) {
	if (distance > 240)
	    distance = 240;
	if (distance < 1)
	    distance = 1;
	List<Block> blocks = new ArrayList<Block>();
	BlockIterator iter = new BlockIterator(pl, distance);
	List<Block> target = new ArrayList<Block>();

	while (iter.hasNext()) {
	    final Block b = iter.next();
	    blocks.add(b);
	    // Keeps no more than distance blocks, dropping the oldest first.
	    if (distance != 0 && blocks.size() > distance) {
		blocks.remove(0);
	    }
	    Material material = b.getType();
	    // With transparent false, any block that is not air stops the walk. With transparent true,
	    // only a solid block that is not air stops it; for example, a torch is passed through.
	    if ((!transparent || b.getType().isSolid()) && !CMIMaterial.AIR.equals(material) && !CMIMaterial.CAVE_AIR.equals(material) && !CMIMaterial.VOID_AIR.equals(material)) {
		break;
	    }
	}
	if (blocks.size() > 1)
	    target.add(blocks.get(blocks.size() - 2));
	if (!blocks.isEmpty())
	    target.add(blocks.get(blocks.size() - 1));
	return target.isEmpty() ? null : target.get(target.size() - 1);
    }

    @Override
    public Block getBlockLookingAt(World world, Vector position, Vector direction, boolean transparent) {
	int d = (int) position.distance(direction) + 1;
	BlockIterator iter = new BlockIterator(world, position, direction, 0.05, d);
	List<Block> target = new ArrayList<Block>();

	while (iter.hasNext()) {
	    Block b = iter.next();
	    target.add(b);
	    Material material = b.getType();
	    // Stops at the first block that is not one of the three air kinds, and returns it.
	    // Otherwise it returns the last block walked.
	    if (!(CMIMaterial.AIR.equals(material) || CMIMaterial.CAVE_AIR.equals(material) || CMIMaterial.VOID_AIR.equals(material)))
		break;
	}
	return target.isEmpty() ? null : target.get(target.size() - 1);
    }

    @Override
    public Object createFakeEntityForTablist(Player player, String name) {
	CMIUser user = CMI.getInstance().getPlayerManager().getUser(player);

	MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
	WorldServer world = server.getWorldServer(0);
	GameProfile gp = new GameProfile(player.getUniqueId(), name);
	EntityPlayer bot = new EntityPlayer(server, world, gp, new PlayerInteractManager(world));

	bot.getBukkitEntity().getHandle().d(player.getEntityId());

	try {
	    bot.listName = Util.CMIChatColor.translateAlternateColorCodes(user.getDisplayName());
	} catch (IllegalArgumentException | SecurityException e) {
	    e.printStackTrace();
	}
	return bot;
    }

    @Override
    public void sendPacketsForTablistSort(Player viewer, Player player, Object fakePlayer) {
	PacketPlayOutPlayerInfo removePlayer = PacketPlayOutPlayerInfo.removePlayer((EntityPlayer) fakePlayer);
	((CraftPlayer) viewer).getHandle().playerConnection.sendPacket(removePlayer);
	if (viewer.canSee(player)) {
	    PacketPlayOutPlayerInfo addPlayer = PacketPlayOutPlayerInfo.addPlayer((EntityPlayer) fakePlayer);
	    ((CraftPlayer) viewer).getHandle().playerConnection.sendPacket(addPlayer);
	}

    }
}
