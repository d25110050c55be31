// Stand-in for the Bukkit API (org.bukkit.entity.Boat).
package org.bukkit.entity;

public interface Boat extends Vehicle {
}
