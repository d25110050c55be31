// Stand-in for the Bukkit API (org.bukkit.entity.Player).
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    String getDisplayName();

    void setDisplayName(String name);

    String getPlayerListName();

    void setPlayerListName(String name);

    InetSocketAddress getAddress();

    void kickPlayer(String message);

    void chat(String msg);

    boolean performCommand(String command);

    boolean canSee(Player player);

    void hidePlayer(org.bukkit.plugin.Plugin plugin, Player player);

    void showPlayer(org.bukkit.plugin.Plugin plugin, Player player);

    // ---- items and inventories ----

    void updateInventory();
}
