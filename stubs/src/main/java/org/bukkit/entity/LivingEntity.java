// Stand-in for the Bukkit API (org.bukkit.entity.LivingEntity).
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Does not extend Attributable as Bukkit's LivingEntity does, so getAttribute is not available.
 */
public interface LivingEntity extends Entity, Damageable, org.bukkit.projectiles.ProjectileSource {
    double getHealth();

    void setHealth(double health);

    double getMaxHealth();

    double getEyeHeight();

    org.bukkit.Location getEyeLocation();

    org.bukkit.block.Block getTargetBlockExact(int maxDistance);

    org.bukkit.block.Block getTargetBlock(java.util.Set<org.bukkit.Material> transparent, int maxDistance);

    org.bukkit.util.RayTraceResult rayTraceBlocks(double maxDistance);

    int getRemainingAir();

    void setRemainingAir(int ticks);

    int getMaximumAir();

    void setMaximumAir(int ticks);

    int getNoDamageTicks();

    void setNoDamageTicks(int ticks);

    int getMaximumNoDamageTicks();

    void setMaximumNoDamageTicks(int ticks);

    double getLastDamage();

    void setLastDamage(double damage);

    Player getKiller();

    boolean isGliding();

    void setGliding(boolean gliding);

    boolean hasAI();

    void setAI(boolean ai);

    boolean isCollidable();

    void setCollidable(boolean collidable);

    /** Puts the effect on, in place of one of the same type. */
    boolean addPotionEffect(PotionEffect effect);

    void removePotionEffect(PotionEffectType type);

    PotionEffect getPotionEffect(PotionEffectType type);

    Collection<PotionEffect> getActivePotionEffects();
}
