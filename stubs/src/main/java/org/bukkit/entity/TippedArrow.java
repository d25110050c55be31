// Stand-in for the Bukkit API (org.bukkit.entity.TippedArrow).
package org.bukkit.entity;

public interface TippedArrow extends Arrow {
}
