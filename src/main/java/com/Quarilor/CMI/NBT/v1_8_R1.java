/*
 * Bridges the plugin's NMS interface to the version 1_8_R1 server internals through five kinds of
 * work. Saved player data is handled as compressed NBT files under the first world's playerdata
 * folder: getNBTTagC reads a file, the setters change the tag, and saveData rewrites the whole
 * file. Item NBT is edited on an NMS copy of the stack and turned back into a new Bukkit stack.
 * Abilities and limits are changed by writing private fields through reflection. Holograms,
 * particles, chunk resends, player refreshes and tab-list entries are sent as raw packets to
 * chosen connections. The class holds no fields of its own; every method works only on its
 * arguments and on server state.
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
import com.Quarilor.CMI.utils.Util;
import com.mojang.authlib.GameProfile;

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

import net.minecraft.server.v1_8_R1.AxisAlignedBB;
import net.minecraft.server.v1_8_R1.ChatComponentText;
import net.minecraft.server.v1_8_R1.EntityArmorStand;
import net.minecraft.server.v1_8_R1.EntityHuman;
import net.minecraft.server.v1_8_R1.EntityPlayer;
import net.minecraft.server.v1_8_R1.EnumGamemode;
import net.minecraft.server.v1_8_R1.EnumParticle;
import net.minecraft.server.v1_8_R1.EnumPlayerInfoAction;
import net.minecraft.server.v1_8_R1.EnumProtocolDirection;
import net.minecraft.server.v1_8_R1.MinecraftServer;
import net.minecraft.server.v1_8_R1.MojangsonParser;
import net.minecraft.server.v1_8_R1.MovingObjectPosition;
import net.minecraft.server.v1_8_R1.NBTCompressedStreamTools;
import net.minecraft.server.v1_8_R1.NBTTagCompound;
import net.minecraft.server.v1_8_R1.NBTTagDouble;
import net.minecraft.server.v1_8_R1.NBTTagFloat;
import net.minecraft.server.v1_8_R1.NBTTagInt;
import net.minecraft.server.v1_8_R1.NBTTagList;
import net.minecraft.server.v1_8_R1.NBTTagString;
import net.minecraft.server.v1_8_R1.NetworkManager;
import net.minecraft.server.v1_8_R1.PacketPlayOutAbilities;
import net.minecraft.server.v1_8_R1.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment;
import net.minecraft.server.v1_8_R1.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_8_R1.PacketPlayOutGameStateChange;
import net.minecraft.server.v1_8_R1.PacketPlayOutMapChunk;
import net.minecraft.server.v1_8_R1.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo;
import net.minecraft.server.v1_8_R1.PacketPlayOutPosition;
import net.minecraft.server.v1_8_R1.PacketPlayOutRespawn;
import net.minecraft.server.v1_8_R1.PacketPlayOutSpawnEntity;
import net.minecraft.server.v1_8_R1.PacketPlayOutUpdateHealth;
import net.minecraft.server.v1_8_R1.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_8_R1.PlayerAbilities;
import net.minecraft.server.v1_8_R1.PlayerConnection;
import net.minecraft.server.v1_8_R1.PlayerInteractManager;
import net.minecraft.server.v1_8_R1.PlayerList;
import net.minecraft.server.v1_8_R1.Vec3D;
import net.minecraft.server.v1_8_R1.Vector3f;
import net.minecraft.server.v1_8_R1.WorldServer;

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
import org.bukkit.craftbukkit.v1_8_R1.CraftChunk;
import org.bukkit.craftbukkit.v1_8_R1.CraftServer;
import org.bukkit.craftbukkit.v1_8_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_8_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_8_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Vector;

public class v1_8_R1 implements NMS {

    /**
     * Builds a detached server player in world 0 from the user's UUID and name, then loadData
     * fills it from that player's saved file. Any exception, including one from loadData, yields
     * null. The method is synchronized, so two threads cannot build offline players at the same
     * time.
     */
    @Override
    public synchronized Player getPlayer(CMIUser user) {
	try {

	    GameProfile gp = new GameProfile(user.getUuid(), user.getName());
	    MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
	    Player player = new EntityPlayer(server, server.getWorldServer(0), gp,
		new PlayerInteractManager(server.getWorldServer(0))).getBukkitEntity();
	    if (player == null)
		return null;
	    player.loadData();
	    return player;
	} catch (Exception ex) {
	    return null;
	}
    }

    /**
     * Creates a player entity for the plugin's fake user UUID and name, attaches a new
     * PlayerConnection on a serverbound NetworkManager, stores a loopback address in the manager's
     * field j, and marks the Bukkit wrapper as op. Any exception during setup returns null.
     */
    @Override
    public synchronized Player createFakeOperator() {
	try {

	    GameProfile gp = new GameProfile(CMI.getInstance().getPlayerManager()
		.getFakeUserUUID(), CMI.getInstance().getPlayerManager()
		.getFakeUserName());

	    MinecraftServer server = ((CraftServer) Bukkit.getServer())
		.getServer();
	    EntityPlayer entity = new EntityPlayer(server, server
		.getWorldServer(0), gp, new PlayerInteractManager(server
		    .getWorldServer(0)));

	    entity.playerConnection = new PlayerConnection(server,
		new NetworkManager(
		    EnumProtocolDirection.SERVERBOUND),
		entity);
	    entity.playerConnection.networkManager.j = new InetSocketAddress(
		"127.0.0.1", 25566);

	    Player player = entity.getBukkitEntity();

	    player.setOp(true);
	    return player;

	} catch (Exception ex) {
	    return null;
	}
    }

    /**
     * Does nothing in this version; callers that pair getPlayer with unloadData get no cleanup
     * here.
     */
    @Override
    public void unloadData(Player player) {
    }

    /**
     * Reads one compressed NBT compound from the given file. A missing file raises
     * FileNotFoundException, which is an IOException, so the result is null, just as for a corrupt
     * or unreadable file.
     */
    public NBTTagCompound getNBTTagC(File file) {
	FileInputStream is;

	try {
	    is = new FileInputStream(file);
	    NBTTagCompound c = NBTCompressedStreamTools.a(is);
	    is.close();
	    return c;
	} catch (IOException e) {
	    return null;
	}
    }

    /**
     * Same read as the File overload, but the path comes from getFile(player), so it loads the
     * player's saved file on disk, not the live entity state.
     */
    public NBTTagCompound getNBTTagC(Player player) {
	File file = getFile(player);
	FileInputStream is;

	try {
	    is = new FileInputStream(file);
	    NBTTagCompound c = NBTCompressedStreamTools.a(is);
	    is.close();
	    return c;
	} catch (IOException e) {
	    return null;
	}
    }

    /**
     * Resolves to <first loaded world folder>/playerdata/<uuid>.dat, for example
     * world/playerdata/<uuid>.dat when the first world's folder is named world.
     */
    public File getFile(Player player) {
	return new File(Bukkit.getWorlds().get(0).getWorldFolder(),
	    "playerdata" + File.separator + player.getUniqueId() + ".dat");
    }

    /**
     * Reads WorldUUIDMost and WorldUUIDLeast from the saved file and joins them, most significant
     * first, into the UUID that the util manager turns into a world name. An unreadable file gives
     * null before any lookup.
     */
    @Override
    public String getWorldName(File file) {

	NBTTagCompound tag = getNBTTagC(file);

	if (tag == null)
	    return null;

	UUID playerUUID = new UUID(getUUIDWorldMost(tag), getUUIDWorldLeast(tag));
	String world = CMI.getInstance().getUtilManager().getWorldName(playerUUID);
	return world;
    }

    /**
     * Combines the saved world, Pos and Rotation into one Location. The world part may be null
     * when no loaded world has the stored UUID, because Bukkit.getWorld returns null in that case.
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
     * The 6 asks for a list of double tags, which matches the NBTTagDouble entries that
     * setLocationPosition writes in x, y, z order.
     */
    public double[] getLocationPosition(NBTTagCompound tag) {
	double[] location = new double[3];
	NBTTagList pos = tag.getList("Pos", 6);
	location[0] = pos.d(0);
	location[1] = pos.d(1);
	location[2] = pos.d(2);
	return location;
    }

    /**
     * Reads the Rotation float list as yaw at index 0 and pitch at index 1, the same order that
     * setLocationView stores.
     */
    public Float[] getLocationView(NBTTagCompound tag) {
	Float[] view = new Float[2];
	NBTTagList rotation = tag.getList("Rotation", 5);
	view[0] = rotation.e(0);
	view[1] = rotation.e(1);
	return view;
    }

    /**
     * A read-modify-write of the whole file. If the file cannot be read, nothing is written, so an
     * unreadable file is never replaced by a tag holding only location keys.
     */
    @Override
    public void setMiscLocation(File file, Location l) {
	NBTTagCompound tag = getNBTTagC(file);
	if (tag == null)
	    return;
	saveData(setMiscLocation(l, tag), file);
    }

    /**
     * Same read-modify-write on the player's own data file. Only the file on disk changes; the
     * live player entity is not moved.
     */
    @Override
    public void setMiscLocation(Player p, Location l) {
	NBTTagCompound tag = getNBTTagC(p);
	if (tag == null)
	    return;
	saveData(setMiscLocation(l, tag), p);
    }

    /**
     * Returns the same tag so it can be nested inside the chain in setMiscLocation.
     */
    private static NBTTagCompound setDimension(NBTTagCompound tag, int dimension) {
	tag.setInt("Dimension", dimension);
	return tag;
    }

    /**
     * Takes the least significant half first and the most significant half second, the reverse of
     * the UUID constructor order used by getLocationWorld.
     */
    private static NBTTagCompound setLocationWorld(NBTTagCompound tag, long UUIDWorldLeast, long UUIDWorldMost) {
	return setUUIDWorldMost(setUUIDWorldLeast(tag, UUIDWorldLeast), UUIDWorldMost);
    }

    private static NBTTagCompound setUUIDWorldLeast(NBTTagCompound tag, long UUIDWorldLeast) {
	tag.setLong("WorldUUIDLeast", UUIDWorldLeast);
	return tag;
    }

    /**
     * Reads lastKnownName from the nested bukkit compound of a saved player tag.
     */
    public static String getName(NBTTagCompound tag) {
	return tag.getCompound("bukkit").getString("lastKnownName");
    }

    private static NBTTagCompound setUUIDWorldMost(NBTTagCompound tag, long UUIDWorldMost) {
	tag.setLong("WorldUUIDMost", UUIDWorldMost);
	return tag;
    }

    /**
     * Rebuilds the world UUID from the two stored longs, most significant first; the result is
     * null when that world is not loaded.
     */
    public static World getLocationWorld(NBTTagCompound tag) {
	return Bukkit.getWorld(new UUID(getUUIDWorldMost(tag), getUUIDWorldLeast(tag)));
    }

    private static long getUUIDWorldMost(NBTTagCompound tag) {
	return tag.getLong("WorldUUIDMost");
    }

    private static long getUUIDWorldLeast(NBTTagCompound tag) {
	return tag.getLong("WorldUUIDLeast");
    }

    /**
     * The nested calls run from the inside out on one tag: first the world UUID halves, then
     * Dimension from the environment id, then Pos, then Rotation. The same mutated tag is
     * returned. The location must carry a world, because its UID and environment are read here.
     */
    public NBTTagCompound setMiscLocation(Location loc, NBTTagCompound tag) {
	return setLocationView(
	    setLocationPosition(
		setDimension(
		    setLocationWorld(tag, loc.getWorld().getUID().getLeastSignificantBits(),
			loc.getWorld().getUID().getMostSignificantBits()),
		    loc.getWorld().getEnvironment().getId()),
		loc.getX(),
		loc.getY(),
		loc.getZ()),
	    loc.getYaw(), loc.getPitch());
    }

    /**
     * Replaces Pos with a new three-element double list, so any earlier Pos entries are dropped
     * rather than merged.
     */
    public static NBTTagCompound setLocationPosition(NBTTagCompound tag, double x, double y, double z) {
	NBTTagList position = new NBTTagList();
	position.add(new NBTTagDouble(x));
	position.add(new NBTTagDouble(y));
	position.add(new NBTTagDouble(z));
	tag.set("Pos", position);
	return tag;
    }

    /**
     * Replaces Rotation with a two-element float list, yaw first and pitch second.
     */
    public static NBTTagCompound setLocationView(NBTTagCompound tag, float yaw, float pitch) {
	NBTTagList rotation = new NBTTagList();
	rotation.add(new NBTTagFloat(yaw));
	rotation.add(new NBTTagFloat(pitch));
	tag.set("Rotation", rotation);
	return tag;
    }

    /**
     * Truncates and rewrites the target file with the compressed tag. A null tag writes nothing.
     * Every exception is swallowed, so callers cannot tell whether the write succeeded.
     */
    public static void saveData(NBTTagCompound tag, File file) {
	FileOutputStream is;

	if (tag == null)
	    return;

	try {
	    is = new FileOutputStream(file);
	    NBTCompressedStreamTools.a(tag, is);
	    is.close();
	} catch (Exception e) {
	}
    }

    /**
     * Same write as the static overload, aimed at the player's data file from getFile(player); a
     * null tag leaves the file untouched.
     */
    public void saveData(NBTTagCompound tag, Player player) {
	FileOutputStream is;

	if (tag == null)
	    return;

	try {
	    is = new FileOutputStream(getFile(player));
	    NBTCompressedStreamTools.a(tag, is);
	    is.close();
	} catch (Exception e) {
	}
    }

    /**
     * Walks the compound entries of Attributes and drops the Modifiers list from each entry named
     * generic.maxHealth, compared without regard to case, leaving its base value in place. Entries
     * without Modifiers are skipped. The tag is changed in place but not saved, and a null tag
     * returns null.
     */
    public NBTTagCompound resetMaxHp(NBTTagCompound tag) {
	if (tag == null) {
	    return null;
	}

	NBTTagList attributes = tag.getList("Attributes", 10);
	for (int i = 0; i < attributes.size(); i++) {
	    NBTTagCompound attribute = attributes.get(i);
	    if (!attribute.hasKey("Modifiers"))
		continue;
	    if (attribute.getString("Name").equalsIgnoreCase("generic.maxHealth"))
		attribute.remove("Modifiers");
	}
	return tag;
    }

    /**
     * Clears effects in the saved file only; effects active on the online player are not touched
     * here.
     */
    @Override
    public void clearPotionEffects(Player p) {
	clearPotionEffects(getFile(p));
    }

    /**
     * Removes the whole ActiveEffects key and rewrites the file; an unreadable file is left as it
     * is.
     */
    public void clearPotionEffects(File file) {
	NBTTagCompound tag = getNBTTagC(file);
	if (tag == null)
	    return;
	tag.remove("ActiveEffects");
	saveData(tag, file);
    }

    @Override
    public void setPotionEffects(Player p, PotionEffect potionEffect) {
	setPotionEffects(potionEffect, getFile(p));
    }

    /**
     * Looks for an ActiveEffects entry whose byte Id equals the effect type id. The first match is
     * overwritten with the new ambient, amplifier, duration and particle values; if none matches,
     * a new compound is appended. Amplifier is cast to byte, so an amplifier of 300 is stored as
     * 44.
     */
    public void setPotionEffects(PotionEffect potionEffect, File file) {
	NBTTagCompound tag = getNBTTagC(file);
	if (tag == null)
	    return;
	NBTTagList activeEffects = tag.getList("ActiveEffects", 10);

	boolean present = false;
	for (int i = 0; i < activeEffects.size(); i++) {
	    NBTTagCompound effect = activeEffects.get(i);
	    if (effect.getByte("Id") != potionEffect.getType().getId())
		continue;
	    present = true;
	    effect.setByte("Ambient", (byte) (potionEffect.isAmbient() ? 1 : 0));
	    effect.setByte("Amplifier", (byte) potionEffect.getAmplifier());
	    effect.setInt("Duration", potionEffect.getDuration());
	    effect.setByte("ShowParticles", (byte) (potionEffect.hasParticles() ? 1 : 0));
	    break;
	}
	if (!present) {
	    NBTTagCompound effect = new NBTTagCompound();
	    effect.setByte("Ambient", (byte) (potionEffect.isAmbient() ? 1 : 0));
	    effect.setByte("Amplifier", (byte) potionEffect.getAmplifier());
	    effect.setInt("Duration", potionEffect.getDuration());
	    effect.setByte("Id", (byte) potionEffect.getType().getId());
	    effect.setByte("ShowParticles", (byte) (potionEffect.hasParticles() ? 1 : 0));
	    activeEffects.add(effect);
	    tag.set("ActiveEffects", activeEffects);
	}

	saveData(tag, file);
    }

    /**
     * Writes the private isInvulnerable flag of the player's abilities through reflection. It
     * returns false for a null player or when the reflection fails, and true once the flag is set.
     * No abilities packet is sent from here.
     */
    @Override
    public boolean changeGodMode(Player player, boolean b) {
	if (player == null)
	    return false;

	EntityHuman human = ((CraftPlayer) player).getHandle();

	try {
	    PlayerAbilities plAb = human.abilities;
	    Field f = plAb.getClass().getDeclaredField("isInvulnerable");
	    f.setAccessible(true);
	    f.setBoolean(plAb, b);
	    return true;
	} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
	}
	return false;
    }

    /**
     * Reads the same abilities flag directly; unlike changeGodMode, it does not check for a null
     * player.
     */
    @Override
    public boolean getGodMode(Player player) {
	EntityHuman eh = ((CraftPlayer) player).getHandle();
	return eh.abilities.isInvulnerable;
    }

    /**
     * Calls initLighting on the chunk's server handle first and n on the same handle second, in
     * that order.
     */
    @Override
    public void relightChunk(Chunk chunk) {
	((CraftChunk) chunk).getHandle().initLighting();
        ((CraftChunk) chunk).getHandle().n();
    }

    /**
     * Sends the whole chunk again with a section mask of 65535, which has all sixteen low bits
     * set.
     */
    @Override
    public void resendChunk(Chunk chunk, Player player) {
        PacketPlayOutMapChunk mapPacket = new PacketPlayOutMapChunk(((CraftChunk)chunk).getHandle(), true, 65535);
        ((CraftPlayer)player).getHandle().playerConnection.sendPacket(mapPacket);
    }

    /**
     * Sends the same map chunk packet as resendChunk but with a section mask of 0, so no section
     * bits are set.
     */
    @Override
    public void unloadChunk(Chunk chunk, Player player) {
        PacketPlayOutMapChunk mapPacket = new PacketPlayOutMapChunk(((CraftChunk)chunk).getHandle(), true, 0);
        ((CraftPlayer)player).getHandle().playerConnection.sendPacket(mapPacket);
    }

    /**
     * This version has a single hand, so the main hand maps straight to the held item.
     */
    @Override
    public ItemStack getItemInMainHand(Player player) {
	return player.getInventory().getItemInHand();
    }

    @Override
    public void setItemInMainHand(Player player, ItemStack item) {
	player.getInventory().setItemInHand(item);
    }

    /**
     * Builds, but does not fire, a place event whose replaced state is the sign and whose item is
     * a new stack of the block's current type, with canBuild set to true.
     */
    @Override
    public BlockPlaceEvent createSignEvent(Block block, Sign sign, Player source) {
	return new BlockPlaceEvent(block, sign, block, new ItemStack(block.getType()), source, true);
    }

    /**
     * Builds the same event as createSignEvent; the two methods differ only in name.
     */
    @Override
    public BlockPlaceEvent placeSignEvent(Block block, Sign sign, Player source) {
	return new BlockPlaceEvent(block, sign, block, new ItemStack(block.getType()), source, true);
    }

    /**
     * Like the sign variants, but the block's current state stands in as the replaced state.
     */
    @Override
    public BlockPlaceEvent placeBlockEvent(Block block, Player source) {
	return new BlockPlaceEvent(block, block.getState(), block, new ItemStack(block.getType()), source, true);
    }

    /**
     * The maxPlayers field is declared on the superclass of the server's PlayerList, so the lookup
     * goes through getSuperclass. Any reflection failure is printed and leaves the limit
     * unchanged.
     */
    @Override
    public void changePlayerLimit(int amount) {
	MinecraftServer mc = ((CraftServer) Bukkit.getServer()).getServer();
	try {
	    PlayerList playerlist = mc.getPlayerList();

	    Field field = playerlist.getClass().getSuperclass().getDeclaredField("maxPlayers");
	    field.setAccessible(true);

	    field.setInt(playerlist, amount);

	} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
	    e.printStackTrace();
	}
    }

    /**
     * An empty attribute list returns the input unchanged. Otherwise an NMS copy receives a tag if
     * it had none, one AttributeModifiers compound is appended per attribute after any entries
     * already present, and a new Bukkit stack is returned. If the NMS copy is null, the original
     * item comes back.
     */
    @Override
    public ItemStack addAttributes(List<Attribute> attributes, ItemStack i) {

	if (attributes.isEmpty())
	    return i;
	net.minecraft.server.v1_8_R1.ItemStack nmsi = CraftItemStack.asNMSCopy(i);
	if (nmsi != null) {
	    NBTTagCompound tag = null;
	    if (nmsi.hasTag())
		tag = nmsi.getTag();
	    if (tag == null) {
		nmsi.setTag(new NBTTagCompound());
		tag = nmsi.getTag();
	    }

	    NBTTagList aModifiers = tag.getList("AttributeModifiers", 10);

	    for (Attribute attribute : attributes) {

		NBTTagCompound modifier = new NBTTagCompound();
		modifier.set("AttributeName", new NBTTagString(attribute.getType().getFullName()));
		modifier.set("Name", new NBTTagString(attribute.getType().getName()));
		modifier.set("Amount", new NBTTagDouble(attribute.getMod()));
		modifier.set("Operation", new NBTTagInt(attribute.getType().getAction()));
		modifier.set("Slot", new NBTTagString(attribute.getSlot().getName()));
		modifier.set("UUIDLeast", new NBTTagInt(1));
		modifier.set("UUIDMost", new NBTTagInt(1));

		aModifiers.add(modifier);
	    }
	    tag.set("AttributeModifiers", aModifiers);

	    nmsi.setTag(tag);
	    i = CraftItemStack.asBukkitCopy(nmsi);
	}
	return i;
    }

    /**
     * The next five methods are inert in this version: two do nothing, one returns the item as
     * given and two return null.
     */
    @Override
    public void updateCollisions(Player player, boolean hasGamemode, boolean hasPerm) {
    }

    @Override
    public void processEntity(Entity one, String version) {
    }

    @Override
    public ItemStack tryToMakeShulkerBox(ItemStack item) {
	return item;
    }

    @Override
    public Inventory getShulkerInv(org.bukkit.inventory.ItemStack item) {

	return null;
    }

    @Override
    public Inventory getShulkerInv(Block block) {
	return null;
    }

    /**
     * Reads the literal key Spigot.ticksLived, dot included, from the saved file of that UUID. It
     * returns 0 for a null UUID, a missing or unreadable file, or an absent key.
     */
    @Override
    public int getTickLived(UUID uuid) {

	if (uuid == null)
	    return 0;

	NBTTagCompound tag = getNBTTagC(uuid);

	if (tag == null)
	    return 0;

	if (!tag.hasKey("Spigot.ticksLived"))
	    return 0;

	return tag.getInt("Spigot.ticksLived");
    }

    /**
     * Same path layout as getFile(Player), built from a bare UUID so it works for offline players.
     */
    public File getFile(UUID uuid) {
	return new File(Bukkit.getWorlds().get(0).getWorldFolder(),
	    "playerdata" + File.separator + uuid + ".dat");
    }

    /**
     * Checks for the file before opening it. A missing file and any read exception both return
     * null.
     */
    public NBTTagCompound getNBTTagC(UUID playerUUID) {

	File file = getFile(playerUUID);

	if (!file.exists())
	    return null;

	FileInputStream is;
	try {
	    is = new FileInputStream(file);
	    NBTTagCompound c = NBTCompressedStreamTools.a(is);
	    is.close();
	    return c;
	} catch (Exception e) {
	}
	return null;
    }

    /**
     * No resurrection effect is shown in this version.
     */
    @Override
    public void showResurection(Player player) {
    }

    /**
     * Returns the numeric type id of the egg's entity, or 0 when getEggType finds none.
     */
    @Override
    public int getEggId(org.bukkit.inventory.ItemStack item) {

	EntityType type = getEggType(item);

	return type == null ? 0 : (int) type.getTypeId();
    }

    /**
     * A non-egg gives null. The item's data value is tried first through CMIEntityType.getById.
     * Failing that, the EntityTag id string has the minecraft: prefix removed and is upper-cased,
     * so minecraft:zombie becomes ZOMBIE before EntityType.fromName. An item with no tag throws
     * inside the try and yields null.
     */
    @Override
    public EntityType getEggType(org.bukkit.inventory.ItemStack item) {

	if (!CMIMaterial.isMonsterEgg(item.getType()))
	    return null;

	CMIEntityType eType = CMIEntityType.getById(item.getData().getData());

	if (eType != null)
	    return eType.getType();

	net.minecraft.server.v1_8_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);

	try {
	    return EntityType.fromName(nmsStack.getTag().getCompound("EntityTag").getString("id")
		.replace("minecraft:", "").toUpperCase());
	} catch (Exception e) {
	}
	return null;
    }

    /**
     * A non-egg or a type unknown to CMIEntityType returns the item unchanged. Otherwise
     * EntityTag.id receives the CMIEntityType name on an NMS copy and a new stack is returned. An
     * exception returns null rather than the input.
     */
    @Override
    public ItemStack setEggType(ItemStack item, EntityType type) {
	if (!CMIMaterial.isMonsterEgg(item.getType()))
	    return item;

	net.minecraft.server.v1_8_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);

	try {
	    NBTTagCompound tag = nmsStack.getTag();

	    if (tag == null)
		tag = new NBTTagCompound();

	    NBTTagCompound entityTag = tag.getCompound("EntityTag");

	    if (entityTag == null)
		entityTag = new NBTTagCompound();

	    CMIEntityType eType = CMIEntityType.getByName(type.toString());

	    if (eType == null)
		return item;

	    entityTag.setString("id",
		eType
		    .getName());

	    tag.set("EntityTag", entityTag);

	    nmsStack.setTag(tag);

	    return CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception e) {
	}
	return null;
    }

    /**
     * The debug printing and entity tag methods below do nothing in this version.
     */
    @Override
    public void printNBT(org.bukkit.inventory.ItemStack item, CommandSender sender) {
    }

    @Override
    public void printEntityTag(Entity en, Player sender) {

    }

    @Override
    public void setEntityTag(Entity en, String key, Object value) {
    }

    @Override
    public void printNBT(Object obj, int offset, CommandSender sender) {
    }

    /**
     * Stores Unbreakable as byte 1 or 0 on a copy, creating a tag if needed, and returns the new
     * stack. On an exception the trace is printed and the original item is returned.
     */
    @Override
    public ItemStack setUnbreakable(ItemStack item, boolean value) {
	net.minecraft.server.v1_8_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);

	try {
	    NBTTagCompound tag = nmsStack.getTag();

	    if (tag == null)
		tag = new NBTTagCompound();

	    tag.setByte("Unbreakable", (byte) (value ? 1 : 0));

	    nmsStack.setTag(tag);

	    return CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return item;
    }

    /**
     * Looks only at top-level keys of the item tag. It returns null when the item has no NMS copy,
     * no tag or no such key, and also after a printed exception.
     */
    @Override
    public String getNBTString(ItemStack item, String string) {

	net.minecraft.server.v1_8_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);

	if (nmsStack == null)
	    return null;

	try {

	    NBTTagCompound tag = nmsStack.getTag();

	    if (tag == null)
		return null;

	    if (!tag.hasKey(string))
		return null;

	    return tag.getString(string);
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return null;
    }

    /**
     * Sets a top-level string on a copy, creating a tag when missing. The input item itself is
     * never changed.
     */
    @Override
    public ItemStack setNBTString(ItemStack item, String string, String value) {

	net.minecraft.server.v1_8_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);

	if (nmsStack == null)
	    return item;

	try {

	    NBTTagCompound tag = nmsStack.getTag();

	    if (tag == null)
		tag = new NBTTagCompound();

	    tag.setString(string, value);

	    nmsStack.setTag(tag);

	    return CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return item;
    }

    /**
     * Returns the int only when the key exists, so a missing key gives null instead of 0;
     * exceptions are dropped silently.
     */
    @Override
    public Integer getNBTInt(ItemStack item, String string) {

	net.minecraft.server.v1_8_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);

	if (nmsStack == null)
	    return null;

	try {

	    NBTTagCompound tag = nmsStack.getTag();

	    if (tag == null)
		return null;

	    if (!tag.hasKey(string))
		return null;

	    return tag.getInt(string);
	} catch (Exception e) {
	}

	return null;
    }

    /**
     * A null value removes the key and any other value sets it. For example, setNBTInt(item, "x",
     * null) followed by getNBTInt(item, "x") returns null.
     */
    @Override
    public ItemStack setNBTInt(ItemStack item, String string, Integer value) {

	net.minecraft.server.v1_8_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);

	if (nmsStack == null)
	    return item;

	try {

	    NBTTagCompound tag = nmsStack.getTag();

	    if (tag == null)
		tag = new NBTTagCompound();

	    if (value == null)
		tag.remove(string);
	    else
		tag.setInt(string, value);

	    nmsStack.setTag(tag);

	    return CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return item;
    }

    /**
     * Long counterpart of getNBTInt: null when the key, the tag or the NMS copy is missing.
     */
    @Override
    public Long getNBTLong(ItemStack item, String string) {
	net.minecraft.server.v1_8_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);

	if (nmsStack == null)
	    return null;

	try {

	    NBTTagCompound tag = nmsStack.getTag();

	    if (tag == null)
		return null;

	    if (!tag.hasKey(string))
		return null;

	    return tag.getLong(string);
	} catch (Exception e) {
	}

	return null;
    }

    /**
     * A null value removes the key, as in setNBTInt; the result is always a new copy or the
     * original item.
     */
    @Override
    public ItemStack setNBTLong(ItemStack item, String string, Long value) {

	net.minecraft.server.v1_8_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);

	if (nmsStack == null)
	    return item;

	try {

	    NBTTagCompound tag = nmsStack.getTag();

	    if (tag == null)
		tag = new NBTTagCompound();

	    if (value == null)
		tag.remove(string);
	    else
		tag.setLong(string, value);

	    nmsStack.setTag(tag);

	    return CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return item;
    }

    /**
     * Never returns null: any missing copy, tag or key, or a printed exception, leaves the list
     * empty.
     */
    @Override
    public List<String> getNBTList(ItemStack item, String string) {

	net.minecraft.server.v1_8_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);

	List<String> list = new ArrayList<String>();

	if (nmsStack == null)
	    return list;

	try {

	    NBTTagCompound tag = nmsStack.getTag();

	    if (tag == null)
		return list;

	    if (!tag.hasKey(string))
		return list;

	    NBTTagList nbtList = tag.getList(string, 8); // HARDCODED num for Strings
	    for (int i = 0; i < nbtList.size(); i++) {
		list.add(nbtList.getString(i));
	    }

	    return list;

	} catch (Exception e) {
	    e.printStackTrace();
	}

	return list;
    }

    /**
     * The numeric id comes from calling getId on the enchantment reflectively. Only the first ench
     * entry whose short id matches is passed to a(i). The result is null when nothing matched,
     * when the item has no tag or on any exception; a new stack is returned only when an entry was
     * taken out.
     */
    @Override
    public ItemStack removeEnchantNbt(ItemStack item, Enchantment ench) {

	net.minecraft.server.v1_8_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
	if (nmsStack == null)
	    return null;

	try {

	    int id = (int) ench.getClass().getMethod("getId").invoke(ench);

	    NBTTagCompound tag = nmsStack.getTag();

	    boolean remove = false;

	    if (tag != null && tag.hasKey("ench")) {

		NBTTagList nbttaglist = tag.getList("ench", 10);

		// The loop stops at the first match, so duplicate entries with the same id stay in the
		// list after one call.
		for (int i = 0; i < nbttaglist.size(); ++i) {
		    if (nbttaglist.get(i).getShort("id") == id) {
			nbttaglist.a(i);
			remove = true;
			break;
		    }
		}
		if (remove) {
		    tag.set("ench", nbttaglist);
		}

		nmsStack.setTag(tag);
	    }

	    if (!remove)
		return null;

	    return CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return null;
    }

    /**
     * A null value removes the key; a non-null list, even an empty one, replaces the key with a
     * new string list holding its entries in the same order.
     */
    @Override
    public ItemStack setNBTList(ItemStack item, String string, List<String> value) {

	net.minecraft.server.v1_8_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);

	if (nmsStack == null)
	    return item;

	try {

	    NBTTagCompound tag = nmsStack.getTag();

	    if (tag == null)
		tag = new NBTTagCompound();

	    NBTTagList nbtList = new NBTTagList();

	    if (value != null)
		for (String one : value) {
		    nbtList.add(new NBTTagString(one));
		}

	    if (value == null)
		tag.remove(string);
	    else
		tag.set(string, nbtList);

	    nmsStack.setTag(tag);

	    return CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return item;
    }

    /**
     * Replaces the int resolved on a copy of the book. An item without a tag throws inside the
     * try, and the original item is returned.
     */
    @Override
    public ItemStack BookLockState(org.bukkit.inventory.ItemStack item, int b) {
	net.minecraft.server.v1_8_R1.ItemStack nmsi = CraftItemStack.asNMSCopy(item);

	try {

	    NBTTagCompound tag = nmsi.getTag();
	    tag.remove("resolved");
	    tag.setInt("resolved", b);
	    nmsi.setTag(tag);

	    return CraftItemStack.asBukkitCopy(nmsi);

	} catch (Exception ex) {
	    return item;
	}

    }

    /**
     * When check is true and the player can already build instantly, the method returns false
     * without touching the field. Otherwise it writes canInstantlyBuild through reflection and
     * returns true.
     */
    @Override
    public boolean changeInstaBuild(Player player, boolean b, boolean check) {
	EntityHuman human = ((CraftPlayer) player).getHandle();

	try {
	    PlayerAbilities plAb = human.abilities;

	    if (check) {
		if (human.abilities.canInstantlyBuild)
		    return false;
	    }

	    Field f = plAb.getClass().getDeclaredField("canInstantlyBuild");
	    f.setAccessible(true);
	    f.setBoolean(plAb, b);
	    return true;
	} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
	}
	return false;
    }

    /**
     * Only sends a game state change packet to this player; the server-side game mode stays as it
     * was. The result is always true.
     */
    @Override
    public boolean changeGameModePlayerSide(Player player, int gameMode) {
	CraftPlayer cPlayer = (CraftPlayer) player;
	PacketPlayOutGameStateChange packet = new PacketPlayOutGameStateChange(3, gameMode);
	cPlayer.getHandle().playerConnection.sendPacket(packet);
	return true;
    }

    /**
     * Returns the Bukkit material enum name, for example DIAMOND_SWORD, not a namespaced id.
     */
    @Override
    public String getItemMinecraftName(org.bukkit.inventory.ItemStack item) {
	return item.getType().name();
    }

    /**
     * Parses v into a tag that replaces the copy's whole tag, then copies the resulting meta onto
     * the passed item. The argument itself is changed and returned, unlike the other setters in
     * this class, which return new copies.
     */
    @Override
    public org.bukkit.inventory.ItemStack modifyItemStack(org.bukkit.inventory.ItemStack item, String v) {
	net.minecraft.server.v1_8_R1.ItemStack nmsi = CraftItemStack.asNMSCopy(item);
	nmsi.setTag(MojangsonParser.parse(v));
	item.setItemMeta(CraftItemStack.getItemMeta(nmsi));
	return item;
    }

    /**
     * Sets the last sent experience to -1, a value that real experience never has, so the server's
     * next comparison sees a difference.
     */
    @Override
    public void updateExpBar(Player player) {
	EntityPlayer ep = ((CraftPlayer) player).getHandle();
	ep.lastSentExp = -1;
    }

    /**
     * Looks the command up in the server's command map by name or alias; an unknown name gives
     * whatever the map returns for it.
     */
    @Override
    public Command getCommand(String name) {
	return ((CraftServer) Bukkit.getServer()).getCommandMap().getCommand(name);
    }

    /**
     * Builds an invisible, armless, baseless armor stand without gravity that is never added to
     * the world. Small stands get shifted, so a location at x 10, z 10 becomes 10.35, 9.9, and
     * they get a fixed right arm pose. Null or empty text, text that is empty after stripping
     * colour, and text made only of spaces, such as "   ", keep the name hidden.
     */
    @SuppressWarnings("deprecation")
    private static EntityArmorStand createStand(Location loc, String text, boolean small) {

	double x = loc.getX();
	double z = loc.getZ();
	if (small) {
	    x += 0.35D;
	    z -= 0.1D;
	}
	EntityArmorStand stand = new EntityArmorStand(((CraftWorld) loc.getWorld()).getHandle(), x, loc.getY(), z);

	stand.setInvisible(true);
	stand.setArms(false);
	stand.setBasePlate(false);
	stand.setSmall(small);
	stand.setGravity(false);
	if (small)
	    stand.setRightArmPose(new Vector3f(-15.0F, 45.0F, 0.0F));

	if ((text == null) || (text.isEmpty())) {
	    stand.setCustomNameVisible(false);

	} else {
	    stand.setCustomName(Util.CMIChatColor.translateAlternateColorCodes(text));
	    if (Util.CMIChatColor.stripColor(text).isEmpty()
		|| text.replace(" ", "").isEmpty()) {
		stand.setCustomNameVisible(false);
	    } else {
		stand.setCustomNameVisible(true);
	    }
	}

	// Writes a constant into the private field bB by reflection; a failure is printed and the
	// stand is still returned.
	try {
	    Field f = stand.getClass().getDeclaredField("bB");
	    f.setAccessible(true);
	    f.set(stand, 2039583);
	} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
	    e.printStackTrace();
	}

	return stand;
    }

    /**
     * Sends only to this player, in order: a spawn packet, a metadata packet, and, when an icon is
     * given, equipment in slot 0 with the icon. The returned watcher keeps the stand id, the stand
     * and the line type: staticIcon with an icon, plainText without. An exception gives null.
     */
    @Override
    public CMIDataWatcher spawnHologram(Player player, Location loc, String text, org.bukkit.inventory.ItemStack icon) {
	EntityArmorStand stand = createStand(loc, text, icon != null);

	CraftPlayer nPlayer = (CraftPlayer) player;

	try {

	    nPlayer.getHandle().playerConnection
		.sendPacket(new PacketPlayOutSpawnEntity(stand, 78));

	    try {
		nPlayer.getHandle().playerConnection
		    .sendPacket(new PacketPlayOutEntityMetadata(stand.getId(), stand.getDataWatcher(), false));

		if (icon != null) {
		    PacketPlayOutEntityEquipment packet = new PacketPlayOutEntityEquipment(stand.getId(), 0,
			CraftItemStack.asNMSCopy(icon));
		    nPlayer.getHandle().playerConnection
			.sendPacket(packet);
		}

		return new CMIDataWatcher(stand.getId(), stand,
		    icon != null ? CMIHoloLineType.staticIcon : CMIHoloLineType.plainText);
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	} catch (Exception ex) {
	    ex.printStackTrace();
	}

	return null;
    }

    /**
     * A null id does nothing. Otherwise one destroy packet for that id is sent only to this
     * player.
     */
    @Override
    public void removeHologram(Player player, Integer entityUid) {
	if (entityUid == null)
	    return;

	CraftPlayer nPlayer = (CraftPlayer) player;
	try {

	    PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(new int[] { entityUid });
	    nPlayer.getHandle().playerConnection
		.sendPacket(packet);

	} catch (Exception ex) {
	    ex.printStackTrace();
	}

    }

    @Override
    public void updateHologram(Player player, CMIDataWatcher watcher, String line,
	org.bukkit.inventory.ItemStack icon) {

	if (watcher == null)
	    return;

	EntityArmorStand stand = (EntityArmorStand) watcher.getStand();
	// Uses the same visibility rule and colour translation as createStand. The equipment packet
	// is sent on every update.
	if ((line == null) || (line.isEmpty())) {
	    stand.setCustomNameVisible(false);

	} else {
	    if (Util.CMIChatColor.stripColor(line).isEmpty()
		|| line.replace(" ", "").isEmpty()) {
		stand.setCustomNameVisible(false);
	    } else {
		stand.setCustomNameVisible(true);
	    }
	}
	// The name is set even when it stays hidden, so the next metadata packet always carries the
	// latest text.
	stand.setCustomName(Util.CMIChatColor.translateAlternateColorCodes(line));

	// The packet uses the id stored in the watcher, which spawnHologram took from the same stand.
	PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata(watcher.getId(), stand.getDataWatcher(),
	    true);

	CraftPlayer nPlayer = (CraftPlayer) player;

	try {
	    nPlayer.getHandle().playerConnection
		.sendPacket(packet);

	    PacketPlayOutEntityEquipment packet2 = new PacketPlayOutEntityEquipment(watcher.getId(), 0,
		CraftItemStack.asNMSCopy(icon));
	    nPlayer.getHandle().playerConnection
		.sendPacket(packet2);

	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }

    /**
     * Floating icons and clickable entities are not supported here and yield null.
     */
    @Override
    public CMIDataWatcher makeFloatingIcon(Player player, Location loc, org.bukkit.inventory.ItemStack icon) {
	return null;
    }

    @Override
    public FakeInfo spawnClickable(Player player, Location loc, Object ray, boolean floatingItem) {
	return null;
    }

    /**
     * Delegates straight to the Bukkit player sound call.
     */
    @Override
    public void playSound(Player p, Location loc, Sound sound, float volume, float pitch) {
	p.playSound(loc, sound, volume, pitch);
    }

    /**
     * Removes every textures property from the player's profile and then calls
     * updatePlayerViaPackets so viewers receive the changed profile. A null player returns false.
     */
    @Override
    public boolean clearSkin(Player player) {

	if (player == null)
	    return false;

	CraftPlayer nPlayer = (CraftPlayer) player;
	nPlayer.getProfile().getProperties().removeAll("textures");

	updatePlayerViaPackets(player);
	return true;
    }

    /**
     * Refreshes the player's profile for everyone online. The player itself receives info remove
     * and add, a respawn into the same environment, position, health, metadata and abilities; one
     * tick later, flight, the experience bar and op state are restored. Other players who can see
     * them get info remove and add, and an entity respawn only when in tracking range, followed by
     * metadata and the five equipment packets.
     */
    @Override
    public void updatePlayerViaPackets(Player player) {

	CraftPlayer cr = (CraftPlayer) player;
	CMIUser u = CMI.getInstance().getPlayerManager().getUser(player);

	EntityPlayer ep = cr.getHandle();
	int id = player.getEntityId();

	PacketPlayOutPlayerInfo destroy = new PacketPlayOutPlayerInfo(EnumPlayerInfoAction.REMOVE_PLAYER,
	    new EntityPlayer[] { cr.getHandle() });
	PacketPlayOutPlayerInfo create = new PacketPlayOutPlayerInfo(EnumPlayerInfoAction.ADD_PLAYER,
	    new EntityPlayer[] { cr.getHandle() });
	PacketPlayOutEntityDestroy destroyEntity = new PacketPlayOutEntityDestroy(new int[] { id });
	PacketPlayOutNamedEntitySpawn spawnEntity = new PacketPlayOutNamedEntitySpawn(ep);
	// These packets are built once and reused for every viewer. Equipment slots used here are 0
	// held item, 1 boots, 2 leggings, 3 chestplate and 4 helmet.
	PacketPlayOutEntityEquipment packet1 = new PacketPlayOutEntityEquipment(id, 4,
	    CraftItemStack.asNMSCopy(u.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Helmet)));
	PacketPlayOutEntityEquipment packet2 = new PacketPlayOutEntityEquipment(id, 3,
	    CraftItemStack.asNMSCopy(u.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.ChestPlate)));
	PacketPlayOutEntityEquipment packet3 = new PacketPlayOutEntityEquipment(id, 2,
	    CraftItemStack.asNMSCopy(u.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Pants)));
	PacketPlayOutEntityEquipment packet4 = new PacketPlayOutEntityEquipment(id, 1,
	    CraftItemStack.asNMSCopy(u.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Boots)));
	PacketPlayOutEntityEquipment packet5 = new PacketPlayOutEntityEquipment(id, 0,
	    CraftItemStack.asNMSCopy(u.getItemInHand()));
	PacketPlayOutEntityMetadata metaDataPacket = new PacketPlayOutEntityMetadata(id,
	    cr.getHandle().getDataWatcher(), true);
	PacketPlayOutAbilities abilities = new PacketPlayOutAbilities(cr.getHandle().abilities);

	for (Player pl : Bukkit.getOnlinePlayers()) {
	    PlayerConnection conn = ((CraftPlayer) pl).getHandle().playerConnection;

	    if (pl == player) {

		// Flight is read before the respawn packet goes out and reapplied in the scheduled task,
		// so a flying player is put back into flight.
		boolean flying = player.isFlying();

		conn.sendPacket(destroy);
		conn.sendPacket(create);

		Location loc = player.getLocation();
		PacketPlayOutPosition packet = new PacketPlayOutPosition(loc.getX(), loc.getY(), loc.getZ(),
		    loc.getYaw(), loc.getPitch(), null);
		conn.sendPacket(new PacketPlayOutRespawn(player.getWorld().getEnvironment().getId(),
		    ep.getWorld().getDifficulty(), ep.getWorld().worldData.getType(),
		    EnumGamemode.getById(player.getGameMode().getValue())));
		conn.sendPacket(packet);
		conn.sendPacket(new PacketPlayOutUpdateHealth((float) player.getHealth(), player.getFoodLevel(),
		    player.getSaturation()));

		conn.sendPacket(metaDataPacket);
		conn.sendPacket(abilities);

		// Runs on the next server tick. It re-adds the op entry for the profile and recalculates
		// permissions only for players who are op.
		Bukkit.getScheduler().runTask(CMI.getInstance(), new Runnable() {
		    @Override
		    public void run() {

			if (flying) {
			    player.setAllowFlight(true);
			    player.setFlying(true);
			}

			updateExpBar(player);

			if (player.isOp()) {
			    ((CraftServer) Bukkit.getServer()).getHandle().addOp(cr.getProfile());
			    cr.recalculatePermissions();
			}
		    }
		});
		continue;
	    } else {
		if (!pl.canSee(player))
		    continue;

		conn.sendPacket(destroy);
		conn.sendPacket(create);
		// Only viewers closer than the world's tracking range get the entity destroy and respawn.
		// With a range of 48, a viewer 60 blocks away still gets the info, metadata and equipment
		// packets but no respawn.
		if (CMI.getInstance().getUtilManager().getDistance(pl.getLocation(), player.getLocation()) < CMI
		    .getInstance().getUtilManager().getPlayerTrackingRange(player.getWorld())) {
		    conn.sendPacket(destroyEntity);
		    conn.sendPacket(spawnEntity);
		}
		conn.sendPacket(metaDataPacket);
		conn.sendPacket(packet1);
		conn.sendPacket(packet2);
		conn.sendPacket(packet3);
		conn.sendPacket(packet4);
		conn.sendPacket(packet5);
	    }
	}
    }

    @Override
    public void loadAdvancement(NamespacedKey key, String jsonObject) {
    }

    @Override
    public void removeAdvancement(CMIAdvancement name) {

    }

    /**
     * Maps the Effect name to a CMIParticle and makes it colourable with amount 0 and speed 1. The
     * colour is taken from the java.awt.Color components in blue, green, red order via fromBGR,
     * then passed on to the CMIEffect overload.
     */
    @Override
    public void playEffect(Player player, Location location, Effect effect, Color color) {

	CMIEffectManager.CMIParticle particle = CMIEffectManager.CMIParticle.getCMIParticle(effect.name());
	CMIEffect ef = new CMIEffect(particle);
	ef.setAmount(0);
	ef.setSpeed(1);
	ef.setColor(org.bukkit.Color.fromBGR(color.getBlue(), color.getGreen(), color.getRed()));
	playEffect(player, location, ef);

	playEffect(player, location, ef);
    }

    /**
     * Wraps an Effect into a CMIEffect with the given offset, speed and amount, then defers to the
     * CMIEffect overload.
     */
    @Override
    public void playEffect(Player player, Location location, Effect effect, float offsetX, float offsetY,
	float offsetZ, float speed, int amount) {

	CMIEffectManager.CMIParticle particle = CMIEffectManager.CMIParticle.getCMIParticle(effect.name());
	CMIEffect ef = new CMIEffect(particle);
	ef.setAmount(amount);
	ef.setOffset(new Vector(offsetX, offsetY, offsetZ));
	ef.setSpeed(speed);

	playEffect(player, location, ef);
    }

    /**
     * Same as the previous overload but starts from a CMIParticle, so no name lookup is needed.
     */
    @Override
    public void playEffect(Player player, Location location, CMIEffectManager.CMIParticle particle, float offsetX,
	float offsetY, float offsetZ, float speed, int amount) {

	CMIEffect ef = new CMIEffect(particle);
	ef.setAmount(amount);
	ef.setOffset(new Vector(offsetX, offsetY, offsetZ));
	ef.setSpeed(speed);

	playEffect(player, location, ef);
    }

    /**
     * Nothing is sent when the location, effect, world or underlying Effect is null, when the
     * particle is not a packet particle, when the player has no connection, or when the player is
     * in another world. Only this player receives the packet.
     */
    @Override
    public void playEffect(Player player, Location location, CMIEffect cmiEffect) {

	if (location == null || cmiEffect == null)
	    return;

	World obw = location.getWorld();

	if (obw == null)
	    return;

	PacketPlayOutWorldParticles packet = null;

	if (cmiEffect.getParticle().getEffect() == null)
	    return;

	if (cmiEffect.getParticle().isParticle()) {
	    EnumParticle ef = null;

	    Effect ef1 = cmiEffect.getParticle().getEffect();

	    ef = cmiEffect.getParticle().getEnumParticle() == null ? null
		: (EnumParticle) cmiEffect.getParticle().getEnumParticle();

	    int[] data = cmiEffect.getParticle().getExtra();

	    if (ef == null) {
		// Particle names are compared without underscores and without regard to case, against the
		// Effect name first, then the particle name, then the secondary name, and the first enum
		// value that matches wins. For example, FIREWORKS_SPARK and FIREWORKSSPARK match.
		for (EnumParticle one : EnumParticle.values()) {
		    if (ef1.name().replace("_", "")
			.equalsIgnoreCase(one.toString().replace("_", ""))) {
			ef = one;
			if (cmiEffect.getParticle().getEffect().getData() != null) {
			    if (cmiEffect.getParticle().getEffect().equals(Material.class))
				data = new int[1];
			    else
				data = new int[1];
			}
			break;
		    }
		    if (cmiEffect.getParticle().getName().replace("_", "")
			.equalsIgnoreCase(one.toString().replace("_", ""))) {
			ef = one;
			if (cmiEffect.getParticle().getEffect().getData() != null) {
			    if (cmiEffect.getParticle().getEffect().equals(Material.class))
				data = new int[1];
			    else
				data = new int[1];
			}
			break;
		    }
		    if (cmiEffect.getParticle().getSecondaryName().replace("_", "")
			.equalsIgnoreCase(one.toString().replace("_", ""))) {
			ef = one;
			if (cmiEffect.getParticle().getEffect().getData() != null) {
			    if (cmiEffect.getParticle().getEffect().equals(Material.class))
				data = new int[1];
			    else
				data = new int[1];
			}
			break;
		    }
		}
		// When the particle had no stored extra data and no match replaced it, an empty array is
		// sent as data.
		if (data == null)
		    data = new int[0];
	    }

	    if (ef == null)
		return;

	    if (cmiEffect.getParticle().getEnumParticle() == null) {
		// Making sure next time we will know this effect and no need to search again
		cmiEffect.getParticle().setEnumParticle(ef);
		cmiEffect.getParticle().setExtra(data);
	    }

	    // Coordinates and offsets are narrowed to float for the packet, so very large coordinates
	    // lose precision.
	    packet = new PacketPlayOutWorldParticles(ef, true, (float) location
		.getX(), (float) location.getY(), (float) location.getZ(), (float) cmiEffect.getOffset().getX(),
		(float) cmiEffect.getOffset().getY(), (float) cmiEffect.getOffset().getZ(), cmiEffect.getSpeed(),
		cmiEffect.getAmount(), data);
	}

	CraftPlayer cPlayer = (CraftPlayer) player;

	if (cPlayer.getHandle().playerConnection == null)
	    return;

	if (!location.getWorld().equals(cPlayer.getWorld()))
	    return;

	if (packet == null)
	    return;

	cPlayer.getHandle().playerConnection
	    .sendPacket(packet);

    }

    /**
     * Refuses, returning false, when the player is dead or at zero health, has no connection, or
     * rides a vehicle. An open container is closed first. A move within one world goes through the
     * connection's teleport, while a move between worlds goes through moveToWorld with the target
     * dimension. The result is true whenever a move was started.
     */
    @Override
    public boolean forceTeleport(Player player, Location loc) {

	EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();

	if (entityPlayer.getHealth() == 0F || entityPlayer.dead)
	    return false;

	if (entityPlayer.playerConnection == null)
	    return false;

	if (entityPlayer.vehicle != null)
	    return false;

	Location from = player.getLocation();
	Location to = loc;

	WorldServer fromWorld = ((CraftWorld) from.getWorld()).getHandle();
	WorldServer toWorld = ((CraftWorld) to.getWorld()).getHandle();

	if (((CraftPlayer) player).getHandle().activeContainer != ((CraftPlayer) player).getHandle().defaultContainer)
	    ((CraftPlayer) player).getHandle().closeInventory();

	if (fromWorld == toWorld) {
	    // Same world teleport
	    entityPlayer.playerConnection
		.teleport(to);
	} else {
	    ((CraftServer) Bukkit.getServer()).getHandle().moveToWorld(
		entityPlayer, toWorld.dimension, true, to, true);
	}
	return true;

    }

    /**
     * Block states are not read in this version; the map is always empty.
     */
    @Override
    public HashMap<BlockStateType, String> getBlockStates(Block block) {
	HashMap<BlockStateType, String> states = new HashMap<BlockStateType, String>();
	return states;
    }

    /**
     * The block hit box is returned unchanged in this version.
     */
    @Override
    public CMIHitBox getBlockHitBox(CMIHitBox box) {
        return box;
    }

    /**
     * Without an entity, the box is set to min 1,1,1 and max 0,0,0, so min lies above max on every
     * axis. A NoSuchMethodError is swallowed and leaves the box as it was.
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
			AxisAlignedBB boundingBox = ((CraftEntity) entity).getHandle().getBoundingBox();
			// Fields a, b and c of the bounding box go to the min corner and d, e and f to the max
			// corner, in x, y, z order.
			box.setMin(new Vector(boundingBox.a, boundingBox.b, boundingBox.c));
			box.setMax(new Vector(boundingBox.d, boundingBox.e, boundingBox.f));
		} catch (NoSuchMethodError e) {}

		return box;
    }

    /**
     * Distance is clamped to 1..120, so 0 becomes 1 and 200 becomes 120. The ray starts at eye
     * height and ends that many blocks along the normalized look direction.
     */
    @Override
    public Block getBlockLookingAt(Player p, int i, boolean stop) {
	if (p == null)
	    return null;
	if (i < 1)
	    i = 1;
	if (i > 120)
	    i = 120;
	Location loc = p.getLocation().clone();
	loc.add(0, p.getEyeHeight(), 0);
	Vector start = loc.toVector();
	Vector offset = loc.getDirection().normalize().multiply(i);
	Vector end = start.clone().add(offset);
	return getBlockLookingAt(p.getWorld(), start, end, stop);
    }

    /**
     * The stop flag goes straight to the world's rayTrace. No hit gives null; otherwise the block
     * at the hit position's coordinates is returned.
     */
    @Override
    public Block getBlockLookingAt(World world, Vector start, Vector end, boolean stop) {

	MovingObjectPosition obj = ((CraftWorld) world).getHandle().rayTrace(new Vec3D(start.getX(),
	    start.getY(), start.getZ()), new Vec3D(end.getX(), end.getY(), end.getZ()), stop);

	if (obj == null)
	    return null;

	return world.getBlockAt((int) obj.a().getX(), (int) obj.a().getY(), (int) obj.a().getZ());
    }

    /**
     * Builds an unspawned player entity that reuses the real player's UUID under the given name
     * and passes the real entity id to d. Its list name is the user's display name after colour
     * translation. It is returned as Object to fit the interface.
     */
    @SuppressWarnings("deprecation")
    @Override
    public Object createFakeEntityForTablist(Player player, String name) {
	CMIUser user = CMI.getInstance().getPlayerManager().getUser(player);
	MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
	WorldServer world = server.getWorldServer(0);
	GameProfile profile = new GameProfile(player.getUniqueId(), name);
	EntityPlayer npc = new EntityPlayer(server, world, profile,
	    new PlayerInteractManager(world));

	npc.getBukkitEntity().getHandle().d(player.getEntityId());

	try {
	    npc.listName = new ChatComponentText(Util.CMIChatColor.translateAlternateColorCodes(user.getDisplayName()));
	} catch (IllegalArgumentException | SecurityException e) {
	    e.printStackTrace();
	}

	return npc;
    }

    /**
     * Both packets go to the first argument's connection. The entry is always removed, and added
     * back only when that player can see the viewer.
     */
    @Override
    public void sendPacketsForTablistSort(Player player, Player viewer, Object en) {
	PacketPlayOutPlayerInfo packet1 = new PacketPlayOutPlayerInfo(EnumPlayerInfoAction.REMOVE_PLAYER,
	    new EntityPlayer[] { (EntityPlayer) en });
	((CraftPlayer) player).getHandle().playerConnection
	    .sendPacket(packet1);

	if (player.canSee(viewer)) {
	    PacketPlayOutPlayerInfo packet2 = new PacketPlayOutPlayerInfo(EnumPlayerInfoAction.ADD_PLAYER,
		new EntityPlayer[] { (EntityPlayer) en });
	    ((CraftPlayer) player).getHandle().playerConnection
		.sendPacket(packet2);
	}

    }

}
