/*
 * Implements the plugin's NMS operations against the server's internal classes: saved player
 * files, item tags, packets sent to single players, and reflective edits of player abilities and
 * server fields. Saved player data follows one cycle. getFile resolves playerdata/<uuid>.dat in
 * the first world folder, getNBTTagC reads it, static setters edit the compound in place, and
 * saveData writes it back. Item tag methods convert the Bukkit stack to a server stack, read or
 * edit its tag, and return a rebuilt Bukkit stack when they change something. Holograms are armor
 * stands built by createStand and shown only through packets, with a CMIDataWatcher carrying each
 * stand between spawnHologram, updateHologram and removeHologram.
 */
package com.Quarilor.CMI.NBT;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.BlockStateType;
import com.Quarilor.CMI.Containers.CMIHitBox;
import com.Quarilor.CMI.Containers.CMIPlayerInventory.CMIInventorySlot;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Modules.Advancements.CMIAdvancement;
import com.Quarilor.CMI.Modules.Attributes.Attribute;
import com.Quarilor.CMI.Modules.CmiItems.CMIEntityType;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.Holograms.CMIDataWatcher;
import com.Quarilor.CMI.Modules.Holograms.CMIHoloLineType;
import com.Quarilor.CMI.Modules.Packets.FakeInfo;
import com.Quarilor.CMI.Modules.Particl.CMIEffect;
import com.Quarilor.CMI.Modules.Particl.CMIEffectManager.CMIParticle;
import com.Quarilor.CMI.utils.CMIEncoder;
import com.Quarilor.CMI.utils.NBT;
import com.Quarilor.CMI.utils.Util.CMIChatColor;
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

import net.minecraft.server.v1_8_R2.BlockPosition;
import net.minecraft.server.v1_8_R2.ChatComponentText;
import net.minecraft.server.v1_8_R2.EntityArmorStand;
import net.minecraft.server.v1_8_R2.EntityPlayer;
import net.minecraft.server.v1_8_R2.EnumParticle;
import net.minecraft.server.v1_8_R2.EnumProtocolDirection;
import net.minecraft.server.v1_8_R2.MinecraftServer;
import net.minecraft.server.v1_8_R2.MojangsonParseException;
import net.minecraft.server.v1_8_R2.MojangsonParser;
import net.minecraft.server.v1_8_R2.MovingObjectPosition;
import net.minecraft.server.v1_8_R2.NBTCompressedStreamTools;
import net.minecraft.server.v1_8_R2.NBTTagCompound;
import net.minecraft.server.v1_8_R2.NBTTagDouble;
import net.minecraft.server.v1_8_R2.NBTTagFloat;
import net.minecraft.server.v1_8_R2.NBTTagInt;
import net.minecraft.server.v1_8_R2.NBTTagList;
import net.minecraft.server.v1_8_R2.NBTTagString;
import net.minecraft.server.v1_8_R2.NetworkManager;
import net.minecraft.server.v1_8_R2.PacketPlayOutAbilities;
import net.minecraft.server.v1_8_R2.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment;
import net.minecraft.server.v1_8_R2.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_8_R2.PacketPlayOutGameStateChange;
import net.minecraft.server.v1_8_R2.PacketPlayOutMapChunk;
import net.minecraft.server.v1_8_R2.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo;
import net.minecraft.server.v1_8_R2.PacketPlayOutPosition;
import net.minecraft.server.v1_8_R2.PacketPlayOutRespawn;
import net.minecraft.server.v1_8_R2.PacketPlayOutSpawnEntity;
import net.minecraft.server.v1_8_R2.PacketPlayOutUpdateHealth;
import net.minecraft.server.v1_8_R2.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_8_R2.PlayerAbilities;
import net.minecraft.server.v1_8_R2.PlayerConnection;
import net.minecraft.server.v1_8_R2.PlayerInteractManager;
import net.minecraft.server.v1_8_R2.Vec3D;
import net.minecraft.server.v1_8_R2.Vector3f;
import net.minecraft.server.v1_8_R2.WorldServer;
import net.minecraft.server.v1_8_R2.WorldSettings;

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
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_8_R2.CraftChunk;
import org.bukkit.craftbukkit.v1_8_R2.CraftServer;
import org.bukkit.craftbukkit.v1_8_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_8_R2.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_8_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack;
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
 * Holds no fields, so calls share no state inside the adapter. Only getPlayer and
 * createFakeOperator are synchronized on the instance.
 */
@SuppressWarnings("deprecation")
public class v1_8_R2 implements NMS {

