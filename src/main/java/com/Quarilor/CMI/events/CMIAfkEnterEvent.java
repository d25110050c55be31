/*
 * Event that carries a player and whether afk was entered manually or automatically. A listener
 * can set the cancelled flag, which the code firing the event reads back through isCancelled.
 */
package com.Quarilor.CMI.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired before a player goes afk; cancelling it keeps the player active.
 */
public class CMIAfkEnterEvent extends Event implements Cancellable {

    public enum AfkType {
	manual, auto;
    }

    /**
     * Bukkit finds listeners through the static getHandlerList, so one list is shared by every
     * event of this class and getHandlers returns that same object.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final AfkType type;
    /**
     * Starts false; only setCancelled changes it.
     */
    private boolean cancelled = false;

    public CMIAfkEnterEvent(Player player, AfkType type) {
	this.player = player;
	this.type = type;
    }

    public Player getPlayer() {
	return player;
    }

    public AfkType getType() {
	return type;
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
