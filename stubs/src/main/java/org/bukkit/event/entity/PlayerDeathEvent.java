// Stand-in for the Bukkit API (org.bukkit.event.entity.PlayerDeathEvent): a player died; the message is broadcast.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

public class PlayerDeathEvent extends EntityDeathEvent {
    private int newExp = 0;
    private String deathMessage;
    private int newLevel = 0;
    private int newTotalExp = 0;
    private boolean keepLevel = false;
    private boolean keepInventory = false;

    /**
     * Bukkit's constructors take the drops list, while here the drops start as an empty list.
     */
    public PlayerDeathEvent(Player player, int droppedExp, String deathMessage) {
	super(player, droppedExp);
	this.deathMessage = deathMessage;
    }

    @Override
    public Player getEntity() {
	return (Player) entity;
    }

    public String getDeathMessage() {
	return deathMessage;
    }

    public void setDeathMessage(String deathMessage) {
	this.deathMessage = deathMessage;
    }

    public int getNewExp() {
	return newExp;
    }

    public void setNewExp(int exp) {
	newExp = exp;
    }

    public int getNewLevel() {
	return newLevel;
    }

    public void setNewLevel(int level) {
	newLevel = level;
    }

    public int getNewTotalExp() {
	return newTotalExp;
    }

    public void setNewTotalExp(int totalExp) {
	newTotalExp = totalExp;
    }

    public boolean getKeepLevel() {
	return keepLevel;
    }

    public void setKeepLevel(boolean keepLevel) {
	this.keepLevel = keepLevel;
    }

    public boolean getKeepInventory() {
	return keepInventory;
    }

    public void setKeepInventory(boolean keepInventory) {
	this.keepInventory = keepInventory;
    }
}
