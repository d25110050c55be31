/*
 * Runs a SearchInfo over every known user a few at a time on the server's main thread, so a large
 * player base does not stall a single tick. search starts a repeating task that feeds users to a
 * Search check, shows progress in the action bar and finally reports the totals. The two sort
 * helpers reorder result maps, largest first, for display.
 */
package com.Quarilor.CMI.Modules.Search;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;

/**
 * Runs through many players' data (as saveall does).
 */
public class SearchManager {

    /**
     * Milliseconds between two progress lines of a long run.
     */
    public long showInterval = 1000L;

    /**
     * Users checked per tick; at 20 ticks a second this is 200 users a second, so 1000 users take
     * about 100 ticks.
     */
    private static final int USERS_PER_TICK = 10;

    /**
     * Each player's last search, by his UUID.
     */
    public final HashMap<UUID, SearchInfo> SearchInfo = new HashMap<UUID, SearchInfo>();

    /**
     * Starts the search as a task (its id kept in the search until it ends); the player sees the
     * progress in his action bar and the totals when it is done.
     */
    public void search(SearchInfo info) {
	final CMI plugin = CMI.getInstance();
	// A copy of the user list, so users added or removed during the run do not disturb the
	// iterator the task walks.
	final Iterator<CMIUser> users = new ArrayList<CMIUser>(plugin.getPlayerManager().getAllUsers().values()).iterator();
	final Search search = new Search(plugin, info);
	// A one-slot array, so the lambda can update the time of the last progress line.
	final long[] shown = { System.currentTimeMillis() };
	// Runs every tick from the next one on; the id is stored as soon as runTaskTimer returns,
	// before the first tick runs.
	info.setid(Bukkit.getScheduler().runTaskTimer(CMI.getInstance(), () -> {
	    if (info.getid() == -1)
		return;
	    for (int i = 0; i < USERS_PER_TICK && users.hasNext(); i++) {
		// Only users the Search reports as checked count toward the files total.
		if (search.check(users.next()))
		    info.addChecked();
	    }
	    if (users.hasNext()) {
		// Progress shows at most once per showInterval; with 1000 ms it appears about every 20
		// ticks.
		if (shown[0] + showInterval < System.currentTimeMillis()) {
		    shown[0] = System.currentTimeMillis();
		    plugin.getActionBar().send(info.getPlayer(), plugin.getIM("search", "current", "[amount]", info.found(), "[files]", info.getChecked()));
		}
		return;
	    }
	    // Once every user has been seen, the task stops itself and the id goes back to -1 before
	    // the result is told.
	    Bukkit.getScheduler().cancelTask(info.getid());
	    info.setid(-1);
	    if (info.found() == 0)
		info.getPlayer().sendMessage(plugin.getIM("search", "nothingfound"));
	    else
		info.getPlayer().sendMessage(plugin.getIM("search", "totalfound", "[amount]", info.found(), "[files]", info.getChecked()));
	}, 1L, 1L).getTaskId());
    }

    /**
     * The entries from the biggest value down.
     */
    public HashMap<String, Integer> sortByComparator(HashMap<String, Integer> map) {
	// Sorting a list of entries and copying them into a LinkedHashMap keeps that order; List.sort
	// is stable, so equal values keep the map's iteration order.
	List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(map.entrySet());
	list.sort(Collections.reverseOrder(Map.Entry.comparingByValue()));
	LinkedHashMap<String, Integer> sorted = new LinkedHashMap<String, Integer>();
	for (Map.Entry<String, Integer> one : list)
	    sorted.put(one.getKey(), one.getValue());
	return sorted;
    }

    /**
     * The entries from the biggest key down.
     */
    public <T> HashMap<Integer, T> sortByKey(HashMap<Integer, T> map) {
	List<Integer> keys = new ArrayList<Integer>(map.keySet());
	keys.sort(Collections.reverseOrder());
	LinkedHashMap<Integer, T> sorted = new LinkedHashMap<Integer, T>();
	for (Integer one : keys)
	    sorted.put(one, map.get(one));
	return sorted;
    }
}
