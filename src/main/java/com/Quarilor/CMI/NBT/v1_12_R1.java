/*
 * Adapts the plugin's server features to the 1.12 (v1_12_R1) server classes, going below the
 * Bukkit API where that API lacks a feature. Player-file methods share one read-modify-write path:
 * getFile resolves playerdata/<uuid>.dat under the first loaded world, getNBTTagC parses it into a
 * compound, setters change keys, and saveData writes the whole compound back over the file. Most
 * item methods copy a Bukkit stack into a server stack, edit its tag and return a new Bukkit copy
 * rather than changing the argument. Holograms, clickable targets and floating icons are server
 * entities that are sent only as packets to chosen players.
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
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.v1_12_R1.Advancement;
import net.minecraft.server.v1_12_R1.AdvancementDataWorld;
import net.minecraft.server.v1_12_R1.AxisAlignedBB;
import net.minecraft.server.v1_12_R1.BlockPosition;
import net.minecraft.server.v1_12_R1.ChatComponentText;
import net.minecraft.server.v1_12_R1.ChatDeserializer;
import net.minecraft.server.v1_12_R1.CriterionTriggers;
import net.minecraft.server.v1_12_R1.DamageSource;
import net.minecraft.server.v1_12_R1.EntityArmorStand;
import net.minecraft.server.v1_12_R1.EntityHuman;
import net.minecraft.server.v1_12_R1.EntityItem;
import net.minecraft.server.v1_12_R1.EntityLiving;
import net.minecraft.server.v1_12_R1.EntityMagmaCube;
import net.minecraft.server.v1_12_R1.EntityPlayer;
import net.minecraft.server.v1_12_R1.EntitySlime;
import net.minecraft.server.v1_12_R1.EnumGamemode;
import net.minecraft.server.v1_12_R1.EnumItemSlot;
import net.minecraft.server.v1_12_R1.EnumParticle;
import net.minecraft.server.v1_12_R1.EnumProtocolDirection;
import net.minecraft.server.v1_12_R1.Item;
import net.minecraft.server.v1_12_R1.Items;
import net.minecraft.server.v1_12_R1.MinecraftKey;
import net.minecraft.server.v1_12_R1.MinecraftServer;
import net.minecraft.server.v1_12_R1.MobEffect;
import net.minecraft.server.v1_12_R1.MobEffects;
import net.minecraft.server.v1_12_R1.MojangsonParseException;
import net.minecraft.server.v1_12_R1.MojangsonParser;
import net.minecraft.server.v1_12_R1.MovingObjectPosition;
import net.minecraft.server.v1_12_R1.NBTCompressedStreamTools;
import net.minecraft.server.v1_12_R1.NBTTagCompound;
import net.minecraft.server.v1_12_R1.NBTTagDouble;
import net.minecraft.server.v1_12_R1.NBTTagFloat;
import net.minecraft.server.v1_12_R1.NBTTagInt;
import net.minecraft.server.v1_12_R1.NBTTagList;
import net.minecraft.server.v1_12_R1.NBTTagString;
import net.minecraft.server.v1_12_R1.NetworkManager;
import net.minecraft.server.v1_12_R1.Packet;
import net.minecraft.server.v1_12_R1.PacketPlayOutAbilities;
import net.minecraft.server.v1_12_R1.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment;
import net.minecraft.server.v1_12_R1.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_12_R1.PacketPlayOutGameStateChange;
import net.minecraft.server.v1_12_R1.PacketPlayOutMapChunk;
import net.minecraft.server.v1_12_R1.PacketPlayOutMount;
import net.minecraft.server.v1_12_R1.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo;
import net.minecraft.server.v1_12_R1.PacketPlayOutPosition;
import net.minecraft.server.v1_12_R1.PacketPlayOutRespawn;
import net.minecraft.server.v1_12_R1.PacketPlayOutScoreboardTeam;
import net.minecraft.server.v1_12_R1.PacketPlayOutSpawnEntity;
import net.minecraft.server.v1_12_R1.PacketPlayOutSpawnEntityLiving;
import net.minecraft.server.v1_12_R1.PacketPlayOutUpdateHealth;
import net.minecraft.server.v1_12_R1.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_12_R1.PlayerAbilities;
import net.minecraft.server.v1_12_R1.PlayerConnection;
import net.minecraft.server.v1_12_R1.PlayerInteractManager;
import net.minecraft.server.v1_12_R1.PlayerList;
import net.minecraft.server.v1_12_R1.StatisticList;
import net.minecraft.server.v1_12_R1.Vec3D;
import net.minecraft.server.v1_12_R1.Vector3f;
import net.minecraft.server.v1_12_R1.WorldServer;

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
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_12_R1.CraftChunk;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_12_R1.chunkio.ChunkIOExecutor;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_12_R1.util.CraftNamespacedKey;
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
 * Declares no fields; every method works from its arguments and from server-wide singletons, and
 * only getPlayer and createFakeOperator are synchronized.
 */
public class v1_12_R1 implements NMS {

    /**
     * Builds a detached server player for the stored user (its UUID and getName(false)) in world
     * 0, then loadData fills it from that player's saved data, so an offline player can be read
     * and edited as a Player object; any exception yields null.
     */
    @Override
    public synchronized Player getPlayer(CMIUser user) {

	try {
	    UUID ePlayer = user.getUniqueId();

	    GameProfile gp = new GameProfile(ePlayer, user.getName(false));
	    MinecraftServer nmss = ((CraftServer) Bukkit.getServer()).getServer();
	    EntityPlayer ent = new EntityPlayer(nmss, nmss.getWorldServer(0), gp,
		new PlayerInteractManager(nmss.getWorldServer(0)));

	    Player target = (org.bukkit.entity.Player) ent.getBukkitEntity();
	    if (target == null)
		return null;
	    target.loadData();
	    return target;
	} catch (Exception e) {
	    return null;
	}
    }
    
    @Override
    public synchronized Player createFakeOperator(){
	try {
	    GameProfile gp = new GameProfile(CMI.getInstance().getPlayerManager().getFakeUserUUID(), CMI.getInstance().getPlayerManager().getFakeUserName());
	    MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
	    EntityPlayer entityPlayer = new EntityPlayer(server,server.getWorldServer(0), gp,new PlayerInteractManager(server.getWorldServer(0)));
	    entityPlayer.playerConnection = new PlayerConnection(server, new NetworkManager(EnumProtocolDirection.SERVERBOUND), entityPlayer);
	    entityPlayer.playerConnection.networkManager.l = new InetSocketAddress("127.0.0.1", 25566);
		Player fakePlayer = entityPlayer.getBukkitEntity();
		fakePlayer.setOp(true);
	    return fakePlayer;
	}catch (Exception e) {
	    return null;
	}
    }

    /**
     * Tears down a player object only when it is not online: it is killed in its world, removed
     * from the chunk map, the server player list and the scoreboard manager, and the chunk I/O
     * pool is resized to the remaining player count. Online players and null are ignored.
     */
    @Override
    public void unloadData(Player player) {
	if (player == null)
	    return;

	if (!player.isOnline()) {
	    EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();

	    WorldServer worldserver = entityPlayer.x();
	    worldserver.kill(entityPlayer);
	    worldserver.getPlayerChunkMap().removePlayer(entityPlayer);
	    entityPlayer.getAdvancementData().a();

	    PlayerList list = ((CraftServer) Bukkit.getServer()).getServer().getPlayerList();
	    list.players.remove(entityPlayer);
	    ((CraftServer) Bukkit.getServer()).getScoreboardManager().removePlayer(entityPlayer.getBukkitEntity());
	    ChunkIOExecutor.adjustPoolSize(list.getPlayerCount());

	}
    }

    /**
     * Reads a player-data file into a compound; a missing file or read error yields null, which
     * each caller in this class treats as "leave the file alone".
     */
    public NBTTagCompound getNBTTagC(File file) {
	try {
	    FileInputStream stream;
	    stream = new FileInputStream(file);
	    NBTTagCompound output = NBTCompressedStreamTools.a(stream);
	    stream.close();
	    return output;
	} catch (FileNotFoundException e1) {
	    return null;
	} catch (IOException e) {
	    return null;
	}
    }

    /**
     * Same read as the File overload, for the file getFile derives from the player's UUID.
     */
    public NBTTagCompound getNBTTagC(Player player) {

	File file = getFile(player);
	try {
	    FileInputStream stream;
	    stream = new FileInputStream(file);
	    NBTTagCompound output = NBTCompressedStreamTools.a(stream);
	    stream.close();
	    return output;
	} catch (FileNotFoundException e1) {
	    return null;
	} catch (IOException e) {
	    return null;
	}
    }

    /**
     * The file always lives under the first world in Bukkit.getWorlds(), whatever world the player
     * is currently in.
     */
    public File getFile(Player player) {
	return new File(Bukkit.getWorlds().get(0).getWorldFolder(),
	    "playerdata" + File.separator + player.getUniqueId() + ".dat");
    }

    /**
     * Rebuilds the world UUID from the WorldUUIDMost and WorldUUIDLeast longs and asks the util
     * manager for its name; null when the file cannot be read.
     */
    @Override
    public String getWorldName(File file) {
	NBTTagCompound tag = this.getNBTTagC(file);
	if (tag == null)
	    return null;
	UUID worldUUID = new UUID(getUUIDWorldMost(tag), getUUIDWorldLeast(tag));
	return CMI.getInstance().getUtilManager().getWorldName(worldUUID);
    }

    /**
     * Combines the world, Pos and Rotation of a player-data compound into a Location; rotation
     * index 0 is yaw and 1 is pitch, matching setLocationView. The world is whatever
     * Bukkit.getWorld returns for the stored UUID, null when that world is not loaded.
     */
    public Location getMiscLocation(NBTTagCompound tag) {
	World locWorld = getLocationWorld(tag);
	double[] pos = getLocationPosition(tag);
	Float[] rotation = getLocationView(tag);
	Location newLoc = new Location(locWorld, pos[0], pos[1], pos[2]);
	newLoc.setYaw(rotation[0]);
	newLoc.setPitch(rotation[1]);
	return newLoc;
    }
    
