// Stand-in for the Bukkit API (org.bukkit.entity.ThrowableProjectile).
package org.bukkit.entity;

public interface ThrowableProjectile extends Projectile {
}
