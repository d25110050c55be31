// Stand-in for the Bukkit API's static server facade (org.bukkit.Bukkit).
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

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

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
	return server;
    }

    /**
     * Replaces the server on every call, unlike Bukkit, whose setter throws
     * UnsupportedOperationException once a server is already set.
     */
    public static void setServer(Server s) {
	server = s;
    }

    public static String getVersion() {
	return server.getVersion();
    }

    public static String getBukkitVersion() {
	return server.getBukkitVersion();
    }

    public static Collection<? extends Player> getOnlinePlayers() {
	return server.getOnlinePlayers();
    }

    public static Player getPlayer(String name) {
	return server.getPlayer(name);
    }

    public static Player getPlayer(UUID uuid) {
	return server.getPlayer(uuid);
    }

    public static Player getPlayerExact(String name) {
	return server.getPlayerExact(name);
    }

    @SuppressWarnings("deprecation")
    public static OfflinePlayer getOfflinePlayer(String name) {
	return server.getOfflinePlayer(name);
    }

    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
	return server.getOfflinePlayer(uuid);
    }

    public static OfflinePlayer[] getOfflinePlayers() {
	return server.getOfflinePlayers();
    }

    public static List<World> getWorlds() {
	return server.getWorlds();
    }

    public static World getWorld(String name) {
	return server.getWorld(name);
    }

    public static World getWorld(UUID uid) {
	return server.getWorld(uid);
    }

    public static BukkitScheduler getScheduler() {
	return server.getScheduler();
    }

    public static PluginManager getPluginManager() {
	return server.getPluginManager();
    }

    public static ConsoleCommandSender getConsoleSender() {
	return server.getConsoleSender();
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
	return server.dispatchCommand(sender, commandLine);
    }

    public static int broadcastMessage(String message) {
	return server.broadcastMessage(message);
    }

    public static int getMaxPlayers() {
	return server.getMaxPlayers();
    }

    public static int getViewDistance() {
	return server.getViewDistance();
    }

    public static File getWorldContainer() {
	return server.getWorldContainer();
    }

    public static BanList getBanList(BanList.Type type) {
	return server.getBanList(type);
    }

    public static void banIP(String address) {
	server.banIP(address);
    }

    public static org.bukkit.plugin.ServicesManager getServicesManager() {
	return server.getServicesManager();
    }

    public static UnsafeValues getUnsafe() {
	return server.getUnsafe();
    }

    public static org.bukkit.advancement.Advancement getAdvancement(NamespacedKey key) {
	return server.getAdvancement(key);
    }

    public static java.util.Iterator<org.bukkit.advancement.Advancement> advancementIterator() {
	return server.advancementIterator();
    }

    public static org.bukkit.boss.BossBar createBossBar(String title, org.bukkit.boss.BarColor color, org.bukkit.boss.BarStyle style, org.bukkit.boss.BarFlag... flags) {
	return server.createBossBar(title, color, style, flags);
    }

    public static int broadcast(String message, String permission) {
	return server.broadcast(message, permission);
    }

    public static String getIp() {
	return server.getIp();
    }

    public static int getPort() {
	return server.getPort();
    }

    public static String getMotd() {
	return server.getMotd();
    }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
	return server.createInventory(owner, size, title);
    }

    public static Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
	return server.createInventory(owner, type, title);
    }

    public static boolean addRecipe(Recipe recipe) {
	return server.addRecipe(recipe);
    }

    public static Iterator<Recipe> recipeIterator() {
	return server.recipeIterator();
    }

    public static List<Recipe> getRecipesFor(ItemStack result) {
	return server.getRecipesFor(result);
    }

    public static org.bukkit.scoreboard.ScoreboardManager getScoreboardManager() {
	return server.getScoreboardManager();
    }
}
