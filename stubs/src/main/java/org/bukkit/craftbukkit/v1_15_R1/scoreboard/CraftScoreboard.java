// Stand-in for CraftBukkit's scoreboard (org.bukkit.craftbukkit.v1_15_R1.scoreboard): the main scoreboard and its teams, kept in memory.
package org.bukkit.craftbukkit.v1_15_R1.scoreboard;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

public class CraftScoreboard implements Scoreboard, ScoreboardManager {
    private final Map<String, CraftTeam> teams = new ConcurrentHashMap<>();

    @Override
    public Scoreboard getMainScoreboard() {
	return this;
    }

    @Override
    public Team getTeam(String name) {
	return teams.get(name);
    }

    @Override
    public Team registerNewTeam(String name) {
	if (teams.containsKey(name))
	    throw new IllegalArgumentException("Team name '" + name + "' is already in use");
	CraftTeam team = new CraftTeam(name);
	teams.put(name, team);
	return team;
    }

    private class CraftTeam implements Team {
	private final String name;
	private String prefix = "", suffix = "";
	private ChatColor color = ChatColor.RESET;
	private final java.util.Set<String> entries = ConcurrentHashMap.newKeySet();

	CraftTeam(String name) {
	    this.name = name;
	}

	@Override
	public String getName() {
	    return name;
	}

	@Override
	public String getPrefix() {
	    return prefix;
	}

	@Override
	public void setPrefix(String prefix) {
	    // A null prefix becomes an empty one here, where CraftBukkit throws
	    // IllegalArgumentException.
	    this.prefix = prefix == null ? "" : prefix;
	}

	@Override
	public String getSuffix() {
	    return suffix;
	}

	@Override
	public void setSuffix(String suffix) {
	    this.suffix = suffix == null ? "" : suffix;
	}

	@Override
	public ChatColor getColor() {
	    return color;
	}

	@Override
	public void setColor(ChatColor color) {
	    // A null colour becomes RESET here, where CraftBukkit rejects null.
	    this.color = color == null ? ChatColor.RESET : color;
	}

	/** A name is in one team at most: adding it to a team takes it out of the others. */
	@Override
	public void addEntry(String entry) {
	    for (CraftTeam one : teams.values())
		one.entries.remove(entry);
	    entries.add(entry);
	}

	@Override
	public boolean hasEntry(String entry) {
	    return entries.contains(entry);
	}
    }

    /** Takes a player that leaves the server (one loaded while offline) off every team. */
    public void removePlayer(org.bukkit.entity.Player player) {
	for (CraftTeam team : teams.values())
	    team.entries.remove(player.getName());
    }
}
