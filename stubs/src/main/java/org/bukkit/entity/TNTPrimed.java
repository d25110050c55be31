// Stand-in for the Bukkit API (org.bukkit.entity.TNTPrimed): lit TNT.
package org.bukkit.entity;

/**
 * Bukkit's TNTPrimed also extends Explosive, while this stub extends only Entity.
 */
public interface TNTPrimed extends Entity {
    int getFuseTicks();

    void setFuseTicks(int fuseTicks);

    Entity getSource();
}
