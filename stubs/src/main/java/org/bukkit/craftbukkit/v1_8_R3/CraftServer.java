// Compile-only stand-in for CraftBukkit 1.8 (org.bukkit.craftbukkit.v1_8_R3), as the v1_8_R3 adapter calls them; the stand-in server runs v1_15_R1.
package org.bukkit.craftbukkit.v1_8_R3;

import net.minecraft.server.v1_8_R3.MinecraftServer;
import net.minecraft.server.v1_8_R3.PlayerList;
import org.bukkit.command.SimpleCommandMap;

public abstract class CraftServer implements org.bukkit.Server {
    public abstract MinecraftServer getServer();

    public abstract PlayerList getHandle();

    public abstract SimpleCommandMap getCommandMap();
}
