// Stand-in for the Bukkit API (org.bukkit.scoreboard.Team): a team whose prefix, suffix and colour show around its members' names.
package org.bukkit.scoreboard;

import org.bukkit.ChatColor;

public interface Team {
    String getName();

    String getPrefix();

    void setPrefix(String prefix);

    String getSuffix();

    void setSuffix(String suffix);

    ChatColor getColor();

    void setColor(ChatColor color);

    void addEntry(String entry);

    boolean hasEntry(String entry);
}
