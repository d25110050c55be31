/*
 * Loads custom texts into a case-insensitive map, shows their pages with pagination and turns
 * marked-up lines into RawMessage parts. Placeholders are filled only when a Snd is given, which
 * the custom-text path always supplies. A click command starting with ! becomes a kept console
 * shadow command, stored per player under an id and later run through the shadowcmd subcommand.
 * Chat editors and shadow commands live in concurrent maps keyed by player UUID.
 */
package com.Quarilor.CMI.Modules.CustomText;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Custom texts, read from CustomText.yml (each text: RequirePermission and Text, a list of lines
 * where a <NextPage> line starts a new page); chat editors (the next chat line of a player runs a
 * command) and shadow commands. Lines written with <T>text</T> parts, each optionally followed by <H>hover</H>,
 * <C>command</C> (run on click) and <SC>suggestion</SC> (put in the chat box on click). Text
 * outside any tag is plain text.
 */
public class CTextManager {

    /**
     * Group 1 is the visible text and group 2 the run of H, C or SC tags right after it. For
     * "<T>&7[Read more]</T><H>Opens</H>", group 1 is "&7[Read more]" and group 2 is
     * "<H>Opens</H>". DOTALL lets a part span the newlines that join book pages.
     */
    private static final Pattern PART = Pattern.compile("<T>(.*?)</T>((?:<(?:H|C|SC)>.*?</(?:H|C|SC)>)*)", Pattern.DOTALL);
    /**
     * The backreference makes each tag close with its own name.
     */
    private static final Pattern EXTRA = Pattern.compile("<(H|C|SC)>(.*?)</\\1>", Pattern.DOTALL);

    private final CMI plugin;
    private final Map<String, CText> texts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<UUID, String> chatEditors = new ConcurrentHashMap<>();
    private final Map<UUID, Map<String, ShadowCommandInfo>> shadowCommands = new ConcurrentHashMap<>();

    public enum ShadowCommandType {
	Console, Player;
    }

    public CTextManager(CMI plugin) {
	this.plugin = plugin;
    }

