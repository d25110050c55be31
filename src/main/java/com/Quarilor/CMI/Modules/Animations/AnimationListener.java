/*
 * Listener that only keeps the plugin instance and handles no events.
 */
package com.Quarilor.CMI.Modules.Animations;

import com.Quarilor.CMI.CMI;

import org.bukkit.event.Listener;

public class AnimationListener implements Listener {
    private CMI plugin;

    public AnimationListener(CMI plugin) {
        this.plugin = plugin;
    }
}
