/*
 * Adapts CMI's NMS interface to the 1_11_R1 server internals, working through CraftBukkit handles,
 * NMS NBT types and raw packets. Saved player data is edited in a load, modify, save cycle: a
 * getNBTTagC overload reads playerdata/<uuid>.dat from the first world, helpers such as
 * setMiscLocation or setPotionEffects change the compound, and saveData writes it back, with a
 * null read meaning the file is left alone. Most item NBT edits convert the Bukkit stack to an NMS
 * copy, change its tag and return a fresh Bukkit copy. Holograms, clickable fakes, tab list
 * entries, particles and player refreshes exist only on clients, as packets sent to chosen
 * connections, and clickable fakes are recorded in PacketHandler.fakeEntities.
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
import com.mojang.authlib.properties.PropertyMap;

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

import net.minecraft.server.v1_11_R1.BlockPosition;
import net.minecraft.server.v1_11_R1.DamageSource;
import net.minecraft.server.v1_11_R1.EntityArmorStand;
import net.minecraft.server.v1_11_R1.EntityHuman;
import net.minecraft.server.v1_11_R1.EntityItem;
import net.minecraft.server.v1_11_R1.EntityMagmaCube;
import net.minecraft.server.v1_11_R1.EntityPlayer;
import net.minecraft.server.v1_11_R1.EntitySlime;
import net.minecraft.server.v1_11_R1.EnumGamemode;
import net.minecraft.server.v1_11_R1.EnumItemSlot;
import net.minecraft.server.v1_11_R1.EnumParticle;
import net.minecraft.server.v1_11_R1.EnumProtocolDirection;
import net.minecraft.server.v1_11_R1.Items;
import net.minecraft.server.v1_11_R1.MinecraftKey;
import net.minecraft.server.v1_11_R1.MinecraftServer;
import net.minecraft.server.v1_11_R1.MobEffect;
import net.minecraft.server.v1_11_R1.MobEffects;
import net.minecraft.server.v1_11_R1.MojangsonParseException;
import net.minecraft.server.v1_11_R1.MojangsonParser;
import net.minecraft.server.v1_11_R1.MovingObjectPosition;
import net.minecraft.server.v1_11_R1.NBTCompressedStreamTools;
import net.minecraft.server.v1_11_R1.NBTTagCompound;
import net.minecraft.server.v1_11_R1.NBTTagDouble;
import net.minecraft.server.v1_11_R1.NBTTagFloat;
import net.minecraft.server.v1_11_R1.NBTTagInt;
import net.minecraft.server.v1_11_R1.NBTTagList;
import net.minecraft.server.v1_11_R1.NBTTagString;
import net.minecraft.server.v1_11_R1.NetworkManager;
import net.minecraft.server.v1_11_R1.PacketPlayOutAbilities;
import net.minecraft.server.v1_11_R1.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment;
import net.minecraft.server.v1_11_R1.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_11_R1.PacketPlayOutGameStateChange;
import net.minecraft.server.v1_11_R1.PacketPlayOutMapChunk;
import net.minecraft.server.v1_11_R1.PacketPlayOutMount;
import net.minecraft.server.v1_11_R1.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo;
import net.minecraft.server.v1_11_R1.PacketPlayOutPosition;
import net.minecraft.server.v1_11_R1.PacketPlayOutRespawn;
import net.minecraft.server.v1_11_R1.PacketPlayOutScoreboardTeam;
import net.minecraft.server.v1_11_R1.PacketPlayOutSpawnEntity;
import net.minecraft.server.v1_11_R1.PacketPlayOutSpawnEntityLiving;
import net.minecraft.server.v1_11_R1.PacketPlayOutUpdateHealth;
import net.minecraft.server.v1_11_R1.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_11_R1.PlayerAbilities;
import net.minecraft.server.v1_11_R1.PlayerConnection;
import net.minecraft.server.v1_11_R1.PlayerInteractManager;
import net.minecraft.server.v1_11_R1.PlayerList;
import net.minecraft.server.v1_11_R1.StatisticList;
import net.minecraft.server.v1_11_R1.Vec3D;
import net.minecraft.server.v1_11_R1.Vector3f;
import net.minecraft.server.v1_11_R1.WorldServer;

import org.bukkit.Bukkit;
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
import org.bukkit.craftbukkit.v1_11_R1.CraftChunk;
import org.bukkit.craftbukkit.v1_11_R1.CraftServer;
import org.bukkit.craftbukkit.v1_11_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_11_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Llama;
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
 * Holds no fields. Every call works only from its arguments, the running server and CMI's
 * singletons, so one instance can serve all callers.
 */
public class v1_11_R1 implements NMS {

