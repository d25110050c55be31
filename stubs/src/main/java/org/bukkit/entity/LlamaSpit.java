// Stand-in for the Bukkit API (org.bukkit.entity.LlamaSpit).
package org.bukkit.entity;

public interface LlamaSpit extends Projectile {
}
