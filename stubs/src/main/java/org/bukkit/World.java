// Stand-in for the Bukkit API (org.bukkit.World).
package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;

public interface World {
    String getName();

    UUID getUID();

    List<Player> getPlayers();

    Location getSpawnLocation();

    boolean setSpawnLocation(int x, int y, int z);

    long getTime();

    void setTime(long time);

    long getFullTime();

    void setFullTime(long time);

    boolean hasStorm();

    void setStorm(boolean hasStorm);

    boolean isThundering();

    void setThundering(boolean thundering);

    Environment getEnvironment();

    long getSeed();

    int getMaxHeight();

    enum Environment {
	NORMAL, NETHER, THE_END
    }
}
