/*
 * Central chat state. load reads the settings and group formats from config. The class also holds
 * the server-wide chat mute, the staff chat set and the chat rooms, and delivers private messages.
 * Maps and sets are concurrent because chat events arrive off the main thread. applyFormat turns a
 * group format into a Bukkit format string. Private messages set reply partners and are copied to
 * social spies. The URL pattern is shared by detection, rewriting and clickable output.
 */
package com.Quarilor.CMI.Modules.ChatFormat;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Locale.Language;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.list.colorlimits;
import com.Quarilor.CMI.utils.Util.CMIChatColor;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Chat settings, private message delivery (with reply partners and social spy) and the chat rooms
 * of the chat command.
 */
public class ChatFormatManager {

    private static final Pattern URL = Pattern.compile("(?i)\\b((https?://)?(www\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)*\\.[a-z]{2,6}(/\\S*)?)");

    private final CMI plugin;
    /**
     * Room keys are lowercased names, so "Lobby" and "lobby" are one room.
     */
    private final Map<String, ChatRoom> rooms = new ConcurrentHashMap<>();
    private boolean bungeeMessages = false;
    private String spyFormat = "&8[Spy] [senderDisplayName] -> [playerDisplayName]: [message]";
    private String defaultFormat = "{prefix}&7{displayName}{suffix}&7: &f{message}";
    /**
     * Keys are lowercased group names, so the lookups in getGroupFormat ignore case.
     */
    private final Map<String, String> groupFormats = new ConcurrentHashMap<>();

    public ChatFormatManager(CMI plugin) {
	this.plugin = plugin;
    }

    public void load() {
	ConfigReader c = plugin.getConfigManager().getConfig();
	c.addComment("Chat.BungeeMessages", "Private messages reach players on other servers of the BungeeCord network");
	bungeeMessages = c.get("Chat.BungeeMessages", false);
	c.addComment("Chat.SpyFormat", "How private messages are shown to players with social spy on");
	spyFormat = c.get("Chat.SpyFormat", spyFormat);
	c.addComment("Chat.Format.Default", "{displayName} {message} {group} {world} {prefix} {suffix}, and placeholders");
	defaultFormat = c.get("Chat.Format.Default", defaultFormat);
	// Cleared before reading, so groups that are no longer in config do not remain after load runs
	// again.
	groupFormats.clear();
	// Called only for its default; the value itself is read again in the loop below.
	c.get("Chat.Format.Groups.admin", "&c[Admin] &7{displayName}&7: &f{message}");
	for (String group : c.getC().getConfigurationSection("Chat.Format.Groups").getKeys(false))
	    groupFormats.put(group.toLowerCase(), c.getC().getString("Chat.Format.Groups." + group));
	c.save();
    }

    public boolean isBungeeMessages() {
	return bungeeMessages;
    }

    public boolean containsUrl(String text) {
	return text != null && URL.matcher(text).find();
    }

    /**
     * Web addresses written without a protocol get http:// so that chat makes them clickable.
     */
    public String updateUrl(String text) {
	if (text == null)
	    return null;
	Matcher m = URL.matcher(text);
	StringBuffer out = new StringBuffer();
	while (m.find()) {
	    String url = m.group(1);
	    if (m.group(2) == null && (m.group(3) != null || m.group(5) != null))
		url = "http://" + url;
	    // quoteReplacement keeps any $ or \ in the address literal instead of treating them as
	    // group references.
	    m.appendReplacement(out, Matcher.quoteReplacement(url));
	}
	m.appendTail(out);
	return out.toString();
    }

