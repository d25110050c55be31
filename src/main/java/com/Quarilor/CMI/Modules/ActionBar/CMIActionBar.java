/*
 * Passes each feedback line unchanged to the plugin's sendMessage for the given sender.
 */
package com.Quarilor.CMI.Modules.ActionBar;

import com.Quarilor.CMI.CMI;

import org.bukkit.command.CommandSender;

/**
 * Short feedback lines. The server here has no action bar to show them on, so they go to the
 * chat of a player, or to the console.
 */
public class CMIActionBar {

    public void send(CommandSender sender, String msg) {
	CMI.getInstance().sendMessage(sender, msg);
    }
}