    /**
     * Requests Pos with element type 6, the id printNBT reads with getDouble, and copies entries
     * 0, 1 and 2 as x, y and z.
     */
    public double[] getLocationPosition(net.minecraft.server.v1_12_R1.NBTTagCompound nbt) {
	double[] position = new double[3];
        NBTTagList nbttaglist = nbt.getList("Pos", 6);
        position[0] = nbttaglist.f(0);
        position[1] = nbttaglist.f(1);
        position[2] = nbttaglist.f(2);
        return position;
    }
    /**
     * Rotation is requested with type 5, the id printNBT reads with getFloat; entry 0 is yaw and
     * entry 1 is pitch.
     */
    public Float[] getLocationView(net.minecraft.server.v1_12_R1.NBTTagCompound nbt) {
	Float[] rotation = new Float[2];
        NBTTagList rotationList = nbt.getList("Rotation", 5);
        rotation[0] = rotationList.g(0);
        rotation[1] = rotationList.g(1);
        return rotation;
    }
    
    /**
     * Read-modify-write: when the file can be read, the world, dimension, position and view from
     * loc replace the stored ones and the compound is written back to the same file; an unreadable
     * file is left untouched.
     */
    @Override
    public void setMiscLocation(File file, Location loc) {
	NBTTagCompound tag = this.getNBTTagC(file);
	if (tag == null)
	    return;
	tag = this.setMiscLocation(loc, tag);
	saveData(tag, file);
    }

    /**
     * Same as the File overload, but the write goes through saveData(compound, Player), which
     * recomputes the same path from the player's UUID.
     */
    @Override
    public void setMiscLocation(Player player, Location loc) {
	File file = this.getFile(player);
	NBTTagCompound tag = this.getNBTTagC(file);
	if (tag == null)
	    return;
	tag = this.setMiscLocation(loc, tag);
	saveData(tag, player);
    }

    /**
     * The stored Dimension is the world environment's id.
     */
    private static NBTTagCompound setDimension(NBTTagCompound tag, int id) {
        tag.setInt("Dimension", id);
        return tag;
    }

    /**
     * Parameter order is least then most, the reverse of the UUID constructor; setMiscLocation
     * passes the least significant bits first to match.
     */
    private static NBTTagCompound setLocationWorld(NBTTagCompound tag, long UUIDLeast, long UUIDMost) {
        tag = setUUIDWorldMost(tag, UUIDMost);
        tag = setUUIDWorldLeast(tag, UUIDLeast);
        return tag;
    }

    private static NBTTagCompound setUUIDWorldLeast(NBTTagCompound tag, long Least) {

        tag.setLong("WorldUUIDLeast", Least);
        return tag;
    }

    /**
     * Reads lastKnownName from the nested "bukkit" compound rather than from the top level.
     */
    public static String getName(NBTTagCompound tag) {
        tag = tag.getCompound("bukkit");
        return tag.getString("lastKnownName");
    }
    
    private static NBTTagCompound setUUIDWorldMost(NBTTagCompound tag, long Most) {
        tag.setLong("WorldUUIDMost", Most);
        return tag;
    }

    /**
     * Rebuilds the UUID as (most, least), the order the UUID constructor expects.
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
     * Writes every location key as a set; loc must carry a world, since its UID and environment
     * are read without a check. Example: a world UID with most bits M and least bits L is stored
     * as WorldUUIDMost=M and WorldUUIDLeast=L.
     */
    public NBTTagCompound setMiscLocation(Location loc, NBTTagCompound tag) {
	tag = setLocationWorld(tag, loc.getWorld().getUID().getLeastSignificantBits(),
	    loc.getWorld().getUID().getMostSignificantBits());
	tag = setDimension(tag, loc.getWorld().getEnvironment().getId());
	tag = setLocationPosition(tag, loc.getX(), loc.getY(), loc.getZ());
	tag = setLocationView(tag, loc.getYaw(), loc.getPitch());
	return tag;
    }


    /**
     * Replaces Pos with a new three-element list of doubles in x, y, z order; any previous list is
     * discarded.
     */
    public static NBTTagCompound setLocationPosition(NBTTagCompound tag, double X, double Y, double Z) {

        NBTTagList position = new NBTTagList();
        position.add(new NBTTagDouble(X));
        position.add(new NBTTagDouble(Y));
        position.add(new NBTTagDouble(Z));
        tag.set("Pos", position);
        return tag;
    }

    /**
     * Replaces Rotation with a two-float list, yaw first and pitch second, the order
     * getLocationView reads.
     */
    public static NBTTagCompound setLocationView(NBTTagCompound tag, float yaw, float pitch) {

        NBTTagList rotation = new NBTTagList();
        rotation.add(new NBTTagFloat(yaw));
        rotation.add(new NBTTagFloat(pitch));
        tag.set("Rotation", rotation);
        return tag;
    }

    /**
     * Overwrites the file with the whole compound; a null compound writes nothing and any write
     * exception is swallowed, so callers get no signal of failure.
     */
    public static void saveData(NBTTagCompound compound, File file) {
		if (compound != null) {
		    try {
			FileOutputStream stream = new FileOutputStream(file);
			NBTCompressedStreamTools.a(compound, stream);
			stream.close();
		    } catch (Exception e) {
		    }
		}
	    }

    /**
     * Player variant of saveData, writing to getFile(player) with the same null and exception
     * handling.
     */
    public void saveData(NBTTagCompound compound, Player player) {
	if (compound != null) {
	    try {
		FileOutputStream stream = new FileOutputStream(getFile(player));
		NBTCompressedStreamTools.a(compound, stream);
		stream.close();
	    } catch (Exception e) {
	    }
	}
    }

    /**
     * Delegates to the File overload for the player's data file; only the stored data changes, not
     * a live player.
     */
    @Override
    public void clearPotionEffects(Player player) {
	File file = this.getFile(player);
	clearPotionEffects(file);
    }

    /**
     * Drops the whole ActiveEffects key, so every stored effect goes at once; nothing is written
     * when the file cannot be read.
     */
    public void clearPotionEffects(File file) {
	NBTTagCompound tag = this.getNBTTagC(file);
	if (tag == null)
	    return;
	tag.remove("ActiveEffects");
	saveData(tag, file);
    }

    @Override
    public void setPotionEffects(Player player, PotionEffect effect) {
	File file = this.getFile(player);
	setPotionEffects(effect, file);
    }

    /**
     * Upserts one effect in the stored ActiveEffects list, matched by the Id byte, then saves the
     * file.
     */
    public void setPotionEffects(PotionEffect effect, File file) {
	NBTTagCompound tag = this.getNBTTagC(file);
	if (tag == null)
	    return;
	// Type 10 asks for a list of compounds, the type printNBT treats as nested compounds.
	final NBTTagList nbtTagList = tag.getList("ActiveEffects", 10);
	boolean done = false;
	for (int i = 0; i < nbtTagList.size(); ++i) {

	    final NBTTagCompound nbtTagCompound = nbtTagList.get(i);

	    // The first entry whose Id byte equals the effect type id is updated in place and the loop
	    // stops; later entries with the same Id are left as they are.
	    if (nbtTagCompound.getByte("Id") != effect.getType().getId())
		continue;

	    done = true;
	    nbtTagCompound.setByte("Ambient", (byte) (effect.isAmbient() ? 1 : 0));
	    // The byte cast keeps the low eight bits: an amplifier of 200 is stored as -56.
	    nbtTagCompound.setByte("Amplifier", (byte) effect.getAmplifier());
	    nbtTagCompound.setInt("Duration", effect.getDuration());
	    nbtTagCompound.setByte("ShowParticles", (byte) (effect.hasParticles() ? 1 : 0));
	    nbtTagList.a(i, nbtTagCompound);
	    break;
	}
	// With no match, a new compound with all five keys is appended, so each call adds at most one
	// entry.
	if (!done) {
	    final NBTTagCompound newTag = new NBTTagCompound();
	    newTag.setByte("Ambient", (byte) (effect.isAmbient() ? 1 : 0));
	    newTag.setByte("Amplifier", (byte) effect.getAmplifier());
	    newTag.setInt("Duration", effect.getDuration());
	    newTag.setByte("Id", (byte) effect.getType().getId());
	    newTag.setByte("ShowParticles", (byte) (effect.hasParticles() ? 1 : 0));
	    nbtTagList.add(newTag);
	}

	// Setting the list under ActiveEffects makes sure it is part of the compound before saving,
	// including when the key did not exist before.
	tag.set("ActiveEffects", nbtTagList);

	saveData(tag, file);
    }

    /**
     * Runs initLighting on the chunk, then passes every position in each column from y 0 up to
     * that column's highest block to the world server's w. Block coordinates are chunk coordinates
     * times 16: chunk (2, -1) starts at block x 32, z -16, and both loops run through cx + 16 and
     * cz + 16 inclusive.
     */
    @Override
    public void relightChunk(Chunk chunk) {

	CraftChunk craftChunk = (CraftChunk) chunk;
	craftChunk.getHandle().initLighting();
	
	World world = chunk.getWorld();
	WorldServer ws = ((CraftWorld) world).getHandle();

	int cx = chunk.getX() * 16;
	int cz = chunk.getZ() * 16;

	for (int x = cx; x <= cx + 16; ++x) {
	    for (int z = cz; z <= cz + 16; ++z) {
		int tx = world.getHighestBlockYAt(x, z);
		for (int i = 0; i <= tx; ++i)
		    ws.w(new BlockPosition(x, i, z));
	    }
	}
	
    }

    /**
     * Sends one map-chunk packet for the chunk, built with the integer argument 65535, to this
     * player only; the server-side chunk is not changed.
     */
    @Override
    public void resendChunk(Chunk chunk, Player player) {
	PlayerConnection connection = ((CraftPlayer) player).getHandle().playerConnection;

	PacketPlayOutMapChunk packet1 = new PacketPlayOutMapChunk(((CraftChunk) chunk).getHandle(), 65535);
	connection.sendPacket(packet1);

    }

