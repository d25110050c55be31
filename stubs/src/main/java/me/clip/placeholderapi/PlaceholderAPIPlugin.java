// Stand-in for the PlaceholderAPI plug-in (me.clip.placeholderapi.PlaceholderAPIPlugin): its main class, so the server knows it as enabled.
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {
}
