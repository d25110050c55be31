// Stand-in for the Bukkit API (org.bukkit.entity.ShulkerBullet): a homing bullet.
package org.bukkit.entity;

public interface ShulkerBullet extends Projectile {
    Entity getTarget();

    void setTarget(Entity target);

    void setBounce(boolean doesBounce);
}
