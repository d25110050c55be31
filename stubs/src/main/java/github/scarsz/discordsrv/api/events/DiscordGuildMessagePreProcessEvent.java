// Stand-in for the DiscordSRV plug-in (github.scarsz.discordsrv.api.events.DiscordGuildMessagePreProcessEvent): a Discord message about to be relayed into the game; cancelling stops the relay.
package github.scarsz.discordsrv.api.events;

import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.User;

public class DiscordGuildMessagePreProcessEvent extends Event {
    private final User author;
    private final Message message;

    public DiscordGuildMessagePreProcessEvent(User author, Message message) {
	this.author = author;
	this.message = message;
    }

    public User getAuthor() {
	return author;
    }

    public Message getMessage() {
	return message;
    }
}
