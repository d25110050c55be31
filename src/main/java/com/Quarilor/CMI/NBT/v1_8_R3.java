/*
 * Bridges the plugin's version-neutral NMS interface to the v1_8_R3 server internals, using
 * CraftBukkit casts, reflection and hand-built packets. One group of methods reads a player's
 * saved compound from the first world's playerdata folder, edits location, effect or attribute
 * tags in memory and writes it back with saveData. A second group edits item NBT by taking an NMS
 * copy of a Bukkit stack, changing its tag and returning a new Bukkit copy, so callers must keep
 * the returned stack. A third group sends packets to chosen players for holograms, particles,
 * tablist entries and full player refreshes without adding entities to the world. The class keeps
 * no fields; all state lives in files, item tags, player handles and CMI's singleton managers.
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

import net.minecraft.server.v1_8_R3.AxisAlignedBB;
import net.minecraft.server.v1_8_R3.BlockPosition;
import net.minecraft.server.v1_8_R3.ChatComponentText;
import net.minecraft.server.v1_8_R3.EntityArmorStand;
import net.minecraft.server.v1_8_R3.EntityHuman;
import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.EnumParticle;
import net.minecraft.server.v1_8_R3.EnumProtocolDirection;
import net.minecraft.server.v1_8_R3.MinecraftServer;
import net.minecraft.server.v1_8_R3.MojangsonParseException;
import net.minecraft.server.v1_8_R3.MojangsonParser;
import net.minecraft.server.v1_8_R3.MovingObjectPosition;
import net.minecraft.server.v1_8_R3.NBTCompressedStreamTools;
import net.minecraft.server.v1_8_R3.NBTTagCompound;
import net.minecraft.server.v1_8_R3.NBTTagDouble;
import net.minecraft.server.v1_8_R3.NBTTagFloat;
import net.minecraft.server.v1_8_R3.NBTTagInt;
import net.minecraft.server.v1_8_R3.NBTTagList;
import net.minecraft.server.v1_8_R3.NBTTagString;
import net.minecraft.server.v1_8_R3.NetworkManager;
import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketPlayOutAbilities;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_8_R3.PacketPlayOutGameStateChange;
import net.minecraft.server.v1_8_R3.PacketPlayOutMapChunk;
import net.minecraft.server.v1_8_R3.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo;
import net.minecraft.server.v1_8_R3.PacketPlayOutPosition;
import net.minecraft.server.v1_8_R3.PacketPlayOutRespawn;
import net.minecraft.server.v1_8_R3.PacketPlayOutSpawnEntity;
import net.minecraft.server.v1_8_R3.PacketPlayOutUpdateHealth;
import net.minecraft.server.v1_8_R3.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_8_R3.PlayerAbilities;
import net.minecraft.server.v1_8_R3.PlayerConnection;
import net.minecraft.server.v1_8_R3.PlayerInteractManager;
import net.minecraft.server.v1_8_R3.PlayerList;
import net.minecraft.server.v1_8_R3.Vec3D;
import net.minecraft.server.v1_8_R3.Vector3f;
import net.minecraft.server.v1_8_R3.WorldServer;
import net.minecraft.server.v1_8_R3.WorldSettings;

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
import org.bukkit.craftbukkit.v1_8_R3.CraftChunk;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Vector;

/**
 * Holds no instance state, so each call depends only on its arguments, the running server and
 * CMI's managers; getPlayer and createFakeOperator are synchronized on this adapter.
 */
