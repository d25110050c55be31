/*
 * Turns a caller's list into clickable chat lines and edits that list in place from the clicks.
 * Each button is a one-off RawMessageCommand. A button that needs text stores a callback in a
 * static map keyed by player. A single chat listener, registered once per plugin instance, takes
 * that player's next chat line, cancels it and runs the callback on the main thread. Subclasses
 * supply onUpdate, which every change calls, and may override beforePrint, which runs before each
 * printout.
 */
package com.Quarilor.CMI.Modules.ChatEditor;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.Modules.RawMessages.RawMessageCommand;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Edits a list of text lines through chat: each line shown with a click to edit it (the next chat
 * line replaces it, "remove" deletes it, "cancel" keeps it), a delete and move up/down symbols, and
 * an add symbol (the next chat line is added). onUpdate runs after every change.
 */
public abstract class ChatMessageListEdit {

    /**
     * Shared by all editors, and each player has at most one prompt waiting, since a new one
     * replaces the old. Access is synchronized on the map because the chat listener reads it from
     * the async chat thread.
     */
    private static final HashMap<UUID, Consumer<String>> waiting = new HashMap<UUID, Consumer<String>>();
    /**
     * The plugin instance the listener was registered for; a different instance registers again
     * and drops every waiting prompt.
     */
    private static CMI listening = null;

    private final Player player;
    /**
     * Held by reference, so edits change the caller's list directly.
     */
    private final List<String> list;
    private RawMessage topLine = null;

    public ChatMessageListEdit(Player player, List<String> list) {
	this.player = player;
	this.list = list;
	listen();
    }

    public abstract void onUpdate();

    public void beforePrint() {
    }

    public void setTopLine(RawMessage topLine) {
	this.topLine = topLine;
    }

    public void print() {
	CMI plugin = CMI.getInstance();
	beforePrint();
	if (topLine != null)
	    topLine.show(player);
	for (int i = 0; i < list.size(); i++) {
	    // place and line are fixed for the lambdas, so each button acts on the line as it was
	    // printed.
	    final int place = i;
	    String line = list.get(i);
	    RawMessage rm = new RawMessage();
	    rm.add("&e" + (i + 1) + ". &f" + line, plugin.getMsg(LC.modify_editSymbolHover, "[text]", line), command(s -> {
		plugin.sendMessage(player, "&eType new text for line " + (place + 1) + ": &6cancel &ekeeps it, &6remove &eremoves it");
		ask(text -> {
		    // Checked again when the text arrives, because the list may have changed while the
		    // player was typing.
		    if (isStale(place, line))
			return;
		    if (text.equalsIgnoreCase("remove"))
			list.remove(place);
		    else
			list.set(place, text);
		    onUpdate();
		});
	    }));
	    rm.add(plugin.getMsg(LC.modify_deleteSymbol), plugin.getMsg(LC.modify_deleteSymbolHover, "[text]", line), command(s -> {
		if (isStale(place, line))
		    return;
		list.remove(place);
		onUpdate();
	    }));
	    // The first line gets no up button and the last line no down button.
	    if (i > 0)
		rm.add(plugin.getMsg(LC.modify_listUpSymbol), plugin.getMsg(LC.modify_listUpSymbolHover), command(s -> {
		    if (isStale(place, line))
			return;
		    // remove returns the line, which goes back one slot earlier: [a,b,c] with place 1
		    // becomes [b,a,c].
		    list.add(place - 1, list.remove(place));
		    onUpdate();
		}));
	    if (i < list.size() - 1)
		rm.add(plugin.getMsg(LC.modify_listDownSymbol), plugin.getMsg(LC.modify_listDownSymbolHover), command(s -> {
		    // place + 1 is checked because a list that shrank since printing may have no line
		    // below this one.
		    if (place + 1 >= list.size() || isStale(place, line))
			return;
		    // [a,b,c] with place 0 becomes [b,c] after the remove, and a is then inserted at index
		    // 1, giving [b,a,c].
		    list.add(place + 1, list.remove(place));
		    onUpdate();
		}));
	    rm.show(player);
	}
	RawMessage rm = new RawMessage();
	// The add prompt has no stale check: any answer other than cancel is added at the end.
	rm.add(plugin.getMsg(LC.modify_addSymbol), plugin.getMsg(LC.modify_addSymbolHover), command(s -> {
	    plugin.sendMessage(player, "&eType the new line: &6cancel &eadds nothing");
	    ask(text -> {
		list.add(text);
		onUpdate();
	    });
	}));
	rm.show(player);
    }

    /**
     * Whether a button printed for the line at place no longer matches the list, as after a line
     * was removed since that printout.
     */
    private boolean isStale(int place, String line) {
	return place >= list.size() || !list.get(place).equals(line);
    }

    /**
     * Wraps the action in a RawMessageCommand and returns its getCommand string, which is attached
     * to the clickable part.
     */
    private static String command(Consumer<CommandSender> action) {
	return new RawMessageCommand() {
	    @Override
	    public void run(CommandSender sender) {
		action.accept(sender);
	    }
	}.getCommand();
    }

    /**
     * The player's next chat line goes to the action, unless it is "cancel".
     */
    private void ask(Consumer<String> action) {
	synchronized (waiting) {
	    // Replaces any earlier prompt, so only the latest click's action receives the text.
	    waiting.put(player.getUniqueId(), action);
	}
    }

    private static void listen() {
	CMI plugin = CMI.getInstance();
	// Registering only once per plugin keeps a single listener, however many editors are created.
	if (listening == plugin)
	    return;
	listening = plugin;
	synchronized (waiting) {
	    waiting.clear();
	}
	Bukkit.getPluginManager().registerEvents(new Listener() {
	    // LOWEST runs first, so the answer is cancelled before later listeners that ignore
	    // cancelled events see it.
	    @EventHandler(priority = EventPriority.LOWEST)
	    public void onChat(AsyncPlayerChatEvent event) {
		Consumer<String> action;
		synchronized (waiting) {
		    // remove makes the prompt one-shot: the line after this one is normal chat again.
		    action = waiting.remove(event.getPlayer().getUniqueId());
		}
		if (action == null)
		    return;
		event.setCancelled(true);
		String text = event.getMessage().trim();
		// A cancel answer still uses up the prompt and is hidden from chat. Other answers run on
		// the main thread, so the list and messages are never touched from the async chat thread.
		if (!text.equalsIgnoreCase("cancel"))
		    Bukkit.getScheduler().runTask(plugin, () -> action.accept(text));
	    }
	}, plugin);
    }
}
