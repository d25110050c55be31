package com.Quarilor.CMI.Modules.Advancements;

import org.bukkit.NamespacedKey;

/**
 * An advancement the plugin registers on the server (for example for a toast), known by its key.
 */
public class CMIAdvancement {

    private final NamespacedKey id;

    public CMIAdvancement(NamespacedKey id) {
	this.id = id;
    }

    public NamespacedKey getId() {
	return id;
    }
}
