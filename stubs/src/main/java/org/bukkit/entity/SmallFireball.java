// Stand-in for the Bukkit API (org.bukkit.entity.SmallFireball).
package org.bukkit.entity;

public interface SmallFireball extends Fireball {
}
