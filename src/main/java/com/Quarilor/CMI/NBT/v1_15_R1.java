/*
 * Implements the plugin's NMS interface on top of the v1_15_R1 server and CraftBukkit classes, so
 * the rest of the plugin reaches those internals through one set of methods. Offline player data
 * is edited in three steps: getNBTTagC parses a player file into a compound, small static setters
 * change keys on it, and saveData overwrites the file. Item methods convert a Bukkit stack to a
 * server copy, edit its tag and return a new Bukkit copy, so callers must keep the returned stack;
 * modifyItemStack instead changes the stack it is given. Holograms, clickable entities, floating
 * items and tab list entries are server entities that are never added to a world and reach clients
 * only through packets sent to chosen players; spawnClickable also records each one in the shared
 * PacketHandler.fakeEntities map. The remaining methods cover refreshing a player by packets,
 * advancements, particles, teleporting, block states, hit boxes and ray tracing.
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
import com.Quarilor.CMI.Modules.Particl.CMIEffectManager.CMIParticle;
import com.Quarilor.CMI.utils.CMIEncoder;
import com.Quarilor.CMI.utils.NBT.CMINBTListType;
import com.Quarilor.CMI.utils.Util.CMIChatColor;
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
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.v1_15_R1.Advancement;
import net.minecraft.server.v1_15_R1.AdvancementDataWorld;
import net.minecraft.server.v1_15_R1.Advancements;
import net.minecraft.server.v1_15_R1.AxisAlignedBB;
import net.minecraft.server.v1_15_R1.BlockPosition;
import net.minecraft.server.v1_15_R1.ChatComponentText;
import net.minecraft.server.v1_15_R1.ChatDeserializer;
import net.minecraft.server.v1_15_R1.CriterionTriggers;
import net.minecraft.server.v1_15_R1.DamageSource;
import net.minecraft.server.v1_15_R1.DimensionManager;
import net.minecraft.server.v1_15_R1.EntityArmorStand;
import net.minecraft.server.v1_15_R1.EntityHuman;
import net.minecraft.server.v1_15_R1.EntityItem;
import net.minecraft.server.v1_15_R1.EntityLiving;
import net.minecraft.server.v1_15_R1.EntityPlayer;
import net.minecraft.server.v1_15_R1.EntitySlime;
import net.minecraft.server.v1_15_R1.EntityTypes;
import net.minecraft.server.v1_15_R1.EnumDirection.EnumAxis;
import net.minecraft.server.v1_15_R1.EnumGamemode;
import net.minecraft.server.v1_15_R1.EnumItemSlot;
import net.minecraft.server.v1_15_R1.EnumProtocolDirection;
import net.minecraft.server.v1_15_R1.IBlockData;
import net.minecraft.server.v1_15_R1.IBlockState;
import net.minecraft.server.v1_15_R1.Items;
import net.minecraft.server.v1_15_R1.LocaleLanguage;
import net.minecraft.server.v1_15_R1.MinecraftKey;
import net.minecraft.server.v1_15_R1.MinecraftServer;
import net.minecraft.server.v1_15_R1.MobEffect;
import net.minecraft.server.v1_15_R1.MobEffects;
import net.minecraft.server.v1_15_R1.MojangsonParser;
import net.minecraft.server.v1_15_R1.NBTCompressedStreamTools;
import net.minecraft.server.v1_15_R1.NBTTagCompound;
import net.minecraft.server.v1_15_R1.NBTTagDouble;
import net.minecraft.server.v1_15_R1.NBTTagFloat;
import net.minecraft.server.v1_15_R1.NBTTagInt;
import net.minecraft.server.v1_15_R1.NBTTagList;
import net.minecraft.server.v1_15_R1.NBTTagString;
import net.minecraft.server.v1_15_R1.NetworkManager;
import net.minecraft.server.v1_15_R1.PacketPlayOutAbilities;
import net.minecraft.server.v1_15_R1.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_15_R1.PacketPlayOutEntityEffect;
import net.minecraft.server.v1_15_R1.PacketPlayOutEntityEquipment;
import net.minecraft.server.v1_15_R1.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_15_R1.PacketPlayOutEntityVelocity;
import net.minecraft.server.v1_15_R1.PacketPlayOutGameStateChange;
import net.minecraft.server.v1_15_R1.PacketPlayOutMapChunk;
import net.minecraft.server.v1_15_R1.PacketPlayOutMount;
import net.minecraft.server.v1_15_R1.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_15_R1.PacketPlayOutPlayerInfo;
import net.minecraft.server.v1_15_R1.PacketPlayOutPosition;
import net.minecraft.server.v1_15_R1.PacketPlayOutRespawn;
import net.minecraft.server.v1_15_R1.PacketPlayOutScoreboardTeam;
import net.minecraft.server.v1_15_R1.PacketPlayOutSpawnEntity;
import net.minecraft.server.v1_15_R1.PacketPlayOutSpawnEntityLiving;
import net.minecraft.server.v1_15_R1.PacketPlayOutUpdateHealth;
import net.minecraft.server.v1_15_R1.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_15_R1.PlayerAbilities;
import net.minecraft.server.v1_15_R1.PlayerConnection;
import net.minecraft.server.v1_15_R1.PlayerInteractManager;
import net.minecraft.server.v1_15_R1.RayTrace;
import net.minecraft.server.v1_15_R1.StatisticList;
import net.minecraft.server.v1_15_R1.Vec3D;
import net.minecraft.server.v1_15_R1.Vector3f;
import net.minecraft.server.v1_15_R1.VoxelShape;
import net.minecraft.server.v1_15_R1.WorldServer;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.ChunkSnapshot;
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
import org.bukkit.craftbukkit.v1_15_R1.CraftChunk;
import org.bukkit.craftbukkit.v1_15_R1.CraftParticle;
import org.bukkit.craftbukkit.v1_15_R1.CraftServer;
import org.bukkit.craftbukkit.v1_15_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_15_R1.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_15_R1.util.CraftNamespacedKey;
import org.bukkit.craftbukkit.v1_15_R1.util.CraftRayTraceResult;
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

public class v1_15_R1 implements NMS {

	/**
	 * Builds an offline Player for a stored user so its saved data can be read or edited. Fake
	 * accounts and missing or unreadable files give null; otherwise a server player is created in
	 * the overworld with the user's UUID and name and is filled from disk. Any exception is
	 * printed and gives null. This method does not add the player to the player list; unloadData
	 * removes such a player from its world, the player list and the scoreboard.
	 */
	@Override
	public Player getPlayer(CMIUser user) {
		try {
			if (user.isFakeAccount()) {
				return null;
			}
			File file = CMI.getInstance().getFile(user.getUniqueId());
			if (!file.canRead() || !file.exists()) {
				return null;
			}

			MinecraftServer minecraftServer = ((CraftServer) Bukkit.getServer()).getServer();

			GameProfile gameProfile = new GameProfile(user.getUniqueId(), user.getName(false));
			WorldServer worldServer = minecraftServer.getWorldServer(DimensionManager.OVERWORLD);
			// The interact manager is built for the same world server the entity is placed in.
			EntityPlayer player = new EntityPlayer(minecraftServer, worldServer, gameProfile, new PlayerInteractManager(worldServer));
			Player p = player.getBukkitEntity();
			if (p == null) {
				return null;
			}
			// loadData reads the saved state into the new entity; without it the returned player
			// would carry only defaults.
			p.loadData();
			return p;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Creates an operator Player that belongs to no real client, using the fake UUID and name from
	 * the player manager and the first world the server reports. If anything fails, the error is
	 * printed and null is returned; this includes a server with no worlds, where iterator().next()
	 * throws.
	 */
	@Override
	public Player createFakeOperator() {
		try {
			GameProfile gameProfile = new GameProfile(CMI.getInstance().getPlayerManager().getFakeUserUUID(), CMI.getInstance().getPlayerManager().getFakeUserName());
			MinecraftServer minecraftServer = ((CraftServer) Bukkit.getServer()).getServer();

			WorldServer worldserver = (WorldServer) minecraftServer.getWorlds().iterator().next();
			EntityPlayer entity = new EntityPlayer(minecraftServer, worldserver, gameProfile, new PlayerInteractManager(worldserver));
			// A player connection with a serverbound network manager is attached, so code that
			// sends packets to this player finds a connection object instead of null.
			PlayerConnection nh = new PlayerConnection(minecraftServer, new NetworkManager(EnumProtocolDirection.SERVERBOUND), entity);
			entity.playerConnection = nh;
			// The loopback address is set on the connection attached on the line above, so it must
			// come after that assignment; address lookups on this player then get a value.
			entity.playerConnection.networkManager.socketAddress = new InetSocketAddress("127.0.0.1", 25566);

			Player player = entity.getBukkitEntity();
			player.setOp(true);
			return player;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Detaches a player that exists only on the server, such as one built by getPlayer, by
	 * removing it from its world, the player list and the scoreboard manager. Null and online
	 * players return at once, so a live session is never changed here. Every exception and error
	 * is swallowed, so a removal that stops halfway ends silently.
	 */
	@Override
	public void unloadData(Player player) {
		try {
			if (player == null || player.isOnline()) {
				return;
			}

			EntityPlayer entity = ((CraftPlayer) player).getHandle();
			if (entity == null) {
				return;
			}

			WorldServer worldserver = entity.getWorldServer();
			if (worldserver == null) {
				return;
			}

			// World removal runs before list removal; if this step throws, the catch below leaves
			// the player in the list.
			worldserver.removePlayer(entity);
			entity.getAdvancementData().a();

			((MinecraftServer) ((CraftServer) Bukkit.getServer()).getServer()).getPlayerList().players.remove(entity);

			// Removing player from the scoreboard manager
			((CraftServer) Bukkit.getServer()).getScoreboardManager().removePlayer(entity.getBukkitEntity());
		} catch (Exception ex) {
		} catch (Error err) {
		}
	}

	/**
	 * Parses a player data file into a compound through NBTCompressedStreamTools and then closes
	 * the stream. A missing file or any IOException gives null; unlike the UUID overload, other
	 * runtime exceptions are not caught here and reach the caller.
	 */
	public NBTTagCompound getNBTTagC(File file) {
		try {
			FileInputStream inputStream = new FileInputStream(file);
			NBTTagCompound nbt = NBTCompressedStreamTools.a(inputStream);
			inputStream.close();
			return nbt;
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Does the same parse for the file that CMI resolves from the UUID, with an existence check
	 * first. Every exception gives null.
	 */
	public NBTTagCompound getNBTTagC(UUID uuid) {
		File file = CMI.getInstance().getFile(uuid);
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream inputStream = new FileInputStream(file);
			NBTTagCompound nbt = NBTCompressedStreamTools.a(inputStream);
			inputStream.close();
			return nbt;
		} catch (FileNotFoundException e) {
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String getWorldName(File file) {
		NBTTagCompound nbt = getNBTTagC(file);
		if (nbt == null) {
			return null;
		}
		UUID uuid = new UUID(getUUIDWorldMost(nbt), getUUIDWorldLeast(nbt));
		return CMI.getInstance().getUtilManager().getWorldName(uuid);
	}

	/**
	 * Reads, edits and writes back in one call: the file is parsed, setMiscLocation(Location,
	 * NBTTagCompound) updates the location keys, and saveData overwrites the same file. Nothing is
	 * written if the file cannot be parsed.
	 */
	@Override
	public void setMiscLocation(File file, Location location) {
		NBTTagCompound nf = getNBTTagC(file);
		if (nf == null) {
			return;
		}
		saveData(setMiscLocation(location, nf), file);
	}

	@Override
	public void setMiscLocation(Player player, Location location) {
		// Reading goes through the UUID-based file lookup while saveData(…, Player) writes through
		// CMI.getFile(player), so both lookups must resolve to the same file for the edit to
		// persist.
		NBTTagCompound nf = getNBTTagC(player.getUniqueId());
		if (nf == null) {
			return;
		}
		saveData(setMiscLocation(location, nf), player);
	}

	private static NBTTagCompound setDimension(NBTTagCompound nf, int i) {
		nf.setInt("Dimension", i);
		return nf;
	}

	/**
	 * The second argument goes to WorldUUIDLeast and the third to WorldUUIDMost; setMiscLocation
	 * passes the UUID's least significant bits first to match.
	 */
	private static NBTTagCompound setLocationWorld(NBTTagCompound nf, long world, long worldStorage) {
		return setUUIDWorldMost(setUUIDWorldLeast(nf, world), worldStorage);
	}

	private static NBTTagCompound setUUIDWorldLeast(NBTTagCompound nf, long i) {
		nf.setLong("WorldUUIDLeast", i);
		return nf;
	}

	/**
	 * Reads lastKnownName from the nested "bukkit" compound of a player data compound.
	 */
	public static String getName(NBTTagCompound nf) {
		NBTTagCompound bukkit = nf.getCompound("bukkit");
		return bukkit.getString("lastKnownName");
	}

	private static NBTTagCompound setUUIDWorldMost(NBTTagCompound nf, long i) {
		nf.setLong("WorldUUIDMost", i);
		return nf;
	}

	/**
	 * Gives null when no loaded world has the stored UUID, for example when that world is
	 * unloaded.
	 */
	public static World getLocationWorld(NBTTagCompound nf) {
		return Bukkit.getWorld(new UUID(getUUIDWorldMost(nf), getUUIDWorldLeast(nf)));
	}

	private static long getUUIDWorldMost(NBTTagCompound nf) {
		return nf.getLong("WorldUUIDMost");
	}

	private static long getUUIDWorldLeast(NBTTagCompound nf) {
		return nf.getLong("WorldUUIDLeast");
	}

	/**
	 * Writes every location key of a player file into nf and returns the same compound: Dimension
	 * from the world's environment id, both world UUID halves, Pos and Rotation. A location at
	 * (10.5, 64, -3.2) with yaw 90 and pitch 0 gives Pos [10.5, 64.0, -3.2] and Rotation [90.0,
	 * 0.0]. The location's world must not be null.
	 */
	public NBTTagCompound setMiscLocation(Location loc, NBTTagCompound nf) {
		nf = setDimension(nf, loc.getWorld().getEnvironment().getId());
		nf = setLocationWorld(nf, loc.getWorld().getUID().getLeastSignificantBits(), loc.getWorld().getUID().getMostSignificantBits());
		nf = setLocationPosition(nf, loc.getX(), loc.getY(), loc.getZ());
		nf = setLocationView(nf, loc.getYaw(), loc.getPitch());
		return nf;
	}

	/**
	 * Replaces Pos with a new list of three doubles in x, y, z order; any earlier list is dropped,
	 * not merged.
	 */
	public static NBTTagCompound setLocationPosition(NBTTagCompound nf, double x, double y, double z) {
		NBTTagList nfl = new NBTTagList();
		nfl.add(NBTTagDouble.a(x));
		nfl.add(NBTTagDouble.a(y));
		nfl.add(NBTTagDouble.a(z));
		nf.set("Pos", nfl);
		return nf;
	}

	/**
	 * Rotation is stored as two floats, yaw first and then pitch.
	 */
	public static NBTTagCompound setLocationView(NBTTagCompound nf, float yaw, float pitch) {
		NBTTagList nfl = new NBTTagList();
		nfl.add(NBTTagFloat.a(yaw));
		nfl.add(NBTTagFloat.a(pitch));
		nf.set("Rotation", nfl);
		return nf;
	}

	/**
	 * Overwrites the file with the compound in the same compressed format that getNBTTagC parses.
	 * A null compound writes nothing. Write failures are swallowed, so the caller gets no sign
	 * that the save failed.
	 */
	public static void saveData(NBTTagCompound nbtTagCompound, File file) {
		if (nbtTagCompound != null) {
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				NBTCompressedStreamTools.a(nbtTagCompound, fileOutputStream);
				fileOutputStream.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Works like the File overload, but takes the target path from CMI.getFile(player).
	 */
	public void saveData(NBTTagCompound nbtTagCompound, Player player) {
		if (nbtTagCompound != null) {
			try {
				File playerData = CMI.getInstance().getFile(player);
				FileOutputStream fileOutputStream = new FileOutputStream(playerData);
				NBTCompressedStreamTools.a(nbtTagCompound, fileOutputStream);
				fileOutputStream.close();
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void clearPotionEffects(Player player) {
		File file = CMI.getInstance().getFile(player);
		clearPotionEffects(file);
	}

	/**
	 * Deletes the whole ActiveEffects list, so the player has no stored effects the next time the
	 * file is loaded.
	 */
	public void clearPotionEffects(File file) {
		NBTTagCompound nbt = getNBTTagC(file);
		if (nbt == null) {
			return;
		}
		nbt.remove("ActiveEffects");
		saveData(nbt, file);
	}

	@Override
	public void setPotionEffects(Player player, PotionEffect ef) {
		File file = CMI.getInstance().getFile(player);
		setPotionEffects(ef, file);
	}

	/**
	 * Updates or adds one effect in a player file. The first ActiveEffects entry whose Id byte
	 * equals the effect type id gets its Ambient, Amplifier, Duration and ShowParticles rewritten;
	 * if no entry matches, a new one with those keys plus Id is appended. For an effect with type
	 * id 1, amplifier 2 and duration 200, an existing Id 1 entry ends with Amplifier 2 and
	 * Duration 200, and the other entries stay as they were.
	 */
	public void setPotionEffects(PotionEffect ef, File file) {
		NBTTagCompound nbt = getNBTTagC(file);
		if (nbt == null) {
			return;
		}
		// Asks for a list of compounds (type 10). The list is stored under the same key further
		// down, so a newly created list is saved too.
		NBTTagList effectTag = nbt.getList("ActiveEffects", 10);
		boolean found = false;
		for (int i = 0; i < effectTag.size(); ++i) {
			NBTTagCompound effect = effectTag.getCompound(i);
			if (effect.getByte("Id") != ef.getType().getId()) {
				continue;
			}
			found = true;
			effect.setByte("Ambient", ef.isAmbient() ? (byte) 1 : (byte) 0);
			// The amplifier is cast to a byte, so values above 127 wrap: 200 is stored as -56.
			effect.setByte("Amplifier", (byte) ef.getAmplifier());
			effect.setInt("Duration", ef.getDuration());
			effect.setByte("ShowParticles", ef.hasParticles() ? (byte) 1 : (byte) 0);
			// The edited entry is handed back at index i through the list's a method, and the loop
			// then stops at this first match.
			effectTag.a(i, effect);
			break;
		}

		if (!found) {
			NBTTagCompound newEffect = new NBTTagCompound();
			newEffect.setByte("Ambient", ef.isAmbient() ? (byte) 1 : (byte) 0);
			newEffect.setByte("Amplifier", (byte) ef.getAmplifier());
			newEffect.setInt("Duration", ef.getDuration());
			newEffect.setByte("Id", (byte) ef.getType().getId());
			newEffect.setByte("ShowParticles", ef.hasParticles() ? (byte) 1 : (byte) 0);
			effectTag.add(newEffect);
		}
		nbt.set("ActiveEffects", effectTag);

		saveData(nbt, file);
	}

	/**
	 * Does nothing in this implementation; callers get no relighting from it.
	 */
	@Override
	public void relightChunk(Chunk chunk) {
	}

	/**
	 * Sends a fresh map chunk packet for the chunk, built with the mask value 65535, to this
	 * player only; the world data itself is unchanged.
	 */
	@Override
	public void resendChunk(Chunk chunk, Player player) {
		((CraftPlayer) player).getHandle().playerConnection.sendPacket(new PacketPlayOutMapChunk(((CraftChunk) chunk).getHandle(), 65535));
	}

	/**
	 * Sends the same packet type built with a mask of 0 to this player only; nothing changes on
	 * the server side.
	 */
	@Override
	public void unloadChunk(Chunk chunk, Player player) {
		((CraftPlayer) player).getHandle().playerConnection.sendPacket(new PacketPlayOutMapChunk(((CraftChunk) chunk).getHandle(), 0));
	}

	@Override
	public ItemStack getItemInMainHand(Player player) {
		// Returns null instead of throwing when the player or the inventory is null.
		if (player != null && player.getInventory() != null) {
			return player.getInventory().getItemInMainHand();
		}
		return null;
	}

	@Override
	public void setItemInMainHand(Player player, ItemStack item) {
		player.getInventory().setItemInMainHand(item);
	}

	/**
	 * Only constructs the event: the block is both the placed block and the block placed against,
	 * the item is of the block's type, canBuild is true and the hand is the main hand. Firing it
	 * is left to the caller, and createSignEvent and placeSignEvent build identical events.
	 */
	@Override
	public BlockPlaceEvent createSignEvent(Block block, Sign sign, Player p) {
		return new BlockPlaceEvent(block, sign, block, new ItemStack(block.getType()), p, true, EquipmentSlot.HAND);
	}

	@Override
	public BlockPlaceEvent placeSignEvent(Block block, Sign sign, Player p) {
		return new BlockPlaceEvent(block, sign, block, new ItemStack(block.getType()), p, true, EquipmentSlot.HAND);
	}

	/**
	 * Built like the sign events, except the block state is read from the block and the block
	 * placed against is the one directly below; a block at y 64 gives y 63.
	 */
	@Override
	public BlockPlaceEvent placeBlockEvent(Block block, Player p) {
		return new BlockPlaceEvent(block, block.getState(), block.getLocation().add(0, -1, 0).getBlock(), new ItemStack(block.getType()), p, true, EquipmentSlot.HAND);
	}

	/**
	 * Sets the server's maximum player count by writing the maxPlayers field through reflection.
	 * The field is looked up in the superclass of the player list's runtime class, so it must be
	 * declared exactly one level up. Failures are printed and leave the limit unchanged.
	 */
	@Override
	public void changePlayerLimit(int maxPlayer) {
		MinecraftServer mcServer = ((CraftServer) Bukkit.getServer()).getServer();
		try {
			Field f = mcServer.getPlayerList().getClass().getSuperclass().getDeclaredField("maxPlayers");
			f.setAccessible(true);
			f.setInt(mcServer.getPlayerList(), maxPlayer);

		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Appends one AttributeModifiers compound per attribute to the item's tag, keeping modifiers
	 * that are already there. An empty list or a failed server copy returns the input stack
	 * itself; otherwise a new Bukkit copy is returned. Every modifier added here stores 1 for both
	 * UUIDLeast and UUIDMost.
	 */
	@Override
	public ItemStack addAttributes(List<Attribute> attributes, ItemStack inputItemStack) {
		if (attributes.isEmpty()) {
			return inputItemStack;
		}
		net.minecraft.server.v1_15_R1.ItemStack item = CraftItemStack.asNMSCopy(inputItemStack);
		if (item == null) {
			return inputItemStack;
		}
		NBTTagCompound nbt = null;
		if (item.hasTag()) {
			nbt = item.getTag();
		}

		// A stack without a tag gets a fresh compound, which is read back through getTag so later
		// writes go into the compound the item holds.
		if (nbt == null) {
			item.setTag(new NBTTagCompound());
			nbt = item.getTag();
		}

		// Type 10 asks for a list of compounds; the new modifiers are appended to whatever this
		// call returns.
		NBTTagList ls = nbt.getList("AttributeModifiers", 10);

		for (Attribute attribute : attributes) {
			NBTTagCompound tag = new NBTTagCompound();
			tag.set("AttributeName", NBTTagString.a(attribute.getType().getFullName()));
			tag.set("Name", NBTTagString.a(attribute.getType().getName()));
			tag.set("Amount", NBTTagDouble.a(attribute.getMod()));
			tag.set("Operation", NBTTagInt.a(attribute.getType().getAction()));
			tag.set("Slot", NBTTagString.a(attribute.getSlot().getName()));

			tag.set("UUIDLeast", NBTTagInt.a(1));
			tag.set("UUIDMost", NBTTagInt.a(1));

			ls.add(tag);
		}

		nbt.set("AttributeModifiers", ls);
		item.setTag(nbt);

		return (inputItemStack = CraftItemStack.asBukkitCopy(item));
	}

	@Override
	public void updateCollisions(Player player, boolean hasCollisions, boolean hasBlockCollisions) {
	}

	/**
	 * Sends a scoreboard team packet to one player only.
	 */
	public static void sendPacket(Player player, PacketPlayOutScoreboardTeam packet) {
		((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
	}

	/**
	 * Applies a text argument to shulker bullets, vexes, llamas, donkeys and mules; other entities
	 * are left alone. The argument is first tried as an online player name through
	 * Bukkit.getPlayer and, if found, that player becomes the target. The keyword checks run
	 * afterwards in every case and ignore letter case: bullets accept "bounce", and the other
	 * three animal kinds accept "baby", "adult" and "tamed", so "Tamed" on a mule calls
	 * setTamed(true).
	 */
	@Override
	public void processEntity(Entity entity, String arg) {
		if (entity instanceof ShulkerBullet) {
			ShulkerBullet bullet = (ShulkerBullet) entity;
			Player p = Bukkit.getPlayer(arg);
			if (p != null) {
				bullet.setTarget(p);
			}

			if (arg.equalsIgnoreCase("bounce")) {
				bullet.setBounce(true);
			}
		} else if (entity instanceof Vex) {
			Vex vex = (Vex) entity;
			Player p = Bukkit.getPlayer(arg);
			if (p != null) {
				vex.setTarget(p);
			}
		} else if (entity instanceof Llama) {
			Llama llama = (Llama) entity;

			Player p = Bukkit.getPlayer(arg);
			if (p != null) {
				llama.setTarget(p);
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
		} else if (entity instanceof Donkey) {
			Donkey x = (Donkey) entity;

			Player p = Bukkit.getPlayer(arg);
			if (p != null) {
				x.setTarget(p);
			}

			if (arg.equalsIgnoreCase("baby")) {
				x.setBaby();
			}
			if (arg.equalsIgnoreCase("adult")) {
				x.setAdult();
			}
			if (arg.equalsIgnoreCase("tamed")) {
				x.setTamed(true);
			}
		} else if (entity instanceof Mule) {
			Mule x = (Mule) entity;

			Player p = Bukkit.getPlayer(arg);
			if (p != null) {
				x.setTarget(p);
			}

			if (arg.equalsIgnoreCase("baby")) {
				x.setBaby();
			}
			if (arg.equalsIgnoreCase("adult")) {
				x.setAdult();
			}
			if (arg.equalsIgnoreCase("tamed")) {
				x.setTamed(true);
			}
		}
	}

	/**
	 * Returns a clone whose BlockEntityTag.Items is replaced by an empty list; the other
	 * BlockEntityTag keys and the rest of the tag are kept, and the input stack is not changed. A
	 * null item returns null.
	 */
	@Override
	public ItemStack tryToMakeShulkerBox(ItemStack item) {
		if (item == null) {
			return item;
		}
		item = item.clone();
		net.minecraft.server.v1_15_R1.ItemStack i = CraftItemStack.asNMSCopy(item);

		NBTTagCompound tag = i.hasTag() ? i.getTag() : new NBTTagCompound();

		// A missing BlockEntityTag yields a compound that is filled and then stored back below, so
		// the write works whether or not the key existed.
		NBTTagCompound itemTag = tag.getCompound("BlockEntityTag");

		itemTag.set("Items", new NBTTagList());

		tag.set("BlockEntityTag", itemTag);
		i.setTag(tag);

		item = CraftItemStack.asBukkitCopy(i);

		return item;
	}

	/**
	 * Follows the chain from item meta to block state meta to its block state and finally to a
	 * shulker box inventory, returning null at the first step that is missing or not a shulker.
	 * getBlockState is called for each check and the inventory comes from the last call. That
	 * state is a snapshot, so edits to the inventory reach the item only if the state is written
	 * back through the meta.
	 */
	@Override
	public Inventory getShulkerInv(ItemStack item) {
		ItemMeta im = item.getItemMeta();
		if (im == null) {
			return null;
		}
		if (!(im instanceof BlockStateMeta)) {
			return null;
		}
		BlockStateMeta care = (BlockStateMeta) im;
		if (!care.hasBlockState()) {
			return null;
		}

		if (care.getBlockState() == null) {
			return null;
		}
		if (!(care.getBlockState() instanceof ShulkerBox)) {
			return null;
		}

		ShulkerBox shulker = (ShulkerBox) care.getBlockState();
		if (shulker.getInventory() == null) {
			return null;
		}
		return shulker.getInventory();
	}

	@Override
	public Inventory getShulkerInv(Block block) {
		// A block that is not a shulker box returns null. getState is read twice, so the inventory
		// comes from the second snapshot.
		if (!(block.getState() instanceof ShulkerBox)) {
			return null;
		}
		ShulkerBox shulker = (ShulkerBox) block.getState();
		if (shulker.getInventory() == null) {
			return null;
		}
		return shulker.getInventory();
	}

	/**
	 * Reads ticks lived from the player's data file under the top-level key "Spigot.ticksLived",
	 * which is one key with a dot in its name, not a nested path. A null UUID, an unreadable file
	 * or a missing key gives 0.
	 */
	@Override
	public int getTickLived(UUID uuid) {
		if (uuid == null) {
			return 0;
		}
		NBTTagCompound nf = getNBTTagC(uuid);
		if (nf == null) {
			return 0;
		}
		if (!nf.hasKey("Spigot.ticksLived")) {
			return 0;
		}

		return nf.getInt("Spigot.ticksLived");
	}

	/**
	 * Plays a totem rescue on the player without touching the inventory. For server players it
	 * first makes the used-item statistic and criterion trigger calls with a totem stack. It then
	 * sets health to 1, clears all effects, adds regeneration for 900 ticks and absorption for 100
	 * ticks, both at amplifier 1, and broadcasts the entity effect byte 35 to viewers. At 20 ticks
	 * a second, the regeneration lasts 45 seconds.
	 */
	@Override
	public void showResurection(Player player) {
		EntityHuman human = ((CraftPlayer) player).getHandle();
		if (human instanceof EntityPlayer) {
			EntityPlayer entityplayer = (EntityPlayer) human;
			entityplayer.b(StatisticList.ITEM_USED.b(Items.TOTEM_OF_UNDYING));
			CriterionTriggers.B.a(entityplayer, CraftItemStack.asNMSCopy(new ItemStack(Material.TOTEM_OF_UNDYING)));
		}
		((EntityLiving) human).setHealth(1f);
		((EntityLiving) human).removeAllEffects();
		((EntityLiving) human).addEffect(new MobEffect(MobEffects.REGENERATION, 900, 1));
		((EntityLiving) human).addEffect(new MobEffect(MobEffects.ABSORBTION, 100, 1));
		((EntityLiving) human).world.broadcastEntityEffect(((CraftPlayer) player).getHandle(), (byte) 35);
	}

	/**
	 * Returns the entity type id from getEggType, or 0 when the item is not a recognized egg.
	 */
	@Override
	public int getEggId(ItemStack item) {
		EntityType type = getEggType(item);
		return type == null ? 0 : (int) type.getTypeId();
	}

	@Override
	public EntityType getEggType(ItemStack item) {
		// The entity comes from the material name, not from the item's tag: ZOMBIE_SPAWN_EGG
		// becomes "ZOMBIE", which is then looked up in CMIEntityType. A material that is not a
		// monster egg, or a name with no match, gives null.
		if (!CMIMaterial.isMonsterEgg(item.getType())) {
			return null;
		}
		CMIEntityType cet = CMIEntityType.getByName(item.getType().toString().replace("_SPAWN_EGG", ""));
		if (cet != null) {
			return cet.getType();
		}
		return null;
	}

	/**
	 * Writes EntityTag.id on a copy of an egg item, using CMIEntityType's name for the type. The
	 * only check on the item is whether its material name contains "_EGG". A failed check or any
	 * exception gives null, while a type with no CMIEntityType match returns the untouched input
	 * item.
	 */
	@Override
	public ItemStack setEggType(ItemStack item, EntityType type) {

		if (!item.getType().toString().contains("_EGG")) {
			return null;
		}

		net.minecraft.server.v1_15_R1.ItemStack i = CraftItemStack.asNMSCopy(item);

		try {

			NBTTagCompound tag = i.getTag();
			if (tag == null) {
				tag = new NBTTagCompound();
			}
			NBTTagCompound eggData = tag.getCompound("EntityTag");
			if (eggData == null) {
				eggData = new NBTTagCompound();
			}

			CMIEntityType cet = CMIEntityType.getByName(type.toString());
			if (cet == null) {
				return item;
			}
			eggData.setString("id", cet.getName());
			tag.set("EntityTag", eggData);
			i.setTag(tag);

			item = CraftItemStack.asBukkitCopy(i);
			return item;
		} catch (Exception e) {

		}

		return null;
	}

	/**
	 * Prints nothing for an item without a tag; otherwise hands the tag to the recursive printer
	 * at depth 0.
	 */
	@Override
	public void printNBT(ItemStack item, CommandSender sender) {
		net.minecraft.server.v1_15_R1.ItemStack i = CraftItemStack.asNMSCopy(item);
		NBTTagCompound tag = null;
		if (i.hasTag()) {
			tag = i.getTag();
			printNBT(tag, 0, sender);
		}
	}

	@Override
	public void printEntityTag(Entity entity, Player p) {
		// save writes the entity's current state into the fresh compound, and that full snapshot
		// is printed.
		NBTTagCompound tag = new NBTTagCompound();
		tag = ((CraftEntity) entity).getHandle().save(tag);

		printNBT(tag, 0, p);
	}

	/**
	 * Saves the entity into a compound, then sets key when value is a String or a Short, and
	 * passes the compound back to the handle's f method. Any other value type leaves the compound
	 * exactly as saved.
	 */
	@Override
	public void setEntityTag(Entity entity, String key, Object value) {
		NBTTagCompound tag = new NBTTagCompound();
		net.minecraft.server.v1_15_R1.Entity handle = ((CraftEntity) entity).getHandle();
		tag = handle.save(tag);
		if (value instanceof String) {
			tag.setString(key, (String) value);
		} else if (value instanceof Short) {
			tag.setShort(key, (short) value);
		}
		handle.f(tag);
	}

	/**
	 * Prints a compound to the sender, one key per line, indented by one space per depth level.
	 * Each value is first collected as text according to its tag type. With two or more values, a
	 * header with the key and type name is followed by one line per value. Otherwise the key is
	 * printed with its single value, or with the tag's full text when nothing was collected;
	 * compounds print only the header. Each key is then printed again as a compound at depth + 1.
	 */
	@Override
	public void printNBT(Object t, int count, CommandSender sender) {
		if (!(t instanceof NBTTagCompound)) {
			return;
		}

		NBTTagCompound tag = (NBTTagCompound) t;
		String prefix = "";
		for (int i = 0; i < count; i++) {
			prefix = prefix + " ";
		}

		try {
			Set<String> keys = tag.getKeys();
			for (String key : keys) {
				NBTTagCompound subTag = tag.getCompound(key);
				try {
					List<String> el = new ArrayList<String>();
					switch (tag.get(key).getTypeId()) {
					case 5:
						el.add(tag.getFloat(key) + "");
						break;
					case 6:
						el.add(tag.getDouble(key) + "");
						break;
					case 1:
						el.add(tag.getByte(key) + "");
						break;
					case 2:
						el.add(tag.getShort(key) + "");
						break;
					case 3:
						el.add(tag.getInt(key) + "");
						break;
					case 4:
						el.add(tag.getLong(key) + "");
						break;
					case 8:
						String value = tag.getString(key);
						el.add(CMIChatColor.deColorize(value));
						break;
					case 7:
						el.add(tag.getByteArray(key).toString());
						break;
					case 9:
						{
					        NBTTagList list = tag.getList(key, 8);
					        for (int a = 0; a < list.size(); a++) {
					        	// value is the variable declared under case 8; all switch cases
					        	// share one scope, so it can be assigned here even when case 8 did
					        	// not run.
					        	value = list.get(a).asString();
					        	// Encoded strings are shown decoded, after an "[Encrypted] "
					        	// prefix.
					        	if (CMIEncoder.isEncoded(value)) {
					        		value = "[Encrypted] " + CMIEncoder.decode(value);
					        	}
					        	el.add(value);
					        }
					        
					        // Not a string list, fall back to compound entries
					        if (el.isEmpty()) {
					        	// Compound entries are shown through asString, so each one prints
					        	// as a single line holding its whole text.
					        	list = tag.getList(key, 10);
					        	for (int a = 0; a < list.size(); a++) {
						        	value = list.get(a).asString();
						        	if (CMIEncoder.isEncoded(value)) {
						        		value = "[Encrypted] " + CMIEncoder.decode(value);
						        	}
						        	el.add(value);
						        }
					        }
					        
					        break;
						}
					case 11:
						el.add(tag.getIntArray(key).toString());
						break;
					case 10:
						break;
					}
					// Two or more collected values take this branch; a Lore list with three
					// strings prints a header and then three list lines.
					if (!el.isEmpty() && el.size() > 1) {
						CMI.getInstance().sendMessage(sender, prefix + CMI.getInstance().getIM("itemnbt", "step", "[name]", key)
								+ " (" + CMINBTListType.getType(tag.get(key).clone().getTypeId()) + ")", false);
						for (String one : el) {
							CMI.getInstance().sendMessage(sender, prefix + "  " + CMI.getInstance().getIM("itemnbt", "list", "[value]", one), false);
						}
					} else {
						// Reached with zero or one value. A list holding one string prints that
						// string on the key's line, while a value with nothing collected, such as
						// an empty list, falls back to the tag's own text.
						if (tag.get(key).clone().getTypeId() != 10) {
							String value0 = "";
							if (!el.isEmpty() && el.size() == 1) {
								value0 = el.get(0);
							} else {
								value0 = CMI.getInstance().getIM("itemnbt", "step", "[name]",
										CMI.getInstance().getIM("itemnbt", "final", "[value]", tag.get(key).clone().toString()));
							}
							CMI.getInstance().sendMessage(sender, prefix + CMI.getInstance().getIM("itemnbt", "step", "[name]", key) + " (" + CMINBTListType.getType(tag.get(key).clone().getTypeId())
									+ "): " + CMIChatColor.translateAlternateColorCodes("&r") + CMIChatColor.deColorize(value0), false, false);
						} else {
							CMI.getInstance().sendMessage(sender, prefix + CMI.getInstance().getIM("itemnbt", "step", "[name]", key) + " (" + CMINBTListType.getType(tag.get(key).clone().getTypeId()) + ")", false);
						}
					}
					// Runs for every key, not only for compounds; only compound values have
					// children to print.
					printNBT(subTag, count + 1, sender);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sets Unbreakable to 1 or 0 on a copy; false stores 0 instead of removing the key. On failure
	 * the error is printed and the input item is returned.
	 */
	@Override
	public ItemStack setUnbreakable(ItemStack item, boolean value) {

		net.minecraft.server.v1_15_R1.ItemStack i = CraftItemStack.asNMSCopy(item);

		try {
			NBTTagCompound tag = i.getTag();
			if (tag == null) {
				tag = new NBTTagCompound();
			}
			tag.setByte("Unbreakable", (byte) (value ? 1 : 0));
			i.setTag(tag);
			return (item = CraftItemStack.asBukkitCopy(i));
		} catch (Exception e) {
			e.printStackTrace();
			return item;
		}
	}

	/**
	 * Returns a top-level string value, or null when the copy fails, the item has no tag or the
	 * key is absent; exceptions also give null.
	 */
	@Override
	public String getNBTString(ItemStack item, String tag) {
		net.minecraft.server.v1_15_R1.ItemStack i = CraftItemStack.asNMSCopy(item);

		if (i == null) {
			return null;
		}

		try {
			NBTTagCompound nbt = i.getTag();
			if (nbt == null || !nbt.hasKey(tag)) {
				return null;
			}
			return nbt.getString(tag);
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * Stores a string on a copy, creating a tag if needed. A failed copy or an exception returns
	 * the input item unchanged.
	 */
	@Override
	public ItemStack setNBTString(ItemStack item, String key, String value) {
		net.minecraft.server.v1_15_R1.ItemStack i = CraftItemStack.asNMSCopy(item);

		if (i == null) {
			return item;
		}

		try {
			NBTTagCompound nbt = i.getTag();
			if (nbt == null) {
				nbt = new NBTTagCompound();
			}
			nbt.setString(key, value);

			i.setTag(nbt);
			return (item = CraftItemStack.asBukkitCopy(i));
		} catch (Exception e) {
			e.printStackTrace();
			return item;
		}
	}

	/**
	 * Reads an int the same way getNBTString reads a string; hasKey only checks that the key
	 * exists, not its stored type.
	 */
	@Override
	public Integer getNBTInt(ItemStack item, String tag) {
		net.minecraft.server.v1_15_R1.ItemStack i = CraftItemStack.asNMSCopy(item);

		if (i == null) {
			return null;
		}

		try {
			NBTTagCompound nbt = i.getTag();
			if (nbt == null || !nbt.hasKey(tag)) {
				return null;
			}
			return nbt.getInt(tag);
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * A null value removes the key and a number sets it. For example, setNBTInt(item, "uses", 3)
	 * followed by getNBTInt(result, "uses") gives 3, and a later setNBTInt(result, "uses", null)
	 * makes it null again.
	 */
	@Override
	public ItemStack setNBTInt(ItemStack item, String key, Integer value) {
		net.minecraft.server.v1_15_R1.ItemStack i = CraftItemStack.asNMSCopy(item);

		if (i == null) {
			return item;
		}

		try {
			NBTTagCompound nbt = i.getTag();
			if (nbt == null) {
				nbt = new NBTTagCompound();
			}

			if (value == null) {
				nbt.remove(key);
			} else {
				nbt.setInt(key, value);
			}

			i.setTag(nbt);
			return (item = CraftItemStack.asBukkitCopy(i));
		} catch (Exception e) {
			e.printStackTrace();
			return item;
		}
	}

	/**
	 * Reads a long the same way getNBTInt reads an int, returning null for a missing copy, tag or
	 * key.
	 */
	@Override
	public Long getNBTLong(ItemStack item, String tag) {
		net.minecraft.server.v1_15_R1.ItemStack i = CraftItemStack.asNMSCopy(item);

		if (i == null) {
			return null;
		}

		try {
			NBTTagCompound nbt = i.getTag();
			if (nbt == null || !nbt.hasKey(tag)) {
				return null;
			}
			return nbt.getLong(tag);
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * Sets a long the same way setNBTInt sets an int: a null value removes the key.
	 */
	@Override
	public ItemStack setNBTLong(ItemStack item, String key, Long value) {
		net.minecraft.server.v1_15_R1.ItemStack i = CraftItemStack.asNMSCopy(item);

		if (i == null) {
			return item;
		}

		try {
			NBTTagCompound nbt = i.getTag();
			if (nbt == null) {
				nbt = new NBTTagCompound();
			}

			if (value == null) {
				nbt.remove(key);
			} else {
				nbt.setLong(key, value);
			}

			i.setTag(nbt);
			return (item = CraftItemStack.asBukkitCopy(i));
		} catch (Exception e) {
			e.printStackTrace();
			return item;
		}
	}

	/**
	 * Collects the string entries (type 8) of a top-level list into a new list. A missing copy,
	 * tag or key gives an empty list, never null.
	 */
	@Override
	public List<String> getNBTList(ItemStack item, String tag) {
		net.minecraft.server.v1_15_R1.ItemStack i = CraftItemStack.asNMSCopy(item);

		List<String> result = new ArrayList<String>();

		if (i == null) {
			return result;
		}

		try {
			NBTTagCompound nbt = i.getTag();
			if (nbt == null || !nbt.hasKey(tag)) {
				return result;
			}
			NBTTagList nl = nbt.getList(tag, 8);
			for (int a = 0; a < nl.size(); a++) {
				result.add(nl.getString(a));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Removes only the first "Enchantments" entry whose id equals the enchantment key (or its key), ignoring
	 * case. Returns null when nothing was removed, including when there is no "Enchantments" list.
	 */
	@Override
	public ItemStack removeEnchantNbt(ItemStack item, Enchantment en) {
		net.minecraft.server.v1_15_R1.ItemStack ni = CraftItemStack.asNMSCopy(item);
		if (ni == null) {
			return null;
		}
		try {
			String enchantName = en.getKey().getKey();
			NBTTagCompound nbt = ni.getTag();
			boolean changed = false;
			if (nbt != null && nbt.hasKey("Enchantments")) {
				NBTTagList ench = nbt.getList("Enchantments", 10);

				for (int i = 0; i < ench.size(); i++) {
					NBTTagCompound enchantment = ench.getCompound(i);
					// For a stored id of "minecraft:sharpness", the first test compares it with
					// "sharpness" and the second with the full key text.
					if (enchantment.getString("id").equalsIgnoreCase(enchantName) || enchantment.getString("id").equalsIgnoreCase(en.getKey().toString())) {
						changed = true;
						// The loop stops right after the removal, so the index shift that removal
						// causes is never seen.
						ench.remove(i);
						break;
					}
				}
				if (changed) {
					nbt.set("Enchantments", ench);
				}

				// The tag is set back even when nothing was removed; the null return below still
				// applies in that case.
				ni.setTag(nbt);
			}

			if (!changed) {
				return null;
			}
			return CraftItemStack.asBukkitCopy(ni);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Replaces a top-level key with a list of string tags built from list, in the same order. A
	 * null list removes the key and an empty list stores an empty list. A failed copy or an
	 * exception gives null, not the input item.
	 */
	@Override
	public ItemStack setNBTList(ItemStack item, String key, List<String> list) {
		net.minecraft.server.v1_15_R1.ItemStack i = CraftItemStack.asNMSCopy(item);

		if (i == null) {
			return null;
		}

		try {
			NBTTagCompound nbt = i.getTag();
			if (nbt == null) {
				nbt = new NBTTagCompound();
			}
			NBTTagList nl = new NBTTagList();

			if (list != null) {
				for (String one : list) {
					nl.add(NBTTagString.a(one));
				}
			}

			if (list == null) {
				nbt.remove(key);
			} else {
				nbt.set(key, nl);
			}

			i.setTag(nbt);
			return (item = CraftItemStack.asBukkitCopy(i));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Sets the int "resolved" on a copy. For an item without a tag, getTag gives null and the
	 * resulting exception is swallowed, so the input item comes back unchanged.
	 */
	@Override
	public ItemStack BookLockState(ItemStack item, int lock) {
		net.minecraft.server.v1_15_R1.ItemStack i = CraftItemStack.asNMSCopy(item);

		try {
			NBTTagCompound nbt = i.getTag();
			nbt.remove("resolved");
			nbt.setInt("resolved", lock);
			i.setTag(nbt);
			return (item = CraftItemStack.asBukkitCopy(i));
		} catch (Exception e) {

		}
		return item;
	}

	/**
	 * Switches god mode in two places: Bukkit's invulnerable flag first, then the abilities field
	 * isInvulnerable through reflection. If the reflection fails the method returns false,
	 * although the Bukkit flag has already been changed by then. A null player gives false.
	 */
	@Override
	public boolean changeGodMode(Player player, boolean set) {
		if (player == null) {
			return false;
		}
		player.setInvulnerable(set);

		EntityHuman human = ((CraftPlayer) player).getHandle();
		try {
			PlayerAbilities abilities = human.abilities;
			Class<?> c = abilities.getClass();
			Field f = c.getDeclaredField("isInvulnerable");
			f.setAccessible(true);
			f.setBoolean(abilities, set);
		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e1) {
			return false;
		}
		return true;
	}

	/**
	 * Reads invulnerability through isInvulnerable with a generic damage source, and falls back to
	 * the abilities flag if that call throws or is missing at runtime.
	 */
	@Override
	public boolean getGodMode(Player player) {
		EntityHuman human = ((CraftPlayer) player).getHandle();
		boolean result = false;
		try {
			result = human.isInvulnerable(DamageSource.GENERIC);
		} catch (Exception | NoSuchMethodError e) {
			PlayerAbilities abilities = human.abilities;
			result = abilities.isInvulnerable;
		}

		return result;
	}

	/**
	 * Sets the abilities field canInstantlyBuild through reflection. With currentCheck, a player
	 * who can already build instantly is left alone and false is returned. Only the server-side
	 * field changes; no abilities packet is sent here.
	 */
	@Override
	public boolean changeInstaBuild(Player player, boolean set, boolean currentCheck) {
		EntityHuman human = ((CraftPlayer) player).getHandle();
		try {
			PlayerAbilities abilities = human.abilities;
			if (currentCheck && human.abilities.canInstantlyBuild) {
				return false;
			}
			Class<?> c = abilities.getClass();
			Field f = c.getDeclaredField("canInstantlyBuild");
			f.setAccessible(true);
			f.setBoolean(abilities, set);
		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e1) {
			return false;
		}
		return true;
	}

	/**
	 * Sends a game state change with the given mode value to the client only; the server-side game
	 * mode is not changed. Always returns true.
	 */
	@Override
	public boolean changeGameModePlayerSide(Player player, int gameMode) {
		CraftPlayer craftPlayer = (CraftPlayer) player;
		PacketPlayOutGameStateChange packet = new PacketPlayOutGameStateChange(3, gameMode);
		craftPlayer.getHandle().playerConnection.sendPacket(packet);
		return true;
	}

	/**
	 * Takes the item's name key and passes it through LocaleLanguage to get the text that is
	 * returned. On any exception it falls back to the material's enum name, or to an empty string
	 * for a null item.
	 */
	@Override
	public String getItemMinecraftName(ItemStack item) {
		try {
			net.minecraft.server.v1_15_R1.ItemStack s = CraftItemStack.asNMSCopy(item);
			String msg = s.getItem().getName();
			msg = LocaleLanguage.a().a(msg);
			return msg;
		} catch (Exception e) {
			return item != null ? item.getType().name() : "";
		}
	}

	/**
	 * Replaces the whole tag of a copy with the parsed SNBT text, such as "{Unbreakable:1b}", then
	 * copies that copy's meta onto the passed stack and returns the same stack instance. On a
	 * syntax error the error is printed and the copy keeps its original tag, so the meta written
	 * back is the item's existing one.
	 */
	@Override
	public ItemStack modifyItemStack(ItemStack stack, String arguments) {
		net.minecraft.server.v1_15_R1.ItemStack s = CraftItemStack.asNMSCopy(stack);
		try {
			s.setTag(MojangsonParser.parse(arguments));
		} catch (CommandSyntaxException e) {
			e.printStackTrace();
		}
		stack.setItemMeta(CraftItemStack.getItemMeta(s));
		return stack;

	}

	/**
	 * Setting lastSentExp to -1 makes the next comparison with the player's experience see a
	 * difference, so the experience is treated as not yet sent.
	 */
	@Override
	public void updateExpBar(Player player) {
		((CraftPlayer) player).getHandle().lastSentExp = -1;
	}

	@Override
	public Command getCommand(String commandName) {
		return ((CraftServer) Bukkit.getServer()).getCommandMap().getCommand(commandName);
	}

	/**
	 * Builds an armor stand for one hologram line without adding it to any world. A small stand,
	 * used when there is an icon, is shifted +0.05 on x and -0.2 on z and y, while a normal stand
	 * is only shifted -0.2 on y: a small stand at (100, 65, 100) ends at (100.05, 64.8, 99.8). The
	 * stand is an invisible marker with no gravity, no arms and no base plate.
	 */
	private static EntityArmorStand createStand(Location loc, String name, boolean small) {

		double X = loc.getX();
		double Z = loc.getZ();
		double Y = loc.getY();
		if (small) {
			X += 0.05D;
			Z += -0.2D;
			Y += -0.2D;
		} else {
			Y += -0.2D;
		}

		EntityArmorStand as = new EntityArmorStand(((CraftWorld) loc.getWorld()).getHandle(), X, Y, Z);

		as.setInvisible(true);
		as.setArms(false);
		as.setMarker(true);
		as.setNoGravity(true);
		as.setBasePlate(false);
		as.setSmall(small);

		if (small) {
			// The small stand's right arm is posed at (-15, -45, 0).
			as.setRightArmPose(new Vector3f(-15, -45, 0));
		}

		// The name is shown only when it has visible text. A name made only of spaces, or one that
		// is empty after colours are stripped, is still set but stays hidden.
		if (name != null && !name.isEmpty()) {
			as.setCustomName(new ChatComponentText(CMIChatColor.translate(name)));
			if (CMIChatColor.stripColor(name).isEmpty() || name.replace(" ", "").isEmpty()) {
				as.setCustomNameVisible(false);
			} else {
				as.setCustomNameVisible(true);
			}
		} else {
			as.setCustomNameVisible(false);
		}
		return as;
	}

	/**
	 * Shows one hologram line to a single player by sending spawn and metadata packets, then a
	 * main hand equipment packet when there is an icon. The returned watcher holds the stand's id
	 * and the stand itself, with type staticIcon when an icon is given and plainText otherwise.
	 * Any failure is printed and gives null.
	 */
	@Override
	public CMIDataWatcher spawnHologram(Player player, Location loc, String text, ItemStack icon) {
		EntityArmorStand as = createStand(loc, text, icon != null);
		CraftPlayer cp = (CraftPlayer) player;
		try {
			// The spawn packet goes first, because the metadata and equipment packets refer to the
			// entity id it introduces.
			cp.getHandle().playerConnection.sendPacket(new PacketPlayOutSpawnEntity(as, 78));
			try {
				cp.getHandle().playerConnection.sendPacket(new PacketPlayOutEntityMetadata(as.getId(), as.getDataWatcher(), false));

				if (icon != null) {
					PacketPlayOutEntityEquipment packetEntityEquip = new PacketPlayOutEntityEquipment(as.getId(), EnumItemSlot.MAINHAND, CraftItemStack.asNMSCopy(icon));
					cp.getHandle().playerConnection.sendPacket(packetEntityEquip);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return new CMIDataWatcher(as.getId(), as, icon != null ? CMIHoloLineType.staticIcon : CMIHoloLineType.plainText);
	}

	/**
	 * Spawns an invisible click target for one player and stores a FakeInfo with the hologram
	 * object, the player and the entity id in PacketHandler.fakeEntities under that id; the same
	 * FakeInfo is returned. The magma cube variant is size 2, silent, has no AI, and is placed
	 * 0.45 lower and 0.2 toward -z. Otherwise an armor stand is used: a CMIHologram taller than
	 * 1.7 gets a full-size stand 0.75 lower, so height 2.0 at y 70 places it at 69.25; anything
	 * else gets a small stand 0.35 lower.
	 */
	@Override
	public FakeInfo spawnClickable(Player player, Location loc, Object hologram, boolean isMagmaCube) {
		try {
			if (isMagmaCube) {
				EntitySlime as = new EntitySlime(EntityTypes.MAGMA_CUBE, ((CraftWorld) loc.getWorld()).getHandle());

				as.setInvisible(true);
				as.setNoGravity(true);
				as.setNoAI(true);
				as.setSize(2, true);
				as.setLocation(loc.getX(), loc.getY() - 0.45, loc.getZ() - 0.2, 0, 0);
				as.setCustomNameVisible(false);
				as.setSilent(true);

				PacketPlayOutSpawnEntityLiving packet = new PacketPlayOutSpawnEntityLiving(as);

				((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
				((CraftPlayer) player).getHandle().playerConnection.sendPacket(new PacketPlayOutEntityMetadata(as.getId(), as.getDataWatcher(), false));

				FakeInfo newFake = new FakeInfo().setObj(hologram).setPlayer(player).setId(as.getId());
				PacketHandler.fakeEntities.put(as.getId(), newFake);
				return newFake;

			} else {
				// The stand starts 0.35 below the location; the tall-hologram branch below moves
				// it again.
				EntityArmorStand as = new EntityArmorStand(((CraftWorld) loc.getWorld()).getHandle(), loc.getX(), loc.getY() - 0.35, loc.getZ());

				as.setInvisible(true);
				as.setArms(false);
				as.setNoGravity(true);
				as.setBasePlate(false);

				if (hologram instanceof CMIHologram) {
					if (((CMIHologram) hologram).getHeight() > 1.7D) {
						as.setSmall(false);
						as.setLocation(loc.getX(), loc.getY() - 0.75, loc.getZ(), 0, 0);
					} else {
						as.setSmall(true);
					}
				} else {
					as.setSmall(true);
				}

				as.setCustomNameVisible(false);

				PacketPlayOutSpawnEntityLiving packet = new PacketPlayOutSpawnEntityLiving(as);

				((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
				((CraftPlayer) player).getHandle().playerConnection.sendPacket(new PacketPlayOutEntityMetadata(as.getId(), as.getDataWatcher(), false));

				FakeInfo newFake = new FakeInfo().setObj(hologram).setPlayer(player).setId(as.getId());
				PacketHandler.fakeEntities.put(as.getId(), newFake);
				return newFake;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Sends a destroy packet for that single id to the player; a null id sends nothing.
	 */
	@Override
	public void removeHologram(Player player, Integer entityId) {
		if (entityId == null) {
			return;
		}
		CraftPlayer cp = (CraftPlayer) player;
		try {
			cp.getHandle().playerConnection.sendPacket(new PacketPlayOutEntityDestroy(new int[] { entityId }));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Name visibility and colour translation follow createStand. The icon equipment packet is always sent.
	 */
	@Override
	public void updateHologram(Player player, CMIDataWatcher stand, String newName, ItemStack icon) {
		if (stand == null) {
			return;
		}
		// The watcher must hold an EntityArmorStand, as spawnHologram stores, or this cast fails.
		EntityArmorStand entity = ((EntityArmorStand) stand.getStand());

		if (newName == null || newName.isEmpty()) {
			entity.setCustomNameVisible(false);
		} else {
			if (CMIChatColor.stripColor(newName).isEmpty() || newName.replace(" ", "").isEmpty()) {
				entity.setCustomNameVisible(false);
			} else {
				entity.setCustomNameVisible(true);
			}
		}

		// The name is set even when it is hidden, so the stand always carries the latest text.
		entity.setCustomName(new ChatComponentText(CMIChatColor.translate(newName)));

		// The metadata packet is built from the stand's data watcher after the name changes above,
		// so it carries them.
		PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata(stand.getId(), entity.getDataWatcher(), true);
		CraftPlayer cp = (CraftPlayer) player;
		try {
			cp.getHandle().playerConnection.sendPacket(packet);

			PacketPlayOutEntityEquipment packetEntityEquip = new PacketPlayOutEntityEquipment(stand.getId(), EnumItemSlot.MAINHAND, CraftItemStack.asNMSCopy(icon));
			cp.getHandle().playerConnection.sendPacket(packetEntityEquip);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows an item floating at the location for one player. An item entity that is never added to
	 * a world is sent as a spawn, then its metadata, then a zero velocity packet last. The
	 * returned watcher carries the entity's data watcher rather than the entity, with type icon.
	 */
	@Override
	public CMIDataWatcher makeFloatingIcon(Player player, Location loc, ItemStack item) {
		EntityPlayer p = ((CraftPlayer) player).getHandle();
		EntityItem e = new EntityItem(((CraftWorld) loc.getWorld()).getHandle(), loc.getX(), loc.getY(), loc.getZ());

		e.setItemStack(CraftItemStack.asNMSCopy(item));
		e.setPosition(loc.getX(), loc.getY(), loc.getZ());
		e.setNoGravity(true);

		PacketPlayOutEntityVelocity mov = new PacketPlayOutEntityVelocity(e.getId(), new Vec3D(0D, 0D, 0D));
		PacketPlayOutSpawnEntity packet = new PacketPlayOutSpawnEntity(e);
		p.playerConnection.sendPacket(packet);
		PacketPlayOutEntityMetadata metadata = new PacketPlayOutEntityMetadata(e.getId(), e.getDataWatcher(), true);
		p.playerConnection.sendPacket(metadata);
		p.playerConnection.sendPacket(mov);

		return new CMIDataWatcher(e.getId(), e.getDataWatcher(), CMIHoloLineType.icon);
	}

	@Override
	public void playSound(Player player, Location loc, Sound sound, float volume, float pitch) {
		((CraftPlayer) player).playSound(loc, sound, volume, pitch);
	}

	/**
	 * Removes every textures property from the player's profile and refreshes how the player looks
	 * through updatePlayerViaPackets. A null player gives false; any other player gives true.
	 */
	@Override
	public boolean clearSkin(Player player) {
		if (player == null) {
			return false;
		}
		GameProfile ori = ((CraftPlayer) player).getProfile();
		ori.getProperties().removeAll("textures");
		updatePlayerViaPackets(player);
		return true;
	}

	/**
	 * Re-sends the player's presence to every online client without a reconnect. If the tag name
	 * differs from the real name, a temporary server player with the coloured tag name is used for
	 * the tab entry. The player gets tab packets, a respawn into the current dimension, position,
	 * effects, health, mount, metadata and abilities, with flight, experience, op permissions and
	 * held slot restored a tick later. Viewers who can see the player get tab packets, a respawn
	 * if within tracking range, mount and metadata, and equipment a tick later.
	 */
	@Override
	public void updatePlayerViaPackets(Player player) {

		CraftPlayer CPlayer = (CraftPlayer) player;
		CMIUser user = CMI.getInstance().getPlayerManager().getUser(player);
		// Without a CMIUser, nothing is sent.
		if (user == null) {
			return;
		}

		EntityPlayer spawnPlayer = null;

		if (!user.getTagName().equals(player.getName())) {
			MinecraftServer minecraftServer = ((CraftServer) Bukkit.getServer()).getServer();
			GameProfile gameProfile = new GameProfile(player.getUniqueId(), CMIChatColor.translate(user.getTagName()));
			// Copying the properties keeps the real profile's textures on the renamed tab entry.
			gameProfile.getProperties().putAll(CPlayer.getHandle().getProfile().getProperties());

			WorldServer worldServer = minecraftServer.getWorldServer(CPlayer.getHandle().dimension);
			spawnPlayer = new EntityPlayer(minecraftServer, worldServer, gameProfile, new PlayerInteractManager(worldServer));

			CraftPlayer np = spawnPlayer.getBukkitEntity();

			np.getHandle().e(player.getEntityId());
		}

		EntityPlayer p = CPlayer.getHandle();
		int entityId = player.getEntityId();

		PacketPlayOutPlayerInfo removeTab = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new EntityPlayer[] { p });
		PacketPlayOutPlayerInfo addTab = null;
		if (spawnPlayer != null) {
			addTab = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, new EntityPlayer[] { spawnPlayer });
		} else {
			addTab = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, new EntityPlayer[] { p });
		}
		PacketPlayOutEntityDestroy removeEntity = new PacketPlayOutEntityDestroy(new int[] { entityId });
		PacketPlayOutNamedEntitySpawn addEntity = new PacketPlayOutNamedEntitySpawn(p);

		// Equipment is read from the CMIUser's inventory view, and these packets are built once
		// and reused for every viewer.
		PacketPlayOutEntityEquipment setHeadItem = new PacketPlayOutEntityEquipment(entityId, EnumItemSlot.HEAD, CraftItemStack.asNMSCopy(((user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Helmet)))));
		PacketPlayOutEntityEquipment setChestItem = new PacketPlayOutEntityEquipment(entityId, EnumItemSlot.CHEST, CraftItemStack.asNMSCopy(((user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.ChestPlate)))));
		PacketPlayOutEntityEquipment setLegsItem = new PacketPlayOutEntityEquipment(entityId, EnumItemSlot.LEGS, CraftItemStack.asNMSCopy(((user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Pants)))));
		PacketPlayOutEntityEquipment setFeetItem = new PacketPlayOutEntityEquipment(entityId, EnumItemSlot.FEET, CraftItemStack.asNMSCopy(((user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Boots)))));
		PacketPlayOutEntityEquipment setMainHandItem = new PacketPlayOutEntityEquipment(entityId, EnumItemSlot.MAINHAND, CraftItemStack.asNMSCopy(((user.getItemInHand()))));
		PacketPlayOutEntityEquipment setOffHandItem = new PacketPlayOutEntityEquipment(entityId, EnumItemSlot.OFFHAND, CraftItemStack.asNMSCopy(((user.getItemInOffHand()))));
		PacketPlayOutEntityMetadata metadata = new PacketPlayOutEntityMetadata(entityId, CPlayer.getHandle().getDataWatcher(), true);

		PacketPlayOutAbilities playerAbilities = new PacketPlayOutAbilities(CPlayer.getHandle().abilities);

		PacketPlayOutMount mount = null;

		if (player.getVehicle() != null) {
			mount = new PacketPlayOutMount(((CraftEntity) player.getVehicle()).getHandle());
		}

		// The three standard environments map to their fixed dimension managers; any other
		// environment keeps the world provider's own dimension.
		DimensionManager world = ((CraftWorld) player.getWorld()).getHandle().worldProvider.getDimensionManager();

		switch (player.getWorld().getEnvironment()) {
		case NORMAL:
			world = DimensionManager.OVERWORLD;
			break;
		case NETHER:
			world = DimensionManager.NETHER;
			break;
		case THE_END:
			world = DimensionManager.THE_END;
			break;
		default:
			break;
		}

		// The held slot is captured now and restored after the respawn below.
		int slot = player.getInventory().getHeldItemSlot();

		for (Player one : Bukkit.getOnlinePlayers()) {
			PlayerConnection Connection = ((CraftPlayer) one).getHandle().playerConnection;

			if (one == player) {

				// Keep flight state across the respawn
				final boolean flying = (player.isFlying());

				// Remove and add from tablist
				Connection.sendPacket(removeTab);
				Connection.sendPacket(addTab);

				// Respawn the player
				Location entityLocation = player.getLocation();
				// An empty flag set makes every value in the position packet absolute.
				Set<PacketPlayOutPosition.EnumPlayerTeleportFlags> flags = new HashSet<PacketPlayOutPosition.EnumPlayerTeleportFlags>();
				PacketPlayOutPosition playerPos = new PacketPlayOutPosition(entityLocation.getX(), entityLocation.getY(), entityLocation.getZ(), entityLocation.getYaw(),
						entityLocation.getPitch(), flags, 0);

				// The respawn uses the current dimension, world type and game mode, so the client
				// reloads into the same place.
				Connection.sendPacket(new PacketPlayOutRespawn(world, 0, p.getWorld().worldData.getType(), EnumGamemode.getById(player.getGameMode().getValue())));
				Connection.sendPacket(playerPos);

				// Active effects are re-sent one at a time.
				for (MobEffect effect : p.getEffects()) {
					Connection.sendPacket(new PacketPlayOutEntityEffect(entityId, effect));
				}

				Connection.sendPacket(new PacketPlayOutUpdateHealth((float) player.getHealth(), player.getFoodLevel(), player.getSaturation()));

				if (mount != null) {
					Connection.sendPacket(mount);
				}

				Connection.sendPacket(metadata);
				Connection.sendPacket(playerAbilities);

				// Runs on the next tick, after the packets above have been queued.
				Bukkit.getScheduler().runTask(CMI.getInstance(), new Runnable() {
					@Override
					public void run() {
						if (flying) {
							player.setAllowFlight(true);
							player.setFlying(true);
						}

						updateExpBar(player);

						// For operators, the op entry is added again and permissions are
						// recalculated.
						if (player.isOp()) {
							((CraftServer) Bukkit.getServer()).getHandle().addOp(CPlayer.getProfile());
							CPlayer.recalculatePermissions();
						}

						player.getInventory().setHeldItemSlot(slot);
					}
				});
				// The player's own connection never receives the viewer packets below.
				continue;
			}

			if (one.canSee(player)) {

				Connection.sendPacket(removeTab);
				Connection.sendPacket(addTab);

				// Viewers farther away than the world's tracking range get only the tab changes,
				// not the despawn and respawn.
				if (CMI.getInstance().getUtilManager().getDistance(one.getLocation(), player.getLocation()) < CMI.getInstance().getUtilManager().getPlayerTrackingRange(player.getWorld())) {
					Connection.sendPacket(removeEntity);
					Connection.sendPacket(addEntity);
				}

				if (mount != null) {
					Connection.sendPacket(mount);
				}

				Connection.sendPacket(metadata);

				// Equipment is sent one tick after the spawn packet, and each task uses the
				// connection captured for its own viewer.
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(CMI.getInstance(), new Runnable() {
					@Override
					public void run() {
						Connection.sendPacket(setHeadItem);
						Connection.sendPacket(setChestItem);
						Connection.sendPacket(setLegsItem);
						Connection.sendPacket(setFeetItem);
						Connection.sendPacket(setMainHandItem);
						Connection.sendPacket(setOffHandItem);
					}
				}, 1L);
			}
		}
	}

	/**
	 * Registers an advancement from its JSON text under key, unless one with that key already
	 * exists. The text is deserialized with AdvancementDataWorld's deserializer and passed to the
	 * registry as a one-entry map. A null result skips registration, and any exception or error is
	 * printed.
	 */
	@Override
	public void loadAdvancement(NamespacedKey key, String advancement) {
		org.bukkit.advancement.Advancement got = Bukkit.getAdvancement(key);
		if (got != null) {
			return;
		}
		Advancement.SerializedAdvancement serializedAdvancement = ChatDeserializer.a(AdvancementDataWorld.DESERIALIZER, advancement, Advancement.SerializedAdvancement.class);
		if (serializedAdvancement != null) {
			try {
				((MinecraftServer) ((CraftServer) Bukkit.getServer()).getServer()).getAdvancementData().REGISTRY.a(new HashMap<MinecraftKey, Advancement.SerializedAdvancement>(Collections.singletonMap(CraftNamespacedKey.toMinecraft(key), serializedAdvancement)));
			} catch (Exception | Error e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes an advancement first through Bukkit's unsafe API and then from the server registry
	 * map, matching each entry's name key against the lowercased id key. Only the first match is
	 * removed.
	 */
	@Override
	public void removeAdvancement(CMIAdvancement advancement) {

		Bukkit.getUnsafe().removeAdvancement(advancement.getId());

		try {
			Advancements registry = (((MinecraftServer) ((CraftServer) Bukkit.getServer()).getServer()).getAdvancementData().REGISTRY);

			for (Iterator<Entry<MinecraftKey, Advancement>> it = registry.advancements.entrySet().iterator(); it.hasNext();) {
				Entry<MinecraftKey, Advancement> b = it.next();
				if (b.getValue().getName().getKey().equals(advancement.getId().getKey().toLowerCase())) {
					registry.advancements.remove(b.getKey());
					// The loop stops right after removing from the map it iterates, so the
					// iterator is never advanced past that change.
					break;
				}
			}

		} catch (Exception | Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays a coloured effect with amount 0 and speed 1. The AWT colour is converted with fromBGR,
	 * which takes blue, green and red in that order: Color(255, 0, 0) gives fromBGR(0, 0, 255), a
	 * red of 255.
	 */
	@Override
	public void playEffect(Player player, Location location, Effect effect, Color c) {
		CMIParticle cp = CMIParticle.getCMIParticle(effect.name());
		CMIEffect ef = new CMIEffect(cp);
		ef.setAmount(0);
		ef.setSpeed(1F);
		ef.setColor(org.bukkit.Color.fromBGR(c.getBlue(), c.getGreen(), c.getRed()));
		playEffect(player, location, ef);
	}

	/**
	 * offsetX, offsetY and offsetZ become the offset's x, y and z, and speed becomes the particle
	 * speed. For example (0.5, 1, 0.2, 0.1) gives offset (0.5, 1.0, 0.2) and speed 0.1.
	 */
	@Override
	public void playEffect(Player player, Location location, Effect effect, float offsetX, float offsetY, float offsetZ, float speed, int amount) {
		CMIParticle cp = CMIParticle.getCMIParticle(effect.name());
		CMIEffect ef = new CMIEffect(cp);
		ef.setAmount(amount);
		ef.setOffset(new Vector(offsetX, offsetY, offsetZ));
		ef.setSpeed(speed);
		playEffect(player, location, ef);
	}

	/**
	 * Uses the same mapping as the Effect overload above.
	 */
	@Override
	public void playEffect(Player player, Location location, CMIParticle particle, float offsetX, float offsetY, float offsetZ, float speed, int amount) {
		CMIEffect ef = new CMIEffect(particle);
		ef.setAmount(amount);
		ef.setOffset(new Vector(offsetX, offsetY, offsetZ));
		ef.setSpeed(speed);
		playEffect(player, location, ef);
	}

	/**
	 * Sends one particle packet to a single player. Nothing is sent when the location, effect,
	 * world or particle mapping is missing, when the player has no connection, or when the player
	 * is in another world. REDSTONE gets dust options from the effect's colour and size; every
	 * other particle gets no extra data.
	 */
	@Override
	public void playEffect(Player target, Location loc, CMIEffect effect) {

		if (loc == null || effect == null || loc.getWorld() == null) {
			return;
		}

		CMIParticle particle = effect.getParticle();
		if (particle == null) {
			return;
		}

		if (!particle.isParticle()) {
			return;
		}

		Particle particle1 = particle.getParticle();
		if (particle1 == null) {
			return;
		}

		Particle.DustOptions data = null;
		if (particle1.equals(Particle.REDSTONE)) {
			data = new Particle.DustOptions(effect.getColor(), effect.getSize());
		}

		// Coordinates and offsets are narrowed to float, so large values lose precision: x
		// 30000000.3 becomes 30000000.0.
		PacketPlayOutWorldParticles packet = new PacketPlayOutWorldParticles(CraftParticle.toNMS(particle1, data), true, (float) loc.getX(), (float) loc.getY(), (float) loc.getZ(),
				(float) effect.getOffset().getX(), (float) effect.getOffset().getY(), (float) effect.getOffset().getZ(), effect.getSpeed(), effect.getAmount());

		CraftPlayer p = (CraftPlayer) target;

		if (p.getHandle().playerConnection == null) {
			return;
		}

		if (!loc.getWorld().equals(p.getWorld())) {
			return;
		}

		p.getHandle().playerConnection.sendPacket(packet);

	}

	/**
	 * Moves the player directly through the connection or the player list. Returns false for a
	 * dead player, a player without a connection, or one carrying passengers. Otherwise it
	 * dismounts the player, closes any open container, and calls connection.teleport within the
	 * same world or moveToWorld across worlds, then returns true.
	 */
	@Override
	public boolean forceTeleport(Player player, Location location) {

		CraftPlayer csp = (CraftPlayer) player;
		EntityPlayer sp = csp.getHandle();

		if (sp.getHealth() == 0 || sp.dead) {
			return false;
		}

		PlayerConnection connection = sp.playerConnection;
		if (connection == null) {
			return false;
		}

		if (sp.isVehicle()) {
			return false;
		}

		sp.stopRiding();
		// Fails early when the location has no world
		((CraftWorld) location.getWorld()).getHandle();

		World destinationWorld = location.getWorld();
		WorldServer worldServer;

		if (destinationWorld == null) {
			worldServer = ((CraftWorld) Bukkit.getWorlds().get(0)).getHandle();
		} else {
			worldServer = ((CraftWorld) destinationWorld).getHandle();
		}

		// closeInventory is called only when a container other than the player's own inventory is
		// open.
		if (((CraftPlayer) player).getHandle().activeContainer != ((CraftPlayer) player).getHandle().defaultContainer) {
			((CraftPlayer) player).getHandle().closeInventory();
		}
		
		if (((CraftWorld)csp.getLocation().getWorld()).getHandle() == worldServer)
		{
			connection.teleport(location);
		} else {
			((CraftServer) Bukkit.getServer()).getHandle().moveToWorld(sp, worldServer.worldProvider.getDimensionManager(), true, location, true);
		}

		return true;
	}

	/**
	 * Returns the block's state properties keyed by BlockStateType, with each value as text;
	 * property names with no BlockStateType are skipped. The property map is read through
	 * reflection with getStateMap, and if that fails with a method named b. If both fail, both
	 * errors are printed and the map is returned as it stands.
	 */
	@Override
	public HashMap<BlockStateType, String> getBlockStates(Block block) {
		HashMap<BlockStateType, String> list = new HashMap<BlockStateType, String>();

		try {
			IBlockData blockData = ((CraftBlockData) block.getBlockData()).getState();
			Set<Entry<IBlockState<?>, Comparable<?>>> blockEntry = (((ImmutableMap<IBlockState<?>, Comparable<?>>) (blockData.getClass().getMethod("getStateMap").invoke(blockData)))).entrySet();
			for (Entry<IBlockState<?>, Comparable<?>> b : blockEntry) {
				String name = b.getKey().a();
				BlockStateType bst = BlockStateType.getByName(name);
				if (bst == null) {
					continue;
				}

				list.put(bst, b.getValue().toString());
			}

		} catch (Exception ex) {
			try {
				IBlockData blockData = ((CraftBlockData) block.getBlockData()).getState();
				Set<Entry<IBlockState<?>, Comparable<?>>> blockEntry = (((Map<IBlockState<?>, Comparable<?>>) (blockData.getClass().getMethod("b").invoke(blockData)))).entrySet();

				for (Entry<IBlockState<?>, Comparable<?>> b : blockEntry) {
					String name = b.getKey().a();
					BlockStateType bst = BlockStateType.getByName(name);
					if (bst == null) {
						continue;
					}

					list.put(bst, b.getValue().toString());
				}

			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
				ex.printStackTrace();
				e.printStackTrace();
			}
		}

		return list;
	}

	/**
	 * Fills the held block's hit box with the bounds of the block's collision shape. An air block
	 * or an empty collision shape gets min (1, 1, 1) and max (0, 0, 0), an inverted box. If
	 * reading the collision shape throws, a reflective path through methods g and a is tried
	 * instead. A NoSuchMethodError anywhere leaves the hit box unchanged.
	 */
	@Override
	public CMIHitBox getBlockHitBox(CMIHitBox hitbox) {
		try {

			Block block = hitbox.getBlock();
			if (block == null) {
				return hitbox;
			}

			BlockPosition bp = new BlockPosition(block.getX(), block.getY(), block.getZ());
			WorldServer ws = ((CraftWorld) block.getWorld()).getHandle();

			// >> 4 gives the chunk coordinate and rounds toward negative infinity, so x = -1 is in
			// chunk -1.
			ChunkSnapshot chunkSnapShot = block.getWorld().getChunkAt(block.getX() >> 4, block.getZ() >> 4).getChunkSnapshot();
			// Java's % keeps the sign, so negative results are shifted into 0..15: x = -1 gives -1
			// and then 15, x = -16 gives 0, and x = 17 gives 1.
			int X = block.getX() % 16;
			X = X < 0 ? 16 + X : X;
			int Z = block.getZ() % 16;
			Z = Z < 0 ? 16 + Z : Z;
			if (CMIMaterial.isAir(chunkSnapShot.getBlockType(X, block.getY(), Z))) {
				hitbox.setMin(new Vector(1, 1, 1));
				hitbox.setMax(new Vector(0, 0, 0));
				return hitbox;
			}

			try {
				VoxelShape voxelShape = ws.getType(bp).getCollisionShape(ws, bp);

				if (!voxelShape.isEmpty()) {
					AxisAlignedBB bb = voxelShape.getBoundingBox();

					// The values from a go to min and those from b go to max, one per axis.
					hitbox.setMin(new Vector((bb.a(EnumAxis.X)), (bb.a(EnumAxis.Y)), (bb.a(EnumAxis.Z))));
					hitbox.setMax(new Vector((bb.b(EnumAxis.X)), (bb.b(EnumAxis.Y)), bb.b(EnumAxis.Z)));

				} else {
					hitbox.setMin(new Vector(1, 1, 1));
					hitbox.setMax(new Vector(0, 0, 0));
				}
			} catch (Exception ex) {
				try {
					IBlockData ibd = ws.getType(bp);
					Method m = ibd.getClass().getMethod("g", ws.getClass(), bp.getClass());
					Object mObj = m.invoke(ibd, ws, bp);
					AxisAlignedBB bb = (AxisAlignedBB) mObj.getClass().getMethod("a").invoke(mObj);

					hitbox.setMin(new Vector((bb.a(EnumAxis.X)), (bb.a(EnumAxis.Y)), (bb.a(EnumAxis.Z))));
					hitbox.setMax(new Vector((bb.b(EnumAxis.X)), (bb.b(EnumAxis.Y)), bb.b(EnumAxis.Z)));

				} catch (Exception e) {
					e.printStackTrace();
					ex.printStackTrace();
				}

			}

		} catch (NoSuchMethodError ex) {
		}

		return hitbox;
	}

	/**
	 * Copies the entity's current bounding box into the hit box; a missing entity gets the
	 * inverted box from (1, 1, 1) to (0, 0, 0).
	 */
	@Override
	public CMIHitBox getEntityHitBox(CMIHitBox hitbox) {
		try {
			Entity entity = hitbox.getEntity();
			if (entity == null) {
				hitbox.setMin(new Vector(1, 1, 1));
				hitbox.setMax(new Vector(0, 0, 0));
				return hitbox;
			}

			net.minecraft.server.v1_15_R1.Entity nmsentity = ((CraftEntity) entity).getHandle();
			AxisAlignedBB bb = nmsentity.getBoundingBox();
			hitbox.setMin(new Vector(bb.minX, bb.minY, bb.minZ));
			hitbox.setMax(new Vector(bb.maxX, bb.maxY, bb.maxZ));

		} catch (NoSuchMethodError ex) {
		}
		return hitbox;
	}

	/**
	 * Finds the block the player looks at, starting from eye height. The distance is clamped to
	 * 1..120, so 0 becomes 1 and 200 becomes 120. Fluids count as hits only when getLiquids is
	 * true. When the ray trace hits nothing, getTargetBlock(null, distance) gives the result
	 * instead.
	 */
	@Override
	public Block getBlockLookingAt(Player player, int distance, boolean getLiquids) {

		if (player == null) {
			return null;
		}

		if (distance < 1) {
			distance = 1;
		}
		if (distance > 120) {
			distance = 120;
		}

		Block block;

		Location loc = player.getLocation().clone().add(0, player.getEyeHeight(), 0);
		Vector direction = loc.getDirection().normalize().multiply(distance);

		RayTraceResult rrs = ((CraftWorld) player.getWorld()).rayTraceBlocks(loc, direction, distance, getLiquids ? FluidCollisionMode.ALWAYS : FluidCollisionMode.NEVER);
		if (rrs == null) {
			block = player.getTargetBlock(null, distance);
		} else {
			block = rrs.getHitBlock();
		}

		return block;
	}

	/**
	 * end is used as the ray's end position, not as an offset from start. Any Throwable is
	 * printed and gives null.
	 */
	@Override
	public Block getBlockLookingAt(World world, Vector start, Vector end, boolean getLiquids) {
		try {
			CraftWorld craftworld = (CraftWorld) world;

			// Block hits use collider shapes, fluids count only when getLiquids is true, and no
			// entity is passed as context.
			RayTrace rayTrace = new RayTrace(new Vec3D(start.getX(), start.getY(), start.getZ()), new Vec3D(end.getX(), end.getY(), end.getZ()), RayTrace.BlockCollisionOption.COLLIDER, getLiquids ? RayTrace.FluidCollisionOption.ANY : RayTrace.FluidCollisionOption.NONE, null);

			RayTraceResult result = CraftRayTraceResult.fromNMS(craftworld, craftworld.getHandle().rayTrace(rayTrace));

			return result == null ? null : result.getHitBlock();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Creates a server player that is never spawned, for use as a tab list entry. Its UUID is
	 * name-based from the name's bytes, so the same name always gives the same UUID. Its list name
	 * is the player's CMIUser display name with colours translated. It is returned as Object and
	 * is what sendPacketsForTablistSort expects as pl.
	 */
	@Override
	public Object createFakeEntityForTablist(Player player, String name) {
		CMIUser user = CMI.getInstance().getPlayerManager().getUser(player);

		MinecraftServer minecraftServer = ((CraftServer) Bukkit.getServer()).getServer();
		WorldServer worldServer = (WorldServer) minecraftServer.getWorlds().iterator().next();
		GameProfile gameProfile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name);
		EntityPlayer player1 = new EntityPlayer(minecraftServer, worldServer, gameProfile, new PlayerInteractManager(worldServer));

		((net.minecraft.server.v1_15_R1.Entity) player1.getBukkitEntity().getHandle()).e(player.getEntityId());

		try {
			player1.listName = new ChatComponentText(CMIChatColor.translate(user.getDisplayName()));
		} catch (IllegalArgumentException | SecurityException e) {
			e.printStackTrace();
		}

		return player1;

	}

	/**
	 * When player can see victim, refreshes pl's list name from the victim's current display name
	 * and sends a display name update for that entry to player only; otherwise nothing is sent. pl
	 * must be an EntityPlayer, such as one from createFakeEntityForTablist.
	 */
	@Override
	public void sendPacketsForTablistSort(Player player, Player victim, Object pl) {
		PacketPlayOutPlayerInfo packet = null;
		if (player.canSee(victim)) {
			((EntityPlayer) pl).listName = new ChatComponentText(CMIChatColor.translate(CMI.getInstance().getPlayerManager().getUser(victim).getDisplayName()));
			packet = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.UPDATE_DISPLAY_NAME, ((EntityPlayer) pl));
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
		}
	}
}
