// Stand-in for the Bukkit API (org.bukkit.entity.ThrownExpBottle).
package org.bukkit.entity;

public interface ThrownExpBottle extends ThrowableProjectile {
}
