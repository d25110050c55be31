// Stand-in for the PlaceholderAPI plug-in (me.clip.placeholderapi.expansion.PlaceholderExpansion): a set of placeholders under one identifier.
package me.clip.placeholderapi.expansion;

import org.bukkit.entity.Player;

import me.clip.placeholderapi.PlaceholderAPI;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean canRegister() {
	return true;
    }

    public String onPlaceholderRequest(Player player, String params) {
	return null;
    }

    public boolean register() {
	return PlaceholderAPI.registerExpansion(this);
    }
}
