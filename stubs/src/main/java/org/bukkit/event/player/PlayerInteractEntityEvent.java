// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerInteractEntityEvent): a player right-clicks an entity (the hand comes with the item stand-ins).
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerInteractEntityEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    protected Entity clickedEntity;
    boolean cancelled = false;

    public PlayerInteractEntityEvent(Player who, Entity clickedEntity) {
	super(who);
	this.clickedEntity = clickedEntity;
    }

    /** The hand that clicked; the main hand. */
    public org.bukkit.inventory.EquipmentSlot getHand() {
	// Always the main hand here, whereas Bukkit keeps the hand the event was created with, which
	// may be OFF_HAND.
	return org.bukkit.inventory.EquipmentSlot.HAND;
    }

    public Entity getRightClicked() {
	return clickedEntity;
    }

    @Override
    public boolean isCancelled() {
	return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
	cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
	return handlers;
    }

    public static HandlerList getHandlerList() {
	return handlers;
    }
}
