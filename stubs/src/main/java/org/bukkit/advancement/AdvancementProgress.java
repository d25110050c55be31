// Stand-in for the Bukkit API (org.bukkit.advancement.AdvancementProgress): a player's progress in one advancement.
package org.bukkit.advancement;

public interface AdvancementProgress {
    boolean awardCriteria(String criteria);

    boolean revokeCriteria(String criteria);
}
