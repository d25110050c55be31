// Stand-in for the Bukkit API (org.bukkit.event.entity.EntityDeathEvent): a living entity died (its drops list comes with the item stand-ins).
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.HandlerList;

public class EntityDeathEvent extends EntityEvent {
    private static final HandlerList handlers = new HandlerList();
    private int dropExp;
    private final java.util.List<org.bukkit.inventory.ItemStack> drops;

    /**
     * Bukkit has no such constructor; its short form takes the drops list and sets the experience
     * to zero.
     */
    public EntityDeathEvent(LivingEntity entity, int droppedExp) {
	this(entity, new java.util.ArrayList<>(), droppedExp);
    }

    public EntityDeathEvent(LivingEntity entity, java.util.List<org.bukkit.inventory.ItemStack> drops, int droppedExp) {
	super(entity);
	this.drops = drops;
	this.dropExp = droppedExp;
    }

    public java.util.List<org.bukkit.inventory.ItemStack> getDrops() {
	return drops;
    }

    @Override
    public LivingEntity getEntity() {
	return (LivingEntity) entity;
    }

    public int getDroppedExp() {
	return dropExp;
    }

    public void setDroppedExp(int exp) {
	this.dropExp = exp;
    }

    @Override
    public HandlerList getHandlers() {
	return handlers;
    }

    public static HandlerList getHandlerList() {
	return handlers;
    }
}
