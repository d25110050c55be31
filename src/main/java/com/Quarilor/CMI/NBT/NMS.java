/*
 * Declares the server-version bound operations the plugin calls: teleporting and player state,
 * item NBT and attributes, chunks and blocks, fake entities such as holograms and tablist entries,
 * and sounds and particle effects. Several methods pair up, the value one returns being what
 * another takes, as noted at those methods.
 */
package com.Quarilor.CMI.NBT;

import com.Quarilor.CMI.Containers.BlockStateType;
import com.Quarilor.CMI.Containers.CMIHitBox;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Modules.Advancements.CMIAdvancement;
import com.Quarilor.CMI.Modules.Attributes.Attribute;
import com.Quarilor.CMI.Modules.Holograms.CMIDataWatcher;
import com.Quarilor.CMI.Modules.Packets.FakeInfo;
import com.Quarilor.CMI.Modules.Particl.CMIEffect;
import com.Quarilor.CMI.Modules.Particl.CMIEffectManager.CMIParticle;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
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
 * What a version adapter (one class per server version in this package) does for the plugin.
 */
public interface NMS {

    boolean forceTeleport(Player player, Location location);

    void setMiscLocation(Player player, Location location);

    /**
     * Same operation on a File instead of an online Player; getWorldName below also reads a File.
     */
    void setMiscLocation(File file, Location location);

    String getWorldName(File file);

    ItemStack getItemInMainHand(Player player);

    Player getPlayer(CMIUser user);

    Player createFakeOperator();

    void unloadData(Player player);

    void clearPotionEffects(Player player);

    void setPotionEffects(Player player, PotionEffect ef);

    void relightChunk(Chunk chunk);

    void resendChunk(Chunk chunk, Player player);

    void unloadChunk(Chunk chunk, Player player);

    void setItemInMainHand(Player player, ItemStack item);

    BlockPlaceEvent createSignEvent(Block block, Sign sign, Player p);

    BlockPlaceEvent placeSignEvent(Block block, Sign sign, Player p);

    BlockPlaceEvent placeBlockEvent(Block block, Player p);

    void changePlayerLimit(int maxPlayer);

    ItemStack addAttributes(List<Attribute> attributes, ItemStack inputItemStack);

    void updateCollisions(Player player, boolean hasCollisions, boolean hasBlockCollisions);

    void processEntity(Entity entity, String arg);

    ItemStack tryToMakeShulkerBox(ItemStack item);

    Inventory getShulkerInv(ItemStack item);

    /**
     * Overload for a placed block, where the one above reads the box from an item.
     */
    Inventory getShulkerInv(Block block);

    int getTickLived(UUID uuid);

    void showResurection(Player player);

    int getEggId(ItemStack item);

    EntityType getEggType(ItemStack item);

    ItemStack setEggType(ItemStack item, EntityType type);

    void printNBT(ItemStack item, CommandSender sender);

    void printEntityTag(Entity entity, Player p);

    void setEntityTag(Entity entity, String key, Object value);

    void printNBT(Object t, int count, CommandSender sender);

    ItemStack setUnbreakable(ItemStack item, boolean value);

    String getNBTString(ItemStack item, String tag);

    ItemStack setNBTString(ItemStack item, String key, String value);

    /**
     * The NBT getters return boxed Integer, Long or objects that may be null, so a caller must
     * check before unboxing.
     */
    Integer getNBTInt(ItemStack item, String tag);

    ItemStack setNBTInt(ItemStack item, String key, Integer value);

    Long getNBTLong(ItemStack item, String tag);

    ItemStack setNBTLong(ItemStack item, String key, Long value);

    List<String> getNBTList(ItemStack item, String tag);

    ItemStack removeEnchantNbt(ItemStack item, Enchantment en);

    ItemStack setNBTList(ItemStack item, String key, List<String> list);

    ItemStack BookLockState(ItemStack item, int lock);

    boolean changeGodMode(Player player, boolean set);

    boolean getGodMode(Player player);

    boolean changeInstaBuild(Player player, boolean set, boolean currentCheck);

    boolean changeGameModePlayerSide(Player player, int gameMode);

    String getItemMinecraftName(ItemStack item);

    /**
     * Takes NBT text of the form Reflections.getItemNbtText returns.
     */
    ItemStack modifyItemStack(ItemStack stack, String arguments);

    void updateExpBar(Player player);

    Command getCommand(String commandName);

    /**
     * The CMIDataWatcher returned here, or by makeFloatingIcon, is what updateHologram takes back.
     */
    CMIDataWatcher spawnHologram(Player player, Location loc, String text, ItemStack icon);

    /**
     * The hologram is passed untyped as Object and the result comes back as FakeInfo.
     */
    FakeInfo spawnClickable(Player player, Location loc, Object hologram, boolean isMagmaCube);

    /**
     * Takes the hologram's entity id as an Integer rather than the CMIDataWatcher.
     */
    void removeHologram(Player player, Integer entityId);

    void updateHologram(Player player, CMIDataWatcher stand, String newName, ItemStack icon);

    CMIDataWatcher makeFloatingIcon(Player player, Location loc, ItemStack item);

    void playSound(Player player, Location loc, Sound sound, float volume, float pitch);

    boolean clearSkin(Player player);

    void updatePlayerViaPackets(Player player);

    void loadAdvancement(NamespacedKey key, String advancement);

    void removeAdvancement(CMIAdvancement advancement);

    /**
     * The four playEffect overloads differ in what describes the effect: a Bukkit Effect with a
     * color, a Bukkit Effect or a CMIParticle with offsets, speed and amount, or a whole
     * CMIEffect.
     */
    void playEffect(Player player, Location location, Effect effect, Color c);

    void playEffect(Player player, Location location, Effect effect, float offsetX, float offsetY, float offsetZ, float speed, int amount);

    void playEffect(Player player, Location location, CMIParticle particle, float offsetX, float offsetY, float offsetZ, float speed, int amount);

    void playEffect(Player target, Location loc, CMIEffect effect);

    HashMap<BlockStateType, String> getBlockStates(Block block);

    /**
     * Both hitbox methods take a CMIHitBox and return one.
     */
    CMIHitBox getBlockHitBox(CMIHitBox hitbox);

    CMIHitBox getEntityHitBox(CMIHitBox hitbox);

    Block getBlockLookingAt(Player player, int distance, boolean getLiquids);

    Block getBlockLookingAt(World world, Vector start, Vector direction, boolean getLiquids);

    /**
     * The untyped object returned here is what sendPacketsForTablistSort takes as pl.
     */
    Object createFakeEntityForTablist(Player player, String name);

    void sendPacketsForTablistSort(Player player, Player victim, Object pl);
}
