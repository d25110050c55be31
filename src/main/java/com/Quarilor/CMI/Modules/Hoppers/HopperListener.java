/*
 * Implements Listener but declares no event handlers; it only keeps the plugin instance it was
 * given.
 */
package com.Quarilor.CMI.Modules.Hoppers;

import com.Quarilor.CMI.CMI;

import org.bukkit.event.Listener;

public class HopperListener implements Listener {

	int i = 0;

	private CMI plugin;

	public HopperListener(CMI plugin) {
		this.plugin = plugin;
	}

}
