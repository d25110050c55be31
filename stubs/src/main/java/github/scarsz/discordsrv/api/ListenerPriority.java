// Stand-in for the DiscordSRV plug-in (github.scarsz.discordsrv.api.ListenerPriority): the order listeners are called in.
package github.scarsz.discordsrv.api;

public enum ListenerPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
