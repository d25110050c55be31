/*
 * Builds a chat line from parts. Each add or addText call starts a new JSON text part, which is
 * translated, appended to the plain copy and made current. The hover, command, suggestion and URL
 * calls then attach an event to that current part only. build and combine clear current, so event
 * calls made after them are ignored until the next part is added. setDontBreakLine only affects
 * parts added after it is called.
 */
package com.Quarilor.CMI.Modules.RawMessages;

import com.Quarilor.CMI.Locale.Language;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * A chat line of parts that can show a hover text, run a command, suggest a command or open a
 * chat text on click. Players get it as JSON through tellraw; the console gets its plain text.
 */
public class RawMessage {

    /**
     * Parts in the order they were added; getRaw emits them in this order.
     */
    private final List<JsonObject> parts = new ArrayList<>();
    private final StringBuilder plain = new StringBuilder();
    /**
     * The part that the hover and click calls change; it is null before the first part and after
     * build.
     */
    private JsonObject current = null;
    private boolean dontBreakLine = false;

    private RawMessage part(String text) {
	current = new JsonObject();
	// Null text becomes an empty part, so there is still a part for later events to attach to.
	String t = Language.translate(text == null ? "" : text);
	if (dontBreakLine)
	    t = t.replace("\n", " ");
	current.addProperty("text", t);
	parts.add(current);
	plain.append(t);
	return this;
    }

    public RawMessage addText(String text) {
	return part(text);
    }

    public RawMessage addHoverText(String hover) {
	// A null or empty hover, or no current part, leaves the message unchanged; a second call
	// replaces the part's earlier hover.
	if (current != null && hover != null && !hover.isEmpty()) {
	    JsonObject event = new JsonObject();
	    event.addProperty("action", "show_text");
	    event.addProperty("value", Language.translate(hover));
	    current.add("hoverEvent", event);
	}
	return this;
    }

    public RawMessage addHoverText(Collection<String> hover) {
	// The lines are joined with newlines, so ["a", "b"] shows as a two-line hover.
	return addHoverText(hover == null ? null : String.join("\n", hover));
    }

    private RawMessage click(String action, String value) {
	if (current != null && value != null && !value.isEmpty()) {
	    JsonObject event = new JsonObject();
	    event.addProperty("action", action);
	    // Colour codes are stripped, so the command, suggestion or URL is sent as plain text.
	    event.addProperty("value", ChatColor.stripColor(Language.translate(value)));
	    current.add("clickEvent", event);
	}
	return this;
    }

    public RawMessage addCommand(String command) {
	// A missing slash is added, so "spawn" runs "/spawn"; a null command leaves the part without a
	// click event.
	return click("run_command", command == null || command.startsWith("/") ? command : "/" + command);
    }

    public RawMessage addSuggestion(String suggestion) {
	return click("suggest_command", suggestion);
    }

    public RawMessage add(String text) {
	return part(text);
    }

    public RawMessage add(String text, String hover) {
	return part(text).addHoverText(hover);
    }

    public RawMessage add(String text, Collection<String> hover) {
	return part(text).addHoverText(hover);
    }

    public RawMessage add(String text, String hover, String command) {
	return add(text, hover).addCommand(command);
    }

    public RawMessage add(String text, String hover, String command, String suggestion) {
	return add(text, hover, command).addSuggestion(suggestion);
    }

    public RawMessage setDontBreakLine(boolean dontBreakLine) {
	this.dontBreakLine = dontBreakLine;
	return this;
    }

    /**
     * Ends the current part, so the next add starts a new one.
     */
    public RawMessage build() {
	current = null;
	return this;
    }

    public RawMessage combine() {
	return build();
    }

    public String getRaw() {
	JsonArray array = new JsonArray();
	// The empty first element is the parent of the array, so no style of its own passes on to the
	// parts after it.
	array.add("");
	for (JsonObject one : parts)
	    array.add(one);
	return array.toString();
    }

    public void show(CommandSender sender) {
	// A message with no parts sends nothing, to a player or to the console.
	if (sender == null || parts.isEmpty())
	    return;
	if (sender instanceof Player)
	    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "minecraft:tellraw " + sender.getName() + " " + getRaw());
	else
	    sender.sendMessage(plain.toString());
    }

    public RawMessage addUrl(String url) {
	return click("open_url", url);
    }

    public RawMessage add(String text, Collection<String> hover, String command) {
	return add(text, hover).addCommand(command);
    }
}
