// Stand-in for the server's own /tellraw command: shows a player the plain text of a JSON chat message.
package org.bukkit.craftbukkit.v1_15_R1.command;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.bukkit.entity.Player;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class VanillaTellrawCommand extends BukkitCommand {
    public VanillaTellrawCommand() {
	super("tellraw");
	setPermission("minecraft.command.tellraw");
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
	if (!testPermission(sender))
	    return true;
	if (args.length < 2) {
	    sender.sendMessage("Usage: /tellraw <player> <json>");
	    return false;
	}
	// Only an exact player name is taken, unlike the server's own /tellraw, which also accepts
	// selectors such as @a.
	Player target = Bukkit.getPlayerExact(args[0]);
	if (target == null) {
	    sender.sendMessage("No player was found");
	    return false;
	}
	StringBuilder json = new StringBuilder();
	for (int i = 1; i < args.length; i++)
	    json.append(i > 1 ? " " : "").append(args[i]);
	target.sendMessage(plain(json.toString()));
	return true;
    }

    /** The text of a JSON chat message, without its hover and click parts. */
    public static String plain(String json) {
	StringBuilder text = new StringBuilder();
	append(text, JsonParser.parseString(json));
	return text.toString();
    }

    private static void append(StringBuilder sb, JsonElement e) {
	if (e.isJsonPrimitive())
	    sb.append(e.getAsString());
	else if (e.isJsonArray()) {
	    for (JsonElement one : (JsonArray) e)
		append(sb, one);
	} else if (e.isJsonObject()) {
	    JsonObject o = e.getAsJsonObject();
	    if (o.has("text"))
		sb.append(o.get("text").getAsString());
	    if (o.has("extra"))
		append(sb, o.get("extra"));
	}
    }
}
