// Stand-in for CraftBukkit's anvil inventory: slots 0 and 1 in, 2 the result, and the name the player typed.
package org.bukkit.craftbukkit.v1_15_R1.inventory;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.InventoryHolder;

public class CraftInventoryAnvil extends CraftInventory implements AnvilInventory {
    private String renameText;

    public CraftInventoryAnvil(InventoryHolder holder, String title) {
	super(holder, InventoryType.ANVIL, 3, title);
    }

    @Override
    public String getRenameText() {
	return renameText;
    }

    /** What the player typed in the name field. */
    public void setRenameText(String text) {
	renameText = text;
    }
}
