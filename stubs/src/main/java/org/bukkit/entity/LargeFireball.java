// Stand-in for the Bukkit API (org.bukkit.entity.LargeFireball).
package org.bukkit.entity;

public interface LargeFireball extends Fireball {
}
