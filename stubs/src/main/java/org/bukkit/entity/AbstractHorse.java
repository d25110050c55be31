// Stand-in for the Bukkit API (org.bukkit.entity.AbstractHorse).
package org.bukkit.entity;

/**
 * Bukkit's AbstractHorse also extends InventoryHolder.
 */
public interface AbstractHorse extends Vehicle, Tameable {
    int getDomestication();

    void setDomestication(int level);
}
