// Stand-in for the Bukkit API (org.bukkit.entity.ChestedHorse).
package org.bukkit.entity;

public interface ChestedHorse extends AbstractHorse {
    boolean isCarryingChest();

    void setCarryingChest(boolean chest);
}
