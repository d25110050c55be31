// Stand-in for the Bukkit API (org.bukkit.entity.HumanEntity).
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.permissions.Permissible;

public interface HumanEntity extends LivingEntity, Permissible {
    GameMode getGameMode();

    void setGameMode(GameMode mode);

    // ---- world, blocks and entities ----
    boolean isSleeping();

    int getSleepTicks();

    int getExpToLevel();
}
