/*
 * Looks up the Citizens plug-in by name on each call. When it is enabled, loads CitizensAPI
 * through that plug-in's own class loader and calls getNPCRegistry, getNPC and getId by
 * reflection, so this class needs no Citizens classes to load.
 */
package com.Quarilor.CMI.Modules.Citizens;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * NPCs of the Citizens plug-in, reached through its API by reflection so the plug-in need not be
 * on the server.
 */
public class CitizensManager {

    public boolean isEnabled() {
	Plugin citizens = Bukkit.getPluginManager().getPlugin("Citizens");
	return citizens != null && citizens.isEnabled();
    }

    /**
     * The NPC id of the entity; null when it is no NPC or Citizens is missing.
     */
    public Integer getEntityId(Entity entity) {
	if (!isEnabled())
	    return null;
	try {
	    Plugin citizens = Bukkit.getPluginManager().getPlugin("Citizens");
	    // The plug-in's class loader is used because its API classes are not visible through this
	    // class's own loader.
	    Class<?> api = Class.forName("net.citizensnpcs.api.CitizensAPI", true, citizens.getClass().getClassLoader());
	    Object registry = api.getMethod("getNPCRegistry").invoke(null);
	    Object npc = registry.getClass().getMethod("getNPC", Entity.class).invoke(registry, entity);
	    return npc == null ? null : (Integer) npc.getClass().getMethod("getId").invoke(npc);
	} catch (Exception e) {
	    return null;
	}
    }
}
