// Stand-in for the Bukkit API (org.bukkit.entity.FallingBlock).
package org.bukkit.entity;

public interface FallingBlock extends Entity {
    boolean getDropItem();

    void setDropItem(boolean drop);
}
