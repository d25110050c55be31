/*
 * Implements the NMS interface against the v1_10_R1 server internals. It covers three kinds of
 * work: reading and writing saved player files as compressed NBT, editing item NBT, and sending
 * packets that exist only on one client, for holograms, click targets, particles, tablist entries
 * and full player refreshes. The file methods follow one pattern: getFile or getNBTTagC loads the
 * root compound, a setter edits it in memory, and saveData writes the whole compound back, so an
 * unreadable file turns the edit into a no-op. Most item methods work on a
 * CraftItemStack.asNMSCopy, change its tag and return asBukkitCopy; modifyItemStack instead writes
 * meta onto the stack it is given. The hologram and click-target entities built here are not added
 * to a world; only their ids travel in packets.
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

import net.minecraft.server.v1_10_R1.AxisAlignedBB;
import net.minecraft.server.v1_10_R1.BlockPosition;
import net.minecraft.server.v1_10_R1.ChatComponentText;
import net.minecraft.server.v1_10_R1.DamageSource;
import net.minecraft.server.v1_10_R1.EntityArmorStand;
import net.minecraft.server.v1_10_R1.EntityHuman;
import net.minecraft.server.v1_10_R1.EntityItem;
import net.minecraft.server.v1_10_R1.EntityMagmaCube;
import net.minecraft.server.v1_10_R1.EntityPlayer;
import net.minecraft.server.v1_10_R1.EntitySlime;
import net.minecraft.server.v1_10_R1.EnumGamemode;
import net.minecraft.server.v1_10_R1.EnumItemSlot;
import net.minecraft.server.v1_10_R1.EnumParticle;
import net.minecraft.server.v1_10_R1.EnumProtocolDirection;
import net.minecraft.server.v1_10_R1.IBlockData;
import net.minecraft.server.v1_10_R1.Item;
import net.minecraft.server.v1_10_R1.MinecraftKey;
import net.minecraft.server.v1_10_R1.MinecraftServer;
import net.minecraft.server.v1_10_R1.MojangsonParseException;
import net.minecraft.server.v1_10_R1.MojangsonParser;
import net.minecraft.server.v1_10_R1.MovingObjectPosition;
import net.minecraft.server.v1_10_R1.NBTCompressedStreamTools;
import net.minecraft.server.v1_10_R1.NBTTagCompound;
import net.minecraft.server.v1_10_R1.NBTTagDouble;
import net.minecraft.server.v1_10_R1.NBTTagFloat;
import net.minecraft.server.v1_10_R1.NBTTagInt;
import net.minecraft.server.v1_10_R1.NBTTagList;
import net.minecraft.server.v1_10_R1.NBTTagString;
import net.minecraft.server.v1_10_R1.NetworkManager;
import net.minecraft.server.v1_10_R1.PacketPlayOutAbilities;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntityEquipment;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_10_R1.PacketPlayOutGameStateChange;
import net.minecraft.server.v1_10_R1.PacketPlayOutMapChunk;
import net.minecraft.server.v1_10_R1.PacketPlayOutMount;
import net.minecraft.server.v1_10_R1.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo;
import net.minecraft.server.v1_10_R1.PacketPlayOutPosition;
import net.minecraft.server.v1_10_R1.PacketPlayOutRespawn;
import net.minecraft.server.v1_10_R1.PacketPlayOutScoreboardTeam;
import net.minecraft.server.v1_10_R1.PacketPlayOutSpawnEntity;
import net.minecraft.server.v1_10_R1.PacketPlayOutSpawnEntityLiving;
import net.minecraft.server.v1_10_R1.PacketPlayOutUpdateHealth;
import net.minecraft.server.v1_10_R1.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_10_R1.PlayerAbilities;
import net.minecraft.server.v1_10_R1.PlayerConnection;
import net.minecraft.server.v1_10_R1.PlayerInteractManager;
import net.minecraft.server.v1_10_R1.PlayerList;
import net.minecraft.server.v1_10_R1.Vec3D;
import net.minecraft.server.v1_10_R1.Vector3f;
import net.minecraft.server.v1_10_R1.WorldServer;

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
import org.bukkit.craftbukkit.v1_10_R1.CraftChunk;
import org.bukkit.craftbukkit.v1_10_R1.CraftServer;
import org.bukkit.craftbukkit.v1_10_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_10_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_10_R1.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.ShulkerBullet;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;

/**
 * Instance state is limited to collisionMap and packet, both read by updateCollisions. getPlayer
 * and createFakeOperator lock on this instance, so two of those builds never run at the same time
 * on one instance.
 */
