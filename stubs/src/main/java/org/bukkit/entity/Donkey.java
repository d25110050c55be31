// Stand-in for the Bukkit API (org.bukkit.entity.Donkey).
package org.bukkit.entity;

public interface Donkey extends ChestedHorse {
}