public class v1_8_R3 implements NMS {
	@Override
	public synchronized Player getPlayer(CMIUser user) {

		try {

			GameProfile gp = new GameProfile(user.getUuid(), user.getName());

			MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
			WorldServer worldServer = server.getWorldServer(0);
			PlayerInteractManager playerInteractManager = new PlayerInteractManager(worldServer);

			EntityPlayer ep = new EntityPlayer(server, server.getWorldServer(0), gp, playerInteractManager);
			Player target = ep.getBukkitEntity();
			if (target == null)
				return null;

			// Without loadData the returned player would hold only the defaults of a fresh entity,
			// not the saved inventory and stats.
			target.loadData();

			return target;
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public synchronized Player createFakeOperator() {
		try {

			GameProfile gp = new GameProfile(CMI.getInstance().getPlayerManager().getFakeUserUUID(), CMI.getInstance().getPlayerManager().getFakeUserName());

			MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
			WorldServer worldServer = server.getWorldServer(0);
			PlayerInteractManager playerInteractManager = new PlayerInteractManager(worldServer);

			EntityPlayer ep = new EntityPlayer(server, server.getWorldServer(0), gp, playerInteractManager);
			ep.playerConnection = new PlayerConnection(server, new NetworkManager(EnumProtocolDirection.SERVERBOUND), ep);
			// Field l receives a loopback socket address on port 25566, giving the fake connection
			// an address value.
			ep.playerConnection.networkManager.l = new InetSocketAddress("127.0.0.1", 25566);
			Player target = ep.getBukkitEntity();
			target.setOp(true);

			return target;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void unloadData(Player player) {

	}


	/**
	 * Reads the whole compound from the file through NBTCompressedStreamTools.a; a missing file or
	 * read error gives null, so every caller checks for null before editing.
	 */
	public NBTTagCompound getNBTTagC(File f) {
		FileInputStream in;
		try {
			in = new FileInputStream(f);
			NBTTagCompound nbt = NBTCompressedStreamTools.a(in);
			in.close();
			return nbt;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Same read as the File overload, but the path comes from getFile(player).
	 */
	public NBTTagCompound getNBTTagC(Player player) {

		File file = getFile(player);

		FileInputStream in;
		try {
			in = new FileInputStream(file);
			NBTTagCompound nbt = NBTCompressedStreamTools.a(in);
			in.close();
			return nbt;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Path is the first loaded world's folder plus playerdata/<uuid>.dat; for example uuid U
	 * resolves to <world>/playerdata/U.dat. Bukkit.getWorlds() must hold at least one world.
	 */
	public File getFile(Player player) {
		return new File(Bukkit.getWorlds().get(0).getWorldFolder(), "playerdata" + File.separator + player.getUniqueId() + ".dat");
	}

	@Override
	public String getWorldName(File f) {
		NBTTagCompound nbt = getNBTTagC(f);
		if (nbt == null)
			return null;
		UUID uid = new UUID(getUUIDWorldMost(nbt), getUUIDWorldLeast(nbt));
		return CMI.getInstance().getUtilManager().getWorldName(uid);

	}

	/**
	 * Combines the world found from the UUID tags with the Pos and Rotation lists; a world that is
	 * not loaded leaves the Location with a null world.
	 */
	public Location getMiscLocation(NBTTagCompound main) {

		World world = getLocationWorld(main);
		double[] pos = getLocationPosition(main);
		Float[] view = getLocationView(main);

		Location loc = new Location(world, pos[0], pos[1], pos[2]);
		// Rotation is stored as yaw, pitch
		loc.setYaw(view[0]);
		loc.setPitch(view[1]);
		return loc;

	}

	/**
	 * Requests Pos with type id 6, the id printNBT treats as double, and copies entries 0, 1 and 2
	 * into x, y and z.
	 */
	public double[] getLocationPosition(NBTTagCompound main) {
		double[] vals = new double[3];

		NBTTagList pos = main.getList("Pos", 6);
		vals[0] = pos.d(0);
		vals[1] = pos.d(1);
		vals[2] = pos.d(2);

		return vals;
	}

	/**
	 * Requests Rotation with type id 5, the id printNBT treats as float; entry 0 is yaw and entry
	 * 1 is pitch, the order setLocationView writes.
	 */
	public Float[] getLocationView(NBTTagCompound main) {
		Float[] vals = new Float[2];

		NBTTagList view = main.getList("Rotation", 5);
		vals[0] = view.e(0);
		vals[1] = view.e(1);
		return vals;
	}


	@Override
	public void setMiscLocation(File f, Location loc) {
		NBTTagCompound nbt = getNBTTagC(f);
		if (nbt == null)
			return;
		NBTTagCompound main = setMiscLocation(loc, nbt);
		saveData(main, f);
	}

	@Override
	public void setMiscLocation(Player player, Location loc) {
		NBTTagCompound nbt = getNBTTagC(player);
		if (nbt == null)
			return;
		NBTTagCompound main = setMiscLocation(loc, nbt);
		saveData(main, player);
	}

	/**
	 * Stores the id from Bukkit's Environment.getId as the Dimension int.
	 */
	private static NBTTagCompound setDimension(NBTTagCompound main, int id) {
		main.setInt("Dimension", id);
		return main;
	}

	/**
	 * Writes the two UUID halves under separate keys, so their order does not matter.
	 */
	private static NBTTagCompound setLocationWorld(NBTTagCompound main, long most, long least) {
		main = setUUIDWorldLeast(main, least);
		main = setUUIDWorldMost(main, most);
		return main;
	}

	private static NBTTagCompound setUUIDWorldMost(NBTTagCompound main, long id) {
		main.setLong("WorldUUIDMost", id);
		return main;
	}

	private static NBTTagCompound setUUIDWorldLeast(NBTTagCompound main, long id) {
		main.setLong("WorldUUIDLeast", id);
		return main;
	}

	/**
	 * Reads lastKnownName from the nested bukkit compound rather than the root.
	 */
	public static String getName(NBTTagCompound main) {
		return main.getCompound("bukkit").getString("lastKnownName");
	}

	/**
	 * Looks the world up by the UUID rebuilt from the two stored halves; Bukkit returns null for a
	 * world that is not loaded.
	 */
	public static World getLocationWorld(NBTTagCompound main) {
		return Bukkit.getWorld(new UUID(getUUIDWorldMost(main), getUUIDWorldLeast(main)));
	}

	private static long getUUIDWorldMost(NBTTagCompound main) {
		return main.getLong("WorldUUIDMost");
	}

	private static long getUUIDWorldLeast(NBTTagCompound main) {
		return main.getLong("WorldUUIDLeast");
	}

	/**
	 * Writes world UUID halves, Dimension, Pos and Rotation into the given compound in place and
	 * returns that same compound. loc.getWorld() must be non-null. Example: a location at 10.5,
	 * 64, -3 with yaw 90 and pitch 0 stores Pos [10.5, 64.0, -3.0] and Rotation [90.0, 0.0].
	 */
	public NBTTagCompound setMiscLocation(Location loc, NBTTagCompound main) {

		main = setLocationWorld(main, loc.getWorld().getUID().getMostSignificantBits(), loc.getWorld().getUID().getLeastSignificantBits());
		main = setDimension(main, loc.getWorld().getEnvironment().getId());
		main = setLocationPosition(main, loc.getX(), loc.getY(), loc.getZ());
		main = setLocationView(main, loc.getYaw(), loc.getPitch());

		return main;
	}

	/**
	 * A fresh list replaces Pos entirely, so any old entries are dropped; the x, y, z order
	 * matches what getLocationPosition reads.
	 */
	public static NBTTagCompound setLocationPosition(NBTTagCompound main, double x, double y, double z) {
		NBTTagList l = new NBTTagList();
		l.add(new NBTTagDouble(x));
		l.add(new NBTTagDouble(y));
		l.add(new NBTTagDouble(z));
		main.set("Pos", l);

		return main;
	}


	/**
	 * A fresh two-entry list replaces Rotation, yaw first then pitch.
	 */
	public static NBTTagCompound setLocationView(NBTTagCompound main, float yaw, float pitch) {
		NBTTagList l = new NBTTagList();
		l.add(new NBTTagFloat(yaw));
		l.add(new NBTTagFloat(pitch));
		main.set("Rotation", l);

		return main;
	}

	/**
	 * Overwrites the file with the compound through NBTCompressedStreamTools.a; a null compound
	 * writes nothing, and any exception is swallowed so the caller learns nothing of a failed
	 * write.
	 */
	public static void saveData(NBTTagCompound main, File f) {
		if (main != null) {
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(f);
				NBTCompressedStreamTools.a(main, fos);
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Same write, with the target path taken from getFile(player).
	 */
	public void saveData(NBTTagCompound main, Player player) {
		if (main != null) {
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(getFile(player));
				NBTCompressedStreamTools.a(main, fos);
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Walks the Attributes entries (type id 10, compounds) and drops Modifiers from every entry
	 * named generic.maxHealth, compared ignoring case. The compound is changed in place and not
	 * saved; the caller must pass it to saveData.
	 */
	public NBTTagCompound resetMaxHp(NBTTagCompound main) {
		if (main == null)
			return null;

		NBTTagList list = main.getList("Attributes", 10);
		for (int i = 0; i < list.size(); i++) {
			NBTTagCompound nbt = list.get(i);
			if (nbt.hasKey("Modifiers") && nbt.getString("Name").equalsIgnoreCase("generic.maxHealth")) {
				nbt.remove("Modifiers");
			}
		}

		return main;
	}

	@Override
	public void clearPotionEffects(Player player) {
		clearPotionEffects(getFile(player));
	}

	/**
	 * Drops the whole ActiveEffects key and saves; an unreadable file makes this a no-op.
	 */
	public void clearPotionEffects(File file) {
		NBTTagCompound nbt = getNBTTagC(file);

		if (nbt == null)
			return;

		nbt.remove("ActiveEffects");
		saveData(nbt, file);
	}

	@Override
	public void setPotionEffects(Player player, PotionEffect pe) {
		setPotionEffects(pe, getFile(player));
	}

	/**
	 * Updates or inserts by effect id: the first ActiveEffects entry whose Id byte equals the
	 * effect's type id gets new Ambient, Amplifier, Duration and ShowParticles values; with no
	 * match, a new entry carrying Id is appended. Amplifier and Id are cast to byte, so an
	 * amplifier of 200 is stored as -56.
	 */
	public void setPotionEffects(PotionEffect pe, File file) {
		NBTTagCompound nbt = getNBTTagC(file);

		if (nbt == null)
			return;

		NBTTagList effects = nbt.getList("ActiveEffects", 10);
		boolean effectFound = false;
		for (int i = 0; i < effects.size(); i++) {
			NBTTagCompound nb = effects.get(i);
			if (nb.getByte("Id") != pe.getType().getId())
				continue;

			effectFound = true;
			nb.setByte("Ambient", (byte) (pe.isAmbient() ? 1 : 0));
			nb.setByte("Amplifier", (byte) pe.getAmplifier());
			nb.setInt("Duration", pe.getDuration());
			nb.setByte("ShowParticles", (byte) (pe.hasParticles() ? 1 : 0));

			// Stores the edited compound back at index i, then stops scanning, so later entries
			// with the same Id stay as they were.
			effects.a(i, nb);
			break;
		}

		if (!effectFound) {
			NBTTagCompound nb = new NBTTagCompound();
			nb.setByte("Ambient", (byte) (pe.isAmbient() ? 1 : 0));
			nb.setByte("Amplifier", (byte) pe.getAmplifier());
			nb.setInt("Duration", pe.getDuration());
			nb.setByte("Id", (byte) pe.getType().getId());
			nb.setByte("ShowParticles", (byte) (pe.hasParticles() ? 1 : 0));

			effects.add(nb);
			// After appending, the list is stored back under ActiveEffects before the save.
			nbt.set("ActiveEffects", effects);

		}

		saveData(nbt, file);
	}

	@Override
	public boolean changeGodMode(Player p, boolean mode) {

		if (p == null)
			return false;
		CraftPlayer cp = (CraftPlayer) p;
		EntityHuman eh = cp.getHandle();
		try {
			PlayerAbilities pa = eh.abilities;

			Field field = pa.getClass().getDeclaredField("isInvulnerable");
			field.setAccessible(true);
			field.setBoolean(pa, mode);
			return true;
		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
			return false;
		}
	}

	@Override
	public boolean getGodMode(Player p) {
		return ((CraftPlayer) p).getHandle().abilities.isInvulnerable;
	}

	@Override
	public void relightChunk(Chunk chunk) {
		((CraftChunk) chunk).getHandle().initLighting();
		((CraftChunk) chunk).getHandle().n();
	}

	@Override
	public void resendChunk(Chunk chunk, Player player) {
		((CraftPlayer) player).getHandle().playerConnection.sendPacket(new PacketPlayOutMapChunk(((CraftChunk) chunk).getHandle(), true, 65535));
	}

	@Override
	public void unloadChunk(Chunk chunk, Player player) {
		((CraftPlayer) player).getHandle().playerConnection.sendPacket(new PacketPlayOutMapChunk(((CraftChunk) chunk).getHandle(), true, 0));
	}

	@Override
	public ItemStack getItemInMainHand(Player player) {
		return player.getInventory().getItemInHand();
	}

	@Override
	public void setItemInMainHand(Player player, ItemStack stack) {
		player.getInventory().setItemInHand(stack);
	}

	@Override
	public BlockPlaceEvent createSignEvent(Block block, Sign sign, Player p) {
		return new BlockPlaceEvent(block, sign, block, new ItemStack(block.getType()), p, true);
	}

	@Override
	public org.bukkit.event.block.BlockPlaceEvent placeSignEvent(Block block, Sign sign, Player p) {
		return new org.bukkit.event.block.BlockPlaceEvent(block, sign, block, new ItemStack(block.getType()), p, true);
	}

	@Override
	public org.bukkit.event.block.BlockPlaceEvent placeBlockEvent(Block block, Player p) {
		return new org.bukkit.event.block.BlockPlaceEvent(block, block.getState(), block, new ItemStack(block.getType()), p, true);
	}

	@Override
	public void changePlayerLimit(int limit) {
		MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
		try {
			PlayerList pl = server.getPlayerList();

			Field field = pl.getClass().getSuperclass().getDeclaredField("maxPlayers");
			field.setAccessible(true);
			field.setInt(pl, limit);
		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	@Override
	public ItemStack addAttributes(List<Attribute> attr, ItemStack stack) {
		if (attr.isEmpty())
			return stack;
		net.minecraft.server.v1_8_R3.ItemStack nmsStack = CraftItemStack.asNMSCopy(stack);
		if (nmsStack != null) {
			NBTTagCompound tag = null;
			if (nmsStack.hasTag())
				tag = nmsStack.getTag();

			if (tag == null) {
				nmsStack.setTag(new NBTTagCompound());
				tag = nmsStack.getTag();
			}
			// Type id 10 reads the existing modifier compounds, so new entries are appended after
			// them.
			NBTTagList modifiers = tag.getList("AttributeModifiers", 10);

			for (Attribute one : attr) {
				NBTTagCompound att = new NBTTagCompound();
				att.set("AttributeName", new NBTTagString(one.getType().getFullName()));
				att.set("Name", new NBTTagString(one.getType().getName()));
				att.set("Amount", new NBTTagDouble(one.getMod()));
				att.set("Operation", new NBTTagInt(one.getType().getAction()));
				att.set("Slot", new NBTTagString(one.getSlot().getName()));
				att.set("UUIDLeast", new NBTTagInt(1));
				att.set("UUIDMost", new NBTTagInt(1));
				modifiers.add(att);
			}

			tag.set("AttributeModifiers", modifiers);

			nmsStack.setTag(tag);

			stack = CraftItemStack.asBukkitCopy(nmsStack);

			return stack;
		}
		return stack;
	}

	@Override
	public void updateCollisions(Player player, boolean collision, boolean solid) {

	}

	@Override
	public void processEntity(Entity entity, String nbt) {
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
	public Inventory getShulkerInv(Block blockInfo) {
		return null;
	}

	@Override
	public int getTickLived(UUID uid) {
		if (uid == null) {
			return 0;
		}
		NBTTagCompound nbt = getNBTTagC(uid);
		if (nbt == null) {
			return 0;
		}
		if (!nbt.hasKey("Spigot.ticksLived")) {
			return 0;
		}
		return nbt.getInt("Spigot.ticksLived");
	}

	/**
	 * Same path rule as getFile(Player), built from the uuid directly.
	 */
	public File getFile(UUID uuid) {
		return new File(Bukkit.getWorlds().get(0).getWorldFolder(), "playerdata" + File.separator + uuid + ".dat");
	}

	/**
	 * Unlike the File overload, existence is checked first, so a missing file returns null without
	 * opening a stream; any other exception also gives null.
	 */
	public NBTTagCompound getNBTTagC(UUID uid) {
		File f = getFile(uid);
		if (!f.exists()) {
			return null;
		}
		FileInputStream fis;
		try {
			fis = new FileInputStream(f);
			NBTTagCompound nbt = NBTCompressedStreamTools.a(fis);
			fis.close();

			return nbt;
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public void showResurection(Player p) {
	}

	@Override
	public int getEggId(ItemStack stack) {
		EntityType e = getEggType(stack);
		return e == null ? 0 : (int) e.getTypeId();
	}

	@Override
	public EntityType getEggType(ItemStack stack) {
		if (!CMIMaterial.isMonsterEgg(stack.getType()))
			return null;

		CMIEntityType et = CMIEntityType.getById(stack.getData().getData());
		if (et != null) {
			return et.getType();
		}

		net.minecraft.server.v1_8_R3.ItemStack iss = CraftItemStack.asNMSCopy(stack);
		try {
			NBTTagCompound nbt = iss.getTag();
			NBTTagCompound stag = nbt.getCompound("EntityTag");
			String eggId = stag.getString("id").replace("minecraft:", "").toUpperCase();
			return EntityType.fromName(eggId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public ItemStack setEggType(ItemStack stack, EntityType type) {
		if (!CMIMaterial.isMonsterEgg(stack.getType()))
			return stack;
		net.minecraft.server.v1_8_R3.ItemStack iss = CraftItemStack.asNMSCopy(stack);
		try {

			NBTTagCompound nbt = iss.getTag();

			if (nbt == null)
				nbt = new NBTTagCompound();

			NBTTagCompound stag = nbt.getCompound("EntityTag");

			if (stag == null)
				stag = new NBTTagCompound();

			CMIEntityType et = CMIEntityType.getByName(type.toString());

			if (et == null)
				return stack;

			stag.setString("id", et.getName());

			nbt.set("EntityTag", stag);

			iss.setTag(nbt);

			stack = CraftItemStack.asBukkitCopy(iss);

			return stack;
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public void printNBT(ItemStack stack, CommandSender cs) {
		net.minecraft.server.v1_8_R3.ItemStack iss = CraftItemStack.asNMSCopy(stack);

		if (iss.hasTag())
			printNBT(iss.getTag(), 0, cs);
	}

	@Override
	public void printEntityTag(Entity entity, Player player) {
		NBTTagCompound nbt = new NBTTagCompound();
		CraftEntity ce = ((CraftEntity) entity);
		ce.getHandle().e(nbt);
		printNBT(nbt, 0, player);
	}

	@Override
	public void setEntityTag(Entity entity, String nbt, Object value) {
	}

	@Override
	public void printNBT(Object compound, int offSet, CommandSender cs) {
		if (!(compound instanceof NBTTagCompound))
			return;
		NBTTagCompound stag = (NBTTagCompound) compound;

		String space = "";
		// Indent grows one space per depth; depth 2 gives two spaces.
		for (int i = 0; i < offSet; i++) {
			space += " ";
		}

		try {
			for (String oneTag : stag.c()) {

				// Fetched for every key and recursed into after that key's own line, so nested
				// compounds print one level deeper beneath their header.
				NBTTagCompound oneC = stag.getCompound(oneTag);

				try {

					List<String> valuesToPrint = new ArrayList<String>();
					// Each case uses the getter that matches the id: 1 byte, 2 short, 3 int, 4
					// long, 5 float, 6 double, 7 byte array, 8 string, 9 list, 11 int array. Id 10
					// adds no value, which routes compounds to the header-only branch.
					switch (stag.get(oneTag).getTypeId()) {
					case 1:
						valuesToPrint.add(stag.getByte(oneTag) + "");
						break;
					case 2:
						valuesToPrint.add(stag.getShort(oneTag) + "");
						break;
					case 3:
						valuesToPrint.add(stag.getInt(oneTag) + "");
						break;
					case 4:
						valuesToPrint.add(stag.getLong(oneTag) + "");
						break;
					case 5:
						valuesToPrint.add(stag.getFloat(oneTag) + "");
						break;
					case 6:
						valuesToPrint.add(stag.getDouble(oneTag) + "");
						break;
					case 7:
						valuesToPrint.add(stag.getByteArray(oneTag).toString());
						break;
					case 8:
						valuesToPrint.add(stag.getString(oneTag));
						break;
					case 9:
						// Lists are read first as string lists (id 8); if that yields nothing they
						// are read again as compound lists (id 10), so lists of other element
						// types give no lines. Entries CMIEncoder recognises are shown decoded
						// with an [Encrypted] prefix.
						NBTTagList list = stag.getList(oneTag, 8);

						for (int i = 0; i < list.size(); i++) {
							String deP = list.get(i).toString();
							if (CMIEncoder.isEncoded(deP)) {
								deP = "[Encrypted] " + CMIEncoder.decode(deP);
							}
							valuesToPrint.add(deP);
						}

						if (valuesToPrint.isEmpty()) {
							list = stag.getList(oneTag, 10);
							for (int i = 0; i < list.size(); i++) {
								String deP = list.get(i).toString();
								if (CMIEncoder.isEncoded(deP)) {
									deP = "[Encrypted] " + CMIEncoder.decode(deP);
								}
								valuesToPrint.add(deP);
							}
						}
						break;
					case 11:
						valuesToPrint.add(stag.getIntArray(oneTag).toString());
						break;
					}

					// Two or more values print a header and one indented line each; a single
					// value, even from a one-entry list, prints inline.
					if (!valuesToPrint.isEmpty() && valuesToPrint.size() > 1) {

						CMI.getInstance().sendMessage(cs, space + CMI.getInstance().getIM("itemnbt", "step", "[name]", oneTag) + " (" + NBT.CMINBTListType.getType(stag.get(oneTag).getTypeId()) + ")");
						for (String one : valuesToPrint) {
							CMI.getInstance().sendMessage(cs, space + "  " + CMI.getInstance().getIM("itemnbt", "list", "[value]", one));
						}
					} else {
						if (stag.get(oneTag).getTypeId() != 10) {

							String value = "";
							// With no collected value, the fallback shows the tag's own toString
							// wrapped in the itemnbt final and step messages.
							if (!valuesToPrint.isEmpty() && valuesToPrint.size() == 1) {
								value = valuesToPrint.get(0);
							} else {
								value = CMI.getInstance().getIM("itemnbt", "step", "[name]", CMI.getInstance().getIM("itemnbt", "final", "[value]", stag.get(oneTag).toString()));
							}
							CMI.getInstance().sendMessage(cs, space + CMI.getInstance().getIM("itemnbt", "step", "[name]", oneTag) + " (" + NBT.CMINBTListType.getType(stag.get(oneTag).getTypeId()) + "): &r" + value);
						} else {
							CMI.getInstance().sendMessage(cs, space + CMI.getInstance().getIM("itemnbt", "step", "[name]", oneTag) + " (" + NBT.CMINBTListType.getType(stag.get(oneTag).getTypeId()) + ")");
						}
					}

					printNBT(oneC, offSet + 1, cs);

				} catch (Exception e) {
					// A failure on one key is printed and the loop moves on to the next key.
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public ItemStack setUnbreakable(ItemStack stack, boolean unbreak) {
		net.minecraft.server.v1_8_R3.ItemStack iss = CraftItemStack.asNMSCopy(stack);
		try {
			NBTTagCompound stag = iss.getTag();

			if (stag == null)
				stag = new NBTTagCompound();

			stag.setByte("Unbreakable", (byte) ((unbreak) ? 1 : 0));
			iss.setTag(stag);

			stack = CraftItemStack.asBukkitCopy(iss);

			return stack;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stack;
	}

	@Override
	public String getNBTString(ItemStack stack, String nbt) {
		net.minecraft.server.v1_8_R3.ItemStack iss = CraftItemStack.asNMSCopy(stack);
		if (iss == null)
			return null;

		try {
			NBTTagCompound stag = iss.getTag();

			if (stag == null || !stag.hasKey(nbt))
				return null;

			return stag.getString(nbt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public ItemStack setNBTString(ItemStack stack, String nbt, String value) {
		net.minecraft.server.v1_8_R3.ItemStack iss = CraftItemStack.asNMSCopy(stack);

		if (iss == null)
			return stack;

		try {
			NBTTagCompound stag = iss.getTag();

			if (stag == null)
				stag = new NBTTagCompound();

			stag.setString(nbt, value);

			iss.setTag(stag);
			stack = CraftItemStack.asBukkitCopy(iss);

			return stack;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stack;
	}

	@Override
	public Integer getNBTInt(ItemStack stack, String nbt) {
		net.minecraft.server.v1_8_R3.ItemStack iss = CraftItemStack.asNMSCopy(stack);
		if (iss == null)
			return null;

		try {
			NBTTagCompound stag = iss.getTag();

			if (stag == null || !stag.hasKey(nbt))
				return null;

			return stag.getInt(nbt);
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public ItemStack setNBTInt(ItemStack stack, String nbt, Integer value) {
		net.minecraft.server.v1_8_R3.ItemStack iss = CraftItemStack.asNMSCopy(stack);

		if (iss == null)
			return stack;

		try {
			NBTTagCompound stag = iss.getTag();

			if (stag == null)
				stag = new NBTTagCompound();

			if (value == null)
				stag.remove(nbt);
			else
				stag.setInt(nbt, value);

			iss.setTag(stag);
			stack = CraftItemStack.asBukkitCopy(iss);

			return stack;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stack;
	}

	@Override
	public Long getNBTLong(ItemStack stack, String nbt) {
		net.minecraft.server.v1_8_R3.ItemStack iss = CraftItemStack.asNMSCopy(stack);
		if (iss == null)
			return null;

		try {
			NBTTagCompound stag = iss.getTag();

			if (stag == null || !stag.hasKey(nbt))
				return null;

			return stag.getLong(nbt);
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public ItemStack setNBTLong(ItemStack stack, String nbt, Long value) {
		net.minecraft.server.v1_8_R3.ItemStack iss = CraftItemStack.asNMSCopy(stack);

		if (iss == null)
			return stack;

		try {
			NBTTagCompound stag = iss.getTag();

			if (stag == null)
				stag = new NBTTagCompound();

			if (value == null)
				stag.remove(nbt);
			else
				stag.setLong(nbt, value);

			iss.setTag(stag);
			stack = CraftItemStack.asBukkitCopy(iss);

			return stack;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stack;
	}

	@Override
	public List<String> getNBTList(ItemStack stack, String nbt) {
		net.minecraft.server.v1_8_R3.ItemStack iss = CraftItemStack.asNMSCopy(stack);
		List<String> vals = new ArrayList<String>();
		if (iss == null)
			return vals;

		try {
			NBTTagCompound stag = iss.getTag();

			if (stag == null || !stag.hasKey(nbt))
				return vals;

			NBTTagList list = stag.getList(nbt, 8);

			for (int i = 0; i < list.size(); i++) {
				vals.add(list.getString(i));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return vals;
	}

	@Override
	public ItemStack removeEnchantNbt(ItemStack stack, Enchantment ench) {
		net.minecraft.server.v1_8_R3.ItemStack iss = CraftItemStack.asNMSCopy(stack);
		if (iss == null)
			return null;

		try {
			int i = (Integer) ench.getClass().getMethod("getId").invoke(ench);
			NBTTagCompound stag = iss.getTag();

			boolean success = false;
			if (stag != null && stag.hasKey("ench")) {
				NBTTagList list = stag.getList("ench", 10);

				for (int j = 0; j < list.size(); ++j) {
					if (list.get(j).getShort("id") == i) {
						list.a(j);
						success = true;
						break;
					}
				}

				if (success)
					stag.set("ench", list);

				iss.setTag(stag);
			}
			if (success) {
				return CraftItemStack.asBukkitCopy(iss);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public ItemStack setNBTList(ItemStack stack, String nbt, List<String> values) {
		net.minecraft.server.v1_8_R3.ItemStack iss = CraftItemStack.asNMSCopy(stack);

		if (iss == null)
			return stack;

		try {
			NBTTagCompound stag = iss.getTag();

			if (stag == null)
				stag = new NBTTagCompound();

			NBTTagList list = new NBTTagList();

			if (values != null)
				for (String one : values) {
					list.add(new NBTTagString(one));
				}

			if (values == null) {
				stag.remove(nbt);
			} else {
				stag.set(nbt, list);
			}

			iss.setTag(stag);
			stack = CraftItemStack.asBukkitCopy(iss);

			return stack;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stack;
	}

	@Override
	public ItemStack BookLockState(ItemStack stack, int type) {
		net.minecraft.server.v1_8_R3.ItemStack iss = CraftItemStack.asNMSCopy(stack);
		try {
			NBTTagCompound stag = iss.getTag();
			stag.remove("resolved");
			stag.setInt("resolved", type);
			iss.setTag(stag);
			return CraftItemStack.asBukkitCopy(iss);
		} catch (Exception e) {
			return stack;
		}
	}

	@Override
	public boolean changeInstaBuild(Player player, boolean mode, boolean currentCheck) {
		EntityHuman eh = ((CraftPlayer) player).getHandle();
		try {
			PlayerAbilities pa = eh.abilities;

			if (currentCheck && eh.abilities.canInstantlyBuild)
				return false;

			Field field = pa.getClass().getDeclaredField("canInstantlyBuild");
			field.setAccessible(true);
			field.setBoolean(pa, mode);
			return true;
		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
		}
		return false;
	}

	@Override
	public boolean changeGameModePlayerSide(Player player, int gameMode) {

		CraftPlayer p = (CraftPlayer) player;
		PacketPlayOutGameStateChange packet = new PacketPlayOutGameStateChange(3, gameMode);
		p.getHandle().playerConnection.sendPacket(packet);
		return true;
	}

	@Override
	public String getItemMinecraftName(ItemStack stack) {
		return stack.getType().name();
	}

	@Override
	public ItemStack modifyItemStack(ItemStack stack, String arguments) {
		net.minecraft.server.v1_8_R3.ItemStack nmsStack = CraftItemStack.asNMSCopy(stack);
		try {
			nmsStack.setTag(MojangsonParser.parse(arguments));
		} catch (MojangsonParseException ex) {
		}
		stack.setItemMeta(CraftItemStack.getItemMeta(nmsStack));
		return stack;
	}

	@Override
	public void updateExpBar(Player player) {
		((CraftPlayer) player).getHandle().lastSentExp = -1;
	}

	@Override
	public Command getCommand(String label) {
		return ((CraftServer) Bukkit.getServer()).getCommandMap().getCommand(label);
	}
	
	/**
	 * Builds an armor stand that is never added to the world: invisible, no arms, no base plate,
	 * no gravity. miniMode, used for icon lines, shifts x by +0.35 and z by -0.1, so x 10 and z 5
	 * become 10.35 and 4.9, and makes the stand small with a posed right arm.
	 */
	private static EntityArmorStand createStand(Location loc, String name, boolean miniMode) {
		double x = loc.getX();
		double z = loc.getZ();
		if (miniMode) {
			x += 0.35;
			z -= 0.1;
		}

		EntityArmorStand stand = new EntityArmorStand(((CraftWorld) loc.getWorld()).getHandle(), x, loc.getY(), z);

		stand.setInvisible(true);
		stand.setArms(false);
		stand.setBasePlate(false);
		stand.setSmall(miniMode);
		stand.setGravity(false);

		if (miniMode) {
			stand.setRightArmPose(new Vector3f(-15F, 45F, 0));
		}
		if (name != null && !name.isEmpty()) {

			stand.setCustomName(Util.CMIChatColor.translateAlternateColorCodes(name));
			// The name shows only when text remains after stripping colors and after removing
			// spaces; a name of three spaces stays hidden.
			if (Util.CMIChatColor.stripColor(name).isEmpty() || name.replace(" ", "").isEmpty()) {
				stand.setCustomNameVisible(false);
			} else {
				stand.setCustomNameVisible(true);
			}
		} else {
			stand.setCustomNameVisible(false);
		}
		return stand;
	}
	
	

	@Override
	public CMIDataWatcher spawnHologram(Player player, Location loc, String name, ItemStack item) {

		EntityArmorStand stand = createStand(loc, name, item != null);

		CraftPlayer cp = (CraftPlayer) player;
		try {
			cp.getHandle().playerConnection.sendPacket(new PacketPlayOutSpawnEntity(stand, 78));

			try {
				cp.getHandle().playerConnection.sendPacket(new PacketPlayOutEntityMetadata(stand.getId(), stand.getDataWatcher(), false));
				
				if (item != null) {
					PacketPlayOutEntityEquipment equipment = new PacketPlayOutEntityEquipment(stand.getId(), 0, CraftItemStack.asNMSCopy(item));
					cp.getHandle().playerConnection.sendPacket(equipment);
				}

				return new CMIDataWatcher(stand.getId(), stand, item != null ? CMIHoloLineType.staticIcon : CMIHoloLineType.plainText);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public FakeInfo spawnClickable(Player player, Location loc, Object current, boolean miniMode) {
		return null;
	}

	// Removes the hologram entity for a specific player
	@Override
	public void removeHologram(Player player, Integer id) {
		// A null id is ignored; otherwise only this player is told to destroy the entity.
		if (id == null)
			return;

		CraftPlayer cp = (CraftPlayer) player;

		try {
			cp.getHandle().playerConnection.sendPacket(new PacketPlayOutEntityDestroy(id));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateHologram(Player player, CMIDataWatcher holo, String name, ItemStack newIcon) {
		if (holo == null)
			return;
		EntityArmorStand stand = (EntityArmorStand) holo.getStand();
		stand.setCustomName(Util.CMIChatColor.translateAlternateColorCodes(name));
		if (name != null && !name.isEmpty()) {
			if (Util.CMIChatColor.stripColor(name).isEmpty() || name.replace(" ", "").isEmpty()) {
				stand.setCustomNameVisible(false);
			} else {
				stand.setCustomNameVisible(true);
			}
		} else {
			stand.setCustomNameVisible(false);
		}

		PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata(holo.getId(), stand.getDataWatcher(), true);

		CraftPlayer cp = (CraftPlayer) player;
		try {
			cp.getHandle().playerConnection.sendPacket(packet);
			PacketPlayOutEntityEquipment equipment = new PacketPlayOutEntityEquipment(holo.getId(), 0, CraftItemStack.asNMSCopy(newIcon));
			cp.getHandle().playerConnection.sendPacket(equipment);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return;

	}

	@Override
	public CMIDataWatcher makeFloatingIcon(Player player, Location loc, ItemStack icon) {
		return null;
	}

	@Override
	public void playSound(Player player, Location center, Sound sound, float volume, float pitch) {
		((CraftPlayer) player).playSound(center, sound, volume, pitch);
	}

	@Override
	public boolean clearSkin(Player player) {
		if (player == null)
			return false;

		((CraftPlayer) player).getProfile().getProperties().removeAll("textures");
		updatePlayerViaPackets(player);
		return true;
	}

	@Override
	public void updatePlayerViaPackets(Player player) {
		CraftPlayer cp = (CraftPlayer) player;
		CMIUser user = CMI.getInstance().getPlayerManager().getUser(player);
		EntityPlayer entity = cp.getHandle();
		int entityId = player.getEntityId();
		PacketPlayOutPlayerInfo removePlayer = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, cp.getHandle());
		PacketPlayOutPlayerInfo addPlayer = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, cp.getHandle());
		PacketPlayOutEntityDestroy removeEntity = new PacketPlayOutEntityDestroy(entityId);
		PacketPlayOutNamedEntitySpawn addNamed = new PacketPlayOutNamedEntitySpawn(entity);
		// Equipment slots are paired as 4 helmet, 3 chestplate, 2 pants, 1 boots and 0 held item,
		// all read from the CMIUser's inventory view.
		PacketPlayOutEntityEquipment hSlot = new PacketPlayOutEntityEquipment(entityId, 4, CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Helmet)));
		PacketPlayOutEntityEquipment cSlot = new PacketPlayOutEntityEquipment(entityId, 3, CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.ChestPlate)));
		PacketPlayOutEntityEquipment legsSlot = new PacketPlayOutEntityEquipment(entityId, 2, CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Pants)));
		PacketPlayOutEntityEquipment bootsSlot = new PacketPlayOutEntityEquipment(entityId, 1, CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Boots)));
		PacketPlayOutEntityEquipment handSlot = new PacketPlayOutEntityEquipment(entityId, 0, CraftItemStack.asNMSCopy(user.getItemInHand()));

		PacketPlayOutEntityMetadata metadata = new PacketPlayOutEntityMetadata(entityId, cp.getHandle().getDataWatcher(), true);

		PacketPlayOutAbilities abilities = new PacketPlayOutAbilities(cp.getHandle().abilities);

		for (Player from : Bukkit.getOnlinePlayers()) {
			PlayerConnection connection = ((CraftPlayer) from).getHandle().playerConnection;
			if (from == player) {
				// Remember flight state so it can be restored afterwards
				boolean isFlying = player.isFlying();

				// Send new player info so it's like a respawn...
				connection.sendPacket(removePlayer);
				connection.sendPacket(addPlayer);

				// Respawn player using respawn packet
				Location loc = player.getLocation();
				// An empty flag set is passed, so no coordinate in the teleport is marked
				// relative.
				Set<PacketPlayOutPosition.EnumPlayerTeleportFlags> flags = new HashSet<PacketPlayOutPosition.EnumPlayerTeleportFlags>();
				PacketPlayOutPosition teleport = new PacketPlayOutPosition(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch(), flags);

				// Respawn reuses the current dimension id, difficulty, world type and game mode,
				// so the client rebuilds the player in place.
				connection.sendPacket(new PacketPlayOutRespawn(player.getWorld().getEnvironment().getId(),entity.getWorld().getDifficulty(),entity.getWorld().worldData.getType(), WorldSettings.EnumGamemode.getById(player.getGameMode().getValue())));
				connection.sendPacket(teleport);

				connection.sendPacket(new PacketPlayOutUpdateHealth((float) player.getHealth(), player.getFoodLevel(), player.getSaturation()));

				// Send shared packets again
				connection.sendPacket(metadata);

				// Send new player's abilities
				connection.sendPacket(abilities);

				// runTask runs on the main thread on the next tick, after these packets have been
				// queued.
				Bukkit.getScheduler().runTask(CMI.getInstance(), new Runnable() {
					@Override
					public void run() {

						// Restore flight
						if (isFlying) {
							player.setAllowFlight(true);
							player.setFlying(true);
						}

						updateExpBar(player);

						// Re-adds the profile to the server's op list and recalculates permissions
						// for an op player.
						if (player.isOp()) {
							((CraftServer) Bukkit.getServer()).getHandle().addOp(cp.getProfile());
							cp.recalculatePermissions();
						}

					}
				});
			} else {
				// Viewers who cannot see the player get nothing, so a hidden player does not
				// reappear for them.
				if (!from.canSee(player)) {
					continue;
				}
				// Remove old player and add updated player
				connection.sendPacket(removePlayer);
				connection.sendPacket(addPlayer);

				// Send updated information
				if (CMI.getInstance().getUtilManager().getDistance(from.getLocation(), player.getLocation()) < CMI.getInstance().getUtilManager().getPlayerTrackingRange(player.getWorld())) {
					connection.sendPacket(removeEntity);
					connection.sendPacket(addNamed);
				}
				connection.sendPacket(metadata);

				connection.sendPacket(hSlot);
				connection.sendPacket(cSlot);
				connection.sendPacket(legsSlot);
				connection.sendPacket(bootsSlot);
				connection.sendPacket(handSlot);
			}
		}

	}

	@Override
	public void loadAdvancement(NamespacedKey key, String json) {

	}

	@Override
	public void removeAdvancement(CMIAdvancement advc) {

	}

	@Override
	public void playEffect(Player player, Location location, Effect effect, Color color) {

		CMIEffectManager.CMIParticle particle = CMIEffectManager.CMIParticle.getCMIParticle(effect.name());
		CMIEffect part = new CMIEffect(particle);
		part.setAmount(0);
		part.setSpeed(1);
		part.setColor(org.bukkit.Color.fromBGR(color.getBlue(), color.getGreen(), color.getRed()));

		playEffect(player, location, part);
		playEffect(player, location, part);

	}

	@Override
	public void playEffect(Player player, Location location, Effect effect, float offsetX, float offsetY, float offsetZ, float speed, int amount) {

		CMIEffectManager.CMIParticle particle = CMIEffectManager.CMIParticle.getCMIParticle(effect.name());
		CMIEffect part = new CMIEffect(particle);
		part.setAmount(amount);
		part.setOffset(new Vector(offsetX, offsetY, offsetZ));
		part.setSpeed(speed);

		playEffect(player, location, part);
	}

	@Override
	public void playEffect(Player player, Location location, CMIEffectManager.CMIParticle effect, float offsetX, float offsetY, float offsetZ, float speed, int amount) {

		CMIEffect part = new CMIEffect(effect);
		part.setAmount(amount);
		part.setOffset(new Vector(offsetX, offsetY, offsetZ));
		part.setSpeed(speed);

		playEffect(player, location, part);
	}

	@Override
	public void playEffect(Player player, Location loc, CMIEffect part) {
		if (loc == null || part == null || loc.getWorld() == null)
			return;
		PacketPlayOutWorldParticles packetParticles = null;

		if (part.getParticle().getEffect() == null)
			return;

		if (part.getParticle().isParticle()) {
			Effect e = part.getParticle().getEffect();
			EnumParticle enumeff = part.getParticle().getEnumParticle() == null ? null : (EnumParticle) part.getParticle().getEnumParticle();

			int[] particleData = part.getParticle().getExtra();

			if (enumeff == null) {
				for (EnumParticle one : EnumParticle.values()) {
					if (e.name().replace("_", "").equalsIgnoreCase(one.toString().replace("_", ""))) {
						enumeff = one;
						if (part.getParticle().getEffect().getData() != null) {
							if (part.getParticle().getEffect().equals(Material.class)) {
								particleData = new int[1];
							} else {
								particleData = new int[1];
							}
						}

						break;
					}
					if (part.getParticle().getName().replace("_", "").equalsIgnoreCase(one.toString().replace("_", ""))) {
						enumeff = one;
						if (part.getParticle().getEffect().getData() != null) {
							if (part.getParticle().getEffect().equals(Material.class)) {
								particleData = new int[1];
							} else {
								particleData = new int[1];
							}
						}

						break;
					}
					if (part.getParticle().getSecondaryName().replace("_", "").equalsIgnoreCase(one.toString().replace("_", ""))) {
						enumeff = one;
						if (part.getParticle().getEffect().getData() != null) {
							if (part.getParticle().getEffect().equals(Material.class)) {
								particleData = new int[1];
							} else {
								particleData = new int[1];
							}
						}

						break;
					}
				}

				// With no data array at all, a zero-length one is passed to the packet.
				if (particleData == null)
					particleData = new int[0];
			}

			if (enumeff == null)
				return;

			// The match and data are cached on the shared CMIParticle, so later calls for it skip
			// the scan.
			if (part.getParticle().getEnumParticle() == null) {
				part.getParticle().setEnumParticle(enumeff);
				part.getParticle().setExtra(particleData);
			}

			// Coordinates and offsets are narrowed to float for the packet.
			packetParticles = new PacketPlayOutWorldParticles(enumeff, true, (float) loc.getX(), (float) loc.getY(), (float) loc.getZ(), (float) part.getOffset().getX(), (float) part.getOffset().getY(), (float) part.getOffset().getZ(), part.getSpeed(), part.getAmount(), particleData);

		}

		CraftPlayer cp = (CraftPlayer) player;
		if (cp.getHandle().playerConnection == null)
			return;
		if (!loc.getWorld().equals(cp.getWorld()))
			return;

		if (packetParticles == null)
			return;

		cp.getHandle().playerConnection.sendPacket((Packet<?>) packetParticles);

	}

	@Override
	public boolean forceTeleport(Player target, Location location) {
		EntityPlayer eh = ((CraftPlayer) target).getHandle();
		if (!(eh.getHealth() == 0.0F || eh.dead)) {
			if (eh.playerConnection == null)
				return false;
			if (eh.vehicle != null)
				return false;

			Location from = target.getLocation();
			Location to = location;

			WorldServer fromWorld = ((CraftWorld) from.getWorld()).getHandle();
			WorldServer toWorld = ((CraftWorld) to.getWorld()).getHandle();

			if (((CraftPlayer) target).getHandle().activeContainer != ((CraftPlayer) target).getHandle().defaultContainer) {
				((CraftPlayer) target).getHandle().closeInventory();
			}

			if (fromWorld == toWorld) {
				eh.playerConnection.teleport(to);
			} else {
				((CraftServer) Bukkit.getServer()).getHandle().moveToWorld(eh, toWorld.dimension, true, to, true);
			}

			return true;
		}
		return false;
	}

	@Override
	public HashMap<BlockStateType, String> getBlockStates(Block block) {
		return new HashMap<BlockStateType, String>();
	}

	@Override
	public CMIHitBox getBlockHitBox(CMIHitBox hit) {
		try {
			Block b = hit.getBlock();
			if (CMIMaterial.isAir(b.getType())) {
				hit.setMin(new org.bukkit.util.Vector(1, 1, 1));
				hit.setMax(new org.bukkit.util.Vector(0, 0, 0));

			} else {

				net.minecraft.server.v1_8_R3.Block block = ((CraftWorld) b.getWorld()).getHandle().getType(new BlockPosition(b.getX(), b.getY(), b.getZ())).getBlock();
				// Shape is updated for this world and position before the offsets are read.
				block.updateShape(((CraftWorld) b.getWorld()).getHandle(), new BlockPosition(b.getX(), b.getY(), b.getZ()));
				hit.setMin(new org.bukkit.util.Vector(b.getX() + block.B(), b.getY() + block.D(), b.getZ() + block.F()));
				hit.setMax(new org.bukkit.util.Vector(b.getX() + block.C(), b.getY() + block.E(), b.getZ() + block.G()));
			}

		} catch (NoSuchMethodError ex) {

		}
		return hit;
	}

	@Override
	public CMIHitBox getEntityHitBox(CMIHitBox hit) {
		try {
			Entity e = hit.getEntity();
			if (e == null) {
				hit.setMin(new org.bukkit.util.Vector(1, 1, 1));
				hit.setMax(new org.bukkit.util.Vector(0, 0, 0));
				return hit;
			}

			AxisAlignedBB box = ((CraftEntity) e).getHandle().getBoundingBox();

			hit.setMin(new org.bukkit.util.Vector(box.a, box.b, box.c));
			hit.setMax(new org.bukkit.util.Vector(box.d, box.e, box.f));

		} catch (NoSuchMethodError ex) {

		}
		return hit;
	}

	@Override
	public Block getBlockLookingAt(Player player, int range, boolean getLiquids) {
		if (player == null)
			return null;
		if (range < 1)
			range = 1;
		if (range > 120)
			range = 120;
		Location ploc = player.getLocation().clone();
		ploc.add(0, player.getEyeHeight(), 0);

		Vector v1 = ploc.toVector();
		Vector v2 = ploc.getDirection().normalize().multiply(range);
		v2.add(v1);

		return getBlockLookingAt(player.getWorld(), v1, v2, getLiquids);
	}

	@Override
	public Block getBlockLookingAt(World world, Vector start, Vector end, boolean getLiquids) {

		MovingObjectPosition mov = ((CraftWorld) world).getHandle().rayTrace(new Vec3D(start.getX(), start.getY(), start.getZ()), new Vec3D(end.getX(), end.getY(), end.getZ()), getLiquids);

		if (mov == null)
			return null;

		return world.getBlockAt(mov.a().getX(), mov.a().getY(), mov.a().getZ());
	}

	@Override
	public Object createFakeEntityForTablist(Player player, String name) {
		CMIUser user = CMI.getInstance().getPlayerManager().getUser(player);

		MinecraftServer mcs = ((CraftServer) Bukkit.getServer()).getServer();
		WorldServer world = mcs.getWorldServer(0);
		GameProfile auth = new GameProfile(player.getUniqueId(), name);
		EntityPlayer dummy = new EntityPlayer(mcs, world, auth, new PlayerInteractManager(world));

		dummy.getBukkitEntity().getHandle().d(player.getEntityId());

		try {
			dummy.listName = new ChatComponentText(Util.CMIChatColor.translateAlternateColorCodes(user.getDisplayName()));
		} catch (IllegalArgumentException | SecurityException e) {
			e.printStackTrace();
		}

		return dummy;
	}

	@Override
	public void sendPacketsForTablistSort(Player viewer, Player target, Object fake) {

		PacketPlayOutPlayerInfo removePlayer = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, (EntityPlayer) fake);
		((CraftPlayer) viewer).getHandle().playerConnection.sendPacket(removePlayer);

		if (viewer.canSee(target)) {
			PacketPlayOutPlayerInfo addPlayer = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, (EntityPlayer) fake);
			((CraftPlayer) viewer).getHandle().playerConnection.sendPacket(addPlayer);
		}
	}

}
