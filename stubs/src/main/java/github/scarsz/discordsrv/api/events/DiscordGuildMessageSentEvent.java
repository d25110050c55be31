// Stand-in for the DiscordSRV plug-in (github.scarsz.discordsrv.api.events.DiscordGuildMessageSentEvent): an event the plug-in's listener subscribes to.
package github.scarsz.discordsrv.api.events;

/**
 * Empty in this stub, while DiscordSRV's event carries the message.
 */
public class DiscordGuildMessageSentEvent extends Event {
}
