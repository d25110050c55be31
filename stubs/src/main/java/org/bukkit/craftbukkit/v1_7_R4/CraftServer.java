// Compile-only stand-in for CraftBukkit 1.7 (org.bukkit.craftbukkit.v1_7_R4), as the v1_7_R4 adapter calls them; the stand-in server runs v1_15_R1.
package org.bukkit.craftbukkit.v1_7_R4;

import net.minecraft.server.v1_7_R4.MinecraftServer;
import net.minecraft.server.v1_7_R4.PlayerList;
import org.bukkit.command.SimpleCommandMap;

public abstract class CraftServer implements org.bukkit.Server {
    public abstract MinecraftServer getServer();

    public abstract PlayerList getHandle();

    public abstract SimpleCommandMap getCommandMap();
}
