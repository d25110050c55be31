// Stand-in for the MVdWPlaceholderAPI plug-in (be.maximvdw.placeholderapi.MVdWPlaceholderAPI): its main class, so the server knows it as enabled.
package be.maximvdw.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

public class MVdWPlaceholderAPI extends JavaPlugin {
}
