// Stand-in for CraftBukkit's anvil inventory: slots 0 and 1 in, 2 the result, and the name the player typed; the result is worked out (renaming only) whenever they change.
package org.bukkit.craftbukkit.v1_15_R1.inventory;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.Repairable;

public class CraftInventoryAnvil extends CraftInventory implements AnvilInventory {
    private String renameText;
    private int repairCost;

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
	prepare();
    }

    @Override
    public void setItem(int index, ItemStack item) {
	super.setItem(index, item);
	if (index < 2)
	    prepare();
    }

    private static int priorWork(ItemStack item) {
	return item != null && item.hasItemMeta() && item.getItemMeta() instanceof Repairable ? ((Repairable) item.getItemMeta()).getRepairCost() : 0;
    }

    /**
     * The result: the left item under the typed name, for its and the right item's prior work and one level. The viewer's
     * PrepareAnvilEvent may change it; at a cost of 40 or more there is none unless the viewer builds instantly.
     */
    private void prepare() {
	ItemStack left = getItem(0);
	ItemStack result = null;
	repairCost = 0;
	if (left != null && renameText != null && !renameText.isEmpty()
	    && !renameText.equals(left.hasItemMeta() && left.getItemMeta().hasDisplayName() ? left.getItemMeta().getDisplayName() : null)) {
	    result = left.clone();
	    ItemMeta meta = result.getItemMeta();
	    meta.setDisplayName(renameText);
	    result.setItemMeta(meta);
	    repairCost = priorWork(left) + priorWork(getItem(1)) + 1;
	}
	if (!getViewers().isEmpty() && getViewers().get(0) instanceof CraftPlayer) {
	    CraftPlayer viewer = (CraftPlayer) getViewers().get(0);
	    PrepareAnvilEvent event = new PrepareAnvilEvent(viewer.getOpenInventory(), result);
	    Bukkit.getPluginManager().callEvent(event);
	    result = event.getResult();
	    // In the game a cost of 40 or more never blocks a rename alone, whose cost is held at 39,
	    // and the limit is applied before PrepareAnvilEvent. Here a result set in the event is
	    // dropped too.
	    if (repairCost >= 40 && !viewer.getHandle().abilities.canInstantlyBuild)
		result = null;
	}
	super.setItem(2, result);
    }

    /** The result goes onto the empty cursor if the player has the levels or builds instantly; the inputs are used up and the levels paid. */
    public void takeResult(CraftPlayer player) {
	ItemStack result = getItem(2);
	boolean instant = player.getHandle().abilities.canInstantlyBuild;
	if (result == null || !empty(player.getItemOnCursor()) || !instant && player.getLevel() < repairCost)
	    return;
	if (!instant)
	    player.setLevel(player.getLevel() - repairCost);
	renameText = null;
	super.setItem(0, null);
	super.setItem(1, null);
	super.setItem(2, null);
	player.setItemOnCursor(result);
    }
}
