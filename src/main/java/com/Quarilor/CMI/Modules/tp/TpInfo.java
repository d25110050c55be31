/*
 * Holds one request as TpManager.addTpRequest creates it; TpManager keeps these in lists per asked
 * player and uses the creation time to expire them.
 */
package com.Quarilor.CMI.Modules.tp;

import com.Quarilor.CMI.Modules.tp.TpManager.TpAction;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * One teleport request: who asked, whom, for what, and the place kept when the request was made
 * (null to use where the players are when it is accepted).
 */
public class TpInfo {

    private final Player whoOffers;
    private final Player target;
    private final TpAction action;
    private final Location loc;
    /**
     * Epoch milliseconds taken once at construction; TpManager.getRequests drops the request once
     * it is TeleportTpaTime seconds old.
     */
    private final long time = System.currentTimeMillis();

    public TpInfo(Player whoOffers, Player target, TpAction action, Location loc) {
	this.whoOffers = whoOffers;
	this.target = target;
	this.action = action;
	this.loc = loc;
    }

    public Player getWhoOffers() {
	return whoOffers;
    }

    public Player getTarget() {
	return target;
    }

    public TpAction getAction() {
	return action;
    }

    public Location getLoc() {
	return loc;
    }

    public long getTime() {
	return time;
    }
}
