/*
 * Lets listeners act on a warp before it happens: the event is built with the player, warp and
 * sender and then fired. Player and sender stay fixed, while the warp and the cancel flag are the
 * two values a listener can change before they are read back.
 */
package com.Quarilor.CMI.events;

import com.Quarilor.CMI.Modules.Warps.CmiWarp;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired before a player is sent to a warp; a listener may cancel it or replace the warp.
 */
public class CMIPlayerWarpEvent extends Event implements Cancellable {

    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final CommandSender sender;
    private CmiWarp warp;
    /**
     * Starts false, so an event that no listener touches reports itself as not cancelled.
     */
    private boolean cancelled = false;

    public CMIPlayerWarpEvent(Player player, CmiWarp warp, CommandSender sender) {
	this.player = player;
	this.warp = warp;
	this.sender = sender;
    }

    public Player getPlayer() {
	return player;
    }

    public CmiWarp getWarp() {
	return warp;
    }

    public void setWarp(CmiWarp warp) {
	this.warp = warp;
    }

    public CommandSender getCommandSender() {
	return sender;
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
