package com.Quarilor.CMI.commands.list;

/**
 * Vanish settings: what a vanished player still allows or does.
 */
public class vanishedit {

    /**
     * Saved in this order (see CMIVanish), so new actions go at the end.
     */
    public enum VanishAction {
	isVanished(false), noisyChest(false), PrivateMessages(false);

	private final boolean enabled;

	VanishAction(boolean enabled) {
	    this.enabled = enabled;
	}

	/**
	 * The value of an action a player has not set.
	 */
	public boolean isEnabled() {
	    return enabled;
	}
    }
}
