// Stand-in for the Bukkit API (org.bukkit.scoreboard.Scoreboard): a scoreboard with its teams.
package org.bukkit.scoreboard;

public interface Scoreboard {
    Team getTeam(String name);

    Team registerNewTeam(String name);
}
