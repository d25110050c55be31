/*
 * Event that carries a player and the chunk he left and the chunk he entered; it is not
 * Cancellable, so listeners can only react to it.
 */
package com.Quarilor.CMI.events;

import org.bukkit.Chunk;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a player moved from one chunk into the next, as seen from the chunks the client
 * is told to drop.
 */
public class CMIChunkChangeEvent extends Event {

    /**
     * One static list returned by both getHandlers and getHandlerList, as Bukkit needs for
     * registration.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final Chunk from;
    private final Chunk to;

    public CMIChunkChangeEvent(Player player, Chunk from, Chunk to) {
	this.player = player;
	this.from = from;
	this.to = to;
    }

    public Player getPlayer() {
	return player;
    }

    public Chunk getFrom() {
	return from;
    }

    public Chunk getTo() {
	return to;
    }

    @Override
    public HandlerList getHandlers() {
	return handlers;
    }

    public static HandlerList getHandlerList() {
	return handlers;
    }
}
