// Stand-in for CraftBukkit's offline player: a name and UUID the server has seen or been asked about.
package org.bukkit.craftbukkit.v1_15_R1;

import java.util.UUID;

import org.bukkit.BanList;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class CraftOfflinePlayer implements OfflinePlayer {
    final CraftServer server;
    final String name;
    final UUID uuid;
    long firstPlayed;
    long lastPlayed;

    CraftOfflinePlayer(CraftServer server, String name, UUID uuid) {
	this.server = server;
	this.name = name;
	this.uuid = uuid;
    }

    @Override
    public boolean isOnline() {
	return getPlayer() != null;
    }

    @Override
    public String getName() {
	return name;
    }

    @Override
    public UUID getUniqueId() {
	return uuid;
    }

    @Override
    public boolean isBanned() {
	return name != null && server.getBanList(BanList.Type.NAME).isBanned(name);
    }

    @Override
    public Player getPlayer() {
	return server.getPlayer(uuid);
    }

    @Override
    public long getFirstPlayed() {
	return firstPlayed;
    }

    @Override
    public long getLastPlayed() {
	return lastPlayed;
    }

    @Override
    public boolean hasPlayedBefore() {
	return firstPlayed > 0;
    }

    @Override
    public boolean isOp() {
	return server.isOp(uuid);
    }

    @Override
    public void setOp(boolean value) {
	server.setOp(uuid, value);
    }

    /** An online player's bed spawn; the server keeps none for players who are away. */
    @Override
    public org.bukkit.Location getBedSpawnLocation() {
	// Null whenever the player is offline; CraftBukkit reads an offline player's bed spawn from
	// his saved player data.
	Player p = getPlayer();
	return p == null ? null : p.getBedSpawnLocation();
    }
}
