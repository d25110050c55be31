// Stand-in for the Bukkit API's offline player (org.bukkit.OfflinePlayer).
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.permissions.ServerOperator;

public interface OfflinePlayer extends ServerOperator, org.bukkit.entity.AnimalTamer {
    boolean isOnline();

    String getName();

    UUID getUniqueId();

    boolean isBanned();

    Player getPlayer();

    long getFirstPlayed();

    long getLastPlayed();

    boolean hasPlayedBefore();

    Location getBedSpawnLocation();
}
