// Stand-in for the Bukkit API (org.bukkit.entity.AnimalTamer): who can own a tamed animal.
package org.bukkit.entity;

public interface AnimalTamer {
    String getName();

    java.util.UUID getUniqueId();
}
