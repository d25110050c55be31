// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerMoveEvent): a player moves from one place to another.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerMoveEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private boolean cancel = false;
    private Location from;
    private Location to;

    public PlayerMoveEvent(Player player, Location from, Location to) {
	super(player);
	this.from = from;
	this.to = to;
    }

    public Location getFrom() {
	return from;
    }

    /**
     * Accepts null or a world-less location, where Bukkit throws IllegalArgumentException here and
     * in setTo.
     */
    public void setFrom(Location from) {
	this.from = from;
    }

    public Location getTo() {
	return to;
    }

    public void setTo(Location to) {
	this.to = to;
    }

    @Override
    public boolean isCancelled() {
	return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
	this.cancel = cancel;
    }

    @Override
    public HandlerList getHandlers() {
	return handlers;
    }

    public static HandlerList getHandlerList() {
	return handlers;
    }
}
