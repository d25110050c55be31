// Stand-in for the Bukkit API (org.bukkit.entity.Entity).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    UUID getUniqueId();

    int getEntityId();

    String getName();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    boolean isDead();

    boolean isValid();

    void remove();

    String getCustomName();

    void setCustomName(String name);
}
