// Compile-only stand-in for CraftBukkit 1.13's internals (org.bukkit.craftbukkit.v1_13_R2.scoreboard), as the v1_13_R2 adapter calls them; the stand-in server runs v1_15_R1.
package org.bukkit.craftbukkit.v1_13_R2.scoreboard;

import org.bukkit.entity.Player;

public class CraftScoreboardManager {
    /**
     * Empty; CraftBukkit forgets the player's own scoreboard.
     */
    public void removePlayer(Player player) {
    }
}
