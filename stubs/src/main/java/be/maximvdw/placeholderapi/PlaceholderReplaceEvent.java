// Stand-in for the MVdWPlaceholderAPI plug-in (be.maximvdw.placeholderapi.PlaceholderReplaceEvent): which placeholder is asked for, and for whom.
package be.maximvdw.placeholderapi;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class PlaceholderReplaceEvent {
    private final OfflinePlayer player;
    private final String placeholder;

    public PlaceholderReplaceEvent(OfflinePlayer player, String placeholder) {
	this.player = player;
	this.placeholder = placeholder;
    }

    public String getPlaceholder() {
	return placeholder;
    }

    public Player getPlayer() {
	return player instanceof Player ? (Player) player : null;
    }

    public OfflinePlayer getOfflinePlayer() {
	return player;
    }
}
