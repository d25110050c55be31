/*
 * Empty listener with no handlers, so registering it changes no event behaviour.
 */
package com.Quarilor.CMI.Modules.RedStone;

import org.bukkit.event.Listener;

public class RedStoneListener implements Listener {
}
