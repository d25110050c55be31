// Stand-in for the ProtocolLib plug-in (com.comphenix.protocol.ProtocolLib): its main class, so the server knows it as enabled.
package com.comphenix.protocol;

import org.bukkit.plugin.java.JavaPlugin;

public class ProtocolLib extends JavaPlugin {
}
