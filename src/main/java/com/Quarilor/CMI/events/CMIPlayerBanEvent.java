/*
 * Carries a player ban that has already happened to Bukkit listeners; every field is set once in
 * the constructor and read back through getters, with no way to cancel or change it, so a listener
 * can only react to the ban.
 */
package com.Quarilor.CMI.events;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired after a player got banned; the player is null while offline, the time null for a
 * permanent ban.
 */
public class CMIPlayerBanEvent extends Event {

    /**
     * Shared by all instances; the static getHandlerList and getHandlers must hand out this same
     * list for listeners registered for this event to be reached.
     */
    private static final HandlerList handlers = new HandlerList();
    private final CommandSender sender;
    private final Player player;
    private final String reason;
    private final Long until;

    public CMIPlayerBanEvent(CommandSender sender, Player player, String reason, Long until) {
	this.sender = sender;
	this.player = player;
	this.reason = reason;
	this.until = until;
    }

    public CommandSender getSender() {
	return sender;
    }

    public Player getPlayer() {
	return player;
    }

    public String getReason() {
	return reason;
    }

    public Long getUntil() {
	return until;
    }

    @Override
    public HandlerList getHandlers() {
	return handlers;
    }

    public static HandlerList getHandlerList() {
	return handlers;
    }
}
