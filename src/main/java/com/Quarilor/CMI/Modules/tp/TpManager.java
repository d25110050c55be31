/*
 * Keeps pending teleport requests in lists keyed by the asked player's UUID, and deny blocks in a
 * map keyed by both players' UUIDs. Every read through getRequests first drops requests older than
 * the configured lifetime, so adding, removing, looking up and denying all see only live ones.
 * getTeleportInfo takes the request it returns off the list, and denyRequest goes through it, so a
 * request is answered at most once; blocks are cleared lazily when getBlockTime reads them.
 */
package com.Quarilor.CMI.Modules.tp;

import com.Quarilor.CMI.CMI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Pending teleport requests, kept by the player who is asked. A request runs out after
 * Teleport.TpaTime seconds; a denied player is blocked from asking the same player again for
 * Teleport.DenyBlockTime seconds.
 */
public class TpManager {

    /**
     * Only tpa is treated apart here, in choosing whose place a fixed destination is; the other
     * actions are only stored and compared.
     */
    public enum TpAction {
	tp, tpa, tpahere, tpaall, home, warp, spawn
    }

    private final CMI plugin;
    /**
     * Each list is in the order requests were added, newest last; lists are made on first read and
     * never removed, even when empty.
     */
    private final Map<UUID, List<TpInfo>> requests = new HashMap<>();
    /**
     * Keys are the asker's UUID, a colon, then the asked player's UUID; the value is the epoch
     * millisecond when the block ends.
     */
    private final Map<String, Long> blocked = new HashMap<>();

    public TpManager(CMI plugin) {
	this.plugin = plugin;
    }

    public boolean addTpRequest(Player who, Player where, TpAction action) {
	return addTpRequest(who, where, action, false);
    }

    /**
     * Asks where to accept a request of who. With currentLoc the destination is fixed now: the
     * asked player's place for tpa, the asking player's place otherwise. A request of the same
     * two players is replaced.
     */
    public boolean addTpRequest(Player who, Player where, TpAction action, boolean currentLoc) {
	if (who == null || where == null || who.getUniqueId().equals(where.getUniqueId()))
	    return false;
	// Drops any earlier request from who to where whatever its action, so a pair of players has at
	// most one request.
	removeTpRequest(who, where);
	// The location is cloned, so later moves of that player leave the stored destination as it
	// was.
	TpInfo info = new TpInfo(who, where, action, currentLoc ? (action == TpAction.tpa ? where : who).getLocation().clone() : null);
	requests.computeIfAbsent(where.getUniqueId(), k -> new ArrayList<>()).add(info);
	return true;
    }

    /**
     * Takes back a request of who to where; false when there was none.
     */
    public boolean removeTpRequest(Player who, Player where) {
	List<TpInfo> list = getRequests(where);
	return list.removeIf(one -> one.getWhoOffers().getUniqueId().equals(who.getUniqueId()));
    }

    public boolean isAlreadyInRequest(Player who, Player where, TpAction action) {
	for (TpInfo one : getRequests(where))
	    if (one.getWhoOffers().getUniqueId().equals(who.getUniqueId()) && one.getAction() == action)
		return true;
	return false;
    }

    public boolean isBlockedRequest(Player who, Player where, TpAction action) {
	// The action is not part of the key, so one deny blocks every kind of request between the
	// pair.
	return getBlockTime(who, where, action) > 0;
    }

    /**
     * Milliseconds until who may ask where again after being denied; 0 when not blocked.
     */
    public long getBlockTime(Player who, Player where, TpAction action) {
	Long until = blocked.get(who.getUniqueId() + ":" + where.getUniqueId());
	if (until == null)
	    return 0L;
	// Example: blocked until 1,060,000 and read at 1,030,000 leaves 30,000 ms; read at 1,070,000
	// gives -10,000, which removes the entry and returns 0.
	long left = until - System.currentTimeMillis();
	if (left <= 0)
	    blocked.remove(who.getUniqueId() + ":" + where.getUniqueId());
	return Math.max(0L, left);
    }

    /**
     * Drops every request the player has sent.
     */
    public void clearRequests(Player who) {
	// Goes over the lists directly, so expired requests of other senders stay until getRequests
	// next reads that player's list.
	for (List<TpInfo> list : requests.values())
	    list.removeIf(one -> one.getWhoOffers().getUniqueId().equals(who.getUniqueId()));
    }

    /**
     * Takes the request who was asked by where (the newest one without where) off the list and
     * returns it; null when there is none that has not run out.
     */
    public TpInfo getTeleportInfo(Player who, Player where) {
	List<TpInfo> list = getRequests(who);
	for (int i = list.size() - 1; i >= 0; i--) {
	    TpInfo one = list.get(i);
	    // Scanning from the end finds the newest match first; a null where takes the newest
	    // request of all.
	    if (where == null || one.getWhoOffers().getUniqueId().equals(where.getUniqueId())) {
		list.remove(i);
		return one;
	    }
	}
	return null;
    }

    /**
     * Turns down the request who was asked by where (the newest without where) and blocks where
     * from asking again for the deny block time; the request, or null when there was none.
     */
    public TpInfo denyRequest(Player who, Player where) {
	TpInfo info = getTeleportInfo(who, where);
	int secs = plugin.getConfigManager().getTeleportDenyBlockTime();
	// A deny block time of zero or less turns blocking off; 60 seconds stores now plus 60,000 ms.
	if (info != null && secs > 0)
	    blocked.put(info.getWhoOffers().getUniqueId() + ":" + who.getUniqueId(), System.currentTimeMillis() + secs * 1000L);
	return info;
    }

    /**
     * The live requests of the asked player, the ones that ran out dropped.
     */
    private List<TpInfo> getRequests(Player where) {
	List<TpInfo> list = requests.computeIfAbsent(where.getUniqueId(), k -> new ArrayList<>());
	// Example: TpaTime 120 keeps requests made in the last 120,000 ms; with <= one exactly that
	// old is already gone, and TpaTime 0 drops every request.
	long oldest = System.currentTimeMillis() - plugin.getConfigManager().TeleportTpaTime * 1000L;
	for (Iterator<TpInfo> it = list.iterator(); it.hasNext();)
	    if (it.next().getTime() <= oldest)
		it.remove();
	return list;
    }
}
