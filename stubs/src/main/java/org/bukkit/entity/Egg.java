// Stand-in for the Bukkit API (org.bukkit.entity.Egg).
package org.bukkit.entity;

public interface Egg extends ThrowableProjectile {
}
