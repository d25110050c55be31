/*
 * Registers a replacer with MVdWPlaceholderAPI for every CMI placeholder, but only when that
 * plugin is enabled. Each replacer takes the UUID of the requesting player, preferring the online
 * player over the offline one. Known names go to CMI's placeholder manager wrapped in braces.
 * Unknown names starting with user_meta_ read the rest of the name as a key in that user's meta,
 * and all other names yield null.
 */
package com.Quarilor.CMI.Modules.Placeholders;

import be.maximvdw.placeholderapi.PlaceholderAPI;
import be.maximvdw.placeholderapi.PlaceholderReplaceEvent;
import be.maximvdw.placeholderapi.PlaceholderReplacer;

import com.Quarilor.CMI.CMI;

import java.util.UUID;

import org.bukkit.Bukkit;

public class MVdWPlaceholderAPIHook {

    public MVdWPlaceholderAPIHook(final CMI plugin) {
	// Without MVdWPlaceholderAPI enabled, nothing is registered and the support message is not
	// printed.
	if (!Bukkit.getPluginManager().isPluginEnabled("MVdWPlaceholderAPI")) {
	    return;
	}

	for (Placeholder.CMIPlaceHolders one : Placeholder.CMIPlaceHolders.values()) {
	    PlaceholderAPI.registerPlaceholder(plugin, one.getMVdW(), new PlaceholderReplacer() {
		@Override
		public String onPlaceholderReplace(PlaceholderReplaceEvent event) {
		    String id = event.getPlaceholder();
		    UUID uuid = null;
		    if (event.getPlayer() != null)
			uuid = event.getPlayer().getUniqueId();
		    else if (event.getOfflinePlayer() != null)
			uuid = event.getOfflinePlayer().getUniqueId();

		    Placeholder.CMIPlaceHolders holder = Placeholder.CMIPlaceHolders.getByName(id);
		    if (holder == null) {
			// Unknown placeholders may still refer to a user meta value
			if (isMetaPlaceHolder(id) && uuid != null)
			    return CMI.getInstance().getPlayerManager().getUser(uuid).getMeta().getValue(id.substring(META_PREFIX.length(), id.length()));
			return null;
		    } else
			return CMI.getInstance().getPlaceholderAPIManager().getValue(event.getPlayer(), holder, "{" + id + "}");
		}
	    });
	}
	plugin.consoleMessage("MVdWPlaceholderAPI support enabled");
    }

    /**
     * For example, user_meta_rank reads the meta key rank.
     */
    private static final String META_PREFIX = "user_meta_";

    private static boolean isMetaPlaceHolder(String placeholder) {
	return placeholder.startsWith(META_PREFIX);
    }
}
