/*
 * A fluent holder: each setter returns this, so a FakeInfo can be built in one chain. Instances
 * are stored in PacketHandler.fakeEntities under their id.
 */
package com.Quarilor.CMI.Modules.Packets;

import org.bukkit.entity.Player;

/**
 * A client-side entity only one player sees (a clickable hologram's hit box): its entity id, the
 * player and the object it stands for.
 */
public class FakeInfo {

    private int id;
    private Player player;
    /**
     * Untyped. PacketHandler acts on a click only when this holds a CMIHologram.
     */
    private Object obj;

    public int getId() {
	return id;
    }

    public FakeInfo setId(int id) {
	this.id = id;
	return this;
    }

    public Player getPlayer() {
	return player;
    }

    public FakeInfo setPlayer(Player player) {
	this.player = player;
	return this;
    }

    public Object getObj() {
	return obj;
    }

    public FakeInfo setObj(Object obj) {
	this.obj = obj;
	return this;
    }
}
