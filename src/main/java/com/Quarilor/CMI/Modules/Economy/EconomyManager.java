package com.Quarilor.CMI.Modules.Economy;

import com.Quarilor.CMI.CMI;

/**
 * The economy manager.
 */
public class EconomyManager {

    private final VaultManager vaultManager;

    public EconomyManager(CMI plugin) {
	this.vaultManager = new VaultManager(plugin);
    }

    /**
     * True while the Vault plugin is enabled on the server.
     */
    public boolean isVaultEnabled() {
	return vaultManager.getVault() != null && vaultManager.getVault().isEnabled();
    }

    public VaultManager getVaultManager() {
	return vaultManager;
    }
}
