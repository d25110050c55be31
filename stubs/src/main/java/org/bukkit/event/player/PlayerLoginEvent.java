// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerLoginEvent): a handler may refuse the login with a message.
package org.bukkit.event.player;

import java.net.InetAddress;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerLoginEvent extends PlayerEvent {
    private static final HandlerList handlers = new HandlerList();
    private final String hostname;
    private final InetAddress address;
    private Result result = Result.ALLOWED;
    private String message = "";

    public PlayerLoginEvent(Player player, String hostname, InetAddress address) {
	super(player);
	this.hostname = hostname;
	this.address = address;
    }

    public String getHostname() {
	return hostname;
    }

    public InetAddress getAddress() {
	return address;
    }

    public Result getResult() {
	return result;
    }

    public void setResult(Result result) {
	this.result = result;
    }

    public String getKickMessage() {
	return message;
    }

    public void setKickMessage(String message) {
	this.message = message;
    }

    public void allow() {
	result = Result.ALLOWED;
	message = "";
    }

    public void disallow(Result result, String message) {
	this.result = result;
	this.message = message;
    }

    @Override
    public HandlerList getHandlers() {
	return handlers;
    }

    public static HandlerList getHandlerList() {
	return handlers;
    }

    public enum Result {
	ALLOWED, KICK_FULL, KICK_BANNED, KICK_WHITELIST, KICK_OTHER
    }
}
