/*
 * Exposes CMI placeholders to PlaceholderAPI as an expansion under the identifier cmi, with author
 * and version taken from the plugin description. A request without a player returns an empty
 * string. Known names are rebuilt as %cmi_name% for CMI's own translation. Unknown names starting
 * with user_meta_ are read as a key in the player's user meta, and any other name yields null.
 */
package com.Quarilor.CMI.Modules.Placeholders;

import com.Quarilor.CMI.CMI;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

public class PlaceholderAPIHook extends PlaceholderExpansion {
	private CMI plugin;

	public PlaceholderAPIHook(CMI plugin) {
		this.plugin = plugin;
	}

	/**
	 * Returning true asks PlaceholderAPI to keep this expansion registered when it reloads its
	 * expansions.
	 */
	public boolean persist() {
		return true;
	}

	@Override
	public boolean canRegister() {
		return true;
	}

	@Override
	public String getAuthor() {
		return plugin.getDescription().getAuthors().toString();
	}

	@Override
	public String getIdentifier() {
		return "cmi";
	}

	@Override
	public String getVersion() {
		return plugin.getDescription().getVersion();
	}

	@Override
	public String onPlaceholderRequest(Player player, String identifier) {
		if (player == null)
			return "";

		Placeholder.CMIPlaceHolders holder = Placeholder.CMIPlaceHolders.getByName(identifier);
		if (holder == null) {
			// Unknown placeholders may still refer to a user meta value
			if (isMetaPlaceHolder(identifier)) {
				return plugin.getPlayerManager().getUser(player).getMeta().getValue(identifier.substring(META_PREFIX.length(), identifier.length()));
			}
			return null;
		} else
			return plugin.getPlaceholderAPIManager().translateOwnPlaceHolder(player, "%cmi_" + identifier + "%");
	}

	private static final String META_PREFIX = "user_meta_";

	private static boolean isMetaPlaceHolder(String placeholder) {
		return placeholder.startsWith(META_PREFIX);
	}
}
