/*
 * Lets permitted players finish anvil operations whose cost is above the normal limit. It does
 * this by switching on insta-build through the plugin's NMS helper and showing creative mode on
 * their client. Preparing such a result records the player's UUID in instaBuild. A click on the
 * result slot then checks the cost against the player's level, switches both changes off, and
 * resends the real game mode ten ticks later. Closing the inventory removes the UUID and restores
 * both, so an entry lasts from the first qualifying prepare until that close.
 */
package com.Quarilor.CMI.Modules.Anvil;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.ItemStack;

public class AnvilUnlimitedListener implements Listener {

    private CMI plugin;

    public AnvilUnlimitedListener(CMI plugin) {
        this.plugin = plugin;
    }

    /**
     * UUIDs of players whose insta-build was switched on here; the contains check before adding
     * keeps each one at most once, and only the close handler removes entries.
     */
    List<UUID> instaBuild = new ArrayList<UUID>();

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPrepareAnvilEvent(PrepareAnvilEvent event) {

    	// Only act when the cost exceeds the vanilla "Too Expensive" limit
    	if (plugin.getAnvilManager().getRepairCost(event.getInventory().getItem(0), event.getInventory().getItem(1), event.getResult()) <= 39)
    		return;
    	
    	if (event.getViewers().isEmpty())
        	return;
    	
        HumanEntity p = event.getViewers().get(0);

        if (p == null) {
            return;
        }

        if (!PermissionsManager.CMIPerm.anvil_nolimits.hasPermission(p))
            return;

        // If the NMS call reports failure, the player is not tracked and the client game mode is
        // left alone.
        if (!plugin.getNMS().changeInstaBuild((Player) p, true, true))
            return;
        
        if (!instaBuild.contains(p.getUniqueId()))
            instaBuild.add(p.getUniqueId());
        // Show creative mode on the client side so the cost limit is not displayed
        plugin.getNMS().changeGameModePlayerSide((Player) p, 1);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void InventoryClickEvent(InventoryClickEvent event) {

        if (instaBuild.isEmpty())
            return;

        if (!instaBuild.contains(event.getWhoClicked().getUniqueId()))
            return;

        HumanEntity player = event.getWhoClicked();

        if (event.getClickedInventory() == null)
            return;

        // This runs before the anvil type check, so middle clicks are cancelled for a tracked
        // player in whatever inventory they click.
        if (event.getClick() == ClickType.MIDDLE) {
            event.setCancelled(true);
        }

        if (event.getClickedInventory().getType() != InventoryType.ANVIL)
            return;

        // Raw slot 2 is the anvil's output slot; clicks on the inputs or the player inventory pass
        // through.
        if (event.getRawSlot() != 2)
            return;

        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) {
            return;
        }

        ItemStack item = event.getClickedInventory().getItem(0);

        ItemStack result = event.getCurrentItem();        

        // The cost is recomputed and compared with the player's real level: with a cost of 45, a
        // level 50 player takes the result, while a level 30 player's click is cancelled and the
        // player stays tracked.
        if (plugin.getAnvilManager().getRepairCost(item, event.getInventory().getItem(1), result) > ((Player) player).getLevel()) {
            event.setCancelled(true);
            return;
        }

        // Both changes are switched off before the take completes, but the UUID stays in
        // instaBuild until the inventory closes.
        plugin.getNMS().changeGameModePlayerSide((Player) player, 0);
        plugin.getNMS().changeInstaBuild((Player) player, false, false);
        
        // Ten ticks later the client is sent the player's actual game mode value, which undoes the
        // survival mode (0) forced just above for players in any other mode.
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
            @Override
            public void run() {
            	plugin.getNMS().changeGameModePlayerSide((Player) player, ((Player) player).getGameMode().getValue());
            }
        }, 10);

    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void InventoryCloseEvent(InventoryCloseEvent event) {

        if (instaBuild.isEmpty())
            return;

        HumanEntity p = event.getPlayer();

        // remove returns false for players who were never tracked, so their game mode is not
        // touched.
        if (!instaBuild.remove(p.getUniqueId()))
            return;

        plugin.getNMS().changeInstaBuild((Player) p, false, false);
        plugin.getNMS().changeGameModePlayerSide((Player) p, ((Player) p).getGameMode().getValue());

    }

}
