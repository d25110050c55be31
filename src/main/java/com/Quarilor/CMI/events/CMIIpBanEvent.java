/*
 * Carries a ban that has already happened to Bukkit listeners: the constructor fixes the sender,
 * address, reason and end time, and the getters only read them back, so listeners can look but can
 * neither change nor cancel anything.
 */
package com.Quarilor.CMI.events;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired after an address got banned; the time is null for a permanent ban.
 */
public class CMIIpBanEvent extends Event {

    /**
     * One list is shared by every instance; Bukkit finds it through the static getHandlerList, and
     * getHandlers returns the same object.
     */
    private static final HandlerList handlers = new HandlerList();
    private final CommandSender sender;
    private final String ip;
    private final String reason;
    private final Long until;

    public CMIIpBanEvent(CommandSender sender, String ip, String reason, Long until) {
	this.sender = sender;
	this.ip = ip;
	this.reason = reason;
	this.until = until;
    }

    public CommandSender getSender() {
	return sender;
    }

    public String getIp() {
	return ip;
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
