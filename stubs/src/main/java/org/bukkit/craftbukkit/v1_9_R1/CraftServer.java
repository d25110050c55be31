// Compile-only stand-in for CraftBukkit 1.9 (org.bukkit.craftbukkit.v1_9_R1), as the v1_9_R1 adapter calls them; the stand-in server runs v1_15_R1.
package org.bukkit.craftbukkit.v1_9_R1;

import net.minecraft.server.v1_9_R1.MinecraftServer;
import net.minecraft.server.v1_9_R1.PlayerList;
import org.bukkit.command.SimpleCommandMap;

/**
 * Abstract here; CraftBukkit's CraftServer is a concrete final class.
 */
public abstract class CraftServer implements org.bukkit.Server {
    public abstract MinecraftServer getServer();

    public abstract PlayerList getHandle();

    public abstract SimpleCommandMap getCommandMap();
}