    /**
     * Same packet as resendChunk but built with 0 as the integer argument; the two methods differ
     * only in that value.
     */
    @Override
    public void unloadChunk(Chunk chunk, Player player) {
	PlayerConnection connection = ((CraftPlayer) player).getHandle().playerConnection;

	PacketPlayOutMapChunk packet1 = new PacketPlayOutMapChunk(((CraftChunk) chunk).getHandle(), 0);
	connection.sendPacket(packet1);
    }

    @Override
    public ItemStack getItemInMainHand(Player player) {
	return player.getInventory().getItemInMainHand();
    }

    @Override
    public void setItemInMainHand(Player player, ItemStack item) {
	player.getInventory().setItemInMainHand(item);
    }

    /**
     * createSignEvent and placeSignEvent build identical events: the block is its own
     * placed-against block, the hand item is a new stack of the block's type, building is allowed
     * and the hand is the main hand. Constructing the event does not fire it.
     */
    @Override
    public BlockPlaceEvent createSignEvent(Block b, Sign s, Player pl) {
	return new BlockPlaceEvent(b, s, b, new ItemStack(b.getType()), pl, true, EquipmentSlot.HAND);
    }

    @Override
    public BlockPlaceEvent placeSignEvent(Block b, Sign s, Player pl) {
	return new BlockPlaceEvent(b, s, b, new ItemStack(b.getType()), pl, true, EquipmentSlot.HAND);
    }

    /**
     * Unlike the sign events, the placed-against block is the one directly below (y - 1) and the
     * replaced state is the block's current state.
     */
    @Override
    public BlockPlaceEvent placeBlockEvent(Block b, Player pl) {
	return new BlockPlaceEvent(b, b.getState(), b.getLocation().add(0, -1, 0).getBlock(),
	    new ItemStack(b.getType()), pl, true, EquipmentSlot.HAND);
    }

