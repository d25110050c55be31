// Stand-in for CraftBukkit's command map: the server's SimpleCommandMap subclass (its knownCommands live on the superclass).
package org.bukkit.craftbukkit.v1_15_R1.command;

import org.bukkit.Server;
import org.bukkit.command.SimpleCommandMap;

public class CraftCommandMap extends SimpleCommandMap {
    public CraftCommandMap(Server server) {
	super(server);
    }
}