    /**
     * Builds a player object for a user who may be offline: a new server player with the user's
     * UUID and name, placed in the first world server, which loadData then fills from the saved
     * player file. Any failure, including a null Bukkit view, yields null. Being synchronized, two
     * such builds never run at once through the same adapter instance.
     */
    @Override
    public synchronized Player getPlayer(CMIUser user) {
        try {
            GameProfile profile = new GameProfile(user.getUuid(), user.getName());
            MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
            EntityPlayer entity = new EntityPlayer(server, server.getWorldServer(0), profile, new PlayerInteractManager(server.getWorldServer(0)));
            Player target = entity.getBukkitEntity();
            if (target == null) {
                return null;
            }
            target.loadData();
            return target;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates a player with no connected client, using the plugin's fake user UUID and name, and
     * grants it operator status. It gets a PlayerConnection over a new server-bound
     * NetworkManager, and a socket address is stored in that manager's l field. Code that reads
     * the connection therefore finds objects rather than null. Any exception yields null.
     */
    @Override
    public synchronized Player createFakeOperator() {
        try {
            GameProfile profile = new GameProfile(CMI.getInstance().getPlayerManager().getFakeUserUUID(), CMI.getInstance().getPlayerManager().getFakeUserName());
            MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
            EntityPlayer entity = new EntityPlayer(server, server.getWorldServer(0), profile, new PlayerInteractManager(server.getWorldServer(0)));
            entity.playerConnection = new PlayerConnection(server, new NetworkManager(EnumProtocolDirection.SERVERBOUND), entity);
            entity.playerConnection.networkManager.l = new InetSocketAddress("127.0.0.1", 25566);

            Player player = entity.getBukkitEntity();
            player.setOp(true);
            return player;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void unloadData(Player target) {
    }

    /**
     * Walks the Attributes list (type 10, compound entries). For each entry whose Name equals
     * generic.maxHealth, ignoring case, it drops the Modifiers key. The compound is edited in
     * place and the same reference is returned; null in gives null out. Entries without Modifiers
     * are left as they are.
     */
    public NBTTagCompound resetMaxHp(NBTTagCompound compound) {

        if (compound == null)
            return null;
        NBTTagList compound2 = compound.getList("Attributes", 10);
        for (int f = 0; f < compound2.size(); f++) {
            NBTTagCompound m = compound2.get(f);
            if (m.hasKey("Modifiers") && m.getString("Name").equalsIgnoreCase("generic.maxHealth")) {
                m.remove("Modifiers");
            }
        }
        return compound;
    }

    /**
     * Reads a player data file into a compound through NBTCompressedStreamTools.a. A missing file
     * or any read error is swallowed and gives null, which every caller in this class treats as
     * leaving the file alone.
     */
    public NBTTagCompound getNBTTagC(File source) {
        try {
            FileInputStream fis = new FileInputStream(source);
            NBTTagCompound sp = NBTCompressedStreamTools.a(fis);
            fis.close();
            return sp;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Same read as the File overload, but the file comes from getFile(target), so this reads the
     * saved copy on disk, not the live player's current state.
     */
    public NBTTagCompound getNBTTagC(Player target) {

        File source = getFile(target);
        try {
            FileInputStream fis = new FileInputStream(source);
            NBTTagCompound sp = NBTCompressedStreamTools.a(fis);
            fis.close();
            return sp;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Player data lives under the first loaded world's folder. A player whose UUID string is u
     * maps to <world folder>/playerdata/u.dat, and the order of Bukkit.getWorlds decides which
     * world that is.
     */
    public File getFile(Player p) {
        return new File(Bukkit.getWorlds().get(0).getWorldFolder(), "playerdata" + File.separator + p.getUniqueId() + ".dat");
    }

    /**
     * Rebuilds the world UUID from the two long halves stored in the file, most significant first
     * as the UUID constructor takes them. It then asks the util manager for that world's name. A
     * missing or unreadable file gives null.
     */
    @Override
    public String getWorldName(File source) {
        NBTTagCompound location = getNBTTagC(source);
        if (location == null)
            return null;
        UUID worldId = new UUID(getUUIDWorldMost(location), getUUIDWorldLeast(location));
        return CMI.getInstance().getUtilManager().getWorldName(worldId);
    }

    /**
     * Combines the stored world, Pos and Rotation into a Location. The world is null when its UUID
     * matches no loaded world, and the Location is still built with it.
     */
    public Location getMiscLocation(NBTTagCompound location) {
        World world = getLocationWorld(location);
        double[] xyz = getLocationPosition(location);
        Float[] yawPitch = getLocationView(location);

        Location eloc = new Location(world, xyz[0], xyz[1], xyz[2]);
        eloc.setYaw(yawPitch[0]);
        eloc.setPitch(yawPitch[1]);
        return eloc;
    }

    /**
     * Reads the Pos list as doubles (type 6) and copies its first three entries, in x, y, z order,
     * through the list's d method.
     */
    public double[] getLocationPosition(NBTTagCompound source) {
        double[] posVec = new double[3];
        NBTTagList nbttaglist = source.getList("Pos", 6);
        posVec[0] = nbttaglist.d(0);
        posVec[1] = nbttaglist.d(1);
        posVec[2] = nbttaglist.d(2);
        return posVec;
    }

    /**
     * Reads the Rotation list as floats (type 5). Entry 0 becomes yaw and entry 1 pitch, the same
     * order setLocationView writes them.
     */
    public Float[] getLocationView(NBTTagCompound source) {
        Float[] viewVec = new Float[2];
        NBTTagList nbttaglist = source.getList("Rotation", 5);
        viewVec[0] = nbttaglist.e(0);
        viewVec[1] = nbttaglist.e(1);
        return viewVec;
    }

    /**
     * Read-modify-write of a player file. A missing or unreadable file makes this a no-op;
     * otherwise the location fields are replaced and the whole compound is written back over the
     * file.
     */
    @Override
    public void setMiscLocation(File source, Location location) {
        NBTTagCompound location2 = getNBTTagC(source);
        if (location2 == null)
            return;
        NBTTagCompound edited = setMiscLocation(location, location2);
        saveData(edited, source);
    }

    /**
     * Same as the File overload, but both the read and the write go to getFile(target).
     */
    @Override
    public void setMiscLocation(Player target, Location location) {
        NBTTagCompound location2 = getNBTTagC(target);
        if (location2 == null)
            return;
        NBTTagCompound edited = setMiscLocation(location, location2);
        saveData(edited, target);
    }

    private static NBTTagCompound setDimension(NBTTagCompound nbt, int dim) {
        nbt.setInt("Dimension", dim);
        return nbt;
    }

    /**
     * dim goes to WorldUUIDLeast and dim2 to WorldUUIDMost, so callers must pass the least
     * significant half first, as setMiscLocation does.
     */
    private static NBTTagCompound setLocationWorld(NBTTagCompound nbt, long dim, long dim2) {
        return setUUIDWorldMost(setUUIDWorldLeast(nbt, dim), dim2);
    }

    private static NBTTagCompound setUUIDWorldLeast(NBTTagCompound nbt, long dim) {
        nbt.setLong("WorldUUIDLeast", dim);
        return nbt;
    }

    /**
     * Reads lastKnownName from the nested bukkit compound.
     */
    public static String getName(NBTTagCompound nbt) {
        return nbt.getCompound("bukkit").getString("lastKnownName");
    }

    private static NBTTagCompound setUUIDWorldMost(NBTTagCompound nbt, long dim) {
        nbt.setLong("WorldUUIDMost", dim);
        return nbt;
    }

    /**
     * Bukkit.getWorld returns null when no loaded world has the rebuilt UUID, so the result can be
     * null.
     */
    public static World getLocationWorld(NBTTagCompound nbt) {
        UUID worldId = new UUID(getUUIDWorldMost(nbt), getUUIDWorldLeast(nbt));
        World world = Bukkit.getWorld(worldId);
        return world;
    }

    private static long getUUIDWorldMost(NBTTagCompound nbt) {
        return nbt.getLong("WorldUUIDMost");
    }

    private static long getUUIDWorldLeast(NBTTagCompound nbt) {
        return nbt.getLong("WorldUUIDLeast");
    }

    /**
     * Writes Dimension from the world's environment id, the world UUID halves, Pos and Rotation
     * into target in place and returns it. Other keys of the compound stay untouched. A Location
     * with a null world fails on the first line.
     */
    public NBTTagCompound setMiscLocation(Location source, NBTTagCompound target) {
        NBTTagCompound edited = setDimension(target, source.getWorld().getEnvironment().getId());
        edited = setLocationWorld(edited, source.getWorld().getUID().getLeastSignificantBits(),
            source.getWorld().getUID().getMostSignificantBits());
        edited = setLocationPosition(edited, source.getX(), source.getY(), source.getZ());
        edited = setLocationView(edited, source.getYaw(), source.getPitch());
        return edited;
    }

    /**
     * Builds a fresh three-element double list and replaces any existing Pos, so an older list of
     * another length or type is dropped.
     */
    public static NBTTagCompound setLocationPosition(NBTTagCompound nbt, double x, double y, double z) {
        NBTTagList nbttaglist = new NBTTagList();
        nbttaglist.add(new NBTTagDouble(x));
        nbttaglist.add(new NBTTagDouble(y));
        nbttaglist.add(new NBTTagDouble(z));
        nbt.set("Pos", nbttaglist);
        return nbt;
    }

    /**
     * x is stored first and y second. setMiscLocation passes yaw then pitch, which matches the
     * read order in getLocationView.
     */
    public static NBTTagCompound setLocationView(NBTTagCompound nbt, float x, float y) {
        NBTTagList nbttaglist = new NBTTagList();
        nbttaglist.add(new NBTTagFloat(x));
        nbttaglist.add(new NBTTagFloat(y));
        nbt.set("Rotation", nbttaglist);
        return nbt;
    }

    /**
     * Overwrites dest with the compressed compound. A null compound writes nothing and leaves the
     * file as it was. Any exception is swallowed, so the caller cannot tell whether the write
     * happened.
     */
    public static void saveData(NBTTagCompound edited, File dest) {

        if (edited != null) {
            try {
                final FileOutputStream stream = new FileOutputStream(dest);
                NBTCompressedStreamTools.a(edited, stream);
                stream.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Instance form of saveData that picks the file with getFile, so it writes the same path that
     * getNBTTagC(Player) reads.
     */
    public void saveData(NBTTagCompound edited, Player target) {

        if (edited != null) {
            try {
                final FileOutputStream stream = new FileOutputStream(getFile(target));
                NBTCompressedStreamTools.a(edited, stream);
                stream.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Works on the saved file only. Effects on an online player's live entity are not touched
     * here.
     */
    @Override
    public void clearPotionEffects(Player target) {
        clearPotionEffects(getFile(target));
    }

    public void clearPotionEffects(File source) {
        NBTTagCompound edited = getNBTTagC(source);
        if (edited == null)
            return;

        // Removing the key drops every stored effect at once.
        edited.remove("ActiveEffects");

        saveData(edited, source);
    }

    @Override
    public void setPotionEffects(Player target, PotionEffect effect) {
        setPotionEffects(effect, getFile(target));
    }

    /**
     * Updates or adds one effect in the saved file. Entries are matched by their Id byte against
     * the effect type id. The first match gets its ambient, amplifier, duration and particle flags
     * overwritten; if nothing matches, a new entry is appended. Either way the whole compound is
     * saved back.
     */
    public void setPotionEffects(PotionEffect effect, File source) {
        NBTTagCompound edited = getNBTTagC(source);
        if (edited == null)
            return;

        NBTTagList effects = edited.getList("ActiveEffects", 10);
        boolean present = false;
        for (int pos = 0; pos < effects.size(); pos++) {
            NBTTagCompound compound = effects.get(pos);

            if (compound.getByte("Id") == effect.getType().getId()) {
                present = true;

                compound.setByte("Ambient", (byte) (effect.isAmbient() ? 1 : 0));
                // Amplifier is narrowed to a byte, so values above 127 wrap: an amplifier of 300
                // is stored as 44, since 300 - 256 = 44.
                compound.setByte("Amplifier", (byte) effect.getAmplifier());
                compound.setInt("Duration", effect.getDuration());
                compound.setByte("ShowParticles", (byte) (effect.hasParticles() ? 1 : 0));
                break;
            }
        }

        if (!present) {
            NBTTagCompound toAdd = new NBTTagCompound();
            toAdd.setByte("Ambient", (byte) (effect.isAmbient() ? 1 : 0));
            toAdd.setByte("Amplifier", (byte) effect.getAmplifier());
            toAdd.setInt("Duration", effect.getDuration());
            toAdd.setByte("Id", (byte) effect.getType().getId());
            toAdd.setByte("ShowParticles", (byte) (effect.hasParticles() ? 1 : 0));
            effects.add(toAdd);
            // Setting the list back makes sure the compound holds the list the new entry was
            // appended to.
            edited.set("ActiveEffects", effects);
        }
        saveData(edited, source);
    }

    /**
     * Flips the abilities' isInvulnerable field by reflection and reports whether that worked. A
     * null player or a reflection failure gives false, and nothing is sent to the client here.
     */
    @Override
    public boolean changeGodMode(Player player, boolean set) {
        if (player == null)
            return false;
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        PlayerAbilities ability = nmsPlayer.abilities;
        try {
            Field f = ability.getClass().getDeclaredField("isInvulnerable");
            f.setAccessible(true);
            f.setBoolean(ability, set);
            return true;
        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
            return false;
        }
    }

    /**
     * Reads the same field directly. Unlike changeGodMode, this does not guard against a null
     * player.
     */
    @Override
    public boolean getGodMode(Player player) {
        return ((CraftPlayer) player).getHandle().abilities.isInvulnerable;
    }

    /**
     * Calls initLighting and then n on the chunk's server handle, in that order.
     */
    @Override
    public void relightChunk(Chunk chunk) {
        ((CraftChunk) chunk).getHandle().initLighting();
        ((CraftChunk) chunk).getHandle().n();
    }

    /**
     * Sends this one player a map chunk packet for the chunk with 65535 as the last argument.
     * unloadChunk sends the same packet with 0 there.
     */
    @Override
    public void resendChunk(Chunk chunk, Player player) {
        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(new PacketPlayOutMapChunk(((CraftChunk) chunk).getHandle(), true, 65535));
    }

    /**
     * Same packet as resendChunk, differing only in the last argument, which is 0 here.
     */
    @Override
    public void unloadChunk(Chunk chunk, Player player) {
        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(new PacketPlayOutMapChunk(((CraftChunk) chunk).getHandle(), true, 0));
    }

    /**
     * Uses the single held-item slot exposed by this inventory API; setItemInMainHand writes the
     * same slot.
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
     * Only constructs the event; nothing here calls it, so firing it is up to the caller. The
     * replaced state is the sign, the placed-against block is the block itself, the item is a new
     * stack of the block's type, and canBuild is true. placeSignEvent builds an identical event.
     */
    @Override
    public BlockPlaceEvent createSignEvent(Block block, Sign sign, Player player) {
        return new BlockPlaceEvent(block, sign, block, new ItemStack(block.getType()), player, true);
    }

    @Override
    public BlockPlaceEvent placeSignEvent(Block block, Sign sign, Player player) {
        return new BlockPlaceEvent(block, sign, block, new ItemStack(block.getType()), player, true);
    }

    /**
     * Like the sign events, but the replaced state is the block's current state.
     */
    @Override
    public BlockPlaceEvent placeBlockEvent(Block block, Player player) {
        return new BlockPlaceEvent(block, block.getState(), block, new ItemStack(block.getType()), player, true);
    }

    /**
     * Writes the maxPlayers field, declared on the superclass of the player list's class, by
     * reflection. Failures print a stack trace and leave the limit as it was.
     */
    @Override
    public void changePlayerLimit(int newLimit) {
        MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
        try {
            Field f = server.getPlayerList().getClass().getSuperclass().getDeclaredField("maxPlayers");
            f.setAccessible(true);
            f.setInt(server.getPlayerList(), newLimit);
        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one AttributeModifiers entry per Attribute to the item's tag, creating the tag if
     * needed, and returns a stack rebuilt from the edited server item. An empty list, or an item
     * that cannot be converted, returns the argument as is. Existing modifiers are kept, so
     * calling twice with the same list appends the same entries again.
     */
    @Override
    public ItemStack addAttributes(List<Attribute> es, ItemStack stack) {
        if (es.isEmpty())
            return stack;
        net.minecraft.server.v1_8_R2.ItemStack cItem = CraftItemStack.asNMSCopy(stack);
        if (cItem == null)
            return stack;

        NBTTagCompound compound = null;
        if (cItem.hasTag()) {
            compound = cItem.getTag();
        }

        if (compound == null) {
            cItem.setTag(new NBTTagCompound());
            compound = cItem.getTag();
        }

        NBTTagList modifiers = compound.getList("AttributeModifiers", 10);

        for (Attribute s : es) {
            NBTTagCompound a = new NBTTagCompound();
            // Each entry takes AttributeName from the type's full name, Name from its short name,
            // Operation from its action, and Slot from the slot's name.
            a.set("AttributeName", new NBTTagString(s.getType().getFullName()));
            a.set("Name", new NBTTagString(s.getType().getName()));
            a.set("Amount", new NBTTagDouble(s.getMod()));
            a.set("Operation", new NBTTagInt(s.getType().getAction()));
            a.set("Slot", new NBTTagString(s.getSlot().getName()));
            a.set("UUIDLeast", new NBTTagInt(1));
            a.set("UUIDMost", new NBTTagInt(1));

            modifiers.add(a);
        }

        compound.set("AttributeModifiers", modifiers);
        cItem.setTag(compound);
        stack = CraftItemStack.asBukkitCopy(cItem);
        return stack;
    }

    @Override
    public void updateCollisions(Player player, boolean isCollisionEnabled, boolean isSet) {
    }

    @Override
    public void processEntity(Entity entity, String name) {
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

    /**
     * Reads Spigot.ticksLived from the saved file of the given UUID. The key is looked up as one
     * literal top-level name, not as a path. A null UUID, a missing file or an absent key all give
     * 0.
     */
    @Override
    public int getTickLived(UUID uuid) {

        if (uuid == null)
            return 0;
        NBTTagCompound source = getNBTTagC(uuid);
        if (source == null)
            return 0;
        if (!source.hasKey("Spigot.ticksLived"))
            return 0;
        return source.getInt("Spigot.ticksLived");
    }

    /**
     * Same layout as getFile(Player): <first world folder>/playerdata/<uuid>.dat.
     */
    public File getFile(UUID uuid) {
        return new File(Bukkit.getWorlds().get(0).getWorldFolder(), "playerdata" + File.separator + uuid + ".dat");
    }

    /**
     * Unlike the other readers, this checks exists first, so a missing file returns null without
     * opening a stream. Any read error also gives null.
     */
    public NBTTagCompound getNBTTagC(UUID uuid) {
        File source = getFile(uuid);
        if (!source.exists()) {
            return null;
        }
        try {
            FileInputStream fileinputstream = new FileInputStream(source);
            NBTTagCompound sp = NBTCompressedStreamTools.a(fileinputstream);
            fileinputstream.close();
            return sp;
        } catch (Exception ex) {
        }
        return null;
    }

    @Override
    public void showResurection(Player target) {
    }

    /**
     * Maps the egg's entity type to its numeric type id. A non-egg or an unresolved type gives 0.
     */
    @Override
    public int getEggId(ItemStack ist) {

        EntityType type = getEggType(ist);

        int id = type == null ? 0 : (int) type.getTypeId();

        return id;
    }

    /**
     * Resolves the spawned type in two steps: first from the item's data value through
     * CMIEntityType.getById, and if that finds nothing, from the id string in the tag's EntityTag.
     * Items that are not monster eggs give null at once.
     */
    @Override
    public EntityType getEggType(ItemStack ist) {

        if (!CMIMaterial.isMonsterEgg(ist.getType()))
            return null;

        CMIEntityType et = CMIEntityType.getById(ist.getData().getData());

        if (et != null)
            return et.getType();

        net.minecraft.server.v1_8_R2.ItemStack i = CraftItemStack.asNMSCopy(ist);
        try {
            // The id is normalised before lookup, so "minecraft:zombie" becomes "ZOMBIE". Any
            // exception, such as one from an item without a tag, falls through to null.
            String type = i.getTag().getCompound("EntityTag").getString("id").replace("minecraft:", "").toUpperCase();
            return EntityType.fromName(type);
        } catch (Exception e1) {
        }
        return null;
    }

    /**
     * Writes the type's CMIEntityType name into EntityTag.id and returns a new stack; the data
     * value is left alone. A non-egg, or a type CMIEntityType cannot name, comes back unchanged,
     * while an exception during the edit gives null.
     */
    @Override
    public ItemStack setEggType(ItemStack ist, EntityType type) {

        if (!CMIMaterial.isMonsterEgg(ist.getType()))
            return ist;

        net.minecraft.server.v1_8_R2.ItemStack i = CraftItemStack.asNMSCopy(ist);
        try {
            NBTTagCompound tag = i.getTag();
            if (tag == null) {
                tag = new NBTTagCompound();
            }

            NBTTagCompound entitytag = tag.getCompound("EntityTag");

            if (entitytag == null) {
                entitytag = new NBTTagCompound();
            }

            CMIEntityType et = CMIEntityType.getByName(type.toString());

            if (et == null) {
                return ist;
            }

            String n = et.getName();
            entitytag.setString("id", n);

            tag.set("EntityTag", entitytag);
            i.setTag(tag);
            return CraftItemStack.asBukkitCopy(i);
        } catch (Exception e1) {
        }
        return null;
    }

    /**
     * Prints the item's tag tree starting at level 0. An item without a tag prints nothing.
     */
    @Override
    public void printNBT(ItemStack ist, CommandSender sender) {
        net.minecraft.server.v1_8_R2.ItemStack i = CraftItemStack.asNMSCopy(ist);
        if (i.hasTag()) {
            printNBT(i.getTag(), 0, sender);
        }
    }

    /**
     * Passes a fresh compound to the entity handle's e method and prints whatever that compound
     * holds afterwards, starting at level 0.
     */
    @Override
    public void printEntityTag(Entity entity, Player player) {
        net.minecraft.server.v1_8_R2.NBTTagCompound tag = new net.minecraft.server.v1_8_R2.NBTTagCompound();
        ((CraftEntity) entity).getHandle().e(tag);
        printNBT(tag, 0, player);
    }

    @Override
    public void setEntityTag(Entity entity, String string, Object object) {
    }

    /**
     * Prints one compound key by key, indenting each level by one more space, and calls itself
     * with getCompound of every key so nested compounds print beneath their parent. Anything that
     * is not an NBTTagCompound is ignored, and that check is where the recursion stops. An error
     * on one key prints a stack trace and moves on to the next key; an error outside the loop is
     * swallowed.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void printNBT(Object compound, int level, CommandSender p) {

        if (!(compound instanceof NBTTagCompound)) {
            return;
        }

        NBTTagCompound ntc = (NBTTagCompound) compound;

        String offset = "";

        for (int i = 0; i < level; i++) {
            offset += " ";
        }

        try {
            Set<String> nbtt = ntc.c();
            for (String one : nbtt) {

                NBTTagCompound test = ntc.getCompound(one);

                try {
                    List<String> vals = new ArrayList<>();
                    // The cases follow the tag type numbers: 1 byte, 2 short, 3 int, 4 long, 5
                    // float, 6 double, 7 byte array, 8 string, 9 list, 11 int array. Compounds
                    // (10) add no value here and are handled after the switch.
                    switch (ntc.get(one).getTypeId()) {
                    case 1:
                        vals.add("" + ntc.getByte(one));
                        break;
                    case 2:
                        vals.add("" + ntc.getShort(one));
                        break;
                    case 3:
                        vals.add("" + ntc.getInt(one));
                        break;
                    case 4:
                        vals.add("" + ntc.getLong(one));
                        break;
                    case 5:
                        vals.add("" + ntc.getFloat(one));
                        break;
                    case 6:
                        vals.add("" + ntc.getDouble(one));
                        break;
                    case 7:
                        vals.add(ntc.getByteArray(one).toString());
                        break;
                    case 8:
                        vals.add(ntc.getString(one));
                        break;
                    case 9:
                        // Lists are first read as string lists (type 8), and if that yields
                        // nothing they are read again as compound lists (type 10). Elements that
                        // CMIEncoder reports as encoded are decoded and shown with an [Encrypted]
                        // prefix.
                        NBTTagList ar = ntc.getList(one, 8);
                        for (int num = 0; num < ar.size(); num++) {
                            String st = ar.get(num).toString();
                            if (CMIEncoder.isEncoded(st)) {
                                st = "[Encrypted] " + CMIEncoder.decode(st);
                            }
                            vals.add(st);
                        }
                        if (vals.isEmpty()) {
                            ar = ntc.getList(one, 10);
                            for (int num = 0; num < ar.size(); num++) {
                                String st = ar.get(num).toString();
                                if (CMIEncoder.isEncoded(st)) {
                                    st = "[Encrypted] " + CMIEncoder.decode(st);
                                }
                                vals.add(st);
                            }
                        }
                        break;
                    case 11:
                        vals.add(ntc.getIntArray(one).toString());
                        break;
                    }

                    // Choosing the output form: two or more values print a header and one line per
                    // value. Exactly one value prints name, type and value on one line, and no
                    // value for a non-compound falls back to the tag's toString. A compound prints
                    // only its header and lets the recursive call list its children. A list of
                    // three strings thus produces four messages.
                    if (!vals.isEmpty() && vals.size() > 1) {
                        CMI.getInstance().sendMessage(p, offset + CMI.getInstance().getIM("itemnbt", "step", "[name]", one)
                            + " (" + NBT.CMINBTListType.getType(ntc.get(one).getTypeId()) + ")");
                        for (String st : vals) {
                            CMI.getInstance().sendMessage(p, offset + "  " + CMI.getInstance().getIM("itemnbt", "list", "[value]", st));
                        }
                    } else if (ntc.get(one).getTypeId() != 10) {
                        String val = "";
                        if (!vals.isEmpty() && vals.size() == 1) {
                            val = vals.get(0);
                        } else
                            val = CMI.getInstance().getIM("itemnbt", "step", "[name]", CMI.getInstance().getIM("itemnbt", "final", "[value]", ntc.get(one).toString()));
                        CMI.getInstance().sendMessage(p, offset + CMI.getInstance().getIM("itemnbt", "step", "[name]", one)
                            + " (" + NBT.CMINBTListType.getType(ntc.get(one).getTypeId()) + "): &r" + val);
                    } else {
                        CMI.getInstance().sendMessage(p, offset + CMI.getInstance().getIM("itemnbt", "step", "[name]", one)
                            + " (" + NBT.CMINBTListType.getType(ntc.get(one).getTypeId()) + ")");
                    }

                    printNBT(test, level + 1, p);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Stores Unbreakable as byte 1 or 0, so passing false keeps the key with value 0 rather than
     * removing it. Errors print a stack trace and return the argument.
     */
    @Override
    public ItemStack setUnbreakable(ItemStack ist, boolean set) {
        net.minecraft.server.v1_8_R2.ItemStack i = CraftItemStack.asNMSCopy(ist);
        try {
            NBTTagCompound tag = i.getTag();
            if (tag == null) {
                tag = new NBTTagCompound();
            }
            tag.setByte("Unbreakable", (byte) (set ? 1 : 0));
            i.setTag(tag);
            return CraftItemStack.asBukkitCopy(i);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return ist;
    }

    /**
     * nbtPath is used as one top-level key, and a dotted string is not split into nested
     * compounds. An absent tag or key gives null, as does an item that cannot be converted.
     */
    @Override
    public String getNBTString(ItemStack item, String nbtPath) {
        net.minecraft.server.v1_8_R2.ItemStack i = CraftItemStack.asNMSCopy(item);
        if (i == null)
            return null;
        try {
            NBTTagCompound tag = i.getTag();
            if (tag == null || !tag.hasKey(nbtPath))
                return null;
            return tag.getString(nbtPath);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Creates the tag when the item has none, then sets or overwrites the key with a string and
     * returns a new stack. Like the getter, it treats nbtPath as a single key.
     */
    @Override
    public ItemStack setNBTString(ItemStack item, String nbtPath, String value) {
        net.minecraft.server.v1_8_R2.ItemStack i = CraftItemStack.asNMSCopy(item);
        if (i == null)
            return item;
        try {
            NBTTagCompound tag = i.getTag();
            if (tag == null) {
                tag = new NBTTagCompound();
            }
            tag.setString(nbtPath, value);
            i.setTag(tag);
            return CraftItemStack.asBukkitCopy(i);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return item;
    }

    /**
     * Returns null both when the key is missing and when reading fails, so null alone does not
     * tell the two apart.
     */
    @Override
    public Integer getNBTInt(ItemStack item, String nbtPath) {
        net.minecraft.server.v1_8_R2.ItemStack i = CraftItemStack.asNMSCopy(item);
        if (i == null)
            return null;
        try {
            NBTTagCompound tag = i.getTag();
            if (tag == null || !tag.hasKey(nbtPath))
                return null;
            return tag.getInt(nbtPath);
        } catch (Exception e1) {
        }
        return null;
    }

    /**
     * A null value removes the key instead of storing anything, so callers can clear it with the
     * same method. Otherwise the int replaces any earlier value under that key.
     */
    @Override
    public ItemStack setNBTInt(ItemStack item, String nbtPath, Integer value) {
        net.minecraft.server.v1_8_R2.ItemStack i = CraftItemStack.asNMSCopy(item);
        if (i == null)
            return item;
        try {
            NBTTagCompound tag = i.getTag();
            if (tag == null) {
                tag = new NBTTagCompound();
            }
            if (value == null) {
                tag.remove(nbtPath);
            } else {
                tag.setInt(nbtPath, value);
            }
            i.setTag(tag);
            return CraftItemStack.asBukkitCopy(i);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return item;
    }

    /**
     * Long version of getNBTInt, with the same null rules.
     */
    @Override
    public Long getNBTLong(ItemStack item, String nbtPath) {
        net.minecraft.server.v1_8_R2.ItemStack i = CraftItemStack.asNMSCopy(item);
        if (i == null)
            return null;
        try {
            NBTTagCompound tag = i.getTag();
            if (tag == null || !tag.hasKey(nbtPath))
                return null;
            return tag.getLong(nbtPath);
        } catch (Exception e1) {
        }
        return null;
    }

    /**
     * Same contract as setNBTInt: null removes the key, otherwise the long is stored.
     */
    @Override
    public ItemStack setNBTLong(ItemStack item, String nbtPath, Long value) {
        net.minecraft.server.v1_8_R2.ItemStack i = CraftItemStack.asNMSCopy(item);
        if (i == null)
            return item;
        try {
            NBTTagCompound tag = i.getTag();
            if (tag == null) {
                tag = new NBTTagCompound();
            }
            if (value == null) {
                tag.remove(nbtPath);
            } else {
                tag.setLong(nbtPath, value);
            }
            i.setTag(tag);
            return CraftItemStack.asBukkitCopy(i);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return item;
    }

    /**
     * Reads the key as a list of strings (type 8) and copies each element in order. A missing
     * item, tag or key, or a read error, gives an empty list, never null.
     */
    @Override
    public List<String> getNBTList(ItemStack item, String nbtPath) {
        net.minecraft.server.v1_8_R2.ItemStack i = CraftItemStack.asNMSCopy(item);

        List<String> s = new ArrayList<>();

        if (i == null)
            return s;
        try {
            NBTTagCompound tag = i.getTag();
            if (tag == null || !tag.hasKey(nbtPath)) {
                return s;
            }
            NBTTagList ar = tag.getList(nbtPath, 8);
            for (int num = 0; num < ar.size(); num++) {
                s.add(ar.getString(num));
            }
            return s;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return s;
    }

    /**
     * Gets the enchantment's numeric id by calling getId reflectively, then scans the ench list
     * for the first compound whose short id equals it. Only that first match is handled before the
     * loop stops. The result is null when the item cannot be converted, has no ench list, holds no
     * match or throws. A new stack comes back only when a match was removed.
     */
    @Override
    public ItemStack removeEnchantNbt(ItemStack item, Enchantment enchantment) {
        net.minecraft.server.v1_8_R2.ItemStack i = CraftItemStack.asNMSCopy(item);
        if (i == null)
            return null;

        try {
            int id = (int) enchantment.getClass().getMethod("getId").invoke(enchantment);

            NBTTagCompound tag = i.getTag();
            boolean hasRemoved = false;
            if (tag != null && tag.hasKey("ench")) {
                NBTTagList enchantments = tag.getList("ench", 10);
                int j = 0;
                while (j < enchantments.size()) {
                    NBTTagCompound next = enchantments.get(j);
                    if (next.getShort("id") == id) {
                        enchantments.a(j);
                        hasRemoved = true;
                        break;
                    }
                    ++j;
                }
                if (hasRemoved) {
                    tag.set("ench", enchantments);
                }
                i.setTag(tag);
            }
            if (!hasRemoved)
                return null;
            return CraftItemStack.asBukkitCopy(i);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * A null value removes the key. Any other list, even an empty one, is stored as a fresh string
     * list that replaces the old value; ["a", "b"] becomes a two-element list of string tags.
     */
    @Override
    public ItemStack setNBTList(ItemStack item, String nbtPath, List<String> value) {
        net.minecraft.server.v1_8_R2.ItemStack i = CraftItemStack.asNMSCopy(item);

        if (i == null)
            return item;
        try {
            NBTTagCompound tag = i.getTag();
            if (tag == null) {
                tag = new NBTTagCompound();
            }

            NBTTagList s = new NBTTagList();

            if (value != null) {
                for (String one : value) {
                    s.add(new NBTTagString(one));
                }
            }

            if (value == null) {
                tag.remove(nbtPath);
            } else {
                tag.set(nbtPath, s);
            }
            i.setTag(tag);
            return CraftItemStack.asBukkitCopy(i);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return item;
    }

    /**
     * Replaces resolved with state as an int. For an item without a tag, the exception is caught
     * and the original item is returned.
     */
    @Override
    public ItemStack BookLockState(ItemStack item, int state) {
        net.minecraft.server.v1_8_R2.ItemStack i = CraftItemStack.asNMSCopy(item);
        try {
            NBTTagCompound tag = i.getTag();
            tag.remove("resolved");
            tag.setInt("resolved", state);
            i.setTag(tag);
            return CraftItemStack.asBukkitCopy(i);
        } catch (Exception e) {
        }
        return item;
    }

    /**
     * Sets the abilities' canInstantlyBuild field by reflection. With justIfNotSet, a player who
     * already has it gets false and no change, and a reflection failure also gives false. Nothing
     * is sent to the client here.
     */
    @Override
    public boolean changeInstaBuild(Player player, boolean set, boolean justIfNotSet) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
	    
	    PlayerAbilities ability = nmsPlayer.abilities;
	    
	   if (justIfNotSet && (nmsPlayer.abilities.canInstantlyBuild))
	    return false;
	    
	    Field f;
	    
		try {
			f = ability.getClass().getDeclaredField("canInstantlyBuild");
		    f.setAccessible(true);
		    f.setBoolean(ability, set);
			return true;
		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
		}
			
		return false;
    }

	/**
	 * Only sends one game state change packet to this player, built from 3 and the given mode. The
	 * server-side game mode is left as it is, and the result is always true.
	 */
	@Override
	public boolean changeGameModePlayerSide(Player player, int gameMode) {
		CraftPlayer cp = (CraftPlayer)player;
		PacketPlayOutGameStateChange packet = new PacketPlayOutGameStateChange(3, gameMode);
		cp.getHandle().playerConnection.sendPacket(packet);
		return true;
	}

	/**
	 * Returns the Bukkit material enum name, such as DIAMOND_SWORD, not a namespaced id.
	 */
	@Override
	public String getItemMinecraftName(org.bukkit.inventory.ItemStack item) {
		return item.getType().name();
	}
	
	/**
	 * Parses args as a compound and makes it the server item's whole tag, then copies the
	 * resulting meta onto the passed stack, so the argument itself is changed and returned. If
	 * parsing fails, the tag stays as it was and the stack gets back the meta it already had.
	 */
	@Override
	public org.bukkit.inventory.ItemStack modifyItemStack(org.bukkit.inventory.ItemStack stack, String args) {
	    net.minecraft.server.v1_8_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(stack);
	    try {
			nmsStack.setTag(MojangsonParser.parse(args));
		} catch (MojangsonParseException e) {
		} 
	    stack.setItemMeta(CraftItemStack.getItemMeta(nmsStack));
	    return stack;
	}

	/**
	 * Setting the stored last-sent experience to -1 makes it differ from any non-negative
	 * experience total, so the stored and current values no longer match.
	 */
	@Override
	public void updateExpBar(Player player) {
		CraftPlayer cplayer = (CraftPlayer)player;
		cplayer.getHandle().lastSentExp = -1;
	}

	/**
	 * Looks the label up in the server's command map and returns what that lookup returns.
	 */
	@Override
	public org.bukkit.command.Command getCommand(String label) {
		return ((CraftServer) Bukkit.getServer()).getCommandMap().getCommand(label);
	}
	
	/**
	 * Builds an armor stand entity for a hologram line without adding it to any world; callers use
	 * it only to fill spawn and metadata packets. The stand is invisible, has no arms, base plate
	 * or gravity, and is small only in item format.
	 */
	private static EntityArmorStand createStand(Location loc, String customName, boolean itemFormat) {
        double x = loc.getX();
        double z = loc.getZ();

        // Item-format stands are offset from the location: a location at x 100.0, z 50.0 gives a
        // stand at x 100.35, z 49.9.
        if (itemFormat) {
    	    x = x + 0.35;
            z = z - 0.1;
        }
	    
		EntityArmorStand as = new EntityArmorStand(((CraftWorld) loc.getWorld()).getHandle(), x, loc.getY(), z);
		as.setInvisible(true);
		as.setArms(false);
		as.setBasePlate(false);
		as.setSmall(itemFormat);
		as.setGravity(false);
				
		if (itemFormat){
		    // The right arm pose is set only for item-format stands, the ones that later receive
		    // equipment slot 0.
		    as.setRightArmPose(new Vector3f(-15.0F, 45.0F, 0.0F));
        }
		
		// The name is hidden when the text is null, empty, made only of color codes, or made only
		// of spaces; otherwise it is shown. A text of three spaces still gets its translated name
		// set but stays hidden.
		if (customName == null || customName.isEmpty()) {
			as.setCustomNameVisible(false);
		} else {
			as.setCustomName(CMIChatColor.translateAlternateColorCodes(customName));
			if (CMIChatColor.stripColor(customName).isEmpty() 
					|| customName.replace(" ", "").isEmpty()) {
				as.setCustomNameVisible(false);
			} else {
				as.setCustomNameVisible(true);
			}
		}
		
		// Writes a fixed int into the stand's bB field by reflection before the stand is used in
		// any packet. A failure prints a stack trace, and the stand is returned anyway.
		try {
			Field field = as.getClass().getDeclaredField("bB");
			field.setAccessible(true);
			field.set(as, 2039583);
		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
			e.printStackTrace();
		}
		
		return as;
	}

	/**
	 * Shows a hologram line to one player only. It sends a spawn packet, then the stand's
	 * metadata, then equipment slot 0 holding the item when one is given. The returned watcher
	 * keeps the stand id and the stand so updateHologram and removeHologram can address the same
	 * client-side entity. Any send failure gives null.
	 */
	@Override
	public CMIDataWatcher spawnHologram(Player player, Location location, String text, ItemStack item) {
		final EntityArmorStand stand = createStand(location, text, item != null);
		
		CraftPlayer p = (CraftPlayer)player;
		try {
			p.getHandle().playerConnection.sendPacket(new PacketPlayOutSpawnEntity(stand, 78));
			try {
				p.getHandle().playerConnection.sendPacket(new PacketPlayOutEntityMetadata(stand.getId(), stand.getDataWatcher(), false));
				if (item != null) {
					PacketPlayOutEntityEquipment eq = new PacketPlayOutEntityEquipment(stand.getId(), 0, CraftItemStack.asNMSCopy(item));
					p.getHandle().playerConnection.sendPacket(eq);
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

	/**
	 * Sends a destroy packet for that one id to this player only. A null id does nothing.
	 */
	@Override
	public void removeHologram(Player player, Integer id) {
		if (id == null)
			return;
		CraftPlayer p = (CraftPlayer)player;

		try {
			p.getHandle().playerConnection.sendPacket(new PacketPlayOutEntityDestroy(new int[] { id }));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Edits the stand kept in the watcher and resends its full metadata plus equipment slot 0 to
	 * this player. The name visibility rules match createStand. The equipment packet is built and
	 * sent even when item is null.
	 */
	@Override
	public void updateHologram(Player player, CMIDataWatcher watcher, String text, ItemStack item) {

		if (watcher == null)
			return;

		EntityArmorStand stand = (EntityArmorStand) watcher.getStand();
		
		if (text == null || text.isEmpty()) {
			stand.setCustomNameVisible(false);
		} else if (CMIChatColor.stripColor(text).isEmpty() 
				|| text.replace(" ", "").isEmpty()) {
			stand.setCustomNameVisible(false);
		} else {
			stand.setCustomNameVisible(true);
		}
		
		stand.setCustomName(CMIChatColor.translateAlternateColorCodes(text));
		
		PacketPlayOutEntityMetadata meta = new PacketPlayOutEntityMetadata(watcher.getId(), 
				stand.getDataWatcher(), true);
		
		CraftPlayer cp = (CraftPlayer)player;
		
		try {
			cp.getHandle().playerConnection.sendPacket(meta);
			
			PacketPlayOutEntityEquipment eq = new PacketPlayOutEntityEquipment(watcher.getId(), 0, CraftItemStack.asNMSCopy(item));
			cp.getHandle().playerConnection.sendPacket(eq);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public CMIDataWatcher makeFloatingIcon(Player player, Location location, ItemStack item) {
		return null;
	}

	@Override
	public FakeInfo spawnClickable(Player player, Location location, Object display, boolean itemFormat) {
		return null;
	}

	@Override
	public void playSound(Player player, Location location, Sound sound, float volume, float pitch) {
		((CraftPlayer) player).playSound(location, sound, volume, pitch);
	}

	/**
	 * Removes every textures property from the player's profile, then refreshes the player for
	 * everyone through updatePlayerViaPackets. A null player gives false.
	 */
	@Override
	public boolean clearSkin(Player player) {
		if (player == null)
			return false;
		CraftPlayer p = (CraftPlayer) player;
		p.getProfile().getProperties().removeAll("textures");
		updatePlayerViaPackets(player);
		return true;
	}

	/**
	 * Refreshes how one player appears without reconnecting them. The player gets a tab list
	 * remove and add, a respawn into the same environment, a teleport to their current spot,
	 * health, metadata and abilities, and on the next tick flight, the exp bar and operator status
	 * are restored. Every other online player who can see them gets the tab list pair, a destroy
	 * and respawn of the entity when within tracking range, then metadata and equipment.
	 */
	@Override
	public void updatePlayerViaPackets(Player player) {
		CraftPlayer cp = (CraftPlayer) player;
		CMIUser user = CMI.getInstance().getPlayerManager().getUser(player);
		EntityPlayer cpp = cp.getHandle();
		int id = player.getEntityId();
		PacketPlayOutPlayerInfo removePacket = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, cp.getHandle());
		PacketPlayOutPlayerInfo addPacket = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, cp.getHandle());
		PacketPlayOutEntityDestroy deletePacket = new PacketPlayOutEntityDestroy(id);
		PacketPlayOutNamedEntitySpawn spawnpacket = new PacketPlayOutNamedEntitySpawn(cpp);

		// Slot numbers used here are 0 hand, 1 boots, 2 pants, 3 chest plate and 4 helmet. Armor
		// comes from the user's stored inventory, not the live entity.
		PacketPlayOutEntityEquipment equipment1 = new PacketPlayOutEntityEquipment(id, 4, CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIInventorySlot.Helmet)));
		PacketPlayOutEntityEquipment equipment2 = new PacketPlayOutEntityEquipment(id, 3, CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIInventorySlot.ChestPlate)));
		PacketPlayOutEntityEquipment equipment3 = new PacketPlayOutEntityEquipment(id, 2, CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIInventorySlot.Pants)));
		PacketPlayOutEntityEquipment equipment4 = new PacketPlayOutEntityEquipment(id, 1, CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIInventorySlot.Boots)));
		PacketPlayOutEntityEquipment equipment5 = new PacketPlayOutEntityEquipment(id, 0, CraftItemStack.asNMSCopy(user.getItemInHand()));
		PacketPlayOutEntityMetadata metapacket = new PacketPlayOutEntityMetadata(id, cp.getHandle().getDataWatcher(), true);
		final PacketPlayOutAbilities ablilities = new PacketPlayOutAbilities(cp.getHandle().abilities);

		for (Player target : Bukkit.getOnlinePlayers()) {
			PlayerConnection playerConnection = ((CraftPlayer) target).getHandle().playerConnection;
			if (target == player) {
				// Flight is read before any packet goes out, so the scheduled task can turn it
				// back on after the respawn.
				final boolean flight = player.isFlying();
				playerConnection.sendPacket(removePacket);
				playerConnection.sendPacket(addPacket);
				Location loc = player.getLocation();
				HashSet<PacketPlayOutPosition.EnumPlayerTeleportFlags> flags = new HashSet<PacketPlayOutPosition.EnumPlayerTeleportFlags>();
				PacketPlayOutPosition teleport = new PacketPlayOutPosition(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch(), flags);
				playerConnection.sendPacket(new PacketPlayOutRespawn(player.getWorld().getEnvironment().getId(), cpp.getWorld().getDifficulty(), cpp.getWorld().worldData.getType(), WorldSettings.EnumGamemode.getById(player.getGameMode().getValue())));
				playerConnection.sendPacket(teleport);
				playerConnection.sendPacket(new PacketPlayOutUpdateHealth((float) player.getHealth(), player.getFoodLevel(), player.getSaturation()));
				playerConnection.sendPacket(metapacket);
				playerConnection.sendPacket(ablilities);

				// The follow-up runs as a scheduled task, after every packet above has been handed
				// to the connection.
				Bukkit.getScheduler().runTask(CMI.getInstance(), new Runnable() {
					@Override
					public void run() {

						if (flight) {
							player.setAllowFlight(true);
							player.setFlying(true);
						}
						updateExpBar(player);
						// Operators are added again through the server's player list and their
						// permissions recalculated.
						if (player.isOp()) {
							((CraftServer) Bukkit.getServer()).getHandle().addOp(cp.getProfile());
							cp.recalculatePermissions();
						}
					}
				});

				// Skips the rest of the loop body, so the refreshed player's own client gets
				// neither the entity respawn nor the equipment packets.
				continue;
			}
			if (!target.canSee(player)) {
				continue;
			}
			playerConnection.sendPacket(removePacket);
			playerConnection.sendPacket(addPacket);
			double distance = CMI.getInstance().getUtilManager().getDistance(target.getLocation(), player.getLocation());
			// Only viewers inside the tracking range get the entity destroyed and respawned. With
			// a range of 48, a viewer 30 blocks away gets both packets, while one 60 blocks away
			// gets only the tab list, metadata and equipment packets.
			if (distance < CMI.getInstance().getUtilManager().getPlayerTrackingRange(player.getWorld())) {
				playerConnection.sendPacket(deletePacket);
				playerConnection.sendPacket(spawnpacket);
			}
			playerConnection.sendPacket(metapacket);
			playerConnection.sendPacket(equipment1);
			playerConnection.sendPacket(equipment2);
			playerConnection.sendPacket(equipment3);
			playerConnection.sendPacket(equipment4);
			playerConnection.sendPacket(equipment5);
		}

	}

	@Override
	public void loadAdvancement(NamespacedKey key, String json) {}

	@Override
	public void removeAdvancement(CMIAdvancement adv) {}

	/**
	 * Converts the Effect to a CMIParticle by name and plays it twice with amount 0 and speed 1.
	 * The AWT color's channels go into fromBGR as blue, green, red, the order that method takes,
	 * so red stays red.
	 */
	@Override
	public void playEffect(Player player, Location loc, Effect effect, Color color) {
		CMIParticle parForm = CMIParticle.getCMIParticle(effect.name());
		CMIEffect ef = new CMIEffect(parForm);
		ef.setAmount(0);
		ef.setSpeed(1);
		ef.setColor(org.bukkit.Color.fromBGR(color.getBlue(), color.getGreen(), color.getRed()));
		playEffect(player, loc, ef);
		playEffect(player, loc, ef);
	}

	/**
	 * Wraps the Effect as a CMIEffect carrying the given offset, speed and amount, then hands it
	 * to the CMIEffect overload.
	 */
	@Override
	public void playEffect(Player player, Location loc, Effect effect, float offsetX, float offsetY, float offsetZ, float speed, int amount) {

		CMIParticle parForm = CMIParticle.getCMIParticle(effect.name());
		CMIEffect ef = new CMIEffect(parForm);
		ef.setAmount(amount);
		ef.setOffset(new Vector(offsetX, offsetY, offsetZ));
		ef.setSpeed(speed);

		playEffect(player, loc, ef);

	}

	/**
	 * Same as the Effect overload, but starts from a CMIParticle directly.
	 */
	@Override
	public void playEffect(Player player, Location loc, CMIParticle effect, float offsetX, float offsetY, float offsetZ, float speed, int amount) {

		CMIEffect particle = new CMIEffect(effect);
		particle.setAmount(amount);
		particle.setOffset(new Vector(offsetX, offsetY, offsetZ));
		particle.setSpeed(speed);

		playEffect(player, loc, particle);
	}

	/**
	 * Sends one particle packet to one player. Nothing is sent when the location, its world or the
	 * effect is null, or when the particle has no Effect or is not a particle. Nothing is sent
	 * either when no constant resolves, when the player has no connection, or when the player
	 * stands in another world.
	 */
	@Override
	public void playEffect(Player player, Location loc, CMIEffect ef) {

		if (loc == null || ef == null || loc.getWorld() == null) {
			return;
		}

		PacketPlayOutWorldParticles packet = null;

		if(ef.getParticle().getEffect() == null) {
			return;
		}
		
		if (ef.getParticle().isParticle()) {
			
			Effect effect = ef.getParticle().getEffect();
			
			EnumParticle particle = ef.getParticle().getEnumParticle() == null ? null : (EnumParticle) ef.getParticle().getEnumParticle();
			int[] data = ef.getParticle().getExtra();

			// With no cached particle, each particle constant is compared with the effect name,
			// then the particle's name, then its secondary name, ignoring case and underscores.
			// FIREWORKS_SPARK thus matches fireworksspark. The first constant that matches any of
			// the three wins.
			if (particle == null) {
				for (EnumParticle one : EnumParticle.values()) {
					if (effect.name().replace("_", "").equalsIgnoreCase(one.toString().replace("_", ""))) {
						particle = one;
						if (ef.getParticle().getEffect().getData() != null) {
							if (ef.getParticle().getEffect().equals(Material.class))
								data = new int[1];
							else
								data = new int[1];
						}
						break;
					}
					if (ef.getParticle().getName().replace("_", "").equalsIgnoreCase(one.toString().replace("_", ""))) {
						particle = one;
						if (ef.getParticle().getEffect().getData() != null) {
							if (ef.getParticle().getEffect().equals(Material.class))
								data = new int[1];
							else
								data = new int[1];
						}
						break;
					}

					if (ef.getParticle().getSecondaryName().replace("_", "").equalsIgnoreCase(one.toString().replace("_", ""))) {
						particle = one;
						if (ef.getParticle().getEffect().getData() != null) {
							if (ef.getParticle().getEffect().equals(Material.class))
								data = new int[1];
							else
								data = new int[1];
						}
						break;
					}
				}
				// When no extra data was set, an empty array is used, so the packet is never built
				// with null data from this path.
				if (data == null) {
					data = new int[0];
				}
			}

			if (particle == null) {
				return;
			}

			// The resolved particle and data are stored on the CMIParticle, so later calls skip
			// the search above.
			if (ef.getParticle().getEnumParticle() == null) {
				ef.getParticle().setEnumParticle(particle);
				ef.getParticle().setExtra(data);
			}

			packet = new PacketPlayOutWorldParticles(particle, true, (float) loc.getX(), (float) loc.getY(), (float) loc.getZ(), (float) ef.getOffset().getX(), (float) ef.getOffset().getY(), (float) ef.getOffset().getZ(), ef.getSpeed(),
					ef.getAmount(), data);
		}

		final CraftPlayer cp = (CraftPlayer) player;
		
		if (cp.getHandle().playerConnection == null) {
			return;
		}

		// Particles are sent only when the player is in the location's world.
		if (!loc.getWorld().equals(cp.getWorld())) {
			return;
		}
		
		if (packet == null) {
			return;
		}
		
		cp.getHandle().playerConnection.sendPacket(packet);
	}

	/**
	 * Refuses dead players, players without a connection and players riding something, returning
	 * false. Any open container other than the default one is closed first. Within one world the
	 * connection's teleport is used; across worlds the server's player list moves the player to
	 * the target world's dimension.
	 */
	@Override
	public boolean forceTeleport(Player player, Location loc) {

		EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();

		if (nmsPlayer.getHealth() == 0 || nmsPlayer.dead) {
			return false;
		}

		if (nmsPlayer.playerConnection == null) {
			return false;
		}

		if (nmsPlayer.vehicle != null) {
			return false;
		}

		Location from = player.getLocation();
		Location to = loc;

		WorldServer fromWorld = ((CraftWorld) from.getWorld()).getHandle();
		WorldServer toWorld = ((CraftWorld) to.getWorld()).getHandle();

		if (((CraftPlayer) player).getHandle().activeContainer != ((CraftPlayer) player).getHandle().defaultContainer) {
			((CraftPlayer) player).getHandle().closeInventory();
		}

		if (fromWorld == toWorld) {
			nmsPlayer.playerConnection.teleport(to);
		} else {
			((CraftServer) Bukkit.getServer()).getHandle().moveToWorld(nmsPlayer, toWorld.dimension, true, to, true);
		}
	    
	    return true;
	}

	/**
	 * Always returns a new empty map; no block states are read here.
	 */
	@Override
	public HashMap<BlockStateType, String> getBlockStates(Block block) {
		return new HashMap<>();
	}
	
	/**
	 * Fills the box with the block's bounds in world coordinates. Air gets min (1,1,1) and max
	 * (0,0,0), a box whose min exceeds its max. Otherwise the shape is updated for that position,
	 * min takes B, D, F and max takes C, E, G, each added to the block's x, y or z. For a block at
	 * x 10, a value of 0.25 becomes 10.25. A NoSuchMethodError leaves the box as it was.
	 */
	@Override
	public CMIHitBox getBlockHitBox(CMIHitBox box) {
		try {
			Block b = box.getBlock();

			Vector min, max;

			if (CMIMaterial.isAir(b.getType())) {
				box.setMin(new Vector(1, 1, 1));
				box.setMax(new Vector(0, 0, 0));
				return box;
			}

			net.minecraft.server.v1_8_R2.Block block = ((CraftWorld) b.getWorld()).getHandle().getType(new BlockPosition(b.getX(), b.getY(), b.getZ())).getBlock();
			block.updateShape(((CraftWorld) b.getWorld()).getHandle(), new BlockPosition(b.getX(), b.getY(), b.getZ()));
			min = new Vector(block.B() + b.getX(), block.D() + b.getY(), block.F() + b.getZ());
			max = new Vector(block.C() + b.getX(), block.E() + b.getY(), block.G() + b.getZ());

			box.setMin(min);
			box.setMax(max);

		} catch (NoSuchMethodError e) {
		}

		return box;
	}

	/**
	 * A null entity gets the same reversed (1,1,1) to (0,0,0) box as air. Otherwise min comes from
	 * the bounding box fields a, b, c and max from d, e, f, taken as they are. A NoSuchMethodError
	 * leaves the box unchanged.
	 */
	@Override
	public CMIHitBox getEntityHitBox(CMIHitBox box) {

		try {
			Vector min, max;

			Entity ent = box.getEntity();

			if (ent == null) {
				box.setMin(new Vector(1, 1, 1));
				box.setMax(new Vector(0, 0, 0));
				return box;
			}

			net.minecraft.server.v1_8_R2.AxisAlignedBB bb = ((CraftEntity) ent).getHandle().getBoundingBox();
			min = new Vector(bb.a, bb.b, bb.c);
			max = new Vector(bb.d, bb.e, bb.f);

			box.setMin(min);
			box.setMax(max);
		} catch (NoSuchMethodError e) {
		}

		return box;
	}

	/**
	 * Traces from the eyes along the view direction, with distance clamped to 1..120: 0 becomes 1
	 * and 200 becomes 120. Looking along +x from eyes at (10, 71.6, 10) with distance 5 gives an
	 * end point of (15, 71.6, 10).
	 */
	@Override
	public Block getBlockLookingAt(Player player, int distance, boolean liquid) {

		if (player == null) {
			return null;
		}
		if (distance < 1) {
			distance = 1;
		}
		if (distance > 120) {
			distance = 120;
		}

		Location loc = player.getLocation().clone().add(0, player.getEyeHeight(), 0);

		Vector startPos = loc.toVector();
		Vector direction = loc.getDirection().normalize().multiply(distance);
		Vector endPos = startPos.clone().add(direction);

		return getBlockLookingAt(player.getWorld(), startPos, endPos, liquid);
	}

	/**
	 * Passes both points and the liquid flag to the world's rayTrace. It returns the block at the
	 * coordinates of mop.a(), or null when the trace returns nothing.
	 */
	@Override
	public Block getBlockLookingAt(World world, Vector start, Vector end, boolean liquid) {

		MovingObjectPosition mop = ((CraftWorld) world).getHandle().rayTrace(new Vec3D(start.getX(), start.getY(), start.getZ()), new Vec3D(end.getX(), end.getY(), end.getZ()), liquid);

		return mop == null ? null : world.getBlockAt(mop.a().getX(), mop.a().getY(), mop.a().getZ());
	}

	/**
	 * Builds a server player used only as a tab list entry. It takes the real player's UUID but
	 * text as its profile name, its d method is given the real player's entity id, and its
	 * listName is the user's display name with color codes translated. The result is returned
	 * untyped for sendPacketsForTablistSort.
	 */
	@Override
	public Object createFakeEntityForTablist(Player player, String text) {

		CMIUser user = CMI.getInstance().getPlayerManager().getUser(player);

		MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
		WorldServer world = server.getWorldServer(0);

		GameProfile gs = new GameProfile(player.getUniqueId(), text);
		EntityPlayer fakePlayer = new EntityPlayer(server, world, gs, new PlayerInteractManager(world));
		fakePlayer.getBukkitEntity().getHandle().d(player.getEntityId());

		try {
			fakePlayer.listName = new ChatComponentText(CMIChatColor.translateAlternateColorCodes(user.getDisplayName()));
		} catch (IllegalArgumentException | SecurityException e) {
			e.printStackTrace();
		}

		return fakePlayer;
	}

	/**
	 * Always removes the entry from player's tab list, then adds it back only when player can see
	 * toSee, so a hidden player ends up with no entry. entity must be an EntityPlayer, such as the
	 * object createFakeEntityForTablist returns, because it is cast here.
	 */
	@Override
	public void sendPacketsForTablistSort(Player player, Player toSee, Object entity) {

		PacketPlayOutPlayerInfo removePacket = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, (EntityPlayer) entity);
		((CraftPlayer) player).getHandle().playerConnection.sendPacket(removePacket);

		if (player.canSee(toSee)) {

			PacketPlayOutPlayerInfo addPacket = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, (EntityPlayer) entity);
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(addPacket);

		}

	}
}
