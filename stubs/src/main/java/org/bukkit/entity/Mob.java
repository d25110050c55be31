// Stand-in for the Bukkit API (org.bukkit.entity.Mob): an entity that can target another.
package org.bukkit.entity;

public interface Mob extends LivingEntity {
    LivingEntity getTarget();

    void setTarget(LivingEntity target);
}
