/*
 * Seats players on chair blocks and unseats them when the seat or its surroundings change. A
 * right-click with an empty main hand on a valid chair block seats the player through the
 * animation manager, after range, permission, gliding and occupancy checks. Teleport, death and
 * quit always unseat the player. Block breaks unseat whoever sits on or next to the broken block,
 * and damage unseats only when the manager is set to do so. All seat state lives in the animation
 * manager, where chairLoc maps short location strings to the sitter's UUID.
 */
package com.Quarilor.CMI.Modules.Animations;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIBlock;
import com.Quarilor.CMI.Containers.CMIPlayerInventory.CMIInventorySlot;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.utils.VersionChecker.Version;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class AnimationSitListener implements Listener {
    private CMI plugin;

    public AnimationSitListener(CMI plugin) {
        this.plugin = plugin;
    }

    /**
     * The teleport fired by the right-click handler also reaches this handler, before the player
     * is seated.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void PlayerTeleportEvent(PlayerTeleportEvent event) {
        plugin.getAnimationManager().removePlayerFromChair(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void PlayerTeleportEvent(PlayerDeathEvent event) {
        plugin.getAnimationManager().removePlayerFromChair(event.getEntity());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void PlayerTeleportEvent(PlayerQuitEvent event) {
        plugin.getAnimationManager().removePlayerFromChair(event.getPlayer(), false);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void BlockBreakEvent(BlockBreakEvent event) {
        if (event.isCancelled())
            return;

        // With an empty map, the location lookups below are skipped.
        if (plugin.getAnimationManager().map.isEmpty())
            return;

        String locString = plugin.getUtilManager().convertLocToStringShort(event.getBlock().getLocation());

        UUID id = plugin.getAnimationManager().chairLoc.get(locString);

        if (id == null) {
            // Trying to remove sit from block below
            id = plugin.getAnimationManager().chairLoc.get(plugin.getUtilManager()
                .convertLocToStringShort(event.getBlock().getLocation().clone().add(0, -1, 0)));

            if (id == null) {

                // For beds the seat may belong to the other half, so the block below the second
                // bed block is checked as well.
                if (!CMIMaterial.isBed(event.getBlock().getType()))
                    return;

                CMIBlock cmiBlock = new CMIBlock(event.getBlock());

                id = plugin.getAnimationManager().chairLoc.get(plugin.getUtilManager()
                    .convertLocToStringShort(cmiBlock.getSecondaryBedBlock().getLocation().clone().add(0, -1, 0)));

                if (id == null) {
                    id = plugin.getAnimationManager().chairLoc.get(plugin.getUtilManager()
                        .convertLocToStringShort(event.getBlock().getLocation().clone().add(0, -1, 0)));

                    if (id == null)
                        return;
                }
            }
        }

        plugin.getAnimationManager().removePlayerFromChair(id);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void EntityDamageEvent(EntityDamageEvent event) {

        if (event.isCancelled())
            return;

        if (plugin.getAnimationManager().map.isEmpty())
            return;

        if (!plugin.getAnimationManager().isRemoveFromChairOnDamage())
            return;

        if (!(event.getEntity() instanceof Player))
            return;

        Player p = (Player) event.getEntity();

        if (!plugin.getAnimationManager().isSitting(p))
            return;

        plugin.getAnimationManager().removePlayerFromChair(p, false, true);

    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void PlayerTeleportEvent(PlayerInteractEvent event) {

        if (!plugin.getAnimationManager().isSitOnStairs())
            return;

        if (event.getAction() != Action.RIGHT_CLICK_BLOCK)
            return;

        // On versions above 1_8_R3 a right-click fires once per hand, so only the main-hand event
        // goes on; an exception from this check is ignored and handling continues.
        try {
            if (Version.isCurrentHigher(Version.v1_8_R3) && event.getHand() != EquipmentSlot.HAND)
                return;
        } catch (Exception e1) {
        }

        Block block = event.getClickedBlock();

        if (!plugin.getAnimationManager().isValidChairBlock(block))
            return;

        Player p = event.getPlayer();

        CMIUser user = plugin.getPlayerManager().getUser(p);
        if (user == null)
            return;

        if (user.isSitting())
            return;

        ItemStack inHand = user.getInventory().getItem(CMIInventorySlot.MainHand);

        // Sitting needs an empty main hand; with an item in hand the method returns and the click
        // is left to its normal use.
        if (inHand != null && !inHand.getType().equals(Material.AIR))
            return;

        if (plugin.getAnimationManager().isDoubleClickWait(p))
            return;

        // The distance from the clicked block to the player must be within the chair range.
        if (plugin.getUtilManager().getDistance(block.getLocation(), p.getLocation()) > plugin.getAnimationManager().getChairRange())
            return;

        // isGliding is called only from 1_9_R1 on, and a missing method is ignored, so older
        // servers still allow sitting.
        if (Version.isCurrentEqualOrHigher(Version.v1_9_R1))
            try {
                if (p.isGliding())
                    return;
            } catch (NoSuchMethodError e) {
            }

        if (!PermissionsManager.CMIPerm.command_sit_stairs.hasPermission(p, false))
            return;

        // Let other plugins cancel moving onto this block
        PlayerTeleportEvent teleport = new PlayerTeleportEvent(p, p.getLocation(), block.getLocation());

        // The teleport is only fired so other listeners can cancel it; it does not move the
        // player, and seating happens in sit below.
        Bukkit.getServer().getPluginManager().callEvent(teleport);

        if (teleport.isCancelled())
            return;

        // If someone already sits on the block, seating stops with the occupied message.
        if (plugin.getAnimationManager().isSomeOneSittingHere(block)) {
            plugin.info("sit", p, "accupied");
            return;
        }

        plugin.getAnimationManager().sit(p, block);
    }

}
