// Stand-in for the Bukkit API (org.bukkit.entity.Entity).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Extends nothing here, while Bukkit's Entity extends Metadatable, CommandSender, Nameable and
 * PersistentDataHolder, so code that takes those types will not accept this Entity.
 */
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

    EntityType getType();

    Location getLocation(Location loc);

    boolean teleport(Location location, org.bukkit.event.player.PlayerTeleportEvent.TeleportCause cause);

    boolean teleport(Entity destination);

    org.bukkit.util.Vector getVelocity();

    void setVelocity(org.bukkit.util.Vector velocity);

    double getHeight();

    double getWidth();

    boolean isOnGround();

    java.util.List<Entity> getNearbyEntities(double x, double y, double z);

    java.util.List<Entity> getPassengers();

    Entity getPassenger();

    boolean setPassenger(Entity passenger);

    boolean addPassenger(Entity passenger);

    boolean removePassenger(Entity passenger);

    boolean isEmpty();

    boolean eject();

    Entity getVehicle();

    boolean isInsideVehicle();

    boolean leaveVehicle();

    org.bukkit.event.entity.EntityDamageEvent getLastDamageCause();

    void setLastDamageCause(org.bukkit.event.entity.EntityDamageEvent event);

    int getFireTicks();

    void setFireTicks(int ticks);

    int getTicksLived();

    void setTicksLived(int value);

    float getFallDistance();

    void setFallDistance(float distance);

    boolean isGlowing();

    void setGlowing(boolean flag);

    boolean isCustomNameVisible();

    void setCustomNameVisible(boolean flag);

    boolean isInvulnerable();

    void setInvulnerable(boolean flag);

    boolean isSilent();

    void setSilent(boolean flag);

    boolean hasGravity();

    void setGravity(boolean gravity);

    void setMetadata(String metadataKey, org.bukkit.metadata.MetadataValue newMetadataValue);

    java.util.List<org.bukkit.metadata.MetadataValue> getMetadata(String metadataKey);

    boolean hasMetadata(String metadataKey);

    void removeMetadata(String metadataKey, org.bukkit.plugin.Plugin owningPlugin);
}
