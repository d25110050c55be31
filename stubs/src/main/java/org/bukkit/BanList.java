// Stand-in for the Bukkit API (org.bukkit.BanList): names or addresses that may not join.
package org.bukkit;

import java.util.Date;
import java.util.Set;

public interface BanList {
    BanEntry getBanEntry(String target);

    BanEntry addBan(String target, String reason, Date expires, String source);

    Set<BanEntry> getBanEntries();

    boolean isBanned(String target);

    void pardon(String target);

    enum Type {
	NAME, IP
    }
}
