// Stand-in for the Bukkit API (org.bukkit.entity.Projectile): a thrown or shot entity and who shot it.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface Projectile extends Entity {
    ProjectileSource getShooter();

    void setShooter(ProjectileSource source);
}