    /**
     * Writes maxPlayers on the player list by reflection. The field is looked up on the superclass
     * of the list's runtime class, so this depends on the list being exactly one level below the
     * declaring class; reflection failures print a trace and the limit stays unchanged.
     */
    @Override
    public void changePlayerLimit(int limit) {

	MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();

	try {
	    PlayerList pl = server.getPlayerList();
	    Field field = pl.getClass().getSuperclass().getDeclaredField("maxPlayers");
	    field.setAccessible(true);
	    field.setInt(pl, limit);
	} catch (NoSuchFieldException e) {
	    e.printStackTrace();
	} catch (SecurityException e) {
	    e.printStackTrace();
	} catch (IllegalArgumentException e) {
	    e.printStackTrace();
	} catch (IllegalAccessException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Appends one modifier compound per attribute to the item's AttributeModifiers list, keeping
     * the entries already there. An empty attribute list returns the same item object; otherwise a
     * changed copy is returned.
     */
    @Override
    public ItemStack addAttributes(List<Attribute> attributes, ItemStack item) {
	if (attributes.isEmpty())
	    return item;
	net.minecraft.server.v1_12_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
	if (nmsStack != null) {
	    NBTTagCompound compound = null;
	    if (nmsStack.hasTag())
		compound = nmsStack.getTag();
	    // A stack without a tag gets a fresh compound first, so the modifier list has a parent
	    // compound to be stored in.
	    if (compound == null) {
		nmsStack.setTag(new NBTTagCompound());
		compound = nmsStack.getTag();
	    }
	    NBTTagList modifiersTag = compound.getList("AttributeModifiers", 10);
	    for (Attribute attribute : attributes) {
		NBTTagCompound nst = new NBTTagCompound();
		nst.set("AttributeName",new NBTTagString(attribute.getType().getFullName()));
		nst.set("Name", new NBTTagString(attribute.getType().getName()));
		nst.set("Amount", new NBTTagDouble(attribute.getMod()));
		nst.set("Operation", new NBTTagInt(attribute.getType().getAction()));
		nst.set("Slot", new NBTTagString(attribute.getSlot().getName()));
		nst.set("UUIDLeast", new NBTTagInt(1));
		nst.set("UUIDMost", new NBTTagInt(1));
		modifiersTag.add(nst);
	    }
	    compound.set("AttributeModifiers", modifiersTag);
	    nmsStack.setTag(compound);
	    return CraftItemStack.asBukkitCopy(nmsStack);
	}
	return item;
    }

    @Override
    public void updateCollisions(Player player, boolean b1, boolean b2) {
    	
    }

    /**
     * Sends the team packet straight to the player's connection, with no visibility or world
     * check.
     */
    public static void sendPacket(Player player, PacketPlayOutScoreboardTeam packet) {
	((CraftPlayer) player).getHandle().playerConnection.sendPacket((Packet<?>) packet);
    }

    /**
     * The single argument is read two ways at once: as a player name for a target, and as a
     * keyword (bounce, baby, adult, tamed) compared case-insensitively. An argument "baby" on a
     * llama makes it a baby and also targets an online player found under that name, if any.
     * Entities of other types are left unchanged.
     */
    @Override
    public void processEntity(Entity ent, String arg) {
	if (ent instanceof ShulkerBullet) {
	    ShulkerBullet shulkerBullet = (ShulkerBullet) ent;
	    Player pl = Bukkit.getPlayer(arg);
	    if (pl != null) {
		shulkerBullet.setTarget(pl);
	    }
	    if (arg.equalsIgnoreCase("bounce")) {
		shulkerBullet.setBounce(true);
	    }
	} else if (ent instanceof Vex) {
	    Vex vex = (Vex) ent;
	    Player pl = Bukkit.getPlayer(arg);
	    if (pl != null) {
		vex.setTarget(pl);
	    }
	} else if (ent instanceof Llama) {
	    Llama llama = (Llama) ent;
	    Player pl = Bukkit.getPlayer(arg);
	    if (pl != null) {
		llama.setTarget(pl);
	    }
	    if (arg.equalsIgnoreCase("baby")) {
		llama.setBaby();
	    }
	    if (arg.equalsIgnoreCase("adult")) {
		llama.setAdult();
	    }
	    if (arg.equalsIgnoreCase("tamed")) {
		llama.setTamed(true);
	    }
	} else if (ent instanceof Donkey) {
	    Donkey donkey = (Donkey) ent;
	    Player pl = Bukkit.getPlayer(arg);
	    if (pl != null) {
		donkey.setTarget(pl);
	    }
	    if (arg.equalsIgnoreCase("baby")) {
		donkey.setBaby();
	    }
	    if (arg.equalsIgnoreCase("adult")) {
		donkey.setAdult();
	    }
	    if (arg.equalsIgnoreCase("tamed")) {
		donkey.setTamed(true);
	    }
	} else if (ent instanceof Mule) {
	    Mule mule = (Mule) ent;
	    Player pl = Bukkit.getPlayer(arg);
	    if (pl != null) {
		mule.setTarget(pl);
	    }
	    if (arg.equalsIgnoreCase("baby")) {
		mule.setBaby();
	    }
	    if (arg.equalsIgnoreCase("adult")) {
		mule.setAdult();
	    }
	    if (arg.equalsIgnoreCase("tamed")) {
		mule.setTamed(true);
	    }
	}
    }

    /**
     * Returns a copy whose BlockEntityTag holds an empty Items list: any existing Items list is
     * replaced, while other BlockEntityTag keys stay. The stack is cloned first, so the original
     * is not changed; a null stack is returned as null.
     */
    @Override
    public ItemStack tryToMakeShulkerBox(ItemStack is) {

	if (is == null)
	    return is;

	net.minecraft.server.v1_12_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(is.clone());

	NBTTagCompound nbt = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();

	NBTTagCompound blockTag = nbt.getCompound("BlockEntityTag");

	NBTTagList nbttaglist = new NBTTagList();
	blockTag.set("Items", nbttaglist);

	nbt.set("BlockEntityTag", blockTag);

	nmsStack.setTag(nbt);

	return CraftItemStack.asBukkitCopy(nmsStack);
    }

    /**
     * Walks item meta, block-state meta, the block state and the shulker type in turn and returns
     * null at the first step that is missing or of the wrong type.
     */
    @Override
    public Inventory getShulkerInv(ItemStack is) {

	ItemMeta im = is.getItemMeta();

	if (im == null)
	    return null;
	if (!(im instanceof BlockStateMeta))
	    return null;

	BlockStateMeta imm = (BlockStateMeta) im;

	if (!imm.hasBlockState())
	    return null;

	if (imm.getBlockState() == null)
	    return null;

	if (!(imm.getBlockState() instanceof ShulkerBox))
	    return null;

	ShulkerBox shulker = (ShulkerBox) imm.getBlockState();

	if (shulker.getInventory() == null)
	    return null;

	Inventory inv = shulker.getInventory();

	return inv;
    }

    /**
     * Returns the inventory of a placed shulker box, or null when the block's state is not a
     * shulker box.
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
     * Reads the key literally named "Spigot.ticksLived" at the top level of the player's stored
     * data; a null UUID, a missing or unreadable file, or a missing key all give 0.
     */
    @Override
    public int getTickLived(UUID uuid) {
	if (uuid == null)
	    return 0;
	NBTTagCompound tag = this.getNBTTagC(uuid);
	if (tag == null)
	    return 0;
	if (!tag.hasKey("Spigot.ticksLived"))
	    return 0;
	return tag.getInt("Spigot.ticksLived");
    }

    /**
     * Same path rule as getFile(Player), for a bare UUID, so it works without a Player object.
     */
    public File getFile(UUID uuid) {
	return new File(Bukkit.getWorlds().get(0).getWorldFolder(), "playerdata" + File.separator + uuid + ".dat");
    }

    /**
     * Checks that the file exists first and turns any read exception into null, where the File
     * overload catches only I/O failures.
     */
    public NBTTagCompound getNBTTagC(UUID uuid) {
	File file = this.getFile(uuid);
	if (!file.exists())
	    return null;
	FileInputStream stream;
	try {
	    stream = new FileInputStream(file);
	    NBTTagCompound output = NBTCompressedStreamTools.a(stream);
	    stream.close();
	    return output;
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * Applies a fixed revival sequence to the player: passes StatisticList.b(Items.cY) to the
     * handle and fires CriterionTriggers.A with a fresh totem stack, then sets health to 1, clears
     * all effects, adds regeneration and absorption, and broadcasts entity effect byte 35 from the
     * world. The health, effect and broadcast steps cast the handle to EntityLiving for any
     * player.
     */
    @Override
    public void showResurection(Player player) {
	CraftPlayer craftPlayer = (CraftPlayer) player;
	net.minecraft.server.v1_12_R1.Entity entity = craftPlayer.getHandle();
	if (entity instanceof EntityPlayer) {
	    EntityPlayer entityPlayer = (EntityPlayer) entity;
	    entityPlayer.b(StatisticList.b(Items.cY));
	    CriterionTriggers.A.a(entityPlayer, CraftItemStack.asNMSCopy(CMIMaterial.TOTEM_OF_UNDYING.newItemStack()));
	}
	((EntityLiving) entity).setHealth(1.0f);
	((EntityLiving) entity).removeAllEffects();
	((EntityLiving) entity).addEffect(new MobEffect(MobEffects.REGENERATION, 900, 1));
	((EntityLiving) entity).addEffect(new MobEffect(MobEffects.ABSORBTION, 100, 1));
	((EntityLiving) entity).world.broadcastEntityEffect(entity, (byte) 35);
    }

    /**
     * Returns the deprecated numeric type id of the egg's entity type, or 0 when getEggType finds
     * none.
     */
    @Override
    public int getEggId(ItemStack is) {
	EntityType type = getEggType(is);
	return type == null ? 0 : (int) type.getTypeId();
    }

    /**
     * Reads EntityTag.id, strips the "minecraft:" prefix and upper-cases the rest before
     * EntityType.fromName, so "minecraft:zombie" is looked up as "ZOMBIE". Non-egg items give
     * null, and so does any exception, such as one from a stack without a tag.
     */
    @Override
    public EntityType getEggType(ItemStack is) {
	if (!CMIMaterial.isMonsterEgg(is.getType())) {
	    return null;
	}
	net.minecraft.server.v1_12_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(is);
	try {
	    NBTTagCompound compound = nmsStack.getTag().getCompound("EntityTag");
	    String id = compound.getString("id").replace("minecraft:", "").toUpperCase();
	    EntityType type = EntityType.fromName(id);
	    return type;
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * Writes the CMI name of the entity type into EntityTag.id on a copy. The item is returned
     * unchanged for non-eggs or when CMIEntityType has no match for type.toString(), but null
     * after an exception, so callers must handle both results.
     */
    @Override
    public ItemStack setEggType(ItemStack is, EntityType type) {
	if (!CMIMaterial.isMonsterEgg(is.getType())) {
	    return is;
	}
	net.minecraft.server.v1_12_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(is);
	try {
	    NBTTagCompound nbt = nmsStack.getTag();
	    if (nbt == null)
		nbt = new NBTTagCompound();
	    NBTTagCompound compound = nbt.getCompound("EntityTag");
	    if (compound == null)
		compound = new NBTTagCompound();

	    CMIEntityType cmiType = CMIEntityType.getByName(type.toString());
	    if (cmiType == null)
		return is;
	    compound.setString("id", cmiType.getName());
	    nbt.set("EntityTag", compound);
	    nmsStack.setTag(nbt);
	    return CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception e) {
	}
	return null;
    }

    /**
     * Prints nothing for an item without a tag; otherwise starts the recursive dump at indent 0.
     */
    @Override
    public void printNBT(ItemStack is, CommandSender sender) {
	net.minecraft.server.v1_12_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(is);
	if (nmsStack.hasTag())
	    printNBT(nmsStack.getTag(), 0, sender);
    }

    /**
     * Serialises the live entity into a new compound with save and dumps that compound.
     */
    @Override
    public void printEntityTag(Entity entity, Player p) {
	NBTTagCompound tag = new NBTTagCompound();
	printNBT(((CraftEntity) entity).getHandle().save(tag), 0, p);
    }

    @Override
    public void setEntityTag(Entity entity, String string, Object val) {
    }

    /**
     * Lists each key of a compound to the sender, indenting one space per nesting level. Values
     * are collected by the tag's type id: a key with several values prints a header line and then
     * one line per value, indented two more spaces; a single value prints on the header line; a
     * compound prints the header alone. Each key then recurses into comp.getCompound(key) at depth
     * + 1. Input that is not a compound prints nothing.
     */
    @Override
    public void printNBT(Object tag, int space, CommandSender sender) {
	if (!(tag instanceof NBTTagCompound))
	    return;

	NBTTagCompound comp = (NBTTagCompound) tag;

	String sp = "";
	for (int i = 0; i < space; i++) {
	    sp += " ";
	}

	try {

	    for (String s : comp.c()) {

		NBTTagCompound sub = comp.getCompound(s);

		try {
		    List<String> vals = new ArrayList<String>();

		    switch (comp.get(s).getTypeId()) {
		    case 1:
			vals.add(comp.getByte(s) + "");
			break;
		    case 2:
			vals.add(comp.getShort(s) + "");
			break;
		    case 3:
			vals.add(comp.getInt(s) + "");
			break;
		    case 4:
			vals.add(comp.getLong(s) + "");
			break;
		    case 5:
			vals.add(comp.getFloat(s) + "");
			break;
		    case 6:
			vals.add(comp.getDouble(s) + "");
			break;
		    case 7:
			vals.add(comp.getByteArray(s).toString());
			break;
		    case 8:
			vals.add(comp.getString(s));
			break;
		    // Lists are read first as string lists (type 8) and, if that yields nothing, as
		    // compound lists (type 10); entries CMIEncoder recognises as encoded are shown decoded
		    // with an "[Encrypted] " prefix.
		    case 9:
			NBTTagList list = (NBTTagList) comp.getList(s, 8);
			for (int i = 0; i < list.size(); i++) {
			    String val = list.get(i).toString();
			    if (CMIEncoder.isEncoded(val))
				val = "[Encrypted] " + CMIEncoder.decode(val);
			    vals.add(val);
			}
			if (vals.isEmpty()) {
			    list = (NBTTagList) comp.getList(s, 10);
			    for (int i = 0; i < list.size(); i++) {
				String val = list.get(i).toString();
				if (CMIEncoder.isEncoded(val))
				    val = "[Encrypted] " + CMIEncoder.decode(val);
				vals.add(val);
			    }
			}
			break;
		    case 10:
			break;
		    case 11:
			vals.add(comp.getIntArray(s).toString());
			break;
		    }

		    if (!vals.isEmpty() && vals.size() > 1) {
			CMI.getInstance().sendMessage(sender, sp
			    + CMI.getInstance().getIM("itemnbt", "step", "[name]", s)
			    + " (" + NBT.CMINBTListType.getType(comp.get(s).getTypeId()) + ")", false);
			for (String val : vals) {
			    CMI.getInstance().sendMessage(sender,
				sp + "  " + CMI.getInstance().getIM("itemnbt", "list", "[value]", val), false);
			}
		    } else {
			// With no collected value, for example an empty list or a type id the switch does not
			// handle, the fallback shows the tag's own string form through the "final" and "step"
			// messages.
			if (comp.get(s).getTypeId() != 10) {
			    String value = "";
			    if (!vals.isEmpty() && vals.size() == 1)
				value = vals.get(0);
			    else
				value = CMI.getInstance().getIM("itemnbt", "step", "[name]",
				    CMI.getInstance().getIM("itemnbt", "final", "[value]", "" + comp.get(s)));
			    CMI.getInstance().sendMessage(sender,
				sp + CMI.getInstance().getIM("itemnbt", "step", "[name]", s) + " ("
				    + NBT.CMINBTListType.getType(comp.get(s).getTypeId()) + "): &r" + value, false);
			} else {
			    CMI.getInstance().sendMessage(sender,
				sp + CMI.getInstance().getIM("itemnbt", "step", "[name]", s) + " ("
				    + NBT.CMINBTListType.getType(comp.get(s).getTypeId()) + ")", false);
			}
		    }
		    printNBT(sub, (space + 1), sender);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }

	} catch (Exception e) {
	}
    }

    /**
     * Writes Unbreakable as byte 1 or 0 into a copy; false keeps the key with value 0 rather than
     * removing it. On exception the original stack is returned.
     */
    @Override
    public ItemStack setUnbreakable(ItemStack is, boolean unbreakable) {

	net.minecraft.server.v1_12_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(is);
	try {
	    NBTTagCompound nbt = nmsStack.getTag();
	    if (nbt == null)
		nbt = new NBTTagCompound();
	    nbt.setByte("Unbreakable", (byte) (unbreakable ? 1 : 0));
	    nmsStack.setTag(nbt);
	    return CraftItemStack.asBukkitCopy(nmsStack);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return is;
    }

    /**
     * Returns null for a null copy, a missing tag or a missing key, so null can be told apart from
     * a stored empty string.
     */
    @Override
    public String getNBTString(ItemStack is, String key) {
	net.minecraft.server.v1_12_R1.ItemStack stack = CraftItemStack.asNMSCopy(is);
	if (stack == null)
	    return null;
	try {
	    NBTTagCompound compound = stack.getTag();
	    if (compound == null || !compound.hasKey(key))
		return null;
	    return compound.getString(key);
	} catch (Exception e) {
	}
	return null;
    }

    /**
     * Sets a string key on a copy, creating the tag when absent; the input is returned unchanged
     * when the copy is null or an exception occurs.
     */
    @Override
    public ItemStack setNBTString(ItemStack is, String key, String value) {
	net.minecraft.server.v1_12_R1.ItemStack stack = CraftItemStack.asNMSCopy(is);
	if (stack == null)
	    return is;
	try {
	    NBTTagCompound compound = stack.getTag();
	    if (compound == null)
		compound = new NBTTagCompound();
	    compound.setString(key, value);
	    stack.setTag(compound);
	    return CraftItemStack.asBukkitCopy(stack);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return is;
    }

    /**
     * Same null rules as getNBTString, boxing the int; a key present with another type is read
     * through getInt, not reported as missing.
     */
    @Override
    public Integer getNBTInt(ItemStack is, String key) {
	net.minecraft.server.v1_12_R1.ItemStack stack = CraftItemStack.asNMSCopy(is);
	if (stack == null)
	    return null;
	try {
	    NBTTagCompound nbt = stack.getTag();
	    if (nbt == null || !nbt.hasKey(key))
		return null;
	    return nbt.getInt(key);
	} catch (Exception e) {
	}
	return null;
    }

    /**
     * A null value removes the key instead of storing it: setNBTInt(is, "x", null) returns a copy
     * without x.
     */
    @Override
    public ItemStack setNBTInt(ItemStack is, String key, Integer value) {
	net.minecraft.server.v1_12_R1.ItemStack stack = CraftItemStack.asNMSCopy(is);
	if (stack == null)
	    return is;
	try {
	    NBTTagCompound nbt = stack.getTag();
	    if (nbt == null)
		nbt = new NBTTagCompound();
	    if (value == null)
		nbt.remove(key);
	    else
		nbt.setInt(key, value);
	    stack.setTag(nbt);
	    return CraftItemStack.asBukkitCopy(stack);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return is;
    }

    /**
     * Long counterpart of getNBTInt, with the same null rules.
     */
    @Override
    public Long getNBTLong(ItemStack is, String key) {
	net.minecraft.server.v1_12_R1.ItemStack stack = CraftItemStack.asNMSCopy(is);
	if (stack == null)
	    return null;
	try {
	    NBTTagCompound nbt = stack.getTag();
	    if (nbt == null || !nbt.hasKey(key))
		return null;
	    return nbt.getLong(key);
	} catch (Exception e) {
	}
	return null;
    }

    /**
     * Long counterpart of setNBTInt; a null value removes the key.
     */
    @Override
    public ItemStack setNBTLong(ItemStack is, String key, Long value) {
	net.minecraft.server.v1_12_R1.ItemStack stack = CraftItemStack.asNMSCopy(is);
	if (stack == null)
	    return is;
	try {
	    NBTTagCompound nbt = stack.getTag();
	    if (nbt == null)
		nbt = new NBTTagCompound();
	    if (value == null)
		nbt.remove(key);
	    else
		nbt.setLong(key, value);
	    stack.setTag(nbt);
	    return CraftItemStack.asBukkitCopy(stack);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return is;
    }

    /**
     * Never returns null: a null copy, no tag or a missing key all give an empty list. Elements
     * are read as a string list (type 8).
     */
    @Override
    public List<String> getNBTList(ItemStack is, String key) {
	net.minecraft.server.v1_12_R1.ItemStack stack = CraftItemStack.asNMSCopy(is);
	List<String> list = new ArrayList<String>();
	if (stack == null)
	    return list;
	try {
	    NBTTagCompound nbt = stack.getTag();
	    if (nbt != null && nbt.hasKey(key)) {
		NBTTagList alist = nbt.getList(key, 8);
		for (int i = 0; i < alist.size(); i++) {
		    list.add(alist.getString(i));
		}
		return list;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return list;
    }
    
    /**
     * Gets the enchantment's numeric id through a reflective getId call and removes the first
     * entry of the item's ench list whose short id matches. A changed copy is returned only when
     * something was removed; null covers no matching entry, no ench key, a null copy and any
     * exception.
     */
    @Override
    public ItemStack removeEnchantNbt(ItemStack is, Enchantment enchant) {
	net.minecraft.server.v1_12_R1.ItemStack stack = CraftItemStack.asNMSCopy(is);
	if (stack == null)
	    return null;
	try {
	    int id = (int) enchant.getClass().getMethod("getId").invoke(enchant);
	    NBTTagCompound compound = stack.getTag();
	    boolean removed = false;
	    if (compound != null && compound.hasKey("ench")) {
		NBTTagList nbttaglist = (NBTTagList)compound.getList("ench", 10);
		
		for (int i = 0; i < nbttaglist.size(); ++i) {
		    
		    if (nbttaglist.get(i).getShort("id") == id) {
			nbttaglist.remove(i);
			removed = true;
			break;
		    }
		}
		if (removed) {
		    compound.set("ench", nbttaglist);
		}
		
		stack.setTag(compound);
	    }
	    if (!removed)
		return null;

	    return CraftItemStack.asBukkitCopy(stack);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return null;
    }

    /**
     * A null list removes the key, while an empty list stores an empty list. Unlike the scalar
     * setters, a null copy or an exception yields null rather than the input.
     */
    @Override
    public ItemStack setNBTList(ItemStack is, String key, List<String> list) {
	net.minecraft.server.v1_12_R1.ItemStack stack = CraftItemStack.asNMSCopy(is);
	if (stack == null)
	    return null;
	try {
	    NBTTagCompound nbt = stack.getTag();
	    if (nbt == null)
		nbt = new NBTTagCompound();

	    NBTTagList itemList = new NBTTagList();
	    if (list != null)
		for (String name : list) {
		    itemList.add(new NBTTagString(name));
		}
	    if (list == null)
		nbt.remove(key);
	    else
		nbt.set(key, itemList);
	    stack.setTag(nbt);
	    return CraftItemStack.asBukkitCopy(stack);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return null;
    }

    /**
     * Replaces the int key "resolved" with state on a copy. A stack without a tag leads to an
     * exception, and the catch returns the input unchanged.
     */
    @Override
    public ItemStack BookLockState(ItemStack is, int state) {
	net.minecraft.server.v1_12_R1.ItemStack stack = CraftItemStack.asNMSCopy(is);

	try {
	    NBTTagCompound nbt = stack.getTag();
	    nbt.remove("resolved");
	    nbt.setInt("resolved", state);

	    stack.setTag(nbt);

	    return CraftItemStack.asBukkitCopy(stack);
	} catch (Exception e) {
	    return is;
	}
    }

    /**
     * Sets Bukkit invulnerability and then the abilities' isInvulnerable field by reflection.
     * Returns true only when the reflective write succeeds; the Bukkit flag is set either way, and
     * a null player returns false.
     */
    @Override
    public boolean changeGodMode(Player player, boolean state) {
	if (player == null)
	    return false;
	player.setInvulnerable(state);
	EntityHuman en = ((CraftPlayer) player).getHandle();
	try {
	    PlayerAbilities abilities = en.abilities;
	    Field field = abilities.getClass().getDeclaredField("isInvulnerable");
	    field.setAccessible(true);
	    field.setBoolean(abilities, state);
	    return true;
	} catch (NoSuchFieldException e) {
	} catch (SecurityException e) {
	} catch (IllegalArgumentException e) {
	} catch (IllegalAccessException e) {
	}
	return false;
    }
    
    /**
     * Asks the handle whether it is invulnerable to generic damage; if that method is missing at
     * run time, the NoSuchMethodError is caught and the abilities flag is read instead.
     */
    @Override
    public boolean getGodMode(Player player) {
	EntityHuman en = ((CraftPlayer) player).getHandle();
	try {
	    return en.isInvulnerable(DamageSource.GENERIC);
	} catch (Exception | NoSuchMethodError e1) {
		return en.abilities.isInvulnerable;
	}
    }

    

    /**
     * With ignoreChange set, a player who can already build instantly is left as is and false is
     * returned; otherwise canInstantlyBuild is written by reflection and true is returned.
     */
    @Override
    public boolean changeInstaBuild(Player player, boolean state, boolean ignoreChange) {
	EntityHuman en = ((CraftPlayer) player).getHandle();
	try {
	    PlayerAbilities abilities = en.abilities;
	    if (ignoreChange && en.abilities.canInstantlyBuild)
		return false;
	    Field field = abilities.getClass().getDeclaredField("canInstantlyBuild");
	    field.setAccessible(true);
	    field.setBoolean(abilities, state);
	    return true;
	} catch (NoSuchFieldException e) {
	} catch (SecurityException e) {
	} catch (IllegalArgumentException e) {
	} catch (IllegalAccessException e) {
	}
	return false;
    }

    /**
     * Sends a game-state packet, built with the fixed first argument 3 and the given mode, to this
     * client only; the server's own game mode is not changed, and true is always returned.
     */
    @Override
    public boolean changeGameModePlayerSide(Player player, int gameMode) {
	CraftPlayer cp = (CraftPlayer) player;
	PacketPlayOutGameStateChange packetPlayOutGameStateChange = new PacketPlayOutGameStateChange(3, gameMode);
	cp.getHandle().playerConnection.sendPacket(packetPlayOutGameStateChange);
	return true;
    }

    /**
     * Looks the item up in the item registry and returns its key's string form; any failure falls
     * back to the Bukkit material name, or "" for a null stack.
     */
    @Override
    public String getItemMinecraftName(ItemStack is) {
	try {
	    net.minecraft.server.v1_12_R1.ItemStack nms = CraftItemStack.asNMSCopy(is);
	    return ((MinecraftKey) Item.REGISTRY.b(nms.getItem())).toString();
	} catch (Exception e) {
	    return is != null ? is.getType().name() : "";
	}
    }

    /**
     * Parses arg as an NBT compound string, for example {Unbreakable:1b}, and replaces the tag of
     * a copy with it; a parse error keeps the copy's old tag. The result is written back as item
     * meta onto the stack passed in, so the argument itself is changed and returned.
     */
    @Override
    public ItemStack modifyItemStack(ItemStack stack, String arg) {
	net.minecraft.server.v1_12_R1.ItemStack itemStack = CraftItemStack.asNMSCopy(stack);
	try {
	    NBTTagCompound nbttagcompound = MojangsonParser.parse(arg);
	    itemStack.setTag(nbttagcompound);
	} catch (MojangsonParseException mojangsonparseexception) {
	}
	stack.setItemMeta(CraftItemStack.getItemMeta(itemStack));
	return stack;
    }

    /**
     * Only resets the cached lastSentExp on the handle to -1; no packet is sent here.
     */
    @Override
    public void updateExpBar(Player player) {
	CraftPlayer craftPlayer = (CraftPlayer) player;
	craftPlayer.getHandle().lastSentExp = -1;
    }

    @Override
    public org.bukkit.command.Command getCommand(String name) {
	return ((CraftServer) Bukkit.getServer()).getCommandMap().getCommand(name);
    }

    /**
     * Builds an invisible, gravity-less marker armor stand without arms or base plate at the
     * location. Small stands, used when an item is shown, move 0.35 along x and -0.1 along z and
     * get a right-arm pose: x 10.0, z 5.0 becomes 10.35, 4.9.
     */
    private static EntityArmorStand createStand(Location location, String text, boolean small) {

	double x = location.getX();
	double z = location.getZ();

	if (small) {
	    x += 0.35;
	    z -= 0.1;
	}

	EntityArmorStand ent = new EntityArmorStand(((CraftWorld) location.getWorld()).getHandle(), x,
	    location.getY(), z);
	ent.setInvisible(true);
	ent.setArms(false);
	ent.setMarker(true);
	ent.setNoGravity(true);
	ent.setBasePlate(false);

	ent.setSmall(small);
	
	if (small)
	    ent.setRightArmPose(new Vector3f(-15, 45, 0));

	// The name is hidden for null or empty text, for text whose colour-stripped form is empty, and
	// for text made only of spaces; "   " is set as the name but stays hidden.
	if (text != null && !text.isEmpty()) {
	    ent.setCustomName(Util.CMIChatColor.translateAlternateColorCodes(text));

	    if (Util.CMIChatColor.stripColor(text).isEmpty() || text.replace(" ","").isEmpty())
		ent.setCustomNameVisible(false);
	    else
		ent.setCustomNameVisible(true);
	    
	} else
	    ent.setCustomNameVisible(false);

	// Writes 2039583 into the declared field bB by reflection; a failure only prints a trace and
	// the stand is still returned.
	try {
	    Field field = ent.getClass().getDeclaredField("bB");
	    field.setAccessible(true);
	    field.set(ent, 2039583);
	} catch (NoSuchFieldException e) {
	    e.printStackTrace();
	} catch (SecurityException e) {
	    e.printStackTrace();
	} catch (IllegalArgumentException e) {
	    e.printStackTrace();
	} catch (IllegalAccessException e) {
	    e.printStackTrace();
	}

	return ent;
    }

    /**
     * Shows a packet-only armor stand to one player: a spawn packet, then its metadata, then a
     * main-hand equipment packet when an item is given; the stand is not added to the world. The
     * returned watcher keeps the entity id and the stand for later updates and removal, typed as
     * static icon or plain text by whether an item was passed; null on any send failure.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public CMIDataWatcher spawnHologram(Player player, Location loc, String text, ItemStack item) {

	EntityArmorStand ent = createStand(loc, text, item != null);

	CraftPlayer p = (CraftPlayer) player;

	try {
	    PacketPlayOutSpawnEntity mobPacket = new PacketPlayOutSpawnEntity(ent, 78);
	    p.getHandle().playerConnection.sendPacket(mobPacket);
	} catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}

	try {

	    try {

		PacketPlayOutEntityMetadata metadataPacket = new PacketPlayOutEntityMetadata(ent.getId(), ent.getDataWatcher(),
		    false);

		p.getHandle().playerConnection.sendPacket(metadataPacket);

		if (item != null) {
		    PacketPlayOutEntityEquipment equip = new PacketPlayOutEntityEquipment(ent.getId(),
			EnumItemSlot.MAINHAND, CraftItemStack.asNMSCopy(item));
		    p.getHandle().playerConnection.sendPacket(equip);
		}

		return new CMIDataWatcher(ent.getId(), ent, item != null ? CMIHoloLineType.staticIcon : CMIHoloLineType.plainText);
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
     * Sends a destroy packet for that id to this player only; a null id sends nothing.
     */
    @Override
    public void removeHologram(Player player, Integer id) {

	if (id == null)
	    return;
	CraftPlayer p = (CraftPlayer) player;

	try {
	    int[] idd = { id };
	    p.getHandle().playerConnection.sendPacket(new PacketPlayOutEntityDestroy(idd));
	} catch (Exception e) {
	    e.printStackTrace();
	}

    }

    /**
     * Reapplies name visibility as createStand does, sets the translated name, then resends
     * metadata and a main-hand equipment packet under the watcher's id. The watcher's stand must
     * be an EntityArmorStand, as spawnHologram stores.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void updateHologram(Player player, CMIDataWatcher watcher, String text, ItemStack item) {
	if (watcher == null)
	    return;

	EntityArmorStand ent = (EntityArmorStand) watcher.getStand();
	if (text != null && !text.isEmpty()) {

	    if (Util.CMIChatColor.stripColor(text).isEmpty() || text.replace(" ","").isEmpty())
		ent.setCustomNameVisible(false);
	    else
		ent.setCustomNameVisible(true);
	    
	} else
	    ent.setCustomNameVisible(false);

	ent.setCustomName(Util.CMIChatColor.translateAlternateColorCodes(text));

	PacketPlayOutEntityMetadata pack = new PacketPlayOutEntityMetadata(watcher.getId(), ent.getDataWatcher(), true);

	CraftPlayer p = (CraftPlayer) player;

	try {
	    p.getHandle().playerConnection.sendPacket(pack);
	    PacketPlayOutEntityEquipment equip = new PacketPlayOutEntityEquipment(watcher.getId(),
		EnumItemSlot.MAINHAND, CraftItemStack.asNMSCopy(item));
	    p.getHandle().playerConnection.sendPacket(equip);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Shows a gravity-less item entity to one player through a spawn packet and a metadata packet.
     * The returned watcher stores the entity's data watcher rather than the entity, and is typed
     * icon.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public CMIDataWatcher makeFloatingIcon(Player player, Location loc, ItemStack item) {
	EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();

	EntityItem entityItem = new EntityItem(((CraftWorld) loc.getWorld()).getHandle());

	entityItem.setItemStack(CraftItemStack.asNMSCopy(item));
	entityItem.setPosition(loc.getX(), loc.getY(), loc.getZ());

	entityItem.setNoGravity(true);

	PacketPlayOutSpawnEntity dropped = new PacketPlayOutSpawnEntity(entityItem, 2, 1);
	nmsPlayer.playerConnection.sendPacket(dropped);

	PacketPlayOutEntityMetadata packetPlayOutEntityMetadata = new PacketPlayOutEntityMetadata(entityItem.getId(),
	    entityItem.getDataWatcher(), true);
	nmsPlayer.playerConnection.sendPacket(packetPlayOutEntityMetadata);

	return new CMIDataWatcher(entityItem.getId(), entityItem.getDataWatcher(), CMIHoloLineType.icon);
    }

    /**
     * Spawns an invisible click target for one player and records a FakeInfo with the hologram and
     * player in PacketHandler.fakeEntities, keyed by the target's entity id. Failures print a
     * trace and return null.
     */
    @Override
    public FakeInfo spawnClickable(Player player, Location loc, Object hologram, boolean isMagmaCube) {
    	try {
    	    
    	    // With isMagmaCube set, an invisible, silent, AI-less magma cube of size 2 is sent as the
    	    // click target, shifted 0.45 down and 0.2 along -z.
    	    if (isMagmaCube){

		EntityMagmaCube magma = new EntityMagmaCube(((CraftWorld) loc.getWorld()).getHandle());
		magma.setInvisible(true);
		magma.setNoGravity(true);
		magma.setNoAI(true);
		((EntitySlime) magma).setSize(2, true);
		
		magma.setLocation(loc.getX(), loc.getY() - 0.45, loc.getZ() - 0.2, 0, 0);

		magma.setCustomNameVisible(false);
		magma.setSilent(true);
		
		PacketPlayOutSpawnEntityLiving p = new PacketPlayOutSpawnEntityLiving(magma);

		((CraftPlayer) player).getHandle().playerConnection.sendPacket(p);

		FakeInfo info = new FakeInfo().setObj(hologram).setPlayer(player).setId(magma.getId());
		PacketHandler.fakeEntities.put(magma.getId(), info);
		return info;
    	    }
    	    
		// The armor stand sits 0.35 below loc. For a CMIHologram taller than 1.7 it is full size
		// and moved to 0.75 below instead: height 2.0 at y 70 gives y 69.25. Other holograms and
		// other objects get a small stand.
		EntityArmorStand stand = new EntityArmorStand(((CraftWorld) loc.getWorld()).getHandle(), loc.getX(),
		    loc.getY() - 0.35, loc.getZ());
		stand.setInvisible(true);
		stand.setArms(false);
		stand.setNoGravity(true);
		
		stand.setBasePlate(false);

		if (hologram instanceof CMIHologram){
		    CMIHologram holo = (CMIHologram) hologram;
		    if (holo.getHeight()>1.7){
			stand.setSmall(false);	
			stand.setLocation(loc.getX(), loc.getY() - 0.75, loc.getZ(), 0, 0);
		    }else
			stand.setSmall(true);
		}else
		    stand.setSmall(true);
		
		
		stand.setCustomNameVisible(false);

		PacketPlayOutSpawnEntityLiving p = new PacketPlayOutSpawnEntityLiving(stand);
		((CraftPlayer) player).getHandle().playerConnection.sendPacket(p);

		FakeInfo info = new FakeInfo().setObj(hologram).setPlayer(player).setId(stand.getId());
		PacketHandler.fakeEntities.put(stand.getId(), info);
		return info;
	
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return null;
    }

    /**
     * Plays through Bukkit to this player only.
     */
    @Override
    public void playSound(Player player, Location loc, Sound sound, float volume, float pitch) {
	player.playSound(loc, sound, volume, pitch);
    }


    /**
     * Removes every "textures" property from the live profile and then resends the player to every
     * viewer; false only for a null player.
     */
    @Override
    public boolean clearSkin(Player player){
	if (player == null)
	    return false;
	CraftPlayer craftPlayer = (CraftPlayer)player;

	GameProfile profile = craftPlayer.getProfile();
	profile.getProperties().removeAll("textures");	
	
	updatePlayerViaPackets(player);
	
	return true;
    }
    
    /**
     * Makes clients re-create the player without a reconnect. For the player themselves: tab entry
     * removed and re-added, a respawn into the same environment, position, health, mount, metadata
     * and abilities, then on the next tick flight is restored, the exp marker reset and an op
     * re-added. For each other player who can see them: tab entry removed and re-added, entity
     * destroyed and spawned again within the world's tracking range, mount and metadata, and six
     * equipment packets one tick later.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void updatePlayerViaPackets(Player player) {
	CraftPlayer craftPlayer = (CraftPlayer)player;
	CMIUser user = CMI.getInstance().getPlayerManager().getUser(player);
        EntityPlayer entityPlayer = craftPlayer.getHandle();
        int id = player.getEntityId();
        PacketPlayOutPlayerInfo infoRemove = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, craftPlayer.getHandle());
        PacketPlayOutPlayerInfo infoAdd = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, craftPlayer.getHandle());
        PacketPlayOutEntityDestroy entityDestroy = new PacketPlayOutEntityDestroy(id);
        PacketPlayOutNamedEntitySpawn namedEntitySpawn = new PacketPlayOutNamedEntitySpawn(entityPlayer);
        // Equipment is read from the plugin's user inventory wrapper, so a CMIUser must exist for
        // this player.
        PacketPlayOutEntityEquipment headItemPacket = new PacketPlayOutEntityEquipment(id, EnumItemSlot.HEAD, CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Helmet)));
        PacketPlayOutEntityEquipment chestItemPacket = new PacketPlayOutEntityEquipment(id, EnumItemSlot.CHEST, CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.ChestPlate)));
        PacketPlayOutEntityEquipment legsItemPacket = new PacketPlayOutEntityEquipment(id, EnumItemSlot.LEGS, CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Pants)));
        PacketPlayOutEntityEquipment feetItemPacket = new PacketPlayOutEntityEquipment(id, EnumItemSlot.FEET, CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Boots)));
        PacketPlayOutEntityEquipment handItemPacket = new PacketPlayOutEntityEquipment(id, EnumItemSlot.MAINHAND,CraftItemStack.asNMSCopy(user.getItemInHand()));
        PacketPlayOutEntityEquipment offHandItemPacket = new PacketPlayOutEntityEquipment(id, EnumItemSlot.OFFHAND, CraftItemStack.asNMSCopy(user.getItemInOffHand()));
        PacketPlayOutEntityMetadata entityMetadata = new PacketPlayOutEntityMetadata(id, ((CraftPlayer) player).getHandle().getDataWatcher(), true);
        PacketPlayOutAbilities abilities = new PacketPlayOutAbilities(((CraftPlayer) player).getHandle().abilities);
        PacketPlayOutMount mount = null;
        if (player.getVehicle() != null) {
            mount = new PacketPlayOutMount(((CraftEntity) player.getVehicle()).getHandle());
        }
        for (Player other : Bukkit.getOnlinePlayers()) {
            PlayerConnection connection = ((CraftPlayer) other).getHandle().playerConnection;
            if (other == player) {
                // Flight state is captured before the respawn packet and restored in the scheduled
                // task afterwards.
                boolean flight = player.isFlying();
                connection.sendPacket(infoRemove);
                connection.sendPacket(infoAdd);
                Location location = player.getLocation();
                PacketPlayOutPosition move = new PacketPlayOutPosition(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch(), new HashSet<>(), 0);
                connection.sendPacket(new PacketPlayOutRespawn(player.getWorld().getEnvironment().getId(), entityPlayer.getWorld().getDifficulty(), entityPlayer.getWorld().worldData.getType(), EnumGamemode.getById(player.getGameMode().getValue())));
                connection.sendPacket(move);
                connection.sendPacket(new PacketPlayOutUpdateHealth((float) player.getHealth(), player.getFoodLevel(), player.getSaturation()));
                if (mount != null) {
                    connection.sendPacket(mount);
                }
                connection.sendPacket(entityMetadata);
                connection.sendPacket(abilities);
                Bukkit.getScheduler().runTask(CMI.getInstance(), new Runnable() {
                    @Override
                    public void run() {
                        if (flight) {
                            player.setAllowFlight(true);
                            player.setFlying(true);
                        }
                        updateExpBar(player);
                        if (player.isOp()) {
                            ((CraftServer) Bukkit.getServer()).getHandle().addOp(craftPlayer.getProfile());
                            craftPlayer.recalculatePermissions();
                        }
                    }
                });
            } else if (other.canSee(player)) {
                connection.sendPacket(infoRemove);
                connection.sendPacket(infoAdd);
                
                // Outside the world's player tracking range only the tab entry is refreshed; no
                // destroy or spawn packet is sent.
                if (CMI.getInstance().getUtilManager().getDistance(other.getLocation(), player.getLocation()) < CMI.getInstance().getUtilManager().getPlayerTrackingRange(player.getWorld())){
                    connection.sendPacket(entityDestroy);
                    connection.sendPacket(namedEntitySpawn);	
                }
                
                if (mount != null) {
                    connection.sendPacket(mount);
                }
                connection.sendPacket(entityMetadata);
                // Equipment packets are sent one tick after the spawn packet.
                Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(CMI.getInstance(), new Runnable() {
                    @Override
                    public void run() {
                        connection.sendPacket(headItemPacket);
                        connection.sendPacket(chestItemPacket);
                        connection.sendPacket(legsItemPacket);
                        connection.sendPacket(feetItemPacket);
                        connection.sendPacket(handItemPacket);
                        connection.sendPacket(offHandItemPacket);
                    }
                }, 1L);
            }
        }
    }

	/**
	 * Registers an advancement from JSON under the given key unless Bukkit already knows that key.
	 * The JSON is deserialised into a serialized advancement and handed to the registry as a
	 * one-entry map; a null result registers nothing.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
    public void loadAdvancement(NamespacedKey key,String json) {
		if (Bukkit.getAdvancement(key) != null)
		    return;
		Advancement.SerializedAdvancement cachedInfo = (Advancement.SerializedAdvancement) ChatDeserializer.a(AdvancementDataWorld.DESERIALIZER, json, Advancement.SerializedAdvancement.class);
		if ( cachedInfo != null ) {
		    AdvancementDataWorld.REGISTRY.a(new HashMap(Collections.singletonMap(CraftNamespacedKey.toMinecraft(key), cachedInfo)));
		}
	}

    /**
     * Removes through Bukkit's unsafe API, then scans the registry's advancement map for an entry
     * whose name key equals the advancement id's key lower-cased, removing at most one. The break
     * right after remove is required: going on with the entrySet iteration after removing from the
     * map could throw ConcurrentModificationException.
     */
    @Override
    public void removeAdvancement(CMIAdvancement advancement) {
        Bukkit.getUnsafe().removeAdvancement(advancement.getId());
        
        for (Map.Entry<MinecraftKey, Advancement> entry: AdvancementDataWorld.REGISTRY.advancements.entrySet()) {
            if (entry.getValue().getName().getKey().equals(advancement.getId().getKey().toLowerCase())){
                AdvancementDataWorld.REGISTRY.advancements.remove(entry.getKey()); 
                break;
            }
        }
    }
    
    /**
     * Colour variant: amount 0, speed 1 and the colour passed through fromBGR(blue, green, red),
     * which keeps the same RGB value; a java.awt colour (255, 200, 0) stays red 255, green 200,
     * blue 0. The same effect is sent twice.
     */
    @Override
    public void playEffect(Player p, Location l, Effect e, Color co) {
	CMIEffectManager.CMIParticle part = CMIEffectManager.CMIParticle.getCMIParticle(e.name());
	CMIEffect effect = new CMIEffect(part);
	effect.setAmount(0);
	effect.setSpeed(1);
	effect.setColor(org.bukkit.Color.fromBGR(co.getBlue(), co.getGreen(), co.getRed()));
	playEffect(p, l, effect);
	playEffect(p, l, effect);
    }

    /**
     * Maps the Bukkit effect to a CMI particle by its name and plays it with the given offsets,
     * speed and amount.
     */
    @Override
    public void playEffect(Player p, Location l, Effect e, float offsetx, float offsety, float offsetz, float speed, int amount) {
	CMIEffectManager.CMIParticle part = CMIEffectManager.CMIParticle.getCMIParticle(e.name());
	CMIEffect effect = new CMIEffect(part);
	effect.setAmount(amount);
	effect.setOffset(new Vector(offsetx,offsety,offsetz));
	effect.setSpeed(speed);
	playEffect(p,l,effect);
    }

    /**
     * Same as the Effect variant, for a CMI particle given directly.
     */
    @Override
    public void playEffect(Player p, Location l, CMIEffectManager.CMIParticle particle, float offsetx, float offsety, float offsetz, float speed, int amount) {
	CMIEffect effect = new CMIEffect(particle);
	effect.setAmount(amount);
	effect.setOffset(new Vector(offsetx,offsety,offsetz));
	effect.setSpeed(speed);
	playEffect(p,l,effect);
    }

    /**
     * Sends one world-particles packet to the player if everything resolves. Nothing is sent for a
     * null location, effect or world, a particle with no effect, a particle that is not a real
     * particle (the packet stays null), a player without a connection, or a location in another
     * world.
     */
    @Override
    public void playEffect(Player p, Location l, CMIEffect effect){
	if (l == null || effect == null || l.getWorld() == null)
	    return;
	
	PacketPlayOutWorldParticles particle = null;

	if (effect.getParticle().getEffect() == null)
	    return;

	if (effect.getParticle().isParticle()){
	    Particle part = effect.getParticle().getParticle();

	    // The EnumParticle and extra data are stored on the CMI particle after the first
	    // successful search, so later calls skip the search.
	    EnumParticle en = effect.getParticle().getEnumParticle() == null ? null : (EnumParticle) effect.getParticle().getEnumParticle();
	    int[] extra = effect.getParticle().getExtra();
	    if (en == null){
		// Names are compared with underscores removed and case ignored, in turn against the Bukkit
		// particle name, the CMI name and the secondary name; the first enum constant that matches
		// any of them wins, and "WATER_DROP" and "waterdrop" compare equal.
		for (EnumParticle e : EnumParticle.values()) {
		    if (part.name().replace("_", "").equalsIgnoreCase(e.toString().replace("_", ""))) {
			en = e;
			// When the effect carries a data type, extra becomes a one-element array holding 0 in
			// either branch; without one, extra keeps its previous value.
			if (effect.getParticle().getEffect().getData() == null)
			    break;
			
			if (effect.getParticle().getEffect().equals(Material.class)) {
			    extra = new int[1];
			} else {
			    extra = new int[1];
			}
			break;
		    }
		    if (effect.getParticle().getName().replace("_", "").equalsIgnoreCase(e.toString().replace("_", ""))) {
			    en = e;
				if (effect.getParticle().getEffect().getData() == null)
				    break;
				
				if (effect.getParticle().getEffect().equals(Material.class)) {
				    extra = new int[1];
				} else {
				    extra = new int[1];
				}
				break;
			    }
		    if (effect.getParticle().getSecondaryName().replace("_", "").equalsIgnoreCase(e.toString().replace("_", ""))) {
			    en = e;
				if (effect.getParticle().getEffect().getData() == null)
				    break;
				
				if (effect.getParticle().getEffect().equals(Material.class)) {
				    extra = new int[1];
				} else {
				    extra = new int[1];
				}
				break;
			    }
		}
		// With no extra data after the search, an empty array is used.
		if (extra == null)
		    extra = new int[0];
	    }
	    if (en == null)
		return;
	    if (effect.getParticle().getEnumParticle() == null) {
		effect.getParticle().setEnumParticle(en);
		effect.getParticle().setExtra(extra);
	    }
	    
	    // Coordinates are sent as floats, so large positions lose precision: x 30000000.3 is sent
	    // as 30000000.0.
	    particle = new PacketPlayOutWorldParticles(en, true, (float) l.getX(), (float) l.getY(), (float) l
		.getZ(), (float) effect.getOffset().getX(), (float) effect.getOffset().getY(), (float) effect
		    .getOffset().getZ(), effect.getSpeed(), effect.getAmount(), extra);
	}
	CraftPlayer cp = (CraftPlayer)p;
	if (cp.getHandle().playerConnection == null)
	    return;
	if (!l.getWorld().equals(cp.getWorld()))
	    return;
	
	if (particle == null)
	    return;

	cp.getHandle().playerConnection.sendPacket(particle);
    }
    
    
    /**
     * Refuses dead players, players without a connection and players that are a vehicle, returning
     * false; otherwise dismounts, closes any open container and moves them, returning true. In the
     * same world the connection's teleport is used; across worlds the player list's moveToWorld
     * moves them into the target world's dimension.
     */
    @Override
    public boolean forceTeleport(Player player, Location targetlocation) {

	EntityPlayer entity = ((CraftPlayer) player).getHandle();

	if (entity.getHealth() == 0 || entity.dead)
	    return false;

	if (entity.playerConnection == null)
	    return false;

	if (entity.isVehicle())
	    return false;

	Location from = player.getLocation();
	Location to = targetlocation;

	entity.stopRiding();

	WorldServer fromWorld = ((CraftWorld) from.getWorld()).getHandle();
	WorldServer toWorld = ((CraftWorld) to.getWorld()).getHandle();

	if (((CraftPlayer) player).getHandle().activeContainer != ((CraftPlayer) player).getHandle().defaultContainer) {
	    ((CraftPlayer) player).getHandle().closeInventory();
	}

	if (fromWorld == toWorld) {
	    entity.playerConnection.teleport(to);
	} else {
	    ((CraftServer) Bukkit.getServer()).getHandle().moveToWorld(entity, toWorld.dimension, true, to, true);
	}

	return true;

    }
    
    /**
     * Always returns an empty map; no block state is read.
     */
    @Override
    public HashMap<BlockStateType, String> getBlockStates(Block block){
	return new HashMap<BlockStateType, String>();
    }
    
    /**
     * For a non-air block, copies the AxisAlignedBB the block data returns, min from a, b, c and
     * max from d, e, f; a null box leaves it unchanged. For air, min (1,1,1) above max (0,0,0)
     * marks an empty box. If a needed method is missing at run time the box is returned unchanged.
     */
    @Override
    public CMIHitBox getBlockHitBox(CMIHitBox box){
	try {
	    Block b = box.getBlock();
	    BlockPosition loc = new BlockPosition(b.getX(),b.getY(),b.getZ());
	    WorldServer world = ((CraftWorld) b.getWorld()).getHandle();
	    if (!CMIMaterial.isAir(b.getType())){
		AxisAlignedBB box0 = world.getType(loc).e(world, loc);
		if (box0 != null){
		    box.setMin(new Vector(box0.a,box0.b,box0.c));
		    box.setMax(new Vector(box0.d,box0.e,box0.f));
		}
	    }else {
		box.setMin(new Vector(1,1,1));
		box.setMax(new Vector(0,0,0));
	    }
	    
	}catch (NoSuchMethodError e) {}
	
	return box;
    }

    /**
     * Copies the entity's bounding box, min from a, b, c and max from d, e, f; a null entity gets
     * the same inverted box as air.
     */
    @Override
    public CMIHitBox getEntityHitBox(CMIHitBox box){
	try {
	    Entity e = box.getEntity();
	    if (e == null){
		box.setMin(new Vector(1,1,1));
		box.setMax(new Vector(0,0,0));
		return box;
	    }
	    CraftEntity en = (CraftEntity) e;
	    net.minecraft.server.v1_12_R1.Entity ent = en.getHandle();
	    AxisAlignedBB bb = ent.getBoundingBox();
	    
	    box.setMin(new Vector(bb.a,bb.b,bb.c));
	    box.setMax(new Vector(bb.d,bb.e,bb.f));

	}catch (NoSuchMethodError e) {}
	return box;
    }

    /**
     * Casts a ray from eye height along the view direction. The distance is clamped to 1..120, so
     * 0 becomes 1 and 200 becomes 120; the end point is start + unit direction × distance.
     */
    @Override
    public Block getBlockLookingAt(Player p, int maxDistance, boolean flag){
	if (p == null)
	    return null;
	if (maxDistance < 1)
	    maxDistance = 1;
	if (maxDistance > 120)
	    maxDistance = 120;
	Location loc = p.getLocation().clone().add(0, p.getEyeHeight(), 0);
	Vector startVec = loc.toVector();
	Vector endVec = loc.getDirection().normalize().multiply(maxDistance);
	endVec = startVec.clone().add(endVec);

	return getBlockLookingAt(p.getWorld(), startVec, endVec, flag);
    }
    
    /**
     * Ray-traces the server world between the two points, passing flag straight to rayTrace; null
     * when nothing is hit, otherwise the Bukkit block at the hit position.
     */
    @Override
    public Block getBlockLookingAt(World world, Vector startVec, Vector endVec, boolean flag){
	MovingObjectPosition hit = ((CraftWorld) world).getHandle().rayTrace(new Vec3D(startVec.getX(),startVec.getY(),startVec.getZ()), new Vec3D(endVec.getX(),endVec.getY(),endVec.getZ()),flag);
	return hit == null ? null : world.getBlockAt(hit.a().getX(),hit.a().getY(),hit.a().getZ());
    }

    /**
     * Builds a detached server player with the real player's UUID and fullName as profile name,
     * passes the real entity id to h, and sets its listName by reflection to the colour-translated
     * display name of the player's CMI user. sendPacketsForTablistSort sends this object;
     * reflection failures print a trace and the entity is still returned.
     */
    @Override
    public Object createFakeEntityForTablist(Player p , String fullName){
	CMIUser user = CMI.getInstance().getPlayerManager().getUser(p);
	MinecraftServer srv = ((CraftServer) Bukkit.getServer()).getServer();
	WorldServer wrd = srv.getWorldServer(0);
	GameProfile profiled = new GameProfile(p.getUniqueId(), fullName);
	EntityPlayer entityPlayerd = new EntityPlayer(srv, wrd, profiled, new PlayerInteractManager(wrd));
	entityPlayerd.getBukkitEntity().getHandle().h(p.getEntityId());
	try {
	    entityPlayerd.getClass().getField("listName")
	    .set(entityPlayerd, new ChatComponentText(Util.CMIChatColor.translateAlternateColorCodes(user.getDisplayName())));
	} catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException e) {
	    e.printStackTrace();
	}
	return entityPlayerd;
    }
    
    /**
     * Removes the entry from p's tab list and re-adds it only if p can see player, so a hidden
     * player drops out of p's list.
     */
    @Override
    public void sendPacketsForTablistSort(Player p, Player player, Object entity) {
	PacketPlayOutPlayerInfo infoRemove = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, (EntityPlayer) entity);
        ((CraftPlayer)p).getHandle().playerConnection.sendPacket(infoRemove);
        if (p.canSee(player)){
    	PacketPlayOutPlayerInfo infoAdd = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, (EntityPlayer) entity);
    	((CraftPlayer)p).getHandle().playerConnection.sendPacket(infoAdd);
        }
    }
}
