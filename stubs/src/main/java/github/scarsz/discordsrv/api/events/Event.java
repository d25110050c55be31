// Stand-in for the DiscordSRV plug-in (github.scarsz.discordsrv.api.events.Event): an API event, cancellable where it says so.
package github.scarsz.discordsrv.api.events;

public abstract class Event {
    private boolean cancelled = false;

    public boolean isCancelled() {
	return cancelled;
    }

    public void setCancelled(boolean cancelled) {
	this.cancelled = cancelled;
    }
}