public class v1_10_R1 implements NMS {
    /**
     * Builds an EntityPlayer in the first world server from the user's UUID and name, with no
     * connection attached, then loadData fills it from the saved player file so an offline player
     * can be read like a live one. A null Bukkit wrapper or any exception gives null.
     */
    @Override
    public Player getPlayer(CMIUser user) {
        synchronized (this) {
            try {
                GameProfile gameProfile = new GameProfile(user.getUuid(), user.getName());
                MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();

                EntityPlayer entityPlayer = new EntityPlayer(server, server.getWorldServer(0), gameProfile,
                    new PlayerInteractManager(server.getWorldServer(0)));

                Player target = entityPlayer.getBukkitEntity();
                if (target == null) {
                    return null;
                }

                target.loadData();
                return target;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Builds a player with the configured fake UUID and name, gives it a PlayerConnection over a
     * fresh serverbound NetworkManager, and makes it an operator. Any exception during the build
     * gives null instead of a half-made player.
     */
    @Override
    public Player createFakeOperator() {
        synchronized (this) {
            try {
                GameProfile gameProfile = new GameProfile(CMI.getInstance().getPlayerManager().getFakeUserUUID(),
                    CMI.getInstance().getPlayerManager().getFakeUserName());
                MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();

                EntityPlayer nmsPlayer = new EntityPlayer(server, server.getWorldServer(0), gameProfile,
                    new PlayerInteractManager(server.getWorldServer(0)));

                nmsPlayer.playerConnection = new PlayerConnection(server,
                    new NetworkManager(EnumProtocolDirection.SERVERBOUND), nmsPlayer);

                // The network manager is created without a real connection, so a fixed local
                // InetSocketAddress is placed in it by hand before the Bukkit player is taken.
                nmsPlayer.playerConnection.networkManager.l = new InetSocketAddress("127.0.0.1", 25566);
                Player player = nmsPlayer.getBukkitEntity();
                player.setOp(true);
                return player;
            } catch (Exception e) {
                return null;
            }
        }
    }

    @Override
    public void unloadData(Player player) {
    }

    /**
     * Reads the file as compressed NBT and returns the root compound. A missing file or a read
     * error gives null, which every caller here treats as leaving the file alone.
     */
    public NBTTagCompound getNBTTagC(File file) {
        try {
            FileInputStream fileinputstream = new FileInputStream(file);
            NBTTagCompound nbttagcompound = NBTCompressedStreamTools.a(fileinputstream);
            fileinputstream.close();
            return nbttagcompound;
        } catch (FileNotFoundException exception) {
            return null;

        } catch (IOException exception) {
            return null;
        }
    }

    /**
     * Same read as the File overload, with the path taken from getFile for this player.
     */
    public NBTTagCompound getNBTTagC(Player p) {
        File file = getFile(p);
        try {
            FileInputStream fileinputstream = new FileInputStream(file);
            NBTTagCompound nbttagcompound = NBTCompressedStreamTools.a(fileinputstream);
            fileinputstream.close();
            return nbttagcompound;
        } catch (FileNotFoundException exception) {
            return null;

        } catch (IOException exception) {
            return null;
        }
    }

    /**
     * Player files sit under the first loaded world's folder, for example
     * world/playerdata/<uuid>.dat. getFile(UUID) builds the same path from a bare UUID.
     */
    public File getFile(Player p) {
        return new File(Bukkit.getWorlds().get(0).getWorldFolder(),
            "playerdata" + File.separator + p.getUniqueId() + ".dat");
    }

    /**
     * Rebuilds the world UUID from the WorldUUIDMost and WorldUUIDLeast longs and asks the util
     * manager for that world's name. An unreadable file gives null before any lookup.
     */
    @Override
    public String getWorldName(File file) {
        NBTTagCompound nbttagcompound = getNBTTagC(file);
        if (nbttagcompound == null)
            return null;
        UUID uid = new UUID(getUUIDWorldMost(nbttagcompound), getUUIDWorldLeast(nbttagcompound));
        return CMI.getInstance().getUtilManager().getWorldName(uid);
    }

    /**
     * Joins the stored world, Pos and Rotation into one Location. The world is null when no loaded
     * world has the stored UUID, because Bukkit.getWorld returns null in that case.
     */
    public org.bukkit.Location getMiscLocation(NBTTagCompound nbttagcompound) {
        org.bukkit.World world = getLocationWorld(nbttagcompound);

        double[] c = getLocationPosition(nbttagcompound);
        Float[] m = getLocationView(nbttagcompound);

        Location loc = new Location(world, c[0], c[1], c[2]);
        loc.setYaw(m[0]);
        loc.setPitch(m[1]);
        return loc;
    }

    public double[] getLocationPosition(NBTTagCompound nbttagcompound) {
        double[] d = new double[3];
        // Type 6 selects a list of doubles, matching the NBTTagDouble entries that
        // setLocationPosition writes. Entries 0, 1 and 2 are x, y and z.
        NBTTagList nbttaglist = nbttagcompound.getList("Pos", 6);

        // Location
        d[0] = nbttaglist.e(0);
        d[1] = nbttaglist.e(1);
        d[2] = nbttaglist.e(2);

        return d;
    }

    public Float[] getLocationView(NBTTagCompound nbttagcompound) {

        Float[] f = new Float[2];

        // Type 5 selects float entries, matching setLocationView. Entry 0 is yaw and entry 1 is
        // pitch.
        NBTTagList nbttaglist = nbttagcompound.getList("Rotation", 5);

        // Location View
        f[0] = nbttaglist.f(0);
        f[1] = nbttaglist.f(1);

        return f;
    }

    /**
     * Loads the file, overwrites dimension, world UUID, position and rotation, and writes the
     * whole compound back to the same file. Nothing is written when the file can't be read.
     */
    @Override
    public void setMiscLocation(File file, org.bukkit.Location loc) {
        NBTTagCompound nbt = getNBTTagC(file);
        if (nbt == null)
            return;
        saveData(setMiscLocation(loc, nbt), file);
    }

    /**
     * Same as the File overload, with the path taken from getFile for this player.
     */
    @Override
    public void setMiscLocation(Player p, org.bukkit.Location loc) {
        NBTTagCompound nbt = getNBTTagC(p);
        if (nbt == null)
            return;
        saveData(setMiscLocation(loc, nbt), p);
    }

    private static NBTTagCompound setDimension(NBTTagCompound nbt, int dimension) {
        nbt.setInt("Dimension", dimension);
        return nbt;
    }

    /**
     * Both halves have to be written, because getLocationWorld joins WorldUUIDMost and
     * WorldUUIDLeast back into a single UUID.
     */
    private static NBTTagCompound setLocationWorld(NBTTagCompound nbt, long least, long most) {

        nbt = setUUIDWorldLeast(nbt, least);
        nbt = setUUIDWorldMost(nbt, most);

        return nbt;
    }

    private static NBTTagCompound setUUIDWorldLeast(NBTTagCompound nbt, long most) {
        nbt.setLong("WorldUUIDLeast", most);
        return nbt;
    }

    /**
     * Reads lastKnownName from the compound nested under the bukkit key.
     */
    public static String getName(NBTTagCompound nbtTagCompound) {
        NBTTagCompound bukkit = nbtTagCompound.getCompound("bukkit");
        return bukkit.getString("lastKnownName");
    }

    private static NBTTagCompound setUUIDWorldMost(NBTTagCompound nbt, long most) {
        nbt.setLong("WorldUUIDMost", most);
        return nbt;
    }

    /**
     * Most significant bits come first in the UUID constructor, matching how setMiscLocation
     * splits the world UUID.
     */
    public static org.bukkit.World getLocationWorld(NBTTagCompound nbt) {
        return Bukkit.getWorld(new UUID(getUUIDWorldMost(nbt), getUUIDWorldLeast(nbt)));
    }

    private static long getUUIDWorldMost(NBTTagCompound nbt) {
        return nbt.getLong("WorldUUIDMost");
    }

    private static long getUUIDWorldLeast(NBTTagCompound nbt) {
        return nbt.getLong("WorldUUIDLeast");
    }

    /**
     * Edits the compound in place and returns it. It writes Dimension from the world environment
     * id, the world UUID split into least and most significant longs, and then fresh Pos and
     * Rotation lists. loc must carry a world, or the first call throws.
     */
    public NBTTagCompound setMiscLocation(org.bukkit.Location loc, NBTTagCompound nbt) {
        nbt = setDimension(nbt, loc.getWorld().getEnvironment().getId());
        nbt = setLocationWorld(nbt, loc.getWorld().getUID().getLeastSignificantBits(), loc.getWorld().getUID().getMostSignificantBits());
        nbt = setLocationPosition(nbt, loc.getX(), loc.getY(), loc.getZ());
        nbt = setLocationView(nbt, loc.getYaw(), loc.getPitch());
        return nbt;
    }

    /**
     * Builds a new three-element list each time, so any earlier Pos list is replaced rather than
     * merged.
     */
    public static NBTTagCompound setLocationPosition(NBTTagCompound nbt, double x, double y, double z) {
        NBTTagList tag = new NBTTagList();

        tag.add(new NBTTagDouble(x));
        tag.add(new NBTTagDouble(y));
        tag.add(new NBTTagDouble(z));

        nbt.set("Pos", tag);
        return nbt;
    }

    public static NBTTagCompound setLocationView(NBTTagCompound nbt, float yaw, float pitch) {
        NBTTagList tag = new NBTTagList();

        tag.add(new NBTTagFloat(yaw));
        tag.add(new NBTTagFloat(pitch));

        nbt.set("Rotation", tag);
        return nbt;
    }

    /**
     * Overwrites the file with the compressed compound. A null compound writes nothing, and write
     * errors are dropped, so the caller gets no sign of failure.
     */
    public static void saveData(NBTTagCompound compound, File file) {
        if (compound != null) {
            try {
                FileOutputStream outputstream = new FileOutputStream(file);
                NBTCompressedStreamTools.a(compound, outputstream);
                outputstream.close();
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Same write as the static overload, with the path taken from getFile for this player.
     */
    public void saveData(NBTTagCompound compound, Player player) {
        if (compound != null) {
            try {
                FileOutputStream outputstream = new FileOutputStream(getFile(player));
                NBTCompressedStreamTools.a(compound, outputstream);
                outputstream.close();
            } catch (Exception exception) {
            }
        }
    }
    
    @Override
    public void clearPotionEffects(Player player) {
        clearPotionEffects(getFile(player));
    }

    /**
     * Removes the whole ActiveEffects entry from the saved file and rewrites it. Only the stored
     * data changes.
     */
    public void clearPotionEffects(File file) {
        NBTTagCompound nbtTagCompound = getNBTTagC(file);
        if (nbtTagCompound == null)
            return;
        nbtTagCompound.remove("ActiveEffects");
        saveData(nbtTagCompound, file);
    }

    @Override
    public void setPotionEffects(Player player, PotionEffect potionEffect) {
        setPotionEffects(potionEffect, getFile(player));
    }

    /**
     * Inserts or updates one effect in the saved ActiveEffects list. An entry whose Id byte equals
     * the effect type id is updated in place; otherwise a new entry is appended. The file is then
     * rewritten.
     */
    public void setPotionEffects(PotionEffect potionEffect, File file) {
        NBTTagCompound nbtTagCompound = getNBTTagC(file);

        if (nbtTagCompound == null)
            return;

        // Type 10 selects the list of compound entries, one compound per effect.
        NBTTagList nbttaglist = nbtTagCompound.getList("ActiveEffects", 10);

        boolean contains = false;

        for (int i = 0; i < nbttaglist.size(); i++) {
            NBTTagCompound i2 = nbttaglist.get(i);
            // Because of the break below, only the first entry with this id is updated; any later
            // duplicates stay as they are.
            if (i2.getByte("Id") != potionEffect.getType().getId())
                continue;
            contains = true;

            i2.setByte("Ambient", (byte) (potionEffect.isAmbient() ? 1 : 0));

            // Amplifier is narrowed to a byte, so values above 127 wrap: an amplifier of 300 is
            // stored as 44.
            i2.setByte("Amplifier", (byte) potionEffect.getAmplifier());
            i2.setInt("Duration", potionEffect.getDuration());
            i2.setByte("ShowParticles", (byte) (potionEffect.hasParticles() ? 1 : 0));
            nbttaglist.a(i, i2);
            break;
        }

        if (!contains) {
            NBTTagCompound i2 = new NBTTagCompound();

            i2.setByte("Ambient", (byte) (potionEffect.isAmbient() ? 1 : 0));
            i2.setByte("Amplifier", (byte) potionEffect.getAmplifier());
            i2.setInt("Duration", potionEffect.getDuration());
            i2.setByte("Id", (byte) potionEffect.getType().getId());

            i2.setByte("ShowParticles", (byte) (potionEffect.hasParticles() ? 1 : 0));
            nbttaglist.add(i2);
        }

        nbtTagCompound.set("ActiveEffects", nbttaglist);
        saveData(nbtTagCompound, file);
    }

    /**
     * Sets the private isInvulnerable flag on the player's abilities by reflection and returns
     * true. A null target, or a field that can't be found or written, gives false.
     */
    @Override
    public boolean changeGodMode(Player target, boolean status) {
        if (target == null)
            return false;
        EntityHuman nmsPlayer = ((CraftPlayer) target).getHandle();

        try {
            PlayerAbilities playerAbilities = nmsPlayer.abilities;

            Field f = playerAbilities.getClass().getDeclaredField("isInvulnerable");
            f.setAccessible(true);
            f.setBoolean(playerAbilities, status);

            return true;

        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
        }

        return false;
    }

    /**
     * First asks the entity whether the generic damage source can hurt it; the existing comment
     * covers the fallback.
     */
    @Override
    public boolean getGodMode(Player target) {
        EntityHuman nmsPlayer = ((CraftPlayer) target).getHandle();

        try {
            return nmsPlayer.isInvulnerable(DamageSource.GENERIC);
        } catch (Exception | NoSuchMethodError e) {
            // Fall back to the PlayerAbilities#isInvulnerable field
            return nmsPlayer.abilities.isInvulnerable;
        }
    }

    /**
     * Recomputes the chunk's lighting, then passes every block position from y 0 up to the highest
     * block of each column to the world's w method. Columns start at the chunk coordinates times
     * 16, so chunk (2, -1) begins at x 32, z -16.
     */
    @Override
    public void relightChunk(Chunk chunk) {
        CraftChunk mcChunk = (CraftChunk) chunk;
        mcChunk.getHandle().initLighting();

        World world = chunk.getWorld();

        WorldServer mcWorld = ((CraftWorld) world).getHandle();

        int x1 = chunk.getX() * 16;
        int z1 = chunk.getZ() * 16;

        for (int x = x1; x <= x1 + 16; x++) {
            for (int z = z1; z <= z1 + 16; z++) {
                int maxy = world.getHighestBlockYAt(x, z);
                for (int y = 0; y <= maxy; y++) {
                    BlockPosition blockpos = new BlockPosition(x, y, z);
                    mcWorld.w(blockpos);
                }
            }
        }
    }

    /**
     * Sends the chunk's data to this one player; nothing on the server side changes.
     */
    @Override
    public void resendChunk(Chunk chunk, Player player) {
        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(new PacketPlayOutMapChunk(((CraftChunk) chunk).getHandle(), 65535));
    }

    /**
     * Sends the same packet as resendChunk with 0 as the last argument instead of 65535, again to
     * this player only.
     */
    @Override
    public void unloadChunk(Chunk chunk, Player player) {
        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(new PacketPlayOutMapChunk(((CraftChunk) chunk).getHandle(), 0));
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
     * Builds the event but does not call it; firing it is left to the caller. The block serves as
     * both the placed block and the block clicked against, with an ItemStack of its type, canBuild
     * true and the main hand. placeSignEvent builds the identical event.
     */
    @Override
    public BlockPlaceEvent createSignEvent(Block block, Sign sign, Player player) {
        return new BlockPlaceEvent(block, sign, block, new ItemStack(block.getType()), player, true, EquipmentSlot.HAND);
    }

    @Override
    public BlockPlaceEvent placeSignEvent(Block block, Sign sign, Player player) {
        return new BlockPlaceEvent(block, sign, block, new ItemStack(block.getType()), player, true, EquipmentSlot.HAND);
    }

    /**
     * Like the sign variants, but the replaced state is taken from the block's current state.
     */
    @Override
    public BlockPlaceEvent placeBlockEvent(Block block, Player player) {
        return new BlockPlaceEvent(block, block.getState(), block, new ItemStack(block.getType()), player, true, EquipmentSlot.HAND);
    }

    /**
     * maxPlayers is declared on the superclass of the player list's runtime class, so the lookup
     * goes one level up. A failure prints the trace and leaves the limit unchanged.
     */
    @Override
    public void changePlayerLimit(int limit) {
        MinecraftServer scoreboard = ((CraftServer) Bukkit.getServer()).getServer();
        try {
            PlayerList list = scoreboard.getPlayerList();
            Field f = list.getClass().getSuperclass().getDeclaredField("maxPlayers");

            f.setAccessible(true);
            f.setInt(list, limit);

        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the item unchanged when the list is empty or the NMS copy is null. Otherwise it adds
     * one AttributeModifiers entry per Attribute, holding the full name, short name, amount,
     * operation and slot.
     */
    @Override
    public ItemStack addAttributes(List<Attribute> attributes, ItemStack item) {

        if (attributes.isEmpty())
            return item;

        net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        if (nmsItem == null)
            return item;
        // An item without a tag gets a new empty compound on the copy, so the modifiers always
        // have a place to go.
        NBTTagCompound tag = null;
        if (nmsItem.hasTag()) {
            tag = nmsItem.getTag();
        }

        if (tag == null) {
            nmsItem.setTag(new NBTTagCompound());
            tag = nmsItem.getTag();
        }

        // Existing AttributeModifiers entries are kept and the new ones appended, so calling this
        // twice with the same list adds each modifier twice.
        NBTTagList modifiers = tag.getList("AttributeModifiers", 10);

        for (Attribute one : attributes) {
            NBTTagCompound attGiver = new NBTTagCompound();
            attGiver.set("AttributeName", new NBTTagString(one.getType().getFullName()));
            attGiver.set("Name", new NBTTagString(one.getType().getName()));
            attGiver.set("Amount", new NBTTagDouble(one.getMod()));
            attGiver.set("Operation", new NBTTagInt(one.getType().getAction()));
            attGiver.set("Slot", new NBTTagString(one.getSlot().getName()));
            attGiver.set("UUIDLeast", new NBTTagInt(1));
            attGiver.set("UUIDMost", new NBTTagInt(1));
            modifiers.add(attGiver);

        }

        tag.set("AttributeModifiers", modifiers);
        nmsItem.setTag(tag);
        // The result is a fresh Bukkit copy; the ItemStack passed in is not modified.
        item = CraftItemStack.asBukkitCopy(nmsItem);
        return item;
    }

    /**
     * With instantUpdate, only the given player receives the team packet. Otherwise each online
     * player whose name is in collisionMap receives it. Both paths take the packet from
     * scoreboardPacket, which returns the packet field whatever its arguments.
     */
    @Override
    public void updateCollisions(Player player, boolean status, boolean instantUpdate) {
        final PacketPlayOutScoreboardTeam pack = scoreboardPacket(player, status);
        if (!instantUpdate) {
            for (Player one : Bukkit.getOnlinePlayers()) {
                if (!collisionMap.contains(one.getName()))
                    continue;
                sendPacket(one, scoreboardPacket(player, status));
            }
        } else {
            sendPacket(player, pack);
        }
    }

    /**
     * Names of the players who receive collision updates in the non-instant path of
     * updateCollisions.
     */
    private Set<String> collisionMap = new HashSet<String>();

    private PacketPlayOutScoreboardTeam packet;

    private PacketPlayOutScoreboardTeam scoreboardPacket(Player p, boolean status) {
        return packet;
    }

    public static void sendPacket(Player player, PacketPlayOutScoreboardTeam packet) {
        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
    }

    /**
     * Handles shulker bullets only. type is first tried as the name of an online player to target,
     * and is separately compared with bounce; the two checks don't exclude each other.
     */
    @Override
    public void processEntity(Entity entity, String type) {
        if (entity instanceof ShulkerBullet) {
            ShulkerBullet bullet = ((ShulkerBullet) entity);
            Player target = Bukkit.getPlayer(type);
            if (target != null)
                bullet.setTarget(target);
            if (type.equalsIgnoreCase("bounce"))
                bullet.setBounce(true);
        }
    }

    /**
     * Returns the item unchanged; both getShulkerInv overloads return null.
     */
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
     * Reads the saved file for this UUID, not the live entity. It gives 0 for a null UUID, for a
     * missing or unreadable file, and when the root compound has no key literally named
     * Spigot.ticksLived.
     */
    @Override
    public int getTickLived(UUID uuid) {
        if (uuid == null)
            return 0;

        NBTTagCompound nbt = getNBTTagC(uuid);
        if (nbt == null)
            return 0;
        if (!nbt.hasKey("Spigot.ticksLived"))
            return 0;

        return nbt.getInt("Spigot.ticksLived");

    }

    public File getFile(UUID uuid) {
        return new File(Bukkit.getWorlds().get(0).getWorldFolder(),
            "playerdata" + File.separator + uuid + ".dat");
    }

    /**
     * Unlike the File overload, this checks that the file exists first and catches every
     * exception, giving null in both cases.
     */
    public NBTTagCompound getNBTTagC(UUID uuid) {
        File file = getFile(uuid);
        if (!file.exists())
            return null;
        FileInputStream fileinputstream = null;
        try {
            fileinputstream = new FileInputStream(file);
            NBTTagCompound nbttagcompound = NBTCompressedStreamTools.a(fileinputstream);
            fileinputstream.close();

            return nbttagcompound;
        } catch (Exception exception) {
            return null;
        }
    }

    @Override
    public void showResurection(Player player) {
    }

    /**
     * Gives 0 when getEggType finds no type.
     */
    @Override
    public int getEggId(ItemStack item) {
        EntityType type = getEggType(item);
        return type == null ? 0 : (int) type.getTypeId();
    }

    /**
     * First tries the item's data value as a CMIEntityType id. If that gives nothing, it reads
     * EntityTag.id, strips the minecraft: prefix and upper-cases the rest, so minecraft:zombie
     * becomes ZOMBIE for EntityType.fromName. Non-egg items, and any exception on the way such as
     * a missing tag, give null.
     */
    @Override
    public EntityType getEggType(ItemStack item) {
        if (!CMIMaterial.isMonsterEgg(item.getType()))
            return null;

        CMIEntityType type = CMIEntityType.getById(item.getData().getData());

        if (type != null) {
            return type.getType();
        }

        net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        try {
            return EntityType.fromName(nmsItem.getTag().getCompound("EntityTag").getString("id").replace("minecraft:", "").toUpperCase());
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Writes the CMIEntityType name into EntityTag.id on a copy. Non-egg items and types that
     * CMIEntityType can't find come back unchanged; an exception gives null.
     */
    @Override
    public ItemStack setEggType(ItemStack item, EntityType type) {
        if (!CMIMaterial.isMonsterEgg(item.getType()))
            return item;

        net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        try {

            NBTTagCompound tag = nmsItem.getTag();

            if (tag == null)
                tag = new NBTTagCompound();

            NBTTagCompound eTag = tag.getCompound("EntityTag");

            if (eTag == null)
                eTag = new NBTTagCompound();

            CMIEntityType eType = CMIEntityType.getByName(type.toString());

            if (eType == null)
                return item;

            eTag.setString("id", eType.getName());

            tag.set("EntityTag", eTag);

            nmsItem.setTag(tag);

            return CraftItemStack.asBukkitCopy(nmsItem);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Prints nothing for an item without a tag.
     */
    @Override
    public void printNBT(ItemStack item, CommandSender s) {
        net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        if (nmsItem.hasTag()) {
            printNBT(nmsItem.getTag(), 0, s);
        }
    }

    /**
     * Prints, from indent 0, whatever compound the handle's e method returns when given a new
     * empty compound.
     */
    @Override
    public void printEntityTag(Entity entity, Player player) {
        NBTTagCompound nms = new NBTTagCompound();
        printNBT(((CraftEntity) entity).getHandle().e(nms), 0, player);
    }

    @Override
    public void setEntityTag(Entity entity, String nbtstring, Object nbtBase) {
    }

    /**
     * Walks the compound's keys from its c method and sends one message per key, indented by step
     * spaces. Values are first gathered into data: a scalar gives one entry and a list gives one
     * entry per element. Two or more entries print as a header followed by one line each. One
     * entry, or an empty non-compound, prints inline as name (type): value. A compound prints only
     * its header, and its children appear through the recursion.
     */
    @Override
    public void printNBT(Object nmsObject, int step, CommandSender s) {
        if (!(nmsObject instanceof NBTTagCompound))
            return;

        NBTTagCompound nbt = (NBTTagCompound) nmsObject;

        String space = "";
        for (int i = 0; i < step; i++) {
            space += " ";
        }
        try {
            // An error on a single key prints its trace and the walk moves on to the next key; an
            // error outside the per-key block ends the print silently.
            for (String one : nbt.c()) {
                NBTTagCompound compound = nbt.getCompound(one);
                try {
                    List<String> data = new ArrayList<>();
                    // The ids follow NBT tag numbering: 1 to 6 are byte, short, int, long, float
                    // and double, 7 byte array, 8 string, 9 list, 10 compound and 11 int array.
                    switch (nbt.get(one).getTypeId()) {
                    case 1:
                        data.add(nbt.getByte(one) + ""); //1
                        break;
                    case 2:
                        data.add(nbt.getShort(one) + ""); //2
                        break;
                    case 3:
                        data.add(nbt.getInt(one) + ""); //3
                        break;
                    case 4:
                        data.add(nbt.getLong(one) + ""); //4
                        break;
                    case 5:
                        data.add(nbt.getFloat(one) + ""); //5
                        break;
                    case 6:
                        data.add(nbt.getDouble(one) + ""); //6
                        break;
                    case 7:
                        data.add(nbt.getByteArray(one).toString()); //7
                        break;
                    case 8:
                        data.add(nbt.getString(one)); // 8
                        break;
                    case 9:
                        // 8
                        NBTTagList list = nbt.getList(one, 8);
                        for (int i = 0; i < list.size(); i++) {
                            String string = list.get(i).toString();
                            if (CMIEncoder.isEncoded(string)) {
                                string = "[Encrypted] " + CMIEncoder.decode(string);
                            }
                            data.add(string);
                        }
                        if (data.isEmpty()) {
                            // 10
                            list = nbt.getList(one, 10);
                            for (int i = 0; i < list.size(); i++) {
                                String string = list.get(i).toString();
                                if (CMIEncoder.isEncoded(string)) {
                                    string = "[Encrypted] " + CMIEncoder.decode(string);
                                }
                                data.add(string);
                            }
                        }
                        break;
                    case 11:
                        data.add(nbt.getIntArray(one).toString()); //11
                        break;
                    default:
                        break;//Object
                    }

                    // size() > 1 already implies a non-empty list, so a one-element list falls
                    // through and prints inline like a scalar.
                    if (!data.isEmpty() && data.size() > 1) {
                        CMI.getInstance().sendMessage(s, space + CMI.getInstance().getIM("itemnbt", "step",
                            "[name]", one) + " (" + NBT.CMINBTListType.getType(nbt.get(one).getTypeId()) + ")");

                        for (String oneD : data) {
                            CMI.getInstance().sendMessage(s, space + "  " + CMI.getInstance().getIM("itemnbt",
                                "list", "[value]", oneD));
                        }
                    } else if (nbt.get(one).getTypeId() != 10) {
                        // When nothing was gathered, as for an empty list or a type the switch
                        // doesn't handle, the tag's own toString is wrapped in the final and step
                        // messages instead.
                        String st = "";
                        if (!data.isEmpty() && data.size() == 1)
                            st = data.get(0);
                        else
                            st = CMI.getInstance().getIM("itemnbt", "step", "[name]",
                                 CMI.getInstance().getIM("itemnbt", "final", "[value]", nbt.get(one).toString()));
                        CMI.getInstance().sendMessage(s, space + CMI.getInstance().getIM("itemnbt", "step", "[name]",
                            one) + " (" + NBT.CMINBTListType.getType(nbt.get(one).getTypeId()) + "): &r" + st);
                    } else {
                        CMI.getInstance().sendMessage(s, space + CMI.getInstance().getIM("itemnbt", "step", "[name]",
                            one) + " (" + NBT.CMINBTListType.getType(nbt.get(one).getTypeId()) + ")");
                    }
                    // Recursion runs for every key with indent step + 1, so at step 2 each nested
                    // line starts with two spaces; the instanceof check at the top ends it for
                    // non-compounds.
                    printNBT(compound, step + 1, s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes Unbreakable as byte 1 or 0 on a copy. On an error the trace is printed and the
     * original item is returned.
     */
    @Override
    public ItemStack setUnbreakable(ItemStack item, boolean status) {

        net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        try {

            NBTTagCompound tag = nmsItem.getTag();

            if (tag == null)
                tag = new NBTTagCompound();

            tag.setByte("Unbreakable", (byte) (status ? 1 : 0));

            nmsItem.setTag(tag);
            return CraftItemStack.asBukkitCopy(nmsItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Gives null when the copy is null, the item has no tag or the key is absent; errors print
     * their trace and also give null.
     */
    @Override
    public String getNBTString(ItemStack item, String key) {
        net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        if (nmsItem == null)
            return null;
        try {
            NBTTagCompound tag = nmsItem.getTag();
            if (tag == null)
                return null;

            if (tag.hasKey(key))
                return tag.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public ItemStack setNBTString(ItemStack item, String key, String value) {
        net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        if (nmsItem == null)
            return item;
        try {

            NBTTagCompound tag = nmsItem.getTag();

            if (tag == null)
                tag = new NBTTagCompound();

            tag.setString(key, value);

            nmsItem.setTag(tag);

            return CraftItemStack.asBukkitCopy(nmsItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Same lookup as getNBTString for an int, but errors are dropped silently.
     */
    @Override
    public Integer getNBTInt(ItemStack item, String key) {
        net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        if (nmsItem == null)
            return null;
        try {
            NBTTagCompound tag = nmsItem.getTag();
            if (tag == null)
                return null;

            if (tag.hasKey(key))
                return tag.getInt(key);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * A null value removes the key rather than storing anything. The result is a new copy, or the
     * original item when the copy is null or an error is printed.
     */
    @Override
    public ItemStack setNBTInt(ItemStack item, String key, Integer value) {
        net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        if (nmsItem == null)
            return item;
        try {

            NBTTagCompound tag = nmsItem.getTag();

            if (tag == null)
                tag = new NBTTagCompound();
            if (value == null) {
                tag.remove(key);
            } else {
                tag.setInt(key, value);
            }

            nmsItem.setTag(tag);

            return CraftItemStack.asBukkitCopy(nmsItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public Long getNBTLong(ItemStack item, String key) {
        net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        if (nmsItem == null)
            return null;
        try {
            NBTTagCompound tag = nmsItem.getTag();
            if (tag == null)
                return null;

            if (tag.hasKey(key))
                return tag.getLong(key);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Same rules as setNBTInt, for a long value.
     */
    @Override
    public ItemStack setNBTLong(ItemStack item, String key, Long value) {
        net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        if (nmsItem == null)
            return item;
        try {

            NBTTagCompound tag = nmsItem.getTag();

            if (tag == null)
                tag = new NBTTagCompound();
            if (value == null) {
                tag.remove(key);
            } else {
                tag.setLong(key, value);
            }

            nmsItem.setTag(tag);

            return CraftItemStack.asBukkitCopy(nmsItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Reads a list of string elements, type 8. A null copy, a missing tag, a missing key or an
     * error all give an empty list, so the result is never null.
     */
    @Override
    public List<String> getNBTList(ItemStack item, String key) {
        net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(item);

        List<String> result = new ArrayList<String>();
        if (nmsItem == null)
            return result;

        try {
            NBTTagCompound tag = nmsItem.getTag();

            if (tag == null || !tag.hasKey(key))
                return result;

            NBTTagList nbtTagList = tag.getList(key, 8);

            for (int t = 0; t < nbtTagList.size(); t++) {
                String value = nbtTagList.getString(t);
                result.add(value);
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the enchantment's numeric id through a reflective getId call and removes the first
     * entry in the ench list whose short id matches. A new copy is returned only when an entry was
     * removed; null covers no match, no tag, a null copy and errors alike.
     */
    @Override
    public ItemStack removeEnchantNbt(ItemStack item, Enchantment ench) {
        net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        if (nmsItem == null)
            return null;
        try {
            int ID = (int) ench.getClass().getMethod("getId").invoke(ench);

            boolean removed = false;

            NBTTagCompound tag = nmsItem.getTag();
            if (tag != null && tag.hasKey("ench")) {
                NBTTagList nbtTagList = tag.getList("ench", 10);
                for (int t = 0; t < nbtTagList.size(); t++) {
                    short id = nbtTagList.get(t).getShort("id");
                    if (id == ID) {
                        nbtTagList.remove(t);
                        removed = true;
                        break;
                    }
                }

                if (removed)
                    tag.set("ench", nbtTagList);

                nmsItem.setTag(tag);
            }

            if (!removed)
                return null;

            return CraftItemStack.asBukkitCopy(nmsItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a fresh string list from value, replacing any list already under the key. A null
     * value removes the key, and an empty list stores an empty list.
     */
    @Override
    public ItemStack setNBTList(ItemStack item, String key, List<String> value) {
        net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        if (nmsItem == null)
            return item;
        try {

            NBTTagCompound tag = nmsItem.getTag();

            if (tag == null)
                tag = new NBTTagCompound();

            NBTTagList nbtTagList = new NBTTagList();

            if (value != null) {
                for (String one : value) {
                    nbtTagList.add(new NBTTagString(one));
                }
            }

            if (value == null) {
                tag.remove(key);
            } else {
                tag.set(key, nbtTagList);
            }

            nmsItem.setTag(tag);

            return CraftItemStack.asBukkitCopy(nmsItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Replaces resolved with the given int on a copy. An item without a tag throws inside the try,
     * and the original item comes back unchanged.
     */
    @Override
    public ItemStack BookLockState(ItemStack item, int state) {

        net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        try {

            NBTTagCompound tag = nmsItem.getTag();
            tag.remove("resolved");
            tag.setInt("resolved", state);

            nmsItem.setTag(tag);
            return CraftItemStack.asBukkitCopy(nmsItem);
        } catch (Exception e) {
        }
        return item;
    }

    /**
     * With check set and instant build already on, nothing changes and false is returned.
     * Otherwise canInstantlyBuild is set by reflection and true returned, or false when reflection
     * fails.
     */
    @SuppressWarnings("unused")
    @Override
    public boolean changeInstaBuild(Player target, boolean status, boolean check) {
        EntityHuman nmsPlayer = ((CraftPlayer) target).getHandle();

        try {
            PlayerAbilities playerAbilities = nmsPlayer.abilities;

            if (check && nmsPlayer.abilities.canInstantlyBuild)
                return false;

            Field f = playerAbilities.getClass().getDeclaredField("canInstantlyBuild");
            f.setAccessible(true);
            f.setBoolean(playerAbilities, status);
            return true;

        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
        }
        return false;
    }

    /**
     * Sends a game state change packet built from 3 and mode to this client only. The server-side
     * game mode isn't changed, and the result is always true.
     */
    @SuppressWarnings("unused")
    @Override
    public boolean changeGameModePlayerSide(Player target, int mode) {
        CraftPlayer e = (CraftPlayer) target;

        PacketPlayOutGameStateChange packet = new PacketPlayOutGameStateChange(3, mode);
        e.getHandle().playerConnection.sendPacket(packet);
        return true;
    }

    /**
     * Looks the item up through REGISTRY.b and returns the key's string form. If anything throws,
     * it falls back to the Bukkit material name, or an empty string for a null item.
     */
    @Override
    public String getItemMinecraftName(ItemStack item) {
        try {
            net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
            MinecraftKey key = (MinecraftKey) Item.REGISTRY.b((net.minecraft.server.v1_10_R1.Item) nmsItem.getItem());
            return key.toString();
        } catch (Exception e) {
        }
        return item != null ? item.getType().name() : "";
    }

    /**
     * Parses arguments as a Mojangson compound and makes it the whole tag of an NMS copy,
     * replacing any earlier tag. The copy's meta is then set on the stack passed in, so the
     * caller's stack itself changes. On a parse error the copy keeps its old tag, and the stack
     * gets back meta matching what it had.
     */
    @Override
    public ItemStack modifyItemStack(ItemStack stack, String arguments) {
        net.minecraft.server.v1_10_R1.ItemStack item = CraftItemStack.asNMSCopy(stack);
        try {
            item.setTag(MojangsonParser.parse(arguments));
        } catch (MojangsonParseException ex) {
        }
        ItemMeta meta = CraftItemStack.getItemMeta(item);
        stack.setItemMeta(meta);
        return stack;

    }

    /**
     * Setting lastSentExp to -1 makes it differ from any real experience value, so the next
     * comparison sees a change and the bar is resent.
     */
    @Override
    public void updateExpBar(Player p) {
        ((CraftPlayer) p).getHandle().lastSentExp = -1;
    }

    @Override
    public Command getCommand(String cName) {
        return ((CraftServer) Bukkit.getServer()).getCommandMap().getCommand(cName);
    }

    /**
     * Builds a marker armor stand that is never added to a world; callers only send packets about
     * it. Icon lines are moved +0.35 on x and -0.1 on z, made small and given a right-arm pose of
     * (-15, 45, 0), so a loc at x 10, z 5 gives a stand at x 10.35, z 4.9.
     */
    private static EntityArmorStand createStand(Location loc, String name, boolean iconLine) {
        double x = loc.getX();
        double z = loc.getZ();
        if (iconLine) {
            x += 0.35;
            z -= 0.1;
        }

        EntityArmorStand stand = new EntityArmorStand(((CraftWorld) loc.getWorld()).getHandle(), x, loc.getY(), z);

        stand.setInvisible(true);
        stand.setArms(false);
        stand.setMarker(true);
        stand.setNoGravity(true);
        stand.setBasePlate(false);
        stand.setSmall(iconLine);

        if (iconLine)
            stand.setRightArmPose(new Vector3f(-15, 45, 0));

        if (name == null || name.isEmpty()) {
            stand.setCustomNameVisible(false);
        } else {
            stand.setCustomName(Util.CMIChatColor.translateAlternateColorCodes(name));
            // The name is shown only when text remains after colour stripping and it isn't all
            // spaces; a name of three spaces is set but stays hidden.
            stand.setCustomNameVisible(Util.CMIChatColor.stripColor(name).isEmpty() || name.replace(" ", "").isEmpty() ? false : true);
        }

        try {

            // Writes the private field bB by reflection. A missing field prints the trace, and the
            // stand is still returned.
            Field f = stand.getClass().getDeclaredField("bB");
            f.setAccessible(true);
            f.set(stand, 2039583);

        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
            e.printStackTrace();
        }

        return stand;
    }

    /**
     * Sends to this player only: the spawn packet for the stand, its metadata and, for icon lines,
     * the icon as main-hand equipment. The returned watcher keeps the id and the stand for
     * updateHologram and removeHologram, with type staticIcon when an icon was given and plainText
     * otherwise. Any error prints the trace and gives null.
     */
    @Override
    public CMIDataWatcher spawnHologram(Player player, Location loc, String name, ItemStack icon) {
        EntityArmorStand armourStand = createStand(loc, name, icon != null);
        CraftPlayer p = (CraftPlayer) player;
        try {
            p.getHandle().playerConnection.sendPacket(new PacketPlayOutSpawnEntity(armourStand, 78));
            try {
                p.getHandle().playerConnection.sendPacket(new PacketPlayOutEntityMetadata(armourStand.getId(),
                    armourStand.getDataWatcher(), false));

                if (icon != null) {
                    PacketPlayOutEntityEquipment packetPlayOutEntityEquipment = new PacketPlayOutEntityEquipment(armourStand.getId(),
                        EnumItemSlot.MAINHAND, CraftItemStack.asNMSCopy(icon));
                    p.getHandle().playerConnection.sendPacket(packetPlayOutEntityEquipment);
                }
                return new CMIDataWatcher(armourStand.getId(), armourStand, icon != null ? CMIHoloLineType.staticIcon : CMIHoloLineType.plainText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Destroys the entity id on this player's client only; a null id does nothing.
     */
    @Override
    public void removeHologram(Player p, Integer id) {
        if (id == null) {
            return;
        }
        CraftPlayer player = (CraftPlayer) p;

        try {

            PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(new int[] {
                    id
            });
            player.getHandle().playerConnection.sendPacket(packet);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the stand stored in the watcher and sends its full metadata again to this player.
     * The name's colour codes are translated and visibility follows the same rule as in
     * createStand. The equipment packet is sent whatever icon holds.
     */
    @Override
    public void updateHologram(Player player, CMIDataWatcher watcher, String name, ItemStack icon) {
        if (watcher == null) {
            return;
        }

        // The watcher has to hold an EntityArmorStand, as spawnHologram stores it; anything else
        // fails this cast.
        EntityArmorStand stand = (EntityArmorStand) watcher.getStand();

        if (name == null || name.isEmpty()) {
            stand.setCustomNameVisible(false);
        } else {
            stand.setCustomNameVisible(Util.CMIChatColor.stripColor(name).isEmpty() || name.replace(" ", "").isEmpty() ? false : true);
        }

        // The name is set after the visibility flag, and both reach the client together in the one
        // metadata packet below.
        stand.setCustomName(Util.CMIChatColor.translateAlternateColorCodes(name));

        PacketPlayOutEntityMetadata meta = new PacketPlayOutEntityMetadata(watcher.getId(),
            stand.getDataWatcher(), true);

        CraftPlayer p = (CraftPlayer) player;

        try {
            p.getHandle().playerConnection.sendPacket(meta);

            PacketPlayOutEntityEquipment packetPlayOutEntityEquipment = new PacketPlayOutEntityEquipment(watcher.getId(),
                EnumItemSlot.MAINHAND, CraftItemStack.asNMSCopy(icon));
            p.getHandle().playerConnection.sendPacket(packetPlayOutEntityEquipment);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a gravity-less dropped item at loc that exists only on this player's client. A
     * spawn-entity packet is followed by the full metadata, which carries the stack set above. The
     * returned watcher holds the item's id and its data watcher, with type icon.
     */
    @Override
    public CMIDataWatcher makeFloatingIcon(Player player, Location loc, ItemStack icon) {
        EntityPlayer p = ((CraftPlayer) player).getHandle();
        EntityItem item = new EntityItem(((CraftWorld) loc.getWorld()).getHandle());
        item.setItemStack(CraftItemStack.asNMSCopy(icon));
        item.setPosition(loc.getX(), loc.getY(), loc.getZ());
        item.setNoGravity(true);

        PacketPlayOutSpawnEntity packetPlayOutSpawnEntity = new PacketPlayOutSpawnEntity(item, 2, 1);
        p.playerConnection.sendPacket(packetPlayOutSpawnEntity);

        PacketPlayOutEntityMetadata meta = new PacketPlayOutEntityMetadata(item.getId(),
            item.getDataWatcher(), true);
        p.playerConnection.sendPacket(meta);

        return new CMIDataWatcher(item.getId(), item.getDataWatcher(), CMIHoloLineType.icon);
    }

    /**
     * Spawns an entity that exists only on this player's client, as a click target. With
     * isMagmaCube it is an invisible, silent, AI-less magma cube of size 2. Otherwise it is an
     * invisible armor stand. Either way its id is registered in PacketHandler.fakeEntities, so
     * packets carrying that id can be matched back to the FakeInfo. Any exception is printed and
     * null is returned.
     */
    @Override
    public FakeInfo spawnClickable(Player player, Location loc, Object hologram, boolean isMagmaCube) {
        try {

            if (isMagmaCube) {
                EntityMagmaCube cube = new EntityMagmaCube(((CraftWorld) loc.getWorld()).getHandle());
                cube.setInvisible(true);
                cube.setNoGravity(true);

                cube.setAI(false);
                ((EntitySlime) cube).setSize(2);
                // The cube is placed 0.45 below loc and 0.2 toward negative z, so loc at y 64 puts
                // it at y 63.55.
                cube.setLocation(loc.getX(), loc.getY() - 0.45, loc.getZ() - 0.2, 0, 0);

                cube.setCustomNameVisible(false);
                cube.setSilent(true);

                PacketPlayOutSpawnEntityLiving packet = new PacketPlayOutSpawnEntityLiving(cube);
                ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);

                FakeInfo info = new FakeInfo().setObj(hologram).setPlayer(player).setId(cube.getId());
                PacketHandler.fakeEntities.put(cube.getId(), info);

                return info;
            }

            // Armor stands start 0.35 below loc, so y 64 gives 63.65.
            EntityArmorStand stand = new EntityArmorStand(((CraftWorld) loc.getWorld()).getHandle(), loc.getX(), loc.getY() - 0.35, loc.getZ());
            stand.setInvisible(true);
            stand.setArms(false);
            stand.setNoGravity(true);
            stand.setBasePlate(false);

            if (hologram instanceof CMIHologram) {
                // A hologram taller than 1.7 gets a full-size stand moved to 0.75 below loc, so
                // height 2.0 at y 64 gives y 63.25. Heights up to 1.7, and any object that isn't a
                // CMIHologram, keep the small stand at 0.35 below.
                if (((CMIHologram) hologram).getHeight() > 1.7) {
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
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);

            FakeInfo info = new FakeInfo().setObj(hologram).setPlayer(player).setId(stand.getId());
            PacketHandler.fakeEntities.put(stand.getId(), info);

            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void playSound(Player p, Location loc, Sound sound, float volume, float pitch) {
        p.playSound(loc, sound, volume, pitch);
    }

    /**
     * Removes every textures property from the live game profile, then updatePlayerViaPackets
     * sends the profile again without them. Only a null player gives false.
     */
    @Override
    public boolean clearSkin(Player p) {
        if (p == null) {
            return false;
        }

        com.mojang.authlib.GameProfile gameProfile = ((CraftPlayer) p).getProfile();

        gameProfile.getProperties().removeAll("textures");
        updatePlayerViaPackets(p);

        return true;
    }

    /**
     * Makes clients rebuild this player from current server state. All packets are built once up
     * front. The loop then sends a self-refresh to the player and a tab and entity refresh to each
     * other online player who can see them.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void updatePlayerViaPackets(Player p) {

        CraftPlayer craftp = (CraftPlayer) p;
        final CMIUser user = CMI.getInstance().getPlayerManager().getUser(p);

        EntityPlayer nmsCP = craftp.getHandle();

        int entityId = p.getEntityId();

        PacketPlayOutPlayerInfo packetRemove = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, craftp.getHandle());
        PacketPlayOutPlayerInfo packetAdd = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, craftp.getHandle());

        PacketPlayOutEntityDestroy packetDel = new PacketPlayOutEntityDestroy(entityId);
        PacketPlayOutNamedEntitySpawn packetSpawn = new PacketPlayOutNamedEntitySpawn(nmsCP);

        PacketPlayOutEntityEquipment packetPlayOutEntityEquipmentHelm  = new PacketPlayOutEntityEquipment(entityId, EnumItemSlot.HEAD,
            CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Helmet)));
        PacketPlayOutEntityEquipment packetPlayOutEntityEquipmentChest = new PacketPlayOutEntityEquipment(entityId, EnumItemSlot.CHEST,
            CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.ChestPlate)));
        PacketPlayOutEntityEquipment packetPlayOutEntityEquipmentLegs  = new PacketPlayOutEntityEquipment(entityId, EnumItemSlot.LEGS,
            CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Pants)));
        PacketPlayOutEntityEquipment packetPlayOutEntityEquipmentFeet  = new PacketPlayOutEntityEquipment(entityId, EnumItemSlot.FEET,
            CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Boots)));
        PacketPlayOutEntityEquipment packetPlayOutEntityEquipmentMain  = new PacketPlayOutEntityEquipment(entityId, EnumItemSlot.MAINHAND,
            CraftItemStack.asNMSCopy(user.getItemInHand()));
        PacketPlayOutEntityEquipment packetPlayOutEntityEquipmentOff   = new PacketPlayOutEntityEquipment(entityId, EnumItemSlot.OFFHAND,
            CraftItemStack.asNMSCopy(user.getItemInOffHand()));

        PacketPlayOutEntityMetadata metaPacket = new PacketPlayOutEntityMetadata(entityId, craftp.getHandle().getDataWatcher(), true);

        PacketPlayOutAbilities abilityPacket = new PacketPlayOutAbilities(craftp.getHandle().abilities);

        PacketPlayOutMount packetVMount = null;

        if (p.getVehicle() != null) {
            packetVMount = new PacketPlayOutMount(((CraftEntity) p.getVehicle()).getHandle());
        }

        for (Player online : Bukkit.getOnlinePlayers()) {
            PlayerConnection pc = ((CraftPlayer) online).getHandle().playerConnection;

            if (online == p) {

                // Flight state is read before any packet goes out, so the task below can turn
                // flight back on after the respawn.
                boolean aFly = p.isFlying();

                // The player's own tab entry is removed and added again first, so the current
                // profile is in place before the respawn.
                pc.sendPacket(packetRemove);
                pc.sendPacket(packetAdd);

                Location loc = p.getLocation();
                Set<PacketPlayOutPosition.EnumPlayerTeleportFlags> flags = new HashSet<>();

                PacketPlayOutPosition packetPos = new PacketPlayOutPosition(loc.getX(), loc.getY(), loc.getZ(),
                    loc.getYaw(), loc.getPitch(), flags, 0);

                // Respawns the player into their current environment, difficulty, world type and
                // game mode; the position, health, mount, metadata and abilities packets after it
                // put back their current state.
                pc.sendPacket(new PacketPlayOutRespawn(p.getWorld().getEnvironment().getId(),
                    ((CraftPlayer) p).getHandle().getWorld().getDifficulty(), ((CraftPlayer) p).getHandle().getWorld().worldData.getType(), EnumGamemode.getById(p
                        .getGameMode().getValue())));

                pc.sendPacket(packetPos);
                pc.sendPacket(new PacketPlayOutUpdateHealth((float) p.getHealth(),
                    p.getFoodLevel(), p.getSaturation()));

                if (packetVMount != null) {
                    pc.sendPacket(packetVMount);
                }
                pc.sendPacket(metaPacket);
                pc.sendPacket(abilityPacket);

                // Runs on a later server tick. It turns flight back on if it was on, forces the
                // experience bar to be resent through updateExpBar and, for operators, adds the
                // profile to the op list again and recalculates permissions.
                Bukkit.getScheduler().runTask(CMI.getInstance(), new Runnable() {
                    @Override
                    public void run() {
                        if (aFly) {
                            p.setAllowFlight(true);
                            p.setFlying(true);
                        }
                        updateExpBar(p);
                        if (p.isOp()) {
                            ((CraftServer) Bukkit.getServer()).getHandle().addOp(craftp.getProfile());
                            craftp.recalculatePermissions();
                        }
                    }
                });
                continue;
            }

            // Players who can't see p get nothing, so a hidden player stays hidden.
            if (!online.canSee(p))
                continue;
            pc.sendPacket(packetRemove);
            pc.sendPacket(packetAdd);

            // Only viewers closer than the world's player tracking range get the entity destroyed
            // and spawned again. Viewers farther away still get the tab refresh and the packets
            // below.
            if (CMI.getInstance().getUtilManager().getDistance(online.getLocation(), p.getLocation()) < CMI.getInstance().getUtilManager().getPlayerTrackingRange(p.getWorld())) {
                pc.sendPacket(packetDel);
                pc.sendPacket(packetSpawn);
            }

            if (packetVMount != null) {
                pc.sendPacket(packetVMount);
            }
            pc.sendPacket(metaPacket);

            // Equipment comes from the CMIUser's inventory view and is sent after the spawn, so it
            // applies to the newly spawned entity.
            pc.sendPacket(packetPlayOutEntityEquipmentHelm);
            pc.sendPacket(packetPlayOutEntityEquipmentChest);
            pc.sendPacket(packetPlayOutEntityEquipmentLegs);
            pc.sendPacket(packetPlayOutEntityEquipmentFeet);

            pc.sendPacket(packetPlayOutEntityEquipmentMain);
            pc.sendPacket(packetPlayOutEntityEquipmentOff);
        }
    }

    @Override
    public void loadAdvancement(NamespacedKey key, String json) {
    }

    @Override
    public void removeAdvancement(CMIAdvancement advancement) {
    }

    /**
     * Maps the Bukkit effect to a CMIParticle by name and plays it with amount 0, speed 1 and the
     * given colour. The java.awt.Color components are passed to fromBGR in blue, green, red order,
     * matching that method's parameters.
     */
    @Override
    public void playEffect(Player source, Location loc, Effect effect, Color color) {
        CMIEffectManager.CMIParticle particle = CMIEffectManager.CMIParticle.getCMIParticle(effect.name());

        CMIEffect ef = new CMIEffect(particle);

        ef.setAmount(0);
        ef.setSpeed(1F);
        ef.setColor(org.bukkit.Color.fromBGR(color.getBlue(), color.getGreen(), color.getRed()));

        playEffect(source, loc, ef);

        playEffect(source, loc, ef);
    }

    /**
     * Same mapping by name, without a colour, using the given offset, speed and amount.
     */
    @Override
    public void playEffect(Player source, Location loc, Effect effect, float offsetX, float offsetY, float offsetZ, float speed, int amount) {

        CMIEffectManager.CMIParticle particle = CMIEffectManager.CMIParticle.getCMIParticle(effect.name());

        CMIEffect ef = new CMIEffect(particle);

        ef.setAmount(amount);
        ef.setOffset(new org.bukkit.util.Vector(offsetX, offsetY, offsetZ));
        ef.setSpeed(speed);

        playEffect(source, loc, ef);
    }

    @Override
    public void playEffect(Player player, Location loc, CMIEffectManager.CMIParticle particle, float offsetX, float offsetY, float offsetZ, float speed, int amount) {

        CMIEffect ef = new CMIEffect(particle);

        ef.setAmount(amount);
        ef.setOffset(new org.bukkit.util.Vector(offsetX, offsetY, offsetZ));
        ef.setSpeed(speed);

        playEffect(player, loc, ef);
    }

    /**
     * Builds one particle packet for the CMIEffect and sends it to source alone. Nothing is sent
     * for a null location, effect or world, for a particle without an effect, or when no
     * EnumParticle can be matched.
     */
    @Override
    public void playEffect(Player source, Location loc, CMIEffect effect) {
        if (loc == null || effect == null || loc.getWorld() == null)
            return;

        PacketPlayOutWorldParticles packet = null;

        // Particles with no effect behind them end here, before any lookup is done.
        if (effect.getParticle().getEffect() == null)
            return;

        if (effect.getParticle().isParticle()) {

            Particle part = effect.getParticle().getParticle();

            // The EnumParticle found on the first call is stored back on the CMIParticle below, so
            // later calls skip the name search.
            EnumParticle en = effect.getParticle().getEnumParticle() == null ? null : (EnumParticle) effect.getParticle().getEnumParticle();

            int[] extra = effect.getParticle().getExtra();

            if (en == null) {
                // Finds the first constant whose name equals the Bukkit particle name, the CMI
                // name or the secondary name, with underscores dropped and case ignored:
                // water_drop and WATER_DROP both reduce to waterdrop. For each constant the three
                // names are tried in that order.
                for (EnumParticle one : EnumParticle.values()) {
                    if (part.name().replace("_", "").equalsIgnoreCase(one.toString().replace("_", ""))) {
                        en = one;
                        // When the effect carries a data type, extra becomes a single zero
                        // element.
                        if (effect.getParticle().getEffect().getData() != null) {
                            if (effect.getParticle().getEffect().equals(Material.class)) {
                                extra = new int[1];
                            } else
                                extra = new int[1];
                        }
                        break;
                    }

                    if (effect.getParticle().getName().replace("_", "").equalsIgnoreCase(one.toString().replace("_", ""))) {
                        en = one;
                        if (effect.getParticle().getEffect().getData() != null) {
                            if (effect.getParticle().getEffect().equals(Material.class)) {
                                extra = new int[1];
                            } else
                                extra = new int[1];
                        }
                        break;
                    }

                    if (effect.getParticle().getSecondaryName().replace("_", "").equalsIgnoreCase(one.toString().replace("_", ""))) {
                        en = one;
                        if (effect.getParticle().getEffect().getData() != null) {
                            if (effect.getParticle().getEffect().equals(Material.class)) {
                                extra = new int[1];
                            } else
                                extra = new int[1];
                        }
                        break;
                    }
                }

                // Without data, extra ends as an empty array rather than null.
                if (extra == null) {
                    extra = new int[] {};
                }
            }

            if (en == null) {
                return;
            }

            if (effect.getParticle().getEnumParticle() == null) {
                effect.getParticle().setEnumParticle(en);
                effect.getParticle().setExtra(extra);
            }

            // Coordinates and offsets are narrowed to float for the packet.
            packet = new PacketPlayOutWorldParticles(en, true, (float) loc.getX(), (float) loc.getY(), (float) loc.getZ(),
                (float) effect.getOffset().getX(), (float) effect.getOffset().getY(),
                (float) effect.getOffset().getZ(), effect.getSpeed(), effect.getAmount(), extra);
        }

        CraftPlayer p = (CraftPlayer) source;

        // A player without a connection, or in a different world from loc, gets nothing. packet is
        // still null when the particle isn't a plain particle, and that case also ends here.
        if (p.getHandle().playerConnection == null)
            return;

        if (!loc.getWorld().equals(p.getWorld()))
            return;

        if (packet == null)
            return;

        p.getHandle().playerConnection.sendPacket(packet);
    }

    /**
     * Returns false, with nothing moved, when the player is dead or at 0 health, has no
     * connection, or has passengers (isVehicle). Otherwise the player is dismounted, and any open
     * container other than their own inventory is closed, before the move.
     */
    @Override
    public boolean forceTeleport(Player player, Location loc) {

        EntityPlayer entity = ((CraftPlayer) player).getHandle();
        if (entity.getHealth() == 0 || entity.dead) {
            return false;
        }

        if (entity.playerConnection == null) {
            return false;
        }

        if (entity.isVehicle()) {
            return false;
        }

        Location from = player.getLocation();
        Location to = loc;

        entity.stopRiding();

        WorldServer fromWorld = ((CraftWorld) from.getWorld()).getHandle();
        WorldServer toWorld = ((CraftWorld) to.getWorld()).getHandle();

        if (((CraftPlayer) player).getHandle().activeContainer != ((CraftPlayer) player).getHandle().defaultContainer)
            ((CraftPlayer) player).getHandle().closeInventory();

        // Within one world, the connection teleports the player directly. Across worlds, the
        // player list moves them to the target world's dimension at loc.
        if (fromWorld == toWorld) {
            entity.playerConnection.teleport(to);
        } else {
            ((CraftServer) Bukkit.getServer()).getHandle().moveToWorld(entity, toWorld.dimension, true, to, true);
        }
        return true;
    }

    /**
     * Always returns an empty map.
     */
    @SuppressWarnings("deprecation")
    @Override
    public HashMap<BlockStateType, String> getBlockStates(Block b) {
        HashMap<BlockStateType, String> data = new HashMap<>();

        return data;
    }

    /**
     * An air block gets min (1, 1, 1) and max (0, 0, 0), an inverted box with min above max.
     * Otherwise the bounds from the block's a method are copied into the box. A null result or a
     * missing method leaves the box as it was.
     */
    @Override
    public CMIHitBox getBlockHitBox(CMIHitBox box) {

        try {
            Block b = box.getBlock();
            if (CMIMaterial.isAir(b.getType())) {
                box.setMin(new org.bukkit.util.Vector(1, 1, 1));
                box.setMax(new org.bukkit.util.Vector(0, 0, 0));
                return box;
            }

            BlockPosition bp = new BlockPosition(b.getX(), b.getY(), b.getZ());
            WorldServer ws = ((CraftWorld) b.getWorld()).getHandle();
            IBlockData ibd = ws.getType(bp);

            net.minecraft.server.v1_10_R1.Block type = ibd.getBlock();
            AxisAlignedBB aabb = type.a(ibd, ws, bp);

            if (aabb == null)
                return box;

            box.setMin(new org.bukkit.util.Vector(aabb.a, aabb.b, aabb.c));
            box.setMax(new org.bukkit.util.Vector(aabb.d, aabb.e, aabb.f));

        } catch (NoSuchMethodError e) {
        }
        return box;
    }

    /**
     * A null entity gets the same inverted box as air in getBlockHitBox; otherwise the handle's
     * bounding box is copied in.
     */
    @Override
    public CMIHitBox getEntityHitBox(CMIHitBox box) {
        try {
            Entity b = box.getEntity();
            if (b == null) {
                box.setMin(new org.bukkit.util.Vector(1, 1, 1));
                box.setMax(new org.bukkit.util.Vector(0, 0, 0));
                return box;
            }
            net.minecraft.server.v1_10_R1.AxisAlignedBB aabb = ((CraftEntity) b).getHandle().getBoundingBox();

            box.setMin(new org.bukkit.util.Vector(aabb.a, aabb.b, aabb.c));
            box.setMax(new org.bukkit.util.Vector(aabb.d, aabb.e, aabb.f));

        } catch (NoSuchMethodError e) {
        }
        return box;
    }

    /**
     * Traces from eye height along the view direction for distance blocks, clamped to the range 1
     * to 120, so 0 becomes 1 and 200 becomes 120. Standing at y 64 with eye height 1.62, looking
     * straight down with distance 5, the end point is at y 60.62.
     */
    @Override
    public Block getBlockLookingAt(Player player, int distance, boolean liquids) {
        if (player == null)
            return null;
        if (distance < 1)
            distance = 1;
        if (distance > 120)
            distance = 120;

        Location source = player.getLocation().clone().add(0, player.getEyeHeight(), 0);
        org.bukkit.util.Vector start = source.toVector();
        org.bukkit.util.Vector direction = source.getDirection().normalize().multiply(distance);
        org.bukkit.util.Vector end = start.clone().add(direction);
        return getBlockLookingAt(player.getWorld(), start, end, liquids);
    }

    @Override
    public Block getBlockLookingAt(World world, org.bukkit.util.Vector start, org.bukkit.util.Vector end, boolean liquids) {
        // Returns the world block at the position the trace result's a method gives, or null when
        // the trace hits nothing.
        MovingObjectPosition m = ((CraftWorld) world).getHandle().rayTrace(
            new Vec3D(start.getX(), start.getY(), start.getZ()),
            new Vec3D(end.getX(), end.getY(), end.getZ()), liquids);
        return m == null ? null : world.getBlockAt(m.a().getX(), m.a().getY(), m.a().getZ());
    }

    /**
     * Builds an unconnected EntityPlayer with the real player's UUID and the given name, passes
     * the real entity id to its h method, and sets its list name to the user's colour-translated
     * display name. Nothing is sent here; sendPacketsForTablistSort sends it.
     */
    @Override
    public Object createFakeEntityForTablist(Player player, String name) {
        CMIUser user = CMI.getInstance().getPlayerManager().getUser(player);
        MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
        WorldServer worldServer = server.getWorldServer(0);
        GameProfile gameProfile = new GameProfile(player.getUniqueId(), name);

        EntityPlayer entityPlayer = new EntityPlayer(server, worldServer, gameProfile,
            new PlayerInteractManager(worldServer));

        entityPlayer.getBukkitEntity().getHandle().h(player.getEntityId());

        try {
            entityPlayer.listName = new ChatComponentText(Util.CMIChatColor.translateAlternateColorCodes(user.getDisplayName()));
        } catch (IllegalArgumentException | SecurityException e) {
            e.printStackTrace();
        }

        return entityPlayer;
    }

    /**
     * Removes this entry from the viewer's tablist and adds it back only when the viewer can see
     * the target, so a hidden target drops out of the list.
     */
    @Override
    public void sendPacketsForTablistSort(Player viewer, Player target, Object entityObj) {

        EntityPlayer entity = (EntityPlayer) entityObj;
        PacketPlayOutPlayerInfo packet = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, entity);
        ((CraftPlayer) viewer).getHandle().playerConnection.sendPacket(packet);

        if (viewer.canSee(target)) {
            PacketPlayOutPlayerInfo packet1 = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, entity);
            ((CraftPlayer) viewer).getHandle().playerConnection.sendPacket(packet1);
        }
    }
}
