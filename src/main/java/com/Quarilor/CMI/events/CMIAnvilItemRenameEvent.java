/*
 * Event that carries a player and the renamed item from an anvil. A listener may cancel it through
 * the Cancellable flag, which the code firing it reads back.
 */
package com.Quarilor.CMI.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * Fired when a player renames an item on an anvil; cancelling it stops the rename.
 */
public class CMIAnvilItemRenameEvent extends Event implements Cancellable {

    /**
     * One static list shared by all events of this class; both getHandlers and the static
     * getHandlerList return it, as Bukkit needs for registration.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final ItemStack itemTo;
    /**
     * Stays false until a listener calls setCancelled(true).
     */
    private boolean cancelled = false;

    public CMIAnvilItemRenameEvent(Player player, ItemStack itemTo) {
	this.player = player;
	this.itemTo = itemTo;
    }

    public Player getPlayer() {
	return player;
    }

    /** The renamed result. */
    public ItemStack getItemTo() {
	return itemTo;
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
