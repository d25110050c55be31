/*
 * Builds one random-message pool per Bukkit damage cause and broadcasts a pick from it. The
 * constructor fills the map through loadLocale, so lookups work straight after construction.
 * loadConfig only reads the enable flag from the main config. showDeathMessage calls
 * getDeathMessage, which asks that cause's DeathMessages pool, and sends nothing when the chain
 * yields null.
 */
package com.Quarilor.CMI.Modules.DeathMessages;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;

import java.util.HashMap;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;

public class DeathMessageManager {


    private CMI plugin;

    public static enum CMIDeathType {
	Arrows, Cactus, Drowning, Suffocation, Elytra, Explosions, Falling, FallingBlocks, Fire, FireworkRockets, Lava, Lightning, MagmaBlock, Player, Mob, PotionsOfHarming, Starving, Thorns, Trident, Void, WitherEffect, Other, ;
    }

    /**
     * After loadLocale runs, every DamageCause is a key, so an empty pool rather than a missing
     * key decides that there is no message.
     */
    HashMap<DamageCause, DeathMessages> messages = new HashMap<DamageCause, DeathMessages>();

    public DeathMessageManager(CMI plugin) {
	this.plugin = plugin;
	loadLocale();
    }

    /**
     * Written only by loadConfig, so it stays false until that is called.
     */
    boolean Enabled = false;

    public void loadConfig() {
	ConfigReader config = plugin.getConfigManager().getConfig();
	config.addComment("DeathMessages.Enabled", "Enable or disable custom death messages");
	Enabled = config.get("DeathMessages.Enabled", false);
    }

    public void loadLocale() {
	plugin.getConfigManager().getLocaleConfig();
	// Each constant gets a fresh pool, but only ENTITY_ATTACK adds text in the switch, so all
	// other causes map to empty pools.
	for (DamageCause one : DamageCause.values()) {
	    DeathMessages messages = new DeathMessages();
	    switch (one.toString()) {
	    case "CONTACT":

		break;
	    case "CUSTOM":

		break;
	    case "FALLING_BLOCK":

		break;
	    case "FALL":

		break;
	    case "LAVA":

		break;
	    case "MAGIC":

		break;
	    case "SUFFOCATION":

		break;
	    case "DROWNING":

		break;
	    case "THORNS":

		break;
	    case "BLOCK_EXPLOSION":

		break;
	    case "MELTING":

		break;
	    case "SUICIDE":

		break;

	    case "VOID":

		break;
	    case "FIRE_TICK":

		break;
	    case "LIGHTNING":

		break;
	    case "POISON":

		break;
	    case "CRAMMING":

		break;
	    case "FLY_INTO_WALL":

		break;
	    case "HOT_FLOOR":

		break;
	    case "ENTITY_ATTACK":
		messages.addMessage("&efall down");
		break;
	    case "ENTITY_SWEEP_ATTACK":

		break;
	    case "STARVATION":

		break;
	    case "FIRE":
		break;
	    case "PROJECTILE":

		break;
	    case "DRAGON_BREATH":

		break;
	    case "WITHER":

		break;
	    case "ENTITY_EXPLOSION":

		break;

	    default:
		break;
	    }
	    // put replaces the earlier pool for each cause, so calling loadLocale again rebuilds the
	    // pools instead of appending to them.
	    this.messages.put(one, messages);
	}
    }

    public String getDeathMessage(DamageCause cause) {
	if (messages.containsKey(cause))
	    return messages.get(cause).getRandom();
	return null;
    }

    /**
     * Returns true only after broadcasting; the damager's name is appended with no separator, so
     * "&efall down" and "Zombie" give "&efall downZombie".
     */
    public boolean showDeathMessage(Player player, DamageCause cause, Entity damager) {
	String message = getDeathMessage(cause);
	if (message == null)
	    return false;
	plugin.broadcastMessage(message + damager.getName());
	return true;
    }

}