    public void load() {
	File file = new File(plugin.getDataFolder(), "CustomText.yml");
	// A default file holding one two-page rules text is written only when no file exists.
	if (!file.isFile()) {
	    YamlConfiguration def = new YamlConfiguration();
	    def.set("rules.RequirePermission", false);
	    def.set("rules.Text", Arrays.asList("&6Server rules, [playerDisplayName]:", "&e1. Be nice", "<NextPage>", "&e2. No griefing",
		"<T>&7[Read more]</T><H>Opens the web page</H><SC>/cmi ctext rules</SC>"));
	    try {
		def.save(file);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	// Clearing first drops texts that were removed from the file since the last load.
	texts.clear();
	YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
	for (String name : cfg.getKeys(false)) {
	    ConfigurationSection section = cfg.getConfigurationSection(name);
	    if (section == null)
		continue;
	    CText ct = new CText(name);
	    ct.setRequirePermission(section.getBoolean("RequirePermission", false));
	    List<String> page = new ArrayList<>();
	    for (String line : section.getStringList("Text")) {
		// A <NextPage> line closes the current page; the final page is always added, so every text
		// has at least one page, even if it is empty.
		if (line.equalsIgnoreCase("<NextPage>")) {
		    ct.getPages().add(page);
		    page = new ArrayList<>();
		} else
		    page.add(line);
	    }
	    ct.getPages().add(page);
	    texts.put(name, ct);
	}
	plugin.getConfigManager().getLocaleConfig().get("command.editctext.info.noText", "&cCan't find custom text by this name");
	plugin.getConfigManager().getLocaleConfig().get("command.editctext.info.addInfo", "&eEnter new line text. Type &6cancel &eto cancel");
	plugin.getConfigManager().getLocaleConfig().get("command.editctext.info.editInfo", "&eClick to paste old text. Type &6cancel &eto cancel action");
	plugin.getConfigManager().getLocaleConfig().save();
    }

    public Map<String, CText> getAll() {
	return texts;
    }

    public CText getCText(String name) {
	return name == null ? null : texts.get(name);
    }

    /**
     * Shows the page (from 1) to the player: [player...] names the player, [source...] the source
     * user, and page links follow when there are more pages.
     */
    public void showCText(Player player, CMIUser source, CText ct, int page) {
	PageInfo pi = new PageInfo(1, ct.getPages().size(), page);
	// The page number is clamped into range: 0 or less shows the first page, and 9 on a two-page
	// text shows the last; the list index is one less.
	int n = Math.max(1, Math.min(page, ct.getPages().size())) - 1;
	for (String line : ct.getPages().get(n))
	    translateRawMessage(player, source, line).show(player);
	// The page links run the ctext command again with the text's name and the viewer's name.
	plugin.ShowPagination(player, pi, plugin.getCommandManager().getLabel() + " ctext " + ct.getName() + " " + player.getName());
    }

    public boolean isChatEditing(Player player) {
	return chatEditors.containsKey(player.getUniqueId());
    }

    public String getChatEditorCmd(Player player) {
	return chatEditors.get(player.getUniqueId());
    }

    /**
     * The player's next chat line is added to the command and run instead of being said.
     */
    public void addChatEditor(Player player, String cmd) {
	chatEditors.put(player.getUniqueId(), cmd);
    }

    public void removeChatEditor(Player player) {
	chatEditors.remove(player.getUniqueId());
    }

    /**
     * Keeps the command for the player behind a new id, which /cmi shadowcmd [id] runs.
     */
    public String addShadowCmd(Player player, String cmd, boolean keep, ShadowCommandType type) {
	// The id is twelve hex characters taken from a random UUID.
	String id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
	shadowCommands.computeIfAbsent(player.getUniqueId(), k -> new ConcurrentHashMap<>()).put(id, new ShadowCommandInfo(cmd, keep, type));
	return id;
    }

    /**
     * The player's command behind the id; one not kept is forgotten as it is taken.
     */
    public ShadowCommandInfo getShadowCommand(Player player, String id) {
	Map<String, ShadowCommandInfo> map = shadowCommands.get(player.getUniqueId());
	if (map == null)
	    return null;
	ShadowCommandInfo info = map.get(id);
	// Kept commands stay and can be fetched again; any other command is removed on this first
	// fetch.
	if (info != null && !info.isKeep())
	    map.remove(id);
	return info;
    }

    /**
     * The text as a clickable message for the sender's own use. A command written with a leading !
     * runs from the console (a shadow command); only texts not written by a player may hold one.
     */
    public RawMessage translateRawMessage(CommandSender sender, String text) {
	return translateRawMessage(sender, text, sender instanceof Player ? (Player) sender : null);
    }

    /**
     * The text of a custom text as the player is shown it: its placeholders filled (the source, if
     * given, is the user it tells of) and its markup made into hover and click parts.
     */
    public RawMessage translateRawMessage(Player player, CMIUser source, String text) {
	// Without a source, the viewer's own user fills the source placeholders.
	Snd snd = new Snd().setSender(player).setTarget(player).setSource(source == null ? plugin.getPlayerManager().getUser(player) : source);
	return translateRawMessage(null, text, player, snd);
    }

    private RawMessage translateRawMessage(CommandSender sender, String text, Player viewer) {
	return translateRawMessage(sender, text, viewer, null);
    }

    private String fill(Snd snd, Player viewer, String s) {
	// Without a Snd the text comes back unchanged; otherwise the Snd placeholders are filled
	// before the PlaceholderAPI ones.
	return snd == null ? s : plugin.getPlaceholderAPIManager().updatePlaceHolders(viewer, plugin.getLM().updateSnd(snd, s));
    }

    private RawMessage translateRawMessage(CommandSender sender, String text, Player viewer, Snd snd) {
	RawMessage rm = new RawMessage();
	if (text == null)
	    return rm;
	Matcher m = PART.matcher(text);
	int last = 0;
	while (m.find()) {
	    // Plain text before a part becomes its own built part, as does any text after the last
	    // part.
	    if (m.start() > last)
		rm.add(fill(snd, viewer, text.substring(last, m.start()))).build();
	    rm.add(fill(snd, viewer, m.group(1)));
	    Matcher e = EXTRA.matcher(m.group(2));
	    while (e.find()) {
		switch (e.group(1)) {
		case "H":
		    // A literal backslash-n in hover text becomes a line break.
		    rm.addHoverText(fill(snd, viewer, e.group(2)).replace("\\n", "\n"));
		    break;
		case "C":
		    String filled = fill(snd, viewer, e.group(2));
		    // The ! test uses the unfilled text. "/!say hi" drops its slash and then its !, is
		    // stored as the kept console shadow command "say hi", and is clicked as "<label>
		    // shadowcmd <id>". When the sender is a player, or there is no viewer, such a part
		    // gets no click command at all.
		    String cmd = filled.startsWith("/") ? filled.substring(1) : filled;
		    if (!e.group(2).startsWith("!") && !e.group(2).startsWith("/!"))
			rm.addCommand(cmd);
		    else if (!(sender instanceof Player) && viewer != null)
			rm.addCommand(plugin.getCommandManager().getLabel() + " shadowcmd "
			    + addShadowCmd(viewer, cmd.substring(1), true, ShadowCommandType.Console));
		    break;
		default:
		    rm.addSuggestion(fill(snd, viewer, e.group(2)));
		    break;
		}
	    }
	    // Building after the tags attaches the hover and click actions to this part's text.
	    rm.build();
	    last = m.end();
	}
	if (last < text.length())
	    rm.add(fill(snd, viewer, text.substring(last))).build();
	return rm;
    }

    /**
     * A copy of the list with the entry at the index swapped with its neighbour shift places away
     * (-1 up, 1 down); unchanged when either is out of the list.
     */
    public List<String> move(List<String> list, int index, int shift) {
	// The swap works on a copy: move([a,b,c], 0, 1) gives [b,a,c], while index 2 with shift 1
	// returns the list unchanged.
	List<String> copy = new ArrayList<String>(list);
	int to = index + shift;
	if (index < 0 || index >= copy.size() || to < 0 || to >= copy.size())
	    return copy;
	Collections.swap(copy, index, to);
	return copy;
    }
}