    /**
     * A private message from the sender to the target player (null: the console). The target's
     * ignore list and silence mode refuse it; each side remembers the other for reply, and
     * online players with social spy see it.
     */
    public void sendMessage(CommandSender sender, Player target, String message) {
	CommandSender to = target == null ? Bukkit.getConsoleSender() : target;
	// Ignore and silence are checked only from one player to another; the console and other
	// senders skip this check.
	if (target != null && sender instanceof Player) {
	    CMIUser tu = plugin.getPlayerManager().getUser(target);
	    // && binds tighter than ||, so either an ignore or silence mode, each without its bypass,
	    // refuses the message.
	    if (tu.isIgnoring(((Player) sender).getUniqueId()) && !CMIPerm.command_ignore_bypass.hasPermission(sender)
		|| tu.isSilenceMode() && !CMIPerm.command_silence_bypass.hasPermission(sender)) {
		// The refused sender gets the same not-online message as for an absent player.
		plugin.sendMessage(sender, LC.info_NotOnline);
		return;
	    }
	}
	Snd snd = new Snd().setSender(sender).setTarget(to);
	if (sender instanceof Player)
	    plugin.info("msg", sender, "SenderMsg", snd, "[message]", message);
	else
	    plugin.info("msg", sender, "consoleMsg", snd, "[message]", message);
	if (target != null)
	    plugin.info("msg", target, "TargetMsg", snd, "[message]", message);
	else if (sender instanceof Player)
	    plugin.info("msg", to, "consoleMsg", snd, "[message]", message);
	// Both directions are recorded: the sender's partner is the target and the target's partner is
	// the sender, with the console stored as "console".
	plugin.getUtilManager().setMessageReplayTo(sender.getName(), to instanceof Player ? to.getName() : "console");
	plugin.getUtilManager().setMessageReplayTo(to instanceof Player ? to.getName() : "console", sender instanceof Player ? sender.getName() : "console");
	// Spies are told after delivery; the two parties are left out by name.
	spy(sender.getName(), to instanceof Player ? to.getName() : "console", snd, message);
    }

    /**
     * The local side of a message sent over BungeeCord to a player on another server.
     */
    public void sendMessage(String senderName, String targetName, String message) {
	// The sender may not be on this server; getPlayerExact then returns null and the sender's echo
	// is skipped.
	Player sender = Bukkit.getPlayerExact(senderName);
	Snd snd = new Snd().setSenderName(senderName);
	snd.setTarget(plugin.getPlayerManager().getUser(targetName));
	if (sender != null)
	    plugin.info("msg", sender, "SenderMsg", snd.setSender(sender), "[message]", message);
	// Only the sender's reply partner is set, because the target is not on this server.
	plugin.getUtilManager().setMessageReplayTo(senderName, targetName);
	spy(senderName, targetName, snd, message);
    }

    private void spy(String from, String to, Snd snd, String message) {
	// The format is filled once, and the same text goes to every spy.
	String text = plugin.getLM().updateSnd(snd, spyFormat).replace("[message]", message);
	for (Player one : Bukkit.getOnlinePlayers()) {
	    // Names are compared ignoring case, so neither party gets a spy copy of their own message.
	    if (one.getName().equalsIgnoreCase(from) || one.getName().equalsIgnoreCase(to))
		continue;
	    // A player needs both the spy toggle and the permission.
	    if (plugin.getPlayerManager().getUser(one).isSpy() && CMIPerm.command_msg_spy.hasPermission(one))
		plugin.sendMessage(one, text);
	}
    }

    /**
     * Adds the text to the message, each web address in it as a part that opens on click.
     */
    public void convertHoverOver(RawMessage rm, String text, Player player) {
	Matcher m = URL.matcher(text);
	int last = 0;
	while (m.find()) {
	    if (m.start() > last)
		rm.add(text.substring(last, m.start())).build();
	    String url = m.group(2) == null ? "http://" + m.group(1) : m.group(1);
	    rm.add(m.group(1), url).addUrl(url).build();
	    last = m.end();
	}
	if (last < text.length())
	    rm.add(text.substring(last)).build();
    }

    /**
     * The chat format of the player's permission group, else the default format.
     */
    public String getGroupFormat(Player player) {
	String group = player == null ? null : plugin.getPermissionsManager().getMainGroup(player);
	// No group, or a group with no format, falls back to the default.
	String format = group == null ? null : groupFormats.get(group.toLowerCase());
	return format == null ? defaultFormat : format;
    }

