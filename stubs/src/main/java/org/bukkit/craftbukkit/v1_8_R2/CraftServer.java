// Compile-only stand-in for CraftBukkit 1.8 (org.bukkit.craftbukkit.v1_8_R2), as the v1_8_R2 adapter calls them; the stand-in server runs v1_15_R1.
package org.bukkit.craftbukkit.v1_8_R2;

import net.minecraft.server.v1_8_R2.MinecraftServer;
import net.minecraft.server.v1_8_R2.PlayerList;
import org.bukkit.command.SimpleCommandMap;

public abstract class CraftServer implements org.bukkit.Server {
    public abstract MinecraftServer getServer();

    public abstract PlayerList getHandle();

    public abstract SimpleCommandMap getCommandMap();
}
