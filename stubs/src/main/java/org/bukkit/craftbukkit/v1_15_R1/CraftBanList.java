// Stand-in for CraftBukkit's ban list: entries kept in memory; an expired entry counts as no ban.
package org.bukkit.craftbukkit.v1_15_R1;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.BanEntry;
import org.bukkit.BanList;

public class CraftBanList implements BanList {
    private final Map<String, Entry> entries = new LinkedHashMap<>();

    private final class Entry implements BanEntry {
	private final String target;
	private Date created = new Date();
	private String source;
	private Date expiration;
	private String reason;

	Entry(String target) {
	    this.target = target;
	}

	@Override
	public String getTarget() {
	    return target;
	}

	@Override
	public Date getCreated() {
	    return created;
	}

	@Override
	public void setCreated(Date created) {
	    this.created = created;
	}

	@Override
	public String getSource() {
	    return source;
	}

	@Override
	public void setSource(String source) {
	    this.source = source;
	}

	@Override
	public Date getExpiration() {
	    return expiration;
	}

	@Override
	public void setExpiration(Date expiration) {
	    this.expiration = expiration;
	}

	@Override
	public String getReason() {
	    return reason;
	}

	@Override
	public void setReason(String reason) {
	    this.reason = reason;
	}

	@Override
	public void save() {
	    // Only the in-memory map changes here; CraftBukkit's save also writes the ban list file to
	    // disk.
	    entries.put(target.toLowerCase(), this);
	}

	boolean expired() {
	    return expiration != null && expiration.before(new Date());
	}
    }

    @Override
    public synchronized BanEntry getBanEntry(String target) {
	Entry e = entries.get(target.toLowerCase());
	if (e != null && e.expired()) {
	    entries.remove(target.toLowerCase());
	    return null;
	}
	return e;
    }

    @Override
    public synchronized BanEntry addBan(String target, String reason, Date expires, String source) {
	Entry e = new Entry(target);
	e.reason = reason;
	e.expiration = expires;
	// Here a null reason stays null and a null source becomes "Server"; the game's ban entries
	// give both their own default texts instead.
	e.source = source == null ? "Server" : source;
	e.save();
	return e;
    }

    @Override
    public synchronized Set<BanEntry> getBanEntries() {
	entries.values().removeIf(Entry::expired);
	return new LinkedHashSet<>(entries.values());
    }

    @Override
    public synchronized boolean isBanned(String target) {
	return getBanEntry(target) != null;
    }

    @Override
    public synchronized void pardon(String target) {
	entries.remove(target.toLowerCase());
    }
}
