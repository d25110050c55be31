// Stand-in for Minecraft's internal open container (net.minecraft.server.v1_15_R1): which inventory view a player has open.
package net.minecraft.server.v1_15_R1;

import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftInventoryView;

public class Container {
    public int windowId;
    public boolean checkReachable = true;
    private IChatBaseComponent title;

    /** The Bukkit view of the container (null for a player's own inventory). */
    public CraftInventoryView getBukkitView() {
	return null;
    }

    /** From now on the player's client shows the container: it becomes the player's open inventory view. */
    public void addSlotListener(EntityPlayer player) {
	if (getBukkitView() != null)
	    player.getBukkitEntity().openView(getBukkitView());
    }

    public void setTitle(IChatBaseComponent title) {
	this.title = title;
    }
}
