// Stand-in for Minecraft's internal player inventory (net.minecraft.server.v1_15_R1): whose it is.
package net.minecraft.server.v1_15_R1;

/**
 * Only the owner is kept here; the game's class also holds the main, armor and offhand items.
 */
public class PlayerInventory {
    public final EntityHuman player;

    public PlayerInventory(EntityHuman player) {
	this.player = player;
    }
}
