// Stand-in for the Bukkit API (org.bukkit.entity.Fireball): a fireball flies along its direction.
package org.bukkit.entity;

import org.bukkit.util.Vector;

public interface Fireball extends Projectile {
    Vector getDirection();

    void setDirection(Vector direction);

    float getYield();

    void setYield(float yield);
}
