// Stand-in for the Bukkit API (org.bukkit.event.entity.EntityDamageEvent): an entity is about to take damage.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final DamageCause cause;
    private double damage;
    private boolean cancelled;

    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
	super(damagee);
	this.cause = cause;
	this.damage = damage;
    }

    public DamageCause getCause() {
	return cause;
    }

    public double getDamage() {
	return damage;
    }

    public void setDamage(double damage) {
	this.damage = damage;
    }

    /**
     * Bukkit subtracts armor and other damage modifiers here, while this stub returns the raw
     * damage unchanged.
     */
    public double getFinalDamage() {
	return damage;
    }

    @Override
    public boolean isCancelled() {
	return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
	cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
	return handlers;
    }

    public static HandlerList getHandlerList() {
	return handlers;
    }

    public enum DamageCause {
	CONTACT, ENTITY_ATTACK, ENTITY_SWEEP_ATTACK, PROJECTILE, SUFFOCATION, FALL, FIRE, FIRE_TICK, MELTING, LAVA, DROWNING, BLOCK_EXPLOSION,
	ENTITY_EXPLOSION, VOID, LIGHTNING, SUICIDE, STARVATION, POISON, MAGIC, WITHER, FALLING_BLOCK, THORNS, DRAGON_BREATH, CUSTOM, FLY_INTO_WALL,
	HOT_FLOOR, CRAMMING, DRYOUT
    }
}
