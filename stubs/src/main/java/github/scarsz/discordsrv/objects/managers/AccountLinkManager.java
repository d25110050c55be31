// Stand-in for the DiscordSRV plug-in (github.scarsz.discordsrv.objects.managers.AccountLinkManager): Discord accounts linked to players.
package github.scarsz.discordsrv.objects.managers;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountLinkManager {
    /**
     * Kept only in memory here; DiscordSRV itself saves links to storage.
     */
    private final Map<String, UUID> links = new ConcurrentHashMap<>();

    public void link(String discordId, UUID uuid) {
	links.put(discordId, uuid);
    }

    public UUID getUuid(String discordId) {
	return links.get(discordId);
    }

    public String getDiscordId(UUID uuid) {
	for (Map.Entry<String, UUID> one : links.entrySet())
	    if (one.getValue().equals(uuid))
		return one.getKey();
	return null;
    }
}
