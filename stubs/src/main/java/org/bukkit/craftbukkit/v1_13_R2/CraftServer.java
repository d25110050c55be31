// Compile-only stand-in for CraftBukkit 1.13's internals (org.bukkit.craftbukkit.v1_13_R2), as the v1_13_R2 adapter calls them; the stand-in server runs v1_15_R1.
package org.bukkit.craftbukkit.v1_13_R2;

import net.minecraft.server.v1_13_R2.MinecraftServer;
import net.minecraft.server.v1_13_R2.PlayerList;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.v1_13_R2.scoreboard.CraftScoreboardManager;

/**
 * Every getter yields null, unlike CraftBukkit's live objects.
 */
public class CraftServer {
    public MinecraftServer getServer() {
	return null;
    }

    public PlayerList getHandle() {
	return null;
    }

    public CraftScoreboardManager getScoreboardManager() {
	return null;
    }

    public SimpleCommandMap getCommandMap() {
	return null;
    }
}
