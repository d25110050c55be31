/*
 * Loads two tab-list settings, sets every online player's list name to the display name after a
 * delay, and rebuilds a list of player names ordered by the sorting type. Writing and reading that
 * list both lock on it, so getOrder hands out a copy that never shows a half-rebuilt order. The
 * order list only changes when updateTabListSorting runs.
 */
package com.Quarilor.CMI.Modules.TabList;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.utils.Util.CMIChatColor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * The tab list: each player listed under the display name, in the configured order.
 */
public class TabListManager {

    private final CMI plugin;
    /**
     * Both settings keep these defaults until load runs.
     */
    private boolean updatesOnNickChange = true;
    private CMITabSortingType sortingType = CMITabSortingType.Default;
    private final List<String> order = new ArrayList<>();

    public TabListManager(CMI plugin) {
	this.plugin = plugin;
    }

    public void load() {
	ConfigReader c = plugin.getConfigManager().getConfig();
	c.addComment("TabList.UpdatesOnNickChange", "Players are listed under their new nick name as soon as it changes");
	updatesOnNickChange = c.get("TabList.UpdatesOnNickChange", true);
	c.addComment("TabList.SortingType", "Order of the tab list: Default, Name or NickName");
	// An unknown sorting name falls back to Default.
	sortingType = CMITabSortingType.getByName(c.get("TabList.SortingType", "Default"));
	c.save();
    }

    public boolean isUpdatesOnNickChange() {
	return updatesOnNickChange;
    }

    public CMITabSortingType getSortingType() {
	return sortingType;
    }

    /**
     * After the delay in ticks, lists every online player under the display name.
     */
    public void updateTabList(int delay) {
	// Delay is in ticks; 0 runs on the next tick.
	Bukkit.getScheduler().runTaskLater(plugin, () -> {
	    for (Player one : Bukkit.getOnlinePlayers())
		one.setPlayerListName(one.getDisplayName());
	}, delay);
    }

    /**
     * Orders the online players' names by the sorting type.
     */
    public void updateTabListSorting() {
	List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
	// Default keeps the order the server gives the online players.
	if (sortingType == CMITabSortingType.Name)
	    players.sort(Comparator.comparing(p -> p.getName().toLowerCase()));
	else if (sortingType == CMITabSortingType.NickName)
	    players.sort(Comparator.comparing(p -> CMIChatColor.stripColor(p.getDisplayName()).toLowerCase()));
	synchronized (order) {
	    // Cleared and refilled under the lock in one step.
	    order.clear();
	    for (Player one : players)
		order.add(one.getName());
	}
    }

    public List<String> getOrder() {
	synchronized (order) {
	    return new ArrayList<>(order);
	}
    }
}
