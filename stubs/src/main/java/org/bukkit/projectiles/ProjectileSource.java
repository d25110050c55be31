// Stand-in for the Bukkit API (org.bukkit.projectiles.ProjectileSource): who can shoot a projectile.
package org.bukkit.projectiles;

/**
 * This stub interface is empty; the Bukkit interface declares launchProjectile overloads.
 */
public interface ProjectileSource {
}
