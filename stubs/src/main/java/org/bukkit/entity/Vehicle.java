// Stand-in for the Bukkit API (org.bukkit.entity.Vehicle).
package org.bukkit.entity;

public interface Vehicle extends Entity {
}
