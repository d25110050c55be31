// Stand-in for the Bukkit API (org.bukkit.scoreboard.ScoreboardManager): the server's scoreboards.
package org.bukkit.scoreboard;

public interface ScoreboardManager {
    Scoreboard getMainScoreboard();
}
