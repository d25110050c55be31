/*
 * Provides the NMS operations by working directly with the server's internal classes where the
 * plain Bukkit API offers no equivalent. Offline player data follows one path: the compressed NBT
 * file under the first world's playerdata folder is read whole, the tag is edited in memory, and
 * the whole file is written back. Item edits convert the Bukkit stack to an internal copy, change
 * its tag and convert it back, so the caller receives a new stack. Holograms, clickable entities
 * and tablist entries are entities that are built but never added to a world, and only their
 * packets reach one player. The class keeps no fields of its own; the state it shares lives in
 * PacketHandler.fakeEntities and in the server's player list and advancement registry.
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
import com.Quarilor.CMI.Modules.Particl.CMIEffectManager.CMIParticle;
import com.Quarilor.CMI.utils.CMIEncoder;
import com.Quarilor.CMI.utils.NBT;
import com.Quarilor.CMI.utils.Util;
import com.google.common.collect.ImmutableMap;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.PropertyMap;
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
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.v1_13_R2.Advancement;
import net.minecraft.server.v1_13_R2.AdvancementDataWorld;
import net.minecraft.server.v1_13_R2.AxisAlignedBB;
import net.minecraft.server.v1_13_R2.BlockDataAbstract;
import net.minecraft.server.v1_13_R2.BlockPosition;
import net.minecraft.server.v1_13_R2.ChatComponentText;
import net.minecraft.server.v1_13_R2.ChatDeserializer;
import net.minecraft.server.v1_13_R2.CriterionTriggers;
import net.minecraft.server.v1_13_R2.DamageSource;
import net.minecraft.server.v1_13_R2.DimensionManager;
import net.minecraft.server.v1_13_R2.EntityArmorStand;
import net.minecraft.server.v1_13_R2.EntityHuman;
import net.minecraft.server.v1_13_R2.EntityItem;
import net.minecraft.server.v1_13_R2.EntityLiving;
import net.minecraft.server.v1_13_R2.EntityMagmaCube;
import net.minecraft.server.v1_13_R2.EntityPlayer;
import net.minecraft.server.v1_13_R2.EnumDirection.EnumAxis;
import net.minecraft.server.v1_13_R2.EnumGamemode;
import net.minecraft.server.v1_13_R2.EnumItemSlot;
import net.minecraft.server.v1_13_R2.EnumProtocolDirection;
import net.minecraft.server.v1_13_R2.FluidCollisionOption;
import net.minecraft.server.v1_13_R2.IBlockData;
import net.minecraft.server.v1_13_R2.IBlockState;
import net.minecraft.server.v1_13_R2.Items;
import net.minecraft.server.v1_13_R2.LocaleLanguage;
import net.minecraft.server.v1_13_R2.MinecraftKey;
import net.minecraft.server.v1_13_R2.MinecraftServer;
import net.minecraft.server.v1_13_R2.MobEffect;
import net.minecraft.server.v1_13_R2.MobEffects;
import net.minecraft.server.v1_13_R2.MojangsonParser;
import net.minecraft.server.v1_13_R2.MovingObjectPosition;
import net.minecraft.server.v1_13_R2.NBTCompressedStreamTools;
import net.minecraft.server.v1_13_R2.NBTTagCompound;
import net.minecraft.server.v1_13_R2.NBTTagDouble;
import net.minecraft.server.v1_13_R2.NBTTagFloat;
import net.minecraft.server.v1_13_R2.NBTTagInt;
import net.minecraft.server.v1_13_R2.NBTTagList;
import net.minecraft.server.v1_13_R2.NBTTagString;
import net.minecraft.server.v1_13_R2.NetworkManager;
import net.minecraft.server.v1_13_R2.PacketPlayOutAbilities;
import net.minecraft.server.v1_13_R2.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_13_R2.PacketPlayOutEntityEffect;
import net.minecraft.server.v1_13_R2.PacketPlayOutEntityEquipment;
import net.minecraft.server.v1_13_R2.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_13_R2.PacketPlayOutGameStateChange;
import net.minecraft.server.v1_13_R2.PacketPlayOutMapChunk;
import net.minecraft.server.v1_13_R2.PacketPlayOutMount;
import net.minecraft.server.v1_13_R2.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_13_R2.PacketPlayOutPlayerInfo;
import net.minecraft.server.v1_13_R2.PacketPlayOutPosition;
import net.minecraft.server.v1_13_R2.PacketPlayOutRespawn;
import net.minecraft.server.v1_13_R2.PacketPlayOutScoreboardTeam;
import net.minecraft.server.v1_13_R2.PacketPlayOutSpawnEntity;
import net.minecraft.server.v1_13_R2.PacketPlayOutSpawnEntityLiving;
import net.minecraft.server.v1_13_R2.PacketPlayOutUpdateHealth;
import net.minecraft.server.v1_13_R2.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_13_R2.PlayerAbilities;
import net.minecraft.server.v1_13_R2.PlayerConnection;
import net.minecraft.server.v1_13_R2.PlayerInteractManager;
import net.minecraft.server.v1_13_R2.PlayerList;
import net.minecraft.server.v1_13_R2.StatisticList;
import net.minecraft.server.v1_13_R2.Vec3D;
import net.minecraft.server.v1_13_R2.Vector3f;
import net.minecraft.server.v1_13_R2.VoxelShape;
import net.minecraft.server.v1_13_R2.WorldServer;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Particle.DustOptions;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.ShulkerBox;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_13_R2.CraftChunk;
import org.bukkit.craftbukkit.v1_13_R2.CraftParticle;
import org.bukkit.craftbukkit.v1_13_R2.CraftServer;
import org.bukkit.craftbukkit.v1_13_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_13_R2.block.CraftBlock;
import org.bukkit.craftbukkit.v1_13_R2.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_13_R2.chunkio.ChunkIOExecutor;
import org.bukkit.craftbukkit.v1_13_R2.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_13_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_13_R2.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_13_R2.scoreboard.CraftScoreboardManager;
import org.bukkit.craftbukkit.v1_13_R2.util.CraftNamespacedKey;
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

public class v1_13_R2 implements NMS {

    /**
     * Builds a server player entity for a user who may be offline and returns its Bukkit view with
     * the saved data loaded. Any exception during construction or loading ends in null. The method
     * is synchronized on this instance, so two calls never build entities at the same time.
     */
    @Override
    public synchronized Player getPlayer(CMIUser user) {
        try {
            // The profile pairs the user's UUID with the name returned by getName(false), so the
            // loaded data file is the one keyed by that UUID.
            GameProfile gameprofile = new GameProfile(user.getUniqueId(),
                user.getName(false));
            MinecraftServer minecraftServer = ((CraftServer) Bukkit.getServer())
                .getServer();
            // A player entity has to be constructed in some world, so the first world from the
            // server's list is used as its host.
            WorldServer worldServer = minecraftServer.getWorlds().iterator()
                .next();
            Player loadPlayer = new EntityPlayer(minecraftServer, worldServer,
                gameprofile, new PlayerInteractManager(worldServer)).
                getBukkitEntity();
            if (loadPlayer == null)
                return null;
            // loadData fills the new entity from its saved player file; without this call the
            // returned player would carry only default values.
            loadPlayer.loadData();
            return loadPlayer;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Creates a player entity for the plugin's fake user, gives it a connection and marks it as
     * operator. Commands or messages aimed at a player can then run through it. Any exception
     * yields null.
     */
    @Override
    public synchronized Player createFakeOperator() {
        try {
            GameProfile gameprofile = new GameProfile(CMI.getInstance()
                .getPlayerManager().getFakeUserUUID(),
                CMI.getInstance().getPlayerManager().getFakeUserName());
            MinecraftServer minecraftServer = ((CraftServer) Bukkit.getServer())
                .getServer();
            WorldServer worldServer = minecraftServer.getWorlds().iterator()
                .next();
            EntityPlayer loadPlayer = new EntityPlayer(minecraftServer,
                worldServer, gameprofile, new PlayerInteractManager(
                    worldServer));

            // The connection is attached by hand because the entity never passes through a real
            // login, so code that reaches playerConnection would otherwise find null.
            loadPlayer.playerConnection = new PlayerConnection(
                minecraftServer,
                new NetworkManager(EnumProtocolDirection.SERVERBOUND),
                loadPlayer);

            // A socket address is set on the network manager so lookups of the player's address
            // find a value instead of null.
            loadPlayer.playerConnection.networkManager.socketAddress =
                new InetSocketAddress("127.0.0.1", 25566);

            // The Bukkit wrapper is taken only after the connection exists, so the wrapper sees
            // the fully prepared entity.
            Player bplayer = loadPlayer.getBukkitEntity();
            bplayer.setOp(true);

            return bplayer;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Detaches a player entity that was loaded for an offline player, removing it from the world,
     * the chunk map, the server player list and the scoreboard manager.
     */
    @Override
    public void unloadData(final Player player) {
        // Online players return at once, so a live session is never torn down; a null player is
        // likewise ignored.
        if (player == null || player.isOnline()) {
            return;
        }

        // The steps below act on the server handle because the Bukkit wrapper exposes none of
        // these removals.
        EntityPlayer entityplayer = ((CraftPlayer) player).getHandle();

        entityplayer.getWorldServer().kill(entityplayer);
        entityplayer.getWorldServer().getPlayerChunkMap()
            .removePlayer(entityplayer);

        entityplayer.getAdvancementData().a();

        // Removing the entity from the players list keeps offline lookups from being counted as
        // connected players.
        PlayerList playerlist = ((CraftServer) Bukkit.getServer())
            .getServer().getPlayerList();
        playerlist.players.remove(entityplayer);

        CraftScoreboardManager scoreboardManager = ((CraftServer) Bukkit
            .getServer()).getScoreboardManager();
        scoreboardManager.removePlayer(entityplayer.getBukkitEntity());

        // The chunk IO pool is resized after the removal, so it matches the reduced player count.
        ChunkIOExecutor.adjustPoolSize(playerlist.getPlayerCount());
    }

    /**
     * Reads the whole compressed tag from the given file. A missing file or any read error yields
     * null, and callers treat null as "nothing to edit".
     */
    public NBTTagCompound getNBTTagC(File file) {
        NBTTagCompound nbttagcompound = null;
        try {
            FileInputStream fileinputstream = new FileInputStream(file);
            nbttagcompound = NBTCompressedStreamTools
                .a(fileinputstream);
            fileinputstream.close();
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
        return nbttagcompound;
    }

    /**
     * Same read as the File overload, but the path comes from getFile(player), so it works only
     * for a player whose data file exists.
     */
    public NBTTagCompound getNBTTagC(Player player) {
        File file = getFile(player);

        NBTTagCompound nbttagcompound = null;

        try {
            FileInputStream fileinputstream = new FileInputStream(file);

            nbttagcompound = NBTCompressedStreamTools
                .a(fileinputstream);

            fileinputstream.close();
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
        return nbttagcompound;
    }

    /**
     * The data file sits at <first world folder>/playerdata/<uuid>.dat, so for a player with UUID
     * U it is playerdata/U.dat inside the first loaded world's folder.
     */
    public File getFile(Player player) {
        return new File(Bukkit.getWorlds().get(0).getWorldFolder(),
            "playerdata" + File.separator + player.getUniqueId() + ".dat");
    }

    /**
     * Returns the world name stored in a player data file by rebuilding the world UUID from its
     * two stored halves. An unreadable file yields null.
     */
    @Override
    public String getWorldName(File file) {

        NBTTagCompound tag = getNBTTagC(file);

        if (tag == null)
            return null;

        // The UUID constructor takes the most significant half first, matching how
        // setLocationWorld writes WorldUUIDMost and WorldUUIDLeast.
        UUID uid = new UUID(getUUIDWorldMost(tag), getUUIDWorldLeast(tag));

        return CMI.getInstance().getUtilManager().getWorldName(uid);
    }

    /**
     * Rebuilds a Location from a player data tag by joining the world, the Pos list and the
     * Rotation list. If no loaded world has the stored UUID, the world part is null.
     */
    public Location getMiscLocation(NBTTagCompound tag) {

        World world = getLocationWorld(tag);

        // Position and view come back as separate arrays, slots 0 to 2 holding x, y, z and slots 0
        // to 1 holding yaw and pitch.
        double[] pos = getLocationPosition(tag);
        Float[] look = getLocationView(tag);

        Location loc = new Location(world, pos[0], pos[1], pos[2]);
        // Rotation is stored as [yaw, pitch]
        loc.setYaw(look[0]);
        loc.setPitch(look[1]);

        return loc;
    }

    /**
     * Slots 0, 1 and 2 are filled from list entries 0, 1 and 2 of Pos, which is fetched with
     * element type 6. That is the list type setLocationPosition builds with NBTTagDouble, in the
     * same x, y, z order.
     */
    public double[] getLocationPosition(NBTTagCompound tag) {
        double[] locationDouble = new double[3];
        NBTTagList nbttaglist = tag.getList("Pos", 6);
        locationDouble[0] = nbttaglist.k(0);
        locationDouble[1] = nbttaglist.k(1);
        locationDouble[2] = nbttaglist.k(2);
        return locationDouble;
    }

    /**
     * Rotation is fetched with element type 5, the type setLocationView builds with NBTTagFloat.
     * Entry 0 lands in slot 0 and entry 1 in slot 1.
     */
    public Float[] getLocationView(NBTTagCompound tag) {
        Float[] locationFloat = new Float[2];
        NBTTagList nbttaglist1 = tag.getList("Rotation", 5);
        locationFloat[0] = nbttaglist1.l(0);
        locationFloat[1] = nbttaglist1.l(1);
        return locationFloat;
    }

    /**
     * Moves an offline player's saved position by rewriting the file in place. If the file cannot
     * be read, nothing is written.
     */
    @Override
    public void setMiscLocation(File file, Location loc) {

        NBTTagCompound tag = getNBTTagC(file);
        if (tag == null)
            return;

        tag = setMiscLocation(loc, tag);

        saveData(tag, file);
    }

    /**
     * Same as the File overload, but both the read and the save use the path derived from the
     * player's UUID.
     */
    @Override
    public void setMiscLocation(Player target, Location loc) {
        NBTTagCompound tag = getNBTTagC(target);
        if (tag == null)
            return;
        tag = setMiscLocation(loc, tag);
        saveData(tag, target);
    }

    /**
     * Writes the Dimension int and returns the same tag, so the setters can be chained inside
     * setMiscLocation.
     */
    private static NBTTagCompound setDimension(NBTTagCompound tag, int c) {
        tag.setInt("Dimension", c);

        return tag;
    }

    /**
     * Parameter l1 carries the least significant half and l2 the most significant half. For a
     * world UUID with halves M (most) and L (least), the caller passes L then M, which stores
     * WorldUUIDMost=M and WorldUUIDLeast=L.
     */
    private static NBTTagCompound setLocationWorld(NBTTagCompound tag,
        long l1, long l2) {

        // Both halves are written to the same tag object; reassigning tag only carries the
        // returned reference forward.
        tag = setUUIDWorldMost(tag, l2);
        tag = setUUIDWorldLeast(tag, l1);
        return tag;
    }

    private static NBTTagCompound setUUIDWorldLeast(NBTTagCompound tag,
        long l1) {
        tag.setLong("WorldUUIDLeast", l1);
        return tag;
    }

    /**
     * Reads lastKnownName from the nested "bukkit" compound of a player data tag.
     */
    public static String getName(NBTTagCompound tag) {
        return tag.getCompound("bukkit").getString("lastKnownName");
    }

    private static NBTTagCompound setUUIDWorldMost(NBTTagCompound tag,
        long l2) {
        tag.setLong("WorldUUIDMost", l2);
        return tag;
    }

    /**
     * Resolves the stored world UUID among the loaded worlds; null means no loaded world matches.
     */
    public static World getLocationWorld(NBTTagCompound tag) {
        return Bukkit.getWorld(new UUID(getUUIDWorldMost(tag),
            getUUIDWorldLeast(tag)));
    }

    private static long getUUIDWorldMost(NBTTagCompound tag) {
        return tag.getLong("WorldUUIDMost");
    }

    private static long getUUIDWorldLeast(NBTTagCompound tag) {
        return tag.getLong("WorldUUIDLeast");
    }

    /**
     * Overwrites the four location parts of a player tag: world UUID halves, Dimension, Pos and
     * Rotation. The location must have a non-null world, because each part reads from it.
     */
    public NBTTagCompound setMiscLocation(Location loc, NBTTagCompound tag) {

        tag = setLocationWorld(
            tag,
            loc.getWorld().getUID().getLeastSignificantBits(),
            loc.getWorld().getUID().getMostSignificantBits()
        );
        // The Dimension value is the numeric id of the world's environment, so it follows the
        // target world rather than the old one.
        tag = setDimension(tag, loc.getWorld().getEnvironment().getId());
        tag = setLocationPosition(tag, loc.getX(), loc.getY(), loc.getZ());
        tag = setLocationView(tag, loc.getYaw(), loc.getPitch());

        return tag;

    }

    /**
     * Replaces the Pos entry with a new three-element double list in x, y, z order; any previous
     * list is discarded rather than edited.
     */
    public static NBTTagCompound setLocationPosition(NBTTagCompound tag,
        double x, double y, double z) {

        NBTTagList list = new NBTTagList();
        list.add(new NBTTagDouble(x));
        list.add(new NBTTagDouble(y));
        list.add(new NBTTagDouble(z));

        tag.set("Pos", list);

        return tag;
    }

    /**
     * x and y receive yaw and pitch, in that order, as setMiscLocation passes them.
     */
    public static NBTTagCompound setLocationView(NBTTagCompound tag,
        float x, float y) {

        NBTTagList list = new NBTTagList();
        list.add(new NBTTagFloat(x));
        list.add(new NBTTagFloat(y));

        tag.set("Rotation", list);

        return tag;

    }

    /**
     * Overwrites the whole file with the compressed tag. A null tag writes nothing, and every
     * exception is swallowed, so callers cannot detect a failed save.
     */
    public static void saveData(NBTTagCompound tag, File file) {
        if (tag != null) {
            try {
                FileOutputStream fos = new FileOutputStream(file);
                NBTCompressedStreamTools.a(tag, fos);
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same as the File overload, with the path taken from getFile(target).
     */
    public void saveData(NBTTagCompound tag, Player target) {
        if (tag != null) {
            try {
                FileOutputStream fos = new FileOutputStream(getFile(target));
                NBTCompressedStreamTools.a(tag, fos);
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Acts on the saved data file, not on the live player's effects, so it is meant for players
     * who are offline.
     */
    @Override
    public void clearPotionEffects(Player player) {
        clearPotionEffects(getFile(player));
    }

    /**
     * Drops the whole ActiveEffects entry and saves. An unreadable file leaves everything
     * unchanged.
     */
    public void clearPotionEffects(File file) {
        NBTTagCompound originalTag = getNBTTagC(file);
        if (originalTag == null)
            return;

        // Removing the key clears every stored effect at once, rather than emptying the list entry
        // by entry.
        originalTag.remove("ActiveEffects");

        saveData(originalTag, file);
    }

    /**
     * Works on the player's saved file rather than on live effects; the File overload does the
     * actual editing.
     */
    @Override
    public void setPotionEffects(Player player, PotionEffect pef) {
        File file = getFile(player);

        setPotionEffects(pef, file);
    }

    /**
     * Inserts or updates one effect in a saved player file. The first entry whose Id matches the
     * effect type is overwritten in place; if none matches, a new compound is appended. The file
     * is then rewritten as a whole.
     */
    public void setPotionEffects(PotionEffect pef, File file) {

        NBTTagCompound originalTag = getNBTTagC(file);
        if (originalTag == null)
            return;

        // ActiveEffects is read as a list of compounds (type 10), the same element type the new
        // entries below are built as.
        NBTTagList effects = originalTag.getList("ActiveEffects", 10);
        boolean was = false;

        for (int i = 0; i < effects.size(); i++) {
            NBTTagCompound effectTag = effects.getCompound(i);

            // Entries are matched by their Id byte. The scan stops at the first match, so any
            // later entry with the same Id is left as it was.
            if (effectTag.getByte("Id") != pef.getType().getId())
                continue;

            was = true;

            effectTag.setByte("Ambient", (byte) (pef.isAmbient() ? 1 : 0));
            effectTag.setByte("Amplifier", (byte) pef.getAmplifier());
            effectTag.setInt("Duration", pef.getDuration());
            effectTag.setByte("ShowParticles",
                (byte) (pef.hasParticles() ? 1 : 0));

            effects.a(i, effectTag);
            break;
        }

        // A new entry carries all five keys, including Id, which an updated entry already had.
        if (!was) {

            NBTTagCompound effectTag = new NBTTagCompound();
            effectTag.setByte("Ambient", (byte) (pef.isAmbient() ? 1 : 0));
            effectTag.setByte("Amplifier", (byte) pef.getAmplifier());
            effectTag.setInt("Duration", pef.getDuration());
            effectTag.setByte("Id", (byte) pef.getType().getId());
            effectTag.setByte("ShowParticles",
                (byte) (pef.hasParticles() ? 1 : 0));

            effects.add(effectTag);
        }

        // The list is stored back under its key, which matters when it did not come from the tag;
        // after that, the whole file is rewritten.
        originalTag.set("ActiveEffects", effects);

        saveData(originalTag, file);

    }

    /**
     * Reinitialises lighting for the chunk handle, then walks block columns starting at the
     * chunk's origin. For each column it visits every y from 0 up to the highest block and passes
     * that position to the world handle.
     */
    @Override
    public void relightChunk(org.bukkit.Chunk chunk) {

        ((CraftChunk) chunk).getHandle().initLighting();
        World world = chunk.getWorld();
        WorldServer nmsWorld = ((CraftWorld) world).getHandle();

        nmsWorld.getTileEntity(new BlockPosition(0, 0, 0));
        // Chunk indices become block coordinates by multiplying by 16; chunk x 3 starts at block x
        // 48, and chunk z -2 at block z -32.
        int x = chunk.getX() * 16;
        int z = chunk.getZ() * 16;

        for (int x1 = x; x1 <= x + 16; x1++) {
            for (int z1 = z; z1 <= z + 16; z1++) {
                int maxHeight = world.getHighestBlockYAt(x1, z1);
                for (int y = 0; y <= maxHeight; y++)
                    nmsWorld.r(new BlockPosition(x1, y, z1));
            }
        }
    }

    /**
     * Sends one player a fresh map-chunk packet built from the chunk's current handle. The
     * server's own chunk tracking for that player is not touched.
     */
    @Override
    public void resendChunk(Chunk chunk, Player player) {
        ((CraftPlayer) player).getHandle().playerConnection
            .sendPacket(new PacketPlayOutMapChunk(((CraftChunk) chunk)
                .getHandle(),
                65535));
    }

    /**
     * Builds the same map-chunk packet as resendChunk; only the second argument differs, 0 here
     * against 65535 there.
     */
    @Override
    public void unloadChunk(Chunk chunk, Player player) {
        ((CraftPlayer) player).getHandle().playerConnection
            .sendPacket(new PacketPlayOutMapChunk(((CraftChunk) chunk)
                .getHandle(),
                0));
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
     * Builds, but does not fire, a place event in which the placed block and the block placed
     * against are the same sign block. The item is a new stack of the block's type, building is
     * allowed, and the hand is the main hand.
     */
    @Override
    public BlockPlaceEvent createSignEvent(Block block, Sign oldstate,
        Player player) {
        return new BlockPlaceEvent(block, oldstate, block,
            new ItemStack(block.getType()), player, true,
            EquipmentSlot.HAND);
    }

    /**
     * Builds the same event as createSignEvent from the same arguments.
     */
    @Override
    public BlockPlaceEvent placeSignEvent(Block block, Sign oldstate,
        Player player) {
        return new BlockPlaceEvent(block, oldstate, block,
            new ItemStack(block.getType()),
            player, true, EquipmentSlot.HAND);
    }

    /**
     * Unlike the sign variants, the block placed against is the one directly below, found by
     * shifting the location down by 1.
     */
    @Override
    public BlockPlaceEvent placeBlockEvent(Block block, Player player) {
        return new BlockPlaceEvent(block,
            block.getState(),
            block.getLocation().add(0D, -1D, 0D).getBlock(),
            new ItemStack(block.getType()), player, true, EquipmentSlot.HAND);
    }

    /**
     * Sets the server's player limit by writing the maxPlayers field through reflection. If the
     * field cannot be found or written, the stack trace is printed and the limit stays as it was.
     */
    @Override
    public void changePlayerLimit(int limit) {
        MinecraftServer minecraftServer = ((CraftServer) Bukkit.getServer())
            .getServer();
        try {
            PlayerList pl = minecraftServer.getPlayerList();
            // The field is looked up on the superclass of the runtime player-list class, because
            // getDeclaredField only sees fields declared on that exact class.
            Field max = pl.getClass().getSuperclass()
                .getDeclaredField("maxPlayers");
            max.setAccessible(true);
            max.setInt(pl, limit);

        } catch (NoSuchFieldException | SecurityException
            | IllegalArgumentException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one attribute modifier compound per Attribute to the item's AttributeModifiers list
     * and returns a new Bukkit stack built from the edited copy. Modifiers already present are
     * kept, and the stack passed in is not changed.
     */
    @Override
    public ItemStack addAttributes(List<Attribute> attributes,
        ItemStack stack) {

        // An empty attribute list returns the input stack itself, not a copy.
        if (attributes.isEmpty())
            return stack;

        net.minecraft.server.v1_13_R2.ItemStack nmsTaggedStack = CraftItemStack
            .asNMSCopy(stack);

        // If no internal copy can be made, the input stack is returned unchanged.
        if (nmsTaggedStack == null)
            return stack;

        NBTTagCompound tag = null;
        if (nmsTaggedStack.hasTag()) {
            tag = nmsTaggedStack.getTag();
        }
        // An item without a tag is given an empty one, so the list below always has a compound to
        // live in.
        if (tag == null) {
            nmsTaggedStack.setTag(new NBTTagCompound());
            tag = nmsTaggedStack.getTag();
        }

        // Existing modifiers are read as compounds (type 10) and the new ones are appended after
        // them; for example, two existing entries plus three attributes leave five.
        NBTTagList list = tag.getList("AttributeModifiers", 10);

        for (Attribute line : attributes) {

            NBTTagCompound temp = new NBTTagCompound();

            temp.set("AttributeName",
                new NBTTagString(line.getType().getFullName()));
            temp.set("Name", new NBTTagString(line.getType().getName()));
            temp.set("Amount", new NBTTagDouble(line.getMod()));
            temp.set("Operation", new NBTTagInt(line.getType().getAction()));
            temp.set("Slot", new NBTTagString(line.getSlot().getName()));
            temp.set("UUIDLeast", new NBTTagInt(1));
            temp.set("UUIDMost", new NBTTagInt(1));
            list.add(temp);
        }

        // The list is set back under its key so it is stored even when it was newly created by
        // getList.
        tag.set("AttributeModifiers", list);

        nmsTaggedStack.setTag(tag);
        // The returned stack is a fresh Bukkit copy of the edited internal stack.
        stack = CraftItemStack.asBukkitCopy(nmsTaggedStack);

        return stack;
    }

    /**
     * Has an empty body, so calling it changes nothing and informs no one.
     */
    @Override
    public void updateCollisions(Player p, boolean status, boolean inform) {
    }

    /**
     * Sends a scoreboard team packet straight to one player's connection, bypassing any Bukkit
     * scoreboard logic.
     */
    public static void sendPacket(Player player, PacketPlayOutScoreboardTeam packet) {
        EntityPlayer target = (EntityPlayer) ((CraftPlayer) player).getHandle();
        target.playerConnection.sendPacket(packet);
    }

    /**
     * Applies a single keyword to a spawned entity, according to its type. Any keyword that names
     * an online player sets that player as the target. For shulker bullets, "bounce" turns
     * bouncing on. For llamas, donkeys and mules, "baby", "adult" and "tamed" set age or tamed
     * state. Other entity types, and keywords that match nothing, are ignored.
     */
    @Override
    public void processEntity(Entity entity, String keyword) {

        if (entity instanceof ShulkerBullet) {
            ShulkerBullet e = (ShulkerBullet) entity;
            // The player lookup and the word checks are independent, so an online player literally
            // named "baby" would both become the llama's target and make it a baby.
            Player player = Bukkit.getPlayer(keyword);
            if (player != null)
                e.setTarget(player);
            if (keyword.equalsIgnoreCase("bounce"))
                e.setBounce(true);
        } else if (entity instanceof Vex) {
            Vex e = (Vex) entity;
            Player player = Bukkit.getPlayer(keyword);
            if (player != null)
                e.setTarget(player);
        } else if (entity instanceof Llama) {
            Llama e = (Llama) entity;
            Player player = Bukkit.getPlayer(keyword);
            if (player != null)
                e.setTarget(player);
            if (keyword.equalsIgnoreCase("baby"))
                e.setBaby();
            if (keyword.equalsIgnoreCase("adult"))
                e.setAdult();
            if (keyword.equalsIgnoreCase("tamed"))
                e.setTamed(true);
        } else if (entity instanceof Donkey) {
            Donkey e = (Donkey) entity;
            Player player = Bukkit.getPlayer(keyword);
            if (player != null)
                e.setTarget(player);
            if (keyword.equalsIgnoreCase("baby"))
                e.setBaby();
            if (keyword.equalsIgnoreCase("adult"))
                e.setAdult();
            if (keyword.equalsIgnoreCase("tamed"))
                e.setTamed(true);
        } else if (entity instanceof Mule) {
            Mule e = (Mule) entity;
            Player player = Bukkit.getPlayer(keyword);
            if (player != null)
                e.setTarget(player);
            if (keyword.equalsIgnoreCase("baby"))
                e.setBaby();
            if (keyword.equalsIgnoreCase("adult"))
                e.setAdult();
            if (keyword.equalsIgnoreCase("tamed"))
                e.setTamed(true);
        }
        return;
    }

    /**
     * Sets BlockEntityTag.Items to a new empty list and returns a fresh stack; any items listed
     * there before are dropped. The item type is not checked, so any item receives the tag. A null
     * stack returns null.
     */
    @Override
    public ItemStack tryToMakeShulkerBox(ItemStack stack) {

        if (stack == null)
            return stack;

        // A clone of the stack is converted, so the caller's stack is never edited.
        net.minecraft.server.v1_13_R2.ItemStack nmsTaggedStack = CraftItemStack
            .asNMSCopy(stack.clone());

        NBTTagCompound tag = nmsTaggedStack.hasTag() ? nmsTaggedStack.getTag() : new NBTTagCompound();

        // The compound is set back under BlockEntityTag below, so a newly created one is attached
        // to the tag.
        NBTTagCompound BlockEntityTag = tag.getCompound("BlockEntityTag");

        // A new list replaces whatever Items list the item carried, which empties its stored
        // contents.
        NBTTagList NbtContents = new NBTTagList();
        BlockEntityTag.set("Items", NbtContents);
        tag.set("BlockEntityTag", BlockEntityTag);

        nmsTaggedStack.setTag(tag);

        stack = CraftItemStack.asBukkitCopy(nmsTaggedStack);

        return stack;
    }

    /**
     * Returns the inventory stored in a shulker box item's block state, or null at the first
     * failed check: no meta, meta without block state, no state, a state that is not a shulker
     * box, or no inventory.
     */
    @Override
    public Inventory getShulkerInv(ItemStack stack) {

        ItemMeta meta = stack.getItemMeta();

        if (meta == null)
            return null;

        if (!(meta instanceof BlockStateMeta)) {
            return null;
        }

        BlockStateMeta bmeta = (BlockStateMeta) meta;

        if (!bmeta.hasBlockState())
            return null;

        if (bmeta.getBlockState() == null)
            return null;

        if (!(bmeta.getBlockState() instanceof ShulkerBox))
            return null;

        ShulkerBox shulker = (ShulkerBox) bmeta.getBlockState();

        if (shulker.getInventory() == null)
            return null;

        return shulker.getInventory();
    }

    /**
     * Returns the live inventory of a placed shulker box, or null for any other block.
     */
    @Override
    public Inventory getShulkerInv(Block block) {

        if (!(block.getState() instanceof ShulkerBox)) {
            return null;
        }

        ShulkerBox shulker = (ShulkerBox) block.getState();

        if (shulker.getInventory() == null)
            return null;

        return shulker.getInventory();
    }

    /**
     * Reads ticks lived from an offline player's saved file. "Spigot.ticksLived" is looked up as
     * one literal key name, not as a nested path. The method returns 0 for a null UUID, a missing
     * or unreadable file, or an absent key.
     */
    @Override
    public int getTickLived(UUID uuid) {
        if (uuid == null)
            return 0;

        NBTTagCompound eTag = getNBTTagC(uuid);
        if (eTag == null)
            return 0;

        // Checking hasKey first keeps an absent key distinct from a stored value; both still end
        // as 0 for the caller.
        if (!eTag.hasKey("Spigot.ticksLived"))
            return 0;

        return eTag.getInt("Spigot.ticksLived");
    }

    /**
     * Uses the same path rule as getFile(Player), but starts from a bare UUID, so no Player object
     * is needed.
     */
    public File getFile(UUID uuid) {
        return new File(Bukkit.getWorlds().get(0).getWorldFolder(),
            "playerdata" + File.separator + uuid + ".dat");
    }

    /**
     * Unlike the File and Player overloads, this one checks that the file exists first and turns
     * every exception into null.
     */
    public NBTTagCompound getNBTTagC(UUID uuid) {
        File file = getFile(uuid);

        // Returning early on a missing file avoids opening a stream at all.
        if (!file.exists())
            return null;

        NBTTagCompound nbttagcompound = null;

        try {
            FileInputStream fileinputstream = new FileInputStream(file);

            nbttagcompound = NBTCompressedStreamTools
                .a(fileinputstream);

            fileinputstream.close();
        } catch (Exception e) {
            return null;
        }
        return nbttagcompound;
    }

    /**
     * Plays the totem-of-undying resurrection on a live player without consuming an item. It
     * passes the totem to the item-used statistic and to a criterion trigger, sets health to 1,
     * clears every effect, adds regeneration and absorption, and broadcasts an entity effect to
     * viewers.
     */
    @Override
    public void showResurection(Player player) {
        net.minecraft.server.v1_13_R2.Entity entity = ((CraftPlayer) player)
            .getHandle();

        if (entity instanceof EntityPlayer) {
            EntityPlayer entityplayer = (EntityPlayer) entity;
            entityplayer.b(StatisticList.ITEM_USED.b(Items.TOTEM_OF_UNDYING));
            CriterionTriggers.B.a(entityplayer,
                CraftItemStack.asNMSCopy(new ItemStack(Material.TOTEM_OF_UNDYING)));
        }

        // The cast holds because the handle of a CraftPlayer is a player entity, which is a living
        // entity.
        EntityLiving entityLiving = (EntityLiving) entity;
        // Health is set to exactly 1.0 whatever it was before, so a player at full health also
        // drops to 1.
        entityLiving.setHealth(1.0F);
        entityLiving.removeAllEffects();
        entityLiving.addEffect(new MobEffect(MobEffects.REGENERATION, 900, 1));
        entityLiving.addEffect(new MobEffect(MobEffects.ABSORBTION, 100, 1));

        // The broadcast goes through the world, so nearby viewers see the effect as well as the
        // player.
        entityLiving.world.broadcastEntityEffect(entity, (byte) 35);

        return;
    }

    /**
     * Returns the numeric type id of a spawn egg's entity, or 0 when the item is not an egg or its
     * entity type is unknown.
     */
    @SuppressWarnings("deprecation")
    @Override
    public int getEggId(ItemStack stack) {

        EntityType type = getEggType(stack);

        if (type == null)
            return 0;

        return type.getTypeId();
    }

    /**
     * Derives the entity from the material name: ZOMBIE_SPAWN_EGG becomes "ZOMBIE", which is then
     * looked up in CMIEntityType. Returns null for non-eggs or unknown names.
     */
    @Override
    public EntityType getEggType(ItemStack item) {

        if (!CMIMaterial.isMonsterEgg(item.getType()))
            return null;

        // Only the suffix is removed, so the remaining name must match a CMIEntityType name
        // exactly as the enum spells it.
        String ename = item.getType().toString().replace("_SPAWN_EGG", "");

        CMIEntityType t = CMIEntityType.getByName(ename);
        if (t != null) {
            return t.getType();
        }

        return null;
    }

    /**
     * Writes EntityTag.id on an egg item and returns the edited copy. It returns null when the
     * material name lacks "_EGG" or an exception occurs, and the original egg when the entity type
     * has no CMIEntityType match.
     */
    @Override
    public ItemStack setEggType(ItemStack egg, EntityType type) {

        // The test is a substring check on the material name, not a lookup in the egg list used by
        // getEggType.
        if (!egg.getType().toString().contains("_EGG"))
            return null;

        net.minecraft.server.v1_13_R2.ItemStack nmsEgg = CraftItemStack
            .asNMSCopy(egg);

        try {

            NBTTagCompound tag = nmsEgg.getTag();
            if (tag == null)
                tag = new NBTTagCompound();

            NBTTagCompound EntityTag = tag.getCompound("EntityTag");
            if (EntityTag == null)
                EntityTag = new NBTTagCompound();

            // The id written is the CMIEntityType name for the Bukkit type, not the Bukkit enum
            // name itself.
            CMIEntityType ename = CMIEntityType.getByName(type.toString());
            if (ename == null)
                return egg;

            EntityTag.setString("id", ename.getName());

            tag.set("EntityTag", EntityTag);
            nmsEgg.setTag(tag);
            egg = CraftItemStack.asBukkitCopy(nmsEgg);
            return egg;
        } catch (Exception e) {

        }

        return null;

    }

    /**
     * Prints an item's tag tree to the sender from level 0; an item without a tag prints nothing.
     */
    @Override
    public void printNBT(ItemStack item, CommandSender sender) {
        net.minecraft.server.v1_13_R2.ItemStack nmsEgg = CraftItemStack
            .asNMSCopy(item);

        if (nmsEgg.hasTag())
            printNBT(nmsEgg.getTag(), 0, sender);
    }

    /**
     * Saves the entity's full state into a fresh compound and prints it, so the output shows what
     * the entity would write when saved.
     */
    @Override
    public void printEntityTag(Entity e, Player p) {
        NBTTagCompound tag = new NBTTagCompound();

        CraftEntity ce = (CraftEntity) e;
        net.minecraft.server.v1_13_R2.Entity nmse = ce
            .getHandle();

        // save fills the empty tag passed in; the printed tag is this snapshot, not a live view.
        nmse.save(tag);

        printNBT(tag, 0, p);
    }

    /**
     * Has an empty body, so no entity tag is changed.
     */
    @Override
    public void setEntityTag(Entity ent, String key, Object value) {
    }

    /**
     * Prints a compound one key per line and recurses into nested compounds, with one extra space
     * of indent per level. A value that is not a compound is ignored. Each key's value is first
     * turned into a list of display strings by tag type, and how many strings result decides
     * whether it prints as one line or as a header with list lines.
     */
    @Override
    public void printNBT(Object tag, int level, CommandSender p) {

        if (!(tag instanceof NBTTagCompound))
            return;

        NBTTagCompound NbtTag = (NBTTagCompound) tag;

        // The prefix is level spaces long; level 2 gives two spaces, and its children print with
        // three.
        String pref = "";

        for (int r = 0; r < level; r++) {
            pref += " ";
        }

        try {

            Set<String> keys = NbtTag.getKeys();
            for (String key : keys) {

                // This compound feeds the recursive call at the end of the loop, which descends
                // when the key holds a compound.
                NBTTagCompound nbt = NbtTag.getCompound(key);

                try {

                    List<String> items = new ArrayList<String>();

                    // The type ids in the cases match the getters used for them, for example 1
                    // with getByte and 6 with getDouble.
                    switch (NbtTag.get(key).getTypeId()) {
                    case 1:
                        items.add("" + NbtTag.getByte(key));
                        break;
                    case 2:
                        items.add("" + NbtTag.getShort(key));
                        break;
                    case 3:
                        items.add("" + NbtTag.getInt(key));
                        break;
                    case 4:
                        items.add("" + NbtTag.getLong(key));
                        break;
                    case 5:
                        items.add("" + NbtTag.getFloat(key));
                        break;
                    case 6:
                        items.add("" + NbtTag.getDouble(key));
                        break;
                    case 7:
                        items.add("" + NbtTag.getByteArray(key).toString());
                        break;
                    case 8:
                        items.add(NbtTag.getString(key));
                        break;
                    // A list is read first as strings (type 8). If that yields nothing it is read
                    // again as compounds (type 10), so lists of either kind produce display lines.
                    // Strings that CMIEncoder reports as encoded are shown decoded with an
                    // "[Encrypted] " label.
                    case 9:
                        NBTTagList nbTags = ((NBTTagList) NbtTag.getList(key, 8));
                        for (int i = 0; i < nbTags.size(); i++) {
                            String ss = nbTags.get(i).asString();

                            if (CMIEncoder.isEncoded(ss)) {
                                ss = "[Encrypted] " + CMIEncoder.decode(ss);
                            }
                            items.add(ss);
                        }
                        // The second read runs only when the string read found no entries.
                        if (items.isEmpty()) {
                            nbTags = ((NBTTagList) NbtTag.getList(key, 10));
                            for (int i = 0; i < nbTags.size(); i++) {
                                String ss = nbTags.get(i).asString();
                                if (CMIEncoder.isEncoded(ss)) {
                                    ss = "[Encrypted] " + CMIEncoder.decode(ss);
                                }
                                items.add(ss);
                            }
                        }
                        break;
                    case 11:
                        items.add("" + NbtTag.getIntArray(key).toString());
                        break;
                    default:
                        break;
                    }

                    // The isEmpty test adds nothing to size() > 1. Only two or more strings take
                    // this branch: a header line with the key and list type, then one indented
                    // line per entry.
                    if (!items.isEmpty() && items.size() > 1) {
                        CMI.getInstance().sendMessage(p, pref + CMI.getInstance().getIM("itemnbt", "step", "[name]", key) + " (" + NBT.CMINBTListType.getType(NbtTag.get(key).clone().getTypeId()) + ")", false);

                        for (String s : items) {
                            CMI.getInstance().sendMessage(p, pref + "  " + CMI.getInstance().getIM("itemnbt", "list", "[value]", s), false);
                        }
                    } else {

                        // Type 10 is a nested compound; it gets only a header here, and its
                        // children are printed by the recursive call below.
                        if (NbtTag.get(key).clone().getTypeId() != 10) {

                            String item = "";
                            // With exactly one string, that string is the value. With none, for
                            // example for an unhandled type id, the tag's own text form is wrapped
                            // in the final and step messages.
                            if (!items.isEmpty() && items.size() == 1)
                                item = items.get(0);
                            else
                                item = CMI.getInstance().getIM("itemnbt", "step", "[name]", CMI.getInstance().getIM("itemnbt", "final", "[value]", NbtTag.get(key).clone().toString()));

                            CMI.getInstance().sendMessage(p, pref + CMI.getInstance().getIM("itemnbt",
                                "step", "[name]", key) + " (" + NBT.CMINBTListType.getType(NbtTag.get(key).clone().getTypeId()) + "): &r" + item,
                                false);
                        } else {
                            CMI.getInstance().sendMessage(p, pref
                                + CMI.getInstance().getIM("itemnbt", "step", "[name]", key)
                                + " (" + NBT.CMINBTListType.getType(NbtTag.get(key).clone()
                                    .getTypeId())
                                + ")", false);
                        }
                    }
                    // Each key runs in its own try, so an error on one key prints its stack trace
                    // while the loop goes on to the next key.
                    printNBT(nbt, level + 1, p);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
        }

    }

    /**
     * Writes Unbreakable as byte 1 or 0 and returns a new stack. Any exception, including one from
     * a null copy, prints its stack trace and returns the original item.
     */
    @Override
    public ItemStack setUnbreakable(ItemStack item, boolean status) {

        net.minecraft.server.v1_13_R2.ItemStack nmsEgg = CraftItemStack
            .asNMSCopy(item);

        try {
            NBTTagCompound tag = nmsEgg.getTag();
            if (tag == null)
                tag = new NBTTagCompound();
            tag.setByte("Unbreakable", (byte) (status ? 1 : 0));
            nmsEgg.setTag(tag);
            return CraftItemStack.asBukkitCopy(nmsEgg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Returns a string stored directly on the item's tag. The result is null when there is no
     * copy, no tag or no such key, so a missing key stays distinct from an empty string.
     */
    @Override
    public String getNBTString(ItemStack item, String key) {
        net.minecraft.server.v1_13_R2.ItemStack nmsEgg = CraftItemStack
            .asNMSCopy(item);

        if (nmsEgg == null)
            return null;

        try {
            NBTTagCompound tag = nmsEgg.getTag();
            // The hasKey check is what separates "absent" (null) from a stored value.
            if (tag == null || !tag.hasKey(key))
                return null;

            return tag.getString(key);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Stores a string at the top level of the item's tag, creating the tag if needed. Returns a
     * new stack, or the original item if the copy fails or an exception occurs.
     */
    @Override
    public ItemStack setNBTString(ItemStack item, String key, String value) {

        net.minecraft.server.v1_13_R2.ItemStack nmsEgg = CraftItemStack
            .asNMSCopy(item);

        if (nmsEgg == null)
            return item;

        try {
            NBTTagCompound tag = nmsEgg.getTag();
            if (tag == null)
                tag = new NBTTagCompound();
            tag.setString(key, value);
            nmsEgg.setTag(tag);
            return CraftItemStack.asBukkitCopy(nmsEgg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Integer counterpart of getNBTString; a null result means there is no copy, no tag or no such
     * key.
     */
    @Override
    public Integer getNBTInt(ItemStack item, String key) {
        net.minecraft.server.v1_13_R2.ItemStack nmsEgg = CraftItemStack
            .asNMSCopy(item);

        if (nmsEgg == null)
            return null;

        try {
            NBTTagCompound tag = nmsEgg.getTag();
            if (tag == null || !tag.hasKey(key))
                return null;

            return tag.getInt(key);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Stores an int at the top level of the item's tag. A null value removes the key instead, and
     * an empty tag is still kept on the item.
     */
    @Override
    public ItemStack setNBTInt(ItemStack item, String key, Integer value) {

        net.minecraft.server.v1_13_R2.ItemStack nmsEgg = CraftItemStack
            .asNMSCopy(item);

        if (nmsEgg == null)
            return item;

        try {
            NBTTagCompound tag = nmsEgg.getTag();
            if (tag == null)
                tag = new NBTTagCompound();
            // Null acts as a delete request, so callers clear a key through the same method they
            // use to set it.
            if (value == null) {
                tag.remove(key);
            } else {
                tag.setInt(key, value);
            }
            nmsEgg.setTag(tag);
            return CraftItemStack.asBukkitCopy(nmsEgg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Long counterpart of getNBTInt, with the same null results.
     */
    @Override
    public Long getNBTLong(ItemStack item, String key) {
        net.minecraft.server.v1_13_R2.ItemStack nmsEgg = CraftItemStack
            .asNMSCopy(item);

        if (nmsEgg == null)
            return null;

        try {
            NBTTagCompound tag = nmsEgg.getTag();
            if (tag == null || !tag.hasKey(key))
                return null;

            return tag.getLong(key);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Long counterpart of setNBTInt; a null value removes the key.
     */
    @Override
    public ItemStack setNBTLong(ItemStack item, String key, Long value) {

        net.minecraft.server.v1_13_R2.ItemStack nmsEgg = CraftItemStack
            .asNMSCopy(item);

        if (nmsEgg == null)
            return item;

        try {
            NBTTagCompound tag = nmsEgg.getTag();
            if (tag == null)
                tag = new NBTTagCompound();
            if (value == null) {
                tag.remove(key);
            } else {
                tag.setLong(key, value);
            }
            nmsEgg.setTag(tag);
            return CraftItemStack.asBukkitCopy(nmsEgg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Reads a string list from the item's tag. It always returns a non-null list, which is empty
     * when there is no copy, no tag, no key, or an error.
     */
    @Override
    public List<String> getNBTList(ItemStack item, String key) {

        net.minecraft.server.v1_13_R2.ItemStack nmsEgg = CraftItemStack
            .asNMSCopy(item);

        List<String> list = new ArrayList<String>();
        if (nmsEgg == null)
            return list;

        try {

            NBTTagCompound tag = nmsEgg.getTag();

            if (tag == null || !tag.hasKey(key))
                return list;

            // The list is fetched with element type 8, the string type written by setNBTList.
            NBTTagList nbList = tag.getList(key, 8);

            for (int i = 0; i < nbList.size(); i++) {
                list.add(nbList.getString(i));
            }

            return list;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Removes the first entry in the item's Enchantments list whose id matches the enchantment's
     * key, ignoring case. Null means nothing was removed, whether because there was no tag, no
     * list, no match, or an error. Otherwise a new stack is returned.
     */
    @Override
    public ItemStack removeEnchantNbt(ItemStack stack, Enchantment ec) {
        net.minecraft.server.v1_13_R2.ItemStack nmsEgg = CraftItemStack
            .asNMSCopy(stack);

        if (nmsEgg == null)
            return null;

        try {

            // The comparison uses the full namespaced key string, namespace and key joined by a
            // colon, so the stored id must carry the same namespace.
            String enchantKeyName = ec.getKey().toString();

            NBTTagCompound tag = nmsEgg.getTag();

            boolean changed = false;

            if (tag != null && tag.hasKey("Enchantments")) {

                NBTTagList ench = tag.getList("Enchantments", 10);
                
                for (int i = 0; i < ench.size(); i++) {
                    NBTTagCompound ntag = ench.getCompound(i);
                    if (!ntag.getString("id").equalsIgnoreCase(enchantKeyName))
                        continue;
                    changed = true;
                    // The loop stops right after the removal, so the index shift caused by remove
                    // never affects the scan.
                    ench.remove(i);
                    break;
                }
                if (changed)
                    tag.set("Enchantments", ench);

                nmsEgg.setTag(tag);  
            }
            // A null return signals "unchanged" even though the item itself exists.
            if (!changed)
                return null;

            return  CraftItemStack.asBukkitCopy(nmsEgg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces a key with a list of strings, or removes the key when list is null; an empty list
     * stores an empty list. Returns a new stack, or null if the copy fails or an exception occurs.
     */
    @Override
    public ItemStack setNBTList(ItemStack item, String key, List<String> list) {

        net.minecraft.server.v1_13_R2.ItemStack nmsEgg = CraftItemStack
            .asNMSCopy(item);

        if (nmsEgg == null)
            return null;

        try {
            NBTTagCompound tag = nmsEgg.getTag();
            if (tag == null)
                tag = new NBTTagCompound();
            NBTTagList nbList = new NBTTagList();

            if (list != null) {
                for (String s : list) {
                    nbList.add(new NBTTagString(s));
                }
            }

            // The list is always built first, but it is used only when the caller passed a
            // non-null list.
            if (list == null) {
                tag.remove(key);
            } else {
                tag.set(key, nbList);
            }

            nmsEgg.setTag(tag);
            return CraftItemStack.asBukkitCopy(nmsEgg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets the resolved int on the item's existing tag and returns a new stack. A tagless item
     * fails inside the try and comes back unchanged.
     */
    @Override
    public ItemStack BookLockState(ItemStack item, int i) {
        net.minecraft.server.v1_13_R2.ItemStack nmsEgg = CraftItemStack
            .asNMSCopy(item);

        try {
            NBTTagCompound tag = nmsEgg.getTag();
            tag.remove("resolved");
            tag.setInt("resolved", i);
            nmsEgg.setTag(tag);
            return CraftItemStack.asBukkitCopy(nmsEgg);
        } catch (Exception e) {
        }
        return item;
    }

    /**
     * Sets Bukkit invulnerability, then writes the isInvulnerable abilities field through
     * reflection. Returns false for a null player or a reflection failure; in the failure case the
     * Bukkit flag has already been set.
     */
    @Override
    public boolean changeGodMode(Player p, boolean status) {
        if (p == null)
            return false;

        // The Bukkit flag is set before the reflective write, so it stays applied even if the
        // field write fails.
        p.setInvulnerable(status);

        final EntityHuman nmsPlayer = ((CraftPlayer) p).getHandle();
        try {

            PlayerAbilities abilities = nmsPlayer.abilities;
            // The field name is looked up on the runtime abilities class; if the name is not
            // found, the method falls through to false.
            Field g = abilities.getClass().getDeclaredField("isInvulnerable");

            g.setAccessible(true);
            g.setBoolean(abilities, status);

            return true;
        } catch (NoSuchFieldException | SecurityException
            | IllegalArgumentException | IllegalAccessException e) {
        }
        return false;
    }

    /**
     * Asks the entity whether it is invulnerable to generic damage. If that call throws or the
     * method is missing at run time, it falls back to reading the abilities flag directly.
     */
    @Override
    public boolean getGodMode(Player p) {
        EntityHuman nmsPlayer = ((CraftPlayer) p).getHandle();
        try {
            return nmsPlayer.isInvulnerable(DamageSource.GENERIC);
        } catch (Exception | NoSuchMethodError e) {
            // NoSuchMethodError is caught alongside Exception because a missing method raises an
            // Error, which a plain Exception catch would not stop.
            return nmsPlayer.abilities.isInvulnerable;
        }
    }

    /**
     * Writes the canInstantlyBuild ability through reflection. When override is true and the flag
     * is already set, it returns false without changing anything; for example, override true with
     * the flag on and status false leaves the flag on.
     */
    @Override
    public boolean changeInstaBuild(Player player, boolean status,
        boolean override) {

        EntityHuman nmsPlayer = ((CraftPlayer) player).getHandle();
        try {

            PlayerAbilities abilities = nmsPlayer.abilities;

            // The early return happens before any reflection, so in that case no field lookup
            // occurs.
            if (override && nmsPlayer.abilities.canInstantlyBuild) {
                return false;
            }

            Field g = abilities.getClass().getDeclaredField("canInstantlyBuild");

            g.setAccessible(true);
            g.setBoolean(abilities, status);
            return true;
        } catch (NoSuchFieldException | SecurityException
            | IllegalArgumentException | IllegalAccessException e) {
        }
        return false;
    }

    /**
     * Sends a game state change packet to one player only. The server-side game mode is not
     * changed, and the method always returns true.
     */
    @Override
    public boolean changeGameModePlayerSide(Player player, int value) {
        CraftPlayer p = (CraftPlayer) player;
        PacketPlayOutGameStateChange packetPlayOutGameStateChange = new PacketPlayOutGameStateChange(3, value);
        p.getHandle().playerConnection.sendPacket(packetPlayOutGameStateChange);
        return true;
    }

    /**
     * Returns the localized display name for the item's internal name key. If anything throws, it
     * falls back to the material enum name, or to an empty string for a null stack.
     */
    @Override
    public String getItemMinecraftName(ItemStack stack) {
        try {
            net.minecraft.server.v1_13_R2.ItemStack nmsstack = CraftItemStack.asNMSCopy(stack);
            String s = nmsstack.getItem().getName();
            return LocaleLanguage.a().a(s);
        } catch (Exception e) {
            // The stack != null check covers the case where the failure came from a null stack.
            return stack != null ? stack.getType().name() : "";
        }
    }

    /**
     * Parses arguments as a stringified NBT compound and uses it as the item's entire tag, then
     * copies the resulting meta onto the passed stack. The caller's stack is changed in place and
     * returned. A parse error prints a stack trace and leaves the copy's tag as it was, so the
     * meta re-applied is the item's own.
     */
    @Override
    public ItemStack modifyItemStack(ItemStack stack, String arguments) {
        net.minecraft.server.v1_13_R2.ItemStack nmsstack = CraftItemStack.asNMSCopy(stack);
        try {
            nmsstack.setTag(MojangsonParser.parse(arguments));
        } catch (CommandSyntaxException e) {
            e.printStackTrace();
        }
        // The meta is set on the input stack rather than building a new one, so references the
        // caller holds see the change.
        stack.setItemMeta(CraftItemStack.getItemMeta(nmsstack));
        return stack;
    }

    /**
     * Resets the cached last-sent experience value on the player entity; updatePlayerViaPackets
     * calls this after it re-sends the player's state.
     */
    @Override
    public void updateExpBar(Player p) {
        ((CraftPlayer) p).getHandle().lastSentExp = -1;
    }

    /**
     * Looks up a registered command by label in the server's command map.
     */
    @Override
    public Command getCommand(String c) {
        return ((CraftServer) Bukkit.getServer()).getCommandMap().getCommand(c);
    }

    /**
     * Builds, but never adds to a world, an invisible marker armor stand with no gravity that
     * carries a hologram line. Stands carrying an item are small and have the right arm posed; the
     * name is shown only when it has visible text. Only its id and data watcher are used, for
     * packets.
     */
    private static EntityArmorStand createStand(Location location, String name, boolean itemUsed) {

        double x = location.getX();
        double z = location.getZ();
        double y = location.getY();
        // Item lines are shifted by x+0.35, z-0.1 and y-0.1, and text lines by y-0.2; for example,
        // (10, 64, 5) becomes (10.35, 63.9, 4.9) with an item and (10, 63.8, 5) without.
        if (itemUsed) {
            x += 0.35;
            z += -0.1;
            y = y - 0.1;
        } else
            y = y - 0.2;

        // The stand is built from the world handle only so it gets an entity id and metadata; it
        // is never spawned server-side.
        EntityArmorStand as = new EntityArmorStand(((CraftWorld) location.getWorld()).getHandle(), x, y, z);

        as.setInvisible(true);
        as.setArms(false);
        as.setMarker(true);
        as.setNoGravity(true);
        as.setBasePlate(false);
        as.setSmall(itemUsed);
        // The arm pose is given in degrees, one value per axis.
        if (itemUsed) {
            as.setRightArmPose(new Vector3f(-45F, 45F, 0F));
        }
        // A null or empty name hides the name tag and sets no name.
        if (name == null || name.isEmpty()) {
            as.setCustomNameVisible(false);
        } else {
            as.setCustomName(new ChatComponentText(Util.CMIChatColor.translateAlternateColorCodes(name)));
            // A name that is only color codes or only spaces is still set, but hidden, so a blank
            // bar never shows.
            if (Util.CMIChatColor.stripColor(name).isEmpty() || name.replace(" ", "").isEmpty())
                as.setCustomNameVisible(false);
            else
                as.setCustomNameVisible(true);
        }

        return as;
    }

    /**
     * Shows one player a hologram line: a spawn packet, then the stand's metadata, then the held
     * item if there is one. Returns a watcher holding the stand's id, the stand itself and the
     * line type, or null if sending fails.
     */
    @Override
    public CMIDataWatcher spawnHologram(Player player, Location loc, String message, ItemStack is) {

        // Passing is != null selects the small, posed, shifted stand used for item lines.
        EntityArmorStand asc = createStand(loc, message, is != null);

        CraftPlayer p = (CraftPlayer) player;
        try {
            p.getHandle().playerConnection.sendPacket(new PacketPlayOutSpawnEntity(asc, 78));
            try {
                p.getHandle().playerConnection.sendPacket(
                    new PacketPlayOutEntityMetadata(asc.getId(), asc.getDataWatcher(), false));

                if (is != null) {

                    PacketPlayOutEntityEquipment packet = new PacketPlayOutEntityEquipment(asc.getId(),
                        EnumItemSlot.MAINHAND, CraftItemStack.asNMSCopy(is));
                    p.getHandle().playerConnection.sendPacket(packet);

                }
                // staticIcon marks a line that carries an item and plainText one with text only;
                // updateHologram later reads the stand back from this watcher.
                return new CMIDataWatcher(asc.getId(), asc, is != null ?
                    CMIHoloLineType.staticIcon : CMIHoloLineType.plainText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Spawns, for one player, an invisible entity that can be clicked and records it in
     * PacketHandler.fakeEntities under its entity id with the linked object and player. That id is
     * the one the client sees. Returns the record, or null on error.
     */
    @Override
    public FakeInfo spawnClickable(Player player, Location loc, Object obj, boolean isMagmaCube) {
        try {

            if (isMagmaCube) {
                EntityMagmaCube ec = new EntityMagmaCube(((CraftWorld) loc.getWorld()).getHandle());
                ec.setInvisible(true);
                ec.setNoGravity(true);
                ec.setNoAI(true);
                // The cube is silent and has no AI or gravity, so it stays put; it is placed at
                // y-0.45 and z-0.2 from the location.
                ec.setSize(2, true);
                ec.setLocation(loc.getX(), loc.getY() - 0.45, loc.getZ() - 0.2, 0, 0);
                ec.setCustomNameVisible(false);
                ec.setSilent(true);
                PacketPlayOutSpawnEntityLiving packet = new PacketPlayOutSpawnEntityLiving(ec);
                ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);

                FakeInfo info = new FakeInfo().setObj(obj).setPlayer(player).setId(ec.getId());
                // Registering under the same id the spawn packet used lets packet handling map
                // that entity id back to this object.
                PacketHandler.fakeEntities.put(ec.getId(), info);
                return info;
            } else {

                EntityArmorStand as = new EntityArmorStand(((CraftWorld) loc.getWorld()).getHandle(), loc.getX(),
                    loc.getY() - 0.35, loc.getZ());
                as.setInvisible(true);
                as.setArms(false);
                as.setNoGravity(true);
                as.setBasePlate(false);

                // A hologram taller than 1.7 gets a full-size stand at y-0.75; anything else gets
                // a small stand at y-0.35. For example, at y 70 a height of 2.0 places a full
                // stand at 69.25, while 1.5 keeps a small one at 69.65.
                if (obj instanceof CMIHologram) {
                    if (((CMIHologram) obj).getHeight() > 1.7) {
                        as.setSmall(false);
                        as.setLocation(loc.getX(), loc.getY() - 0.75, loc.getZ(), 0, 0);
                    } else
                        as.setSmall(true);
                } else
                    as.setSmall(true);
                as.setCustomNameVisible(false);

                PacketPlayOutSpawnEntityLiving packet = new PacketPlayOutSpawnEntityLiving(as);
                ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);

                FakeInfo info = new FakeInfo().setObj(obj).setPlayer(player).setId(as.getId());
                PacketHandler.fakeEntities.put(as.getId(), info);
                return info;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends one player a destroy packet for the given entity id; a null id sends nothing. It only
     * sends the packet, and leaves any fakeEntities record alone.
     */
    @Override
    public void removeHologram(Player player, Integer id) {
        if (id == null)
            return;
        CraftPlayer p = (CraftPlayer) player;
        try {
            p.getHandle().playerConnection.sendPacket(
                new PacketPlayOutEntityDestroy(new int[] {
                    id.intValue()})
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renames the stand held by the watcher, re-sends its metadata to one player, then sends the
     * main-hand equipment from is. A null watcher does nothing.
     */
    @Override
    public void updateHologram(Player player, CMIDataWatcher watcher, String message, ItemStack is) {
        if (watcher == null) {
            return;
        }

        EntityArmorStand as = (EntityArmorStand) watcher.getStand();

        if (message == null || message.isEmpty()) {
            as.setCustomNameVisible(false);
        } else {
            // The same visibility rule as createStand applies: text that is only colors or only
            // spaces keeps the name hidden.
            if (Util.CMIChatColor.stripColor(message).isEmpty() || message.replace(" ", "").isEmpty())
                as.setCustomNameVisible(false);
            else
                as.setCustomNameVisible(true);
        }

        as.setCustomName(new ChatComponentText(Util.CMIChatColor.translateAlternateColorCodes(message)));

        // The metadata packet is built from the stand's watcher after the name change, so the new
        // name is what is sent.
        PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata(watcher.getId(), as.getDataWatcher(), true);
        CraftPlayer p = (CraftPlayer) player;
        try {
            p.getHandle().playerConnection.sendPacket(packet);
            PacketPlayOutEntityEquipment packet2 = new PacketPlayOutEntityEquipment(watcher.getId(), EnumItemSlot.MAINHAND,
                CraftItemStack.asNMSCopy(is));
            p.getHandle().playerConnection.sendPacket(packet2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * Spawns a floating item for one player and sends its metadata. The returned watcher keeps the
     * item's data watcher rather than the entity, with line type icon.
     */
    @Override
    public CMIDataWatcher makeFloatingIcon(Player player, Location loc, ItemStack is) {
        EntityPlayer p = ((CraftPlayer) player).getHandle();

        EntityItem icon = new EntityItem(((CraftWorld) loc.getWorld()).getHandle());
        icon.setItemStack(CraftItemStack.asNMSCopy(is));
        icon.setPosition(loc.getX(), loc.getY(), loc.getZ());
        icon.setNoGravity(true);
        PacketPlayOutSpawnEntity icons = new PacketPlayOutSpawnEntity(icon, 2, 1);
        p.playerConnection.sendPacket(icons);
        PacketPlayOutEntityMetadata metaData = new PacketPlayOutEntityMetadata(icon.getId(), icon.getDataWatcher(), true);
        p.playerConnection.sendPacket(metaData);
        // Unlike spawnHologram, the object stored here is the data watcher, not the entity.
        return new CMIDataWatcher(icon.getId(), icon.getDataWatcher(), CMIHoloLineType.icon);
    }

    @Override
    public void playSound(Player player, Location loc, Sound sound, float volume,
        float pitch) {
        player.playSound(loc, sound, volume, pitch);
    }

    /**
     * Removes every textures property from the player's live profile, then re-sends the player to
     * everyone, so clients drop the skin. Returns false only for a null player.
     */
    @Override
    public boolean clearSkin(Player player) {
        if (player == null)
            return false;

        GameProfile gameprofile = ((CraftPlayer) player).getProfile();
        PropertyMap map = gameprofile.getProperties();

        // removeAll drops every property stored under that key, not just the first.
        map.removeAll("textures");

        updatePlayerViaPackets(player);

        return true;
    }

    /**
     * Makes every client reload this player without a reconnect. The player gets a tab entry
     * reset, a respawn into the same world, its position, effects, health, mount, metadata and
     * abilities, with flight, experience bar and op state restored on the next tick. Each viewer
     * that can see the player gets a tab reset and metadata; viewers in tracking range also get
     * the entity destroyed and re-spawned, and equipment follows one tick later. Nothing happens
     * if the player has no CMIUser.
     */
    @Override
    public void updatePlayerViaPackets(Player player) {
        final CraftPlayer p = (CraftPlayer) player;
        CMIUser user = CMI.getInstance().getPlayerManager().getUser(player);
        if (user == null)
            return;
        EntityPlayer ep = p.getHandle();
        int entityId = player.getEntityId();

        // Every packet is built once, before the loop, so all viewers receive the same snapshot of
        // the player.
        PacketPlayOutPlayerInfo removePlayer = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
            p.getHandle());
        PacketPlayOutPlayerInfo addPlayer = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER,
            p.getHandle());
        PacketPlayOutEntityDestroy destroyEntity = new PacketPlayOutEntityDestroy(new int[] {entityId});
        PacketPlayOutNamedEntitySpawn addNamedEntity = new PacketPlayOutNamedEntitySpawn(ep);

        PacketPlayOutEntityEquipment headItemPacket = new PacketPlayOutEntityEquipment(entityId,
            EnumItemSlot.HEAD,
            CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Helmet)));
        PacketPlayOutEntityEquipment chestItemPacket = new PacketPlayOutEntityEquipment(entityId,
            EnumItemSlot.CHEST,
            CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.ChestPlate)));
        PacketPlayOutEntityEquipment legsItemPacket = new PacketPlayOutEntityEquipment(entityId,
            EnumItemSlot.LEGS,
            CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Pants)));
        PacketPlayOutEntityEquipment feetItemPacket = new PacketPlayOutEntityEquipment(entityId,
            EnumItemSlot.FEET,
            CraftItemStack.asNMSCopy(user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.Boots)));
        PacketPlayOutEntityEquipment handItemPacket = new PacketPlayOutEntityEquipment(entityId,
            EnumItemSlot.MAINHAND,
            CraftItemStack.asNMSCopy(user.getItemInHand()));
        PacketPlayOutEntityEquipment offHandItemPacket = new PacketPlayOutEntityEquipment(entityId,
            EnumItemSlot.OFFHAND,
            CraftItemStack.asNMSCopy(user.getItemInOffHand()));

        PacketPlayOutEntityMetadata entityMetadata = new PacketPlayOutEntityMetadata(entityId, p.getHandle().getDataWatcher(), true);
        PacketPlayOutAbilities abilitiesPacket = new PacketPlayOutAbilities(p.getHandle().abilities);

        // A mount packet is sent only when the player is riding something, and it is rebuilt from
        // the vehicle's handle.
        PacketPlayOutMount packet = null;

        if (p.getVehicle() != null) {
            packet = new PacketPlayOutMount(((CraftEntity) p.getVehicle()).getHandle());
        }

        CraftWorld cWorld = (CraftWorld) p.getWorld();

        // The world is resolved again by UUID; if that fails, the first world is used, so the
        // respawn packet always has a dimension.
        World world = Bukkit.getWorld(p.getWorld().getUID());
        CraftWorld craftworld = null;
        if (world == null) {
            craftworld = (CraftWorld) (Bukkit.getWorlds().get(0));
        } else {
            craftworld = (CraftWorld) world;
        }

        // The dimension of the player's own world is reused, so the respawn keeps the player where
        // it already is.
        DimensionManager worldDimensionManager = craftworld.getHandle().dimension;
        for (Player players : Bukkit.getOnlinePlayers()) {
            final PlayerConnection connection = ((CraftPlayer) players).getHandle().playerConnection;
            if (players == p) {
                // Flight is read before any packet goes out; the scheduled task below uses this
                // earlier value.
                final boolean flying = player.isFlying();

                connection.sendPacket(removePlayer);
                connection.sendPacket(addPlayer);

                Location loc = player.getLocation();

                // An empty flag set means none of the axes or angles is relative, so the position
                // packet sets every value absolutely.
                HashSet<PacketPlayOutPosition.EnumPlayerTeleportFlags> flags = new HashSet<PacketPlayOutPosition.EnumPlayerTeleportFlags>();

                PacketPlayOutPosition packetSpawn = new PacketPlayOutPosition(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch(), flags, 0);
                

                // The game mode is mapped by numeric value from the Bukkit mode, so the client
                // keeps its current mode after the respawn.
                PacketPlayOutRespawn respawnPacket = new PacketPlayOutRespawn(worldDimensionManager, ep.getWorld().getDifficulty(), ep.getWorld().worldData.getType(), EnumGamemode.getById(player.getGameMode().getValue()));
                connection.sendPacket(respawnPacket); 
                connection.sendPacket(packetSpawn);

                // Effects are re-sent one packet each, so they show again after the respawn.
                for (MobEffect mobEffect : ep.getEffects()) {
                    connection.sendPacket(new PacketPlayOutEntityEffect(entityId, mobEffect));
                }

                connection.sendPacket(new PacketPlayOutUpdateHealth((float) player.getHealth(), player.getFoodLevel(), player.getSaturation()));

                if (packet != null) {
                    connection.sendPacket(packet);
                }

                connection.sendPacket(entityMetadata);
                connection.sendPacket(abilitiesPacket);

                // These calls wait one tick, so they run after the packets above have been queued.
                Bukkit.getScheduler().runTask(CMI.getInstance(), new Runnable() {
                    @Override
                    public void run() {
                        if (flying) {
                            player.setAllowFlight(true);
                            player.setFlying(true);
                        }

                        updateExpBar(player);

                        // Only players who are op get their op entry added again and their
                        // permissions recalculated.
                        if (player.isOp()) {
                            ((CraftServer) Bukkit.getServer()).getHandle().addOp(p.getProfile());
                            p.recalculatePermissions();
                        }
                    }
                });

                continue;
            }

            // Viewers who cannot see the player receive nothing at all, so hidden players stay out
            // of their tab list.
            if (!players.canSee(player))
                continue;

            connection.sendPacket(removePlayer);
            connection.sendPacket(addPlayer);

            // Only viewers closer than the world's player tracking range get the entity destroyed
            // and re-spawned; farther viewers receive only the tab list reset and metadata.
            if (CMI.getInstance().getUtilManager().getDistance(players.getLocation(), player.getLocation()) < CMI.getInstance().getUtilManager().getPlayerTrackingRange(
                player.getWorld())) {
                connection.sendPacket(destroyEntity);
                connection.sendPacket(addNamedEntity);
            }

            if (packet != null) {
                connection.sendPacket(packet);
            }

            connection.sendPacket(entityMetadata);

            // Equipment goes out one tick after the spawn packet, so the viewer's client already
            // has the entity when the equipment arrives.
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

    /**
     * Adds an advancement from JSON text, unless one with this key already exists. Parsed content
     * is passed to the registry inside a one-entry map from key to advancement; a null parse
     * result adds nothing.
     */
    @Override
    public void loadAdvancement(NamespacedKey key, String content) {
        if (Bukkit.getAdvancement(key) != null)
            return;

        // The JSON is parsed straight into the serialized form the registry accepts.
        Advancement.SerializedAdvancement nmsAd = ChatDeserializer.a(AdvancementDataWorld.DESERIALIZER, content, Advancement.SerializedAdvancement.class);
        if (nmsAd != null) {
            AdvancementDataWorld.REGISTRY.a(new HashMap<MinecraftKey, Advancement.SerializedAdvancement>(Collections.singletonMap(CraftNamespacedKey.toMinecraft(key), nmsAd)));
        }
    }

    /**
     * Removes an advancement through Bukkit, then also removes the first registry entry whose name
     * key equals the id's key in lower case.
     */
    @Override
    public void removeAdvancement(CMIAdvancement adv) {
        Bukkit.getUnsafe().removeAdvancement(adv.getId());
        // The match compares only the key part, lower-cased on the id's side, so any namespace is
        // ignored.
        for (Entry<MinecraftKey, Advancement> one : AdvancementDataWorld.REGISTRY.advancements.entrySet()) {
            if (one.getValue().getName().getKey().equals(adv.getId().getKey().toLowerCase())) {
                AdvancementDataWorld.REGISTRY.advancements.remove(one.getKey());
                // The loop stops right after removing, so iteration never resumes over the map it
                // has just changed.
                break;
            }
        }
    }

    /**
     * Plays a colored version of a Bukkit effect. The matching particle is shown with amount 0 and
     * speed 1, and the color is carried over from java.awt.Color.
     */
    @Override
    public void playEffect(Player p, Location loc, Effect type, Color c) {
        CMIParticle part = CMIEffectManager.CMIParticle.getCMIParticle(type.name());
        CMIEffect eff = new CMIEffect(part);
        eff.setAmount(0);
        eff.setSpeed(1f);
        // fromBGR receives the blue, green and red components in that order, so the Bukkit color
        // keeps the same RGB values; for example, awt (255, 0, 0) stays red.
        eff.setColor(org.bukkit.Color.fromBGR(c.getBlue(), c.getGreen(), c.getRed()));
        playEffect(p, loc, eff);
        playEffect(p, loc, eff);
    }

    /**
     * Converts a Bukkit effect to a CMIParticle by name; if there is no match, the particle is
     * null and playEffect returns without sending.
     */
    @Override
    public void playEffect(Player p, Location loc, Effect e, float offX, float offY, float offZ, float speed, int amount) {
        CMIParticle part = CMIEffectManager.CMIParticle.getCMIParticle(e.name());
        CMIEffect eff = new CMIEffect(part);
        eff.setAmount(amount);
        eff.setOffset(new Vector(offX, offY, offZ));
        eff.setSpeed(speed);

        playEffect(p, loc, eff);
    }

    /**
     * Same as the Effect overload, but starts from a CMIParticle directly.
     */
    @Override
    public void playEffect(Player p, Location loc, CMIParticle part, float offX, float offY, float offZ, float speed, int amount) {
        CMIEffect eff = new CMIEffect(part);
        eff.setAmount(amount);
        eff.setOffset(new Vector(offX, offY, offZ));
        eff.setSpeed(speed);
        playEffect(p, loc, eff);
    }

    /**
     * Sends one particle packet to a single player. It returns quietly when the location, effect,
     * world, particle or connection is missing, when the particle is not a real particle, or when
     * the player is in another world.
     */
    @Override
    public void playEffect(Player p, Location loc, CMIEffect effect) {

        if (loc == null || effect == null || loc.getWorld() == null)
            return;

        CMIParticle particle = effect.getParticle();

        if (particle == null)
            return;

        if (!particle.isParticle())
            return;

        Particle eff = particle.getParticle();
        if (eff == null)
            return;

        // Only REDSTONE needs dust options; every other particle passes null.
        DustOptions dop = null;
        if (eff.equals(Particle.REDSTONE))
            dop = new DustOptions(effect.getColor(), effect.getSize());

        PacketPlayOutWorldParticles packet = new PacketPlayOutWorldParticles(
            CraftParticle.toNMS(eff, dop),
            true,
            (float) loc.getX(),
            (float) loc.getY(),
            (float) loc.getZ(),
            (float) effect.getOffset().getX(),
            (float) effect.getOffset().getY(),
            (float) effect.getOffset().getZ(),
            effect.getSpeed(),
            effect.getAmount());

        CraftPlayer craftPlayer = (CraftPlayer) p;

        // A player built without a connection, such as one loaded by getPlayer, is skipped rather
        // than failing.
        if (craftPlayer.getHandle().playerConnection == null)
            return;

        // The world check runs after the packet is built, so a player in another world gets
        // nothing.
        if (!loc.getWorld().equals(craftPlayer.getWorld()))
            return;

        craftPlayer.getHandle().playerConnection.sendPacket(packet);

    }

    /**
     * Teleports a player directly through the server handle, bypassing the Bukkit teleport.
     * Returns false when the player is dead or at zero health, has no connection, or isVehicle
     * reports true; otherwise it always returns true.
     */
    @Override
    public boolean forceTeleport(Player player, Location loc) {

        EntityPlayer p = ((CraftPlayer) player).getHandle();
        // Health of exactly 0.0 counts as dead even before the dead flag is set.
        if (p.getHealth() == 0.0F || p.dead)
            return false;

        if (p.playerConnection == null) {
            return false;
        }

        // This check runs before stopRiding, so a refusal leaves the player's riding state
        // untouched.
        if (p.isVehicle()) {
            return false;
        }

        Location from = player.getLocation();
        Location to = loc;

        // Dismounting first means the teleport moves the player alone.
        p.stopRiding();

        WorldServer originalWorld = ((CraftWorld) from.getWorld()).getHandle();

        WorldServer newWorld = ((CraftWorld) to.getWorld()).getHandle();

        // The target world is resolved by UUID; an unknown one falls back to the first world,
        // overriding the handle taken just above.
        World world = Bukkit.getWorld(to.getWorld().getUID());
        if (world == null) {
            newWorld = ((CraftWorld) (Bukkit.getWorlds().get(0))).getHandle();
        } else {
            newWorld = ((CraftWorld) world).getHandle();
        }

        // An open container other than the player's own inventory is closed before the move.
        if (((CraftPlayer) player).getHandle().activeContainer != ((CraftPlayer) player).getHandle().defaultContainer) {
            ((CraftPlayer) player).getHandle().closeInventory();
        }

        // Within one world the connection teleports directly; across worlds the player list moves
        // the player to the target world's dimension.
        if (originalWorld == newWorld) {
            p.playerConnection.teleport(to);

        } else {
            ((CraftServer) Bukkit.getServer()).getHandle().moveToWorld(p, newWorld.dimension, true, to,
                true);
        }

        return true;
    }

    /**
     * Returns the block's states keyed by BlockStateType, with each value as its toString text. It
     * first tries a getStateMap method found by reflection, then a method named b. State keys that
     * BlockStateType does not know are skipped; if both attempts fail, the map stays empty and
     * both stack traces are printed.
     */
    @Override
    public HashMap<BlockStateType, String> getBlockStates(Block block) {
        HashMap<BlockStateType, String> data = new HashMap<>();

        try {
            // The Bukkit block data is unwrapped to its internal state, where the reflective
            // lookups take place.
            BlockDataAbstract bda = (BlockDataAbstract) ((CraftBlockData) block.getBlockData()).getState();

            ImmutableMap<IBlockState<?>, Comparable<?>> im = (ImmutableMap<IBlockState<?>, Comparable<?>>) bda
                .getClass().getMethod("getStateMap")
                .invoke(bda);

            for (Entry<IBlockState<?>, Comparable<?>> one : im.entrySet()) {
                // Each state key is looked up in BlockStateType by the string its a() returns;
                // unknown names are dropped rather than stored.
                BlockStateType statedata = BlockStateType.getByName(one.getKey().a());
                if (statedata == null)
                    continue;
                data.put(statedata,
                    one.getValue().toString());
            }

            return data;

        } catch (Exception e3) {
            // The fallback writes into the same map, so any entry added before the first attempt
            // failed is simply overwritten.
            try {
                BlockDataAbstract bda = (BlockDataAbstract) ((CraftBlockData) block.getBlockData()).getState();

                Map<IBlockState<?>, Comparable<?>> im = (Map<IBlockState<?>, Comparable<?>>) bda
                    .getClass().getMethod("b")
                    .invoke(bda);

                for (Entry<IBlockState<?>, Comparable<?>> one : im.entrySet()) {
                    BlockStateType statedata = BlockStateType.getByName(one.getKey().a());
                    if (statedata == null)
                        continue;
                    data.put(statedata,
                        one.getValue().toString());
                }

            } catch (IllegalAccessException | IllegalArgumentException
                | InvocationTargetException | NoSuchMethodException
                | SecurityException e1) {
                e3.printStackTrace();
                e1.printStackTrace();
            }
        }

        // Reached only through the fallback path; the first path returns inside the try.
        return data;

    }

    /**
     * Fills a hit box with the bounds of the block's collision shape. Air and empty shapes get min
     * (1,1,1) and max (0,0,0), a box whose min exceeds its max on every axis. A shape lookup that
     * fails tries a reflective path, and a missing method at run time returns the box unchanged.
     */
    @Override
    public CMIHitBox getBlockHitBox(CMIHitBox h) {

        try {
            Block block = h.getBlock();
            if (block == null)
                return h;

            BlockPosition blockPos = new BlockPosition(block.getX(), block.getY(), block.getZ());
            WorldServer s = ((CraftWorld) block.getWorld()).getHandle();

            // Air is handled before any shape query, so it never reaches the world lookup.
            if (CMIMaterial.isAir(block.getType())) {
                h.setMin(new Vector(1, 1, 1));
                h.setMax(new Vector(0, 0, 0));
                return h;
            }

            try {
                // Min and max come from the shape's bounding box, read axis by axis for X, Y and
                // Z.
                VoxelShape shape = s.getType(blockPos).getCollisionShape(s, blockPos);

                if (shape.isEmpty()) {
                    h.setMin(new Vector(1, 1, 1));
                    h.setMax(new Vector(0, 0, 0));
                    return h;
                } else {
                    AxisAlignedBB aabb = shape.getBoundingBox();
                    h.setMin(new Vector(aabb.a(EnumAxis.X), aabb.a(EnumAxis.Y), aabb.a(EnumAxis.Z)));
                    h.setMax(new Vector(aabb.b(EnumAxis.X), aabb.b(EnumAxis.Y), aabb.b(EnumAxis.Z)));
                }
            } catch (Exception e) {

                try {
                    IBlockData block2 = s.getType(blockPos);

                    // The fallback looks methods up by name on the runtime classes, so it is used
                    // only when the direct call throws.
                    Method getShape = block2.getClass().getMethod("g", s.getClass(), blockPos.getClass());

                    Object answer = getShape.invoke(block2, s, blockPos);

                    AxisAlignedBB aabb = (AxisAlignedBB) answer.getClass().getMethod("a").invoke(answer);

                    h.setMin(new Vector(aabb.a(EnumAxis.X), aabb.a(EnumAxis.Y), aabb.a(EnumAxis.Z)));
                    h.setMax(new Vector(aabb.b(EnumAxis.X), aabb.b(EnumAxis.Y), aabb.b(EnumAxis.Z)));

                } catch (Exception e1) {
                    e1.printStackTrace();
                    e.printStackTrace();
                }
            }

        } catch (NoSuchMethodError e) {
            return h;
        }

        return h;
    }

    /**
     * Fills a hit box from the entity's bounding box. A missing entity gets the same min-over-max
     * empty box used for blocks, and a missing method at run time returns the box as it was.
     */
    @Override
    public CMIHitBox getEntityHitBox(CMIHitBox h) {

        try {
            Entity ent = h.getEntity();
            if (ent == null) {
                h.setMin(new Vector(1, 1, 1));
                h.setMax(new Vector(0, 0, 0));
                return h;
            }
            net.minecraft.server.v1_13_R2.Entity vec = ((CraftEntity) ent)
                .getHandle();

            // The bounds are read axis by axis from the live entity's box at the moment of the
            // call.
            AxisAlignedBB aabb = vec.getBoundingBox();
            h.setMin(new Vector(aabb.a(EnumAxis.X), aabb.a(EnumAxis.Y), aabb.a(EnumAxis.Z)));
            h.setMax(new Vector(aabb.b(EnumAxis.X), aabb.b(EnumAxis.Y), aabb.b(EnumAxis.Z)));

        } catch (NoSuchMethodError e) {
            return h;
        }

        return h;
    }

    /**
     * Traces from the player's eyes along their view for up to radius blocks and returns the first
     * block hit, or null for a null player.
     */
    @Override
    public Block getBlockLookingAt(Player player, int radius, boolean getLiquids) {

        if (player == null)
            return null;

        // The radius is clamped to 1..120: 0 becomes 1 and 500 becomes 120.
        if (radius < 1) {
            radius = 1;
        }
        if (radius > 120) {
            radius = 120;
        }

        // The start is raised by the eye height, so the ray leaves from the eyes rather than the
        // feet.
        Location loc = player.getLocation().clone().add(0, player.getEyeHeight(), 0);

        Vector start = loc.toVector();

        // The unit direction is scaled by the radius; eyes at (0, 65.62, 0) looking along +x with
        // radius 5 give an end point of (5, 65.62, 0).
        Vector direction = loc.getDirection().normalize();
        direction.multiply(radius);

        Vector end = start.clone().add(direction);

        return getBlockLookingAt(player.getWorld(), start, end, getLiquids);
    }

    /**
     * Ray-traces between two points in a world and returns the block at the hit position, or null
     * when nothing is hit.
     */
    @Override
    public Block getBlockLookingAt(World w, Vector start, Vector end, boolean getLiquids) {

        WorldServer ws = ((CraftWorld) w).getHandle();

        // getLiquids true maps to FluidCollisionOption.ALWAYS, so fluids stop the trace. False maps
        // to NEVER, so the ray passes through fluids.
        MovingObjectPosition pos = ws.rayTrace(new Vec3D(start.getX(), start.getY(), start.getZ()),
            new Vec3D(end.getX(), end.getY(), end.getZ()),
            getLiquids ? FluidCollisionOption.ALWAYS : FluidCollisionOption.NEVER);

        // A missing getBlockPosition at run time is caught as NoSuchMethodError and handled by
        // reflection below.
        try {
            return pos == null ? null : CraftBlock.at(ws, pos.getBlockPosition());
        } catch (NoSuchMethodError e) {
            if (pos != null) {

                try {
                    Object bpos = pos.getClass().getMethod("a").invoke(pos);

                    return pos == null ? null : CraftBlock.at(ws, (BlockPosition) bpos);
                } catch (NoSuchMethodException | SecurityException | IllegalAccessException
                    | IllegalArgumentException | InvocationTargetException e1) {
                    e.printStackTrace();
                }
            }
            // If the reflective path also fails, or there was no hit, the block at the start point
            // is returned instead of null.
            return w.getBlockAt(start.getBlockX(), start.getBlockY(), start.getBlockZ());
        }

    }

    /**
     * Builds a player entity that exists only to serve as a tablist entry named after name, with
     * the viewer's display name as its list name. It never joins the server;
     * sendPacketsForTablistSort uses it.
     */
    @Override
    public Object createFakeEntityForTablist(Player craftplayer, String name) {

        CMIUser user = CMI.getInstance().getPlayerManager().getUser(craftplayer);

        MinecraftServer minecraftServer = ((CraftServer) Bukkit.getServer()).getServer();

        WorldServer worldServer = minecraftServer.getWorlds().iterator()
            .next();

        // The UUID comes from nameUUIDFromBytes on the name's bytes, so the same name always
        // yields the same UUID, and different names yield different ones.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name);

        EntityPlayer fakePlayer = new EntityPlayer(minecraftServer, worldServer, profile, new PlayerInteractManager(worldServer));

        fakePlayer.getBukkitEntity().getHandle().e(craftplayer.getEntityId());

        try {
            // The list name is the viewer's display name with color codes translated, so the entry
            // shows the same text the player does.
            fakePlayer.listName = new ChatComponentText(Util.CMIChatColor.translateAlternateColorCodes(user.getDisplayName()));
        } catch (IllegalArgumentException | SecurityException e) {
            e.printStackTrace();
        }

        return fakePlayer;
    }

    /**
     * Refreshes a tablist entry on one viewer's client. When the viewer can see player, the entry
     * object, which must be the EntityPlayer from createFakeEntityForTablist, gets player's
     * current display name and an update-display-name packet is sent. Otherwise nothing is sent.
     */
    @Override
    public void sendPacketsForTablistSort(Player craftplayer, Player player, Object object) {

        PacketPlayOutPlayerInfo sortPacket = null;

        // Visibility is checked first, so a hidden player's entry keeps its old name on that
        // viewer's client.
        if (craftplayer.canSee(player)) {

            CMIUser user = CMI.getInstance().getPlayerManager().getUser(player);
            ((EntityPlayer) object).listName = new ChatComponentText(Util.CMIChatColor.translateAlternateColorCodes(user.getDisplayName()));
            
            sortPacket = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.UPDATE_DISPLAY_NAME, (EntityPlayer) object);

        }

        if (sortPacket == null)
            return;

        ((CraftPlayer) craftplayer).getHandle().playerConnection.sendPacket(sortPacket);

    }

}
