// Stand-in for CraftBukkit's living entity: health, air, damage (through EntityDamageEvent) and death.
package org.bukkit.craftbukkit.v1_15_R1.entity;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.util.RayTraceResult;

public abstract class CraftLivingEntity extends CraftEntity implements LivingEntity {
    private double health = 20;
    private double maxHealth = 20;
    private int remainingAir = 300, maximumAir = 300;
    private int noDamageTicks, maximumNoDamageTicks = 20;
    private double lastDamage;
    private Player killer;
    private boolean gliding, ai = true, collidable = true;

    protected CraftLivingEntity(Location location, EntityType type) {
	super(location, type);
    }

    @Override
    public void tick() {
	super.tick();
	if (noDamageTicks > 0)
	    noDamageTicks--;
    }

    @Override
    public void damage(double amount) {
	damage(amount, null);
    }

    /**
     * Fires EntityDamageEvent (or ...ByEntityEvent); unless cancelled the health drops, at 0 the entity dies. As the game
     * does, within the no-damage ticks (more than half their maximum) only a hit higher than the last one counts, by the
     * difference, and does not start them again.
     */
    @Override
    public void damage(double amount, Entity source) {
	boolean resting = noDamageTicks > maximumNoDamageTicks / 2.0;
	if (isDead() || isInvulnerable() || resting && amount <= lastDamage)
	    return;
	double dealt = resting ? amount - lastDamage : amount;
	EntityDamageEvent ev = source == null ? new EntityDamageEvent(this, DamageCause.CUSTOM, dealt)
		: new EntityDamageByEntityEvent(source, this, DamageCause.ENTITY_ATTACK, dealt);
	Bukkit.getPluginManager().callEvent(ev);
	if (ev.isCancelled())
	    return;
	setLastDamageCause(ev);
	lastDamage = amount;
	if (source instanceof Player)
	    killer = (Player) source;
	if (!resting)
	    noDamageTicks = maximumNoDamageTicks;
	setHealth(Math.max(0, getHealth() - ev.getFinalDamage()));
    }

    @Override
    public double getHealth() {
	return health;
    }

    @Override
    public void setHealth(double health) {
	if (health < 0 || health > getMaxHealth())
	    throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + ", but was " + health);
	boolean wasAlive = this.health > 0;
	this.health = health;
	if (health <= 0 && wasAlive)
	    die();
    }

    /** Health reached 0: EntityDeathEvent, then the entity is gone. */
    protected void die() {
	Bukkit.getPluginManager().callEvent(new EntityDeathEvent(this, 0));
	remove();
    }

    @Override
    public double getMaxHealth() {
	return maxHealth;
    }

    @Override
    public void setMaxHealth(double health) {
	if (health <= 0)
	    throw new IllegalArgumentException("Max health must be greater than 0");
	maxHealth = health;
	if (this.health > health)
	    this.health = health;
    }

    @Override
    public void resetMaxHealth() {
	setMaxHealth(20);
    }

    @Override
    public double getEyeHeight() {
	// This is always 0.85 of getHeight here, so a player gets 1.53; in the game a player's eyes
	// are at 1.62.
	return getHeight() * 0.85;
    }

    @Override
    public Location getEyeLocation() {
	return getLocation().add(0, getEyeHeight(), 0);
    }

    @Override
    public Block getTargetBlockExact(int maxDistance) {
	RayTraceResult r = rayTraceBlocks(maxDistance);
	return r == null ? null : r.getHitBlock();
    }

    /** The first block along the view that is not transparent (air only when the set is null), or the last one in reach. */
    @Override
    public Block getTargetBlock(java.util.Set<org.bukkit.Material> transparent, int maxDistance) {
	Location eye = getEyeLocation();
	org.bukkit.util.Vector step = eye.getDirection().normalize().multiply(0.1);
	Block b = eye.getBlock();
	for (int i = 0; i < maxDistance * 10; i++) {
	    b = eye.add(step).getBlock();
	    if (transparent == null ? !b.getType().name().endsWith("AIR") : !transparent.contains(b.getType()))
		return b;
	}
	return b;
    }

    @Override
    public RayTraceResult rayTraceBlocks(double maxDistance) {
	Location eye = getEyeLocation();
	return getWorld().rayTraceBlocks(eye, eye.getDirection(), maxDistance, FluidCollisionMode.NEVER);
    }

    @Override
    public int getRemainingAir() {
	return remainingAir;
    }

    @Override
    public void setRemainingAir(int ticks) {
	remainingAir = ticks;
    }

    @Override
    public int getMaximumAir() {
	return maximumAir;
    }

    @Override
    public void setMaximumAir(int ticks) {
	maximumAir = ticks;
    }

    @Override
    public int getNoDamageTicks() {
	return noDamageTicks;
    }

    @Override
    public void setNoDamageTicks(int ticks) {
	noDamageTicks = ticks;
    }

    @Override
    public int getMaximumNoDamageTicks() {
	return maximumNoDamageTicks;
    }

    @Override
    public void setMaximumNoDamageTicks(int ticks) {
	maximumNoDamageTicks = ticks;
    }

    @Override
    public double getLastDamage() {
	return lastDamage;
    }

    @Override
    public void setLastDamage(double damage) {
	lastDamage = damage;
    }

    @Override
    public Player getKiller() {
	return killer;
    }

    @Override
    public boolean isGliding() {
	return gliding;
    }

    @Override
    public void setGliding(boolean gliding) {
	this.gliding = gliding;
    }

    @Override
    public boolean hasAI() {
	return ai;
    }

    @Override
    public void setAI(boolean ai) {
	this.ai = ai;
    }

    @Override
    public boolean isCollidable() {
	return collidable;
    }

    @Override
    public void setCollidable(boolean collidable) {
	this.collidable = collidable;
    }

    private final java.util.Map<org.bukkit.potion.PotionEffectType, org.bukkit.potion.PotionEffect> effects = new java.util.LinkedHashMap<>();

    @Override
    public boolean addPotionEffect(org.bukkit.potion.PotionEffect effect) {
	// A new effect replaces any effect of its type outright. In the game, an existing effect is
	// only raised to a higher amplifier or a longer duration.
	effects.put(effect.getType(), effect);
	return true;
    }

    @Override
    public void removePotionEffect(org.bukkit.potion.PotionEffectType type) {
	effects.remove(type);
    }

    @Override
    public org.bukkit.potion.PotionEffect getPotionEffect(org.bukkit.potion.PotionEffectType type) {
	return effects.get(type);
    }

    @Override
    public java.util.Collection<org.bukkit.potion.PotionEffect> getActivePotionEffects() {
	return new java.util.ArrayList<>(effects.values());
    }
}