    /**
     * Builds a server-side player object for a user who may be offline, from their UUID and name,
     * placed in the first loaded world, and then loadData fills it from that player's saved data.
     * Any exception yields null, as does a missing Bukkit view. The method is synchronized, as is
     * createFakeOperator, so on one instance the two never build entities at the same time.
     */
    @Override
    public synchronized Player getPlayer(CMIUser user) {
	try {
	    GameProfile gp = new GameProfile(user.getUniqueId(), user.getName());

	    MinecraftServer minecraftServer = ((CraftServer) Bukkit.getServer()).getServer();
	    EntityPlayer entity = new EntityPlayer(minecraftServer, minecraftServer.getWorldServer(0), gp, new PlayerInteractManager(minecraftServer.getWorldServer(0)));

	    Player target = entity.getBukkitEntity();
	    if (target == null)
		return null;

	    target.loadData();
	    return target;
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * Creates an opped player entity from CMI's fake user UUID and name. Unlike getPlayer, it
     * attaches a PlayerConnection over a new serverbound NetworkManager and stores a loopback
     * InetSocketAddress in that manager's l field. Nothing is loaded from disk, and any exception
     * returns null.
     */
    @Override
    public synchronized Player createFakeOperator() {
	try {
	    GameProfile gp = new GameProfile(CMI.getInstance().getPlayerManager().getFakeUserUUID(), CMI.getInstance().getPlayerManager().getFakeUserName());

	    MinecraftServer minecraftServer = ((CraftServer) Bukkit.getServer()).getServer();
	    EntityPlayer entity = new EntityPlayer(minecraftServer, minecraftServer.getWorldServer(0), gp, new PlayerInteractManager(minecraftServer.getWorldServer(0)));
	    entity.playerConnection = new PlayerConnection(minecraftServer, new NetworkManager(EnumProtocolDirection.SERVERBOUND), entity);
	    entity.playerConnection.networkManager.l = new InetSocketAddress("127.0.0.1", 25566);

	    Player target = entity.getBukkitEntity();
	    target.setOp(true);

	    return target;
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * Left empty, so calling it has no effect.
     */
    @Override
    public void unloadData(Player player) {
    }

    /**
     * Reads a whole compressed NBT file into a compound. A missing file or any read error returns
     * null instead of throwing, and callers such as setMiscLocation and clearPotionEffects treat
     * null as a reason to skip the edit.
     */
    public NBTTagCompound getNBTTagC(File file) {

	try {
	    FileInputStream fileinputstream = new FileInputStream(file);
	    NBTTagCompound data = NBTCompressedStreamTools.a(fileinputstream);
	    fileinputstream.close();
	    return data;
	} catch (FileNotFoundException e) {
	    // ignore this error
	} catch (IOException e) {
	    // ignore
	}
	return null;
    }

    /**
     * Same read as the File overload, on the path that getFile builds from the player's UUID.
     */
    public NBTTagCompound getNBTTagC(Player player) {
	File file = getFile(player);

	try {
	    FileInputStream fileinputstream = new FileInputStream(file);
	    NBTTagCompound data = NBTCompressedStreamTools.a(fileinputstream);
	    fileinputstream.close();
	    return data;
	} catch (FileNotFoundException e) {
	    // ignore this error
	} catch (IOException e) {
	    // ignore
	}
	return null;
    }

    /**
     * Resolves to playerdata/<uuid>.dat inside the folder of Bukkit's first world, whichever world
     * the player is in.
     */
    public File getFile(Player player) {
	return new File(Bukkit.getWorlds().get(0).getWorldFolder(), "playerdata" + File.separator + player.getUniqueId() + ".dat");
    }

    /**
     * Rebuilds the world UUID from the two longs stored in the file and asks CMI's util manager
     * for that world's name. An unreadable file gives null.
     */
    @Override
    public String getWorldName(File file) {
	NBTTagCompound data = getNBTTagC(file);
	if (data == null)
	    return null;

	long most = getUUIDWorldMost(data);
	long least = getUUIDWorldLeast(data);
	UUID uuid = new UUID(most, least);

	return CMI.getInstance().getUtilManager().getWorldName(uuid);
    }

    /**
     * Combines the three NBT readers into a Location. The world can be null when no loaded world
     * has the stored UUID, because Bukkit.getWorld returns null in that case. Index 0 of the view
     * array is yaw and index 1 is pitch, the order setLocationView writes.
     */
    public Location getMiscLocation(NBTTagCompound data) {
	World world = getLocationWorld(data);
	double[] xyz = getLocationPosition(data);
	Float[] yawpitch = getLocationView(data);
	Location loc = new Location(world, xyz[0], xyz[1], xyz[2]);
	loc.setPitch(yawpitch[1]);
	loc.setYaw(yawpitch[0]);
	return loc;
    }

    public double[] getLocationPosition(NBTTagCompound data) {
	double[] xyz = new double[3];

	// Type 6 is the id that printNBT's switch reads as a double, which matches the NBTTagDouble
	// entries that setLocationPosition writes. The values taken at indices 0, 1 and 2 go to x, y
	// and z.
	NBTTagList pos = data.getList("Pos", 6);

	xyz[0] = pos.e(0);
	xyz[1] = pos.e(1);
	xyz[2] = pos.e(2);

	return xyz;
    }

    public Float[] getLocationView(NBTTagCompound data) {
	Float[] yawpitch = new Float[2];

	// Type 5 is the float id in printNBT's switch, which matches the NBTTagFloat pair that
	// setLocationView writes.
	NBTTagList rot = data.getList("Rotation", 5);

	yawpitch[0] = rot.f(0);
	yawpitch[1] = rot.f(1);

	return yawpitch;
    }

    /**
     * Load, modify, save. The file is rewritten only when it could be read, so a missing or
     * corrupt file is left untouched rather than replaced by a compound holding just the location.
     */
    @Override
    public void setMiscLocation(File file, Location location) {
	NBTTagCompound data = getNBTTagC(file);

	if (data == null)
	    return;

	data = setMiscLocation(location, data);

	saveData(data, file);
    }

    /**
     * Player variant of the same load, modify, save sequence, using getFile(player) for both the
     * read and the write.
     */
    @Override
    public void setMiscLocation(Player player, Location location) {
	NBTTagCompound data = getNBTTagC(player);

	if (data == null)
	    return;

	data = setMiscLocation(location, data);

	saveData(data, player);
    }

    /**
     * Returns the same compound it was given, so the setters can be chained as in setMiscLocation.
     */
    private static NBTTagCompound setDimension(NBTTagCompound nbt, int v) {
	nbt.setInt("Dimension", v);
	return nbt;
    }

    /**
     * Stores a world UUID as its two 64-bit halves under separate long keys. getLocationWorld
     * rebuilds it with new UUID(most, least), so the halves must not be swapped.
     */
    private static NBTTagCompound setLocationWorld(NBTTagCompound nbt, long least, long most) {
	NBTTagCompound data = setUUIDWorldLeast(nbt, least);
	data = setUUIDWorldMost(data, most);
	return data;
    }

    private static NBTTagCompound setUUIDWorldLeast(NBTTagCompound nbt, long v) {
	nbt.setLong("WorldUUIDLeast", v);
	return nbt;
    }

    /**
     * Reads lastKnownName from the nested bukkit compound rather than from a top-level key.
     */
    public static String getName(NBTTagCompound nbt) {
	NBTTagCompound bukkit = nbt.getCompound("bukkit");
	return bukkit.getString("lastKnownName");
    }

    private static NBTTagCompound setUUIDWorldMost(NBTTagCompound nbt, long v) {
	nbt.setLong("WorldUUIDMost", v);
	return nbt;
    }

    public static World getLocationWorld(NBTTagCompound nbt) {
	long most = getUUIDWorldMost(nbt);
	long least = getUUIDWorldLeast(nbt);
	UUID uuid = new UUID(most, least);

	World world = Bukkit.getWorld(uuid);
	return world;
    }

    private static long getUUIDWorldMost(NBTTagCompound nbt) {
	return nbt.getLong("WorldUUIDMost");
    }

    private static long getUUIDWorldLeast(NBTTagCompound nbt) {
	return nbt.getLong("WorldUUIDLeast");
    }

    /**
     * Writes every location key in this order: world UUID halves, dimension from the world's
     * environment id, Pos, then Rotation. Each helper changes and returns the same compound, so
     * the reassignments never switch objects. The location must have a non-null world, because
     * both the UUID and the environment are read from it.
     */
    public NBTTagCompound setMiscLocation(Location location, NBTTagCompound data) {
	data = setLocationWorld(data, location.getWorld().getUID().getLeastSignificantBits(), location.getWorld().getUID().getMostSignificantBits());
	data = setDimension(data, location.getWorld().getEnvironment().getId());
	data = setLocationPosition(data, location.getX(), location.getY(), location.getZ());
	data = setLocationView(data, location.getYaw(), location.getPitch());
	return data;
    }

    /**
     * Replaces any existing Pos list with a fresh three-element double list in x, y, z order, the
     * order that getLocationPosition reads back.
     */
    public static NBTTagCompound setLocationPosition(NBTTagCompound nbt, double x, double y, double z) {
	NBTTagList position = new NBTTagList();
	position.add(new NBTTagDouble(x));
	position.add(new NBTTagDouble(y));
	position.add(new NBTTagDouble(z));
	nbt.set("Pos", position);
	return nbt;
    }

    /**
     * Replaces Rotation with a two-element float list, yaw first and pitch second.
     */
    public static NBTTagCompound setLocationView(NBTTagCompound nbt, float yaw, float pitch) {
	NBTTagList rotation = new NBTTagList();
	rotation.add(new NBTTagFloat(yaw));
	rotation.add(new NBTTagFloat(pitch));
	nbt.set("Rotation", rotation);
	return nbt;
    }

    /**
     * Overwrites the file with the compound in compressed NBT form. A null compound is ignored, so
     * a failed read upstream never empties the file. Write errors are swallowed, which leaves the
     * caller no signal.
     */
    public static void saveData(NBTTagCompound data, File file) {
	if (data == null)
	    return;

	try {
	    FileOutputStream fileoutputstream = new FileOutputStream(file);
	    NBTCompressedStreamTools.a(data, fileoutputstream);
	    fileoutputstream.close();
	} catch (Exception exception) {
	    // Ignore
	}
    }

    /**
     * Same write as the static variant, aimed at getFile(player).
     */
    public void saveData(NBTTagCompound data, Player player) {
	if (data == null)
	    return;

	try {
	    FileOutputStream fileoutputstream = new FileOutputStream(getFile(player));
	    NBTCompressedStreamTools.a(data, fileoutputstream);
	    fileoutputstream.close();
	} catch (Exception exception) {
	    // Ignore
	}
    }

    /**
     * Works on the saved data file rather than the live entity.
     */
    @Override
    public void clearPotionEffects(Player player) {
	clearPotionEffects(getFile(player));
    }

    /**
     * Removing ActiveEffects drops every stored effect at once. A file that cannot be read is not
     * touched.
     */
    public void clearPotionEffects(File file) {
	NBTTagCompound data = getNBTTagC(file);

	if (data == null)
	    return;

	data.remove("ActiveEffects");
	saveData(data, file);
    }

    /**
     * Delegates to the file variant. Like clearPotionEffects, it edits the saved data rather than
     * the live player.
     */
    @Override
    public void setPotionEffects(Player player, PotionEffect effect) {
	setPotionEffects(effect, getFile(player));
    }

    /**
     * Inserts or updates one effect in the saved ActiveEffects list, keyed by the effect type's
     * id. Type 10 asks for a list of compounds. An entry with the same Id is updated in place, and
     * otherwise a new compound is appended. For example, saving Speed at amplifier 1 for 600 ticks
     * when the file already holds Speed at amplifier 0 rewrites that entry's Amplifier to 1 and
     * Duration to 600 instead of adding a second Speed entry.
     */
    public void setPotionEffects(PotionEffect effect, File file) {
	NBTTagCompound data = getNBTTagC(file);

	if (data == null)
	    return;

	NBTTagList effects = data.getList("ActiveEffects", 10);

	boolean found = false;
	// Because of the break, only the first entry with a matching Id is updated, and any later
	// duplicates stay as they are.
	for (int i = 0; i < effects.size(); ++i) {
	    NBTTagCompound effectPart = effects.get(i);
	    if (effectPart.getByte("Id") != effect.getType().getId())
		continue;
	    found = true;

	    effectPart.setByte("Ambient", (byte) (effect.isAmbient() ? 1 : 0));
	    // The amplifier is narrowed to a byte, so values above 127 wrap to negative numbers.
	    effectPart.setByte("Amplifier", (byte) effect.getAmplifier());
	    effectPart.setInt("Duration", effect.getDuration());
	    effectPart.setByte("ShowParticles", (byte) (effect.hasParticles() ? 1 : 0));

	    effects.a(i, effectPart);
	    break;
	}

	if (!found) {

	    NBTTagCompound effectPart = new NBTTagCompound();
	    effectPart.setByte("Ambient", (byte) (effect.isAmbient() ? 1 : 0));
	    effectPart.setByte("Amplifier", (byte) effect.getAmplifier());
	    effectPart.setInt("Duration", effect.getDuration());
	    effectPart.setByte("Id", (byte) effect.getType().getId());
	    effectPart.setByte("ShowParticles", (byte) (effect.hasParticles() ? 1 : 0));

	    effects.add(effectPart);
	}

	// Setting the list back covers the case where getList returned a new empty list that is not
	// yet attached to the compound.
	data.set("ActiveEffects", effects);

	saveData(data, file);
    }

    /**
     * Recomputes the chunk's lighting, then walks block columns from the chunk's block origin and
     * passes every position from y 0 up to the column's highest block to the world's w method.
     */
    @Override
    public void relightChunk(org.bukkit.Chunk chunk) {
	net.minecraft.server.v1_11_R1.Chunk chunk1 = ((CraftChunk) chunk).getHandle();
	chunk1.initLighting();

	World world = chunk.getWorld();

	CraftWorld cworld = (CraftWorld) world;
	WorldServer w = cworld.getHandle();

	// Block coordinates are chunk coordinates times 16, so chunk x 3 starts at block x 48.
	int xStart = chunk.getX() * 16;
	int zStart = chunk.getZ() * 16;

	for (int x = xStart; x <= xStart + 16; x++)
	    for (int z = zStart; z <= zStart + 16; z++)
		for (int y = 0, top = world.getHighestBlockYAt(x, z); y <= top; y++)
		    w.w(new BlockPosition(x, y, z));
    }

    /**
     * Sends the client a map-chunk packet built from the chunk handle with 65535 as its second
     * argument.
     */
    @Override
    public void resendChunk(org.bukkit.Chunk chunk, Player player) {
	PacketPlayOutMapChunk packet = new PacketPlayOutMapChunk(((CraftChunk) chunk).getHandle(), 65535);
	((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
    }

    /**
     * Builds the same packet as resendChunk, except that the second argument is 0 instead of
     * 65535.
     */
    @Override
    public void unloadChunk(org.bukkit.Chunk chunk, Player player) {
	PacketPlayOutMapChunk packet = new PacketPlayOutMapChunk(((CraftChunk) chunk).getHandle(), 0);
	((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
    }

    @Override
    public ItemStack getItemInMainHand(Player player) {
	return player.getInventory().getItemInMainHand();
    }

    @Override
    public void setItemInMainHand(Player player, ItemStack itemStack) {
	player.getInventory().setItemInMainHand(itemStack);
    }

    /**
     * Builds the event as a main-hand placement whose item is of the block's current type. The
     * block is also passed as its own placed-against block, and canBuild is true.
     */
    @Override
    public BlockPlaceEvent createSignEvent(Block block, Sign sign, Player player) {
	return new BlockPlaceEvent(block, sign, block, new ItemStack(block.getType()), player, true, EquipmentSlot.HAND);
    }

    /**
     * Builds exactly the same event as createSignEvent.
     */
    @Override
    public BlockPlaceEvent placeSignEvent(Block block, Sign sign, Player player) {
	return new BlockPlaceEvent(block, sign, block, new ItemStack(block.getType()), player, true, EquipmentSlot.HAND);
    }

    /**
     * Like the sign events, except that the block's current state is passed as the replaced state.
     */
    @Override
    public BlockPlaceEvent placeBlockEvent(Block block, Player player) {
	return new BlockPlaceEvent(block, block.getState(), block, new ItemStack(block.getType()), player, true, EquipmentSlot.HAND);
    }

    /**
     * The field is looked up on the superclass of the list's runtime class, because
     * getDeclaredField sees only fields declared by that exact class and the server's list object
     * is a subclass of the class that declares maxPlayers. Failures print a stack trace and leave
     * the limit unchanged.
     */
    @Override
    public void changePlayerLimit(int newLimit) {
	MinecraftServer ms = ((CraftServer) Bukkit.getServer()).getServer();
	try {
	    PlayerList pl = ms.getPlayerList();
	    Class<?> playerList = pl.getClass().getSuperclass();
	    Field playerListField = playerList.getDeclaredField("maxPlayers");
	    playerListField.setAccessible(true);
	    playerListField.setInt(pl, newLimit);
	} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Appends one AttributeModifiers compound per Attribute to the item's existing list, creating
     * the tag if it is missing, and returns a new Bukkit copy without changing the original stack.
     * An empty list returns the same item. Entries are not merged, so calling it twice with the
     * same list yields two entries per attribute.
     */
    @Override
    public ItemStack addAttributes(List<Attribute> attributes, ItemStack item) {
	if (attributes.isEmpty())
	    return item;
	net.minecraft.server.v1_11_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
	if (nmsStack != null) {
	    NBTTagCompound mainTag = null;
	    if (nmsStack.hasTag()) {
		mainTag = nmsStack.getTag();
	    }
	    if (mainTag == null) {
		nmsStack.setTag(new NBTTagCompound());
		mainTag = nmsStack.getTag();
	    }
	    NBTTagList attrs = mainTag.getList("AttributeModifiers", 10);
	    for (Attribute attr : attributes) {
		NBTTagCompound dmg = new NBTTagCompound();
		dmg.set("AttributeName", new NBTTagString(attr.getType().getFullName()));
		dmg.set("Name", new NBTTagString(attr.getType().getName()));
		dmg.set("Amount", new NBTTagDouble(attr.getMod()));
		dmg.set("Operation", new NBTTagInt(attr.getType().getAction()));
		dmg.set("Slot", new NBTTagString(attr.getSlot().getName()));
		// Every modifier gets UUIDLeast and UUIDMost values of 1, stored as int tags.
		dmg.set("UUIDLeast", new NBTTagInt(1));
		dmg.set("UUIDMost", new NBTTagInt(1));
		attrs.add(dmg);
	    }
	    mainTag.set("AttributeModifiers", attrs);
	    nmsStack.setTag(mainTag);
	    item = CraftItemStack.asBukkitCopy(nmsStack);
	    return item;
	}
	return item;
    }

    /**
     * Left empty, so calling it has no effect.
     */
    @Override
    public void updateCollisions(Player player, boolean add, boolean bypass) {
    }

    /**
     * Sends a scoreboard team packet to this one player's connection only.
     */
    public static void sendPacket(Player player, PacketPlayOutScoreboardTeam packet) {
	((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
    }

    /**
     * Treats arg both as a player name and as a keyword. A player found by Bukkit.getPlayer
     * becomes the target of a shulker bullet, vex or llama, while bounce, baby, adult and tamed
     * switch features on the types that check them. Both checks always run, so if Bukkit matches
     * an online player to "baby", a llama gets that player as its target and also becomes a baby.
     * Other entity types are ignored.
     */
    @Override
    public void processEntity(Entity entity, String arg) {
	if (entity instanceof ShulkerBullet) {
	    ShulkerBullet ent = (ShulkerBullet) entity;
	    Player player = Bukkit.getPlayer(arg);
	    if (player != null)
		ent.setTarget(player);

	    if (arg.equalsIgnoreCase("bounce"))
		ent.setBounce(true);
	} else if (entity instanceof Vex) {
	    Vex ent = (Vex) entity;
	    Player player = Bukkit.getPlayer(arg);
	    if (player != null)
		ent.setTarget(player);
	} else if (entity instanceof Llama) {
	    Llama ent = (Llama) entity;
	    Player player = Bukkit.getPlayer(arg);
	    if (player != null)
		ent.setTarget(player);
	    if (arg.equalsIgnoreCase("baby"))
		ent.setBaby();
	    if (arg.equalsIgnoreCase("adult"))
		ent.setAdult();

	    if (arg.equalsIgnoreCase("tamed"))
		ent.setTamed(true);
	}
    }

    /**
     * Returns a copy of the item whose BlockEntityTag.Items is reset to an empty list, keeping
     * every other tag. A null item is returned as is. The input is cloned before conversion, so
     * the caller's stack is not changed.
     */
    @Override
    public ItemStack tryToMakeShulkerBox(ItemStack item) {
	if (item == null)
	    return item;
	ItemStack cItem = item.clone();
	net.minecraft.server.v1_11_R1.ItemStack iTemp = CraftItemStack.asNMSCopy(cItem);
	NBTTagCompound tag = iTemp.hasTag() ? iTemp.getTag() : new NBTTagCompound();
	NBTTagCompound blockTag = tag.getCompound("BlockEntityTag");
	blockTag.set("Items", new NBTTagList());
	tag.set("BlockEntityTag", blockTag);
	iTemp.setTag(tag);
	return CraftItemStack.asBukkitCopy(iTemp);
    }

    /**
     * Checks the meta, the block state meta, the stored state and the ShulkerBox in turn,
     * returning null at the first check that fails. Only an item that carries a shulker box block
     * state yields an inventory.
     */
    @Override
    public Inventory getShulkerInv(ItemStack item) {
	ItemMeta im = item.getItemMeta();
	if (im == null)
	    return null;

	if (!(im instanceof BlockStateMeta))
	    return null;
	BlockStateMeta bsm = (BlockStateMeta) im;
	if (!bsm.hasBlockState())
	    return null;

	if (bsm.getBlockState() == null)
	    return null;

	if (!(bsm.getBlockState() instanceof ShulkerBox))
	    return null;

	ShulkerBox shulker = (ShulkerBox) bsm.getBlockState();
	if (shulker.getInventory() == null)
	    return null;

	return shulker.getInventory();
    }

    /**
     * Block variant: any block whose current state is not a ShulkerBox returns null.
     */
    @Override
    public Inventory getShulkerInv(Block b) {
	if (!(b.getState() instanceof ShulkerBox))
	    return null;

	ShulkerBox shulker = (ShulkerBox) b.getState();
	if (shulker.getInventory() == null)
	    return null;

	return shulker.getInventory();
    }

    /**
     * Reads the saved ticks counter from the player's data file by UUID rather than from a live
     * entity. A null UUID, a missing or unreadable file, and a missing key all give 0.
     */
    @Override
    public int getTickLived(UUID uuid) {

	if (uuid == null)
	    return 0;

	NBTTagCompound data = getNBTTagC(uuid);
	if (data == null)
	    return 0;

	// The dotted name is one literal top-level key, not a path into a nested compound.
	if (!data.hasKey("Spigot.ticksLived"))
	    return 0;

	return data.getInt("Spigot.ticksLived");
    }

    /**
     * Same layout as getFile(Player), so a UUID and the player with that UUID resolve to one file.
     */
    public File getFile(UUID uuid) {
	return new File(Bukkit.getWorlds().get(0).getWorldFolder(), "playerdata" + File.separator + uuid + ".dat");
    }

    /**
     * Unlike the File overload, this checks that the file exists before opening it and catches
     * every exception.
     */
    public NBTTagCompound getNBTTagC(UUID uuid) {
	File file = getFile(uuid);

	if (!file.exists())
	    return null;

	try {
	    FileInputStream fileinputstream = new FileInputStream(file);
	    NBTTagCompound data = NBTCompressedStreamTools.a(fileinputstream);
	    fileinputstream.close();
	    return data;
	} catch (Exception e) {
	    // ignore
	}
	return null;
    }

    /**
     * Applies a revival to the live player: records a statistic, sets health to 1, removes all
     * effects, then adds regeneration for 900 ticks and absorption for 100 ticks, both at
     * amplifier 1, and broadcasts entity effect 35. At 20 ticks per second, 900 ticks is 45
     * seconds.
     */
    @Override
    public void showResurection(Player player) {
	EntityHuman onePlayer = ((CraftPlayer) player).getHandle();
	// Recording the statistic needs an EntityPlayer, so it is skipped for other human entities
	// while the healing below still runs.
	if (onePlayer instanceof EntityPlayer) {
	    EntityPlayer p = (EntityPlayer) onePlayer;
	    p.b(StatisticList.b(Items.cY));
	}
	onePlayer.setHealth(1.0F);
	// Effects are cleared before the new ones are added, so the two added effects are the only
	// ones left afterwards.
	onePlayer.removeAllEffects();

	onePlayer.addEffect(new MobEffect(MobEffects.REGENERATION, 900, 1));
	onePlayer.addEffect(new MobEffect(MobEffects.ABSORBTION, 100, 1));

	onePlayer.world.broadcastEntityEffect(onePlayer, (byte) 35);
    }

    /**
     * Returns 0 when the item is not an egg or its type cannot be found.
     */
    @Override
    public int getEggId(ItemStack item) {
	EntityType type = getEggType(item);
	return type == null ? 0 : (int) type.getTypeId();
    }

    /**
     * Tries two sources. First the item's legacy data value is looked up through
     * CMIEntityType.getById, then the EntityTag id stored in NBT is used. For an id such as
     * minecraft:zombie the prefix is stripped and the rest upper-cased to ZOMBIE before
     * EntityType.fromName is called. Any failure on the NBT path, including an item with no tag,
     * ends in null.
     */
    @Override
    public EntityType getEggType(ItemStack item) {
	if (!CMIMaterial.isMonsterEgg(item.getType()))
	    return null;

	CMIEntityType t = CMIEntityType.getById(item.getData().getData());

	if (t != null)
	    return t.getType();

	net.minecraft.server.v1_11_R1.ItemStack iTemp = CraftItemStack.asNMSCopy(item);
	try {
	    String name = iTemp.getTag().getCompound("EntityTag").getString("id").replace("minecraft:", "");
	    return EntityType.fromName(name.toUpperCase());
	} catch (Exception e) {
	}
	return null;
    }

    /**
     * Writes CMI's name for the type into EntityTag.id on a copy of a spawn egg. Non-eggs and
     * types that CMIEntityType cannot name come back unchanged, while an exception returns null
     * instead of the item.
     */
    @Override
    public ItemStack setEggType(ItemStack item, EntityType type) {
	if (!CMIMaterial.isMonsterEgg(item.getType()))
	    return item;

	net.minecraft.server.v1_11_R1.ItemStack iTemp = CraftItemStack.asNMSCopy(item);
	try {

	    NBTTagCompound tag = iTemp.getTag();
	    if (tag == null)
		tag = new NBTTagCompound();

	    NBTTagCompound entityTag = tag.getCompound("EntityTag");
	    if (entityTag == null)
		entityTag = new NBTTagCompound();

	    CMIEntityType cmiType = CMIEntityType.getByName(type.toString());
	    if (cmiType == null)
		return item;

	    entityTag.setString("id", cmiType.getName());

	    tag.set("EntityTag", entityTag);
	    iTemp.setTag(tag);

	    ItemStack newItem = CraftItemStack.asBukkitCopy(iTemp);
	    return newItem;
	} catch (Exception e) {
	}
	return null;

    }

    /**
     * Prints nothing for an item without a tag, and otherwise starts the recursive dump at depth
     * 0.
     */
    @Override
    public void printNBT(ItemStack item, CommandSender sender) {

	net.minecraft.server.v1_11_R1.ItemStack iTemp = CraftItemStack.asNMSCopy(item);
	if (iTemp.hasTag()) {
	    NBTTagCompound tag = iTemp.getTag();
	    printNBT(tag, 0, sender);
	}
    }

    /**
     * Passes a fresh compound to the handle's e method and dumps the compound that comes back.
     */
    @Override
    public void printEntityTag(Entity en, Player sender) {
	NBTTagCompound t = new NBTTagCompound();
	t = ((CraftEntity) en).getHandle().e(t);
	printNBT(t, 0, sender);
    }

    /**
     * Returns at once, so no entity tag is written by this adapter.
     */
    @Override
    public void setEntityTag(Entity en, String option, Object key) {
	return;
    }

    /**
     * Sends each key of a compound to the sender and recurses into nested values. Anything other
     * than an NBTTagCompound is ignored, and an error on one key prints a trace and moves on to
     * the next key.
     */
    @Override
    public void printNBT(Object nbtBase, int level, CommandSender sender) {
	if (!(nbtBase instanceof NBTTagCompound))
	    return;

	NBTTagCompound tag = (NBTTagCompound) nbtBase;

	String space = "";
	// The indent is one space per level, so level 2 gives a two-space prefix.
	for (int i = 0; i < level; i++) {
	    space += " ";
	}

	try {
	    for (String one : tag.c()) {
		NBTTagCompound compound = tag.getCompound(one);
		try {
		    List<String> list = new ArrayList<String>();

		    switch (tag.get(one).getTypeId()) {
		    case 1:
			list.add(tag.getByte(one) + "");
			break;
		    case 2:
			list.add(tag.getShort(one) + "");
			break;
		    case 3:
			list.add(tag.getInt(one) + "");
			break;
		    case 4:
			list.add(tag.getLong(one) + "");
			break;
		    case 5:
			list.add(tag.getFloat(one) + "");
			break;
		    case 6:
			list.add(tag.getDouble(one) + "");
			break;
		    case 7:
			list.add(tag.getByteArray(one).toString());
			break;
		    case 8:
			list.add(tag.getString(one));
			break;
		    case 9:
			// A list is first read as strings. If that yields nothing it is retried as a list of
			// compounds. Lists of other element types end up empty here and fall through to the
			// raw toString output below.
			NBTTagList nl = tag.getList(one, 8);
			for (int i = 0; i < nl.size(); i++) {
			    String value = nl.get(i).toString();
			    // Entries that CMIEncoder.isEncoded accepts are shown through CMIEncoder.decode
			    // with an [Encrypted] prefix.
			    if (CMIEncoder.isEncoded(value)) {
				value = "[Encrypted] " + CMIEncoder.decode(value);
			    }
			    list.add(value);
			}

			if (list.isEmpty()) {
			    nl = tag.getList(one, 10);
			    for (int i = 0; i < nl.size(); i++) {
				String value = nl.get(i).toString();
				if (CMIEncoder.isEncoded(value)) {
				    value = "[Encrypted] " + CMIEncoder.decode(value);
				}
				list.add(value);
			    }
			}

			break;
		    case 11:
			list.add(tag.getIntArray(one).toString());
			break;
		    default:
			break;
		    }
		    // With more than one rendered value, a header line is printed plus one indented line
		    // per value. With exactly one value, it is printed inline after the key. With none,
		    // the tag's toString is printed through the final message, unless the value is a
		    // compound, which prints only the header.
		    if (!list.isEmpty() && list.size() > 1) {
			CMI.getInstance().sendMessage(sender, space + CMI.getInstance().getIM("itemnbt", "step", "[name]", one) + " (" + NBT.CMINBTListType.getType(tag.get(one).getTypeId()) + ")");
			for (String s : list) {
			    CMI.getInstance().sendMessage(sender, space + "  " + CMI.getInstance().getIM("itemnbt", "list", "[value]", s));
			}
		    } else if (tag.get(one).getTypeId() != 10) {
			String c = "";
			if (!list.isEmpty() && list.size() == 1) {
			    c = list.get(0);
			} else {
			    c = CMI.getInstance().getIM("itemnbt", "step", "[name]", CMI.getInstance().getIM("itemnbt", "final", "[value]", tag.get(one).toString()));
			}
			CMI.getInstance().sendMessage(sender, space + CMI.getInstance().getIM("itemnbt", "step", "[name]", one) + " (" + NBT.CMINBTListType.getType(tag.get(one).getTypeId()) + "): &r" + c);
		    } else
			CMI.getInstance().sendMessage(sender, space + CMI.getInstance().getIM("itemnbt", "step", "[name]", one) + " (" + NBT.CMINBTListType.getType(tag.get(one).getTypeId()) + ")");
		    // getCompound returns content only for compound values, so only nested compounds print
		    // anything one level deeper.
		    printNBT(compound, level + 1, sender);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	} catch (Exception e) {
	}
    }

    /**
     * Stores Unbreakable on a copy as byte 1 or 0, so false writes 0 rather than removing the key.
     * On failure the original item is returned.
     */
    @Override
    public ItemStack setUnbreakable(ItemStack item, boolean val) {

	net.minecraft.server.v1_11_R1.ItemStack iTemp = CraftItemStack.asNMSCopy(item);

	try {

	    NBTTagCompound tag = iTemp.getTag();
	    if (tag == null)
		tag = new NBTTagCompound();

	    tag.setByte("Unbreakable", (byte) (val ? 1 : 0));

	    iTemp.setTag(tag);

	    ItemStack newItem = CraftItemStack.asBukkitCopy(iTemp);
	    return newItem;
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return item;
    }

    /**
     * Reads a top-level string. It returns null when the stack cannot be converted, has no tag or
     * lacks the key. A key holding a non-string value yields whatever getString gives for it, not
     * null.
     */
    @Override
    public String getNBTString(ItemStack item, String sKey) {
	net.minecraft.server.v1_11_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
	if (nmsStack == null)
	    return null;
	try {
	    NBTTagCompound tag = nmsStack.getTag();
	    if (tag == null || !tag.hasKey(sKey))
		return null;

	    return tag.getString(sKey);

	} catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}
    }

    /**
     * Returns a new Bukkit copy with the key set and leaves the passed item unchanged. Unlike
     * setNBTInt, it has no branch that removes the key for a null value.
     */
    @Override
    public ItemStack setNBTString(ItemStack item, String sKey, String value) {
	net.minecraft.server.v1_11_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
	if (nmsStack == null)
	    return item;

	try {

	    NBTTagCompound tag = nmsStack.getTag();
	    if (tag == null)
		tag = new NBTTagCompound();

	    tag.setString(sKey, value);

	    nmsStack.setTag(tag);

	    return CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception e) {
	    e.printStackTrace();
	    return item;
	}

    }

    /**
     * Null means a missing stack, tag or key. Exceptions are swallowed silently here, whereas the
     * string getter prints them.
     */
    @Override
    public Integer getNBTInt(ItemStack item, String sKey) {
	net.minecraft.server.v1_11_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
	if (nmsStack == null)
	    return null;

	try {

	    NBTTagCompound tag = nmsStack.getTag();
	    if (tag == null || !tag.hasKey(sKey))
		return null;

	    return tag.getInt(sKey);
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * Returns a new copy, or the original item if conversion or editing fails.
     */
    @Override
    public ItemStack setNBTInt(ItemStack item, String sKey, Integer value) {
	net.minecraft.server.v1_11_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
	if (nmsStack == null)
	    return item;

	try {

	    NBTTagCompound tag = nmsStack.getTag();
	    if (tag == null)
		tag = new NBTTagCompound();

	    // A null value removes the key, so setNBTInt(item, k, null) clears what an earlier call
	    // stored. Any other value overwrites it.
	    if (value == null)
		tag.remove(sKey);
	    else
		tag.setInt(sKey, value);

	    nmsStack.setTag(tag);

	    return CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception e) {
	    e.printStackTrace();
	    return item;
	}

    }

    /**
     * Long counterpart of getNBTInt, with the same null cases.
     */
    @Override
    public Long getNBTLong(ItemStack item, String sKey) {
	net.minecraft.server.v1_11_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
	if (nmsStack == null)
	    return null;
	try {

	    NBTTagCompound tag = nmsStack.getTag();
	    if (tag == null || !tag.hasKey(sKey))
		return null;
	    return tag.getLong(sKey);
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * Long counterpart of setNBTInt: a null value removes the key.
     */
    @Override
    public ItemStack setNBTLong(ItemStack item, String sKey, Long value) {
	net.minecraft.server.v1_11_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
	if (nmsStack == null)
	    return item;

	try {

	    NBTTagCompound tag = nmsStack.getTag();
	    if (tag == null)
		tag = new NBTTagCompound();

	    if (value == null)
		tag.remove(sKey);
	    else
		tag.setLong(sKey, value);
	    nmsStack.setTag(tag);

	    return CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception e) {
	    e.printStackTrace();
	    return item;
	}

    }

    /**
     * Always returns a list, empty rather than null when the item, tag or key is missing. Type 8
     * selects string elements, the kind that setNBTList writes.
     */
    @Override
    public List<String> getNBTList(ItemStack item, String sKey) {
	net.minecraft.server.v1_11_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
	List<String> returnValue = new ArrayList<String>();
	if (nmsStack == null)
	    return returnValue;

	try {
	    NBTTagCompound tag = nmsStack.getTag();
	    if (tag == null || !tag.hasKey(sKey))
		return returnValue;

	    NBTTagList rlist = tag.getList(sKey, 8);
	    for (int i = 0; i < rlist.size(); i++) {
		returnValue.add(rlist.getString(i));
	    }
	    return returnValue;
	} catch (Exception e) {
	    e.printStackTrace();
	    return returnValue;
	}
    }

    // ench:[{id:35s,lvl:3s}]
    @Override
    public ItemStack removeEnchantNbt(ItemStack item, Enchantment enchantment) {
	// Removes the first entry in the item's ench list whose short id equals the enchantment's
	// numeric id, and returns a new copy only when an entry was removed. No tag, no ench key, no
	// matching entry and an exception all return null, so null means nothing was removed.
	net.minecraft.server.v1_11_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
	if (nmsStack == null)
	    return null;

	try {

	    // getId is invoked by reflection, so an Enchantment class without that method throws here
	    // and the method returns null.
	    int id = (int) enchantment.getClass().getMethod("getId").invoke(enchantment);

	    NBTTagCompound tag = nmsStack.getTag();
	    boolean changed = false;

	    if (tag != null && tag.hasKey("ench")) {
		NBTTagList rlist = tag.getList("ench", 10);

		for (int i = 0; i < rlist.size(); i++) {
		    NBTTagCompound c = rlist.get(i);
		    if (c.getShort("id") == id) {
			rlist.remove(i);
			changed = true;
			break;
		    }
		}

		if (changed)
		    tag.set("ench", rlist);

		nmsStack.setTag(tag);
	    }

	    if (!changed)
		return null;

	    return CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}
    }

    /**
     * Returns a new copy, or the original item on failure.
     */
    @Override
    public ItemStack setNBTList(ItemStack item, String sKey, List<String> value) {
	net.minecraft.server.v1_11_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
	if (nmsStack == null)
	    return item;

	try {

	    NBTTagCompound tag = nmsStack.getTag();
	    if (tag == null)
		tag = new NBTTagCompound();

	    NBTTagList nbtValue = new NBTTagList();
	    if (value != null) {
		for (String one : value)
		    nbtValue.add(new NBTTagString(one));
	    }

	    // Null removes the key, while an empty list stores an empty list tag. getNBTList returns
	    // an empty list in both cases, so only hasKey tells them apart.
	    if (value == null)
		tag.remove(sKey);
	    else
		tag.set(sKey, nbtValue);

	    nmsStack.setTag(tag);

	    return CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception e) {
	    e.printStackTrace();
	    return item;
	}

    }

    /**
     * Replaces the resolved int on a copy of the item. The tag is not created when it is missing:
     * a tagless item throws inside the try and the original item is returned unchanged.
     */
    @Override
    public ItemStack BookLockState(ItemStack item, int val) {
	net.minecraft.server.v1_11_R1.ItemStack iTemp = CraftItemStack.asNMSCopy(item);

	try {

	    NBTTagCompound tag = iTemp.getTag();

	    tag.remove("resolved");
	    tag.setInt("resolved", val);

	    iTemp.setTag(tag);

	    ItemStack newItem = CraftItemStack.asBukkitCopy(iTemp);
	    return newItem;
	} catch (Exception e) {
	}

	return item;
    }

    /**
     * Sets both the Bukkit invulnerable flag and the abilities isInvulnerable field, the latter
     * through reflection. A null player returns false.
     */
    @Override
    public boolean changeGodMode(Player player, boolean val) {
	if (player == null)
	    return false;

	// This runs before the reflection, so even when the method returns false the Bukkit flag has
	// already changed.
	player.setInvulnerable(val);

	EntityHuman player2 = ((CraftPlayer) player).getHandle();
	try {

	    PlayerAbilities abilities = player2.abilities;
	    Field abilitiesField2 = abilities.getClass().getDeclaredField("isInvulnerable");
	    abilitiesField2.setAccessible(true);
	    abilitiesField2.setBoolean(abilities, val);

	    return true;
	} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
	    return false;
	}
    }

    /**
     * Asks the entity whether it is invulnerable to generic damage. If that method is missing at
     * runtime, it falls back to the abilities flag.
     */
    @Override
    public boolean getGodMode(Player player) {
	EntityHuman player2 = ((CraftPlayer) player).getHandle();
	try {
	    return player2.isInvulnerable(DamageSource.GENERIC);
	} catch (Exception | NoSuchMethodError e) {
	    return player2.abilities.isInvulnerable;
	}
    }

    /**
     * Only the server-side flag changes here, and no abilities packet is sent.
     */
    @Override
    public boolean changeInstaBuild(Player player, boolean val, boolean checkForInstaBuild) {

	EntityHuman player2 = ((CraftPlayer) player).getHandle();

	try {

	    PlayerAbilities abilities = player2.abilities;

	    // With checkForInstaBuild set, a player who already builds instantly is left as they are
	    // and the method returns false.
	    if (checkForInstaBuild && player2.abilities.canInstantlyBuild)
		return false;
	    Field abilitiesField = abilities.getClass().getDeclaredField("canInstantlyBuild");
	    abilitiesField.setAccessible(true);
	    abilitiesField.setBoolean(abilities, val);
	    return true;
	} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
	}
	return false;
    }

    /**
     * Sends only a game state change packet, with 3 and the mode number, to this client. The
     * server's own game mode for the player is not changed, and the method always returns true.
     */
    @Override
    public boolean changeGameModePlayerSide(Player player, int gamemode) {

	CraftPlayer cPlayer = ((CraftPlayer) player);
	PacketPlayOutGameStateChange packet = new PacketPlayOutGameStateChange(3, gamemode);
	cPlayer.getHandle().playerConnection.sendPacket(packet);

	return true;
    }

    /**
     * Returns the item's registry key, for example minecraft:stone. On any failure it falls back
     * to the Bukkit Material name, or to an empty string for a null item.
     */
    @Override
    public String getItemMinecraftName(ItemStack item) {
	try {
	    net.minecraft.server.v1_11_R1.ItemStack nms = CraftItemStack.asNMSCopy(item);
	    return ((MinecraftKey) net.minecraft.server.v1_11_R1.Item.REGISTRY.b(nms.getItem())).toString();
	} catch (Exception e) {
	}
	return item != null ? item.getType().name() : "";
    }

    /**
     * Parses the Mojangson text into a compound that replaces the whole tag of an NMS copy, then
     * copies the resulting meta onto the passed item, which is changed and returned. A parse
     * failure keeps the copy's existing tag, so the meta is rewritten from itself.
     */
    @Override
    public ItemStack modifyItemStack(ItemStack item, String json) {
	net.minecraft.server.v1_11_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
	try {
	    NBTTagCompound tag = MojangsonParser.parse(json);

	    nmsStack.setTag(tag);
	} catch (MojangsonParseException e) {
	}

	// Unlike the other NBT setters, this changes the caller's ItemStack instead of returning a new
	// copy.
	item.setItemMeta(CraftItemStack.getItemMeta(nmsStack));
	return item;
    }

    /**
     * Sets the last sent experience to -1, which differs from the player's real value, so the next
     * comparison resends the bar.
     */
    @Override
    public void updateExpBar(Player p) {
	((CraftPlayer) p).getHandle().lastSentExp = -1;
    }

    /**
     * Looks the name up in the server's command map and returns whatever command is registered
     * under it.
     */
    @Override
    public Command getCommand(String commandString) {
	return ((CraftServer) Bukkit.getServer()).getCommandMap().getCommand(commandString);
    }

    /**
     * Builds an invisible marker armor stand with no arms, no gravity and no base plate. The stand
     * exists only as an object, and nothing here adds it to the world.
     */
    private static EntityArmorStand createStand(Location loc, String name, boolean small) {

	double x = loc.getX();
	double z = loc.getZ();

	// Small stands are used when an icon is present. They are shifted 0.35 in x and -0.1 in z and
	// get a right-arm pose.
	if (small) {
	    x += 0.35;
	    z -= 0.1;
	}

	EntityArmorStand stand = new EntityArmorStand(((CraftWorld) loc.getWorld()).getHandle(), x, loc.getY(), z);
	stand.setInvisible(true);
	stand.setArms(false);

	stand.setMarker(true);
	if (small) {
	    stand.setRightArmPose(new Vector3f(-15, 45, 0));
	}

	stand.setNoGravity(true);
	stand.setBasePlate(false);
	stand.setSmall(small);
	// The name is shown only when it has visible text, so a name of only spaces keeps the tag
	// hidden.
	if (name != null && !name.isEmpty()) {
	    stand.setCustomName(Util.CMIChatColor.translateAlternateColorCodes(name));
	    if (!Util.CMIChatColor.stripColor(name).isEmpty() && !name.replace(" ", "").isEmpty())
		stand.setCustomNameVisible(true);
	    else
		stand.setCustomNameVisible(false);
	} else
	    stand.setCustomNameVisible(false);
	// The bA field is set by reflection, and a failure only prints a trace while the stand is
	// still returned.
	try {
	    Field f = stand.getClass().getDeclaredField("bA");
	    f.setAccessible(true);
	    f.set(stand, 2039583);
	} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
	    e.printStackTrace();
	}
	return stand;
    }

    /**
     * Shows a hologram line to one player only, using packets: a spawn packet for the stand, its
     * metadata and, for icon lines, a main-hand equipment packet carrying the icon. The returned
     * CMIDataWatcher keeps the stand, so updateHologram can resend its metadata later, and it
     * keeps the id for removeHologram. Errors return null.
     */
    @Override
    public CMIDataWatcher spawnHologram(Player player, Location loc, String name, ItemStack icon) {
	EntityArmorStand stand = createStand(loc, name, icon != null);

	CraftPlayer cPlayer = ((CraftPlayer) player);

	try {

	    PacketPlayOutSpawnEntity packet = new PacketPlayOutSpawnEntity(stand, 78);
	    cPlayer.getHandle().playerConnection.sendPacket(packet);
	    try {

		PacketPlayOutEntityMetadata metadataPacket = new PacketPlayOutEntityMetadata(stand.getId(), stand.getDataWatcher(), false);
		cPlayer.getHandle().playerConnection.sendPacket(metadataPacket);

		if (icon != null) {
		    PacketPlayOutEntityEquipment equipment = new PacketPlayOutEntityEquipment(stand.getId(), EnumItemSlot.MAINHAND, CraftItemStack.asNMSCopy(icon));
		    cPlayer.getHandle().playerConnection.sendPacket(equipment);
		}
		return new CMIDataWatcher(stand.getId(), stand, icon != null ? CMIHoloLineType.staticIcon : CMIHoloLineType.plainText);
	    } catch (Exception e) {
		e.printStackTrace();
		return null;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return null;
    }

    /**
     * Destroys the entity on that player's client only. A null id is ignored.
     */
    @Override
    public void removeHologram(Player player, Integer id) {
	if (id == null)
	    return;
	CraftPlayer cPlayer = ((CraftPlayer) player);

	try {
	    PacketPlayOutEntityDestroy despawnPacket = new PacketPlayOutEntityDestroy(new int[] { id });
	    cPlayer.getHandle().playerConnection.sendPacket(despawnPacket);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Changes the stored stand's name and visibility, then resends full metadata and a main-hand
     * equipment packet to the one player. Both packets go out on every call, even for text-only
     * lines.
     */
    @Override
    public void updateHologram(Player player, CMIDataWatcher w, String name, ItemStack image) {
	if (w == null)
	    return;
	EntityArmorStand stand = (EntityArmorStand) w.getStand();

	if (name != null && !name.isEmpty()) {
	    if (!Util.CMIChatColor.stripColor(name).isEmpty() && !name.replace(" ", "").isEmpty())
		stand.setCustomNameVisible(true);
	    else
		stand.setCustomNameVisible(false);
	} else
	    stand.setCustomNameVisible(false);

	// The name is set even when the visibility checks above hid it, so metadata always carries the
	// latest text.
	stand.setCustomName(Util.CMIChatColor.translateAlternateColorCodes(name));
	PacketPlayOutEntityMetadata rPacked = new PacketPlayOutEntityMetadata(w.getId(), stand.getDataWatcher(), true);

	CraftPlayer cPlayer = ((CraftPlayer) player);
	try {
	    cPlayer.getHandle().playerConnection.sendPacket(rPacked);

	    PacketPlayOutEntityEquipment equipment = new PacketPlayOutEntityEquipment(w.getId(), EnumItemSlot.MAINHAND, CraftItemStack.asNMSCopy(image));
	    cPlayer.getHandle().playerConnection.sendPacket(equipment);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Spawns a gravity-free item entity at loc for one player only. Unlike holograms, the returned
     * watcher holds the data watcher rather than the entity.
     */
    @Override
    public CMIDataWatcher makeFloatingIcon(Player p, Location loc, ItemStack item) {

	EntityPlayer ep = ((CraftPlayer) p).getHandle();

	EntityItem item1 = new EntityItem(((CraftWorld) loc.getWorld()).getHandle());
	item1.setItemStack(CraftItemStack.asNMSCopy(item));
	item1.setPosition(loc.getX(), loc.getY(), loc.getZ());
	item1.setNoGravity(true);
	PacketPlayOutSpawnEntity packet = null;

	packet = new PacketPlayOutSpawnEntity(item1, 2, 1);

	ep.playerConnection.sendPacket(packet);

	PacketPlayOutEntityMetadata rData = new PacketPlayOutEntityMetadata(item1.getId(), item1.getDataWatcher(), true);
	ep.playerConnection.sendPacket(rData);

	return new CMIDataWatcher(item1.getId(), item1.getDataWatcher(), CMIHoloLineType.icon);
    }

    /**
     * Spawns an invisible entity on one client that stands for obj and records it in
     * PacketHandler.fakeEntities under its entity id. Errors return null and register nothing.
     */
    @Override
    public FakeInfo spawnClickable(Player player, Location loc, Object obj, boolean slime) {

	try {

	    if (slime) {
		EntityMagmaCube pc = new EntityMagmaCube(((CraftWorld) loc.getWorld()).getHandle());
		pc.setInvisible(true);
		pc.setNoGravity(true);
		pc.setAI(false);
		((EntitySlime) pc).setSize(2, true);
		// The magma cube is silent, has no AI and is size 2. It is lowered 0.45 and shifted -0.2
		// in z from loc.
		pc.setLocation(loc.getX(), loc.getY() - 0.45, loc.getZ() - 0.2, 0f, 0f);
		pc.setCustomNameVisible(false);
		pc.setSilent(true);
		PacketPlayOutSpawnEntityLiving spawn = new PacketPlayOutSpawnEntityLiving(pc);
		((CraftPlayer) player).getHandle().playerConnection.sendPacket(spawn);
		FakeInfo fInfo = new FakeInfo().setObj(obj).setPlayer(player).setId(pc.getId());
		// The id used as the map key is the one sent in the spawn packet, so lookups by that
		// entity id return this FakeInfo.
		PacketHandler.fakeEntities.put(pc.getId(), fInfo);
		return fInfo;
	    } else {

		EntityArmorStand pc = new EntityArmorStand(((CraftWorld) loc.getWorld()).getHandle(), loc.getX(), loc.getY() - 0.35, loc.getZ());
		pc.setInvisible(true);
		pc.setArms(false);
		pc.setNoGravity(true);
		pc.setBasePlate(false);
		if (obj instanceof CMIHologram) {
		    // Holograms taller than 1.7 get a full-size stand lowered 0.75 instead. For example,
		    // height 2.0 places it at y-0.75, while height 1.5 keeps the small stand at y-0.35.
		    if (((CMIHologram) obj).getHeight() > 1.7) {
			pc.setSmall(false);
			pc.setLocation(loc.getX(), loc.getY() - 0.75, loc.getZ(), 0f, 0f);
		    } else {
			pc.setSmall(true);
		    }
		} else
		    pc.setSmall(true);
		pc.setCustomNameVisible(false);

		PacketPlayOutSpawnEntityLiving spawn = new PacketPlayOutSpawnEntityLiving(pc);
		((CraftPlayer) player).getHandle().playerConnection.sendPacket(spawn);
		FakeInfo fInfo = new FakeInfo().setObj(obj).setPlayer(player).setId(pc.getId());
		PacketHandler.fakeEntities.put(pc.getId(), fInfo);
		return fInfo;
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	}
	return null;
    }

    /**
     * Plays the sound through Bukkit for this player only.
     */
    @Override
    public void playSound(Player player, Location loc, Sound sound, float volume, float pitch) {
	player.playSound(loc, sound, volume, pitch);
    }

    /**
     * Removes every textures property from the live game profile, then rebroadcasts the player so
     * clients rebuild the entity without them.
     */
    @Override
    public boolean clearSkin(Player player) {
	if (player == null)
	    return false;

	GameProfile profile = ((CraftPlayer) player).getProfile();
	PropertyMap map = profile.getProperties();
	map.removeAll("textures");
	updatePlayerViaPackets(player);
	return true;
    }

    /**
     * Rebuilds the player on every client without a reconnect. All packets are built once from the
     * current state, then sent per online player. The player gets a tab list remove and add, a
     * respawn into the same environment, a position, health, mount, metadata and abilities. Other
     * players who can see them get the tab list remove and add, metadata and all six equipment
     * slots, plus a destroy and spawn pair when they are within tracking range.
     */
    @Override
    public void updatePlayerViaPackets(Player player) {

	CraftPlayer CPlayer = (CraftPlayer) player;
	CMIUser user = CMI.getInstance().getPlayerManager().getUser(player);

	EntityPlayer cEntityPlayer = CPlayer.getHandle();
	int pEID = player.getEntityId();

	// Remove and add share one handle, so viewers receive the profile as it is now, including any
	// texture change made just before.
	PacketPlayOutPlayerInfo removeP = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new EntityPlayer[] { CPlayer.getHandle() });
	PacketPlayOutPlayerInfo AddP = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, new EntityPlayer[] { CPlayer.getHandle() });
	PacketPlayOutEntityDestroy dP = new PacketPlayOutEntityDestroy(new int[] { pEID });
	PacketPlayOutNamedEntitySpawn spawnPlayer = new PacketPlayOutNamedEntitySpawn(cEntityPlayer);
	PacketPlayOutEntityEquipment helmet = new PacketPlayOutEntityEquipment(pEID, EnumItemSlot.HEAD, CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Helmet)));
	PacketPlayOutEntityEquipment chest = new PacketPlayOutEntityEquipment(pEID, EnumItemSlot.CHEST, CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.ChestPlate)));
	PacketPlayOutEntityEquipment legs = new PacketPlayOutEntityEquipment(pEID, EnumItemSlot.LEGS, CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Pants)));
	PacketPlayOutEntityEquipment boots = new PacketPlayOutEntityEquipment(pEID, EnumItemSlot.FEET, CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Boots)));

	PacketPlayOutEntityEquipment mainhand = new PacketPlayOutEntityEquipment(pEID, EnumItemSlot.MAINHAND, CraftItemStack.asNMSCopy(user.getItemInHand()));
	PacketPlayOutEntityEquipment offhand = new PacketPlayOutEntityEquipment(pEID, EnumItemSlot.OFFHAND, CraftItemStack.asNMSCopy(user.getItemInOffHand()));

	PacketPlayOutEntityMetadata metadata = new PacketPlayOutEntityMetadata(pEID, CPlayer.getHandle().getDataWatcher(), true);

	PacketPlayOutAbilities ability = new PacketPlayOutAbilities(CPlayer.getHandle().abilities);

	PacketPlayOutMount mountP = null;
	if (player.getVehicle() != null) {
	    mountP = new PacketPlayOutMount(((CraftEntity) player.getVehicle()).getHandle());
	}

	for (Player one : Bukkit.getOnlinePlayers()) {
	    PlayerConnection con = ((CraftPlayer) one).getHandle().playerConnection;
	    if (one == player) {
		// Flying is read before any packet is sent, and the scheduled task restores it.
		final boolean AllowFly = player.isFlying();

		con.sendPacket(removeP);
		con.sendPacket(AddP);
		Location loc = player.getLocation();
		Set<PacketPlayOutPosition.EnumPlayerTeleportFlags> set = new HashSet<>();

		// An empty flag set makes all coordinates absolute, so the client lands exactly at the
		// player's current location.
		PacketPlayOutPosition out = new PacketPlayOutPosition(loc.getX(), loc.getY(), loc.getZ(),
		    loc.getYaw(), loc.getPitch(), set, 0);

		// The respawn reuses the current environment, difficulty, world type and game mode, so
		// only the client's view is reset.
		con.sendPacket(new PacketPlayOutRespawn(player.getWorld().getEnvironment().getId(), cEntityPlayer.getWorld().getDifficulty(), cEntityPlayer.getWorld().worldData.getType(), EnumGamemode.getById(player.getGameMode().getValue())));
		con.sendPacket(out);

		con.sendPacket(new PacketPlayOutUpdateHealth((float) player.getHealth(), player.getFoodLevel(), player.getSaturation()));
		if (mountP != null) {
		    con.sendPacket(mountP);
		}

		con.sendPacket(metadata);
		con.sendPacket(ability);
		final Player Fplayer = player;
		// Runs on a later server tick, after the packets above have been queued.
		Bukkit.getScheduler().runTask(CMI.getInstance(), new Runnable() {
		    @Override
		    public void run() {
			if (AllowFly) {
			    Fplayer.setAllowFlight(true);
			    Fplayer.setFlying(true);
			}
			updateExpBar(Fplayer);
			// Re-adding to the op list and recalculating permissions happens only for players who
			// are already op.
			if (Fplayer.isOp()) {
			    ((CraftServer) Bukkit.getServer()).getHandle().addOp(CPlayer.getProfile());
			    CPlayer.recalculatePermissions();
			}
		    }
		});
	    } else {
		if (one.canSee(player)) {

		    con.sendPacket(removeP);
		    con.sendPacket(AddP);

		    // Only viewers within the world's player tracking range get the destroy and spawn
		    // pair.
		    if (CMI.getInstance().getUtilManager().getDistance(one.getLocation(), player.getLocation()) < CMI.getInstance().getUtilManager().getPlayerTrackingRange(player.getWorld())) {
			con.sendPacket(dP);
			con.sendPacket(spawnPlayer);
		    }

		    if (mountP != null) {
			con.sendPacket(mountP);
		    }

		    con.sendPacket(metadata);
		    con.sendPacket(helmet);
		    con.sendPacket(chest);
		    con.sendPacket(legs);
		    con.sendPacket(boots);

		    con.sendPacket(mainhand);
		    con.sendPacket(offhand);

		}
	    }

	}
    }

    /**
     * Left empty, so calling it has no effect.
     */
    @Override
    public void loadAdvancement(NamespacedKey key, String msg) {
    }

    /**
     * Left empty, so calling it has no effect.
     */
    @Override
    public void removeAdvancement(CMIAdvancement adv) {
    }

    /**
     * Builds a colored CMIEffect with amount 0 and speed 1, then sends it.
     */
    @Override
    public void playEffect(Player player, Location loc, org.bukkit.Effect effect, Color color) {
	CMIEffectManager.CMIParticle particle = CMIEffectManager.CMIParticle.getCMIParticle(effect.name());

	CMIEffect ef = new CMIEffect(particle);
	ef.setAmount(0);
	ef.setSpeed(1.0f);
	// fromBGR takes blue, green and red, so passing the awt components in that order keeps the
	// same color.
	ef.setColor(org.bukkit.Color.fromBGR(color.getBlue(), color.getGreen(), color.getRed()));

	// The same effect is sent twice in a row.
	playEffect(player, loc, ef);
	playEffect(player, loc, ef);
    }

    /**
     * Resolves the Bukkit effect to a CMI particle by its enum name and sends it with the given
     * offsets, speed and amount.
     */
    @Override
    public void playEffect(Player player, Location loc, org.bukkit.Effect effect, float offSetX, float offSetY, float offSetZ, float movementSpeed, int amount) {
	CMIEffectManager.CMIParticle particle = CMIEffectManager.CMIParticle.getCMIParticle(effect.name());

	CMIEffect ef = new CMIEffect(particle);
	ef.setAmount(amount);
	ef.setOffset(new Vector(offSetX, offSetY, offSetZ));
	ef.setSpeed(movementSpeed);

	playEffect(player, loc, ef);
    }

    /**
     * Same as the Bukkit-effect overload, but the CMI particle is given directly.
     */
    @Override
    public void playEffect(Player player, Location loc, CMIEffectManager.CMIParticle particle, float offSetX, float offSetY, float offSetZ, float movementSpeed, int amount) {

	CMIEffect ef = new CMIEffect(particle);
	ef.setAmount(amount);
	ef.setOffset(new Vector(offSetX, offSetY, offSetZ));
	ef.setSpeed(movementSpeed);

	playEffect(player, loc, ef);
    }

    /**
     * Sends one particle packet to the player. Nothing is sent when the location or effect is
     * null, no particle can be resolved, the player has no connection, or the location is in
     * another world.
     */
    @Override
    public void playEffect(Player player, Location loc, CMIEffect e) {

	if (loc == null || e == null || loc.getWorld() == null)
	    return;

	PacketPlayOutWorldParticles packet = null;

	// Particles without an effect are skipped before any lookup.
	if (e.getParticle().getEffect() == null)
	    return;

	if (e.getParticle().isParticle()) {
	    Particle enParticle = e.getParticle().getParticle();
	    EnumParticle particle = e.getParticle().getEnumParticle() == null ? null : (EnumParticle) e.getParticle().getEnumParticle();
	    int[] id = e.getParticle().getExtra();
	    // With no cached NMS particle, EnumParticle values are searched by name with underscores
	    // removed and case ignored. Each value is tried against the Bukkit particle name, then
	    // getName, then getSecondaryName, and the first match wins.
	    if (particle == null) {
		for (EnumParticle one : EnumParticle.values()) {
		    if (enParticle.name().replace("_", "").equalsIgnoreCase(one.toString().replace("_", ""))) {
			particle = one;
			if (e.getParticle().getEffect().getData() != null) {
			    // Whenever the effect carries data, id becomes a one-element array holding 0,
			    // whichever branch runs.
			    if (e.getParticle().getEffect().equals(Material.class)) {
				id = new int[1];
			    } else {
				id = new int[1];
			    }
			}
			break;
		    }
		    if (e.getParticle().getName().replace("_", "").equalsIgnoreCase(one.toString().replace("_", ""))) {
			particle = one;
			if (e.getParticle().getEffect().getData() != null) {
			    if (e.getParticle().getEffect().equals(Material.class)) {
				id = new int[1];
			    } else {
				id = new int[1];
			    }
			}
			break;
		    }
		    if (e.getParticle().getSecondaryName().replace("_", "").equalsIgnoreCase(one.toString().replace("_", ""))) {
			particle = one;
			if (e.getParticle().getEffect().getData() != null) {
			    if (e.getParticle().getEffect().equals(Material.class)) {
				id = new int[1];
			    } else {
				id = new int[1];
			    }
			}
			break;
		    }
		}
		// With no data and no stored extra, id falls back to an empty array.
		if (id == null)
		    id = new int[] {};
	    }
	    if (particle == null)
		return;

	    // Caching happens only on the first resolution, so later calls skip the search and reuse
	    // the stored particle and extra.
	    if (e.getParticle().getEnumParticle() == null) {
		e.getParticle().setEnumParticle(particle);
		e.getParticle().setExtra(id);
	    }

	    packet = new PacketPlayOutWorldParticles(particle, true, (float) loc.getX(), (float) loc.getY(), (float) loc.getZ(),
		(float) e.getOffset().getX(), (float) e.getOffset().getY(), (float) e.getOffset().getZ(), e.getSpeed(), e.getAmount(),
		id);
	}

	CraftPlayer player2 = (CraftPlayer) player;
	if (player2.getHandle().playerConnection == null)
	    return;

	// Comparing worlds stops packets for locations the player's client is not showing.
	if (!loc.getWorld().equals(player2.getWorld()))
	    return;

	if (packet == null)
	    return;

	player2.getHandle().playerConnection.sendPacket(packet);

    }

    /**
     * Refuses dead players, players without a connection and players for whom isVehicle is true,
     * returning false.
     */
    @Override
    public boolean forceTeleport(Player player, Location loc) {
	EntityPlayer cPlayer = ((CraftPlayer) player).getHandle();
	if (cPlayer.getHealth() == 0.0F || cPlayer.dead)
	    return false;

	if (cPlayer.playerConnection == null)
	    return false;

	if (cPlayer.isVehicle())
	    return false;

	Location from = player.getLocation();
	Location to = loc;

	// Detaching from any vehicle happens before either teleport path.
	cPlayer.stopRiding();
	WorldServer fromWorld = ((CraftWorld) from.getWorld()).getHandle();
	WorldServer toWorld = ((CraftWorld) to.getWorld()).getHandle();

	// An open container other than the player's own inventory is closed before moving.
	if (((CraftPlayer) player).getHandle().activeContainer != ((CraftPlayer) player).getHandle().defaultContainer) {
	    ((CraftPlayer) player).getHandle().closeInventory();
	}

	// Within one world the connection teleports the player. Across worlds the player list's
	// moveToWorld moves them to the target world's dimension at the given location.
	if (fromWorld == toWorld) {
	    cPlayer.playerConnection.teleport(to);
	} else {
	    ((CraftServer) Bukkit.getServer()).getHandle().moveToWorld(cPlayer, toWorld.dimension, true, to, true);
	}
	return true;
    }

    /**
     * Always returns a new empty map.
     */
    @Override
    public HashMap<BlockStateType, String> getBlockStates(Block b) {
	return new HashMap<BlockStateType, String>();
    }

    /**
     * Fills the hit box from the block's NMS bounding box: the box's a, b and c fields fill min,
     * and d, e and f fill max. A null box or a missing method leaves b as it was.
     */
    @Override
    public CMIHitBox getBlockHitBox(CMIHitBox b) {
	try {
	    Block toCheck = b.getBlock();

	    net.minecraft.server.v1_11_R1.BlockPosition blockPosition = new net.minecraft.server.v1_11_R1.BlockPosition(toCheck.getX(), toCheck.getY(), toCheck.getZ());

	    net.minecraft.server.v1_11_R1.WorldServer w = ((CraftWorld) toCheck.getWorld()).getHandle();
	    // Air gets min (1,1,1) and max (0,0,0), a box whose min exceeds its max on every axis, so
	    // it contains no point.
	    if (CMIMaterial.isAir(toCheck.getType())) {
		b.setMin(new Vector(1, 1, 1));
		b.setMax(new Vector(0, 0, 0));
	    } else {
		net.minecraft.server.v1_11_R1.AxisAlignedBB bb = w.getType(blockPosition).d(w, blockPosition);
		if (bb != null) {
		    b.setMin(new Vector(bb.a, bb.b, bb.c));
		    b.setMax(new Vector(bb.d, bb.e, bb.f));
		}
	    }
	} catch (NoSuchMethodError e) {
	}
	return b;
    }

    /**
     * Uses the same min and max layout from the entity's bounding box. A null entity gets the
     * inverted (1,1,1) to (0,0,0) box.
     */
    @Override
    public CMIHitBox getEntityHitBox(CMIHitBox b) {
	try {
	    Entity toCheck = b.getEntity();
	    if (toCheck == null) {
		b.setMin(new Vector(1, 1, 1));
		b.setMax(new Vector(0, 0, 0));
		return b;
	    }

	    net.minecraft.server.v1_11_R1.Entity e = (net.minecraft.server.v1_11_R1.Entity) ((CraftEntity) toCheck).getHandle();

	    net.minecraft.server.v1_11_R1.AxisAlignedBB bb = e.getBoundingBox();
	    b.setMin(new Vector(bb.a, bb.b, bb.c));
	    b.setMax(new Vector(bb.d, bb.e, bb.f));
	} catch (NoSuchMethodError e) {
	}
	return b;
    }

    /**
     * Casts a ray from eye height along the view direction. A null player returns null.
     */
    @Override
    public Block getBlockLookingAt(Player p, int distance, boolean getLiquids) {
	if (p == null)
	    return null;

	// distance is clamped to the range 1 to 120, so 0 becomes 1 and 200 becomes 120.
	if (distance < 1)
	    distance = 1;
	if (distance > 120) {
	    distance = 120;
	}

	Location loc = p.getLocation().clone().add(0, p.getEyeHeight(), 0);

	Vector rayTraceFrom = loc.toVector();
	// The end point is the eye position plus the unit direction times distance. For example,
	// looking along +x from x=10 with distance 5 ends at x=15.
	Vector rotateVector = loc.getDirection().normalize().multiply(distance);
	Vector rayTraceTo = rayTraceFrom.clone().add(rotateVector);

	return getBlockLookingAt(p.getWorld(), rayTraceFrom, rayTraceTo, getLiquids);
    }

    /**
     * Ray traces in the NMS world between the two points. A miss returns null, and a hit returns
     * the Bukkit block at the position given by the result's a method.
     */
    @Override
    public Block getBlockLookingAt(World bukkitWorld, Vector start, Vector end, boolean getLiquids) {
	MovingObjectPosition rayTraceCallResult = ((CraftWorld) bukkitWorld).getHandle().rayTrace(new Vec3D(start.getX(), start.getY(), start.getZ()), new Vec3D(end.getX(), end.getY(), end.getZ()), getLiquids);
	return rayTraceCallResult == null ? null
	    : bukkitWorld.getBlockAt(rayTraceCallResult.a().getX(), rayTraceCallResult.a().getY(), rayTraceCallResult.a().getZ());

    }

    /**
     * Creates a detached player entity that shares the real player's UUID but is named name2,
     * passes the real player's entity id to the handle's h method, and sets listName. It returns
     * the entity as Object for sendPacketsForTablistSort, and sends nothing itself.
     */
    @Override
    public Object createFakeEntityForTablist(Player player, String name2) {
	CMIUser user = CMI.getInstance().getPlayerManager().getUser(player);
	net.minecraft.server.v1_11_R1.MinecraftServer ms = ((CraftServer) Bukkit.getServer()).getServer();

	WorldServer world = ms.getWorldServer(0);

	GameProfile profile = new GameProfile(player.getUniqueId(), name2);

	EntityPlayer entity = new EntityPlayer(ms, world, profile, new PlayerInteractManager(world));
	entity.getBukkitEntity().getHandle().h(player.getEntityId());

	try {
	    // listName is set by reflection to the user's display name with color codes translated,
	    // and a failure only prints a trace.
	    entity.getClass().getField("listName").set(entity, new net.minecraft.server.v1_11_R1.ChatComponentText(Util.CMIChatColor.translateAlternateColorCodes(user.getDisplayName())));
	} catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException e) {
	    e.printStackTrace();
	}

	return entity;
    }

    /**
     * Always sends player a remove for the fake entry, then sends an add only if player can see
     * player2, so hidden players stay off the list after sorting.
     */
    @Override
    public void sendPacketsForTablistSort(Player player, Player player2, Object entity) {
	PacketPlayOutPlayerInfo updatePlayer = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, (EntityPlayer) entity);

	((CraftPlayer) player).getHandle().playerConnection.sendPacket(updatePlayer);
	if (player.canSee(player2)) {
	    updatePlayer = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, (EntityPlayer) entity);
	    ((CraftPlayer) player).getHandle().playerConnection.sendPacket(updatePlayer);
	}

    }

}
