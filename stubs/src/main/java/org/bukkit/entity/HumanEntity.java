// Stand-in for the Bukkit API (org.bukkit.entity.HumanEntity).
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permissible;

/**
 * Does not extend AnimalTamer as Bukkit's HumanEntity does, so a player cannot be passed as a
 * tamer here.
 */
public interface HumanEntity extends LivingEntity, Permissible, InventoryHolder, org.bukkit.command.CommandSender {
    GameMode getGameMode();

    void setGameMode(GameMode mode);

    boolean isSleeping();

    int getSleepTicks();

    int getExpToLevel();

    @Override
    PlayerInventory getInventory();

    Inventory getEnderChest();

    /** Closes what is open (firing InventoryCloseEvent) and opens the inventory over the player's own. */
    InventoryView openInventory(Inventory inventory);

    /** Fires InventoryCloseEvent and goes back to the player's own crafting view. */
    void closeInventory();

    /** The view open now; of type CRAFTING when nothing is open. */
    InventoryView getOpenInventory();

    ItemStack getItemInHand();

    void setItemInHand(ItemStack item);

    ItemStack getItemOnCursor();

    void setItemOnCursor(ItemStack item);
}
