// Stand-in for the Bukkit API (org.bukkit.inventory.AnvilInventory): the two input slots and the result slot of an anvil, and the name typed.
package org.bukkit.inventory;

public interface AnvilInventory extends Inventory {
    String getRenameText();
}
