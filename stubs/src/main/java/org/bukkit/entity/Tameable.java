// Stand-in for the Bukkit API (org.bukkit.entity.Tameable): an animal that a player can own.
package org.bukkit.entity;

public interface Tameable extends Animals {
    boolean isTamed();

    void setTamed(boolean tame);

    AnimalTamer getOwner();

    void setOwner(AnimalTamer tamer);
}
