// Stand-in for the DiscordSRV plug-in (github.scarsz.discordsrv.DiscordSRV): its main class, its event API and its account links.
package github.scarsz.discordsrv;

import org.bukkit.plugin.java.JavaPlugin;

import github.scarsz.discordsrv.api.ApiManager;
import github.scarsz.discordsrv.objects.managers.AccountLinkManager;

public class DiscordSRV extends JavaPlugin {
    public static final ApiManager api = new ApiManager();
    private static DiscordSRV plugin;
    private final AccountLinkManager accountLinkManager = new AccountLinkManager();

    public DiscordSRV() {
	plugin = this;
    }

    public static DiscordSRV getPlugin() {
	return plugin;
    }

    public AccountLinkManager getAccountLinkManager() {
	return accountLinkManager;
    }
}
