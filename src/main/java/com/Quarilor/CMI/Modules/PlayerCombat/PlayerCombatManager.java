/*
 * Drops a mob head when a player kills a non-player mob that CMIEntityType knows. Base chances are
 * held per EntityType in an insertion-ordered map, and setChances replaces that map as a whole.
 * getEntityDropHeadPercentage reads a mob's base chance from it, or 0 when the mob is absent, and
 * getEntityHeadDropChance lists each mob's heads with 100 percent split evenly among them. onDeath
 * rolls the chance it gets for the killer from the player manager's user, then drops the first
 * head whose criteria all fit the dead entity.
 */
package com.Quarilor.CMI.Modules.PlayerCombat;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Modules.CmiItems.CMIEntityType;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.bukkit.entity.Ageable;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;

/**
 * Mob heads that drop when a player kills a mob: a base chance per mob (MobHeads.Chances in
 * config.yml), raised for a player by cmi.mobheaddrop.bonus.[percent].
 */
public class PlayerCombatManager implements Listener {

    private final CMI plugin;
    private final Random random = new Random();
    /**
     * Only mobs present here are listed by getEntityHeadDropChance, and a mob missing here has a
     * base chance of 0.
     */
    private final LinkedHashMap<EntityType, Double> chances = new LinkedHashMap<EntityType, Double>();

    public PlayerCombatManager(CMI plugin) {
	this.plugin = plugin;
    }

    public void setChances(Map<EntityType, Double> map) {
	// Clearing first means a mob left out of the new map loses its old chance instead of keeping
	// it.
	chances.clear();
	chances.putAll(map);
    }

    /**
     * Every mob whose head can drop, with its heads and their chances.
     */
    public HashMap<EntityType, EntityHeadDrop> getEntityHeadDropChance() {
	LinkedHashMap<EntityType, EntityHeadDrop> map = new LinkedHashMap<EntityType, EntityHeadDrop>();
	for (EntityType one : chances.keySet()) {
	    CMIEntityType type = CMIEntityType.getByType(one);
	    // Mobs without head textures are skipped, since there would be no head to share the chance
	    // among.
	    if (type == null || type.getHeadTexturesMap().isEmpty())
		continue;
	    EntityHeadDrop drop = new EntityHeadDrop(type);
	    // Each head's share in percent, rounded to two decimals: three heads give 10000/3 =
	    // 3333.33, which rounds to 3333, so 33.33 each, while one head gives 100.0.
	    double each = Math.round(10000D / type.getHeadTexturesMap().size()) / 100D;
	    for (String head : type.getHeadTexturesMap().keySet())
		drop.getHeads().put(head, each);
	    map.put(one, drop);
	}
	return map;
    }

    /**
     * The base chance (percent) that the mob's head drops.
     */
    public double getEntityDropHeadPercentage(EntityType type) {
	Double chance = chances.get(type);
	return chance == null ? 0D : chance;
    }

    @EventHandler
    public void onDeath(EntityDeathEvent event) {
	LivingEntity entity = event.getEntity();
	Player killer = entity.getKiller();
	// Only kills by a player of a non-player entity can drop a head.
	if (killer == null || entity instanceof Player)
	    return;
	CMIEntityType type = CMIEntityType.getByType(entity.getType());
	if (type == null)
	    return;
	double chance = plugin.getPlayerManager().getUser(killer).getEntityHeadDropChance(entity.getType(), true);
	// The roll is uniform in [0, 100), so a chance of 5 passes about one kill in twenty and a
	// chance of 100 or more always passes.
	if (chance <= 0 || random.nextDouble() * 100D >= chance)
	    return;
	String fits = null;
	for (Map.Entry<String, MobHeadInfo> one : type.getHeadTexturesMap().entrySet()) {
	    boolean ok = true;
	    for (CMIEntitySubType c : one.getValue().getCriterias()) {
		boolean baby = entity instanceof Ageable && !((Ageable) entity).isAdult();
		boolean charged = entity instanceof Creeper && ((Creeper) entity).isPowered();
		// Since && binds tighter than ||, each criterion fails on its own: BABY rejects adults,
		// ADULT rejects babies and CHARGED rejects unpowered creepers. A head with no criteria
		// fits any entity.
		if (c == CMIEntitySubType.BABY && !baby || c == CMIEntitySubType.ADULT && baby || c == CMIEntitySubType.CHARGED && !charged)
		    ok = false;
	    }
	    if (ok) {
		fits = one.getKey();
		break;
	    }
	}
	// If no head's criteria fit, the roll is spent and nothing drops.
	if (fits != null)
	    event.getDrops().add(type.getHead(fits));
    }
}
