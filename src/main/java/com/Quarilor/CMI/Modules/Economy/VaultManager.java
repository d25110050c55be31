/*
 * Looks Vault up anew at each call, so every answer follows whether it is loaded now; without
 * Vault the version is null and the bridge check is false.
 */
package com.Quarilor.CMI.Modules.Economy;

import com.Quarilor.CMI.CMI;

import org.bukkit.plugin.Plugin;

/**
 * What the plugin knows of the Vault plugin.
 */
public class VaultManager {

    private final CMI plugin;

    public VaultManager(CMI plugin) {
	this.plugin = plugin;
    }

    public Plugin getVault() {
	return plugin.getServer().getPluginManager().getPlugin("Vault");
    }

    public String getVersion() {
	Plugin vault = getVault();
	return vault == null ? null : vault.getDescription().getVersion();
    }

    /**
     * True when the Vault build has an economy bridge for this plugin.
     */
    public boolean isSupportsCmi() {
	Plugin vault = getVault();
	if (vault == null)
	    return false;
	try {
	    // Uses Vault's own class loader and skips initialization, so only the class's presence is
	    // tested.
	    Class.forName("net.milkbowl.vault.economy.plugins.Economy_CMI", false, vault.getClass().getClassLoader());
	    return true;
	} catch (ClassNotFoundException e) {
	    return false;
	}
    }
}