    /**
     * Gives a chat line its group's format: {displayName} is the player, {message} the line (its
     * colour codes cleaned against the player's publicmessage limits and translated, and players
     * named with @ tagged), {group}, {world}, {prefix} and {suffix} tell about
     * the player, and placeholders of this and other plugins are filled.
     */
    public void applyFormat(AsyncPlayerChatEvent event) {
	if (!plugin.getConfigManager().isModifyChatFormat())
	    return;
	Player player = event.getPlayer();
	CMIUser user = plugin.getPlayerManager().getUser(player);
	String group = plugin.getPermissionsManager().getMainGroup(player);
	// Placeholders are filled in the raw format before the braces below are replaced.
	String format = plugin.getPlaceholderAPIManager().updatePlaceHolders(player, getGroupFormat(player));
	// Bukkit's chat format is a String.format pattern that takes the display name as %1$s and the
	// message as %2$s. Every literal % is therefore doubled, in the format and in each inserted
	// value: a prefix "50%" becomes "50%%" and prints as 50%. {discord} is removed.
	format = format.replace("%", "%%").replace("{displayName}", "%1$s").replace("{message}", "%2$s").replace("{group}", group == null ? "" : group.replace("%", "%%"))
	    .replace("{world}", player.getWorld().getName().replace("%", "%%")).replace("{prefix}", user.getPrefix().replace("%", "%%"))
	    .replace("{suffix}", user.getSuffix().replace("%", "%%")).replace("{discord}", "");
	// Colour codes the player may not use in public messages are stripped before the remaining
	// ones are translated.
	String message = plugin.getUtilManager().cleanFromColorCodes(player, event.getMessage(), colorlimits.CMIColorTypes.publicmessage, false);
	event.setMessage(plugin.getTagManager().tag(player, CMIChatColor.translate(message), format));
	// The format's own colour codes are translated as the last step, after %1$s and %2$s are in
	// place.
	event.setFormat(Language.translate(format));
    }

    /**
     * Moves the user into the named room (made on first use), out of the room it was in.
     */
    public void joinChatRoom(CMIUser user, String name) {
	// A user is in at most one room, so the old room is left first.
	ChatRoom old = user.getChatRoom();
	if (old != null)
	    old.removeUser(user);
	// The room is looked up by lowercased name but created with the name as typed, so the first
	// joiner's spelling is kept.
	ChatRoom room = rooms.computeIfAbsent(name.toLowerCase(), k -> new ChatRoom(name));
	room.addUser(user);
	user.setChatRoom(room);
    }

    public void leaveChatRoom(CMIUser user) {
	ChatRoom room = user.getChatRoom();
	if (room == null)
	    return;
	room.removeUser(user);
	user.setChatRoom(null);
	// An empty room is dropped from the map, so the next join creates a fresh one.
	if (room.getUsers().isEmpty())
	    rooms.remove(room.getChatName().toLowerCase());
    }

    /**
     * Epoch milliseconds at which the server-wide chat mute ends; null when none is set.
     */
    private Long chatMutedUntil;

    public void setChatMutedUntil(Long chatMutedUntil) {
	this.chatMutedUntil = chatMutedUntil;
    }

    /**
     * Milliseconds public chat stays muted, 0 when it is not.
     */
    public long getChatMutedLeft() {
	// An end time of now + 30000 gives 30000, and a time already past gives 0 rather than a
	// negative number.
	return chatMutedUntil == null ? 0 : Math.max(0, chatMutedUntil - System.currentTimeMillis());
    }

    /** Players whose public chat goes to the staff channel. */
    private final Set<UUID> staffChats = ConcurrentHashMap.newKeySet();
    private boolean bungeeStaffMessages = false;

    /**
     * The live set is returned, and callers add and remove members directly; it is concurrent
     * because chat events read it off the main thread.
     */
    public Set<UUID> getStaffChats() {
	return staffChats;
    }

    /**
     * StaffListener reads this to decide whether staff chat is also sent over BungeeCord.
     */
    public boolean isBungeeStaffMessages() {
	return bungeeStaffMessages;
    }

    public void setBungeeStaffMessages(boolean bungeeStaffMessages) {
	this.bungeeStaffMessages = bungeeStaffMessages;
    }
}
