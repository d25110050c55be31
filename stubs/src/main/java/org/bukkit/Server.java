// Stand-in for the Bukkit API's server interface (org.bukkit.Server).
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    String getName();

    String getVersion();

    String getBukkitVersion();

    Logger getLogger();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(String name);

    Player getPlayer(UUID uuid);

    Player getPlayerExact(String name);

    OfflinePlayer getOfflinePlayer(String name);

    OfflinePlayer getOfflinePlayer(UUID uuid);

    OfflinePlayer[] getOfflinePlayers();

    List<World> getWorlds();

    World getWorld(String name);

    World getWorld(UUID uid);

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    ConsoleCommandSender getConsoleSender();

    boolean dispatchCommand(CommandSender sender, String commandLine);

    int broadcastMessage(String message);

    int getMaxPlayers();

    int getViewDistance();

    boolean getOnlineMode();

    File getWorldContainer();

    BanList getBanList(BanList.Type type);

    void banIP(String address);

    boolean isPrimaryThread();

    org.bukkit.plugin.ServicesManager getServicesManager();

    UnsafeValues getUnsafe();

    org.bukkit.advancement.Advancement getAdvancement(NamespacedKey key);

    java.util.Iterator<org.bukkit.advancement.Advancement> advancementIterator();

    org.bukkit.boss.BossBar createBossBar(String title, org.bukkit.boss.BarColor color, org.bukkit.boss.BarStyle style, org.bukkit.boss.BarFlag... flags);

    int broadcast(String message, String permission);

    String getIp();

    int getPort();

    String getMotd();

    Inventory createInventory(InventoryHolder owner, int size, String title);

    Inventory createInventory(InventoryHolder owner, InventoryType type, String title);

    boolean addRecipe(Recipe recipe);

    Iterator<Recipe> recipeIterator();

    /** The recipes whose result is similar to the stack. */
    List<Recipe> getRecipesFor(ItemStack result);

    org.bukkit.scoreboard.ScoreboardManager getScoreboardManager();
}
